/*
 * Splits a video of duration seconds into consecutive segments of trimingLength seconds and lists
 * each segment as a checkable "hh:mm:ss - hh:mm:ss" row. The segment length comes from a saved
 * preference through lengthAdd * setting + lengthMinValue. Check state lives in
 * VideoSelectAdapter. Across a configuration change, onRetainNonConfigurationInstance hands the
 * checks to the static data field, and onResume applies them again. The footer counter, the
 * transfer button and the header all follow the number of checked rows. Confirming the transfer
 * dialog sends the start offsets of the checked segments to DownloadActivity and finishes this
 * screen, while the manual button forwards the same video to VideoManualActivity.
 */
package com.renvetro.wireless_sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.widget.IndexTransFooterView;
import com.renvetro.wireless_sync.platform.widget.VideoSelectAdapter;
import com.renvetro.wireless_sync.platform.widget.VideoSelectHeaderView;

import java.util.ArrayList;

/** <動画選択画面>
 * ・動画の分割単位ごとにリスト化を行う機能を有する。<br>
 * ・各分割ファイルエントリに対し、チェックを可能とする。<br>
 *
 */
public class VideoSelectActivity extends CustomListActivity {
    private static final String TAG = "EVERIO " + VideoSelectActivity.class.getSimpleName();
    private static final boolean D = false;

    private interface DialogId {
        /**
         * Identifier passed to showDialog and matched in onCreateDialog.
         */
        int TRANS = 1;
    }

    /** 選択対象コンテンツ情報保持用パラメータ
     */
    private String date;

    /** Intent用パラメータ
     */
    public static final String BASE = VideoSelectActivity.class.getName();
    public static final String KEY_INDEX = BASE + "key_index";
    public static final String KEY_DATE = BASE + "key_date";
    public static final String KEY_DURATION = BASE + "key_duration";

    public static final String KEY_TYPE = BASE + "key_type";

    private int index;
    private int duration;
    /**
     * Segment length in seconds, used for the list rows, the offsets and the download duration.
     */
    private int trimingLength;
    private String type;

    // エントリ用リスト
    private VideoSelectAdapter adapter;

    // View情報取得用オブジェクト(Comment・Text)
    private TextView trans_num_text_numerator;
    private TextView trans_num_text_denominato;

    /**ALLCheckBoxのImageButtonオブジェクト参照
     */
    private ImageButton ibtn_all_Chkbox;

    private IndexTransFooterView index_trans_footer_view;
    private VideoSelectHeaderView videoSelectHeaderView;

    // 画面共通コンテンツ選択データ保持用構造体
    private static VideSelectSaveData data;

    /** 画面共通コンテンツ選択データ保持用構造体
     */
    public class VideSelectSaveData {
        /**
         * One flag per list row, in row order.
         */
        public ArrayList<Boolean> chk_list;

