/*
 * Preference row with no stored value: a tap opens TagSettingTopActivity through the intent
 * attached in the constructor.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.TagSettingTopActivity;

public class ScoringPreference extends Preference {
	
	public ScoringPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ScoringPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Intentの操作
		Intent intent = new Intent(context, TagSettingTopActivity.class);
		setIntent(intent);
	}

}
