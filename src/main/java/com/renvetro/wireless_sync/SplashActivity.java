package com.renvetro.wireless_sync;

import android.os.Handler;
import android.view.View;

/**
 * Opening screen. It shows the splash layout for a moment, then moves the service to TOP and
 * closes, so MainActivity opens the top screen.
 */
public class SplashActivity extends CustomActivity {

	private static final long SPLASH_MILLIS = 1500;

	private final Handler handler = new Handler();

	private final Runnable toTop = new Runnable() {
		@Override
		public void run() {
			serviceSetState(CamState.TOP);
			finish();
		}
	};

	@Override
	public void onPause() {
		handler.removeCallbacks(toTop);
		super.onPause();
	}

	@Override
	public int getContentViewId() {
		return R.layout.splash;
	}

	@Override
	public View getBackgroundView() {
		return findViewById(R.id.splash_view);
	}

	@Override
	public void onBackPressed() {
		serviceSetExit();
		super.onBackPressed();
	}

	@Override
	protected void actionServiceConnected() {
		// Only a service still in IDLE moves on; any other state leaves it to MainActivity.
		if (serviceGetState() == CamState.IDLE) {
			handler.postDelayed(toTop, SPLASH_MILLIS);
		} else {
			finish();
		}
	}

	@Override
	protected void actionServiceDisconnected() {
	}
}
