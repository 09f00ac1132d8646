/*
 * Gathers the string and number constants for the camera's web interface: request paths, display
 * mode names, keys for command parameters and response fields, command names and result names.
 * Path constants that begin with a slash point under cgi-bin or php. PATH_STATUS, PATH_THUMBNAIL
 * and SESSION_PATH hold plain words with no slash. The interface declares no methods, so
 * implementing or referring to it only brings in these values. Some names share one value, such as
 * CMD and COMMAND, or TILT_POSITION and TILTPOSITION.
 */
package com.renvetro.wireless_sync.middle.webapi;

/**
 * WebApiの定義用インターフェース
 */
public interface WebApi {
	/** カメラとのコネクション維持に使用する情報を取得するためのCGI */
	public static final String PATH_HELLO = "/cgi-bin/hello.cgi";
	/** StatusPath */
	public static final String PATH_STATUS = "StatusPath";
	/** セッションを終了するためのPHP */
	public static final String PATH_SESSION_FINISH = "/php/session_finish.php";
	/** コマンドを送信するためのCGI */
	public static final String PATH_COMMAND = "/cgi-bin/cmd.cgi";
	/** ThumbnailPath */
	public static final String PATH_THUMBNAIL = "ThumbnailPath";
	/** カメラの設定を送信するためのPHP */
	public static final String PATH_SETTING_MENU = "/php/send_setting.php";
	/** カメラの状態を取得するためのCGI */
	public static final String PATH_CAMERA_STATUS = "/cgi-bin/camera_status.cgi";
	/** カメラからのエラーコードを取得するためのCGI */
	public static final String PATH_ERROR_CODE = "/cgi-bin/error_code.cgi";
	/** 自動状態を取得するためのCGI */
	public static final String PATH_AUTO_STATUS = "/cgi-bin/auto_status.cgi";
	/** カメラからの画像を取得するためのCGI */
	public static final String PATH_GET_JPG = "/cgi-bin/get_jpg.cgi";
	/** カメラからの音声を取得するためのCGI */
	public static final String PATH_LPCM = "/cgi-bin/lpcm.cgi";
	/** カメラの動画を再生するためのCGI */
	public static final String PATH_MJPEG = "/cgi-bin/mjpeg.cgi";
	/** カメラの動画を再生するためのCGI */
	public static final String PATH_MPEG2TS = "/cgi-bin/mpeg2ts.cgi";
	/** リソースを解放するためのCGI */
	public static final String PATH_RESOURCE_RELEASE = "/cgi-bin/resource_release.cgi";
	/** カメラのパン・チルト状態を取得するためのCGI */
	public static final String PATH_PTZ_POSITION = "/cgi-bin/ptz_position.cgi";
	/** カメラのパン・チルト状態を取得するためのCGI */
	public static final String PATH_PT_POSITION = "/cgi-bin/pt_position.cgi";
	/** カメラの電子パン・ズーム・チルト値を取得するためのCGI */
	public static final String PATH_DIGITAL_PTZ_POSITION = "/cgi-bin/digital_ptz_position.cgi";
	/** SessionPath */
	public static final String SESSION_PATH = "SessionPath";
	/** SessionInterval */
	public static final String SESSION_INTERVAL = "SessionInterval";
	/** Search_Everio2012Regular */
	public static final String SEARCH = "Search_Everio2012Regular";
	/** カメラセッションを強制破棄するAPI */
	public static final String PATH_USER_KICK = "/php/session_user_force_end.php";

	/** WiFiDirect */
	public static final String WIFI_DIRECT = "WiFiDirect";

	/** 表示モード 写真 */
	public static final String MODE_INDEX_PHOTO = "StillImageIndex";
	/** 表示モード(インデックス) ハイビジョン動画 */
	public static final String MODE_INDEX_VIDEO = "VideoIndex";
	/** 表示モード(インデックス) MP4 */
	public static final String MODE_INDEX_VIDEO_MP4 = "VideoIndexMP4";
	/** 表示モード(インデックス) フレーム動画 */
	public static final String MODE_INDEX_VIDEO_IFRAME = "VideoIndexIframe";
	/** 表示モード 監視 */
	public static final String MODE_MONITOR = "Monitor";
	/** 表示モード MP4監視 */
	public static final String MODE_MP4_MONITOR = "MonitorMP4Rec";


