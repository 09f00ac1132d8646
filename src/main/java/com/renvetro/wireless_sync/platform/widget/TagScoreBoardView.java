/*
 * Runs a two-team scoreboard screen that sends game events through a TagAction and redraws itself
 * from the status reports that come back. Before a game starts, the board shows a local setup:
 * rule, team or tennis player names, colours and game title, read from preferences and a
 * TagDatabase and saved back in onPause. Each user action sent through TagAction first disables
 * the action controls and registers an effect. A status report is posted to the handler, stored in
 * mState and drawn by dispGameState, which re-enables controls from the status flags. A tagging
 * report starts the registered effect. Tagging starts in onResume only if setHttpClientString was
 * called before it, and dialogs are managed Activity dialogs keyed by DialogId, so the host must
 * forward onCreateDialog and onPrepareDialog.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;
import com.renvetro.wireless_sync.TagSettingPlayerListActivity;
import com.renvetro.wireless_sync.TagSettingTeamListActivity;
import com.renvetro.wireless_sync.TagSettingTennisActivity;
import com.renvetro.wireless_sync.TagSettingTopActivity;
import com.renvetro.wireless_sync.middle.Remocon;
import com.renvetro.wireless_sync.middle.TagAction;
import com.renvetro.wireless_sync.middle.TagAction.ActionType;
import com.renvetro.wireless_sync.middle.TagRuler;
import com.renvetro.wireless_sync.platform.data.CssColor;
import com.renvetro.wireless_sync.platform.data.TagTypes.BoardType;
import com.renvetro.wireless_sync.platform.data.TagTypes.MarkType;
import com.renvetro.wireless_sync.platform.data.TagTypes.RuleConfig;
import com.renvetro.wireless_sync.platform.data.TagTypes.TagStatus;
import com.renvetro.wireless_sync.platform.database.TagDatabase;
import com.renvetro.wireless_sync.platform.dialog.TagScoreEditDialog;
import com.renvetro.wireless_sync.platform.dialog.TagTeamSelectDialog;
import com.renvetro.wireless_sync.platform.dialog.TagTeamSelectDialog.OnTeamSelectedListener;
import com.renvetro.wireless_sync.platform.dialog.TagTextInputDialog;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.preference.TagPreferenceManager;
import com.renvetro.wireless_sync.platform.preference.TagWallpaperPreference;
import com.renvetro.wireless_sync.platform.widget.TagEffector.EffectType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Listens to its own buttons, to the two team boards' score and table callbacks, and to TagAction
 * results through TagAction.Callback.
 */
public class TagScoreBoardView extends RelativeLayout implements View.OnClickListener, TagTeamBoardView.OnTeamBoardButtonsClickListener, TagAction.Callback {

	@SuppressWarnings("unused")
	private final static String TAG = "EVERIO TagScoreBoardView";
	@SuppressWarnings("unused")
	private final static boolean D = false;

	/**
	 * Sizes remoViews, which holds the record and pause control views handed to each new Remocon.
	 */
	private final static int REMOCON_COUNT = 2;

	/**
	 * Request codes for the settings activities; onActivityResult ignores the results.
	 */
	private final static int REQCODE_SETTING = 1;
	private final static int REQCODE_TEAMSETTING = 2;
	private final static int REQCODE_PLAYERSETTING = 3;
	private final static int REQCODE_TENNISSETTING = 4;

	/**
	 * Opaque red and blue in ARGB, used as team backgrounds when a team has no usable colour.
	 */
	private final static int TEAMCOLOR_DEF1 = 0xFFFF0000;
	private final static int TEAMCOLOR_DEF2 = 0xFF0000FF;

	
	/**
	 * A new Remocon is built in every onResume and dropped in onPause.
	 */
	private Remocon remocon;
	private HttpClientString httpctr;
	
	private ImageButton mIbGameStart;
	private ImageButton mIbGameEnd;
	private ImageButton mIbMark;
	private ImageButton mIbUndo;
	/**
	 * Index 0 pairs with teamId0 and index 1 with teamId1 of the status.
	 */
	private TagTeamBoardView[] mTbTeam = new TagTeamBoardView[2];
	private TextView mTvTitle;
	private TextView mTvFreeText;
	
	private TextView mTvMediaRemaining;
	private BatteryIconView mBiBatteryIcon;
	private TagEffector mEffector;
	private TagDatabase mDb;
	
	/**
	 * The mLocal fields hold the pre-game setup shown while no game is running; onPause writes the
	 * names, doubles flag, players and board type back to preferences.
	 */
	private String mLocalTeamName0;
	private String mLocalTeamName1;
	private RuleConfig mLocalRule;
	/**
	 * Four tennis player slots, filled only for tennis doubles: slots 0 and 2 form team 0, slots 1
	 * and 3 form team 1.
	 */
	private String[] mLocalTennisPlayers = new String[4];
	private boolean mLocalDoubles = false;
	private String mLocalDefaultGameTitle;
	private String mLocalGameTitle;
	/**
	 * Names from the database: player names for the Tennis board, team names otherwise; used to
	 * fill missing names and to fill the team select dialog.
	 */
	private String[] mLocalTeamList;
	
	/**
	 * Latest status from TagAction, replaced on the handler's thread; null until the first report,
	 * and isGameStarted reads null as no game.
	 */
	private TagStatus mState;
	private TagAction mTagAction;
	
	/**
	 * Created when the view is constructed, so messages run on that thread's looper.
	 */
	private Handler mHandler = new TagActionHandler(this);
	
	/**
	 * True between onResume and onPause; error dialogs are shown only while it is true.
	 */
	private boolean mIsActive = false;
	/**
	 * instantGrayout disables the same controls for every pattern.
	 */
	private enum GrayoutPattern {Mark, Undo, Init, Else};
	
	/**
	 * Holds the view only through a WeakReference, so queued messages do not keep the view alive.
	 */
	private static class TagActionHandler extends Handler {
		/**
		 * Message codes: STATE carries a TagStatus, TAG carries an ActionType.
		 */
		public static final int STATE = 0;
		public static final int TAG = 1;
		
		private WeakReference<TagScoreBoardView> mRef;
		
		/**
		 * Only a weak reference is held, so a queued message does not keep the view alive.
		 */
		public TagActionHandler(TagScoreBoardView ref) {
			mRef = new WeakReference<TagScoreBoardView>(ref);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// A collected view, or one whose onDestroy has cleared mEffector, ignores the message.
			TagScoreBoardView view = mRef.get();
			if (msg == null || view == null || view.mEffector == null) {
				return;
			}
			// msg.obj is cast by msg.what, so each sender must pair STATE with a TagStatus and TAG
			// with an ActionType.
			switch (msg.what) {
			case STATE:
				view.onDispStatusModified((TagStatus) msg.obj);
				break;
			case TAG:
				view.onDispTagging((ActionType) msg.obj);
				break;
				default:
			}
		}
	}

	/**
	 * Ids passed to Activity.showDialog and routed back through onCreateDialog and
	 * onPrepareDialog; onSaveInstanceState removes every id from 0 to MAXID.
	 */
	private interface DialogId {
		int TEAM_SELECT = 0;
		int SCORE_EDIT = 1;
		int TEAM_OPTION = 2;
		int GAME_END = 3;
		int UNDO_CHECK = 4;
		int ERROR_COMM = 5;
		int GAME_TITLE = 6;
		int FREE_TEXT = 7;
		int TEAM_OPTION_TENNIS = 8;
		int BOARD_TYPE = 9;
		int MARK_SELECT = 10;
		int GAME_OPTION = 11;
		int GAME_OPTION_TENNIS = 12;
		int MAXID = 12; // 最大のID を記入
	}
	
