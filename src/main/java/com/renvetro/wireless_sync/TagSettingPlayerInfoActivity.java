/*
 * Edits one player's name, shown as a single-row list that opens a text-input dialog. If the team
 * id extra is absent or -1, the screen works in tennis mode. In that mode the player is loaded
 * from TagDatabase by name, all tennis names are loaded to reject duplicates, and save or delete
 * also rewrites the matching name slots kept by TagPreferenceManager. Otherwise the player is
 * entry mPlayerIndex of the team's player array; save overwrites that entry and delete removes it.
 * mPlayer_Original keeps the name as it was on entry, so the old name can be matched. Each
 * successful save or delete returns RESULT_OK and finishes.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetro.wireless_sync.platform.database.TagDatabase;
import com.renvetro.wireless_sync.platform.dialog.TagTextInputDialog;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;
import com.renvetro.wireless_sync.platform.preference.TagPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * プレーヤー情報の編集画面。<br />
 * テニスの場合はプレーヤーをデータベースで、それ以外はチームのプレーヤー一覧で管理する。
 */
public class TagSettingPlayerInfoActivity extends ListActivity {

	// 定数
	// ----------------------------------------------------------------------
	
	private static final boolean D = false; // デバッグログ設定
	private static final String TAG = "EVERIO TagSettingPlayerInfoActivity";
	
	// 特別なチームID
	private static final int TENNIS_TEAMID = -1;	// -1ならテニス
	

	// フィールド
	// ----------------------------------------------------------------------
	
	private TagDatabase mDb;
	private PlayerInfoAdapter mPlayerInfoAdapter;

	/**
	 * Loaded only in tennis mode; it stays null otherwise, which turns off the duplicate-name
	 * check.
	 */
	private String[] mTennisPlayerList;
	
	// テニスかどうかのフラグ
	private boolean mIsTennis;

	private TagDatabase.Player	mPlayer;
	/**
	 * Snapshot taken in onCreate before any edit; delete and the preference updates match on its
	 * name, not the edited one.
	 */
	private TagDatabase.Player	mPlayer_Original;
	
	// 対象チームとチーム内のプレーヤー位置
	private int mPlayerIndex;
	/**
	 * A missing extra defaults to TENNIS_TEAMID, so an intent without a team id puts the screen in
	 * tennis mode.
	 */
	private int mTeamId;
	
	private Button mBtDel;
	private Button mBtSave;

	// ライフサイクル
	// ----------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_teaminfo);
		setTitle(R.string.SS416);
		
		mBtDel	= (Button)findViewById(R.id.Button_Delete);
		mBtSave = (Button)findViewById(R.id.Button_Save);
		
		// インテントデータの取得
		String playerName	= null;
		boolean isRemovable = false;
		
		Intent intent = getIntent();
		if (intent != null) {
			playerName	= intent.getStringExtra(	getString(R.string.KEY_EX_TAG_PLAYERNAME));
			// Defaults to index 0 when the extra is absent.
			mPlayerIndex= intent.getIntExtra(		getString(R.string.KEY_EX_TAG_PLAYERINDEX), 0);
			mTeamId		= intent.getIntExtra(		getString(R.string.KEY_EX_TAG_TEAMID), TENNIS_TEAMID);
			isRemovable	= intent.getBooleanExtra(	getString(R.string.KEY_EX_TAG_ISREMOVABLE), false);
		}
		
		// 必須データ
		mIsTennis = (mTeamId == TENNIS_TEAMID);
		
		if (mIsTennis) {
			// 登録済みのプレーヤーを取得する
			mPlayer = getPlayer(playerName);
		}
		// Reached in team mode always, since mPlayer is still unset there, and in tennis mode when
		// the name is not in the database or the lookup failed.
		if (mPlayer == null) {
			// 新規作成　->　名前をつける
			mPlayer			= new TagDatabase.Player();
			mPlayer.name	= playerName;
		}
		mPlayer_Original = mPlayer.copy();
		
		if (mIsTennis) {
			mTennisPlayerList = getTennisPlayerList();
		}
		
		// Delete is possible only when the caller passes the removable extra; save also needs a
		// valid name.
		mBtDel.setEnabled(isRemovable);
		mBtSave.setEnabled(isSaveButtonEnabled());
		
		mPlayerInfoAdapter = new PlayerInfoAdapter(this);
		
		// アイテムを追加
		String title = getString(R.string.SS448);
		// The only row, at position 0; onListItemClick and the dialog's OnDecide both rely on that
		// position.
		mPlayerInfoAdapter.add(new Info(title, mPlayer.name));
		
