/*
 * Shows the activity_main_customize layout and adds no behaviour beyond what BaseActivity
 * provides.
 */
package com.garbenia.booking.ui;

import android.os.Bundle;

import com.garbenia.booking.R;

public class MainActivity3 extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_customize);
	}

}
