/*
 * Checkbox preference that controls whether the screen is kept on. A click first lets the checkbox
 * store its new state, then reads that stored boolean back and adds or clears the window's
 * keep-screen-on flag. The static helpers let any activity apply the same stored setting to its
 * own window.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;

import com.renvetro.wireless_sync.R;

/**
 * スリープ抑止のチェックボックス設定
 */
public class IgnoreSleepPreference extends CheckBoxPreference {
	private static final String TAG = "EVERIO IgnoreSleepPreference";
	private static final boolean D = false;
	
	public IgnoreSleepPreference(Context context) {
		super(context);
	}

	public IgnoreSleepPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IgnoreSleepPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
	protected void onClick() {
		// super.onClick must run first because it toggles and persists the checkbox, so
		// setKeepScreen reads the new state and not the old one.
		super.onClick();
		
		setKeepScreen(getContext());
	}
	static public boolean getPrefsValue(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getString(R.string.KEY_PREF_IGNORE_SLEEP);
		
		// A missing key reads as false, meaning normal sleep.
		return pref.getBoolean(key, false);
	}
	static public void setKeepScreen(Context context){
		// Only an Activity has a window, so any other context leaves this call without effect.
		if( context instanceof Activity == true){
			// ウィンドウがある場合のみ対応
			Window window = ((Activity)context).getWindow();
			
			if(getPrefsValue(context)){
				// スリープ抑止
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				// スリープ通常(既定)通り
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
