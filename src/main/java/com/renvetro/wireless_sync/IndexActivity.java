/*
 * Shows the camera's media index as a list and lets the user open a video, pick still images for a
 * batch transfer, start a single video transfer or switch the index mode. When the service reports
 * an established camera with an idle download state, actionServiceConnected reads the camera
 * status, points both HTTP clients at the service's connection info and starts MediaIndex.
 * MediaIndex callbacks post each indexed entry through one Handler into the MediaIndexAdapter on
 * the UI thread. Mode buttons disable the controls until a camera-updated broadcast reaches
 * actionCameraStatus, which restarts the index for the new mode, or until Remocon reports a failed
 * command. The static rotate and still_chice flags and the retained SaveData carry still-image
 * selection mode and check marks across a configuration change.
 */
package com.renvetro.wireless_sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetro.wireless_sync.middle.MediaIndex;
import com.renvetro.wireless_sync.middle.Remocon;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.database.Database;
import com.renvetro.wireless_sync.platform.database.MediaData;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientInputStream;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.widget.BaseRemoconView;
import com.renvetro.wireless_sync.platform.widget.IndexFooterView;
import com.renvetro.wireless_sync.platform.widget.IndexHeaderView;
import com.renvetro.wireless_sync.platform.widget.IndexTransFooterView;
import com.renvetro.wireless_sync.platform.widget.MediaIndexAdapter;
import com.renvetro.wireless_sync.platform.widget.MediaSelectHeaderView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * onResume only clears the list and shows the spinner; the index load itself is started in
 * actionServiceConnected and stopped in onPause.
 */
public class IndexActivity extends CustomListActivity {
    private static final boolean D = false;
    private static final String TAG = "EVERIO IndexActivity";
    public static final String BASE = IndexActivity.class.getName();
    /**
     * Intent extra read into cam_mode in onCreate; the value "MonitorMP4Rec" gives the header's
     * monitor button the MP4 record command tag, and any other value or no extra gives the plain
     * record tag.
     */
    public static final String KEY_MONITOR_MODE = BASE + "key_monitor_mode";

    /**
     * Ids passed to showDialog and resolved in onCreateDialog; each value must stay distinct
     * because the switch picks the dialog builder by id.
     */
    private interface DialogId {
        static final int TRANS_PHOTO = 1;
        static final int TRANS_IFRAME = 2;
        static final int GOP_ERROR = 3;
    }

    /**
     * Gets CameraService1.ACTION in onCreate and is registered only after actionFirstCameraStatus
     * accepts the first status, so broadcasts reach actionBroadcastReceived only while an index
     * mode is active.
     */
    private final IntentFilter filter = new IntentFilter();

    private MediaIndexAdapter adapter;
    private Database db;

    private ProgressBar progressBar;

    private TextView progressText;

    /**
     * httpControl goes to both Remocon and MediaIndex, httpData only to MediaIndex; both are
     * initialised in onResume, released in onPause, and get their target from applyHttpSettings
     * just before the index starts.
     */
    private final HttpClientString httpControl = new HttpClientString();
    private final HttpClientInputStream httpData = new HttpClientInputStream();

    /**
     * Created with the activity on the UI thread, so the Remocon and MediaIndex callbacks that
     * post to it change views on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Index mode string from the camera status ("StillImageIndex", "VideoIndex",
     * "VideoIndexIframe" or "VideoIndexMP4"); while it is null the footer mode buttons ignore
     * presses.
     */
    private String currentMode;
    private String currentFormat;
    private static final String ANONYMOUSE = "Anonymouse";

    /**
     * The numerator shows the checked count padded with two leading spaces; the denominator shows
     * the total that onIndexProgress reports.
     */
    private TextView trans_num_text_numerator;
    private TextView trans_num_text_denominato;

    private IndexHeaderView indexhederview;
    private IndexFooterView indexfooterView;
    private IndexTransFooterView indexTransfooterView;
    private MediaSelectHeaderView indexselectView;
    private ProgressBar index_progressBar;

    // 回転後の静止画チェック用データ
    private static boolean still_chice = false;
    /**
     * Both flags are static so they outlive the recreated instance; onCreate loads rotate from the
     * retained SaveData, onResume reads it to choose between browse and selection layouts, and
     * every path that leaves the list clears both.
     */
    private static boolean rotate = false;
    /**
     * SaveData retained from the previous instance; onIndexProgress also reads its check list to
     * restore check marks as still-image rows arrive again.
     */
    private SaveData data;

