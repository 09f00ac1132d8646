/*
 * Failure screen that shows the URL stored in default shared preferences and offers Wi-Fi
 * settings, a new search through StartingActivity, the top screen, help and a demo. The search and
 * back buttons pass IDLE to serviceSetState before moving on, whereas the back key calls
 * serviceSetExit. Once the service link reports ESTABLISHED it opens MonitorActivity and finishes,
 * and any result that comes back to it finishes it as well.
 */
package com.renvetro.wireless_sync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * 接続失敗アクティビティ
 * 
 */
public class ConnectFailedIndoorActivity extends CustomActivity {
    /** デバッグ用 */
    private static final boolean D = false;
    
    /** 識別用TAG */
    private static final String TAG = "EVERIO ConnectFailedDirectActivity";
    
    private Button btnDemo;
    private Button btnOk;
    /**
     * Set in onCreate and left null if the lookup fails; later code guards against that.
     */
    private TextView urlTextView;
   
    /**
     * 初期化処理
     * 
     * @param savedInstanceState 画面状態格納データ
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Comes before the findViewById call below; without a content view by then, the lookup
        // yields null and the saved URL is not displayed.
        super.onCreate(savedInstanceState);

        // キーボードが自動的に表示されないようにEditTextはクリックされるまで非フォーカスとする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setTitleText(R.string.SS12);
        clearTitleImage();
        
        String urlPreference = null;

        // プリファレンスの読み込み
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (pref != null) {
            // A null default means that with no stored URL the layout's own text is left in place.
            urlPreference = pref.getString(getString(R.string.KEY_PREF_URL), null);
        }
        
        urlTextView = (TextView) findViewById(R.id.connect_failed_url_text);
        if ((urlTextView != null) && (urlPreference != null)) {
        	urlTextView.setText(urlPreference);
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
        return R.layout.connect_failed_indoor;
    }

    /**
     * 背景View取得
     * 
     * @return 背景View
     */
    @Override
    public View getBackgroundView() {
        // No background view is supplied here; the override returns null.
        return null;
    }
    
    /**
     * バックボタン処理
     */
    @Override
    public void onBackPressed() {
        // 状態を通知
    	serviceSetExit();
    	
        // The exit call is made first because super.onBackPressed finishes the activity by
        // Android's default.
        super.onBackPressed();
    }
    
    /**
     * WI-FIボタンクリック時処理
     * @param v View
     */
    public void onClickWifi(final View v) {
    	Intent wifiSettingsIntent = new Intent(Intent.ACTION_MAIN);
    	wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Opens the Wi-Fi settings page directly in a new task; devices at Honeycomb (API 11) or
    	// later use Settings$WifiSettingsActivity, older ones
    	// com.android.settings.wifi.WifiSettings.
    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		// 3.0以降の処理
    		wifiSettingsIntent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
    	} else {
    		// 3.0以前の処理
    		wifiSettingsIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
    	}
    	startActivity(wifiSettingsIntent);
    }
    
    /**
     * 再検索ボタンクリック時処理
     * @param v View
     */
    public void onClickResearch(final View v) {
    	Intent startActivity;
    	
    	// Resetting to IDLE comes first; in CamState, setSearch only leaves IDLE and returns false
    	// from any other state.
    	serviceSetState(CamState.IDLE);

    	startActivity = new Intent(getApplicationContext(), StartingActivity.class);
        // Started for a result with code 999, but onActivityResult closes this screen for every
        // return without checking it.
        startActivityForResult(startActivity, 999);
    }
    
	/**
	 * Backボタンクリック時処理。
	 * 
	 * @param v
	 */
	public void onClickBack(final View v) {
		// Sends IDLE rather than calling serviceSetExit as the back key does, then shows
		// TopScreenActivity and finishes this screen.
		serviceSetState(CamState.IDLE);

		Intent startActivity = new Intent(getApplicationContext(),
				TopScreenActivity.class);
		
		startActivity(startActivity);
		finish();
	}

    /**
     * HELPクリック時処理
     * @param v View
     */
    public void onClickHelp(final View v) {
        startActivity(new Intent(getApplicationContext(), HelpIndexActivity.class));
    }
    
    /**
     * DEMOクリック時処理
     * @param v View
     */
    public void onClickDemo(final View v) {
        startActivity(new Intent(getApplicationContext(), DemoActivity.class));
    }
    /**
     * onServiceConnected実行時に呼ばれる処理
     */
    @Override
    protected void actionServiceConnected() {

        // Reacts only to ESTABLISHED by moving to MonitorActivity and finishing; in any other
        // state, errors included, the screen remains.
        switch (serviceGetState()) {
            case CamState.ESTABLISHED:
                Intent intent = new Intent(getApplicationContext(), MonitorActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * onServiceDisconnected実行時に呼ばれる処理
     */
    @Override
    protected void actionServiceDisconnected() {
        // A dropped service link changes nothing on this screen.
        return;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Finishes on every return, whatever the request or result code; data is not read and may
    	// be null.
    	finish();
    }
}
