/*
 * Shows a fixed screen that explains the service differences between fare types. onCreate sets the
 * layout, the action bar title and the sliding menu, then calls initViews. initViews fills three
 * text blocks with HTML-formatted rules and sets the back button to close the screen.
 */
package com.garbenia.booking.ui.additional;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

public class ExplainDiffServiceActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_explaindiffservice2);
		ActionBarUtils.setAll(ExplainDiffServiceActivity.this, "差异化服务说明");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		initViews();
	}
	
	private void initViews() {
		//所有舱等
		TextView allText = (TextView) findViewById(R.id.allText);
		// Html.fromHtml turns the inline font and strong tags into spans, so the baggage, meal and
		// refund restrictions show in bold red. The SPANNABLE buffer type keeps those spans on the
		// TextView.
		allText.setText(Html.fromHtml("可携带入客舱的行李，体积不超过20*30*40厘米，重量不超过7公斤，"
				+ "<font color='red'><strong>无免费托运行李额度，无免费餐食</strong></font>。"
				+ "航班起飞前或者起飞后<font color='red'><strong>根据规则申请退票或变更，按照客运规则计算退改费用</strong></font>；"
				+ "航班取消或延误超过3个小时，可免费变更至示例航司后续航班或按非自愿全退票办理，"
				+ "示例航司不承诺提供其他任何形式补偿。"),
				TextView.BufferType.SPANNABLE);
		TextView local = (TextView) findViewById(R.id.local);
		// Same template as the block above; only the red clause differs, giving separate domestic
		// and international checked-baggage allowances.
		local.setText(Html.fromHtml("可携带入客舱的行李，体积不超过20*30*40厘米，重量不超过7公斤，"
				+ "<font color='red'><strong>国内航班免费托运行李额度10KG，国际航班免费托运行李额度为20KG，无免费餐食</strong></font>。"
				+ "航班起飞前或者起飞后<font color='red'><strong>根据规则申请退票或变更，按照客运规则计算退改费用</strong></font>；"
				+ "航班取消或延误超过3个小时，可免费变更至示例航司后续航班或按非自愿全退票办理，"
				+ "示例航司不承诺提供其他任何形式补偿。"),
				TextView.BufferType.SPANNABLE);
		TextView group = (TextView) findViewById(R.id.group);
		// This block gives a 40KG checked allowance and adds a free-meal sentence; its other
		// sentences repeat the first two blocks word for word.
		group.setText(Html.fromHtml("可携带入客舱的行李，体积不超过20*30*40厘米，重量不超过7公斤，"
				+ "<font color='red'><strong>航班免费托运行李额度40KG</strong></font>。"
				+ "航班起飞前或者起飞后<font color='red'><strong>根据规则申请退票或变更，按照客运规则计算退改费用</strong></font>；"
				+ "航班提供免费餐食。"
				+ "航班取消或延误超过3个小时，可免费变更至示例航司后续航班或按非自愿全退票办理，"
				+ "示例航司不承诺提供其他任何形式补偿。"),
				TextView.BufferType.SPANNABLE);
		// The back button only finishes this activity, which returns to the screen that launched
		// it.
		Button payment_btn_back = (Button) ExplainDiffServiceActivity.this.findViewById(R.id.payment_btn_back);
		payment_btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				ExplainDiffServiceActivity.this.finish();
			}
		});
	}
}
