/*
 * A record control made of an image button and a blinking indicator, which passes its layout to
 * the base class constructor. onInit takes the inflated view, registers this object as the
 * button's click listener and hides the indicator. setRec then swaps the button image between
 * recording and paused and starts or stops the blink. setRec relies on onInit having found both
 * views.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.wireless_sync.R;

public class TagRecControlView extends BaseRemoconView {

	private ImageButton button;
	private ImageView indicator;
	
	/**
	 * True while the blink runs, so repeated setRec(true) calls do not restart it and
	 * setRec(false) clears it only once.
	 */
	private boolean mIsMovingAnim = false;
	
	public TagRecControlView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle, R.layout.tag_rec_control);
	}

	public TagRecControlView(Context c) {
		this(c, null);
	}

	public TagRecControlView(Context c, AttributeSet attrs) {
		this(c, attrs, 0);
	}

	
	protected void onInit(View view) {
		if ( view != null ) {
			button = (ImageButton) view.findViewById(R.id.ImageButton_Rec);
			
			if ( button != null ) {
				button.setOnClickListener(this);
			}
			
			indicator = (ImageView)view.findViewById(R.id.ImageView_RecIndi);
			indicator.setVisibility(View.INVISIBLE);
			
		}
	}

	public void setRec( boolean isRecording ) {
		if ( isRecording ) {
			button.setBackgroundResource(0);	//イメージのクリア
			button.setBackgroundResource(R.drawable.btn_base_score_rec);
			
			// 点滅アニメーション開始
			if ( !mIsMovingAnim ) {
				// The blink plays on the indicator only, leaving the button's click handling
				// untouched.
				Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.blink);
				indicator.startAnimation(anim);
				mIsMovingAnim = true;
			}
			
		}
		else {
			button.setBackgroundResource(0);
			button.setBackgroundResource(R.drawable.btn_base_score_recpause);
			
			// 点滅アニメーション停止
			if ( mIsMovingAnim ) {
				indicator.clearAnimation();
				mIsMovingAnim = false;
			}
			
			
		}
	}

}