    private String cam_mode; // カメラモード(モニタ)の状態
    // I枚抜き転送ダイアログ用
    private static int down_index;
    /**
     * Together with down_index and down_date, stored by onListItemClick just before the
     * TRANS_IFRAME dialog opens, so the dialog's OK handler builds its intent from the row that
     * was tapped last.
     */
    private static int down_duration;
    private static String down_date;

    /**
     * State handed across a configuration change: whether still-image selection mode was on, and
     * the adapter's per-row check list.
     */
    public class SaveData {
        public boolean still_chice;
        public ArrayList<Boolean> chk_list;

        public SaveData(boolean still_choice, ArrayList<Boolean> chk_data) {
            this.still_chice = still_choice;
            this.chk_list = chk_data;

        }
    }

    private MediaIndex mediaIndex;

    /**
     * True while the title progress indicator is up; it is set on the first row added and cleared
     * on finish, on error and in onPause, so each load shows the indicator once.
     */
    private boolean titleProgressFlag;

    private Remocon remocon;

    private final int REMOCOUNT = 2;
    /**
     * Slot 0 holds the footer; slot 1 holds the header, or the footer again when the layout has no
     * header.
     */
    private final BaseRemoconView[] remoViews = new BaseRemoconView[REMOCOUNT];

    /**
     * Set at the end of onResume ahead of super.onResume() and cleared in onDestroy;
     * actionServiceConnected skips applyHttpSettings and mediaIndex.start while it is false.
     */
    private boolean thread_creaet = false; // スレッド作成完了フラグ(true:スレッド作成後,false:スレッド未作成)

