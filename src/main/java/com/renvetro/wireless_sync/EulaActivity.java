/*
 * Shows the license screen and passes the user's choice on to the service. The OK and Cancel
 * buttons are made visible only once the service connects in state 2, the value MainActivity
 * routes here; any other state closes the screen at once. OK first writes the accepted flag and
 * resets the stored settings to resource defaults, then tells the service. Cancel and Back ask the
 * service to exit.
 */
package com.renvetro.wireless_sync;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class EulaActivity extends CustomActivity {

	private static final String TAG = "EVERIO EulaActivity";
	private static final boolean D = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText(R.string.SS24);
		clearTitleImage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public int getContentViewId() {
        return R.layout.eula;
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

	@Override
	public void onBackPressed() {
		// Back counts as declining, so the exit request goes out before the screen closes.
		serviceSetExit();
		super.onBackPressed();
	}

	public void onClickOk(View v) {
		// Preferences are written before the service is told, so anything that reads them after
		// this OK sees the accepted flag and the defaults.
		initPreferences();
		serviceSetEulaOk();
		finish();
	}
	
	public void onClickCancel(View v) {
		serviceSetExit();
		finish();
	}

	@Override
	protected void actionServiceConnected() {
		switch(serviceGetState()) {
		case 2:
			View v;
			v = findViewById(R.id.eula_btn_ok);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			v = findViewById(R.id.eula_btn_cancel);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void actionServiceDisconnected() {
	}
	
	private void initPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = null;
		if (prefs != null) {
			edit = prefs.edit();
		}
		if (edit != null) {
			Resources res = getResources();
			// This overwrites rather than merges: any saved URL, auth, monitoring and period
			// values are replaced by the resource defaults. commit() writes synchronously.
			edit.putBoolean(getString(R.string.KEY_PREF_EULA), true)
				.putInt(getString(R.string.KEY_PREF_BACKGROUND), res.getInteger(R.integer.pref_init_background))
				.putString(getString(R.string.KEY_PREF_URL), res.getString(R.string.pref_init_url))
				.putString(getString(R.string.KEY_PREF_HTTP_AUTH), res.getString(R.string.pref_init_http_auth))
				.putBoolean(getString(R.string.KEY_PREF_MONITORING), res.getBoolean(R.bool.pref_init_monitoring))
				.putInt(getString(R.string.KEY_PREF_LOC_PERIOD), res.getInteger(R.integer.pref_init_loc_period))
				.putInt(getString(R.string.KEY_PREF_MOV_DURATION), res.getInteger(R.integer.pref_init_mov_duration))
				.commit();
		}
	}

}
