/*
 * Shows one of three insurance detail images, chosen by the "sequence" extra that BxListActivity
 * sets to 1, 2 or 3.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;

public class BxDetailActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bxinfo_layout);
		ActionBarUtils.setAll(this, "保险明细");
		slidingMenu=SlidingMenuTool.setSlidingMenu(this);
		ImageView bxdetailImageView=(ImageView) this.findViewById(R.id.bxinfo_detail);
		Intent intent=this.getIntent();
		// Defaults to 0 when the extra is absent. Any value outside 1 to 3 leaves the image view
		// without a background.
		int sequece=intent.getIntExtra("sequence",0);
		switch (sequece) {
		case 1:
			bxdetailImageView.setBackgroundResource(R.drawable.bx_pic1);
			break;
		case 2:
			bxdetailImageView.setBackgroundResource(R.drawable.bx_pic2);
			break;
		case 3:
			bxdetailImageView.setBackgroundResource(R.drawable.bx_pic3);
			break;
		}
	}

}
