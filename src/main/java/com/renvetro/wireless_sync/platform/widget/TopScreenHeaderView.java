/*
 * A header view that inflates the top screen header layout through BaseRemoconView; its onInit is
 * empty, so it binds no child views and registers no listeners.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.wireless_sync.R;

public class TopScreenHeaderView extends BaseRemoconView {
	@SuppressWarnings("unused")
	private Context context;

	public TopScreenHeaderView(Context c) {
		this(c, null);
	}

	public TopScreenHeaderView(Context c, AttributeSet attrs) {
		this(c, attrs, 0);
	}

	public TopScreenHeaderView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle, R.layout.top_screen_header);
		context = c;
	}

	/**
	 * Initialize controller.
	 * @param root Root view.
	 */
	protected void onInit(View root) {

	}
}