	// コマンド引数とレスポンスで共通
	/** Command */
	public static final String CMD = "Command";
	/** Command */
	public static final String COMMAND = "Command";
	/** Data */
	public static final String DATA = "Data";
	/** Path */
	public static final String PATH = "Path";
	/** Ctrl */
	public static final String CTRL = "Ctrl";
	/** Params */
	public static final String PARAMS = "Params";
	/** CamName */
	public static final String CAMERA_NAME = "CamName";
	/** CamVer */
	public static final String CAMERA_VERSION = "CamVer";
	/** CamMode */
	public static final String MODE = "CamMode";
	/** ZoomLevel */
	public static final String ZOOM_LEVEL = "ZoomLevel";
	/** HiDefinition */
	public static final String HIGH_DEF = "HiDefinition";
	/** Audio */
	public static final String AUDIO = "Audio";
	/** Video */
	public static final String VIDEO = "Video";
	/** Light */
	public static final String LIGHT_STATUS = "Light";
	/** バッテリー残量 */
	public static final String BATT_LEVEL = "BatteryLevel";
	/** Resolution */
	public static final String RESLOUTION = "Resolution";
	/** 640x360 */
	public static final String RESLOUTION640 = "640x360";
	/** 1280x720 */
	public static final String RESLOUTION1280 = "1280x720";
	/** AspectRatio */
	public static final String ASPECT_RATIO ="AspectRatio";
	/** DateTime */
	public static final String DATE_TIME = "DateTime";
	/** LocationCtrl */
	public static final String CTRL_LOC = "LocationCtrl";
	/** Latitude(緯度) */
	public static final String LATITUDE = "Latitude";
	/** Longitude(経度) */
	public static final String LONGITUDE = "Longitude";
	/** Altitude(標高) 無効値 */
	public static final int ALTITUDE_DISABLE = -32768;
	/** Altitude(標高) */
	public static final String ALTITUDE = "Altitude";
	/** Pan */
	public static final String PAN = "Pan";
	/** Tilt */
	public static final String TILT = "Tilt";
	/** Course(進行方向) 無効値 */
	public static final float COURSE_DISABLE = -1;
	/** Course(進行方向) */
	public static final String COURSE = "Course";
	/** Speed(移動スピード) 無効値 */
	public static final float SPEED_DISABLE = -1;
	/** Speed(移動スピード) */
	public static final String SPEED = "Speed";
	/** End */
	public static final String CTRL_CMD_END = "End";
	/** Format */
	public static final String FORMAT = "Format";
	/** パン速度 */
	public static final String PAN_SPEED = "PanSpeed";;
	/** チルト速度 */
	public static final String TILT_SPEED = "TiltSpeed";;
	/** ファイルインデックス */
	public static final String INDEX = "IndexNum";
	/** ライトステータス */
	public static final String LIGHT_EXIST = "LightExist";
	/** AC電源の有無 */
	public static final String AC_EXIST = "AcExist";

	/** CamIndexVideoFormat */
	public static final String INDEX_FORMAT = "CamIndexVideoFormat";
	/**
	 * Interface fields are implicitly public static final, and these are compile-time constants.
	 * Their values are copied into every class that uses them, so changing one means recompiling
	 * those classes. This one is a different string from the CamIndexVideoFormat held by
	 * INDEX_FORMAT.
	 */
	public static final String VIDEO_FORMATS = "IndexVideoFormat";
	/**
	 * Begins with Set, like several command names in the CMD block, yet it is listed among the
	 * parameter keys.
	 */
	public static final String SET_FORMAT = "SetVideoIndexFormat";

	/** curl json画像の種類 jpeg */
	public static final String MIME_TYPE_IMAGE = "\"image\\/jpeg\"";
	/** curl json画像の種類 動画 */
	public static final String MIME_TYPE_VIDEO = "\"video\\/mp4\"";
	/** curl json画像の種類 フレーム動画 */
	public static final String MIME_TYPE_IFRAME = "\"video\\/mp4_iframe\"";

	//======================================================================
	// CMD
	//======================================================================
	public static final String GET_AV_STATUS = "GetAvTransferStatus";
	/**
	 * Start and cancel strings for an AV transfer, next to GetAvTransferStatus just above.
	 */
	public static final String SET_AV_START = "StartAvTransfer";
	public static final String SET_AV_CANCEL = "CancelAvTransfer";
	/**
	 * SET_CTRL and SET_AUTO_CTRL differ only by the word Auto inside the command string.
	 */
	public static final String SET_CTRL = "SetCamCtrl";
	public static final String SET_AUTO_CTRL = "SetCamAutoCtrl";
	/**
	 * Query names begin with Get here, as do GET_MEDIA_INFO and GET_MEDIA_TOTAL below.
	 */
	public static final String GET_STATUS = "GetCamStatus";
	public static final String GET_FEATURE = "GetCamFeature";
	public static final String GET_MEDIA_INFO = "GetMediaInfo";
	public static final String GET_MEDIA_TOTAL = "GetMediaTotal";
	/**
	 * SetCamCtrlLocation and SetLocation are two separate command strings, so SET_CTRL_LOC and
	 * SET_LOC cannot stand in for each other.
	 */
	public static final String SET_CTRL_LOC = "SetCamCtrlLocation";
	public static final String SET_LOC = "SetLocation";
	/**
	 * Control, position query, action and position set for pan-tilt each have their own string.
	 */
	public static final String SET_PT_CTRL = "SetPTCtrl";
	public static final String GET_PT_POSITION = "GetPTPosition";
	public static final String SET_PT_ACTION = "SetPTAction";
	public static final String SET_PT_POSITION = "SetPTPosition";
	/**
	 * The monitor start and stop names do not use the Get or Set prefix of the other commands.
	 */
	public static final String SET_MONI_START = "MonitorStart";
	public static final String SET_MONI_STOP = "MonitorStop";
	public static final String GET_DIGEST_INFO = "GetDigestInfo";

