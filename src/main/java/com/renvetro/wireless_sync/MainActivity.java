/*
 * Routes the app by the service's state. Once the service connects, each known state opens its
 * screen, an error state shows a non-cancelable dialog, and EXIT closes this screen. While the
 * service still reports INIT or HELLO, the check is retried after a delay up to a fixed count,
 * then it gives up with the generic error dialog. The OK button of every error dialog requests
 * exit and closes this screen, and leaving the screen in EXIT stops the service.
 */
package com.renvetro.wireless_sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

/**
 * Dispatcher screen. It opens the screen matching the service state and stays underneath, except
 * in EXIT.
 */
public class MainActivity extends CustomActivity {

	private static final String TAG = "EVERIO MainActivity";
	private static final boolean D = false;

	
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private interface DialogId {
		int ERROR_EXIT = 1;
		int ERROR_ILLEGAL_EXIT = 2;
		int ERROR_DISCONNECT_EXIT = 3;
	}

	/**
	 * Retry settings for the INIT and HELLO states. START_RETRY_DELAY is passed to
	 * callActionServiceConnectedDelayed and START_RETRY_COUNT_MAX caps the retries.
	 * startRetryCount is reset only in onCreate, so the cap covers the whole life of this screen.
	 */
	private int	START_RETRY_DELAY = 100;
	private int START_RETRY_COUNT_MAX = 10;
	private int startRetryCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleText(R.string.SS12);
		clearTitleImage();

		startRetryCount = 0;
        try {
            startService(new Intent(getApplicationContext(), CameraService1.class));
        } catch (SecurityException e) {
            // Starting the service is not permitted; continue without it.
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
		// Only EXIT stops the service when this screen leaves the foreground.
		switch(serviceGetState()) {
		case CamState.EXIT:
			serviceStop();
			break;
		default:
			break;
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {	
		Dialog ret = null;
		// showDialog builds each dialog once per id through this method; an unknown id yields
		// null.
		switch(id) {
		case DialogId.ERROR_EXIT:
			ret = getDialogErrorExit();
			break;
		case DialogId.ERROR_ILLEGAL_EXIT:
			ret = getDialogErrorIllegalExit();
			break;
		case DialogId.ERROR_DISCONNECT_EXIT:
			ret = getDialogErrorDisconnectExit();
			break;
		default:
			break;
		}
		return ret;
	}

    @Override
    public int getContentViewId() {
        return R.layout.main;
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

	//
    // Inherited abstract methods.
    //

	@Override
	protected void actionServiceConnected() {

		// SEARCH, WAIT_AUTH and CONNECTING all lead to StartingActivity. EXIT closes this screen
		// instead of opening one.
		switch(serviceGetState()) {
		case CamState.IDLE: {
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			startActivity(intent);				
			break;
		}
		// State 2 leads to the license screen, which stays open only in this same state.
		case 2:{
			Intent intent = new Intent(getApplicationContext(), EulaActivity.class);
			startActivity(intent);				
			break;
		}		
		case CamState.SEARCH:{
			Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
			startActivity(intent);
			break;
		}
		case CamState.CONNECTING:{
			Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
			startActivity(intent);
			break;
		}
		case CamState.WAIT_AUTH:{
			Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
			startActivity(intent);				
			break;
		}
		case CamState.WAIT_URL:
		{		
			//同期失敗を通知
			session_finish();
			Intent intent;
			// モニタリング
			if(CamState.getStateInstance().getMonitorMode() == CamState.DIRECT_MONITOR){
				intent = new Intent(getApplicationContext(), ConnectFailedDirectActivity.class);
			} else if(CamState.getStateInstance().getMonitorMode() == CamState.OUTSIDE_MONITOR){
				intent = new Intent(getApplicationContext(), ConnectFailedOutdoorActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), ConnectFailedIndoorActivity.class);
			}
			
			startActivity(intent);
			break;
		}
		case CamState.EXIT: {
			finish();
			break;
		}
		case CamState.DEMO: {
			Intent intent = new Intent(getApplicationContext(), DemoActivity.class);
			startActivity(intent);
			break;
		}		
		case CamState.ESTABLISHED: {
			Intent intent = new Intent(getApplicationContext(), MonitorActivity.class);
			startActivity(intent);
			break;
		}
		case CamState.TOP:{
			Intent intent = new Intent(getApplicationContext(), TopScreenActivity.class);
			startActivity(intent);
			break;
		}
    	
		case CamState.ERROR_DISCONNECT:{
			showDialog(DialogId.ERROR_DISCONNECT_EXIT);
			break;
		}
		
		case CamState.ERROR_ILLEGAL:{
			showDialog(DialogId.ERROR_ILLEGAL_EXIT);
			break;
		}
		case CamState.ERROR:{
			showDialog(DialogId.ERROR_EXIT);
			break;
		}
		case CamState.INIT:
		case CamState.HELLO:
			// Service not ready yet: retry a limited number of times.
			if (startRetryCount < START_RETRY_COUNT_MAX) {
				startRetryCount++;
				callActionServiceConnectedDelayed(START_RETRY_DELAY);
				break;
			}
			showDialog(DialogId.ERROR_EXIT);
			break;
		// Any state not listed is handled like ERROR.
		default:
			showDialog(DialogId.ERROR_EXIT);
			break;
		}
	}

	@Override
	protected void actionServiceDisconnected() {
	}

	private boolean isNetworkEnable() {
		boolean ret = false;
		ConnectivityManager con = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (con != null) {
			info = con.getActiveNetworkInfo();
		}
		if (info != null && info.isAvailable()) {
			ret = true;
		}
		return ret;
	}
	
	private Dialog getDialogErrorExit() {
		// The three error dialogs differ only in their message: none can be cancelled, and OK
		// requests exit and then closes this screen.
		Dialog ret = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.SS58)
			.setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					serviceSetExit();
					finish();
				}
			})
			.create();
		return ret;
	}
	
	private Dialog getDialogErrorIllegalExit() {
		Dialog ret = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.SS59)
			.setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					serviceSetExit();
					finish();
				}
			})
			.create();
		return ret;
	}
	
	private Dialog getDialogErrorDisconnectExit() {
		Dialog ret = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.SS62)
			.setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					serviceSetExit();
					finish();
				}
			})
			.create();
		return ret;
	}

}