    @Override
    public int getContentViewId() {
        return R.layout.media_index;
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

    /**
     * Re-enables the controls only when a command fails; on success they stay disabled until
     * actionCameraStatus sees the new mode and enables them.
     */
    private class RemoconCallbackImpl implements Remocon.Callback {
        @Override
        public void onResponsed(String cmd, boolean isSuccess) {
            if (false == isSuccess) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEnableButton(true);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ライフサイクル管理

        data = (SaveData) getLastNonConfigurationInstance();
        if (data != null) {
            rotate = data.still_chice;
        }
        filter.addAction(CameraService1.ACTION);

        /* フッタの取得 */
        indexfooterView = (IndexFooterView) findViewById(R.id.media_index_view_footer);
        if (indexfooterView != null) {
            remoViews[0] = indexfooterView;
        }

        /* ヘダーの取得 */
        indexhederview = (IndexHeaderView) findViewById(R.id.media_index_header);
        if (indexhederview != null) {
            remoViews[1] = indexhederview;
        } else {
            // Falls back to the footer so slot 1 is filled when the layout has no header.
            remoViews[1] = indexfooterView;
        }

        cam_mode = getIntent().getStringExtra(KEY_MONITOR_MODE);

        /* トランスファーフッターの取得 */
        indexTransfooterView = (IndexTransFooterView) findViewById(R.id.media_index_select_view_footer);
        trans_num_text_numerator = (TextView) findViewById(R.id.index_trans_footer_trans_num_text_numerator);
        trans_num_text_denominato = (TextView) findViewById(R.id.index_trans_footer_trans_num_text_denominato);

        /* トランスファーヘダーの取得 */
        indexselectView = (MediaSelectHeaderView) findViewById(R.id.media_index_select_header);

        /* プログレスバーの取得 */
        progressBar = (ProgressBar) findViewById(R.id.media_index_empty_progress);
        index_progressBar = (ProgressBar) findViewById(R.id.index_progressBar);

        progressText = (TextView) findViewById(R.id.media_index_empty_text);

        titleProgressFlag = false;

        /* 各種初期化 */
        currentMode = null;
        currentFormat = null;

        // Built after remoViews is filled, because Remocon receives the array itself.
        remocon = new Remocon(httpControl, remoViews, new RemoconCallbackImpl());

        // If Database throws IOException, db, mediaIndex and adapter stay null; onResume then
        // shows the error text instead of the spinner, and the load paths skip mediaIndex.
        try {
            db = new Database(getApplicationContext());
            mediaIndex = new MediaIndex(httpControl, httpData, db, new MediaIndexCallbackImpl());

            // Both empty-state views start hidden; onResume decides which one to show.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (progressText != null) {
                progressText.setVisibility(View.GONE);
            }

            // ファイル一覧表示用アダプタを設定
            adapter = new MediaIndexAdapter(getApplicationContext(), db);
            setListAdapter(adapter);

        } catch (IOException e) {
            db = null;
            mediaIndex = null;
            adapter = null;
            Toast.makeText(getApplicationContext(), R.string.SS44, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // ライフサイクル管理
        httpControl.init();
        // Both clients are set up on every resume, pairing with deinit in onPause.
        httpData.init();

        /* リスト表示の設定 */
        if (adapter != null) {
            // Drops rows from the previous visit; the list refills through onIndexProgress once
            // the index restarts, and the spinner stays up until onIndexFinished or an error hides
            // it.
            adapter.clear();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (progressText != null) {
                progressText.setVisibility(View.GONE);
            }
            adapter.setEnabled(true);
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (progressText != null) {
                progressText.setText(R.string.SS44);
                progressText.setVisibility(View.VISIBLE);
            }
        }

        {
            // A normal entry shows the browse layout with a zero count; after a rotation in
            // still-image selection mode, the checkbox layout and the check count are restored
            // instead.
            if (!rotate) { // 回転じゃなかった場合
                /* ヘダーの設定 */
                if (indexhederview != null) {
                    indexhederview.setVisibility(View.VISIBLE);
                    indexhederview.setEnabled(true);
                }
                /* フッターの設定 */
                if (indexfooterView != null) {
                    indexfooterView.setVisibility(View.VISIBLE);
                    indexfooterView.setEnabled(true);
                }
                /* トランスファーフッターの設定 */
                if (indexTransfooterView != null) {
                    indexTransfooterView.setVisibility(View.GONE);

                    Configuration config = getResources().getConfiguration();
                    // The transfer button starts disabled because no row is checked yet.
                    indexTransfooterView.setTransButton(false, config.orientation);
                }
                /* トランスファーヘダーの設定 */
                if (indexselectView != null) {
                    indexselectView.setVisibility(View.GONE);
                }
                if (trans_num_text_numerator != null) {
                    trans_num_text_numerator.setText("  0");
                }
            } else { // 回転だった場合

                if (adapter != null) {
                    adapter.set_cb_view_visible(View.VISIBLE);
                }

                /* フッターの設定 */
                if (indexfooterView != null) {
                    indexfooterView.setVisibility(View.GONE);
                }
                /* トランスファーフッターの設定 */
                if (indexTransfooterView != null) {
                    indexTransfooterView.setVisibility(View.VISIBLE);
                    Configuration config = getResources().getConfiguration();
                    // The transfer button is enabled when checked_num is 1 or more; for example, 0
                    // checked rows gives a disabled button.
                    if (adapter != null && adapter.checked_num() < 1) {
                        indexTransfooterView.setTransButton(false, config.orientation);
                    } else {
                        indexTransfooterView.setTransButton(true, config.orientation);
                    }
                }
                /* ヘダーの設定 */
                if (indexhederview != null) {
                    indexhederview.setVisibility(View.GONE);
                }
                /* トランスファーヘダーの設定 */
                if (indexselectView != null) {
                    indexselectView.setVisibility(View.VISIBLE);
                }

                // For example, 3 checked rows gives "  3", the same padding as the "  0" used on a
                // normal entry.
                if (trans_num_text_numerator != null && adapter != null) {
                    String num_text = "  ";
                    num_text += Integer.toString(adapter.checked_num());
                    trans_num_text_numerator.setText(num_text);
                }

            }
        }

        if (indexhederview != null) {
            if (cam_mode != null && cam_mode.equals("MonitorMP4Rec")) {
                indexhederview.setMonitorButtonTag(getString(R.string.remocon_code_mode_mp4_rec));
            } else {
                indexhederview.setMonitorButtonTag(getString(R.string.remocon_code_mode_rec));
            }
        }

        if (index_progressBar != null) {
            index_progressBar.setVisibility(View.INVISIBLE);
        }
        thread_creaet = true; // スレッドを作成してからlistener設定へ
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The framework calls this only the first time an id is shown and then reuses the dialog,
        // so the builders must not capture per-tap values; an unknown id yields null.
        Dialog ret = null;

        switch (id) {
        case DialogId.TRANS_PHOTO:
            ret = getDialogTransPhoto();
            break;
        case DialogId.TRANS_IFRAME:
            ret = getDialogTransIframe();
            break;
        case DialogId.GOP_ERROR:
            ret = getDialogGopError();
            break;
        }
        return ret;
    }

    /**
     * Leaves selection mode: restores the browse layout, hides the checkboxes and unchecks every
     * row, and clears both flags so a later rotation does not bring selection mode back.
     */
    public void onClickBack(View v) {
        still_chice = false;
        rotate = false;
        if (indexfooterView != null) {
            indexfooterView.setVisibility(View.VISIBLE);
        }
        if (indexTransfooterView != null) {
            indexTransfooterView.setVisibility(View.GONE);
        }
        if (indexhederview != null) {
            indexhederview.setVisibility(View.VISIBLE);
        }
        if (indexselectView != null) {
            indexselectView.setVisibility(View.GONE);
        }
        adapter.set_cb_view_visible(View.GONE);
        adapter.notifyDataSetChanged();

        adapter.set_uncheck_all();
    }

    /**
     * Clears the selection flags, disables the controls and lets the header view handle the click;
     * RemoconCallbackImpl re-enables them if the command fails.
     */
    public void onClickMonitor(View v) {
        still_chice = false;
        rotate = false;

        setEnableButton(false);

        /* モニター用ヘダーの処理 */
        if (indexhederview != null) {
            indexhederview.onClick(v);
        }
    }

    public void onClickAvchd(View v) {

        // Ignored when no mode is known yet or the camera is already in VideoIndex; otherwise the
        // controls are disabled until the camera reports the new mode.
        if (currentMode != null && !currentMode.equals("VideoIndex")) {
            setEnableButton(false);
            if (indexfooterView != null) {
                indexfooterView.onClick(v);
            }
        }

    }

    public void onClickIframe(View v) {
        // Same pattern as onClickAvchd, for VideoIndexIframe.
        if (currentMode != null && !currentMode.equals("VideoIndexIframe")) {
            setEnableButton(false);
            if (indexfooterView != null) {
                indexfooterView.onClick(v);
            }
        }
    }

    public void onClickMP4(View v) {
        // Same pattern as onClickAvchd, for VideoIndexMP4.
        if (currentMode != null && !currentMode.equals("VideoIndexMP4")) {
            setEnableButton(false);
            if (indexfooterView != null) {
                indexfooterView.onClick(v);
            }
        }
    }

    public void onClickStillImage(View v) {
        // Same pattern as onClickAvchd, for StillImageIndex.
        if (currentMode != null && !currentMode.equals("StillImageIndex")) {
            setEnableButton(false);
            if (indexfooterView != null) {
                indexfooterView.onClick(v);
            }
        }
    }

    @Override
    public void onPause() {
        // ライフサイクル管理
        if (mediaIndex != null) {
            // The index load is stopped first and both HTTP clients are released after it;
            // clearing the title progress and its flag lets the next load show the indicator
            // again.
            mediaIndex.stop();
        }
        httpControl.deinit();
        httpData.deinit();

        clearTitleProgress();
        titleProgressFlag = false;

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // ライフサイクル管理

        thread_creaet = false; // スレッド破棄
        // Clears thread_creaet and releases the adapter, so a late service callback finds no list
        // to fill.
        if (adapter != null) {
            adapter.deinit();
        }
        adapter = null;

        System.gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // ライフサイクル管理 : 終了
        still_chice = false;
        rotate = false;
        // Back clears the selection flags, calls serviceSetExit and finishes, instead of only
        // popping the activity.
        serviceSetExit();
        finish();
    }

    public void onClickSetting(View v) {

        Intent intent = null;
        intent = new Intent(getApplicationContext(), SettingsActivity.class);
        // Cleared so that onResume restores the browse layout when the user comes back from
        // settings.
        still_chice = false;
        rotate = false;
        startActivity(intent);
    }

    public void onClickAll(View v) {
        // Toggles the whole list: if all rows are checked they are all unchecked, otherwise all
        // are checked. For example, 5 rows with 2 checked become 5 checked, the numerator shows "
        // 5" and the transfer button is enabled; pressing again unchecks all and disables it.
        if (adapter.is_all_select()) {
            adapter.set_uncheck_all();
        } else {
            adapter.set_check_all();
        }
        if (indexTransfooterView != null) {
            Configuration config = getResources().getConfiguration();
            indexTransfooterView.setTransButton(adapter.is_all_select(), config.orientation);
        }
        adapter.notifyDataSetChanged();
        if (trans_num_text_numerator != null) {
            String num_text = "  ";
            num_text += Integer.toString(adapter.checked_num());
            trans_num_text_numerator.setText(num_text);
        }
    }

    public void onClickTrans(View v) {
        // Only asks for confirmation; the dialog's OK handler runs the transfer.
        showDialog(DialogId.TRANS_PHOTO);
    }

    /**
     * 複数転送
     */
    protected void multiTransefar(View v, int index) {
        // Two passes over the check list: the first counts the checked rows to size the arrays,
        // the second stores the media index and date of each checked row that has an item. For
        // example, checks [true, false, true] give true_num 2 and index_list holding rows 0 and 2.
        ListView listView;
        MediaIndexAdapter adapter;

        MediaData mediaData = null;
        listView = (ListView) findViewById(android.R.id.list);
        // The local adapter shadows the field and is taken from the ListView.
        adapter = (MediaIndexAdapter) listView.getAdapter();
        int true_num = 0;

        // A snapshot of the check list; both loops index into this array.
        Boolean[] bool_array = adapter.get_chk_list_bool_array().toArray(new Boolean[0]);

        for (int i = 0; i < adapter.get_chk_list_bool_array().size(); i++) {
            if (bool_array[i]) {
                true_num++;
            }
        }

        int[] index_list = new int[true_num];
        String[] date_list = new String[true_num];
        int num = 0;
        for (int i = 0; i < adapter.get_chk_list_bool_array().size(); i++) {
            if (bool_array[i]) {
                mediaData = adapter.getItem(i);

                if (mediaData != null) {
                    index_list[num] = mediaData.getIndex();
                    date_list[num] = adapter.getDate(i);
                    num++;
                }
            }
        }

        // mediaData is left holding the last checked row's item, so KEY_INDEX carries that row's
        // index, while the date comes from the row at the index parameter; with no checked row the
        // index stays -1 and the date null.
        int dulIndex = -1;
        String date = null;
        if (mediaData != null) {
            mediaData.getDuration();
            dulIndex = mediaData.getIndex();
            date = adapter.getDate(index);
        }

        Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
        intent.putExtra(DownloadActivity.KEY_INDEX, dulIndex);
        // Duration and start point are -1 for a multi-item transfer; the single I-frame transfer
        // passes 0 instead.
        intent.putExtra(DownloadActivity.KEY_DURATION, -1);
        intent.putExtra(DownloadActivity.KEY_START_POINT, -1);
        intent.putExtra(DownloadActivity.KEY_DATE, date);
        // Kind STILL marks a multi-item transfer. The single I-frame transfer uses SOLO.
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_KIND, DownloadActivity.DownKind.STILL);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX, index_list);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_NUM, true_num);
        intent.putExtra(DownloadActivity.KEY_MULTI_DATA, date_list);
        // Reduced is true for every mode except VideoIndexMP4, including a null mode.
        intent.putExtra(DownloadActivity.KEY_REDUCED, !"VideoIndexMP4".equals(currentMode));
        // Cleared so that the list comes back in the browse layout after the download screen.
        still_chice = false;
        rotate = false;

        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // The duration picks the action: negative means a still image, 0 or 1 shows the GOP error
        // dialog, and anything larger is a video. A null item keeps the default -1 and takes the
        // still-image path.
        MediaIndexAdapter adapter = (MediaIndexAdapter) l.getAdapter();
        MediaData mediaData = adapter.getItem(position);
        int dulation = -1;
        int dulIndex = -1;
        String date = null;
        if (mediaData != null) {
            dulation = mediaData.getDuration();
            dulIndex = mediaData.getIndex();
            date = adapter.getDate(position);
        }

        Intent intent;
        if (dulation < 0) { // 静止画の場合
            still_chice = true;
            // The first still-image tap only enters selection mode without checking the row; later
            // taps toggle that row's checkbox.
            if (adapter.get_cb_view_visible() != View.VISIBLE) {
                adapter.set_cb_view_visible(View.VISIBLE);
                adapter.notifyDataSetChanged();

                if (indexfooterView != null) {
                    indexfooterView.setVisibility(View.GONE);
                }
                if (indexTransfooterView != null) {
                    indexTransfooterView.setVisibility(View.VISIBLE);
                }
                if (indexhederview != null) {
                    indexhederview.setVisibility(View.GONE);
                }
                if (indexselectView != null) {
                    indexselectView.setVisibility(View.VISIBLE);
                }
            } else { // チェックボックス
                if (adapter != null) {
                    adapter.set_checkbox(position, v);
                }
            }
        } else if (dulation == 0 || dulation == 1) { // GOPエラーファイルの場合
            showDialog(DialogId.GOP_ERROR);
        } else { // 動画ファイルの場合
            still_chice = false;
            // The mode is read again from the service at tap time; VideoIndex opens
            // VideoSelectActivity, the I-frame and MP4 modes ask for confirmation, and any other
            // mode does nothing.
            currentMode = serviceGetCameraStatus().getString("CamMode");
            if (currentMode.equals("VideoIndex")) {
                intent = new Intent(getApplicationContext(), VideoSelectActivity.class);
                intent.putExtra(VideoSelectActivity.KEY_INDEX, dulIndex);
                intent.putExtra(VideoSelectActivity.KEY_DURATION, dulation);
                intent.putExtra(VideoSelectActivity.KEY_DATE, date);
                intent.putExtra(VideoSelectActivity.KEY_TYPE, currentMode);
                startActivity(intent);
            } else if (currentMode.equals("VideoIndexIframe")
                    || currentMode.equals("VideoIndexMP4")) {
                // I枚抜き転送ダイアログ表示
                down_index = dulIndex;
                down_duration = dulation;
                down_date = date;
                showDialog(DialogId.TRANS_IFRAME);
            }
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void actionServiceConnected() {
        switch (serviceGetState()) {
        case CamState.ESTABLISHED:
            // Download states ERROR_SIZE, ERROR, PREPARE and DOWNLOAD hand off to DownloadActivity,
            // and COMPLETED to PreviewActivity. FINISHED clears the finished marker and then loads
            // the index like IDLE. Any other download state returns without finishing.
            switch (serviceGetDownloadState()) {
            case MainService.DownloadState.ERROR_SIZE:
            case MainService.DownloadState.ERROR:
                still_chice = false;
                rotate = false;
                startActivity(new Intent(this, DownloadActivity.class));
                return;
            case MainService.DownloadState.PREPARE:
                still_chice = false;
                rotate = false;
                startActivity(new Intent(this, DownloadActivity.class));
                return;
            case MainService.DownloadState.DOWNLOAD:
                still_chice = false;
                rotate = false;
                startActivity(new Intent(this, DownloadActivity.class));
                return;
            case MainService.DownloadState.COMPLETED:
                still_chice = false;
                rotate = false;
                startActivity(new Intent(this, PreviewActivity.class));
                return;
            case MainService.DownloadState.FINISHED:
                serviceClearDownloadFinished();

            // falls through.
            case MainService.DownloadState.IDLE:
                DataBundle cameraFeature = serviceGetCameraFeature();
                DataBundle status = serviceGetCameraStatus();

                // actionFirstCameraStatus accepts only the four index modes with a non-null
                // format; anything else finishes the activity.
                currentMode = status.getString("CamMode");
                currentFormat = status.getString("CamIndexVideoFormat");

                if (true == actionFirstCameraStatus()) {
                    registerBroadcastReceiver(filter);
                    // If onResume has not finished yet, the receiver is still registered, but the
                    // HTTP target, the index start and the title are skipped.
                    if (thread_creaet == true) { // スレッド作成後のlistener設定
                        applyHttpSettings();

                        if (mediaIndex != null) {
                            mediaIndex.start(cameraFeature, currentMode, currentFormat);
                        }

                        setTitleText(currentMode);
                    }

                    if (indexfooterView != null) {
                        // カメラバージョン確認
                        if (cameraFeature.getInt("CamVer") == getResources().getInteger(R.integer.camera_version)) {
                            indexfooterView.set_enable_iframe(false);
                        } else {
                            indexfooterView.set_enable_iframe(true);
                        }

                        Configuration config = getResources().getConfiguration();
                        // The footer gets the current mode and the orientation so it can match the
                        // mode buttons to them.
                        indexfooterView.setIndex(currentMode, config.orientation);
                    }

                } else {
                    finish();
                }
                return;
            default:
                return;
            }

        // Every service state other than ESTABLISHED ends the activity. The inner switch always
        // returns, so control never falls into this case from ESTABLISHED.
        case CamState.EXIT:
            finish();
            return;
        default:
            break;
        }

        finish();
    }

    @Override
    protected void actionServiceDisconnected() {
    }

    @Override
    protected void actionBroadcastReceived(Intent intent) {
        // Only intents with CameraService1.ACTION are handled; a missing message extra reads as -1
        // and falls to the default case.
        String action = null;

        if (intent != null) {
            action = intent.getAction();
        }

        if (action != null && true == CameraService1.ACTION.equals(action)) {
            int message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);

            switch (message) {
            case MainService.MESSAGE_CAMERA_UPDATED:
                // A camera update passes the new mode and format to actionCameraStatus, and the
                // activity finishes when that returns false.
                final DataBundle status = serviceGetCameraStatus();
                final String mode = status.getString("CamMode");
                final String format = status.getString("CamIndexVideoFormat");

                if (false == actionCameraStatus(mode, format)) {
                    finish();
                }
                break;

            // Each camera error message ends the activity.
            case MainService.MESSAGE_CAMERA_ERROR_DISCONNECT:
                finish();
                break;

            case MainService.MESSAGE_CAMERA_ERROR_ILLEGAL:
                finish();
                break;

            case MainService.MESSAGE_CAMERA_ERROR:
                finish();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Returns true only when mode and format are both non-null and the mode is one of the four
     * index modes; for example, "Monitor" gives false and the caller finishes.
     */
    protected boolean actionFirstCameraStatus() {
        boolean ret = false;

        if (currentMode != null && currentFormat != null) {
            if (currentMode.equals("StillImageIndex")) {
                ret = true;
            }

            else if (currentMode.equals("VideoIndex")) {
                ret = true;
            }

            else if (currentMode.equals("VideoIndexIframe")) {
                ret = true;
            }

            else if (currentMode.equals("VideoIndexMP4")) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Outcomes: a null mode or format finishes and returns false; an unchanged mode and format
     * returns true with no reload; "Monitor" returns false, so the broadcast handler then
     * finishes; a changed index mode reloads the list and returns true; any other mode finishes.
     */
    protected boolean actionCameraStatus(String mode, String format) {
        boolean ret = false;

        if (null == mode || null == format) {
            finish();
        }

        else if (currentMode.equals(mode) && currentFormat.equals(format)) {
            ret = true;
        }

        else if (mode.equals("Monitor")) {
            // モニタモードへの遷移では何もしない
        }

        else if (mode.equals("StillImageIndex")) {

            // Adopts the new mode, retitles the screen, updates the footer and re-enables the
            // controls that the mode button disabled.
            currentMode = new String(mode);
            currentFormat = new String(format);
            setTitleText(currentMode);

            Configuration config = getResources().getConfiguration();

            indexfooterView.setIndex(currentMode, config.orientation);
            setEnableButton(true);
            // Same empty-state handling as onResume: clear the rows and show the spinner, or show
            // the error text when there is no adapter.
            if (adapter != null) {
                adapter.clear();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progressText != null) {
                    progressText.setVisibility(View.GONE);
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (progressText != null) {
                    progressText.setText(R.string.SS44);
                    progressText.setVisibility(View.VISIBLE);
                }
            }
            if (mediaIndex != null) {
                // restart takes only the mode and format; start with the camera feature runs only
                // from actionServiceConnected.
                mediaIndex.restart(currentMode, currentFormat);
            }
            ret = true;
        }

        else if (mode.equals("VideoIndex") || mode.equals("VideoIndexMP4")
                || mode.equals("VideoIndexIframe")) {

            // Same steps as the still-image branch, for the three video index modes.
            currentMode = new String(mode);
            currentFormat = new String(format);
            setTitleText(currentMode);

            Configuration config = getResources().getConfiguration();

            indexfooterView.setIndex(currentMode, config.orientation);
            setEnableButton(true);
            if (adapter != null) {
                adapter.clear();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progressText != null) {
                    progressText.setVisibility(View.GONE);
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (progressText != null) {
                    progressText.setText(R.string.SS44);
                    progressText.setVisibility(View.VISIBLE);
                }
            }
            if (mediaIndex != null) {
                mediaIndex.restart(currentMode, currentFormat);
            }
            ret = true;
        }

        else {
            // 動作確認済み全状態以外へ遷移する場合
            finish();
        }

        return ret;
    }

    private void applyHttpSettings() {
        // Both clients get the same connection info from the service; this is called just before
        // mediaIndex.start.
        ConnectInfo info = serviceGetConnectInfo();
        httpControl.setTarget(info);
        httpData.setTarget(info);
    }

    private Dialog getDialogTransPhoto() {
        // Not cancelable; Cancel keeps the current selection. OK hides the checkboxes, runs
        // multiTransefar while the checks are still set, and only then unchecks and clears the
        // list, because multiTransefar reads the check list.
        Dialog ret = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.SS344)
                .setPositiveButton(R.string.SS49, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        adapter.set_cb_view_visible(View.GONE);
                        adapter.notifyDataSetChanged();
                        // The view argument is looked up by the layout id; index 0 chooses the row
                        // whose date goes into KEY_DATE.
                        multiTransefar(findViewById(getContentViewId()), 0);
                        adapter.set_uncheck_all();

                        adapter.clear();
                    }
                }).setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                    }
                }).create();

        return ret;
    }

