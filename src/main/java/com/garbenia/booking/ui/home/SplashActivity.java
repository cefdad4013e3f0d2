/*
 * Launch screen: it starts a background fetch of update information that sets the shared server
 * base addresses, configures usage statistics, and then either forwards to the ads screen or, on
 * the first launch, shows a four-page introduction. A flag in the "login" preferences decides the
 * branch and is cleared on the first launch, so the introduction shows once. The button on the
 * last introduction page, or the timed Handler once it reaches page index 3, opens MainActivity2
 * and finishes this screen.
 */
package com.garbenia.booking.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.UpdateInfo;
import com.garbenia.booking.tools.HttpClientUtil;
import com.garbenia.booking.tools.UpdateUtils;
import com.garbenia.booking.ui.AdsActivity;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动过渡页面
 */
public class SplashActivity extends FragmentActivity {
	private ViewPager viewPager;
	private int currentPage = 0;
	private UpdateInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these calls come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// 获取更新信息并设置服务器地址，失败时使用默认地址
		new Thread() {
			public void run() {
				try {
					final String url = ApiConfig.url("http://www.airline.example/apk/UpdateNew.xml");
					// Runs alongside the rest of onCreate, which does not wait for it. On success
					// both base addresses come from the returned domain, with "/app" appended for
					// BASEURL.
					updateInfo = UpdateUtils.getUpdateInfo(url);
					HttpClientUtil.BASEURL = updateInfo.getDomain() + "/app";
					HttpClientUtil.BASEURL_NO_APP = updateInfo.getDomain();
					
				} catch (Exception e) {
					// Any exception, such as one from a null updateInfo, falls back to the fixed
					// default addresses.
					HttpClientUtil.BASEURL = ApiConfig.url("http://www.airline.example/app");
					HttpClientUtil.BASEURL_NO_APP = ApiConfig.url("http://www.airline.example");
				}
			}
		}.start();
		// 配置腾讯统计
		StatConfig.setDebugEnable(false);
		StatConfig.setAutoExceptionCaught(true);
		StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		
		// 初始化腾讯统计实例
		try {
			// A failure to start statistics is only printed, and startup continues.
			StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.0.2");
		} catch (MtaSDkException e) {
			e.printStackTrace();
		}
				
		SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
		// An absent key reads as true, so a fresh install takes the introduction branch.
		boolean isFirstLogin = pref.getBoolean("mfirstlogin", true);
		if (!isFirstLogin) {
			// 进入广告页面
			Intent intent = new Intent(this, AdsActivity.class);
			startActivity(intent);
			// finish removes the splash screen from the back stack, so Back from the next screen
			// does not return here.
			finish();

			return;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("mfirstlogin", false);
		// commit writes synchronously, so the flag is stored before the introduction is shown and
		// the next launch goes to the ads screen even if this one is closed early.
		editor.commit();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		List<View> views = new ArrayList<View>();

		View wizard1 = LayoutInflater.from(this).inflate(
				R.layout.item_wizard1, null);
		View wizard2 = LayoutInflater.from(this).inflate(
				R.layout.item_wizard2, null);
		View wizard3 = LayoutInflater.from(this).inflate(
				R.layout.item_wizard3, null);
		View wizard4 = LayoutInflater.from(this).inflate(
				R.layout.item_wizard4, null);

		// Only the fourth page has a button, and it skips straight to the main screen.
		Button btnExperience = (Button) wizard4.findViewById(R.id.btn_experience);
		btnExperience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
				startActivity(intent);
				finish();
			}
		});

		views.add(wizard1);
		views.add(wizard2);
		views.add(wizard3);
		views.add(wizard4);

		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Holds the four pre-inflated pages. instantiateItem adds the stored view to the pager and
	 * returns the view itself as its key, isViewFromObject compares by identity, and destroyItem
	 * removes the view so it can be added again later.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}
	}

	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) {
				view.setAlpha(0);

			} else if (position <= 1) {
				// Pages within one page width of centre shrink, down to half size at most. For
				// example, position 0.25 gives scale 0.75 and alpha 0.3 + (0.25/0.5)*0.7 = 0.65,
				// while position 0 gives full size and alpha 1.
				float scaleFactor = Math.max(0.5f, 1 - Math.abs(position));
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// Pages left of centre shift right, and pages right of centre shift left, by the
				// horizontal shrink margin less half the vertical one, which pulls shrunk
				// neighbours toward the centre.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				view.setAlpha(0.3f + (scaleFactor - 0.5f) / 0.5f * (1 - 0.3f));

			} else {
				view.setAlpha(0);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each message 100 advances one page. After 3.5 s it either opens MainActivity2, once
			// page index 3 (the last of four) is showing, or posts another 100 to advance again.
			if (msg.what == 100) {
				currentPage += 1;
				viewPager.setCurrentItem(currentPage);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (currentPage == 3) {
							Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
							startActivity(intent);
							finish();

						} else {
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}

					}
				}, 3500);
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume to the statistics service, paired with the pause report in
		// onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