        public VideSelectSaveData(final ArrayList<Boolean> list) {
            chk_list = list;
        }
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#getContentViewId()
     */
    @Override
    public int getContentViewId() {
        // 動画選択用画面のレイアウトを使用する。
        return R.layout.video_select;
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#getBackgroundView()
     */
    @Override
    public View getBackgroundView() {
        return null;
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面共通コンテンツ選択データ参照
        data = (VideSelectSaveData)getLastNonConfigurationInstance();

        final ListView videosSelect = (ListView)findViewById(android.R.id.list);

        // タイトル部画像除去
        clearTitleImage();

        // 画面構成情報参照
        final Resources res = getResources();

        // 動画分割単位設定値を参照
        final int lengthAdd = res.getInteger(R.integer.video_length_add);
        final int lengthMinValue = res.getInteger(R.integer.video_length_min_value);

        final Intent intent = getIntent();
        index = intent.getIntExtra(KEY_INDEX, -1);
        duration = intent.getIntExtra(KEY_DURATION, -1);
        date = intent.getStringExtra(KEY_DATE);

        if(date != null) {
            setTitleText(date);
        } else {
            setTitleText(R.string.SS12);
        }

        type = intent.getStringExtra(KEY_TYPE);

        int setting = 0;

        // デフォルト値取得
        final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (null != spf) {
            setting = spf.getInt(getString(R.string.KEY_PREF_MOV_DURATION), 0);
        }
        // With no saved preference, setting is 0 and segments are lengthMinValue seconds long. For
        // example, with lengthAdd 60, lengthMinValue 60 and setting 4, segments are 300 s.
        trimingLength = (lengthAdd * setting) + lengthMinValue;

        // 動画エントリアダプタ生成
        adapter = new VideoSelectAdapter(getApplicationContext(), R.layout.video_select_item);

        // 動画分割出力
        int start = 0;
        int trim_num = 0;

        trans_num_text_numerator = (TextView)findViewById(R.id.index_trans_footer_trans_num_text_numerator);
        trans_num_text_denominato = (TextView)findViewById(R.id.index_trans_footer_trans_num_text_denominato);

        videoSelectHeaderView = (VideoSelectHeaderView)findViewById(R.id.media_video_select_header);
        index_trans_footer_view = (IndexTransFooterView)findViewById(R.id.media_index_view_footer);

        if(null != adapter) {
            adapter.clear();
        }

        // The do-while always adds at least one row, even for a duration of 0 or -1. The loop ends
        // only when trimingLength is positive. With duration 650 and segments of 300, rows start
        // at 0, 300 and 600, and trim_num ends at 3.
        do {
            adapter.add(getTimeString(start));

            adapter.add_content();

            // 次の区間へ
            start += trimingLength;

            // 区間数更新
            trim_num++;
        } while (start < duration);

        // 画面上にアクティビティ情報を構築
        this.setListAdapter(adapter);

        if(null != trans_num_text_denominato) {
            // The denominator shows the total segment count.
            trans_num_text_denominato.setText(Integer.toString(trim_num));
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // 既存選択データが取得済みの場合
        if((data != null) && (data.chk_list != null)) {
            // チェックデータを設定する
            adapter.set_chk_list_bool_array(data.chk_list);
        }

        if(null != trans_num_text_numerator) {
            trans_num_text_numerator.setText("  " + Integer.toString(adapter.checked_num()));
        }

        // This local holds the screen orientation, not the video index field, and is passed to the
        // footer and header.
        int index = this.getResources().getConfiguration().orientation;

        if(null != index_trans_footer_view) {
            // リストの選択状態が存在しない場合
            if((adapter != null) && (adapter.checked_num() < 1)) {
                index_trans_footer_view.setTransButton(false, index);
            } else {
                index_trans_footer_view.setTransButton(true, index);
            }
        }

        if(null != videoSelectHeaderView) {
            videoSelectHeaderView.setEnable(adapter.checked_num() < 1, index);
        }

        super.onResume();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* ダイアログ生成
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Unknown ids return null.
        Dialog dialog = null;

        switch (id) {
        case DialogId.TRANS:
            dialog = getDialogTrans();
            break;
        default:
            break;
        }

        return dialog;
    }

    /* 戻るボタンタップ時の処理
     */
    public void onClickBack(View view) {
        adapter.clear();
        super.onBackPressed();
    }

    /* マニュアルボタンタップ時の処理
     */
    public void onClickManual(View view) {
        final Intent intent = new Intent(getApplicationContext(), VideoManualActivity.class);
        intent.putExtra(VideoManualActivity.KEY_DATE, date);
        intent.putExtra(VideoManualActivity.KEY_INDEX, index);
        intent.putExtra(VideoManualActivity.KEY_DURATION, duration);
        intent.putExtra(VideoManualActivity.KEY_TYPE, type);

        startActivity(intent);
    }

    /**
     * The start extra is position * trimingLength. The checked segments travel as an array of
     * start offsets built from each row's index. The check list must not be longer than the
     * adapter's row count, because it indexes mcm_indx. With 300 s segments and rows 0 and 2
     * checked, date_list is {0, 600} and check_num is 2.
     */
    protected void multiTransefar(View view, int position) {
        int start = 0;

        // 開始位置を算出
        start = position * trimingLength;

        // View情報取得
        final ListView listview = (ListView)findViewById(android.R.id.list);

        // リストのチェック状態を取得する
        final VideoSelectAdapter mcm_adapter = (VideoSelectAdapter)listview.getAdapter();
        // A snapshot of the flags. Both loops below walk this array up to the list's size.
        final Boolean[] bool_array = mcm_adapter.get_chk_list_bool_array().toArray(new Boolean[0]);

        int check_num = 0;

        for(int i = 0; i < mcm_adapter.get_chk_list_bool_array().size(); i++) {
            if(bool_array[i] == true) {
                check_num++;
            }
        }

        final int[] mcm_indx = new int[mcm_adapter.getCount()];
        final int[] date_list = new int[check_num];

        // mcm_indx[] 作成
        for(int i = 0; i < mcm_adapter.getCount(); i++) {
            mcm_indx[i] = (i * trimingLength);
        }

        //チェック状態のインデックス配列を作成
        {
            int check_cnt = 0;

            for(int i = 0; i < mcm_adapter.get_chk_list_bool_array().size(); i++) {
                if(bool_array[i] == true) {
                    date_list[check_cnt++] = mcm_indx[i];
                }
            }
        }

        final Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);

        intent.putExtra(DownloadActivity.KEY_INDEX, index);
        // Each download uses the fixed segment length. The same offset array is sent as both the
        // multi-index and the multi-data extra.
        intent.putExtra(DownloadActivity.KEY_DURATION, trimingLength);
        intent.putExtra(DownloadActivity.KEY_START_POINT, start);
        intent.putExtra(DownloadActivity.KEY_DATE, date);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_KIND, DownloadActivity.DownKind.VIDEO);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX, date_list);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_NUM, check_num);
        intent.putExtra(DownloadActivity.KEY_MULTI_DATA, date_list);
        intent.putExtra(DownloadActivity.KEY_TYPE, type);

