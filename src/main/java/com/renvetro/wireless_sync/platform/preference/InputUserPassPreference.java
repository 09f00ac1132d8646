/*
 * Dialog preference for HTTP credentials, stored as one string "user:pass". Binding the dialog
 * splits the stored string at its first colon to fill the user and password fields. It also gives
 * the checkbox the password field, so that ticking it shows or masks the password. Only a positive
 * press with both fields bound saves a value.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class InputUserPassPreference extends DialogPreference{
	private final Context context;
	/**
	 * userText and passText are both assigned in onBindDialogView and stay null until the dialog
	 * has been bound once.
	 */
	private TextView userText;
	private TextView passText;

	public InputUserPassPreference(Context cont, AttributeSet attr) {
		this(cont, attr, 0);
	}
	
	public InputUserPassPreference(Context cont, AttributeSet attrs, int style){
		super(cont, attrs, style);
		context = cont;
		userText = null;
		passText = null;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		CharSequence user = null;
		CharSequence pass = null;
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if(null != userText){
				user = userText.getText();
			}
			if(null != passText){
				pass = passText.getText();
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}

		// Both parts are needed; for example, user "bob" and pass "x:y" are stored as "bob:x:y".
		if((null != user) && (null != pass)) {
			// 入力されたユーザとパスを保存
			String userPass = user + ":" + pass;
			persistString(userPass);
		}

	}

	@Override
	protected void onBindView(View view) {
		SharedPreferences sharedPref = getSharedPreferences();
		@SuppressWarnings("unused")
		String value = sharedPref.getString(context.getString(R.string.KEY_PREF_HTTP_AUTH), null);

		super.onBindView(view);
	}
	
	@Override
	public void onBindDialogView(View view) {
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.input_user_pass_checkbox);
		userText = (TextView)view.findViewById(R.id.input_user_pass_text_user);
		passText = (TextView)view.findViewById(R.id.input_user_pass_text_pass);
		
		// PrefからバインドするText取得
		SharedPreferences sharedPref = getSharedPreferences();
		String value = sharedPref.getString(context.getString(R.string.KEY_PREF_HTTP_AUTH), null);
		
		String[] userPass = null;	//<0>ユーザ , <1>パス
		
		// A limit of 2 cuts at the first colon only, so "bob:x:y" gives "bob" and "x:y", and a
		// password containing colons comes back whole.
		if(null != value){
			// 見つかった場合、最初の「:」でユーザとパスに分割
			userPass = value.split(":", 2);
			// 2つに分割できなかった場合
			if( userPass.length < 2 ) {
				// A value with no colon, such as "bob", splits into one element, and neither field
				// is filled.
				userPass = null;
			}
		}
		
		if(null != userPass){
		
			if(null != userText){
				userText.setText(userPass[0]);
			}
			if(null != passText){
				passText.setText(userPass[1]);
			}
		}
		
		// The password field travels to the listener in the checkbox tag, so the listener needs no
		// reference back to this preference.
		if(null != checkBox){
			// クリック処理
			if(null != passText){
				// パスワードエディットを設定
				checkBox.setTag(passText);
			}
			checkBox.setOnClickListener(new CheckBoxClickListenerImpl());
		}
		
		super.onBindDialogView(view);
	}

	/**
	 * Shows or masks the password field according to the checkbox state. It does nothing if the
	 * clicked view is not a checkbox or its tag is not a TextView.
	 */
	private class CheckBoxClickListenerImpl implements OnClickListener {
		public void onClick(View v) {
			CheckBox checkBox = null;
			TextView passText = null;
			boolean isChecked = false;
			
			if(v instanceof CheckBox){
				checkBox = (CheckBox)v;
			}
			if(null != checkBox){
				isChecked = checkBox.isChecked();
				
				Object temp = checkBox.getTag();
				if(temp instanceof TextView){
					passText = (TextView)temp;
				}
			}
			
			if(null != passText){
				int flag;
				// Checked adds the visible-password variation so the text shows plainly, while
				// unchecked keeps only the password variation, which masks it.
				if(true == isChecked){
					flag = InputType.TYPE_CLASS_TEXT |
						   InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
						   InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}else{
					flag = InputType.TYPE_CLASS_TEXT |
						   InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				
				// パスワード入力表示切り替え
				passText.setInputType(flag);
			}
			
		}
	}

}
