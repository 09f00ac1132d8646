/*
 * Pan direction indicator that picks one of three drawables by the sign of the current pan angle.
 * The constants are indexes into the drawable table passed to IndexIconView, and the icon starts
 * at the both-directions image.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.R;

public class PanIconView extends  IndexIconView{
	public static final int RIGHTLEFT = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int COUNT = RIGHT + 1;

	private static final int[] RESOURCES = new int[COUNT];

	static{
		RESOURCES[RIGHTLEFT] = R.drawable.icon_indi_rightleft0;
		RESOURCES[LEFT] = R.drawable.icon_indi_pan_left;
		RESOURCES[RIGHT] = R.drawable.icon_indi_pan_right;
	}

	public PanIconView(Context context, AttributeSet attrs) {
		super(context, attrs, RESOURCES);
		setIndex(RIGHTLEFT);
	}

	public void set_pan_angle(int now_pan_angle){// 現在のパン角度セット
		// E.g. -15 selects LEFT, 0 selects RIGHTLEFT and 30 selects RIGHT.
		if( now_pan_angle == 0 ){
			setIndex(RIGHTLEFT);
		}else if( now_pan_angle < 0 ){
			setIndex(LEFT);
		}else if( now_pan_angle > 0 ){
			setIndex(RIGHT);
		}
		return;
	}

}
