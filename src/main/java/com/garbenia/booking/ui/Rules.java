/*
 * Shows a list of two service-rule documents and opens the tapped one in WebViewActivity. The
 * boolean intent extra "isGJ" swaps in the international titles and URLs before the list is built.
 * titles[i] always pairs with urls[i].
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.SlidingMenuTool;

public class Rules extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener {
	/**
	 * Each title is indexed in parallel with the URL array that opens it.
	 */
	private String titles[] = { "旅客须知", "九元航空旅客、行李运输总条件" };
	private String[] internationalTitles = { "旅客须知(国际)", "九元航空旅客、行李运输总条件(国际)" };
	private String[] urls = {
			HttpClientUtil.BASEURL_NO_APP + "/lvkexuzhi_inner.html",
			HttpClientUtil.BASEURL_NO_APP + "/yunshu_inner.html" };
	private String[] internationalUrls = {
			HttpClientUtil.BASEURL_NO_APP + "/lvkexuzhi_in.html",
			HttpClientUtil.BASEURL_NO_APP + "/yunshu_in.html" };
	private boolean isInternational;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// slidingMenu is the field inherited from BaseActivity.
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		ActionBarUtils.setAll(this, "服务规则");
		isInternational = getIntent().getBooleanExtra("isGJ", false);
		// Both arrays are swapped together and before the adapter is created, so the displayed
		// titles and the opened URLs stay in step.
		if (isInternational) {
			titles = internationalTitles;
			urls = internationalUrls;
		}
		ListView list = (ListView) findViewById(R.id.about_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any position other than 0 or 1 would leave the link empty; the list only ever has two
		// rows.
		String url = "";
		switch (position) {
		case 0:
			url = urls[0];
			break;
		case 1:
			url = urls[1];
			break;
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "规则明细");
		intent.putExtra("linkurl", url);
		startActivity(intent);
	}

}
