package com.garbenia.booking.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.home.MainActivity2;

/**
 * The advertisement page shown on every start after the first. It goes on to the home screen after
 * three seconds, or at once when the skip button is tapped.
 */
public class AdsActivity extends Activity {
	private static final long SHOW_TIME = 3000;
	private Handler handler = new Handler();
	private boolean opened;

	private Runnable openMain = new Runnable() {
		@Override
		public void run() {
			openMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		findViewById(R.id.ads_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMain();
			}
		});
		handler.postDelayed(openMain, SHOW_TIME);
	}

	private void openMain() {
		if (opened) {
			return;
		}
		opened = true;
		handler.removeCallbacks(openMain);
		startActivity(new Intent(this, MainActivity2.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(openMain);
		super.onDestroy();
	}
}
