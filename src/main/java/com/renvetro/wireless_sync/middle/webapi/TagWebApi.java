/*
 * Holds the shared vocabulary of the camera's tagging API: command names, JSON keys, the extra
 * keys TagCommandParser adds to DataBundles, the success and version tokens, and marker type IDs.
 * The parser reads replies with these keys, and bundle readers look values up with the same keys.
 * A value changed here therefore changes both the reply format expected and the bundle layout.
 */
package com.renvetro.wireless_sync.middle.webapi;

public interface TagWebApi {
	/** Data object key */
	static final String DATA = "data";

	/** Action command object value */
	static final String GET_DOCUMENT = "getdoc";
	/**
	 * The parser looks for this command in the state reply's commands list and stores its args
	 * under PUTMK_ARGS.
	 */
	static final String PUT_MARKER = "putmk";
	static final String SET_TEAM = "setteam";
	static final String SET_MTYPE = "setmtype";
	/**
	 * If this command appears in the state reply's commands list, IS_UNDO_ENABLED is set to true.
	 */
	static final String REMOVE_PREVMARKER = "rmprmk";

	/** Document name object value */
	static final String SPECS = "specs";
	static final String STATE = "state";

	/** JSON Key Value */
	static final String COMMANDS = "commands";
	static final String COM = "com";
	static final String MARKERS = "markers";
	static final String VER = "ver";
	static final String TID = "tid";
	static final String TREF = "tref";
	static final String PREF = "pref";
	static final String GREF = "gref";
	static final String ARGS = "args";
	/**
	 * Payload array of a reply, read only when ret equals E_SUCCESS. The specs, state and team
	 * table extractors use only its element 0.
	 */
	static final String VALS = "vals";
	static final String PRIV = "priv";
	static final String RET = "ret";
	static final String MARKER_TYPES = "marker-types";
	static final String MARKER_TYPES_REFS = "marker-types-refs";
	static final String MARKER_INTERVAL_LIMIT = "marker-interval-limit";
	static final String DEFAULT_MARKER_TYPES_REF = "default-marker-types-ref";
	static final String DEFAULT_TEAMS_REF = "default-teams-ref";
	static final String DEFAULT_SPORTS_REF = "default-sports-ref";
	static final String PERSON_NAME_DISP_LEN = "person-name-disp-len";
	static final String TEAM_NAME_DISP_LEN = "team-name-disp-len";
	static final String GAME_TITLE_DISP_LEN = "game-title-disp-len";
	static final String TEAM_MBRS_DISP_COUNT = "team-mbrs-disp-count";
	static final String NPRMS = "nprms";
	static final String TEXTS = "texts";
	static final String ID = "id";
	static final String REV = "rev";
	/**
	 * TEAMIDS and GIDS share the value "gids", so the team table's ID list and the game-start team
	 * IDs land under the same bundle key.
	 */
	static final String TEAMIDS = "gids";
	static final String GIDS = "gids";
	static final String GID = "gid";
	static final String TEAMS = "teams";
	/**
	 * The parser adds a team's gid to NAMES, COLOR and MBRS as a suffix; for example, gid 3 gives
	 * the keys "names.3", "color.3" and "mbrs.3".
	 */
	static final String NAMES = "names";
	static final String COMMENT = "comment";
	static final String COLOR = "color";
	static final String MBRS = "mbrs";
	static final String NAME = "name";
	static final String CAPTION_DISP_LEN = "caption-disp-len";
	static final String COMMANDS_VER = "commands-ver";
	static final String VIDEO_REC = "video-rec";
	static final String DEV_FULL = "dev-full";
	static final String DEV_PROTECT = "dev-protect";
	static final String LANG = "lang";

	/** JSON Key additional(by TagCommandParser)*/
	public static final String SCORES = "scores"; // スコアの内部読み込み値
	public static final String GAME_TITLE = "gameTitle"; // タグ付けカメラに出力する大会名の値
	public static final String SPORTS_ID = "sportsId"; // カメラが割り当てたSport種類のId値
	public static final String IS_TIEBREAK = "isTiebreak"; // タイブレーク開始マーカーが存在すればtrue
	public static final String CAPTION_COMMENT = "captionComment"; // キャプションマーカーのコメントの値
	public static final String IS_GAME_STARTED = "isGameStarted"; // TID_GAMESTARTマーカーが存在する時true
	public static final String IS_UNDO_ENABLED = "isUndoEnabled"; // UNDOボタンが活性可能か
	/**
	 * A feature counts as enabled only when this list exists and lacks its TID. With args [52,
	 * 50], game start and game end are disabled while mark (10) is enabled. With no putmk command,
	 * all five flags are false.
	 */
	public static final String PUTMK_ARGS = "commandsPutmkArgs"; // putmkコマンドの引数（ここにあるTIDの機能は不活性）
	public static final String IS_MARK_ENABLED = "isMarkEnabled"; // 活性／不活性を分ける
	public static final String IS_GAMESTART_ENABLED = "isGameStartEnabled"; // 活性／不活性を分ける
	public static final String IS_GAMEEND_ENABLED = "isGameEndEnabled"; // 活性／不活性を分ける
	public static final String IS_SCORE_ENABLED = "isScoreEnabled"; // 活性／不活性を分ける
	public static final String IS_CAPTION_ENABLED = "isCaptionEnabled"; // 活性／不活性を分ける

	/** Tokens */
	public static final String E_SUCCESS = "ok";
	/**
	 * If ver differs or is missing (read as INVALID_INTVALUE), ret is never read, so isSuccess is
	 * false.
	 */
	public static final int API_VERSION = 1;

	/**
	 * Also fills int-array entries that are not integers, and team IDs that have no gid.
	 */
	public static final int INVALID_INTVALUE = -1;

	/** ##################################################
	 * TID Values
	 * Marker type ID 記録したい行動なのかの判断とカメラとの受け渡しの種類 **/
	public static final int TID_ACE = 3;
	public static final int TID_CHECK = 10; // 一般事項
	public static final int TID_CAPTION = 5; // キャプション
	public static final int TID_CURRENT_SCORE = 20; // 現在のスコア
	public static final int TID_FINEPLAY = 35; // ファインプレイ
	public static final int TID_GOOD = 60; // グッド
	public static final int TID_HOMERUN = 65; // ホームラン
	public static final int TID_FREE = 40; // フリースロー
	public static final int TID_GOAL = 56; // ゴール
	/**
	 * getStateData picks out markers with TIDs 52, 20, 91 and 5. When a TID repeats, the last
	 * marker of that type wins.
	 */
	public static final int TID_GAMESTART = 52; // ゲーム開始
	public static final int TID_GAMEEND = 50; // ゲーム終了
	public static final int TID_SCORE = 70; // スコア設定
	public static final int TID_TBSTART = 91; // タイブレーク開始
	public static final int TID_TOBE_CHECKED = 96; // 後でチェック
	public static final int TID_TBEND = 89; // タイブレーク終了
	public static final int TID_WIN = 98; // 勝利
	public static final int TID_SUBST = 84; // 選手交代
}
