/*
 * Shows the insurance picture screen and opens BxDetailActivity for whichever picture is tapped.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;

public class BxListActivity extends BaseActivity{
	
	public void clickOnImage(View v){
		Intent intent=new Intent(this, BxDetailActivity.class);
		// Maps the tapped image id to sequence 1, 2 or 3. Any other id starts the detail screen
		// with no extra, which it reads as 0.
		switch (v.getId()) {
		case R.id.bx_pic1:
			intent.putExtra("sequence", 1);
			break;
		case R.id.bx_pic2:
			intent.putExtra("sequence", 2);
			break;
		case R.id.bx_pic3:
			intent.putExtra("sequence", 3);
			break;
		}
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bx_layout);
		ActionBarUtils.setAll(this, "航空保险");
		slidingMenu=SlidingMenuTool.setSlidingMenu(this);
	}
}