	/**
	 * Delegates to the two-argument constructor with no attributes.
	 */
	public TagScoreBoardView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates tag_scoreboard into this layout, then wires the children in onCreate.
	 */
	public TagScoreBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = inflate(context, R.layout.tag_scoreboard, this);
		onCreate(v);
	}
	
	/**
	 * Finds the child views and registers this view as their listener. mEffector is created here;
	 * onDestroy clears it, and the handler ignores messages after that.
	 */
	protected void onCreate(View v) {
		mIbGameStart = (ImageButton)findViewById(R.id.ImageButton_GameStart);
		mIbGameEnd = (ImageButton)findViewById(R.id.ImageButton_GameEnd);
		mIbMark = (ImageButton)findViewById(R.id.ImageButton_Mark);
		mIbUndo = (ImageButton)findViewById(R.id.ImageButton_Undo);
		mTbTeam[0] = (TagTeamBoardView)findViewById(R.id.TagTeamBoardView_TeamBoard00);
		mTbTeam[1] = (TagTeamBoardView)findViewById(R.id.TagTeamBoardView_TeamBoard01);
		mTvTitle = (TextView)findViewById(R.id.TextView_Title);
		mTvFreeText = (TextView)findViewById(R.id.TextView_FreeText);
		ImageButton ibMenu = (ImageButton)findViewById(R.id.ImageButton_ScoreSetting);
		ImageButton ibBack = (ImageButton)findViewById(R.id.ImageButton_Back);
		mIbGameStart.setOnClickListener(this);
		mIbGameEnd.setOnClickListener(this);
		mIbMark.setOnClickListener(this);
		mIbUndo.setOnClickListener(this);
		mTbTeam[0].setOnTeamBoardButtonsClickListener(this);
		mTbTeam[1].setOnTeamBoardButtonsClickListener(this);
		ibMenu.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		mEffector = new TagEffector(this);
		
		rec_view = (TagRecControlView)findViewById(R.id.TagRecControlView_Rec);
		pause_view = (TagRecPauseControlView)findViewById(R.id.TagRecPauseControlView_Pause);
		// The record view goes in slot 0 and the pause view in slot 1 of the array handed to
		// Remocon.
		remoViews[0] = rec_view;
		remoViews[1] = pause_view;
		
		mTvMediaRemaining = (TextView) findViewById(R.id.TextView_MediaRemaining);
		mBiBatteryIcon = (BatteryIconView) findViewById(R.id.BatteryIconView_StatusBattery);
	}
	
	private TagRecControlView rec_view;
	private TagRecPauseControlView pause_view;
	private final BaseRemoconView[] remoViews = new BaseRemoconView[REMOCON_COUNT];
	
	/**
	 * Builds a new TagAction on each call, with this view as its callback, and keeps the client
	 * for the Remocon built in onResume.
	 */
	public void setHttpClientString(HttpClientString hcs) {
		mTagAction = new TagAction(hcs, this, true);
		mTagAction.setLoadingInterval(getContext().getResources().getInteger(R.integer.tag_loading_interval));
		this.httpctr = hcs;
	}
	
	public void onResume() {
		mIsActive = true;
		
		// Android skips setBackgroundResource when the id matches the current one, so clearing it
		// with 0 first makes the wallpaper resource load again.
		this.setBackgroundResource(0);
		this.setBackgroundResource(TagWallpaperPreference.getBackgroundResourceId(getContext()));
		mLocalRule = TagPreferenceManager.getRuleConfig(getContext());
		mLocalDoubles = TagPreferenceManager.getIsTennisDoubles(getContext());
		// Saved players are loaded only for tennis doubles; otherwise the slots are cleared, so
		// setLocalTeamNames takes the team-name path.
		for(int teamNo = 0; teamNo < mLocalTennisPlayers.length; teamNo++) {
			if(mLocalRule.boardType == BoardType.Tennis && mLocalDoubles) {
				mLocalTennisPlayers[teamNo] = TagPreferenceManager.getLocalTennisPlayer(getContext(), teamNo);
			} else {
				mLocalTennisPlayers[teamNo] = null;
			}
		}
		mLocalTeamName0 = TagPreferenceManager.getLocalTeamName(getContext(), 0);
		mLocalTeamName1 = TagPreferenceManager.getLocalTeamName(getContext(), 1);
		// The local board is drawn with zero scores, and every action control stays disabled until
		// the first status report re-enables them.
		setBoardLocal();
		instantGrayout(GrayoutPattern.Init);
		
		// The overwrite-marker preference is read again on every resume, before TagAction starts.
		if (mTagAction != null) {
			boolean bOw = TagPreferenceManager.getIsOverwriteMark(getContext());
			mTagAction.setEnabledOverwriteMarker(bOw);
			mTagAction.start();
		}

		remocon = new Remocon(httpctr, remoViews, null);
	}

	/**
	 * Saves the local setup to preferences, then stops effects and TagAction so no callbacks
	 * arrive while paused.
	 */
	public void onPause() {
		mIsActive = false;
		// mLocalRule is null if onResume has not run yet, so the board type is saved only once a
		// rule has been loaded.
		if (mLocalRule != null) {
			TagPreferenceManager.setBoardType(getContext(),mLocalRule.boardType);
		}
		TagPreferenceManager.setLocalTeamName(getContext(), 0, mLocalTeamName0);
		TagPreferenceManager.setLocalTeamName(getContext(), 1, mLocalTeamName1);
		TagPreferenceManager.setIsTennisDoubles(getContext(), mLocalDoubles);
		for(int teamNo = 0; teamNo < mLocalTennisPlayers.length; teamNo++) {
			TagPreferenceManager.setLocalTennisPlayer(getContext(), teamNo, mLocalTennisPlayers[teamNo]);
		}

		mEffector.stopAnimationAll();
		if (mTagAction != null) {
			mTagAction.stop();
		}
		
		this.remocon = null;
	}

	/**
	 * Queued status and tagging messages are dropped, and the handler ignores later ones because
	 * mEffector is null. With mTagAction null, the tagging actions send nothing.
	 */
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		mTagAction = null;
		mEffector = null;
		this.httpctr = null;
	}

	/**
	 * Removes every managed dialog before the state is saved, so dialogs are rebuilt from current
	 * fields afterwards. removeDialog throws IllegalArgumentException for an id that was never
	 * created, and that exception is ignored.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		for (int id = 0; id <= DialogId.MAXID; id++) {
			try {
				((Activity)getContext()).removeDialog(id);
			} catch (IllegalArgumentException e) {
			}
		}
		return super.onSaveInstanceState();
	}
	
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}
	
	/**
	 * Results from the settings activities are not read here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Routes clicks from the menu, back, start, end, mark and undo buttons; end, mark and undo
	 * open confirmation or choice dialogs instead of acting at once.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton_ScoreSetting:
			Intent i = new Intent(getContext(), TagSettingTopActivity.class);
			// Tells the settings screen whether a game is running.
			String keyIsGameStarted = getContext().getString(R.string.KEY_EX_TAG_ISGAMESTART);
			i.putExtra(keyIsGameStarted, isGameStarted());
			((Activity)getContext()).startActivityForResult(i, REQCODE_SETTING);
			break;
		case R.id.ImageButton_Back:
			((Activity)getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.ImageButton_GameStart:
			// Game start sends the rule, names, players and colours shown on the boards, with each
			// team's colour taken from the database by its name.
			if (mTagAction != null) {
				RuleConfig rule = mTbTeam[0].getRuleConfig();
				String teamName0 = mTbTeam[0].getTeamName();
				String teamName1 = mTbTeam[1].getTeamName();
				String teamColor0 = getTeamColorFromDb(teamName0);
				String teamColor1 = getTeamColorFromDb(teamName1);
				String[] teamMember0 = mTbTeam[0].getPlayers(); 
				String[] teamMember1 = mTbTeam[1].getPlayers(); 
				String title = mTvTitle.getText().toString(); 
				// With no local game title set, the title sent is a default built from today's
				// date and the two team names; otherwise it is the title view's text.
				if (mLocalGameTitle == null || mLocalGameTitle.equals("")) {
					title = mLocalDefaultGameTitle;
				}
				if(mLocalGameTitle == null || mLocalGameTitle.equals("")) {
					title = generateDefaultGameTitle(teamName0, teamName1);
				}
				// Nothing is sent unless both names are present and differ, and in that case the
				// controls stay as they were.
				if(teamName0 != null && teamName1 != null) {
					if (!teamName0.equals(teamName1)) {
						if (mTagAction.gameStart(rule, title, teamName0, teamColor0, teamMember0, teamName1, teamColor1, teamMember1)) {
							// Controls stay disabled until the next status report, and the start
							// effect plays when the tagging report arrives.
							instantGrayout(GrayoutPattern.Else);
							mEffector.registAnimation(EffectType.GameStart);
						}
					}
				}
			}
			break;
		case R.id.ImageButton_GameEnd:
			((Activity)getContext()).showDialog(DialogId.GAME_END);
			break;
		case R.id.ImageButton_Mark:
			((Activity)getContext()).showDialog(DialogId.MARK_SELECT);
			break;
		case R.id.ImageButton_Undo:
			((Activity)getContext()).showDialog(DialogId.UNDO_CHECK);
			break;
			default:
		}
	}

	/**
	 * Handles a team board's add buttons: type 0 adds points, type 1 adds sets, type 2 adds a
	 * tennis point. The result is ignored until a status exists and TagAction is set.
	 */
	public void onClickAddScoreButtons(View v, int type, int value) {
		if (mState == null) {
			return;
		}
		if (mTagAction == null) {
			return;
		}
		// Any view other than board 0 counts as board 1, and the team id comes from the status,
		// not from the board.
		int s = (v.getId() == mTbTeam[0].getId()) ? (0) : (1); 
		int teamID = (s == 0) ? (mState.teamId0) : (mState.teamId1);
		if (type == 0) {
			// ポイント増加
			if(mTagAction.scoreAdd(teamID, value, false)) {
				instantGrayout(GrayoutPattern.Else);
				mEffector.registAnimation(EffectType.PointAdd, value);
			}
		} else if (type == 1) {
			// セット増加
			if(mTagAction.scoreAdd(teamID, 0, value, false)) {
				instantGrayout(GrayoutPattern.Else);
				mEffector.registAnimation(EffectType.SetAdd, value);
			}
		} else if(type == 2) {
			// テニス用ポイント増加
			TagRuler currRuler = new TagRuler(mState.rule, mState.teamScore0, mState.teamScore0_L2, mState.teamScore0_L3,
					mState.teamScore1, mState.teamScore1_L2, mState.teamScore1_L3);
			TagRuler prevRuler = new TagRuler(currRuler);
			currRuler.addPoint(s, value);
			// Only the highest level that changed is sent. For example, a point that wins a game
			// resets the point count and adds one game, so diffGame is 1 and only the game change
			// is sent.
			int diffSet = currRuler.getSet(s) - prevRuler.getSet(s);
			int diffGame = currRuler.getGame(s) - prevRuler.getGame(s);
			int diffPoint = currRuler.getPoint(s) - prevRuler.getPoint(s);
			// If no level changed, ret stays false, so nothing is grayed out and no effect is
			// registered.
			boolean ret = false;
			if(diffSet != 0) {
				ret = mTagAction.scoreAdd(teamID, 0, 0, diffSet, prevRuler.isTiebreak());	
			} else if(diffGame != 0) {
				ret = mTagAction.scoreAdd(teamID, 0, diffGame, prevRuler.isTiebreak());
			} else if(diffPoint != 0) {
				ret = mTagAction.scoreAdd(teamID, diffPoint, prevRuler.isTiebreak());
			}
			if(ret) {
				instantGrayout(GrayoutPattern.Else);
				// ポイント獲得時のエフェクト呼び出し
				EffectType effect = null;
				if(currRuler.isPlayEnd() && !prevRuler.isPlayEnd()) {
					effect = EffectType.TennisPlayEnd;
				} else if(currRuler.isMatchTiebreak() && !prevRuler.isMatchTiebreak()) {
					effect = EffectType.TennisMatchTiebreak;
				} else if(prevRuler.getSet(s) < currRuler.getSet(s)) {
					effect = EffectType.TennisSet;
				} else if(currRuler.isOrdinaryTiebreak() && !prevRuler.isOrdinaryTiebreak()) {
					effect = EffectType.TennisTiebreak;
				} else if(prevRuler.getGame(s) < currRuler.getGame(s)) {
					effect = EffectType.TennisGame;
				} else if(currRuler.isDeuce() && !prevRuler.isDeuce()) {
					effect = EffectType.TennisDeuce;
				} else if(currRuler.getPointTennisExp(s) < 0 && prevRuler.getPointTennisExp(s) >= 0) {
					effect = EffectType.TennisAdvantage;
				} else if(prevRuler.getPoint(s) < currRuler.getPoint(s)) {
					effect = EffectType.TennisPoint;
				}
				if(effect != null) {
					mEffector.registAnimation(effect, value);
				}
			}
		}
	}

	/**
	 * Tapping a score table during a game opens free text for tennis or the game option list
	 * otherwise, but only if the status allows scores or captions. With no game running, it opens
	 * the setup menu for the board type.
	 */
	public void onClickScoreTable(View v) {
		if (isGameStarted()) {
			if (mState != null) {
				if (mState.isEnabledScoreButton || mState.isEnabledCaptionButton) {
					if(mState.rule != null && mState.rule.boardType == BoardType.Tennis) {
						((Activity)getContext()).showDialog(DialogId.FREE_TEXT);
					} else {
						((Activity)getContext()).showDialog(DialogId.GAME_OPTION);
					}
				}
			}
		} else {
			// Refreshing the local board first reloads the team list, so the setup dialogs see the
			// current database contents; it also resets the shown scores to zero.
			setBoardLocal();
			if (mLocalRule.boardType == BoardType.Tennis) {
				((Activity)getContext()).showDialog(DialogId.TEAM_OPTION_TENNIS);
			} else {
				((Activity)getContext()).showDialog(DialogId.TEAM_OPTION);
			}
		}
	}
	
	/**
	 * Builds a dialog on the first showDialog for each id; an unknown id returns null.
	 */
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dlg = null;
		switch (id) {
		case DialogId.TEAM_SELECT: dlg = createDialogTeamSelect(id, args); break;
		case DialogId.SCORE_EDIT: dlg = createDialogScoreEdit(id, args); break;
		case DialogId.TEAM_OPTION: dlg = createDialogTeamOption(id, args); break;
		case DialogId.GAME_END: dlg = createDialogGameEnd(id, args); break;
		case DialogId.UNDO_CHECK: dlg = createDialogUndoCheck(id, args); break;
		case DialogId.ERROR_COMM: dlg = createDialogErrorAlert(id, args); break;
		case DialogId.GAME_TITLE: dlg = createDialogGameTitle(id, args); break;
		case DialogId.FREE_TEXT: dlg = createDialogFreeText(id, args); break;
		case DialogId.TEAM_OPTION_TENNIS: dlg = createDialogTeamOptionForTennis(id, args); break;
		case DialogId.BOARD_TYPE: dlg = createDialogBoardType(id, args); break;
		case DialogId.MARK_SELECT: dlg = createDialogMarkSelect(id, args); break;
		case DialogId.GAME_OPTION: dlg = createDialogGameOption(id, args); break;
		case DialogId.GAME_OPTION_TENNIS: dlg = createDialogGameOptionForTennis(id, args); break;
		}
		return dlg;
	}

	/**
	 * Called on every showDialog, so these dialogs show current values each time; other ids keep
	 * the state they had when created.
	 */
	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DialogId.TEAM_SELECT: prepareDialogTeamSelect(id, dialog, args); break;
		case DialogId.SCORE_EDIT: prepareDialogScoreEdit(id, dialog, args); break;
		case DialogId.GAME_END: prepareDialogGameEnd(id, dialog, args); break;
		case DialogId.GAME_TITLE: prepareDialogGameTitle(id, dialog, args); break;
		case DialogId.FREE_TEXT: prepareDialogFreeText(id, dialog, args); break;
		case DialogId.BOARD_TYPE: prepareDialogBoardType(id, dialog, args); break;
		}
	}

	/**
	 * Holds the names chosen in the team select dialog. In doubles, each team name is made from
	 * two players cut to the doubles name length, for example "Alpha" and "Bravo" with a limit of
	 * 3 give "Alp&Bra".
	 */
	private Dialog createDialogTeamSelect(int id, Bundle args) {
		final TagTeamSelectDialog dlg = new TagTeamSelectDialog(getContext());
		dlg.setOnTeamSelectedListener(new OnTeamSelectedListener() {
			public void OnTeamSelected(String teamName0, String teamName1,
					String teamName2, String teamName3, boolean isDoubles) {
				mLocalDoubles = isDoubles;
				if(mLocalDoubles) {
					mLocalTennisPlayers[0] = teamName0;
					mLocalTennisPlayers[1] = teamName1;
					mLocalTennisPlayers[2] = teamName2;
					mLocalTennisPlayers[3] = teamName3;
					int plLen = getContext().getResources().getInteger(R.integer.tag_max_length_doubles_playername);
					mLocalTeamName0 = trimString(mLocalTennisPlayers[0], plLen)+"&"+trimString(mLocalTennisPlayers[2], plLen);
					mLocalTeamName1 = trimString(mLocalTennisPlayers[1], plLen)+"&"+trimString(mLocalTennisPlayers[3], plLen);
				} else {
					mLocalTeamName0 = teamName0;
					mLocalTeamName1 = teamName1;
				}
				setBoardLocal();
			}
		});
		return dlg;
	}

	/**
	 * Rows map by index to the listener branches: board type, team select, team registration
	 * activity, game title.
	 */
	private Dialog createDialogTeamOption(int id, Bundle args) {
		CharSequence[] items = new CharSequence[] {
				getContext().getString(R.string.SS406), // "種目メニュー",
				getContext().getString(R.string.SS300), // "チーム名を変更",
				getContext().getString(R.string.SS302), // "チーム登録",
				getContext().getString(R.string.SS405), // "試合名を変更",
		};
		DialogInterface.OnClickListener h = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					((Activity)getContext()).showDialog(DialogId.BOARD_TYPE);
				} else if (which == 1) {
					((Activity)getContext()).showDialog(DialogId.TEAM_SELECT);
				} else if (which == 2) {
					Intent i = new Intent(getContext(), TagSettingTeamListActivity.class); 
					((Activity)getContext()).startActivityForResult(i, REQCODE_TEAMSETTING);
				} else if (which == 3) {
					((Activity)getContext()).showDialog(DialogId.GAME_TITLE);
				}
			}
		};
		Dialog dlg = new AlertDialog.Builder(getContext()).setItems(items, h).create();
		return dlg;
	}

	/**
	 * Same as the team menu, with player registration and a tennis settings activity at rows 2 and
	 * 3 and the game title moved to row 4.
	 */
	private Dialog createDialogTeamOptionForTennis(int id, Bundle args) {
		CharSequence[] items = new CharSequence[] {
				getContext().getString(R.string.SS406), // "種目メニュー",
				getContext().getString(R.string.SS415), // "選手名を変更（ダブルス設定）",
				getContext().getString(R.string.SS416), // "選手登録",
				getContext().getString(R.string.SS417), // "ゲーム設定",
				getContext().getString(R.string.SS405), // "試合名を変更",
		};
		DialogInterface.OnClickListener h = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					((Activity)getContext()).showDialog(DialogId.BOARD_TYPE);
				} else if (which == 1) {
					((Activity)getContext()).showDialog(DialogId.TEAM_SELECT);
				} else if (which == 2) {
					Intent i = new Intent(getContext(), TagSettingPlayerListActivity.class); 
					((Activity)getContext()).startActivityForResult(i, REQCODE_PLAYERSETTING);
				} else if (which == 3) {
					Intent i = new Intent(getContext(), TagSettingTennisActivity.class); 
					((Activity)getContext()).startActivityForResult(i, REQCODE_TENNISSETTING);
				} else if (which == 4) {
					((Activity)getContext()).showDialog(DialogId.GAME_TITLE);
				}
			}
		};
		Dialog dlg = new AlertDialog.Builder(getContext()).setItems(items, h).create();
		return dlg;
	}
	
	/**
	 * The edit dialog returns absolute values, and only changes are sent. Without sets, score
	 * differences are sent, for example status 3 and entered 5 send +2. With sets, set differences
	 * are sent together with the absolute scores.
	 */
	private Dialog createDialogScoreEdit(int id, Bundle args) {
		final TagScoreEditDialog dlg = new TagScoreEditDialog(getContext());
		dlg.setOnDecideListener(new TagScoreEditDialog.OnDecideListener() {
			public void OnDecide(int set0, int score0, int set1, int score1) {
				if (mState == null) {
					return;
				}
				if (mTagAction == null) {
					return;
				}
				if (mState.rule != null && mState.rule.boardType == BoardType.NoSet) {
					// セット無し
					if ((score0 != mState.teamScore0) || (score1 != mState.teamScore1)) {
						int diffScore0 = score0 - mState.teamScore0;
						int diffScore1 = score1 - mState.teamScore1;
						if (mTagAction.scoreEdit(mState.teamId0, diffScore0, mState.teamId1, diffScore1)) {
							instantGrayout(GrayoutPattern.Else);
							mEffector.registAnimation(EffectType.General);
						}
					}
				} else {
					// セットあり
					if ((score0 != mState.teamScore0) || (score1 != mState.teamScore1) ||
							(set0 != mState.teamScore0_L2) || (set1 != mState.teamScore1_L2)) {
						int diffSet0 = set0 - mState.teamScore0_L2;
						int diffSet1 = set1 - mState.teamScore1_L2;
						if (mTagAction.scoreEdit(mState.teamId0, diffSet0, score0, mState.teamId1, diffSet1, score1)) {
							instantGrayout(GrayoutPattern.Else);
							mEffector.registAnimation(EffectType.General);
						}
					}
				}
			}
		});
		return dlg;
	}
	
	/**
	 * The checkbox choice is saved to preferences when Yes is pressed, whether or not gameEnd
	 * succeeds. onDispTagging reads it later to press the pause control.
	 */
	private Dialog createDialogGameEnd(int id, Bundle args) {
		DialogInterface.OnClickListener hPositive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mTagAction != null) {
					if (mTagAction.gameEnd()) {
						instantGrayout(GrayoutPattern.Else);
						mEffector.registAnimation(EffectType.GameEnd);
					}
				}
				boolean isChecked = mCbGameEndCheck.isChecked();
				TagPreferenceManager.setIsRecPauseWhenGameEnd(getContext(), isChecked);
			}
		};
		// The checkbox is kept in a field because prepareDialogGameEnd resets it before each
		// showing, and creation always comes before the first prepare.
		mCbGameEndCheck = new CheckBox(getContext());
		mCbGameEndCheck.setText(R.string.SS478); // 「タグミスが無いか確認してください　撮影を停止」
		mCbGameEndCheck.setChecked(true);
		Dialog dlg = new AlertDialog.Builder(getContext()).
	        setTitle(R.string.SS268). // 「試合終了」
	        setMessage(R.string.SS284). // 「試合を終了します。よろしいですか？」
	        setView(mCbGameEndCheck). // チェックボックス
	        setPositiveButton(R.string.SS16, hPositive). // 「はい」
	        setNegativeButton(R.string.SS17, null). // 「いいえ」
	        create();
		return dlg;
	}
	private CheckBox mCbGameEndCheck;
	
	/**
	 * After a confirmed undo, the controls are disabled and an effect is registered with no type;
	 * onDispTagging starts no animation for Undo.
	 */
	private Dialog createDialogUndoCheck(int id, Bundle args) {
		DialogInterface.OnClickListener hPositive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mTagAction != null) {
					if (mTagAction.undo()) {
						instantGrayout(GrayoutPattern.Undo);
						mEffector.registAnimation(null);
					}
				}
			}
		};
		Dialog dlg = new AlertDialog.Builder(getContext()).
	        setTitle(R.string.SS324). // 「直前のタグ付けを取り消しますか？」
	        setPositiveButton(R.string.SS16, hPositive). // 「はい」
	        setNegativeButton(R.string.SS17, null). // 「いいえ」
	        create();
		return dlg;
	}
	
	/**
	 * A single OK button with no action; onError and the failed callbacks show it only while the
	 * view is active.
	 */
	private Dialog createDialogErrorAlert(int id, Bundle args) {
		Dialog dlg = new AlertDialog.Builder(getContext()).
	        setTitle(R.string.SS306). // 「通信エラーが発生しました。」
	        setPositiveButton(R.string.SS16, null). // 「はい」
	        create();
		return dlg;
	}
	
	/**
	 * The entered title becomes the local title and goes straight to the title view, whose hint
	 * shows the default title.
	 */
	private Dialog createDialogGameTitle(int id, Bundle args) {
		TagTextInputDialog.OnDecideListener h = new TagTextInputDialog.OnDecideListener() {
			public void OnDecide(TagTextInputDialog dlg, String text, String option) {
				mLocalGameTitle = text;
				setLocalGameTitle();
			}
		};
		int maxLength = getResources().getInteger(R.integer.tag_max_length_gametitle);
		TagTextInputDialog dlg = new TagTextInputDialog(getContext(), maxLength);
		dlg.setTitle(R.string.SS405); // 試合名の入力画面
		dlg.setOnDecideListener(h);
		return dlg;
	}

	/**
	 * A null entry is sent as an empty caption.
	 */
	private Dialog createDialogFreeText(int id, Bundle args) {
		TagTextInputDialog.OnDecideListener h = new TagTextInputDialog.OnDecideListener() {
			public void OnDecide(TagTextInputDialog dlg, String text, String option) {
				String caption = (text != null) ? (text) : (new String());
				if (mTagAction != null) {
					if(mTagAction.caption(caption)) {
						instantGrayout(GrayoutPattern.Else);
						mEffector.registAnimation(EffectType.General);
					}
				}
			}
		};
		int maxLength = getResources().getInteger(R.integer.tag_max_length_freetext);
		TagTextInputDialog dlg = new TagTextInputDialog(getContext(), maxLength);
		dlg.setTitle(R.string.SS410); // フリーテキストの入力
		dlg.setOnDecideListener(h);
		return dlg;
	}

	/**
	 * Lists the board types from BoardType's string resources. The chosen row becomes the board
	 * type, and an index BoardType rejects falls back to WithSet.
	 */
	private Dialog createDialogBoardType(int id, Bundle args) {
		int[] strResIds = BoardType.getStrResIds();
		CharSequence[] items = new CharSequence[strResIds.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = getContext().getText(strResIds[i]);
		}
		DialogInterface.OnClickListener h = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Single-choice lists do not close when a row is picked, so the dialog is
				// dismissed here.
				dialog.dismiss();
				try {
					mLocalRule.boardType = BoardType.valueOf(which);
				} catch (IllegalArgumentException e) {
					mLocalRule.boardType = BoardType.WithSet;
				}
				// Switching the board type clears doubles, players and team names, so
				// setBoardLocal loads the matching list and fills the names again from it.
				mLocalDoubles = false;
				for(int teamNo = 0; teamNo < mLocalTennisPlayers.length; teamNo++) {
					mLocalTennisPlayers[teamNo] = null;
				}
				mLocalTeamName0 = null;
				mLocalTeamName1 = null;
				setBoardLocal();
			}
		};
		Dialog dlg = new AlertDialog.Builder(getContext()).
			setSingleChoiceItems(items, 0, h).
			create();
		return dlg;
	}

	/**
	 * Maps the chosen row to a MarkType, falling back to Free. After a successful mark it
	 * registers the matching effect, or the generic Mark effect for any type not listed.
	 */
	private Dialog createDialogMarkSelect(int id, Bundle args) {
		int[] strResIds = MarkType.getStrResIds();
		CharSequence[] items = new CharSequence[strResIds.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = getContext().getText(strResIds[i]);
		}
		DialogInterface.OnClickListener h = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MarkType markerType = MarkType.Free;
				try {
					markerType = MarkType.valueOf(which);
				} catch (IllegalArgumentException e) {
					markerType = MarkType.Free;
				}
				if (mTagAction != null) {
					if (mTagAction.mark(markerType)) {
						instantGrayout(GrayoutPattern.Mark);
						EffectType effect;
						switch(markerType) {
						case Good: effect = EffectType.MarkGood; break;
						case Check: effect = EffectType.MarkCheck; break;
						case Free: effect = EffectType.MarkFree; break;
						case Subst: effect = EffectType.MarkSubst; break;
						case Goal: effect = EffectType.MarkGoal; break;
						case Homerun: effect = EffectType.MarkHomerun; break;
						case Ace: effect = EffectType.MarkAce; break;
						case Win: effect = EffectType.MarkWin; break;
						case Fineplay: effect = EffectType.MarkFineplay; break;
						default: effect = EffectType.Mark; break;
						}
						mEffector.registAnimation(effect);
					}
				}
			}
		};
		Dialog dlg = new AlertDialog.Builder(getContext()).
			setItems(items, h).
			create();
		return dlg;
	}

	/**
	 * Row 0 opens score edit and row 1 opens free text. The status flags are checked again at
	 * click time because a newer status may have arrived since the menu opened.
	 */
	private Dialog createDialogGameOption(int id, Bundle args) {
		CharSequence[] items = new CharSequence[] {
				getContext().getString(R.string.SS311),
				getContext().getString(R.string.SS410)
		};
		DialogInterface.OnClickListener h = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (mState.isEnabledScoreButton) {
						((Activity)getContext()).showDialog(DialogId.SCORE_EDIT);
					}
					break;
				case 1:
					if (mState.isEnabledCaptionButton) {
						((Activity)getContext()).showDialog(DialogId.FREE_TEXT);
					}
					break;
				default:
					break;
				}
			}
		};
		AlertDialog dlg = new AlertDialog.Builder(getContext()).
			setItems(items, h).
			create();
		return dlg;
	}

	/**
	 * Tennis menu with a single free text row, opened only while captions are allowed.
	 */
	private Dialog createDialogGameOptionForTennis(int id, Bundle args) {
		CharSequence[] items = new CharSequence[] {
				getContext().getString(R.string.SS410)
		};
		DialogInterface.OnClickListener h = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (mState.isEnabledCaptionButton) {
						((Activity)getContext()).showDialog(DialogId.FREE_TEXT);
					}
					break;
				case 1:
					if (mState.isEnabledScoreButton) {
						((Activity)getContext()).showDialog(DialogId.SCORE_EDIT);
					}
					break;
				default:
					break;
				}
			}
		};
		AlertDialog dlg = new AlertDialog.Builder(getContext()).
			setItems(items, h).
			create();
		return dlg;
	}

	/**
	 * Runs only once a team list has been loaded. Tennis doubles passes the four player slots;
	 * every other case passes the two team names with no third or fourth name.
	 */
	private void prepareDialogTeamSelect(int id, Dialog dialog, Bundle args) {
		if (mLocalTeamList != null) {
			TagTeamSelectDialog dlg = (TagTeamSelectDialog)dialog;
			boolean isTennis = false;
			if(mLocalRule.boardType == BoardType.Tennis) {
				isTennis = true;
			}
			if(isTennis && mLocalDoubles) {
				dlg.onPrepare(mLocalTeamList,
						mLocalTennisPlayers[0], mLocalTennisPlayers[1], mLocalTennisPlayers[2], mLocalTennisPlayers[3],
						isTennis, mLocalDoubles);
			} else {
				dlg.onPrepare(mLocalTeamList,
						mLocalTeamName0, mLocalTeamName1, null, null,
						isTennis, mLocalDoubles);
			}
		}
	}

	/**
	 * Starts from the local names, zero scores and local board type, then uses the status values
	 * when a status exists. The dialog shows set fields unless the board type is NoSet.
	 */
	private void prepareDialogScoreEdit(int id, Dialog dialog, Bundle args) {
		TagScoreEditDialog dlg = (TagScoreEditDialog)dialog;
		BoardType boardType = mLocalRule.boardType;
		String teamName0 = mLocalTeamName0;
		String teamName1 = mLocalTeamName1;
		int set0 = 0;
		int set1 = 0;
		int score0 = 0;
		int score1 = 0;
		if (mState != null) {
			teamName0 = mState.teamName0;
			teamName1 = mState.teamName1;
			score0 = mState.teamScore0;
			score1 = mState.teamScore1;
			set0 = mState.teamScore0_L2;
			set1 = mState.teamScore1_L2;
			if (mState.rule != null) {
				boardType = mState.rule.boardType;
			}
		}
		dlg.onPrepare(boardType != BoardType.NoSet,
				teamName0, set0, score0, teamName1, set1, score1);
	}
	
	/**
	 * The checkbox starts from the saved preference and can be changed only while the status says
	 * video is recording.
	 */
	private void prepareDialogGameEnd(int id, Dialog dialog, Bundle args) {
		boolean isChecked = TagPreferenceManager.getIsRecPauseWhenGameEnd(getContext());
		mCbGameEndCheck.setChecked(isChecked); 
		boolean enabled = (mState != null) && mState.videoRec;
		mCbGameEndCheck.setEnabled(enabled); 
	}
	
	/**
	 * Shows the current local title, with the generated default as the second argument.
	 */
	private void prepareDialogGameTitle(int id, Dialog dialog, Bundle args) {
		TagTextInputDialog dlg = (TagTextInputDialog)dialog;
		dlg.onPrepare(mLocalGameTitle, mLocalDefaultGameTitle);
	}

	/**
	 * Starts from the caption in the current status.
	 */
	private void prepareDialogFreeText(int id, Dialog dialog, Bundle args) {
		TagTextInputDialog dlg = (TagTextInputDialog)dialog;
		dlg.onPrepare(mState.caption, getContext().getString(R.string.SS410));
	}

	/**
	 * Checks row 0, 1 or 2 for WithSet, NoSet or Tennis; any other type leaves row 0.
	 */
	private void prepareDialogBoardType(int id, Dialog dialog, Bundle args) {
		int index = 0;
		switch (mLocalRule.boardType) {
		case WithSet: index = 0; break;
		case NoSet: index = 1; break;
		case Tennis: index = 2; break;
		}
		AlertDialog dlg = (AlertDialog)dialog;
		dlg.getListView().setItemChecked(index, true);
	}

	/**
	 * The order matters: the rule decides which list setTeamListAdapter loads, the list fills any
	 * missing names, and the colours and default title read those names. Both boards are reset to
	 * zero scores.
	 */
	private void setBoardLocal() {
		setRuleConfig(mLocalRule);
		setTeamListAdapter();
		setLocalTeamNames();
		setLocalTeamColor();
		setLocalGameTitle();
		setLocalDefaultGameTitle();
		mTbTeam[0].setScore(0, 0, 0);
		mTbTeam[1].setScore(0, 0, 0);
	}

	/**
	 * Both boards always get the same rule.
	 */
	private void setRuleConfig(RuleConfig rule) {
		mTbTeam[0].setRuleConfig(rule);
		mTbTeam[1].setRuleConfig(rule);
	}
	
	/**
	 * Opens the database on first use. On IOException the previous list stays in place.
	 */
	private void setTeamListAdapter() {
		try {
			if (mDb == null) {
				mDb = new TagDatabase(getContext());
			}
			if (mDb != null) {
				if(mLocalRule.boardType == BoardType.Tennis) {
					mLocalTeamList = mDb.getPlayerNames();
				} else {
					mLocalTeamList = mDb.getTeamNames();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills any missing names from the loaded list, shows them, and sets the players of each
	 * board.
	 */
	private void setLocalTeamNames() {
		if(mLocalRule.boardType == BoardType.Tennis && mLocalDoubles) {
			// 名前が無いときはチーム名一覧から設定
			for(int teamNo = 0; teamNo < mLocalTennisPlayers.length; teamNo++) {
				if(mLocalTennisPlayers[teamNo] == null) {
					mLocalTennisPlayers[teamNo] = getUnusedPlayerName();
				}
			}
			int plLen = getContext().getResources().getInteger(R.integer.tag_max_length_doubles_playername);
			mLocalTeamName0 = trimString(mLocalTennisPlayers[0], plLen)+"&"+trimString(mLocalTennisPlayers[2], plLen);
			mLocalTeamName1 = trimString(mLocalTennisPlayers[1], plLen)+"&"+trimString(mLocalTennisPlayers[3], plLen);
		} else {
			// チーム名が無いときはチーム名一覧から設定
			if (mLocalTeamName0 == null) {
				mLocalTeamName0 = getUnusedTeamName();
			}
			if (mLocalTeamName1 == null) {
				mLocalTeamName1 = getUnusedTeamName();
			}
		}
		mTbTeam[0].setTeamName(mLocalTeamName0);
		mTbTeam[1].setTeamName(mLocalTeamName1);
		String[] members0, members1;
		// Tennis singles lists the team name itself as the only player; other boards take members
		// from the team's database record, or null when there is none.
		if(mLocalRule.boardType == BoardType.Tennis) {
			if(mLocalDoubles == false) {
				members0 = new String[] {mLocalTeamName0};
				members1 = new String[] {mLocalTeamName1};
			} else {
				members0 = new String[] {mLocalTennisPlayers[0], mLocalTennisPlayers[2]};
				members1 = new String[] {mLocalTennisPlayers[1], mLocalTennisPlayers[3]};
			}
		} else {
			members0 = getTeamMembersFromDb(mLocalTeamName0);
			members1 = getTeamMembersFromDb(mLocalTeamName1);
		}
		mTbTeam[0].setPlayers(members0);
		mTbTeam[1].setPlayers(members1);
	}

	/**
	 * Returns the first listed name not already in a player slot, or null. Because slots are
	 * filled in order, a list [A, B, C] with all slots empty gives A, B, C and then null.
	 */
	private String getUnusedPlayerName() {
		if (mLocalTeamList != null) {
			for (String name : mLocalTeamList) {
				if (name != null && !Arrays.asList(mLocalTennisPlayers).contains(name)) {
					return name;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first listed name that matches neither team name, or null. With both names
	 * empty, team 0 gets the first entry and team 1 the next one that differs from it.
	 */
	private String getUnusedTeamName() {
		if (mLocalTeamList != null) {
			for (int i = 0; i < mLocalTeamList.length; i++) {
				if (mLocalTeamList[i] != null) {
					if (!(mLocalTeamList[i].equals(mLocalTeamName0)) && !(mLocalTeamList[i].equals(mLocalTeamName1))) {
						return mLocalTeamList[i]; 
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The board text colour uses the database string as it is. For the background, a missing
	 * colour is replaced: both missing gives red and blue; one missing gives blue if the other
	 * team's colour is warm, red otherwise.
	 */
	private void setLocalTeamColor() {
		String teamColorStr0, teamColorStr1;
		teamColorStr0 = getTeamColorFromDb(mLocalTeamName0);
		teamColorStr1 = getTeamColorFromDb(mLocalTeamName1);
		mTbTeam[0].setTeamColor(teamColorStr0);
		mTbTeam[1].setTeamColor(teamColorStr1);
		int teamColor0 = parseColor(teamColorStr0);
		int teamColor1 = parseColor(teamColorStr1);
		if(teamColor0 == 0 && teamColor1 == 0) {
			teamColor0 = TEAMCOLOR_DEF1;
			teamColor1 = TEAMCOLOR_DEF2;
		} else if(teamColor0 == 0) {
			if(CssColor.isWarm(teamColor1)) {
				teamColor0 = TEAMCOLOR_DEF2;
			} else {
				teamColor0 = TEAMCOLOR_DEF1;
			}
		} else if(teamColor1 == 0) {
			if(CssColor.isWarm(teamColor0)) {
				teamColor1 = TEAMCOLOR_DEF2;
			} else {
				teamColor1 = TEAMCOLOR_DEF1;
			}
		}
		mTbTeam[0].setBackgroundColor(teamColor0);
		mTbTeam[1].setBackgroundColor(teamColor1);
	}

	/**
	 * Returns 0 when CssColor cannot parse the string; callers treat 0 as no colour, so a string
	 * that parses to 0 counts as missing too.
	 */
	private int parseColor(String colorStr) {
		int color = 0;
		try {
			color = CssColor.parseColor(colorStr);
		} catch (IllegalArgumentException e) {
		}
		return color;
	}

	/**
	 * Leaves null and short strings as they are; otherwise keeps the first length characters, for
	 * example "Scoreboard" with length 5 gives "Score".
	 */
	private String trimString(String str, int length) {
		if(str != null && str.length() > length) {
			str = str.substring(0,  length);
		}
		return str;
	}
	
	/**
	 * Sets the text only; an empty title leaves the default hint visible.
	 */
	private void setLocalGameTitle() {
		mTvTitle.setText(mLocalGameTitle);
	}
	
	/**
	 * Recomputes the default from the current local names and shows it as the title hint.
	 */
	private void setLocalDefaultGameTitle() {
		mLocalDefaultGameTitle = generateDefaultGameTitle(mLocalTeamName0, mLocalTeamName1);
		mTvTitle.setHint(mLocalDefaultGameTitle);
	}

	/**
	 * Builds "yyyy.MM.dd A - B" from today's date and cuts it to the game-title length limit.
	 * Locale.US keeps the date digits in ASCII.
	 */
	private String generateDefaultGameTitle(String teamName0, String teamName1) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
		String ddtt = String.format("%s %s - %s", sdf.format(new Date()), teamName0, teamName1);
		int maxLength = getResources().getInteger(R.integer.tag_max_length_gametitle);
		return trimString(ddtt, maxLength);
	}
	
	private void setFreeText(String text) {
		mTvFreeText.setText(text);
	}

	/**
	 * Returns the team's colour string from the database, or null when the database cannot be
	 * opened or the team is not found.
	 */
	private String getTeamColorFromDb(String teamName) {
		TagDatabase.Team team = null;
		try {
			if (mDb == null) {
				mDb = new TagDatabase(getContext());
			}
			if (mDb != null) {
				team = mDb.getTeam(teamName);
			}
		} catch (IOException e) {
		}
		return (team == null) ? (null) : (team.color);
	}
	
	/**
	 * Same lookup as for colour, returning the team's players instead.
	 */
	private String[] getTeamMembersFromDb(String teamName) {
		TagDatabase.Team team = null;
		try {
			if (mDb == null) {
				mDb = new TagDatabase(getContext());
			}
			if (mDb != null) {
				team = mDb.getTeam(teamName);
			}
		} catch (IOException e) {
		}
		return (team == null) ? (null): (team.getPlayersArray());
	}

	/**
	 * Disables all action buttons, add buttons and score tables. Only dispGameState enables them
	 * again, when the next status arrives.
	 */
	private void instantGrayout(GrayoutPattern pattern) {
		switch (pattern) {
		case Init:
		case Undo:
		case Mark:
		case Else:
		default:
			mIbUndo.setEnabled(false);
			mIbGameStart.setEnabled(false);
			mIbGameEnd.setEnabled(false);
			mIbMark.setEnabled(false);
			mTbTeam[0].setAddScoreButtonsEnabled(false);
			mTbTeam[1].setAddScoreButtonsEnabled(false);
			mTbTeam[0].setScoreTableEnabled(false);
			mTbTeam[1].setScoreTableEnabled(false);
			break;
		}
	}

	/**
	 * Uses the colours from the status; a colour missing there is looked up in the database by the
	 * status team name, and then the same red and blue fallback as the local board is applied.
	 */
	private void setCamsTeamColor() {
		mTbTeam[0].setTeamColor(mState.teamColor0);
		mTbTeam[1].setTeamColor(mState.teamColor1);
		int teamColor0 = parseColor(mState.teamColor0);
		int teamColor1 = parseColor(mState.teamColor1);
		if(teamColor0 == 0) {
			teamColor0 = parseColor(getTeamColorFromDb(mState.teamName0));
		}
		if(teamColor1  == 0) {
			teamColor1 = parseColor(getTeamColorFromDb(mState.teamName1));
		}
		if(teamColor0 == 0 && teamColor1 == 0) {
			teamColor0 = TEAMCOLOR_DEF1;
			teamColor1 = TEAMCOLOR_DEF2;
		} else if(teamColor0 == 0) {
			if(CssColor.isWarm(teamColor1)) {
				teamColor0 = TEAMCOLOR_DEF2;
			} else {
				teamColor0 = TEAMCOLOR_DEF1;
			}
		} else if(teamColor1 == 0) {
			if(CssColor.isWarm(teamColor0)) {
				teamColor1 = TEAMCOLOR_DEF2;
			} else {
				teamColor1 = TEAMCOLOR_DEF1;
			}
		}
		mTbTeam[0].setBackgroundColor(teamColor0);
		mTbTeam[1].setBackgroundColor(teamColor1);
	}
	
	/**
	 * With no status yet, no game is treated as started.
	 */
	private boolean isGameStarted() {
		boolean ret = false;
		if (mState != null) {
			ret = mState.isGameStarted;
		}
		return ret;
	}
	
	/**
	 * Redraws from mState: game fields while a game runs, then the record icon, and then control
	 * states from the status flags with the overrides below.
	 */
	private void dispGameState() {
		if (mState != null) {
			// Effects keep running while either delay flag is set.
			if (!mState.isDelaying && !mState.isMarksDelaying) {
				mEffector.stopAnimationAll();
			}
			boolean bTennisPlayEnd = false;
			if (mState.isGameStarted) {
				if (mState.rule != null) {
					setRuleConfig(mState.rule);
				}
				mTvTitle.setText(mState.gameTitle);
				mTvTitle.setHint(null);
				setFreeText(mState.caption);
				mTbTeam[0].setTeamName(mState.teamName0);
				mTbTeam[1].setTeamName(mState.teamName1);
				setCamsTeamColor(); 
				mTbTeam[0].setPlayers(mState.teamMember0);
				mTbTeam[1].setPlayers(mState.teamMember1);
				// One row per team, holding the raw status counts in the order point, level 2,
				// level 3.
				int[][] score = new int[][]{
						new int[]{mState.teamScore0, mState.teamScore0_L2, mState.teamScore0_L3},
						new int[]{mState.teamScore1, mState.teamScore1_L2, mState.teamScore1_L3},
					};
				// For tennis, TagRuler turns the raw counts into a display point, game and set for
				// each board, and reports whether play has ended.
				if(mState.rule != null && mState.rule.boardType != null && mState.rule.boardType == BoardType.Tennis) {
					TagRuler ruler = new TagRuler(mState.rule,
								score[0][0], score[0][1], score[0][2],
								score[1][0], score[1][1], score[1][2]);
					score[0][0] = ruler.getPointTennisExp(0);
					score[0][1] = ruler.getGame(0);
					score[0][2] = ruler.getSet(0);
					score[1][0] = ruler.getPointTennisExp(1);
					score[1][1] = ruler.getGame(1);
					score[1][2] = ruler.getSet(1);
					bTennisPlayEnd = ruler.isPlayEnd();
				}
				mTbTeam[0].setScore(score[0][0], score[0][1], score[0][2]);
				mTbTeam[1].setScore(score[1][0], score[1][1], score[1][2]);
			}
			// Outside a game only this and the flag-driven controls below change, so the local
			// board stays on screen.
			setRecIcon(mState.videoRec);
			mIbGameStart.setEnabled(mState.isEnabledGameStartButton);
			mIbGameEnd.setEnabled(mState.isEnabledGameEndButton);
			mIbMark.setEnabled(mState.isEnabledMarkButton);
			mIbUndo.setEnabled(mState.isEnabledUndoButton);
			mTbTeam[0].setAddScoreButtonsEnabled(mState.isEnabledScoreButton);
			mTbTeam[1].setAddScoreButtonsEnabled(mState.isEnabledScoreButton);
			// 上書きによる使用
			if(mState.isGameStarted && mState.videoRec && mState.isMarksDelaying && !mState.isEnabledScoreButton) {
				// 得点ボタン(マーカー)を上書きする際に有効化
				if(TagPreferenceManager.getIsOverwriteMark(getContext())) {
					mTbTeam[0].setAddScoreButtonsEnabled(true);
					mTbTeam[1].setAddScoreButtonsEnabled(true);
				}
			}
			// テニス得点をストップ
			if(bTennisPlayEnd) {
				mTbTeam[0].setAddScoreButtonsEnabled(false);
				mTbTeam[1].setAddScoreButtonsEnabled(false);
			}
			// This reduces to "no game running, or score or caption allowed while recording".
			// During a game with recording stopped, the tables are disabled.
			if ((!mState.isGameStarted || mState.isEnabledScoreButton ||
					mState.isEnabledCaptionButton) && (!mState.isGameStarted || mState.videoRec))
			{
				mTbTeam[0].setScoreTableEnabled(true);
				mTbTeam[1].setScoreTableEnabled(true);
			} else {
				mTbTeam[0].setScoreTableEnabled(false);
				mTbTeam[1].setScoreTableEnabled(false);
			}
			// ゲーム状態と録画状態に応じて一部のボタンを無効化する
			if (mState.isGameStarted) {
				mIbGameStart.setEnabled(false);
			}
			if (!mState.isGameStarted) {
				mIbMark.setEnabled(false);
			}
			if (!mState.videoRec) {
				mIbUndo.setEnabled(false);
			}
		}
	}
	
	/**
	 * Errors that arrive while the view is paused show no dialog.
	 */
	public void onError(int err, int errCode) {
		if (mIsActive) {
			((Activity)getContext()).showDialog(DialogId.ERROR_COMM);
		}
	}

	/**
	 * A failure shows the error dialog while active; a success with a null status is ignored.
	 */
	public void onStatusModified(boolean bSuccess, TagStatus state) {
		if (!bSuccess) {
			if (mIsActive) {
				((Activity)getContext()).showDialog(DialogId.ERROR_COMM);
			}
		} else {
			if (state != null) {
				// The status is handed to mHandler so the display work runs on the handler's
				// looper thread, not on the caller's.
				mHandler.obtainMessage(TagActionHandler.STATE, state).sendToTarget();
			}
		}
	}
	
	/**
	 * Same routing as status reports, using the TAG message code.
	 */
	public void onTagging(boolean bSuccess, ActionType action) {
		if (!bSuccess) {
			if (mIsActive) {
				((Activity)getContext()).showDialog(DialogId.ERROR_COMM);
			}
		} else {
			if (action != null) {
				mHandler.obtainMessage(TagActionHandler.TAG, action).sendToTarget();
			}
		}
	}

	/**
	 * Runs on the handler's thread; the stored status is replaced as a whole before the redraw.
	 */
	public void onDispStatusModified(TagStatus state) {
		mState = state;
		dispGameState();
	}
	
	/**
	 * On GameEnd, clicks the pause control if the preference says to, and clears the free text.
	 * Every action then stops running effects, and each type except Undo starts the effect
	 * registered when it was sent.
	 */
	public void onDispTagging(ActionType action) {
		if (action == ActionType.GameEnd) {
			boolean isRecPause = TagPreferenceManager.getIsRecPauseWhenGameEnd(getContext());
			if(isRecPause) {
				// 録画停止を実行
				pause_view.performClick();
			}
			setFreeText(null);
		}
		mEffector.stopAnimationAll();
		switch (action) {
		case GameStart: mEffector.startAnimation(); break;
		case GameEnd: mEffector.startAnimation(); break;
		case Mark: mEffector.startAnimation(); break;
		case ScoreAdd: mEffector.startAnimation(); break;
		case ScoreEdit: mEffector.startAnimation(); break;
		case Caption: mEffector.startAnimation(); break;
		case Undo:
		default: break;
		}
	}
	
	/**
	 * Shows the recording state on the record control, if the layout contains it.
	 */
	public void setRecIcon(boolean isRec){
		if(rec_view != null) {
			rec_view.setRec(isRec);
		}
	}
	
    /**
     * On AC power, icon index 6 is shown whatever the level; otherwise the level is passed through
     * as the icon index.
     */
    public void setBatteryLevel(boolean isAc, int level) {
		if (isAc) {
			mBiBatteryIcon.setIndex(6); // 充電中
		} else {
			mBiBatteryIcon.setIndex(level);
		}
	}
    
    /**
     * Shows the remaining-media text in square brackets, for example "12min" becomes "[12min]".
     */
    public void setMediaRemaining(String remaining) {
		mTvMediaRemaining.setText("[" + remaining + "]");
	}
}