    // I枚抜き転送ダイアログ
    private Dialog getDialogTransIframe() {
        // Builds a single transfer from the static down_* fields at click time, so the cached
        // dialog always uses the row tapped last; duration and start point are 0, and the kind is
        // SOLO.
        Dialog ret = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.SS344)
                .setPositiveButton(R.string.SS49, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
                        intent.putExtra(DownloadActivity.KEY_INDEX, down_index);
                        intent.putExtra(DownloadActivity.KEY_DURATION, 0);
                        intent.putExtra(DownloadActivity.KEY_START_POINT, 0);
                        intent.putExtra(DownloadActivity.KEY_DATE, down_date);
                        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_KIND, DownloadActivity.DownKind.SOLO);
                        intent.putExtra(DownloadActivity.KEY_TYPE, currentMode);
                        intent.putExtra(DownloadActivity.KEY_REDUCED, !"VideoIndexMP4".equals(currentMode));
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                    }
                }).create();

        return ret;
    }

    private Dialog getDialogGopError() {
        // Only informs about the GOP error file; its single button just closes the dialog.
        Dialog ret = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.SS59)
                .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                    }
                })

                .create();
        return ret;

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        {
            // Returns SaveData with the selection flag and the adapter's check list for the next
            // instance's onCreate, or null when there is no adapter.
            data = null;

            if (adapter != null) {
                data = new SaveData(still_chice, adapter.get_chk_list_bool_array());
            } else {
                data = null;
            }

            return data;
        }

    }

    /**
     * @param bool trueでボタンを有効化しプログレスバーを非表示、falseでボタンを無効化しプログレスバーを表示
     */
    private void setEnableButton(boolean bool) {
        // The adapter, header and footer are toggled together, and the small progress bar shows
        // while they are disabled.
        if (adapter != null) {
            adapter.setEnabled(bool);
        }
        if (index_progressBar != null) {
            if (bool) {
                index_progressBar.setVisibility(View.INVISIBLE);
            } else {
                index_progressBar.setVisibility(View.VISIBLE);
            }
        }

        if (indexhederview != null) {
            indexhederview.setEnabled(bool);

        }
        if (indexfooterView != null) {
            indexfooterView.setEnabled(bool);
        }
    }

    /**
     * インデックスCallBack設定
     */
    private class MediaIndexCallbackImpl implements MediaIndex.Callback {
        int updateCount = 0;
        private static final int MAX = 5;

        /**
         * Called once per indexed entry with its id and the total num; the post sets the
         * denominator and adds the row on the UI thread.
         */
        @Override
        public void onIndexProgress(final int id, final int num, final int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    updateCount++;

                    if (trans_num_text_denominato != null) {
                        trans_num_text_denominato.setText(Integer.toString(num));
                    }
                    if (updateCount <= MAX) {
                        if (adapter != null) {
                            // In StillImageIndex with a retained check list, the row about to be
                            // added at position getCount takes the saved check. For example, a
                            // saved list of 4 with 2 rows present gives the new row
                            // chk_list.get(2); from the fifth row on, rows are added without a
                            // saved check.
                            if (currentMode != null && currentMode.equals("StillImageIndex") && data != null && data.chk_list != null) {
                                if (data.chk_list.size() != 0) {
                                    int adapter_num = adapter.getCount();
                                    if (data.chk_list.size() > adapter_num) {
                                        adapter.add(id, true, data.chk_list.get(adapter_num));
                                    } else {
                                        adapter.add(id, true);
                                    }
                                } else {
                                    adapter.add(id, true);
                                }
                            } else {
                                adapter.add(id, true); // 追加
                            }
                        }

                        updateCount = 0;
                        // The title progress is started once per load, on the first row added.
                        if (!titleProgressFlag) {
                            titleProgressFlag = true;
                            setTitleProgress();
                        }
                    } else {
                        if (adapter != null) {
                            adapter.add(id, false); // 追加
                        }
                    }
                }
            });
        }

        @Override
        public void onIndexFinished() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleProgressFlag = false;
                    if (adapter != null) {
                        adapter.update();
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (progressText != null) {
                        progressText.setText(R.string.SS55);
                        progressText.setVisibility(View.VISIBLE);
                    }

                    clearTitleProgress();
                }
            });
        }

        @Override
        public void onIndexErrorFinished() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleProgressFlag = false;
                    if (adapter != null) {
                        adapter.clear();
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (progressText != null) {
                        progressText.setText(R.string.SS58);
                        progressText.setVisibility(View.VISIBLE);
                    }

                    clearTitleProgress();
                }
            });
        }

        @Override
        public void onIndexErrorDB() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleProgressFlag = false;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Toast.makeText(getApplicationContext(), R.string.SS44, Toast.LENGTH_SHORT).show();

                    clearTitleProgress();
                }
            });
        }
    }

}
