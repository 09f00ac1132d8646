/*
 * Lists all stored team names and lets the user add a team with a generated default name or open
 * one in TagSettingTeamInfoActivity. The list is rebuilt from the TagDatabase on create, after
 * each add and when the info screen returns RESULT_OK. The scroll position saved before leaving is
 * then restored. The add button is disabled once the count reaches the tag_max_num_of_teams
 * resource.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvetro.wireless_sync.platform.database.TagDatabase;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;

import java.io.IOException;

public class TagSettingTeamListActivity extends ListActivity {
	
    private static final String TAG = "EVERIO TagSettingTeamListActivity"; 
    private static final boolean D = false;
    /**
     * Prefix of generated names, followed by a two-digit number: TEAM01, TEAM02.
     */
    private static final String DEF_TEAMNAME = "TEAM";

    private static final int REQUEST_CODE = 0;
    
    private ImageButton mIbAdd;
    private ArrayAdapter<String> mAdapter;
    private TagDatabase mDb;    
    private int mMaxNumOfTeams;
    /**
     * First visible row and its top offset, saved before opening a team so the same scroll is
     * restored on return.
     */
    private int mListPos;
    private int mListPosY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_teamlist);
        setTitle(R.string.SS302);

        mIbAdd = (ImageButton) findViewById(R.id.ImageButton_Add);
        mIbAdd.setVisibility(View.VISIBLE);
        mMaxNumOfTeams = getResources().getInteger(R.integer.tag_max_num_of_teams);        
        loadList();
    }
	
    @Override
    public void onResume() {
        super.onResume();

        IgnoreSleepPreference.setKeepScreen(this);
    }

    public void onClick_Add(View v) {
        if (mAdapter != null) {
            // 既存のチーム名と重複しない既定名 (TEAM01, TEAM02, ...) を探す
            String resultName = null;
            // Example: with TEAM01 and TEAM03 listed, i=1 clashes and i=2 gives TEAM02. If every
            // number up to the maximum clashes, resultName stays null and nothing is inserted.
            for (int i = 1; i <= mMaxNumOfTeams; i++) {
                String newName = String.format("%s%02d", DEF_TEAMNAME, i);
                boolean dup = false;
                for (int index = 0; index < mAdapter.getCount(); index++) {
                    String teamName = mAdapter.getItem(index);
                    if (newName.equals(teamName)) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    resultName = newName;
                    break;
                }
            }

            if (resultName != null && mDb != null) {
                TagDatabase.Team team = new TagDatabase.Team();
                team.name = resultName;

                try {
                    mDb.insertTeam(team);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reloads whether or not the insert succeeded, then scrolls to the last row.
            loadList();
            getListView().setSelection(mAdapter.getCount()-1);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ListAdapter adapter = l.getAdapter();
        String teamName = (String) adapter.getItem(position);
        // Positions 0 and 1 open without Delete; only rows from position 2 on can be removed.
        boolean enableDelete = (position >= 2);
        toTeamInfoActivity(teamName, enableDelete);
    }

    private void toTeamInfoActivity(String teamName, boolean enableDelete){
        mListPos = getListView().getFirstVisiblePosition();
        // The top visible child's offset keeps a partly scrolled first row in place after return.
        mListPosY = getListView().getChildAt(0).getTop();

        Intent intentEdit = new Intent(this, TagSettingTeamInfoActivity.class);
        intentEdit.putExtra(getString(R.string.KEY_EX_TAG_TEAMNAME), teamName);
        intentEdit.putExtra(getString(R.string.KEY_EX_TAG_ISREMOVABLE), enableDelete);
        startActivityForResult(intentEdit, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_CODE:
            // Only RESULT_OK reloads; backing out leaves the list and scroll as they were.
            if (resultCode == Activity.RESULT_OK) {
                loadList();
                getListView().setSelectionFromTop(mListPos, mListPosY);
                break;
            }
        }
    }

    private void loadList() {
        loadGeneralTeamList();
    }

    private void loadGeneralTeamList() {
        String[] teamList = null;
        try {
            // Each reload creates a new TagDatabase and stores it in mDb, which onClick_Add then
            // uses for inserts.
            mDb = new TagDatabase(getApplicationContext());
            if (mDb != null) {
                teamList = mDb.getTeamNames();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If reading fails, the previous adapter and add-button state stay in place.
        if (teamList != null) {
            mAdapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_list_item_1,
                    teamList);
            setListAdapter(mAdapter);
            mIbAdd.setEnabled(mAdapter.getCount() < mMaxNumOfTeams);
        }
    }
}
