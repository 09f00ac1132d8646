/*
 * Builds the request descriptors the HTTP layer sends to the camera, each a three-element String
 * array holding the path, the body and the content type. POST commands get a JSON body built by
 * string concatenation: keys and string values are escaped with JSONObject.quote, and numbers and
 * booleans are appended bare. GET requests leave the body and the type null. Most commands share
 * one CGI path and differ only in the Command field, sometimes followed by a Params object. Every
 * builder is static, and the private constructor blocks instances.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.location.LocationInfo;

import org.json.JSONObject;

public class CommandBuilder implements WebApi {

    /**
     * Only the static builders are meant to be used, so no instance can be created.
     */
    private CommandBuilder() {
    }

    // ---------------------------------------------------------------
    /* パス/コンテンツタイプ API */
    public static final String API_SESSION = "/start.php";
    public static final String API_GET_COOKIE = "/start.php";
    /**
     * Many of these constants hold the same cmd.cgi path; the command itself travels as the
     * Command field in the JSON body.
     */
    public static final String API_CAMERA_COMMAND = "/cgi-bin/cmd.cgi";
    public static final String API_CAMERA_STATUS = "/cgi-bin/cmd.cgi";
    public static final String API_MEDIA_TOTAL = "/cgi-bin/cmd.cgi";
    public static final String API_MEDIA_INFO = "/cgi-bin/cmd.cgi";
    public static final String API_DIGEST_INFO = "/cgi-bin/cmd.cgi";
    public static final String API_START_MONITOR = "/cgi-bin/cmd.cgi";
    public static final String API_STOP_MONITOR = "/cgi-bin/cmd.cgi";
    public static final String API_CMD = "/cgi-bin/cmd.cgi";
    public static final String API_GET_JPEG = "/cgi-bin/get_jpg.cgi";

    public static final String API_AV_STATUS = "/cgi-bin/cmd.cgi";
    public static final String API_AV_START = "/cgi-bin/cmd.cgi";
    public static final String API_AV_CANCEL = "/cgi-bin/cmd.cgi";

    public static final String API_CAMERA_FEATURE = "/cgi-bin/hello.cgi";

    public static final String API_VIDEO_FORMAT = "/cgi-bin/cmd.cgi";
    
    // 位置情報設定
    public static final String API_LOCATION_CONTROL = "/cgi-bin/cmd.cgi";
    public static final String API_LOCATION_SET = "/cgi-bin/cmd.cgi";

    /**
     * Both constants hold the same value; toStringPost uses TYPE_APPLICATION_JSON.
     */
    public static final String CONTENT_TYPE = "application/json";
    public static final String TYPE_APPLICATION_JSON = "application/json";

    // ---------------------------------------------------------------

    private static final String TAG = "EVERIO CommandBuilder";
    private static final boolean D = false;

    /**
     * Returns {path, body, "application/json"}. Both arguments must be non-null, because new
     * String(null) throws NullPointerException.
     */
    public static String[] toStringPost(String apiPath, String body) {

        String[] res = new String[3];

        if (res != null) {
            res[0] = new String(apiPath);
            res[1] = new String(body);
            res[2] = TYPE_APPLICATION_JSON;
        }

        return res;
    }

    /**
     * Leaves slots 1 and 2 null to mark a GET with no body and no content type. The path must be
     * non-null.
     */
    public static String[] toStringGet(String path) {
        String[] res = new String[3];

        if (res != null) {
            res[0] = new String(path);
            res[1] = null;
            res[2] = null;
        }

        return res;
    }

    /**
     * Returns only a JSON string, {"Command":"Search_Everio2012Regular"}, not a request array.
     */
    public static String toStringSearch() {
        return toStringSingleObject("Command", "Search_Everio2012Regular");
    }

    public static String[] toStringGetCookie() {
        String[] ret = toStringGet(API_GET_COOKIE);

        return ret;
    }

    public static String[] toStringGetCamFeature() {
        String[] ret = toStringGet(API_CAMERA_FEATURE);

        return ret;
    }

    public static String[] toStringSessionFinish() {
        // This path is a literal with no matching API constant.
        String[] ret = toStringGet("/php/session_finish.php");

        return ret;
    }

    public static String[] toStringGetCamStatus() {
        toStringSingleObject("Command", "GetCamStatus");
        // The body is {"Command":"GetCamStatus"}, posted to the cmd.cgi path.
        return toStringPost(API_CAMERA_STATUS, toStringSingleObject("Command", "GetCamStatus"));
    }

    /**
     * カメラのステータス取得.
     * 
     * @return JSONコマンド
     */
    public static String[] toStringGetPtposition() {
        toStringSingleObject("Command", "GetCamStatus");

        // Produces exactly the same request as toStringGetCamStatus.
        return toStringPost(API_CAMERA_STATUS, toStringSingleObject("Command", "GetCamStatus"));
    }

    public static String[] toStringSetCamCtrl(String ctrlOption) {
        // ctrlOption is quoted as a JSON string. For example, "A" gives
        // {"Command":"SetCamCtrl","Params":{"Ctrl":"A"}}.
        return toStringPost(API_CAMERA_COMMAND, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("SetCamCtrl") + "," + JSONObject.quote("Params") + ":"
                + toStringSingleObject("Ctrl", ctrlOption) + "}");
    }

    /**
     * 位置情報制御設定.
     * 
     * @param camCtrlLocation
     *            位置情報制御の有効/無効
     * @return JSONコマンド
     */
    public static String[] toStringSetCamCtrlLocation(boolean camCtrlLocation) {
        // The boolean goes through toString, so it is emitted unquoted, e.g.
        // {"LocationCtrl":true}.
        return toStringPost(API_LOCATION_CONTROL, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("SetCamCtrlLocation") + "," + JSONObject.quote("Params") + ":"
                + toStringSingleObject("LocationCtrl", camCtrlLocation) + "}");
    }

    public static String[] toStringSetLocation(LocationInfo locInfo) {

        // locInfo must be non-null. Each value is read once here and may then be replaced by its
        // fallback below.
        boolean valid = locInfo.isValid();
        double latitude = locInfo.getLatitude();
        double longitued = locInfo.getLongitude();
        int altitude = locInfo.getAltitude();
        float speed = locInfo.getSpeed();
        float course = locInfo.getCourse();

        // 未確定の値は既定の無効値で送る
        if (!locInfo.hasAltitude()) {
            // Example: with no altitude the body carries "Altitude":-32768, and with no speed it
            // carries "Speed":-1.0.
            altitude = -32768;
        }
        if (!locInfo.hasSpeed()) {
            speed = -1.0F;
        }
        if (!locInfo.hasCourse()) {
            course = -1.0F;
        }

        // Numbers are appended with Java's default string conversion. A latitude of 35.5 is
        // written as 35.5, and Valid is written as bare true or false.
        return toStringPost(API_LOCATION_SET, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("SetLocation") + "," + JSONObject.quote("Params") + ":{"
                + JSONObject.quote("Valid") + ":" + valid + "," + JSONObject.quote("Latitude")
                + ":" + latitude + "," + JSONObject.quote("Longitude") + ":" + longitued + ","
                + JSONObject.quote("Altitude") + ":" + altitude + "," + JSONObject.quote("Speed")
                + ":" + speed + "," + JSONObject.quote("Course") + ":" + course + "}}");
    }

    /**
     * モニター開始.
     * 
     * @return JSONコマンド
     */
    public static String[] toStringStartMonitor() {
        // Sends a fixed body; the frame rate, size and aspect ratio can only change by editing
        // MONITOR_START_STRING.
        return toStringPost(API_START_MONITOR, MONITOR_START_STRING);
    }

    /**
     * The "\\/" in the Java literal becomes "\/" in the JSON, which a JSON parser reads as "/".
     * RequestType therefore arrives as image/jpeg and audio/L16.
     */
    private static final String MONITOR_START_STRING = "{\"Command\":\"MonitorStart\",\"Params\":"
            + "{\"Video\":{\"RequestType\":\"image\\/jpeg\",\"FrameRate\":15,\"Width\":640,"
            + "\"Height\":360,\"AspectRatio\":\"16:9\"},\"Audio\":{\"RequestType\":\"audio\\/L16\"}"
            + "}" + "}";

    /**
     * モニター停止.
     * 
     * @return JSONコマンド
     */
    public static String[] toStringStopMonitor() {
        // The body is {"Command":"MonitorStop"}.
        return toStringPost(API_STOP_MONITOR, toStringSingleObject("Command", "MonitorStop"));
    }

    public static String[] toStringStartAvTransfer(int index, int startTime, int duration,
            long freeSize, String request) {
        long max_int = Integer.MAX_VALUE;
        // This is computed in long, so 2147483647 + 2147483647 + 1 gives 4294967295 without
        // overflow.
        max_int = max_int + max_int + 1;

        // FreeSpaceは符号なし32ビット整数の最大値を上限とする
        if (freeSize >= max_int) {
            // Example: a freeSize of 5000000000 is sent as 4294967295. Negative values pass
            // through unchanged.
            freeSize = max_int;
        }

        // request is inserted without quoting, so the caller must pass a complete JSON value such
        // as an already-quoted string. ReducedSize is always true in this form.
        return toStringPost(API_AV_START, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("StartAvTransfer") + "," + JSONObject.quote("Params") + ":{"
                + JSONObject.quote("RequestType") + ":" + request + ","
                + JSONObject.quote("IndexNum") + ":" + index + "," + JSONObject.quote("StartTime")
                + ":" + startTime + "," + JSONObject.quote("Duration") + ":" + duration + ","
                + JSONObject.quote("FreeSpace") + ":" + freeSize + ","
                + JSONObject.quote("ReducedSize") + ":true" + "}}");
    }

    /**
     * Builds the same StartAvTransfer body as toStringStartAvTransfer, plus a quoted Resolution
     * field; ReducedSize here follows reduceFps instead of always being true.
     */
    public static String[] toStringStartAvTransferC3(int index, int startTime, int duration,
            long freeSize, String request, String resolution, boolean reduceFps) {
        long max_int = Integer.MAX_VALUE;
        max_int = max_int + max_int + 1;

        // FreeSpaceは符号なし32ビット整数の最大値を上限とする
        if (freeSize >= max_int) {
            freeSize = max_int;
        }

        // The result equals String.valueOf(reduceFps) and is appended as a bare JSON boolean.
        String reduceFpsValue = null;
        if (reduceFps) {
            reduceFpsValue = "true";
        } else {
            reduceFpsValue = "false";
        }

        return toStringPost(API_AV_START, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("StartAvTransfer") + "," + JSONObject.quote("Params") + ":{"
                + JSONObject.quote("RequestType") + ":" + request + ","
                + JSONObject.quote("IndexNum") + ":" + index + "," + JSONObject.quote("StartTime")
                + ":" + startTime + "," + JSONObject.quote("Duration") + ":" + duration + ","
                + JSONObject.quote("FreeSpace") + ":" + freeSize + ","
                + JSONObject.quote("ReducedSize") + ":" + reduceFpsValue + ","
                + JSONObject.quote("Resolution") + ":"

                + JSONObject.quote(resolution) + "}}");
    }

    public static String[] toStringGetAvTransferStatus() {
        // The body is {"Command":"GetAvTransferStatus"}.
        return toStringPost(API_AV_STATUS, toStringSingleObject("Command", "GetAvTransferStatus"));
    }

    public static String[] toStringCancelAvTransfer() {
        // The body is {"Command":"CancelAvTransfer"}; CancelTransferHttpImpl posts this request.
        return toStringPost(API_AV_CANCEL, toStringSingleObject("Command", "CancelAvTransfer"));
    }

    public static String[] toStringGetMediaTotal() {
        // The body is {"Command":"GetMediaTotal"}.
        return toStringPost(API_MEDIA_TOTAL, toStringSingleObject("Command", "GetMediaTotal"));
    }

    public static String[] toStringGetMediaInfo(int start, int count) {
        // Example: start 0 and count 10 give
        // {"Command":"GetMediaInfo","Params":{"StartIndexNum":0,"ReqCount":10}}.
        return toStringPost(API_MEDIA_INFO, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("GetMediaInfo") + "," + JSONObject.quote("Params") + ":{"
                + JSONObject.quote("StartIndexNum") + ":" + start + ","
                + JSONObject.quote("ReqCount") + ":" + count + "}" + "}");
    }

    public static String[] toStringGetDigestInfo(int index) {
        // The body is {"Command":"GetDigestInfo","Params":{"IndexNum":index}}, with the index as a
        // bare number.
        return toStringPost(API_DIGEST_INFO, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("GetDigestInfo") + "," + JSONObject.quote("Params") + ":{"
                + JSONObject.quote("IndexNum") + ":" + index + "}" + "}");
    }

    public static String[] toStringSetVideoIndexFormat(String format) {
        // format is quoted and escaped as a JSON string.
        return toStringPost(API_CMD, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("SetVideoIndexFormat") + "," + JSONObject.quote("Params")
                + ":{" + JSONObject.quote("Format") + ":" + JSONObject.quote(format) + "}" + "}");
    }

    /**
     * Returns a GET descriptor whose path is request plus a query string. For example, "P" with
     * index 3 and position 0 gives "P?index=3&pos=0". The integers need no URL escaping, but
     * request is used as given and must be non-null.
     */
    public static String[] toStringGetThumbnail(String request, int index, int position) {
        String[] ret = new String[3];

        StringBuilder builder = new StringBuilder(request);
        builder.append("?index=");
        builder.append(index);
        builder.append("&pos=");
        builder.append(position);

        if (ret != null) {
            ret[0] = builder.toString();
            ret[1] = null;
            ret[2] = null;
        }
        return ret;
    }

    /**
     * Strings are quoted and escaped; any other value is written with toString and left unquoted.
     * A null value is not a String, so value.toString() throws NullPointerException.
     */
    private static String toStringSingleObject(String key, Object value) {
        String strValue = null;
        if (value instanceof String) {
            strValue = JSONObject.quote((String) value);
        } else {
            strValue = value.toString();
        }
        return "{" + JSONObject.quote(key) + ":" + strValue + "}";
    }

    /**
     * カメラの自動照明設定を行う.
     * 
     * @param status
     *            照明のステータス
     * @return JSONコマンド
     */
    public static String[] toStringSetCamAutoCtrl(String status) {
        // status is quoted, e.g. {"Command":"SetCamAutoCtrl","Params":{"Light":"X"}} for "X".
        return toStringPost(API_CMD, "{" + JSONObject.quote("Command") + ":"
                + JSONObject.quote("SetCamAutoCtrl") + "," + JSONObject.quote("Params") + ":{"
                + JSONObject.quote("Light") + ":" + JSONObject.quote(status) + "}" + "}");
    }

    /**
     * Each non-null argument adds one field, and a null leaves that field out of Params.
     */
    public static String[] toStringSetPTPosition(Integer pos1, Integer pos2, Integer speed1,
            Integer speed2) {
        StringBuilder builder = new StringBuilder("{");
        builder.append(JSONObject.quote("Command")).append(":")
                .append(JSONObject.quote("SetPTPosition")).append(",");
        builder.append(JSONObject.quote("Params")).append(":").append("{");

        if (pos1 != null) {
            // Every field except TiltSpeed is written with a trailing comma in case another field
            // follows.
            builder.append(JSONObject.quote("PanPosition")).append(":").append(pos1).append(",");
        }
        if (pos2 != null) {
            builder.append(JSONObject.quote("TiltPosition")).append(":").append(pos2).append(",");
        }
        if (speed1 != null) {
            builder.append(JSONObject.quote("PanSpeed")).append(":").append(speed1).append(",");
        }
        if (speed2 != null) {
            builder.append(JSONObject.quote("TiltSpeed")).append(":").append(speed2);
        }
        // Drops the comma left by the last field written. For example, with only pos1 = 10, Params
        // becomes {"PanPosition":10}. When all four are null, the last character is "{", so
        // nothing is trimmed and Params is {}.
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.setLength(builder.length() - 1);
        }

        builder.append("}").append("}");

        return toStringPost(API_CAMERA_COMMAND, builder.toString());
    }

    /**
     * Follows the same pattern as toStringSetPTPosition: Pan carries a trailing comma and Tilt
     * does not.
     */
    public static String[] toStringSetPTAction(Integer pos1, Integer pos2) {
        StringBuilder builder = new StringBuilder("{");
        builder.append(JSONObject.quote("Command")).append(":")
                .append(JSONObject.quote("SetPTAction")).append(",");
        builder.append(JSONObject.quote("Params")).append(":").append("{");
        if (pos1 != null) {
            builder.append(JSONObject.quote("Pan")).append(":").append(pos1).append(",");
        }
        if (pos2 != null) {
            builder.append(JSONObject.quote("Tilt")).append(":").append(pos2);
        }
        // Only Pan set, say 5, leaves "Pan":5, and this trims it to {"Pan":5}. With both null,
        // Params stays {}.
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.setLength(builder.length() - 1);
        }

        builder.append("}").append("}");

        return toStringPost(API_CAMERA_COMMAND, builder.toString());
    }
}
