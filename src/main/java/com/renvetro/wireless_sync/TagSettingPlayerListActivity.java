/*
 * Shows and edits the player names of one team, or of the tennis player list when the launching
 * intent carries no team ID. onCreate reads the team name and ID from the intent, treats ID -1 as
 * tennis mode, and calls loadList, which fills an ArrayAdapter from TagDatabase up to a
 * resource-defined maximum and enables the add button only below that cap. onClick_Add picks the
 * first unused numbered default name, stores it in the database and reloads the list. Tapping a
 * row opens TagSettingPlayerInfoActivity for a result; on RESULT_OK the list reloads and the
 * scroll position saved before leaving is restored.
 */
package com.renvetro.wireless_sync;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.renvetro.wireless_sync.platform.database.TagDatabase;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;

import java.io.IOException;

/**
 * 選手一覧設定画面。
 */
public class TagSettingPlayerListActivity extends ListActivity {
    private static final boolean D = false;
    
    /** ログに表示するタグ */
    private static final String TAG = "EVERIO TagSettingPlayerListActivity";

    private static final String DEF_PLAYERNAME_GENERAL = "Player"; // 汎用選手名デフォルト
    private static final String DEF_PLAYERNAME_TENNIS  = "P";      // テニス選手名デフォルト

    /**
     * Default for the team-ID extra, so an intent without that extra puts the screen into tennis
     * mode.
     */
    private static final int TENNIS_TEAMID = -1;    // テニスの場合のチーム ID

    private static final int REQUEST_CODE = 0;    // リクエストコード

    private TagDatabase mDb;                // DB アクセスオブジェクト

    private boolean mIsTennis;               // テニスかどうか
    private int mTeamId;                     // チーム ID
    private String mTeamName;                // チーム名
    /**
     * Read from an integer resource in onCreate; loadList reads the same resource again on its
     * own.
     */
    private int mMaxNumOfPlayers;           // 選手数最大値

    /**
     * Saved by toPlayerInfoActivity before leaving and used by onActivityResult to put the list
     * back where it was.
     */
    private int mListPos;                    // リストポジション
    private int mListPosY;                   // リストY座標

