/*
 * Offers four buttons that choose between one and four point buttons. Tapping one launches
 * TagSettingPointActivity with that count. When that screen returns RESULT_OK, this screen passes
 * the result on and closes as well.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;

/**
 * ポイントボタン型設定画面アクティビティ。<br>
 * サブメニュー：
 *  1. S312 ボタン数 1
 *  2. S312 ボタン数 2
 *  3. S312 ボタン数 3
 *  4. S312 ボタン数 4
 */
public class TagSettingPointTypeActivity extends Activity {
    private static final boolean D = false;

    private static final String TAG = "EVERIO TagSettingPointTypeActivity";

    private static final int REQCODE_SUBMENU = 0;       // サブメニュー画面の戻り先コード
    
    /**
     * 初回起動時イベントハンドラ
     * 以下を実行。
     * 
     * 1. View の取得
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_pointtype);
        setTitle(R.string.SS312);
    }

    @Override
    public void onResume() {
        super.onResume();
        IgnoreSleepPreference.setKeepScreen(this);
    }
    
    /**
     * 結果コードを受け取る。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, leaves this screen open so the user can pick
        // another count.
        switch (requestCode) {
        case REQCODE_SUBMENU:
            // 設定中の data をそのまま受け渡し、終了。
            if(resultCode == RESULT_OK) {
                // Forwards data as received. TagSettingPointActivity sets RESULT_OK without an
                // intent, so data is null here.
                setResult(resultCode, data);
                finish();
            }
            break;
        }
    }

    public void onClick(View v) {
        // 押下されたボタンに応じてボタン数を設定
        int numOfPoints = 0;
        // Maps the four button IDs to counts 1 to 4. Any other view leaves the count at 0.
        switch (v.getId()) {
        case R.id.Button_Nob01:
            numOfPoints = 1;
            break;
        case R.id.Button_Nob02:
            numOfPoints = 2;
            break;
        case R.id.Button_Nob03:
            numOfPoints = 3;
            break;
        case R.id.Button_Nob04:
            numOfPoints = 4;
            break;
        default:
            break;
        }

        // サブメニュー画面を開き 結果を待つ
        if (numOfPoints != 0) {
            Intent i = new Intent(this, TagSettingPointActivity.class);
            i.putExtra(TagSettingPointActivity.EXTRAKEY_NUMOFBUTTONS, numOfPoints);
            startActivityForResult(i, REQCODE_SUBMENU);
        }
    }
}
