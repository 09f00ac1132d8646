/*
 * Edits one stored team's name and color and opens its player list, writing to the TagDatabase
 * only when Save or Delete is pressed. onCreate reads the team named in the launching Intent and
 * the list of all team names, then fills a three-row list whose rows open a text-input dialog, a
 * color-grid dialog, or the player list activity. Both dialogs write into mTeamCurrent and the
 * matching row's Info, while mTeamOriginal keeps the stored record. Save merges the edited name
 * and color into a copy of the original, and both Save and Delete rewrite the two local-team
 * preference slots that held the old name.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetro.wireless_sync.platform.data.CssColor;
import com.renvetro.wireless_sync.platform.database.TagDatabase;
import com.renvetro.wireless_sync.platform.dialog.TagTextInputDialog;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;
import com.renvetro.wireless_sync.platform.preference.TagPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

public class TagSettingTeamInfoActivity extends ListActivity {
    private static final String TAG = "EVERIO TagSettingTeamInfoActivity";

    private static final boolean D = false;

    /**
     * Ids passed to showDialog and matched in onCreateDialog; only EDIT is also refreshed in
     * onPrepareDialog.
     */
    private interface DialogId {
        int EDIT = 0;
        int COLOR = 1;
    }

    private Button mBtDel;
    private Button mBtSave;

    /**
     * Created lazily by whichever of getTeam, getTeamList, onClick_Delete or onClick_Save runs
     * first; onActivityResult uses it without a check because getTeam in onCreate has already
     * created it.
     */
    private TagDatabase mDb;
    private TeamInfoAdapter mTeamInfoAdapter;
    /**
     * Record as read from the database; its name drives the duplicate-name exception, the player
     * list launch and the preference slot updates.
     */
    private TagDatabase.Team mTeamOriginal;
    /**
     * Working state changed by the dialogs; only its name and color are saved, and its players are
     * replaced from the database after the player list returns.
     */
    private TagDatabase.Team mTeamCurrent;
    /**
     * All stored names read once in onCreate; it includes this team's own stored name, which
     * isSaveButtonEnabled allows.
     */
    private String[] mTeamList;

    /**
     * Kept as fields so the grid item listener can read the clicked ColorUnit and dismiss the
     * dialog.
     */
    private AlertDialog mDlg_Color;
    private GridView mDlg_GvColor;

    /**
     * onActivityResult does not check this code, since the player list is the only activity
     * started for a result here.
     */
    private static final int REQUEST_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_teaminfo);
        setTitle(R.string.SS302);

        mBtDel = (Button)findViewById(R.id.Button_Delete);
        mBtSave = (Button)findViewById(R.id.Button_Save);
        
        String str_team = null;
        boolean bool_rm = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the name null, which gives a new empty team, and leave Delete
            // disabled.
            str_team = intent.getStringExtra(getString(R.string.KEY_EX_TAG_TEAMNAME));
            bool_rm = intent.getBooleanExtra(getString(R.string.KEY_EX_TAG_ISREMOVABLE), false);
        }

        // A null team name leaves an empty new Team here, and a failed read closes the screen. The
        // copy is the working state, so the stored name stays available for renaming and duplicate
        // checks.
        mTeamOriginal = getTeam(str_team);
        mTeamCurrent = mTeamOriginal.copy();
        mTeamList = getTeamList();

        mBtDel.setEnabled(bool_rm);
        // A new team starts with a null name, so Save stays off until a non-empty, unused name is
        // entered.
        mBtSave.setEnabled(isSaveButtonEnabled());

        mTeamInfoAdapter = new TeamInfoAdapter(this);
        // Row order matters: onListItemClick, onPrepareDialog and both dialog listeners address
        // rows by position 0, 1 and 2.
        mTeamInfoAdapter.add(
                new Info(
                    getString(R.string.SS301),
                    mTeamCurrent.name,
                    getString(R.string.SS364)));
        mTeamInfoAdapter.add(
                new Info(
                    getString(R.string.SS299),
                    mTeamCurrent.color,
                    getString(R.string.SS365)));
        // The third row shows fixed text and no hint; it only opens the player list.
        mTeamInfoAdapter.add(
                new Info(
                    getString(R.string.SS416),
                    getString(R.string.SS450),
                    null));

        setListAdapter(mTeamInfoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the keep-screen-on preference each time the screen comes back to the front.
        IgnoreSleepPreference.setKeepScreen(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rereads the team whatever the result code, so player edits made in the player list carry
        // into a later Save; a new team with a null name keeps its empty record.
        try {
            if (mTeamOriginal.name != null) {
                mTeamOriginal = mDb.getTeam(mTeamOriginal.name);
            }
            // Only players are taken over, so an unsaved name or color edit survives the reread.
            mTeamCurrent.players = mTeamOriginal.players;
        } catch (IOException e) {
        }
    }

    public void onClick_Delete(View v) {
        if (mDb == null) {
            mDb = new TagDatabase(getApplicationContext());
        }

        if (mDb != null) {
            try {
                // Deletes by the original record, not the edited one.
                mDb.deleteTeam(mTeamOriginal);

                //削除したチームと同じ名前のローカルチームがあれば設定をクリアする
                if(mTeamOriginal.name != null){
                    // Slots 0 and 1 are the two local-team entries kept in the preferences.
                    for (int i = 0; i < 2; i++) {
                        //対象のチーム名と一致したチームの場合にはnullに設定
                        if (mTeamOriginal.name.equals(TagPreferenceManager.getLocalTeamName(this, i))) {
                            TagPreferenceManager.setLocalTeamName(this, i, null);
                        }
                    }
                }

                // RESULT_OK makes the team list reload; on an IOException the screen stays open
                // and nothing is shown.
                setResult(Activity.RESULT_OK);
                finish();
            } catch (IOException e) {
            }
        }
    }

    public void onClick_Save(View v) {
        if (mDb == null) {
            mDb = new TagDatabase(getApplicationContext());
        }

        if (mDb != null) {
            try {
                // Copying the original carries over every field the dialogs don't edit, such as
                // teamId and players.
                TagDatabase.Team updateTeam = mTeamOriginal.copy();
                updateTeam.name = mTeamCurrent.name;
                updateTeam.color = mTeamCurrent.color;

                mDb.updateTeam(updateTeam);

                //保存後、preferenceに登録しているローカルチームに元のチーム名と同じものがあれば
                //新しいチーム名で更新する
                if(mTeamOriginal.name != null){
                    for (int i = 0; i < 2; i++) {
                        //対象のチーム名と一致したチームの場合には新しいチーム名をセット
                        if (mTeamOriginal.name.equals(TagPreferenceManager.getLocalTeamName(this, i))) {
                            // Example: if slot 1 holds TEAM03 and TEAM03 is renamed to Reds, slot
                            // 1 becomes Reds.
                            TagPreferenceManager.setLocalTeamName(this, i, mTeamCurrent.name);
                        }
                    }
                }

                setResult(Activity.RESULT_OK);
                finish();
            } catch (IOException e) {
                // The screen stays open after a failure, so the edit can be retried.
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions match the row order added in onCreate.
		if (position == 0) {
		    showDialog(DialogId.EDIT);
		} else if (position == 1) {
		    showDialog(DialogId.COLOR);
		} else if (position == 2) {
		    Intent intent = new Intent(this, TagSettingPlayerListActivity.class);
		    // Passes the stored name and id, not the edited name, since an unsaved rename is not
		    // yet in the database.
		    intent.putExtra(getString(R.string.KEY_EX_TAG_TEAMNAME), mTeamOriginal.name);
		    intent.putExtra(getString(R.string.KEY_EX_TAG_TEAMID), mTeamOriginal.teamId);
		    startActivityForResult(intent, REQUEST_CODE);
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // An unknown id returns null.
        Dialog dialog = null;

        switch (id) {
        case DialogId.EDIT:
            dialog = createDialogEdit();
            break;
        case DialogId.COLOR:
            dialog = createDialogColor();
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DialogId.EDIT:
            ((TagTextInputDialog)dialog).onPrepare(
                    mTeamInfoAdapter.getItem(0).text2,
                    null);
            break;
        }
    }

    private Dialog createDialogEdit() {
        TagTextInputDialog.OnDecideListener listener =
                new TagTextInputDialog.OnDecideListener() {
            @Override
            public void OnDecide(TagTextInputDialog dlg, String text, String hint) {
                // Updates the working team and the row together, then rechecks Save so an empty or
                // duplicate name disables it.
                mTeamCurrent.name = text;
                mTeamInfoAdapter.getItem(0).text2 = text;
                mTeamInfoAdapter.notifyDataSetChanged();
                mBtSave.setEnabled(isSaveButtonEnabled());
            }
        };

        // The input length is capped by a resource integer.
        int maxlen = getResources().getInteger(R.integer.tag_max_length_teamname);
        TagTextInputDialog retval = new TagTextInputDialog(this, maxlen);
        retval.setTitle(R.string.SS301);
        retval.setOnDecideListener(listener);
        return retval;
    }

    private Dialog createDialogColor() {
        AdapterView.OnItemClickListener listener =
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ColorUnit colorunit = (ColorUnit)mDlg_GvColor.getItemAtPosition(position);

                // A color change does not recheck Save, because that state depends only on the
                // name.
                mTeamCurrent.color = colorunit.cssName;

                mTeamInfoAdapter.getItem(1).text2 =
                        colorunit.cssName;
                mTeamInfoAdapter.notifyDataSetChanged();

                mDlg_Color.dismiss();
            }
        };

        mDlg_GvColor = new GridView(this);
        mDlg_GvColor.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Swatches from getColorList are laid out four per row.
        mDlg_GvColor.setNumColumns(4);
        mDlg_GvColor.setVerticalSpacing(10);
        mDlg_GvColor.setHorizontalSpacing(10);
        mDlg_GvColor.setAdapter(
                new ColorAdapter(this, 0, getColorList()));
        mDlg_GvColor.setOnItemClickListener(listener);

        mDlg_Color = new AlertDialog.Builder(this)
            .setTitle(R.string.SS299)
            .setView(mDlg_GvColor)
            .create();

        return mDlg_Color;
    }

    /**
     * Returns a new empty Team when teamname is null; a failed read is shown and closes the
     * screen.
     */
    private TagDatabase.Team getTeam(String teamname) {
        TagDatabase.Team retval = new TagDatabase.Team();

        if (mDb == null) {
            mDb = new TagDatabase(getApplicationContext());
        }

        if (teamname != null &&
            mDb != null) {
            try {
                retval = mDb.getTeam(teamname);
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                // finish only schedules closing; the empty Team is still returned so onCreate can
                // complete.
                finish();
            }
        }

        return retval;
    }

    /**
     * A failed read is shown and closes the screen.
     */
    private String[] getTeamList() {
        String[] list = null;

        if (mDb == null) {
            mDb = new TagDatabase(getApplicationContext());
        }

        if (mDb != null) {
            try {
                list = mDb.getTeamNames();
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                // list stays null, which isContainsTeamName treats as no names.
                finish();
            }
        }

        return list;
    }

    /**
     * Exact, case-sensitive match; a null list matches nothing.
     */
    private boolean isContainsTeamName(String teamname) {
        if (mTeamList != null) {
            for (String team : mTeamList) {
                if (team.equals(teamname)) { return true; }
            }
        }

        return false;
    }

    private boolean isSaveButtonEnabled() {
        // Example: renaming TEAM01 to TEAM02 while TEAM02 exists disables Save, but keeping TEAM01
        // is allowed because it equals the original name.
        return (mTeamCurrent.name != null
                && ! mTeamCurrent.name.equals("")
                && (! isContainsTeamName(mTeamCurrent.name)
                    || mTeamCurrent.name.equals(mTeamOriginal.name)));
    }

    private ColorUnit[] getColorList() {
        // Builds one swatch per recommended CSS name. Names that throw IllegalArgumentException
        // are skipped, and so are names whose parsed value is 0.
        String[] recColor = CssColor.getRecommendColorNames();

        ArrayList<ColorUnit> retval = new ArrayList<ColorUnit>();

        for (String col : recColor) {
            try {
                int cortmp = CssColor.parseColor(col);

                if (cortmp != 0) {
                    ColorUnit unit = new ColorUnit();
                    unit.cssName = col;
                    unit.drawable = CssColor.getTeamBoardBgDrawable(cortmp, 4.0f);
                    // Dark colors get white text and others black, so each name stays readable on
                    // its swatch.
                    unit.textColor = CssColor.isDark(cortmp) ? Color.WHITE : Color.BLACK;

                    retval.add(unit);
                }
            } catch (IllegalArgumentException e) {
            }
        }

        // The recommended order is kept in the grid.
        return retval.toArray(new ColorUnit[0]);
    }

	/**
	 * Shows each Info as a two-line row: the label, then the current value, with the hint shown
	 * while the value is empty.
	 */
	private static class TeamInfoAdapter
	        extends ArrayAdapter<Info> {
        private LayoutInflater mInflater;

        public TeamInfoAdapter(Context context) {
            super(context, 0, new ArrayList<Info>());

            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            View retval = convert;

            if (retval == null) {
                retval = mInflater.inflate(
                    android.R.layout.simple_list_item_2, null);
            }

            TextView text1 = (TextView)retval.findViewById(android.R.id.text1);
            TextView text2 = (TextView)retval.findViewById(android.R.id.text2);
            Info item = getItem(position);
            text1.setText(item.text1);
            text2.setText(item.text2);
            text2.setHint(item.hint);

            return retval;
        }
    }

    /**
     * text1 is the row label, text2 the value that the dialog listeners overwrite in place, and
     * hint the placeholder shown when text2 is empty.
     */
    private static class Info {
        String text1;
        String text2;
        String hint;

        Info(String str1, String str2, String str3) {
            text1 = str1;
            text2 = str2;
            hint  = str3;
        }
    }

    /**
     * Renders a ColorUnit as its swatch background and name, caching the row's views in a
     * ViewHolder tag so recycled rows skip findViewById.
     */
    private static class ColorAdapter
            extends ArrayAdapter<ColorUnit> {
        private LayoutInflater mInflater;

        public ColorAdapter(
                Context context,
                int textViewResourceId,
                ColorUnit[] objects) {
            super(context, 0, objects);

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval = convertView;
            ViewHolder holder = null;

            if (retval == null) {
                retval = mInflater.inflate(R.layout.tag_colorselect_item, null);

                holder = new ViewHolder();
                holder.background = (LinearLayout)retval.findViewById(R.id.LinearLayout_Background);
                holder.text = (TextView)retval.findViewById(R.id.TextView_Text);

                retval.setTag(holder);
            } else {
                holder = (ViewHolder)retval.getTag();
            }

            ColorUnit unit = getItem(position);
            if (unit != null) {
                holder.background.setBackgroundDrawable(null);
                holder.background.setBackgroundDrawable(unit.drawable);
                holder.text.setTextColor(unit.textColor);
                holder.text.setText(unit.cssName);
            }

            return retval;
        }

        private static class ViewHolder {
            public LinearLayout background;
            public TextView text;
        }
    }

    /**
     * One color choice: the CSS name stored on the team, its swatch drawable, and a text color
     * readable on it.
     */
    private static class ColorUnit {
        public Drawable drawable;
        public String cssName;
        public int textColor;
    }
}
