/*
 * Base class for dialog preferences that hold one integer progress, capped by a maximum read from
 * a resource. The working value curProgress follows the dialog's seek bar; the positive button
 * persists it and then calls onPreferenceChanged. Closing the dialog resets it to the stored
 * value. Each subclass registers its seek bar before the dialog is bound and supplies the hooks
 * for the live label and for confirmed changes.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public abstract class SeekBarPreference extends DialogPreference {
	private int maxProgress;
	/**
	 * The working value moved by the seek bar; it reaches storage only through commitProgress.
	 */
	private int curProgress;
	private SeekBar dialogSeekBar;

	public SeekBarPreference(Context cont, AttributeSet attr, int res, int maxResId) {
		this(cont, attr, 0, res, maxResId);
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs, int style, int res, int maxResId) {
		super(context, attrs, style);
	
		// This layout fills the widget area of the row, where subclasses look up their summary
		// views.
		setWidgetLayoutResource(res);
		
		Resources resources = context.getResources();
		maxProgress = resources.getInteger(maxResId);
		
		// 内部的な初期化
		curProgress = 0;
		dialogSeekBar = null;
	}
	
	/**
	 * ダイアログに設定された新しい値を保存
	 */
	public void commitProgress() {
		// 現在の設定値を保存
		persistInt(curProgress);
		
		// View再構築通知
		notifyChanged();
	}
	
	public int getProgress() {
		return curProgress;
	}
	
	/**
	 * 引数が最大値を超える場合は最大値にするので注意！
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Only the top is clamped: with a max of 10, 15 becomes 10, while -3 stays -3.
		curProgress = (maxProgress < progress) ? maxProgress : progress;
	}
	
	protected abstract void onDialogProgressChanged();
	protected abstract void onPreferenceChanged();
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The value is persisted before the subclass hook runs, so the hook sees the saved
			// state.
			commitProgress();
			onPreferenceChanged();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// This restores the stored value; after a positive press, onClick has already persisted
		// it, so the value does not change.
		if (!positiveResult) {
			// Drops the unconfirmed value and goes back to the saved one.
			curProgress = getPersistedInt(0);
		}
	}
	
	@Override
	public void onBindDialogView(View view) {
		if(null != dialogSeekBar){
			dialogSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
	        
				public void onStartTrackingTouch(SeekBar s) {
				}
				
				public void onStopTrackingTouch(SeekBar s) {
				}
				
				// Each move updates the working value and the subclass label, but nothing is saved
				// until the positive button.
				public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
					setProgress(progress);
					onDialogProgressChanged();
				}
			});
			dialogSeekBar.setThumbOffset(10);
			// Max is set before progress; otherwise a progress above the bar's old max would be
			// clipped.
			dialogSeekBar.setMax(maxProgress);
			dialogSeekBar.setProgress(getProgress());
		}
			
		super.onBindDialogView(view);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return (Integer)a.getInteger(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// On restore the stored int is used, or 0 if none exists; otherwise the XML default
		// becomes the working value and is saved at once.
		if (restoreValue) {
			curProgress = getPersistedInt(0);
		} else {
			int temp = (Integer)defaultValue;
			curProgress = temp;
			persistInt(temp);
		}
	}
	
	protected void setDialogSeekBar(SeekBar sb) {
		dialogSeekBar = sb;
	}
}
