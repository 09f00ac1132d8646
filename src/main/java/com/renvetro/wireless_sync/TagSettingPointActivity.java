/*
 * Lets the user set point values for one to four point buttons and saves them to preferences when
 * OK is pressed. onCreate clamps the button count from the intent extra and seeds the four slots
 * with the points 1 to 4. Tapping a button stores it in mDlg_PbPressed and opens a managed dialog.
 * The dialog's EditText is built once in createDialogPoint and refilled from the pressed button in
 * prepareDialogPoint each time the dialog is shown. Its OK listener clamps the input to 1..99 and
 * writes it back to that button. onClick_Ok saves the count and the points shown, then finishes
 * with RESULT_OK.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;
import com.renvetro.wireless_sync.platform.preference.TagPreferenceManager;
import com.renvetro.wireless_sync.platform.widget.TagPointButton;
import com.renvetro.wireless_sync.platform.widget.TagPointButtonsView;

/**
 * ポイントボタン設定画面アクティビティ。<br>
 * ポイントボタンは、設定 intent にてボタン数を渡されたらそれに応じた数を表示し、無ければ 4 つの表示になる。
 */
public class TagSettingPointActivity extends Activity implements TagPointButtonsView.OnPointButtonClickListener {
    private static final boolean D = false;

    /** ログに表示するタグ */
    private static final String TAG = "EVERIO TagSettingPointActivity";

    /**
     * IDs for the managed dialogs that pass through showDialog, onCreateDialog and
     * onPrepareDialog.
     */
    private interface DialogId {
        int POINT = 0;
    }

    /** インテントにて渡すボタン数の格納を行うキー */
    public static final String EXTRAKEY_NUMOFBUTTONS = "TagSettingPointActivity.NumOfButtons";

    private TagPointButtonsView mPvPoints;  // ポイントボタンビュー。


    // ダイアログ関連
    private TagPointButton mDlg_PbPressed;      // ダイアログ一時変数：押下されたポイントボタン

    /**
     * Created in createDialogPoint and shared by prepareDialogPoint and the OK listener.
     */
    private EditText mDlg_EtPoint;             // ダイアログ View：EditText Point（用来设点数的）

    /** 押下されたポイントボタンの ID を状態保存するキー */
    private static final String STATEKEY_PRESSEDID = "TagSettingPointActivity.PressedId";

    /**
     * 初回起動時イベントハンドラ
     * 以下を実行。
     * 
     * 1. パラメータの取得
     * 2. View の取得
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_pointbuttonssetting);
        setTitle(R.string.SS312);
        // 引数から使用するボタンの数を取得
        int nbutton = this.getIntent().getIntExtra(
                EXTRAKEY_NUMOFBUTTONS,
                4);
        // 範囲外の数は 1～4 に丸める
        if (nbutton < 1) nbutton = 1;
        // Clamps the count: 0 becomes 1, 6 becomes 4, and a missing extra gives 4.
        if (4 < nbutton) nbutton = 4;
        // View の取得と初期化
        mPvPoints = (TagPointButtonsView) findViewById(R.id.TagPointButtonsView_Point);
        mPvPoints.setOnPointButtonClickListener(this);
        mPvPoints.setNumOfButtons(nbutton);
        // All four slots get the points 1 to 4 whatever the count is. Previously saved preference
        // values are not loaded here.
        mPvPoints.setPoint(0, 1);
        mPvPoints.setPoint(1, 2);
        mPvPoints.setPoint(2, 3);
        mPvPoints.setPoint(3, 4);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATEKEY_PRESSEDID)) {
            // Finds the pressed button again by its view ID after the activity is recreated, so a
            // dialog restored by the system still has a button to write to.
            mDlg_PbPressed = (TagPointButton) findViewById(savedInstanceState.getInt(STATEKEY_PRESSEDID));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDlg_PbPressed != null) {
            // Only the view ID is saved, because the view itself cannot go into a Bundle.
            outState.putInt(STATEKEY_PRESSEDID, mDlg_PbPressed.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IgnoreSleepPreference.setKeepScreen(this);
    }

    public void onClick_Ok(View v) {
        // ボタン数を保存。
        int nbutton = mPvPoints.getNumOfButtons();
        TagPreferenceManager.setNumOfPointButtons(this, nbutton);
        
        // ボタンの点数を保存。
        if (1 <= nbutton) TagPreferenceManager.setPoint(this, 0, mPvPoints.getPoint(0));
        // Only the slots below the count are saved. With two buttons, slots 2 and 3 keep whatever
        // values were stored before.
        if (2 <= nbutton) TagPreferenceManager.setPoint(this, 1, mPvPoints.getPoint(1));
        if (3 <= nbutton) TagPreferenceManager.setPoint(this, 2, mPvPoints.getPoint(2));
        if (4 <= nbutton) TagPreferenceManager.setPoint(this, 3, mPvPoints.getPoint(3));
        
        // 保存完了。
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPointButtonClick(View v, int point, int groupId) {
        // The listener receives the tapped button view, which the dialog's OK listener later
        // updates.
        mDlg_PbPressed = (TagPointButton) v;
        // The first call builds the dialog through onCreateDialog, and every call runs
        // onPrepareDialog before the dialog is shown.
        showDialog(DialogId.POINT);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
        case DialogId.POINT:
            d = createDialogPoint();
            break;
        }
        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        switch (id) {
        case DialogId.POINT:
            prepareDialogPoint(d);
            break;
        }
    }

    /**
     * 点数設定ダイアログ生成<br>
     * ダイアログ変数についても関連変数の初期化を行う。
     * @return 点数設定ダイアログ
     */
    private Dialog createDialogPoint() {
        mDlg_EtPoint = new EditText(this);
        // Input is limited to two digits, so at most 99 can be typed, and a typed 0 is raised to 1
        // by the OK listener.
        mDlg_EtPoint.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                2) });
        mDlg_EtPoint.setInputType(InputType.TYPE_CLASS_NUMBER);
        mDlg_EtPoint.setGravity(Gravity.CENTER_HORIZONTAL);

        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 表示時にソフトキーボードを表示する。
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mDlg_EtPoint, 0);
            }
        };

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int number = 0;
                try {
                    // Empty or non-numeric text falls back to 0, which the clamp below turns into
                    // 1. For example, "0" gives 1 and "7" gives 7.
                    number = Integer.valueOf(mDlg_EtPoint.getText().toString());
                } catch (NumberFormatException ne) {
                    // 入力されていない場合、数値ではない場合は、0 で処理を行う
                    number = 0;
                }
                if (number < 1) {
                    number = 1;
                }
                if (99 < number) {
                    number = 99;
                }
                mDlg_PbPressed.setPoint(number);
            }
        };

        AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(R.string.SS308)
                .setView(mDlg_EtPoint)
                .setPositiveButton(R.string.SS322, okListener)
                .setNeutralButton(R.string.SS17, null).create();
        // Opens the soft keyboard as soon as the dialog appears, so the user can type right away.
        d.setOnShowListener(showListener);

        return d;
    }

    /**
     * 点数設定ダイアログ表示前処理<br>
     * 
     * @param d 点数設定ダイアログ
     */
    private void prepareDialogPoint(Dialog d) {
        // ダイアログ内文字設定
        int number = mDlg_PbPressed.getPoint();
        // Fills in the pressed button's current point and selects all of it, so typing replaces
        // the old value.
        mDlg_EtPoint.setText(String.valueOf(number));
        mDlg_EtPoint.requestFocus();
        mDlg_EtPoint.selectAll();
    }
}
