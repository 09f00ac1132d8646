/*
 * Dialog preference for entering a URL. Binding the dialog finds the edit field and fills it with
 * the text stored under the URL key. Only the positive button saves the field's text, through
 * persistString under this preference's own key. The neutral and negative buttons leave the stored
 * value as it was.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class InputUrlPreference extends DialogPreference{
	private final Context context;
	/**
	 * Assigned in onBindDialogView, so it is null until the dialog has been bound once.
	 */
	private TextView urlText;

	public InputUrlPreference(Context cont, AttributeSet attr) {
		this(cont, attr, 0);
	}
	
	public InputUrlPreference(Context cont, AttributeSet attrs, int style){
		super(cont, attrs, style);
		context = cont;
		urlText = null;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		CharSequence url = null;
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if(null != urlText){
				url = urlText.getText();
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
		
		// url is set only after a positive press with a bound field, and an empty field still
		// saves an empty string.
		if(null != url){
			// 入力されたURLを保存
			persistString(url.toString());
		}
	}

	@Override
	protected void onBindView(View view) {
		SharedPreferences sharedPref = getSharedPreferences();
		@SuppressWarnings("unused")
		String value = sharedPref.getString(context.getString(R.string.KEY_PREF_URL), null);

		super.onBindView(view);
	}
	
	@Override
	public void onBindDialogView(View view) {
		urlText = (TextView)view.findViewById(R.id.input_url_text);
		
		// PrefからバインドするText取得
		SharedPreferences sharedPref = getSharedPreferences();
		String value = sharedPref.getString(context.getString(R.string.KEY_PREF_URL), null);
		
		// With nothing stored, the field keeps its layout text.
		if((null != value) && (null != urlText)){
			urlText.setText(value);
		}
		
		super.onBindDialogView(view);
	}
}