	//======================================================================
	// FLG
	//======================================================================
	public static final String E_SUCCESS = "Success";
	/**
	 * Apart from Success just above, every result name in this group ends in Error, and each is
	 * its own string, so matching one never matches another.
	 */
	public static final String E_DISABLE = "DisableError";
	public static final String E_ILLEGAL = "IllegalError";
	public static final String E_IMPOSSIBLE = "ImpossibleError";
	public static final String E_REQUEST = "RequestError";
	public static final String E_SEQUENCE = "SequenceError";
	public static final String E_SESSION = "SessionError";
	public static final String E_SIZE = "SizeError";
	/**
	 * From here the block holds field keys rather than result names; RES holds the key Result.
	 */
	public static final String RES = "Result";
	public static final String RES_COUNT = "ResCount";
	public static final String REQ_COUNT = "ReqCount";
	public static final String REQ_TYPE = "RequestType";
	public static final String START_INDEX = "StartIndexNum";
	public static final String TOTAL_POINTS = "TotalPoints";
	public static final String REDUCED = "ReducedSize";
	/**
	 * PORT, HOST and SCHEME hold the three separate keys Port, Host and Scheme.
	 */
	public static final String PORT = "Port";
	public static final String HOST = "Host";
	public static final String SCHEME = "Scheme";
	public static final String REQ = "Requested";
	/**
	 * TotalCount is a different key from TOTAL_POINTS and from the RES_COUNT and REQ_COUNT pair
	 * above.
	 */
	public static final String TOTAL = "TotalCount";
	public static final String MEDIA_LIST = "MediaList";
	public static final String TIME_LIST = "TimeList";
	public static final String IS_SLEEP_SENSOR = "IsSleepImageSensor";
	public static final String IS_MANNER_MODE = "IsMannerMode";
	/**
	 * ProgressNumerator and ProgressDenominator name the two halves of a fraction, whose value is
	 * the numerator divided by the denominator.
	 */
	public static final String READY = "ReadyStatus";
	public static final String PROGRESS = "ProgressNumerator";
	public static final String PROGRESS_MAX = "ProgressDenominator";
	public static final String LAST_DATE = "LastDate";
	public static final String DURATION = "Duration";
	/**
	 * The plain key Valid is separate from the PanValid and TiltValid keys further down.
	 */
	public static final String VALID = "Valid";
	public static final String MEDIA_TYPE = "MediaType";
	public static final String START_SEC = "StartTime";
	public static final String HEIGHT = "Height";
	public static final String WIDTH = "Width";
	public static final String FRAME_RATE = "FrameRate";
	/**
	 * CamMotion is the key, and the next two constants hold the two values listed for it, Normal
	 * and Recording.
	 */
	public static final String MOTION = "CamMotion";
	public static final String MOTION_NORMAL = "Normal";
	public static final String MOTION_RECORDING = "Recording";

	/** UNKNOWN */
	public static final String UNKNOWN = "Unknown";
	/** POWER_TYPE */
	public static final String POWER_TYPE = "PowerType";
	/** MEDIA_REMEAINS */
	public static final String MEDIA_REMEAINS = "MediaRemains";
	/** FREE_SPACE */
	public static final String FREE_SPACE = "FreeSpace";

	/** パンの位置情報 */
	public static final String PAN_POSITION = "PanPosition";
	/** チルトの位置情報 */
	public static final String TILT_POSITION = "TiltPosition";
	/** パンの限界位置 Min */
	public static final String PANMIN = "PanMin";
	/** パンの限界位置 Max */
	public static final String PANMAX = "PanMax";
	/** チルトの限界位置 Min */
	public static final String TILTMIN = "TiltMin";
	/** チルトの限界位置 Max */
	public static final String TILTMAX = "TiltMax";
	/** パンの機能が有効かどうか */
	public static final String PANVALID = "PanValid";
	/** パンのステータス */
	public static final String PANEXIST = "PanExist";
	/** チルトの機能が有効かどうか */
	public static final String TILITVALID = "TiltValid";
	/** チルトの位置情報 */
	public static final String TILTPOSITION = "TiltPosition";

}