		// リストの設定
		setListAdapter(mPlayerInfoAdapter);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		IgnoreSleepPreference.setKeepScreen(this);
	}
	// ボタン
	// ----------------------------------------------------------------------
	
	public void onClick_Delete(View v) {
		
		// データベース準備
		if (mDb == null) {
			mDb = new TagDatabase(getApplicationContext());
		}
		if (mDb != null) {
			try {
				if (mIsTennis) {
					// テニス
					mDb.deletePlayer(mPlayer_Original);
					
					// SharedPreferencesの対応値
					if (mPlayer_Original.name != null) {
						// Doubles keeps four player slots and singles two team-name slots; each
						// slot holding the old name is cleared.
						if (TagPreferenceManager.getIsTennisDoubles(this)) {
							for (int i = 0; i < 4; i++) {
								if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTennisPlayer(this, i))) {
									TagPreferenceManager.setLocalTennisPlayer(this, i, null);
								}
							}
						} else {
							for (int i = 0; i < 2; i++) {
								if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTeamName(this, i))) {
									TagPreferenceManager.setLocalTeamName(this, i, null);
								}
							}
						}
					}
					
				} else {
					// チームを更新
					TagDatabase.Team team = mDb.getTeam(mTeamId);
					if (team != null) {
						String[] players = team.getPlayersArray();
						// If the index is past the end or the team has no players, nothing changes
						// but RESULT_OK is still returned.
						if (players != null && mPlayerIndex < players.length) {
							// 削除
							String[] newPlayers = null;
							// Removing the only player leaves the team with a null array rather
							// than an empty one.
							if (players.length <= 1) {
								// 空にする
								newPlayers = null;
								
							} else {
								// １つ減らして作成し、必要な情報を詰め替えする
								newPlayers = new String[players.length - 1];
								int k;
								// 削除する要素より前の要素はそのまま
								for (k = 0; k < mPlayerIndex; k++) {
									newPlayers[k] = players[k];
								}
								// 削除する要素より後の要素は1つ前に詰める
								for (k = mPlayerIndex; k < newPlayers.length; k++) {
									newPlayers[k] = players[k + 1];
								}
							}
							team.setPlayersArray(newPlayers);
							mDb.updateTeam(team);
						}
					}
				}
				// Reached only if no IOException occurred; on failure the stack trace is printed
				// and the screen stays open.
				setResult(Activity.RESULT_OK);
				finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onClick_Save(View v) {
		if (mDb == null) {
			mDb = new TagDatabase(getApplicationContext());
		}
		if (mDb != null && mPlayer != null) {
			try {
				if (mIsTennis) {
					// テニス
					// プレーヤ更新
					mDb.updatePlayer(mPlayer);
					
					// SharedPreferencesの対応値
					if (mPlayer_Original.name != null) {
						if (TagPreferenceManager.getIsTennisDoubles(this)) {
							for (int i = 0; i < 4; i++) {
								if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTennisPlayer(this, i))) {
									// Every slot that held the old name now holds the new one, so
									// the local match setup follows the rename.
									TagPreferenceManager.setLocalTennisPlayer(this, i, mPlayer.name);
								}
							}
						} else {
							for (int i = 0; i < 2; i++) {
								if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTeamName(this, i))) {
									TagPreferenceManager.setLocalTeamName(this, i, mPlayer.name);
								}
							}
						}
					}
					
				} else {
					// チームを更新
					TagDatabase.Team team = mDb.getTeam(mTeamId);
					if (team != null) {
						String[] players = team.getPlayersArray();
						if (players != null && mPlayerIndex < players.length) {
							// Overwrites the entry in place, then stores the whole array back into
							// the team.
							players[mPlayerIndex] = mPlayer.name;
							team.setPlayersArray(players);
							mDb.updateTeam(team);
						}
					}
				}
				setResult(Activity.RESULT_OK);
				finish();
			} catch (IOException e) {
				// On failure a toast shows the error and the screen stays open so the edit is not
				// lost.
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	// ListActivity
	// ----------------------------------------------------------------------

	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		// Only row 0 exists, so this is the single path to the name dialog.
		switch (position) {
		case 0:
			showDialog(DialogId.EDIT);
			break;
		}
	}


	// ダイアログ
	// ----------------------------------------------------------------------
	
	private interface DialogId {
		int EDIT		= 0;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DialogId.EDIT:
        	// 名前入力ダイアログ
        	dialog = createDialogEdit();
        	break;
        }
        return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DialogId.EDIT:
			((TagTextInputDialog)dialog).onPrepare(mPlayer.name, null);
			break;
		}
	}

	/**
	 * 名前入力のダイアログ。
	 * @return
	 */
	private Dialog createDialogEdit() {
		TagTextInputDialog.OnDecideListener onDecide = new TagTextInputDialog.OnDecideListener() {

			@Override
			public void OnDecide(TagTextInputDialog dialog, String text, String hint) {
				// Only the in-memory player and the row change here; nothing is stored until Save.
				// The save button is re-checked against the new name.
				mPlayer.name = text;
				mPlayerInfoAdapter.getItem(0).text2 = text;
				mPlayerInfoAdapter.notifyDataSetChanged();
				mBtSave.setEnabled(isSaveButtonEnabled());
			}
		};
		// The maximum name length comes from a resource integer and is passed to the dialog.
		int maxLength = getResources().getInteger(R.integer.tag_max_length_playername);
		TagTextInputDialog dialog = new TagTextInputDialog(this, maxLength);
		dialog.setTitle(R.string.SS448);
		dialog.setOnDecideListener(onDecide);
		return dialog;
	}
	

	// 内部メソッド
	// ----------------------------------------------------------------------
	
	/**
	 * 文字列でプレイヤーを検索する
	 * @param playerName
	 * @return
	 */
	private TagDatabase.Player getPlayer(String playerName){
		
		TagDatabase.Player player = null;
		// データベース準備
		if (mDb == null) {
			mDb = new TagDatabase(getApplicationContext());
		}
		if (mDb != null) {
			try {
				player = mDb.getPlayer(playerName);
			} catch (IOException e) {
				// On error the screen is asked to finish and null is returned; onCreate still goes
				// on and builds a new player.
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		return player;
	}
	
	/**
	 * プレイヤーのリストを取得する
	 * @return
	 */
	private String[] getTennisPlayerList() {
		String[] team = null;
		if (mDb == null) {
			mDb = new TagDatabase(getApplicationContext());
		}
		if (mDb != null) {
			try {
				team = mDb.getPlayerNames();
			} catch (IOException e) {
				// On error the screen finishes and the list stays null, which disables the
				// duplicate check.
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		return team;
	}
	
	/**
	 * テニスのプレーヤー一覧に同じ名前があるかどうか
	 * @param newName
	 * @return
	 */
	private boolean isContainsPlayerName(String newName) {
		// Always false in team mode. Names are compared exactly, so a different letter case counts
		// as a different name.
		if (mIsTennis && mTennisPlayerList != null) {
			for (String team : mTennisPlayerList) {
				if (team.equals(newName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 保存ボタンを有効にするかどうかをチェック
	 * @return
	 */
	private boolean isSaveButtonEnabled() {
		final boolean enabled;
		// With tennis names [Ann, Bob] and original Ann: typing Bob disables save as a duplicate,
		// typing Ann keeps it enabled because it is the player's own name, and an empty name
		// disables it.
		if (mPlayer == null 
				|| mPlayer.name == null 
				|| mPlayer.name.equals("") // 名前は必須
				|| (isContainsPlayerName(mPlayer.name) && mPlayer.name.equals(mPlayer_Original.name) == false)) {
			enabled = false;
		} else {
			enabled = true;
		}
		return enabled;
	}
	
	// 内部クラス
	// ----------------------------------------------------------------------
	
	private static class PlayerInfoAdapter  extends ArrayAdapter<Info> {

		private LayoutInflater mInflater;

		public PlayerInfoAdapter(Context context) {
			super(context, 0, new ArrayList<Info>());
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// 表示を生成
				v = mInflater.inflate(android.R.layout.simple_list_item_2, null);
			}
			
			TextView tv1 = (TextView)v.findViewById(android.R.id.text1);
			TextView tv2 = (TextView)v.findViewById(android.R.id.text2);
			// The hint shows in the value line while the name is empty.
			tv2.setHint(R.string.SS364);
			
			Info info = getItem(position);
			tv1.setText(info.text1);
			tv2.setText(info.text2);

			return v;
		}
		
	}
	
	/**
	 * One list row: a title and a value. The value is changed in place by the dialog's OnDecide
	 * before the list is refreshed.
	 */
	private static class Info {
		public Info(String t1, String t2) {
			text1 = t1;
			text2 = t2;
		}
		String text1;
		String text2;
	}
}
