/*
 * Lets the user choose names for two sides, or for four players when tennis doubles is selected.
 * onPrepare wires four buttons, two titles and a singles/doubles radio group, and shows the given
 * names through a TeamListAdapter. Tapping a button records its slot in mWhichTeam and opens a
 * shared single-choice list dialog; picking an item writes that name onto the recorded button.
 * After each such change checkDuplicateName enables the positive button only when the active names
 * are all present and distinct. Pressing the positive button passes the four button labels and the
 * doubles flag to OnTeamSelectedListener.
 */
package com.renvetro.wireless_sync.platform.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class TagTeamSelectDialog extends AlertDialog
    implements View.OnClickListener,
    DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private static final String TAG = "EVERIO TagTeamSelectDialog";
    private static final boolean D = false;

    /**
     * Secondary list dialog, created on the first button tap and reused afterwards; dismiss()
     * closes it together with this dialog.
     */
    private AlertDialog mDlgTeamList = null;
    private Button[] mBtTeam;
    private TextView[] mTvTeamTitle;
    private RadioGroup mRgSinglesDoubles;

    private OnTeamSelectedListener mTeamSelectedListener;
    private TeamListAdapter mAdapter;
    /**
     * Slot 0..3 of the button last tapped; read when an item is chosen in mDlgTeamList.
     */
    private int mWhichTeam;
    /**
     * Follows the radio group and decides whether checkDuplicateName compares two names or four.
     */
    private boolean mIsDoubles;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public TagTeamSelectDialog(Context context)
    {
        super(context);

        LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setView(factory.inflate(R.layout.tag_dlg_teamselect, null));
        setIcon(0);
        setTitle(R.string.SS300);

        String ok = (String)getContext().getText(R.string.SS16);
        String can = (String)getContext().getText(R.string.SS17);
        setButton(DialogInterface.BUTTON_POSITIVE, ok, this);
        setButton(DialogInterface.BUTTON_NEGATIVE, can, (DialogInterface.OnClickListener)null);
    }

    /**
     * ダイアログ表示前に呼ばれる関数
     *
     * @param teamList チームリスト
     * @param teamName0 チーム名０
     * @param teamName1 チーム名１
     */
    public void onPrepare(String[] teamList, String teamName0, String teamName1)
    {
        // Two-team form: slots 2 and 3 get null names and tennis mode is off, so their buttons are
        // hidden.
        onPrepare(teamList, teamName0, teamName1, null, null, false, false);
    }

    /**
     * ダイアログ表示前に呼ばれる関数
     * @param teamList チームリスト
     * @param teamName00 チーム名０
     * @param teamName01 チーム名１
     * @param teamName10 チーム名２
     * @param teamName11 チーム名３
     * @param isTennis テニスならtrue
     * @param isDoubles ダブルスならtrue
     */
    public void onPrepare(String[] teamList,
            String teamName00, String teamName01, String teamName10, String teamName11,
            boolean isTennis, boolean isDoubles)
    {
        // Like the other dialogs, these lookups need the content set by setView to be installed
        // already.
        mBtTeam = new Button[4];
        mBtTeam[0] = (Button)findViewById(R.id.Button_TeamName00);
        mBtTeam[1] = (Button)findViewById(R.id.Button_TeamName01);
        mBtTeam[2] = (Button)findViewById(R.id.Button_TeamName02);
        mBtTeam[3] = (Button)findViewById(R.id.Button_TeamName03);
        mTvTeamTitle = new TextView[2];
        mTvTeamTitle[0] = (TextView)findViewById(R.id.TextView_TeamName00);
        mTvTeamTitle[1] = (TextView)findViewById(R.id.TextView_TeamName01);
        mRgSinglesDoubles = (RadioGroup)findViewById(R.id.RadioGroup_SinglesDoubles);

        // This dialog handles all four buttons through its View.OnClickListener overload, and also
        // listens to the radio group.
        mBtTeam[0].setOnClickListener(this);
        mBtTeam[1].setOnClickListener(this);
        mBtTeam[2].setOnClickListener(this);
        mBtTeam[3].setOnClickListener(this);
        mRgSinglesDoubles.setOnCheckedChangeListener(this);

        mAdapter = new TeamListAdapter(
                getContext(),
                teamList);
        // ArrayAdapter.getPosition gives -1 for a name not in the list, null included, and each
        // slot then falls back to its own index. With list {A,B,C} and names B and Z, both
        // positions become 1, both buttons show B, and checkDuplicateName keeps OK disabled.
        int pos00 = mAdapter.getPosition(teamName00);
        int pos01 = mAdapter.getPosition(teamName01);
        int pos10 = mAdapter.getPosition(teamName10);
        int pos11 = mAdapter.getPosition(teamName11);
        if (pos00 < 0)
            pos00 = 0;
        if (pos01 < 0)
            pos01 = 1;
        if (pos10 < 0) {
            pos10 = 2;
        }
        if (pos11 < 0) {
            pos11 = 3;
        }
        // TeamListAdapter.getItem returns null past the end of the list, so with fewer than four
        // teams the fallback slots show empty text instead of throwing.
        mBtTeam[0].setText(mAdapter.getItem(pos00));
        mBtTeam[1].setText(mAdapter.getItem(pos01));
        mBtTeam[2].setText(mAdapter.getItem(pos10));
        mBtTeam[3].setText(mAdapter.getItem(pos11));

        // Tennis shows the radio group and all four buttons and hides the side titles; any other
        // mode shows two buttons under their titles.
        if (isTennis) {
            mRgSinglesDoubles.setVisibility(View.VISIBLE);
            mBtTeam[2].setVisibility(View.VISIBLE);
            mBtTeam[3].setVisibility(View.VISIBLE);
            mTvTeamTitle[0].setVisibility(View.GONE);
            mTvTeamTitle[1].setVisibility(View.INVISIBLE);
            setTitle(R.string.SS415);
        }
        else {
            mRgSinglesDoubles.setVisibility(View.GONE);
            mBtTeam[2].setVisibility(View.GONE);
            mBtTeam[3].setVisibility(View.GONE);
            mTvTeamTitle[0].setVisibility(View.VISIBLE);
            mTvTeamTitle[1].setVisibility(View.VISIBLE);
            setTitle(R.string.SS300);
        }
        // When this changes the checked button, onCheckedChanged updates mIsDoubles and enables
        // buttons 2 and 3 only for doubles.
        int id = isDoubles ? R.id.RadioButton_Doubles : R.id.RadioButton_Singles;
        mRgSinglesDoubles.check(id);

        // Validates the initial names so the positive button starts in the matching state.
        checkDuplicateName();
    }

    /**
     * 決定ボタン押下のリスナー登録
     * @param listener リスナー
     */
    public void setOnTeamSelectedListener(OnTeamSelectedListener listener)
    {
        mTeamSelectedListener = listener;
    }

    @Override
    public void dismiss()
    {
        super.dismiss();

        // The list dialog is a separate window, so it has to be closed explicitly.
        if (mDlgTeamList != null)
            mDlgTeamList.dismiss();
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(
            final DialogInterface dialog,
            final int which)
    {
        // Both this dialog and the list dialog use this listener; comparing the dialog instance
        // tells which one fired.
        Dialog dlg = (Dialog)dialog;
        if (dlg == mDlgTeamList) {
            // For the list, which is the tapped item index; negative values are button codes and
            // are ignored.
            if (which >= 0) {
                String teamName = null;
                if (mAdapter != null) {
                    teamName = mAdapter.getItem(which);
                }

                // Writes the name into the slot recorded by the last button tap and revalidates
                // before closing the list.
                mBtTeam[mWhichTeam].setText(teamName);
                checkDuplicateName();
                dialog.dismiss();
            }
        }
        else if (dlg == this) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Names are read back from the button labels, so slots 2 and 3 are reported even
                // in singles or when hidden.
                String teamName00 = (String)mBtTeam[0].getText();
                String teamName01 = (String)mBtTeam[1].getText();
                String teamName10 = (String)mBtTeam[2].getText();
                String teamName11 = (String)mBtTeam[3].getText();
                boolean isDoubles = mRgSinglesDoubles.getCheckedRadioButtonId() == R.id.RadioButton_Doubles;

                if (mTeamSelectedListener != null)
                    mTeamSelectedListener.OnTeamSelected(teamName00, teamName01, teamName10, teamName11, isDoubles);
            }
        }
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v)
    {
        // Any unknown id defaults to slot 0.
        switch (v.getId()) {
        case R.id.Button_TeamName00:
            mWhichTeam = 0;
            break;
        case R.id.Button_TeamName01:
            mWhichTeam = 1;
            break;
        case R.id.Button_TeamName02:
            mWhichTeam = 2;
            break;
        case R.id.Button_TeamName03:
            mWhichTeam = 3;
            break;
        default:
            mWhichTeam = 0;
            break;
        }

        // チームリスト作成
        if (mDlgTeamList == null) {
            mDlgTeamList = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(mAdapter, getPosition(mWhichTeam), this)
                    .create()
                    ;
        }

        // The adapter is set again on every tap because onPrepare may have replaced mAdapter since
        // the list was built. The tapped button's current label is then checked and scrolled into
        // view.
        ListView list = mDlgTeamList.getListView();
        list.setAdapter(mAdapter);
        int position = getPosition(mWhichTeam);
        list.setItemChecked(position, true);
        list.setSelection(position);
        mDlgTeamList.show();
    }

    /* (非 Javadoc)
     * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId)
    {
        // Slots 2 and 3 are editable only in doubles; the duplicate check runs again because the
        // number of names compared changes.
        mIsDoubles = (checkedId == R.id.RadioButton_Doubles);
        mBtTeam[2].setEnabled(mIsDoubles);
        mBtTeam[3].setEnabled(mIsDoubles);
        checkDuplicateName();
    }

    /**
     * Index of the button's label in the adapter: 0 when the adapter is missing or team is outside
     * 0..3, and -1 when the label is not in the list.
     */
    private int getPosition(int team)
    {
        int pos = 0;

        try {
            String text = (String)mBtTeam[team].getText();
            if (mAdapter != null) {
                pos = mAdapter.getPosition(text);
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }

        return pos;
    }

    private void checkDuplicateName()
    {
        String teamName0 = (String)mBtTeam[0].getText();
        String teamName1 = (String)mBtTeam[1].getText();
        String teamName2 = (String)mBtTeam[2].getText();
        String teamName3 = (String)mBtTeam[3].getText();
        boolean isOk = false;

        // Singles needs names 0 and 1 non-null and different. Doubles needs all four non-null and
        // pairwise different, which takes six comparisons; for example A,B,A,C fails on slot 0
        // against slot 2.
        if (!mIsDoubles) {
            if (teamName0 != null && teamName1 != null && !teamName0.equals(teamName1)) {
                isOk = true;
            }
        }
        else {
            if (teamName0 != null && teamName1 != null &&
                teamName2 != null && teamName3 != null &&
                !teamName0.equals(teamName1) &&
                !teamName0.equals(teamName2) &&
                !teamName0.equals(teamName3) &&
                !teamName1.equals(teamName2) &&
                !teamName1.equals(teamName3) &&
                !teamName2.equals(teamName3))
            {
                isOk = true;
            }
        }

        Button ok = getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setEnabled(isOk);
    }



    private static class TeamListAdapter extends ArrayAdapter<String>
    {
        public TeamListAdapter(Context context, String[] objects)
        {
            // Uses the platform single-choice row layout, so the list shows radio-style rows.
            super(context, android.R.layout.select_dialog_singlechoice, objects);
        }

        @Override
        public String getItem(int position)
        {
            // An out-of-range position yields null instead of an exception; fallback slots and
            // null names rely on this.
            String item = null;

            try {
                item = super.getItem(position);
            }
            catch (IndexOutOfBoundsException e) {
            }

            return item;
        }
    }

    public interface OnTeamSelectedListener
    {
        public void OnTeamSelected(String teamName00, String teamName01, String teamName10, String teamName11, boolean isDoubles);
    }
}
