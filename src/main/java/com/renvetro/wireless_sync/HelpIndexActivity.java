/*
 * Lists the help topics and opens the connection, monitoring or score help page on top of itself,
 * one per button. Those pages close back to this list, and Back here closes the list. Nothing here
 * depends on the service.
 */
package com.renvetro.wireless_sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * ヘルプ一覧画面.
 *
 */
public class HelpIndexActivity extends CustomActivity {

	private static final String TAG = "EVERIO HelpIndexActivity";
	private static final boolean D = false;


    //
    // Overrides.
    //

    @Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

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
		return R.layout.help_index;
	}

	@Override
	public View getBackgroundView() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Closes through finish() without calling the base onBackPressed(); the on-screen back
		// button takes this same path.
		finish();
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	public void onClickConnectHelp(View v) {
		// Each page is started from the application context with no extras, so the help pages need
		// no input.
		startActivity(new Intent(getApplicationContext(), HelpConnectActivity.class));
	}
	public void onClickMonitorHelp(View v) {
		startActivity(new Intent(getApplicationContext(), HelpMonitorActivity.class));
	}
	public void onClickScoreHelp(View v) {
		startActivity(new Intent(getApplicationContext(), HelpScoreActivity.class));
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
}
