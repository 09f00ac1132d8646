/*
 * Shows the top screen with three mode buttons and routes the user by the service state once the
 * service connects. Each button label joins two string resources with a space. A mode button
 * records the chosen monitor mode in the shared CamState instance and starts StartingActivity for
 * a result, and any result then finishes this screen. Broadcasts with CameraService1.ACTION close
 * the screen for three MainService messages. Any other non-null action, and the back key, ask the
 * service to exit before the screen finishes.
 */
package com.renvetro.wireless_sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** トップ画面Activity
 * <ul>
 * <li>サービス接続時の状態に応じて画面遷移を行う。</li>
 * </ul>
 */
public class TopScreenActivity extends CustomActivity
{
    private static final String TAG = "EVERIO " + TopScreenActivity.class.getSimpleName();
    private static final boolean D = false;

    /**
     * ダイアログ識別子。
     */
    private interface DialogId
    {

        int ERROR_EXIT = 1;
        int ERROR_ILLEGAL_EXIT = 2;
        int ERROR_DISCONNECT_EXIT = 3;
    }

    // ダイレクト・アウトサイド・インサイドパラメータ
    private TextView direct_text;
    private TextView inside_text;
    private TextView outside_text;

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ダイレクトパラメータセット
        direct_text = (TextView) findViewById(R.id.topDirectText);
        // Each label is set only when the layout has that view, so a layout without one of the
        // three text views still loads.
        if (null != direct_text) {
            String text = String.valueOf(getText(R.string.SS249));
            text += " " + getText(R.string.SS272);
            if (null != text) {
                direct_text.setText(text);
            }
        }
        // インサイドパラメータセット
        inside_text = (TextView) findViewById(R.id.topInsideText);
        if(null != inside_text) {
            String text = String.valueOf(getText(R.string.SS239));
            text += " " + getText(R.string.SS236);
            if (null != text) {
                inside_text.setText(text);
            }
        }
        // アウトサイドパラメータセット
        outside_text = (TextView) findViewById(R.id.topOutsideText);
        if(null != outside_text) {
            String text = String.valueOf(getText(R.string.SS245));
            text += " " + getText(R.string.SS235);
            if (null != text) {
                outside_text.setText(text);
            }
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#getContentViewId()
     */
    @Override
    protected int getContentViewId()
    {
        return R.layout.top_screen;
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#getBackgroundView()
     */
    @Override
    protected View getBackgroundView()
    {
        return null;
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#actionServiceConnected()
     */
    @Override
    protected void actionServiceConnected()
    {
		// Runs when the base activity reports the service connection. IDLE and TOP keep this
		// screen, state 2 opens EulaActivity, DEMO opens DemoActivity and ESTABLISHED opens
		// MonitorActivity. Any other state finishes the screen.
		switch (serviceGetState())
		{
			case CamState.IDLE:
			case CamState.TOP:
				// 何もしない
				break;
			case 2:
				Intent intent = new Intent(getApplicationContext(),EulaActivity.class);
				startActivity(intent);
				break;
			case CamState.DEMO:
				startActivity(new Intent(getApplicationContext(), DemoActivity.class));
				break;
			case CamState.ESTABLISHED:
				// The intent variable declared under case 2 is in scope for the whole switch but
				// is not initialised on this path, so it is assigned here before use.
				intent = new Intent(getApplicationContext(), MonitorActivity.class);
				startActivity(intent);
				break;
			default:
				finish();
				break;
		}
    }

    @Override
    protected void actionServiceDisconnected() {
    }
    
    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#actionBroadcastReceived(android.content.Intent)
     */
    @Override
    protected void actionBroadcastReceived(final Intent intent)
    {
        super.actionBroadcastReceived(intent);

        // For a null intent, action stays null and the whole body is skipped.
        String action = null;

        if (null != intent) {
            action = intent.getAction();
        }

        if(null != action) {

            if(true == CameraService1.ACTION.equals(action)) {
                // A missing message extra gives -1, which falls to the default case and leaves the
                // screen open.
                int msg = intent.getIntExtra(MainService.KEY_MESSAGE, -1);

                switch (msg) {

                case MainService.MESSAGE_CONNECT_SESSION_ERROR:
                {
                	finish();
                	break;
                }
                case MainService.MESSAGE_CONNECT_HOST_NAME_REQ:
                {
                	finish();
                	break;
                }
                case MainService.MESSAGE_CAMERA_UPDATED:
                {
                	finish();
                	break;
                }
                default:
                    break;
                }
            } else {
                // サービスを終了し本Activity自身も終了する
                serviceSetExit();

            	finish();
            }
        }
    }

        /* (非 Javadoc)
         * @see android.app.Activity#onBackPressed()
         */
        @Override
        public void onBackPressed() {
            // CameraServiceを明示的に終了する
            serviceSetExit();

            // The exit request goes out before the default back handling finishes the activity.
            super.onBackPressed();
        }

    // ダイレクトボタンタッチ時
    public void onClickDirect(View view){

    		// The mode is stored on the shared CamState instance before StartingActivity starts.
    		// Request code 999 is not checked when the result comes back.
    		CamState.getStateInstance().setDirectMonitor();

    	Intent intent = new Intent(new Intent(getApplicationContext(),StartingActivity.class));
    	startActivityForResult(intent, 999);
    }

    // アウトサイドボタンタッチ時
    public void onClickOutside(View view){

    		CamState.getStateInstance().setOutsideMonitor();

    	Intent intent = new Intent(new Intent(getApplicationContext(),StartingActivity.class));
    	startActivityForResult(intent, 999);
    }

    // インサイドボタンタッチ時
    public void onClickInside(View view){

    		CamState.getStateInstance().setInsideMonitor();

    	Intent intent = new Intent(new Intent(getApplicationContext(),StartingActivity.class));
    	startActivityForResult(intent, 999);
    }

    //ヘルプボタンタッチ時
    public void onClickHelp(View view){
    	final Intent intent = new Intent(getApplicationContext(), HelpIndexActivity.class);
    	startActivity(intent);
    }

    //デモボタンタッチ時
    public void onClickDemo(View view){
    	final Intent intent = new Intent(getApplicationContext(), DemoActivity.class);
    	startActivity(intent);
    }

    // 設定ボタンタッチ時
    public void onClickSetting(View view) {
        final Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Any returning result finishes this screen, whatever its request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // StartingActivityの終了時に本Activityも終了する
        finish();
    }
}
