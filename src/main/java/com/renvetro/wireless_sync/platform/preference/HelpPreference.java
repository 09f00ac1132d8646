/*
 * Preference row with no stored value: a tap opens HelpIndexActivity through the intent attached
 * in the constructor.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.HelpIndexActivity;

public class HelpPreference extends Preference {
	
	public HelpPreference(Context cont, AttributeSet attr) {
		this(cont, attr, 0);
	}
	
	public HelpPreference(Context cont, AttributeSet attrs, int style){
		super(cont, attrs, style);
		
		// Intentの操作
		Intent intent = new Intent(cont, HelpIndexActivity.class);
		// The intent is built once per instance, and the framework starts it when the row is
		// tapped.
		setIntent(intent);
	}
}
