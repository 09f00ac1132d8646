/*
 * Seek-bar preference for a location interval, computed as progress times add plus minValue from
 * integer resources, with the progress capped by another resource. The summary row and the dialog
 * both show this interval with its unit, or OFF_STRING with the unit hidden when it is zero or
 * less. Confirming the dialog persists the progress and then reports the interval to the optional
 * callback.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class LocationIntervalPreference extends SeekBarPreference {
	public interface Callback {
		public void onLocationIntervalChanged(int interval);
	}
	
	/**
	 * Shown in place of the number whenever the computed interval is zero or less.
	 */
	private final String OFF_STRING;
	private int minValue;
	private int add;
	private TextView dialogValue;
	private TextView dialogUnit;
	private Callback callback;
	
	public LocationIntervalPreference(Context cont, AttributeSet attr) {
		this(cont, attr, 0);
	}
	
	public LocationIntervalPreference(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style,
				R.layout.location_interval_setting, R.integer.location_period_max);

		if(null != context){
			OFF_STRING =context.getString(R.string.SS13);
		}else{
			OFF_STRING = "";
		}
		callback = null;
		
		Resources res = context.getResources();
		add = res.getInteger(R.integer.location_period_add);
		minValue = res.getInteger(R.integer.location_period_min_value);
	}
	
	/**
	 * Saves progress 0 without the dialog, which gives an interval of minValue, and the callback
	 * is not called.
	 */
	public void setOff() {
		setProgress(0);
		commitProgress();
	}
	
	/**
	 * For example, with add 5 and minValue 0, progress 3 gives 15, and progress 0 gives 0, which
	 * is shown as OFF_STRING.
	 */
	public int getValue() {
		return getProgress() * add + minValue;
	}
	
	/**
	 * Passing null stops notification, since only positive-button changes reach
	 * onPreferenceChanged.
	 */
	public void setCallback(Callback cb) {
		callback = cb;
	}

	@Override
	protected void onBindView(View view) {
		TextView settingValue = (TextView)view.findViewById(R.id.location_interval_setting_value);
		TextView settingUnit = (TextView)view.findViewById(R.id.location_interval_setting_unit);
		
		// 保存された設定値を表示
		int value = getValue();
		if( 0 < value ) {
			if(null != settingValue){
				settingValue.setText(String.valueOf(getValue()));
			}
			if( null != settingUnit ) {
				settingUnit.setVisibility(View.VISIBLE);
			}
		}else{
			if(null != settingValue){
				settingValue.setText(OFF_STRING);
			}
			if( null != settingUnit ) {
				settingUnit.setVisibility(View.GONE);
			}
		}

		super.onBindView(view);
	}
	
	protected void onDialogProgressChanged() {
		int value = getValue();
		if( 0 < value ) {
			if(null != dialogValue){
				dialogValue.setText(String.valueOf(getValue()));
			}
			if( null != dialogUnit ) {
				dialogUnit.setVisibility(View.VISIBLE);
			}
		}else{
			if(null != dialogValue){
				dialogValue.setText(OFF_STRING);
			}
			if( null != dialogUnit ) {
				dialogUnit.setVisibility(View.GONE);
			}
		}
	}
	
	protected void onPreferenceChanged() {
		int value = getValue();
		if( null != callback ) {
			callback.onLocationIntervalChanged(value);
		}
	}
	
	/**
	 * The seek bar must be registered before super.onBindDialogView, because the base class
	 * attaches its listener and sets max and progress only when it holds a seek bar.
	 */
	@Override
	public void onBindDialogView(View view) {
		dialogValue = (TextView)view.findViewById(R.id.location_interval_dialog_value);
		dialogUnit = (TextView)view.findViewById(R.id.location_interval_dialog_unit);
		SeekBar sv = (SeekBar)view.findViewById(R.id.location_interval_dialog_seekbar);
		setDialogSeekBar(sv);
		onDialogProgressChanged();
		
		super.onBindDialogView(view);
	}
}
