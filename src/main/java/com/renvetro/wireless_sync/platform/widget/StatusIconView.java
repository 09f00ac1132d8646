/*
 * Record/pause indicator whose PAUSE and REC constants index a two-entry drawable table handed to
 * IndexIconView; unlike PanIconView, it sets no starting index itself.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.R;

public class StatusIconView  extends  IndexIconView{
	public static final int PAUSE = 0;
	public static final int REC = 1;
	public static final int COUNT = REC + 1;
	private static final int[] RESOURCES = new int[COUNT];
	static{
		RESOURCES[PAUSE] = R.drawable.icon_indi_pause;
		RESOURCES[REC]   = R.drawable.icon_indi_rec;
	}

	public StatusIconView(Context context, AttributeSet attrs){
		super(context, attrs, RESOURCES);
	}
}