        final DataBundle bundle = serviceGetCameraStatus();
        // The reduced extra is true unless the camera status reports CamMode "VideoIndexMP4".
        final String value = bundle.getString("CamMode");

        final boolean reduced = "VideoIndexMP4".equals(value);
        intent.putExtra(DownloadActivity.KEY_REDUCED, !reduced);

        startActivity(intent);
        finish();
    }

    /* 全選択ボタンタップ時の処理
     */
    public void onClickAll(View view) {
        final Configuration config = getResources().getConfiguration();

        // Toggles between selecting all rows and clearing all rows. The header is enabled again
        // only after clearing.
        if(adapter.is_all_select()) {
            // 全解除
            adapter.set_uncheck_all();
            if(null != videoSelectHeaderView) {
                videoSelectHeaderView.setEnable(true, config.orientation);
            }
        } else {
            // 全選択
            adapter.set_check_all();
            if(null != videoSelectHeaderView) {
                videoSelectHeaderView.setEnable(false, config.orientation);
            }
        }

        if(null != index_trans_footer_view) {
            // After the toggle, the transfer button is enabled exactly when every row is selected,
            // so it is true after select-all and false after clearing.
            index_trans_footer_view.setTransButton(adapter.is_all_select(), config.orientation);
        }

        adapter.update();
    }

    /* Transボタンタップ時の処理
     */
    public void onClickTrans(View view) {
        // The dialog is built through onCreateDialog the first time this id is shown.
        showDialog(DialogId.TRANS);
    }

    /* 動画時刻情報の更新
     */
    private String getTimeString(int start) {
        final StringBuilder sb = new StringBuilder();
        int end = 0;

        // The end is clamped to the duration, so the last segment stops at the end of the video.
        // For example, start 600 with duration 650 gives "00:10:00 - 00:10:50".
        end = start + trimingLength;

        if(end > duration) {
            end = duration;
        }

        int hour = 0;
        int min = 0;
        int sec = 0;

        // 開始時刻の表示
        hour = start / 3600;
        min = (start % 3600) / 60;
        sec = (start % 3600) % 60;
        sb.append(String.format("%1$02d", hour)).append(":").append(String.format("%1$02d", min)).append(":").append(String.format("%1$02d", sec));

        // 区切り文字の表示
        sb.append(" - ");

        // 終了時刻の表示
        hour = end / 3600;
        min = (end % 3600) / 60;
        sec = (end % 3600) % 60;
        sb.append(String.format("%1$02d", hour)).append(":").append(String.format("%1$02d", min)).append(":").append(String.format("%1$02d", sec));

        return sb.toString();
    }

    /* リスト上の項目がタッチされたときの処理
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {

        // Item がクリックされた場合
        if(adapter != null) {
            // リストの選択状態を変更する
            adapter.set_checkbox(position, v);
        }
    }

    /* Activity向けサービス接続時の処理
     */
    @Override
    protected void actionServiceConnected() {
    }

    /* Activity向けサービス切断時の処理
     */
    @Override
    public void actionServiceDisconnected() {
    }

    /* ダイアログ生成処理
     */
    private Dialog getDialogTrans() {
        // The dialog cannot be cancelled, so only the two buttons close it. Confirming runs
        // adapter.update, then the transfer, then clears all checks. The negative button only
        // closes the dialog.
        final Dialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.SS344).setPositiveButton(R.string.SS49,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // リストの選択状態をadapterのcheckstateに適用
                        adapter.update();

                        // マルチトランスファー開始
                        multiTransefar(findViewById(getContentViewId()), 0);

                        // チェック状態を全解除
                        adapter.set_uncheck_all();
                    }
        }).setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();

        return dialog;
    }

    /* 画面共通コンテンツ選択データ保持処理
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns null when there is no adapter, so the next instance starts with no restored
        // checks.
        VideSelectSaveData dat = null;

        // 動画選択データアダプタ情報がnullではない場合
        if(adapter != null) {
            // チェック状態リストを取得
            ArrayList<Boolean> abuf = adapter.get_chk_list_bool_array();

            // 動画選択データ(チェックボックス)を設定
            dat = new VideSelectSaveData(abuf);
        }

        return dat;
    }
}
