/*
 * Seek-bar preference for a video length, computed as progress times add plus minValue from
 * integer resources. The summary row shows the saved length, and the dialog label follows the bar
 * while it is dragged. The base class persists the progress on confirm, and this class takes no
 * further action.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class MovieIntervalPreference extends SeekBarPreference {
	private int minValue;
	private int max;
	private int add;
	private TextView settingValue;
	private TextView dialogValue;
	
	public MovieIntervalPreference(Context cont, AttributeSet attr) {
		this(cont, attr, 0);
	}
	
	public MovieIntervalPreference(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style,
				R.layout.movie_interval_setting, R.integer.video_length_max);
		
		Resources res = context.getResources();
		add = res.getInteger(R.integer.video_length_add);
		minValue = res.getInteger(R.integer.video_length_min_value);
	}
	
	/**
	 * For example, with add 10 and minValue 5, progress 2 gives 25; unlike the location interval,
	 * there is no off label.
	 */
	public int getValue() {
		return getProgress() * add + minValue;
	}
	
	protected void onDialogProgressChanged() {

		int value = getValue();
		
		if(null != dialogValue){
			dialogValue.setText(String.valueOf(getValue()));
		}
	}

	/**
	 * The base class requires this hook, but the progress has already been persisted when it runs.
	 */
	@Override
	protected void onPreferenceChanged() {
		// なにも処理を行わない
	}
	
	@Override
	protected void onBindView(View view) {
		settingValue = (TextView)view.findViewById(R.id.movie_interval_setting_value);
		
		// 保存された設定値を表示
		int settingsinfo = getValue();
		
		if(null != settingValue){
			settingValue.setText(String.valueOf(getValue()));
		}

		super.onBindView(view);
	}
	
	@Override
	public void onBindDialogView(View view) {
		dialogValue = (TextView)view.findViewById(R.id.movie_interval_dialog_value);
		SeekBar sv = (SeekBar)view.findViewById(R.id.movie_interval_dialog_seekbar);
		// Registering the seek bar before super.onBindDialogView lets the base class set its max,
		// current progress and change listener.
		setDialogSeekBar(sv);
		
		int value = getValue();

		if(null != dialogValue){
			dialogValue.setText(String.valueOf(getValue()));
		}
		
		super.onBindDialogView(view);
	}
}
