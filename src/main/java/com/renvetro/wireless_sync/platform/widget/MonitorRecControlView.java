/*
 * Recording control panel from the rec_control layout, with start, stop and snapshot buttons that
 * send clicks to this view and a blinking indicator shown while recording. Callers pair
 * startRecStartAnimation with stopRecStartAnimation, and animFlag keeps repeated start calls from
 * restarting the blink. onClick adds a top-left toast on snapshot clicks; it is held back while
 * one is showing and cleared by a delayed task on this view's Handler. Every view field starts
 * null and each use is null-checked, so the other methods do nothing until onInit has run.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvetro.wireless_sync.R;

public class MonitorRecControlView extends BaseRemoconView {
	/**
	 * Created on the constructing thread, so the delayed toast cancel runs on that thread's
	 * looper.
	 */
	private final Handler handler = new Handler();

	private ImageButton recStartbuton;
	private ImageButton recordingButtton;
	private ImageButton recStopButton;
	private ImageButton snapShotButton;
	private ImageView recStartAnimView;
	private ImageView recStartView;

	private Animation blinkAnimation;

	private String snapshot;

	private Toast toast;
	/**
	 * True from a toast being shown until its delayed cancel runs, which blocks a second toast in
	 * that window.
	 */
	private boolean toastFlag;
	private boolean animFlag;
	public MonitorRecControlView(Context c, AttributeSet attrs, int defStyle){
		super(c, attrs, defStyle, R.layout.rec_control);

		blinkAnimation = AnimationUtils.loadAnimation(c, R.anim.blink);

		snapshot = c.getString(R.string.remocon_code_snapshot);
		toast = Toast.makeText(c, "SNAPSHOT", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
		toastFlag = false;
		animFlag = false;
	}

	public MonitorRecControlView(Context c){
		this(c,null);
	}

	public MonitorRecControlView(Context c, AttributeSet attrs){
		this(c, attrs, 0);
	}

	public void startRecStartAnimation(){
		//アニメーションを開始する
		if ( recStartView != null ){
			recStartView.setVisibility(View.VISIBLE);
		}
		if ( recordingButtton != null ){
			recordingButtton.setVisibility(View.VISIBLE);
		}

		// Only the first start call since the last stop starts the blink, so repeated calls don't
		// restart the animation.
		if ( animFlag == false ){
			animFlag = true;
			if ( recStartAnimView != null ){
				recStartAnimView.setVisibility(View.VISIBLE);
				recStartAnimView.startAnimation(blinkAnimation);
			}
		}
	}

	public void stopRecStartAnimation(){
		//アニメーションを停止する
		if ( recStartView != null ){
			recStartView.setVisibility(View.INVISIBLE);
		}
		if ( recordingButtton != null ){
			recordingButtton.setVisibility(View.INVISIBLE);
		}

		if ( recStartAnimView != null ){
			recStartAnimView.setVisibility(View.INVISIBLE);
			recStartAnimView.clearAnimation();
		}

		// Reset so the next start call starts the blink again.
		animFlag = false;
	}

	public void enableRecStopButton(){
	}

	public void disableRecStopButton(){
	}

	@Override
	public void onClick(final View v) {
		// The base handling runs for every click, snapshot or not, before the toast check.
		super.onClick(v);
		if ( v != null ){
			Object o = v.getTag();
			String tag = null;
			if ( o instanceof String ){
				tag = new String((String)o);
			}
			// Only a view whose String tag equals the snapshot code string shows the toast.
			if ( tag != null && true == tag.equals(snapshot) && toastFlag == false) {
				// トーストを表示させる
				toastFlag=true;
				toast.show();
				// After 2000 ms the toast is cancelled and the flag cleared, so snapshot clicks
				// within those two seconds show nothing more.
				handler.postDelayed(new Runnable() {
					public void run() {
						toast.cancel();
						toastFlag=false;
					}
				}, 2000);
			}
		}
		return;
	}

	@Override
	protected void onInit(View view) {
		if ( view != null ){
			recStartbuton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_start);
			if(recStartbuton != null )recStartbuton.setOnClickListener(this);

			recStopButton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_stop);
			if ( recStopButton != null ) recStopButton.setOnClickListener(this);

			snapShotButton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_snapshot);
			if ( snapShotButton != null ) snapShotButton.setOnClickListener(this);

			recStartAnimView = (ImageView)view.findViewById(R.id.rec_control_image_rec_start_recording);
			recStartView = (ImageView)view.findViewById(R.id.rec_control_image_rec_start_recording);
			recordingButtton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_start_recording);
		}
	}

	@Override
	public void setEnabled(boolean bool) {
		// Start, stop and snapshot buttons are toggled; the recording button and indicator images
		// are not.
		if ( recStartbuton != null )recStartbuton.setEnabled(bool);
		if ( recStopButton != null )recStopButton.setEnabled(bool);
		if ( snapShotButton != null ) snapShotButton.setEnabled(bool);
		return;
	}
}
