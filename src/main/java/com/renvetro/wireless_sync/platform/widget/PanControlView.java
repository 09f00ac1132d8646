/*
 * Pan control panel from the pan_control layout, holding left and right pan buttons. onInit only
 * looks the two buttons up, and setEnabled then enables or disables both together, skipping any
 * the layout lacks.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.wireless_sync.R;

public class PanControlView extends BaseRemoconView {
	private ImageButton panLeftButton;
	private ImageButton panRightButton;

	public PanControlView(Context context){
		this(context, null);
	}

	public PanControlView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public PanControlView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle, R.layout.pan_control);
	}

	@Override
	protected void onInit(View view) {
		if ( view != null ){
			// Only the references are kept, for setEnabled; no click listener is attached here.
			panLeftButton = (ImageButton)view.findViewById(R.id.monitor_pan_left_btn);
			panRightButton = (ImageButton)view.findViewById(R.id.monitor_pan_right_btn);
		}
		return;
	}
	@Override
	public void setEnabled(boolean bool) {
		if(panLeftButton != null)panLeftButton.setEnabled(bool);
		if(panRightButton != null)panRightButton.setEnabled(bool);
		return;
	}

}
