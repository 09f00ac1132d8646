/*
 * A record start/pause button that passes its layout to the base class and, in onInit, registers
 * this object as the inner image button's click listener. setRec swaps the button image between
 * the recording and paused states. performClick forwards to the inner button, so a programmatic
 * click follows the same listener path as a tap.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.wireless_sync.R;

/**
 * 録音スタートストップボタン
 */
public class TagRecPauseControlView extends BaseRemoconView {

	private ImageButton button;

	public TagRecPauseControlView(Context c) {
		this(c, null);
	}

	public TagRecPauseControlView(Context c, AttributeSet attrs) {
		this(c, attrs, 0);
	}

	public TagRecPauseControlView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle, R.layout.tag_recpause_control);
	}

	/**
	 * ボタンの初期化処理
	 * 
	 * @param view
	 *            ボタンのスコープ
	 */
	protected void onInit(View view) {
		if (view != null) {
			// The button stays null if the layout lacks this id, and setRec and performClick both
			// dereference it.
			button = (ImageButton) view.findViewById(R.id.ImageButton_RecPause);

			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	/**
	 * ボタンの動作設定
	 * 
	 * @param isRecording
	 *            録音するか
	 */
	public void setRec(boolean isRecording) {
		if (isRecording) {
			button.setBackgroundResource(0); // イメージのクリア
			button.setBackgroundResource(R.drawable.btn_base_score_rec);

		} else {
			button.setBackgroundResource(0);
			button.setBackgroundResource(R.drawable.btn_base_score_recpause);

		}
	}
	
	/**
	 * ボタンのタップ処理を実行します。
	 * 
	 * @return ボタンタップイベントを処理した場合は true を、それ以外の場合は false を返します。
	 */
	public boolean performClick() {
		// Needs onInit to have found the button; the result is whatever the inner button's
		// performClick returns.
		return button.performClick();
	}

}
