/*
 * Zoom control panel: it inflates the zoom control layout through BaseRemoconView and, in onInit,
 * registers this view as the touch listener of the tele and wide buttons. Their touches therefore
 * reach the touch handling this view inherits.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.wireless_sync.R;

public class ZoomControlView extends BaseRemoconView {
	private ImageButton tele_btn;
	private ImageButton wide_btn; 
	
	public ZoomControlView(Context context) {
		this(context, null);
	}

	public ZoomControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZoomControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.zoom_control);
	}

	/**
	 * Initialize controller.
	 * @param root Root view.
	 */
	protected void onInit(View root) {
		if (root != null) {
			// register controller.
			// CHECKSTYLE:OFF
			tele_btn = (ImageButton)root.findViewById(R.id.zoom_control_ibtn_zoom_tele);
			if (tele_btn != null) {
				tele_btn.setOnTouchListener(this);
			}
			wide_btn = (ImageButton)root.findViewById(R.id.zoom_control_ibtn_zoom_wide);
			if (wide_btn != null) {
				wide_btn.setOnTouchListener(this);
			}
			// CHECKSTYLE:ON
		}
	}
	
	/**
	 * Switches only the two zoom buttons and does not call the superclass, so this view's own
	 * enabled state stays unchanged.
	 */
	public void setEnabled(boolean bool) {
		if(tele_btn != null) {
			tele_btn.setEnabled(bool);
		}
		if(wide_btn != null) {
			wide_btn.setEnabled(bool);
		}
	}
}
