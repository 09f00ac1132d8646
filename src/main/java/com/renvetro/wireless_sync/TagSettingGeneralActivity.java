/*
 * Shows a preference screen, loaded from XML, whose two entries each open a settings sub-screen
 * for a result. Only RESULT_OK replies from either sub-screen are passed on as this screen's own
 * result. The team-list entry is disabled when the caller marks a game as started.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;

/**
 * T-TAG 全般設定画面。<br />
 * チームリスト設定とポイント設定の各画面を開く。
 */
public class TagSettingGeneralActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	// リクエストコード
	// ----------------------------------------------------------------------
	
	private static final int REQCODE_SUBMENU	= 0;

	
	// 定数
	// ----------------------------------------------------------------------
	
	private static final boolean D = false; // デバッグログ設定
	private static final String TAG = "EVERIO TagSettingGeneralActivity";
	

	// ライフサイクル
	// ----------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.tag_pref_settinggeneral);
		
		// Both keys must exist in the XML, because the found preferences are used without a null
		// check.
		Preference prefTeamSetting	= findPreference(getText(R.string.KEY_PREF_TAG_TEAMLIST));
		Preference prefPointSetting = findPreference(getText(R.string.KEY_PREF_TAG_POINT_SETTING));
		prefTeamSetting.setOnPreferenceClickListener(this);
		prefPointSetting.setOnPreferenceClickListener(this);
		
		// If reading the extra throws a NullPointerException, the team list stays enabled.
		try{
			final String key = getString(R.string.KEY_EX_TAG_ISGAMESTART);
			boolean isGameStart = getIntent().getBooleanExtra(key, false);
			// While a game is running the team list cannot be opened; point settings stay
			// available.
			prefTeamSetting.setEnabled(!isGameStart);
		}catch(NullPointerException e){
			prefTeamSetting.setEnabled(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		IgnoreSleepPreference.setKeepScreen(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both sub-screens share one request code, so the forwarded result does not say which one
		// replied. A cancelled sub-screen leaves this screen's result unchanged.
		if (requestCode == REQCODE_SUBMENU
				&& resultCode == Activity.RESULT_OK) {
			setResult(resultCode, data);
		}
	}

	
	// OnPreferenceClickListener
	// ----------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Clicks on any other key return false and are left unhandled.
		boolean consumed = false;
		String key = preference.getKey();
		
		if (getString(R.string.KEY_PREF_TAG_TEAMLIST).equals(key)) {
			// 1番目
			Intent intent = new Intent(this, TagSettingTeamListActivity.class);
			startActivityForResult(intent, REQCODE_SUBMENU);
			consumed = true;
			
		} else if(	getString(R.string.KEY_PREF_TAG_POINT_SETTING).equals(key)){
			// 2番目
			Intent intent = new Intent(this, TagSettingPointTypeActivity.class);
			startActivityForResult(intent, REQCODE_SUBMENU);
			consumed = true;
		}
		return consumed;
	}
}
