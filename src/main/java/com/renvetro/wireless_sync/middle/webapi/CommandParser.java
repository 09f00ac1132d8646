/*
 * Parses one JSON reply from the camera's web API and answers questions about it. The constructor
 * pulls out three parts up front: the Requested command name, the Result string and the Data
 * object. Every later method reads only those fields, so an instance is a read-only view of one
 * reply. The is* predicates compare Requested or Result against fixed strings. Each getter first
 * checks that the reply is for the expected command, and usually that it succeeded, before copying
 * Data keys into a DataBundle, an array or a scalar. getCameraStatus and getCameraFeature also
 * write a few flags into the shared CamState singleton as a side effect.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.CamState;
import com.renvetro.wireless_sync.platform.data.DataBundle;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommandParser implements WebApi{
    private static final boolean D = false;

    private static final String TAG = "EVERIO CommandParser";

    private static final String ANONYMOUSE = "Anonymouse";
    
    private static final java.util.regex.Pattern PTN_VIDEO = java.util.regex.Pattern.compile("video/*", Pattern.CASE_INSENSITIVE);
    
    private static final java.util.regex.Pattern PTN_IMAGE = java.util.regex.Pattern.compile("image/*", Pattern.CASE_INSENSITIVE);
    
    /**
     * Result string from the reply. It stays null when Result is missing or when Requested was not
     * a string, and becomes DisableError when Result is present but not a string.
     */
    protected String result = null;
    
    /**
     * Requested command name: null when the key is absent, Unknown when it is present but not a
     * string.
     */
    protected String requested = null;
    
    /**
     * Data object, set only when Result is exactly Success and Data is a JSON object. It is null
     * otherwise, which every getter checks.
     */
    protected JSONObject data = null;
    
    /**
     * Throws IllegalArgumentException for null input, for text the tokener rejects, or for a
     * top-level value that is not an object, e.g. a JSON array or a bare number. Any object is
     * accepted, even one with none of the expected keys.
     */
    public CommandParser(String jsonString) throws IllegalArgumentException {
        JSONObject response = null;
        
        try {
            if (null != jsonString) {
                // nextValue reads only the first value, so text after the object is not examined.
                Object temp = (new JSONTokener(jsonString)).nextValue();
                if (temp instanceof JSONObject) {
                    response = (JSONObject)temp;
                }
                if (null != response) {
                    Object resTemp = null;
                    
                    if (true == response.has("Requested")) {
                        resTemp = response.get("Requested");
                        if (resTemp instanceof String) {
                            requested = new String((String)resTemp);
                        }
                        else {
                            requested = new String("Unknown");
                        }
                    }
                    
                    // A non-string Requested blocks reading Result, so such a reply never passes
                    // isSuccess. An absent Requested does not block it, because
                    // Unknown.equals(null) is false. For example, {"Result":"Success","Data":{}}
                    // leaves requested null, result Success and data set, so every command
                    // predicate is false while isSuccess is true.
                    if ((false == "Unknown".equals(requested))
                        && (true == response.has("Result"))) {
                        resTemp = response.get("Result");
                        if (resTemp instanceof String) {
                            result = new String((String)resTemp);
                        }
                        else {
                            result = new String("DisableError");
                        }
                    }
                    
                    // Data is kept only for successful replies; an error reply's Data, if any, is
                    // dropped.
                    if ((true == "Success".equals(result))
                        && (true == response.has("Data"))) {
                        resTemp = response.get("Data");
                        if (resTemp instanceof JSONObject) {
                            data = (JSONObject)resTemp;
                        }
                        else {
                            data = null;
                        }
                    }
                }
            }
        }
        catch(JSONException e) {
            response = null;
        }
        
        if (null == response) {
            throw(new IllegalArgumentException());
        }
    }
    
    /**
     * Each of these predicates is an exact, case-sensitive match of requested against one command
     * name, and is false when requested is null. This one gates getSearchData.
     */
    public boolean isSearchResponse() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "Search_Everio2012Regular".equals(requested);
        }
        
        return(ret);
    }

    /**
     * Gates getCameraFeature; HelloHttpImpl also uses it to tell a feature reply from any other
     * reply.
     */
    public boolean isGetCamFeature() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "GetCamFeature".equals(requested);
        }
        
        return(ret);
    }

    /**
     * Gates getCameraStatus, which, unlike most getters, does not also require success.
     */
    public boolean isGetCamStatus() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "GetCamStatus".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Matches SetCamCtrl only; a SetCamCtrlLocation reply does not satisfy it, and the reverse
     * also holds.
     */
    public boolean isSetCamCtrl() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "SetCamCtrl".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * LocControlHttpImpl accepts a reply only when this holds.
     */
    public boolean isSetCamCtrlLocation() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "SetCamCtrlLocation".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Checked by LocSetHttpImpl together with isSuccess on each periodic reply.
     */
    public boolean isSetLocation() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "SetLocation".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Gates both getMonitorVideoPath and getMonitorAudioPath.
     */
    public boolean isMonitorStart() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "MonitorStart".equals(requested);
        }
        
        return(ret);
    }
    
    public boolean isMonitorStop() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "MonitorStop".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Gates getStartTransferType.
     */
    public boolean isStartAvTransfer() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "StartAvTransfer".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Shared gate for isTransferReady, getTransferPath, getTransferProgress and
     * getTransferProgressMax.
     */
    public boolean isGetAvTransferStatus() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "GetAvTransferStatus".equals(requested);
        }
        
        return(ret);
    }
    
    public boolean isCancelAvTransfer() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "CancelAvTransfer".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Gates getMediaTotalCount and getMediaTotalDate.
     */
    public boolean isGetMediaTotal() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "GetMediaTotal".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Gates getMediaInfo.
     */
    public boolean isGetMediaInfo() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "GetMediaInfo".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * Gates getDigestCount and getDigestInfo.
     */
    public boolean isGetDigestInfo() {
        boolean ret = false;
        
        if (null != requested) {
            ret = "GetDigestInfo".equals(requested);
        }
        
        return(ret);
    }
    
    /**
     * 
     * @return
     * @breif 全コマンドで使用する「Result」で「Success」が返っているかのチェックに使用する
     */
    public boolean isSuccess() {
        boolean ret = false;
        
        if (null != result) {
            // A Result that arrived as a non-string was stored as DisableError, so it reads as not
            // successful here.
            ret = "Success".equals(result);
        }
        
        return(ret);
    }
    
    /**
     * These error checks match result exactly and are all false when result is null. A reply
     * without Result is therefore neither a success nor any named error.
     */
    public boolean isImpossible() {
        boolean ret = false;
        
        if (null != result) {
            ret = "ImpossibleError".equals(result);
        }
        
        return(ret);
    }
    
    public boolean isErrorSize() {
        boolean ret = false;
        
        if (null != result) {
            ret = "SizeError".equals(result);
        }
        
        return(ret);
    }
    
    /**
     * HelloHttpImpl checks this before the command name, so a session error is reported even when
     * Requested is missing or names another command.
     */
    public boolean isErrorSession() {
        boolean ret = false;
        
        if (null != result) {
            ret = "SessionError".equals(result);
        }
        
        return(ret);
    }
    
    /**
     * Returns null unless this is a successful search reply with a Data object. Host, Port, Scheme
     * and WiFiDirect are each copied only when present, so the bundle may lack any of them.
     */
    public DataBundle getSearchData() {
        
        DataBundle ret = null;
        
        if ((true == isSearchResponse())
            && (true == isSuccess())
            && (null != data)) {
            ret = new DataBundle();
        }
        
        if (null != ret) {
            try {
                if (true == data.has("Host")) {
                    ret.putString("Host", data.getString("Host"));
                }
                
                if (true == data.has("Port")) {
                    ret.putInt("Port", data.getInt("Port"));
                }
                
                if (true == data.has("Scheme")) {
                    ret.putString("Scheme", data.getString("Scheme"));
                }
                
                if (true == data.has("WiFiDirect")) {
                    ret.putBool("WiFiDirect", data.getBoolean("WiFiDirect"));
                }
            }
            catch (JSONException e) {
                
                // A key with the wrong type throws above, e.g. Port given as "abc" makes getInt
                // fail. The whole bundle is then discarded rather than returned with the keys read
                // so far.
                ret = null;
            }
        }
        
        return(ret);
    }
    
    /**
     * Returns a bundle for any GetCamStatus reply, successful or not, and that bundle always holds
     * Result, possibly null. Because data is set only on success, a failed reply yields a bundle
     * with Result alone.
     */
    public DataBundle getCameraStatus() {
        
        DataBundle ret = null;
        
        if (true == isGetCamStatus()) {
            ret = new DataBundle();

            ret.putString("Result", result);
            
            if (null != data) {
                try {
                    if (true == data.has("CamMode")) {
                        ret.putString("CamMode", data.getString("CamMode"));
                    }
                    if (true == data.has("CamMotion")) {
                        ret.putString("CamMotion", data.getString("CamMotion"));
                    }
                    if (true == data.has("CamIndexVideoFormat")) {
                        ret.putString("CamIndexVideoFormat", data.getString("CamIndexVideoFormat"));
                    }
                    if (true == data.has("AcExist")) {
                        ret.putBool("AcExist", data.getBoolean("AcExist"));
                    }
                    if (true == data.has("BatteryLevel")) {
                        ret.putInt("BatteryLevel", data.getInt("BatteryLevel"));
                    }
                    if (true == data.has("ZoomLevel")) {
                        ret.putInt("ZoomLevel", data.getInt("ZoomLevel"));
                    }
                    if (true == data.has("HiDefinition")) {
                        ret.putBool("HiDefinition", data.getBoolean("HiDefinition"));
                    }
                    if (true == data.has("PanExist")) {
                        ret.putBool("PanExist", data.getBoolean("PanExist"));
                        // Also records PanExist in the shared CamState. This write stays in effect
                        // even if a later key throws and the bundle becomes null.
                        CamState.getStateInstance().setPan_exist(data.getBoolean("PanExist"));
                    }
                    if (true == data.has("Light")) {
                        ret.putString("Light", data.getString("Light"));
                    }
                    if (true == data.has("IsSleepImageSensor")) {
                        ret.putBool("IsSleepImageSensor", data.getBoolean("IsSleepImageSensor"));
                    }
                    if (true == data.has("IsMannerMode")) {
                        Boolean mannerMode = data.getBoolean("IsMannerMode");
                        ret.putBool("IsMannerMode", mannerMode);
                        // Same shared-state update as PanExist, this time for the manner-mode
                        // flag.
                        CamState.getStateInstance().setManner_mode(mannerMode);
                    }
                    if (true == data.has("PowerType")) {
                        ret.putString("PowerType", data.getString("PowerType"));
                    }
                    if (true == data.has("MediaType")) {
                        ret.putString("MediaType", data.getString("MediaType"));
                    }
                    if (true == data.has("MediaRemains")) {
                        ret.putString("MediaRemains", data.getString("MediaRemains"));
                    }
                }
                catch (JSONException e) {
                    
                    // A mistyped key discards the whole bundle, including the Result already put
                    // in it.
                    ret = null;
                }
            }
        }
        
        return(ret);
    }

    /**
     * Null unless this is a successful GetCamFeature reply with Data. The result always carries
     * CamName set to the ANONYMOUSE constant, whatever the camera sends.
     */
    public DataBundle getCameraFeature() {
        
        DataBundle ret = null;
        
        if ((true == isGetCamFeature())
            && (true == isSuccess())
            && (null != data)) {
            ret = new DataBundle();
        }
        
        if (null != ret) {
            try {
                ret.putString("CamName", ANONYMOUSE);

                if (true == data.has("CamVer")) {
                    ret.putInt("CamVer", data.getInt("CamVer"));
                }
                
                if (true == data.has("StatusPath")) {
                    ret.putString("StatusPath", data.getString("StatusPath"));
                }
                
                if (true == data.has("ThumbnailPath")) {
                    ret.putString("ThumbnailPath", data.getString("ThumbnailPath"));
                }

                JSONArray dataArray = null;

                if (true == data.has("IndexVideoFormat")) {
                    dataArray = data.getJSONArray("IndexVideoFormat");
                }

                String[] videoFormats = null;
                
                if (null != dataArray) {
                    int length = dataArray.length();
                    
                    // An empty IndexVideoFormat array leaves videoFormats null, so the key is
                    // omitted rather than stored as an empty array.
                    if (length > 0) {
                        videoFormats = new String[length];

                        for (int i = 0; i < length; i++) {
                            // An element that getString rejects throws here, and the catch below
                            // drops the whole bundle.
                            videoFormats[i] = dataArray.getString(i);
                        }
                    }
                }
                
                if (null != videoFormats) {
                    ret.putStringArray("IndexVideoFormat", videoFormats);
                }
                
                if (true == data.has("WiFiDirect")) {
                    ret.putBool("WiFiDirect", data.getBoolean("WiFiDirect"));
                }
                
                if (true == data.has("SessionInterval")) {
                    ret.putInt("SessionInterval", data.getInt("SessionInterval"));
                }
                
                if (true == data.has("SessionPath")) {
                    ret.putString("SessionPath", data.getString("SessionPath"));
                }
                if (true == data.has("LightExist")) {
                    Boolean lightExist = data.getBoolean("LightExist");
                    ret.putBool("LightExist", lightExist);
                    // LightExist is the last key read, so the CamState write happens only after
                    // every earlier key was copied without error.
                    CamState.getStateInstance().setLight_exist(lightExist);
                }
                
            }
            catch (JSONException e) {
                
                // A type mismatch in any key, including CamVer or one of the path strings, returns
                // null instead of a partial bundle.
                ret = null;
            }
        }
        
        return(ret);
    }
    
    /**
     * Path of the Video stream from a successful MonitorStart reply. It is null when any level is
     * missing or mistyped, since the JSONException is swallowed.
     */
    public String getMonitorVideoPath() {
        
        String ret = null;
        
        if ((true == isMonitorStart())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("Video"))) {
                    JSONObject video = data.getJSONObject("Video");
                    if ((null != video)
                        && (true == video.has("Path"))) {
                        ret = video.getString("Path");
                    }
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * Same lookup as getMonitorVideoPath, under Audio instead of Video.
     */
    public String getMonitorAudioPath() {
        
        String ret = null;
        
        if ((true == isMonitorStart())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("Audio"))) {
                    JSONObject audio = data.getJSONObject("Audio");
                    if ((null != audio)
                        && (true == audio.has("Path"))) {
                        ret = audio.getString("Path");
                    }
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * Returns 0 when TotalCount is absent or mistyped and also when the camera reports zero, so
     * the return value cannot tell these cases apart.
     */
    public int getMediaTotalCount() {
        
        int ret = 0;
        
        if ((true == isGetMediaTotal())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("TotalCount"))) {
                    ret = data.getInt("TotalCount");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * LastDate is returned as the raw string from the reply. It is null when the key is absent or
     * mistyped, or when the reply is not a successful GetMediaTotal.
     */
    public String getMediaTotalDate() {
        
        String ret = null;
        
        if ((true == isGetMediaTotal())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("LastDate"))) {
                    ret = data.getString("LastDate");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * Returns one bundle per MediaList entry. An absent IndexNum or Duration is filled with -1 and
     * an absent DateTime with null, so every filled bundle has all three keys.
     */
    public DataBundle[] getMediaInfo() {
        
        DataBundle[] ret = null;
        
        if (true == isGetMediaInfo()) {
            if (true == isSuccess()) {
                try {
                    JSONArray array = null;
                    
                    if ((null != data)
                        && (true == data.has("MediaList"))) {
                        array = data.getJSONArray("MediaList");
                    }
                    
                    if (null != array) {
                        int size = array.length();
                        
                        // The array is assigned before the loop, and the catch below does not
                        // reset it. If an entry fails, the result keeps the entries before it and
                        // leaves later slots null. For example, MediaList [{...}, 5, {...}] makes
                        // getJSONObject(1) throw, giving [bundle, null, null].
                        ret = new DataBundle[size];
                        
                        for (int i = 0; i < size; i ++) {
                            JSONObject temp = array.getJSONObject(i);

                            if (null != temp) {
                                ret[i] = new DataBundle();

                                if (true == temp.has("IndexNum")) {
                                    ret[i].putInt("IndexNum", temp.getInt("IndexNum"));
                                }
                                else {
                                    ret[i].putInt("IndexNum", -1);
                                }

                                if (true == temp.has("DateTime")) {
                                    ret[i].putString("DateTime", temp.getString("DateTime"));
                                }
                                else {
                                    ret[i].putString("DateTime", null);
                                }
                                
                                if (true == temp.has("Duration")) {
                                    ret[i].putInt("Duration", temp.getInt("Duration"));
                                }
                                else {
                                    ret[i].putInt("Duration", -1);
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                }
            }
        }
        
        return(ret);
    }
    
    /**
     * TotalPoints defaults to 0 when absent or mistyped. It is read independently of TimeList, so
     * it may differ from the length of the array getDigestInfo returns.
     */
    public int getDigestCount() {
        
        int ret = 0;
        
        if ((true == isGetDigestInfo())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("TotalPoints"))) {
                    ret = data.getInt("TotalPoints");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * Null unless a successful GetDigestInfo reply carries TimeList. A non-integer element also
     * gives null.
     */
    public int[] getDigestInfo() {
        
        int[] ret = null;
        
        if ((true == isGetDigestInfo())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("TimeList"))) {
                    JSONArray array = data.getJSONArray("TimeList");
                    
                    // size stays -1 only when array is null, and then ret is null too, so the loop
                    // never runs with that value.
                    int size = -1;
                    
                    if (null != array) {
                        size = array.length();
                        
                        ret = new int[size];
                    }
                    
                    if (null != ret) {
                        for (int i = 0; i < size; i ++) {
                            ret[i] = array.getInt(i);
                        }
                    }
                }
            }
            catch (JSONException e) {
                // Unlike getMediaInfo, a failure here discards the partly filled array.
                ret = null;
            }
        }
        
        return(ret);
    }
    
    /**
     * Null unless a successful StartAvTransfer reply carries RequestType as a string.
     */
    public String getStartTransferType() {
        
        String ret = null;
        
        if ((true == isStartAvTransfer())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("RequestType"))) {
                    ret = data.getString("RequestType");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * false covers four cases alike: not ready, a missing ReadyStatus, a mistyped value, and any
     * reply that is not a successful GetAvTransferStatus.
     */
    public boolean isTransferReady() {
        
        boolean ret = false;
        
        if ((true == isGetAvTransferStatus())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("ReadyStatus"))) {
                    ret = data.getBoolean("ReadyStatus");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * Path from a successful GetAvTransferStatus reply; null in every other case.
     */
    public String getTransferPath() {
        
        String ret = null;
        
        if ((true == isGetAvTransferStatus())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("Path"))) {
                    ret = data.getString("Path");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }

    /**
     * Numerator of the progress, with getTransferProgressMax as the denominator; e.g. 30 and 120
     * mean a quarter done. Both default to 0 when missing, so any ratio needs a check for a zero
     * denominator.
     */
    public int getTransferProgress() {
        
        int ret = 0;
        
        if ((true == isGetAvTransferStatus())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("ProgressNumerator"))) {
                    ret = data.getInt("ProgressNumerator");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }

    public int getTransferProgressMax() {
        
        int ret = 0;
        
        if ((true == isGetAvTransferStatus())
            && (true == isSuccess())) {
            try {
                if ((null != data)
                    && (true == data.has("ProgressDenominator"))) {
                    ret = data.getInt("ProgressDenominator");
                }
            }
            catch (JSONException e) {
            }
        }
        
        return(ret);
    }
    
    /**
     * Raw command name: null when the reply had none, Unknown when it was not a string.
     */
    public String getRequested() {
        return(requested);
    }
    
    /**
     * Checks only isSuccess, not the command name. Any successful reply yields a bundle with
     * Result and Requested, plus whichever pan/tilt keys Data holds. A mistyped pan/tilt key makes
     * the result null.
     */
    public DataBundle getPTPosition() {
        DataBundle ret = null;
        
        if (true == isSuccess()) {
            ret = new DataBundle();

            ret.putString("Result", result);
            ret.putString("Requested", requested);
            
            if (null != data) {
                try {
                    if (true == data.has("PanValid")) {
                        ret.putBool("PanValid", data.getBoolean("PanValid"));
                    }
                    if (true == data.has("PanPosition")) {
                        ret.putInt("PanPosition", data.getInt("PanPosition"));
                    }
                    if (true == data.has("PanMax")) {
                        ret.putInt("PanMax", data.getInt("PanMax"));
                    }
                    if (true == data.has("PanMin")) {
                        ret.putInt("PanMin", data.getInt("PanMin"));
                    }
                    if (true == data.has("TiltPosition")) {
                        ret.putInt("TiltPosition", data.getInt("TiltPosition"));
                    }
                }
                catch (JSONException e) {
                    
                    ret = null;
                }
            }
        }
        
        return(ret);
    }
}