    private ImageButton mIbAdd;             // 追加ボタン
    private ArrayAdapter<String> mAdapter;  // 配列アダプタ

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_teamlist);
        setTitle(R.string.SS416);
        
        mIbAdd = (ImageButton) findViewById(R.id.ImageButton_Add);
        
        // 前の画面から引き渡された情報を取得する
        Intent i = getIntent();
        if (null != i) {
            mTeamName = i.getStringExtra(getString(R.string.KEY_EX_TAG_TEAMNAME));
            mTeamId = i.getIntExtra(getString(R.string.KEY_EX_TAG_TEAMID), TENNIS_TEAMID);
        }
        mIsTennis = (mTeamId == TENNIS_TEAMID);

        // 選手数最大値
        mMaxNumOfPlayers = this.getResources().getInteger(
                mIsTennis ? R.integer.tag_max_num_of_tennisplayers : R.integer.tag_max_num_of_players_of_a_team);
        
        // The first call also creates mDb, which later calls reuse.
        loadList();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        IgnoreSleepPreference.setKeepScreen(this);
    }
    
    /**
     * 追加ボタン押下。
     */
    public void onClick_Add(View v) {
        // The adapter holds the names to check for duplicates, so nothing can be added before
        // loadList has built it.
        if (null == mAdapter) {
            return;
        }
        
        String newName = null;
        String prefix = mIsTennis ? DEF_PLAYERNAME_TENNIS : DEF_PLAYERNAME_GENERAL;
        boolean isDupl = false;
        // Default names are tried in numeric order and the first one missing from the list is
        // taken. For example, a tennis list with P01 and P02 gets P03, and a team list holding
        // only Player02 gets Player01. If every name from 1 to the maximum is already listed,
        // newName stays null and nothing is stored.
        for (int i = 1; i <= mMaxNumOfPlayers; i++) {
            // 同じ名称がリストにあるかないか。
            String defName = String.format("%s%02d", prefix, i);
            isDupl = false;
            for (int j = 0; j < mAdapter.getCount(); j++) {
                String name = mAdapter.getItem(j);
                if (defName.equals(name)) {
                    isDupl = true;
                    break;
                }
            }
            // なければ、選手新規名としてデフォルト選手名を採用。
            if (!isDupl) {
                newName = defName;
                break;
            }
        }
        
        // 新規選手を登録。
        if ((null != newName) && (null != mDb)) {
            // Tennis players are stored as separate Player rows, while a team keeps its names as
            // one array on its Team record.
            if (mIsTennis) {
                // Player を挿入
                TagDatabase.Player player = new TagDatabase.Player();
                player.name = newName;
                try {
                    mDb.insertPlayer(player);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    TagDatabase.Team team = mDb.getTeam(mTeamId);
                    String[] names = team.getPlayersArray();
                    String[] newNames = null;
                    // 既存データが NULL か 0 件なら 1 件用の配列を作成。
                    if ((names == null) || (names.length == 0)) {
                        newNames = new String[1];
                    }
                    // 既存データが 1 件以上ありかつ、最大数未満なら、既存データより 1 件多い配列を作成。
                    else if (names.length < mMaxNumOfPlayers) {
                        newNames = new String[names.length + 1];
                        
                        for (int i = 0; i < names.length; i++) {
                            newNames[i] = names[i];
                        }
                    }
                    
                    // 配列が作成されていれば、新しい選手を最後に格納して DB登録。
                    if (null != newNames) {
                        // The new name goes in the last slot, so it shows at the end of the team's
                        // list after the reload.
                        newNames[newNames.length - 1] = newName;
                        team.setPlayersArray(newNames);
                        mDb.updateTeam(team);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e2) {
                    /* 何もしない。*/
                }
            }
        }

        // 選手一覧を更新し、末尾の項目を選択。
        loadList();
        // Moves the list to its last row.
        getListView().setSelection(mAdapter.getCount() - 1);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String name = (String) l.getAdapter().getItem(position);
        
        // In tennis mode the first four rows (positions 0 to 3) are passed as not removable, and
        // every other tennis row is removable. Every team row is removable.
        toPlayerInfoActivity(name, position, !mIsTennis || (position >= 4));
    }
    
    /**
     * 選手情報画面へ遷移 
     */
    private void toPlayerInfoActivity(String playerName, int playerIndex, boolean removable) {
        // 選択位置を退避。
        if (0 < getListView().getCount()) {
            // Records the first visible row and its pixel offset from the top. The count check
            // keeps getChildAt(0) from being called on an empty list.
            mListPos = getListView().getFirstVisiblePosition();
            mListPosY = getListView().getChildAt(0).getTop();
        }

        // 選手情報画面へ遷移。
        Intent i = new Intent(this, TagSettingPlayerInfoActivity.class);
        // Copies all extras from this screen's intent, so the team name and ID travel on to the
        // info screen.
        i.putExtras(getIntent());   // 選手一覧画面が引き継いだ Intent を再度引き継ぐ。
        i.putExtra(getString(R.string.KEY_EX_TAG_PLAYERNAME), playerName);
        i.putExtra(getString(R.string.KEY_EX_TAG_PLAYERINDEX), playerIndex);
        i.putExtra(getString(R.string.KEY_EX_TAG_ISREMOVABLE), removable);
        
        // The result comes back to onActivityResult under REQUEST_CODE.
        startActivityForResult(i, REQUEST_CODE);
    }
    
    /**
     * 結果コードを受け取る。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE:
            if (RESULT_OK == resultCode) {
                // Rebuilds the adapter, because the info screen may have changed the stored names.
                loadList();

                // 選択位置を復旧。
                if (0 < getListView().getCount()) {
                    // Scrolls so the saved row sits at its saved pixel offset.
                    getListView().setSelectionFromTop(mListPos, mListPosY);
                }
            }
            break;
            
        default:
            break;
        }
    }

    /**
     * DB から選手リストを読み込み、リストを表示する。
     */
    private void loadList() {
        // DB から選手一覧を取得。
        String[] names = null;
        try {
            // The database object is created only on the first call and reused afterwards.
            if (null == mDb) mDb = new TagDatabase(getApplicationContext());
            if (null != mDb) {
                if (mIsTennis) {
                    names = mDb.getPlayerNames();
                } else {
                    TagDatabase.Team team = mDb.getTeam(mTeamId);
                    // A missing team leaves names null, which gives an empty list.
                    if (null != team) {
                        names = team.getPlayersArray();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // 選手数リミットを確認。
        int maxNumOfPlayers = this.getResources().getInteger(
                mIsTennis ? R.integer.tag_max_num_of_tennisplayers : R.integer.tag_max_num_of_players_of_a_team);

        int itemCount = 0;
        // The count is capped at the resource maximum. With a maximum of 12 and 15 stored names,
        // only the first 12 are shown; a null array shows nothing.
        if (names == null) {
            itemCount = 0;
        } else if (names.length <= maxNumOfPlayers) { // 最大数以下ならそのまま表示。
            itemCount = names.length;
        } else { // 最大数より多かったら、超過分は切り捨て
            itemCount = maxNumOfPlayers;
        }
        
        // リスト項目を追加。
        mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);
        for (int i = 0; i < itemCount; i++) {
            mAdapter.add(names[i]);
        }
        setListAdapter(mAdapter);
        
        // 追加ボタン押下可能状態を設定。
        mIbAdd.setEnabled(itemCount < maxNumOfPlayers);
    }
}
