/*
 * Dialog preference whose button handler picks out the positive, neutral and negative buttons but
 * acts on none of them, so closing the dialog in any way stores no value.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class EulaPreference extends DialogPreference {
	
	/**
	 * Passes a style of 0 so the three-argument constructor does all setup.
	 */
	public EulaPreference(Context cont, AttributeSet attr) {
		this(cont, attr, 0);
	}
	
	public EulaPreference(Context cont, AttributeSet attrs, int style){
		super(cont, attrs, style);
	}
	
	public void onClick(DialogInterface dialog, int which){
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
