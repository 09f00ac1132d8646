/*
 * Shows the monitoring help page with the standard title, no title image, and a header labelled
 * with this page's own heading string when the layout has one. Back, whether the key or the
 * on-screen button, only closes the page, and service connection events are ignored.
 */
package com.renvetro.wireless_sync;

import android.os.Bundle;
import android.view.View;

import com.renvetro.wireless_sync.platform.widget.HelpIndexHeaderView;

/**
 * モニタリングヘルプ画面.
 *
 */
public class HelpMonitorActivity extends CustomActivity {

	private static final String TAG = "EVERIO HelpActivity";
	private static final boolean D = false;


    //
    // Overrides.
    //

    @Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setTitleText(R.string.SS65);
		clearTitleImage();

		// The header is optional; if the layout lacks it, the field stays null and no label is
		// set.
		index_view = (HelpIndexHeaderView)findViewById(R.id.help_index_header);
	    if ( index_view != null ) {
	    	index_view.set_index_text(getResources().getString(R.string.SS325));
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public int getContentViewId() {
		return R.layout.help_monitor;
	}

	@Override
	public View getBackgroundView() {
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	//
    // Inherited abstract methods.
    //

	@Override
	protected void actionServiceConnected() {
	}

	@Override
	protected void actionServiceDisconnected() {
	}

	// 見出し表示View
	private HelpIndexHeaderView index_view;
}
