/*
 * Shows an editable score for two teams, with optional set counts. onPrepare finds the views,
 * shows the caller's values clamped for display, and keeps the unclamped values as fallbacks. The
 * positive button parses the four fields and passes them to the registered OnDecideListener; the
 * negative button has no listener and simply closes the dialog. show() posts a message to
 * SoftInputHandler so the keyboard is requested for the first score field after the window is
 * shown. onPrepare must run before any click or focus event, because those handlers read the view
 * arrays it fills.
 */
package com.renvetro.wireless_sync.platform.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

import java.lang.ref.WeakReference;

public class TagScoreEditDialog extends AlertDialog
    implements DialogInterface.OnClickListener, View.OnFocusChangeListener
{
    private static final String TAG = "EVERIO TagScoreEditDialog";
    private static final boolean D = false;

    /**
     * Message code that show() sends and SoftInputHandler.handleMessage checks for.
     */
    private static final int SHOW = 0;

    private TextView[] mTvTeam;
    private EditText[] mEtScore;
    private EditText[] mEtSet;
    private TextView[] mTvInfo;
    /**
     * Values exactly as passed to onPrepare, before clamping; getInt returns them when a field
     * cannot be parsed.
     */
    private int mOrgSet0;
    private int mOrgSet1;
    private int mOrgScore0;
    private int mOrgScore1;

    private OnDecideListener mDecideListener;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the dialog;
     * show() queues its message here.
     */
    private Handler mHandler = new SoftInputHandler(this);

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public TagScoreEditDialog(Context context)
    {
        super(context);

        // The layout is attached here, but its child views are only looked up later in onPrepare.
        setView(getLayoutInflater().inflate(R.layout.tag_dlg_scoreedit, null));
        setIcon(0);
        setTitle(R.string.SS311);
        String ok = (String)getContext().getText(R.string.SS322);
        String can = (String)getContext().getText(R.string.SS17);
        setButton(DialogInterface.BUTTON_POSITIVE, ok, this);
        setButton(DialogInterface.BUTTON_NEGATIVE, can, (DialogInterface.OnClickListener)null);
    }

    /**
     * ダイアログ表示前に呼ばれる関数
     * @param teamName0 チーム名０
     * @param score0 スコア０
     * @param teamName1 チーム名１
     * @param score1 スコア１
     */
    public void onPrepare(String teamName0, int score0, String teamName1, int score1)
    {
        // Score-only form: both sets are passed as 0, so the hidden set fields hold "0" and
        // OnDecide reports 0 for both sets.
        onPrepare(false,
                teamName0, 0, score0,
                teamName1, 0, score1);
    }

    /**
     * ダイアログ表示前に呼ばれる関数
     * @param withSet set編集有効ならtrue
     * @param teamName0 チーム名０
     * @param set0 set０
     * @param score0 スコア０
     * @param teamName1 チーム名１
     * @param set1 set１
     * @param score1 スコア１
     */
    public void onPrepare(boolean withSet,
            String teamName0, int set0, int score0,
            String teamName1, int set1, int score1)
    {
        // Views are found by id in the layout given to setView, so the dialog's content must
        // already be installed when this runs.
        mTvTeam = new TextView[2];
        mTvTeam[0] = (TextView)findViewById(R.id.TextView_TeamName00);
        mTvTeam[1] = (TextView)findViewById(R.id.TextView_TeamName01);
        mEtScore = new EditText[2];
        mEtScore[0] = (EditText)findViewById(R.id.EditText_Score00);
        mEtScore[1] = (EditText)findViewById(R.id.EditText_Score01);
        mEtSet = new EditText[2];
        mEtSet[0] = (EditText)findViewById(R.id.EditText_Set00);
        mEtSet[1] = (EditText)findViewById(R.id.EditText_Set01);
        mTvInfo = new TextView[2];
        mTvInfo[0] = (TextView)findViewById(R.id.TextView_Score);
        mTvInfo[1] = (TextView)findViewById(R.id.TextView_Set);

        mOrgSet0 = set0;
        mOrgSet1 = set1;
        mOrgScore0 = score0;
        mOrgScore1 = score1;

        // Clamping affects the displayed text only (sets 0..99, scores 0..999). For example,
        // score0 = 1500 is shown as 999; if that field is then left empty, OK reports 1500 from
        // mOrgScore0.
        if (set0 < 0) {
            set0 = 0;
        }
        else if (99 < set0) {
            set0 = 99;
        }
        if (set1 < 0) {
            set1 = 0;
        }
        else if (99 < set1) {
            set1 = 99;
        }
        if (score0 < 0) {
            score0 = 0;
        }
        else if (999 < score0) {
            score0 = 999;
        }
        if (score1 < 0) {
            score1 = 0;
        }
        else if (999 < score1) {
            score1 = 999;
        }

        mTvTeam[0].setText(teamName0);
        mTvTeam[1].setText(teamName1);
        mEtScore[0].setText(String.valueOf(score0));
        mEtScore[1].setText(String.valueOf(score1));
        mEtSet[0].setText(String.valueOf(set0));
        mEtSet[1].setText(String.valueOf(set1));

        // GONE rather than INVISIBLE, so the hidden set fields and their labels take no space in
        // score-only mode.
        if (withSet) {
            mEtSet[0].setVisibility(View.VISIBLE);
            mEtSet[1].setVisibility(View.VISIBLE);
            mTvInfo[0].setVisibility(View.VISIBLE);
            mTvInfo[1].setVisibility(View.VISIBLE);
        }
        else {
            mEtSet[0].setVisibility(View.GONE);
            mEtSet[1].setVisibility(View.GONE);
            mTvInfo[0].setVisibility(View.GONE);
            mTvInfo[1].setVisibility(View.GONE);
        }

        // The first score gets focus with its text selected, so typing replaces it; the focus
        // listener gives the other fields the same select-all behavior.
        mEtScore[0].requestFocus();
        mEtScore[0].selectAll();
        mEtScore[0].setOnFocusChangeListener(this);
        mEtScore[1].setOnFocusChangeListener(this);
        mEtSet[0].setOnFocusChangeListener(this);
        mEtSet[1].setOnFocusChangeListener(this);
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // Each field is parsed on its own. A blank or non-numeric entry falls back to that field's
        // original value, not to 0.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int set0 = getInt(mEtSet[0], mOrgSet0);
            int set1 = getInt(mEtSet[1], mOrgSet1);
            int score0 = getInt(mEtScore[0], mOrgScore0);
            int score1 = getInt(mEtScore[1], mOrgScore1);

            if (mDecideListener != null)
                mDecideListener.OnDecide(set0, score0, set1, score1);
        }
    }

    /* (非 Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus)
    {
        final int id = v.getId();

        // Only the four edit fields get the select-all behavior; any other view id is ignored.
        if (id == mEtScore[0].getId() ||
                id == mEtScore[1].getId() ||
                id == mEtSet[0].getId() ||
                id == mEtSet[1].getId()) {
            if (hasFocus) {
                ((EditText)v).selectAll();
            }
        }
    }

    /**
     * 決定ボタン押下のリスナー登録
     * @param listener リスナー
     */
    public void setOnDecideListener(OnDecideListener listener)
    {
        mDecideListener = listener;
    }

    @Override
    public void show()
    {
        // The message is queued rather than handled inline, so showSoftInput runs on a later pass
        // of the looper, after the window has been shown.
        super.show();

        mHandler.obtainMessage(SHOW).sendToTarget();
    }

    public void showSoftInput()
    {
        InputMethodManager inputMethodManager =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Targets mEtScore[0], the field that onPrepare focused.
        inputMethodManager.showSoftInput(mEtScore[0], 0);
    }

    private int getInt(EditText et, int defVal)
    {
        int ret;

        try {
            // Parsed values are not clamped again, so text such as "-5" or "5000" reaches the
            // listener unchanged.
            ret = Integer.valueOf(et.getText().toString());
        }
        catch (NullPointerException e) {
            ret = defVal;
        }
        catch (NumberFormatException e) {
            ret = defVal;
        }

        return ret;
    }

    public interface OnDecideListener
    {
        public void OnDecide(int set0, int score0, int set1, int score1);
    }

    private static class SoftInputHandler extends Handler
    {
        /**
         * A weak reference, so a queued message does not keep the dialog reachable.
         */
        private WeakReference<TagScoreEditDialog> mParent;

        public SoftInputHandler(TagScoreEditDialog parent)
        {
            mParent = new WeakReference<TagScoreEditDialog>(parent);
        }

        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == SHOW) {
                mParent.get().showSoftInput();
            }
        }
    }
}
