/*
 * Failure screen that shows the URL stored in default shared preferences and scrolls its content
 * to the top. OK sends the text of that URL view to serviceSetUrl and closes; the back button
 * passes IDLE to serviceSetState and opens TopScreenActivity, while the back key calls
 * serviceSetExit. Help and demo buttons open their own screens. An ESTABLISHED state on service
 * connection leads to MonitorActivity, and any returned result closes the screen.
 */
package com.renvetro.wireless_sync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 接続失敗アクティビティ
 * 
 */
public class ConnectFailedOutdoorActivity extends CustomActivity {
    /** デバッグ用 */
    private static final boolean D = false;
    
    /** 識別用TAG */
    private static final String TAG = "EVERIO ConnectFailedOutsideActivity";
    
    /**
     * Filled from the preference in onCreate and read again by onClickOk; it stays null if the
     * lookup fails.
     */
    private TextView urlTextView;
    private ScrollView scroolView;
   
    /**
     * 初期化処理
     * 
     * @param savedInstanceState 画面状態格納データ
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Precedes the view lookups below; with no content view set by then, both return null and
        // the null checks skip the URL and the scroll.
        super.onCreate(savedInstanceState);

        // キーボードが自動的に表示されないようにEditTextはクリックされるまで非フォーカスとする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitleText(R.string.SS12);
        clearTitleImage();
        
        String urlPreference = null;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (pref != null) {
            // With no stored URL the default is null and the layout's own text is kept.
            urlPreference = pref.getString(getString(R.string.KEY_PREF_URL), null);
        }
        
        urlTextView = (TextView) findViewById(R.id.connect_failed_url_text);
        if ((urlTextView != null) && (urlPreference != null)) {
        	urlTextView.setText(urlPreference);
        }
        
        scroolView = (ScrollView) findViewById(R.id.connect_failed_outdoor_scroll);
        if (scroolView != null) {
        	// Scrolls to (0, 0) once, at creation, so the content starts at its top.
        	scroolView.smoothScrollTo(0, 0);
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
        return R.layout.connect_failed_outdoor;
    }

    /**
     * 背景View取得
     * 
     * @return 背景View
     */
    @Override
    public View getBackgroundView() {
        // Returns null, so this screen supplies no background view.
        return null;
    }
    
    /**
     * バックボタン処理
     */
    @Override
    public void onBackPressed() {
        // 状態を通知
    	serviceSetExit();
    	
        // serviceSetExit runs before super.onBackPressed, which by Android's default finishes the
        // activity.
        super.onBackPressed();
    }
    
    /**
     * OKボタンクリック時処理
     * @param v View
     */
    public void onClickOk(final View v) {
    	// Stays null when urlTextView was not found, and null is then what serviceSetUrl receives.
    	String newUrl = null;
    	
    	if (urlTextView != null) {
    	    newUrl = urlTextView.getText().toString();
    	}
    	
    	// Sends the view's current text, which starts as the saved preference; no state is written
    	// here, unlike the back paths.
    	serviceSetUrl(newUrl);
    	
    	finish();
    }
    
	/**
	 * Backボタンクリック時処理。
	 * 
	 * @param v
	 */
	public void onClickBack(final View v) {
		// Passes IDLE instead of calling serviceSetExit, then opens TopScreenActivity and finishes
		// this screen.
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

        // Only ESTABLISHED moves on, to MonitorActivity with this screen finished; any other
        // state, errors included, leaves it open.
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
        // Nothing happens here when the service link drops.
        return;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Any returned result, whatever its codes, finishes this screen; data is not read.
    	finish();
    }
}
