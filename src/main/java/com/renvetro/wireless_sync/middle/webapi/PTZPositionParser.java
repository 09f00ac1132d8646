/*
 * Static helpers that read the result, pan, tilt and pan-valid fields out of a parsed DataBundle
 * reply.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.data.DataBundle;

/**
 * PTZ位置情報(Pan,Tilt,PanValid)解析のクラス<br/>
 */
public class PTZPositionParser implements WebApi{

    /**
     * The constructor is private; callers use only the static methods.
     */
    private PTZPositionParser(){}

    public static boolean isSuccess(DataBundle json) {

        boolean rtn = false;

        String temp = json.getString("Result");
        if (temp != null) {
            // Only the exact string Success counts; a missing Result or any other value gives
            // false.
            rtn = "Success".equals(temp);
        }

        return rtn;
    }

    public static boolean isValid(DataBundle json) {
        return json.getBool("PanValid");
    }

    public static int getPan(DataBundle json) {
        return json.getInt("PanPosition");
    }

    public static int getTilt(DataBundle json) {
        return json.getInt("TiltPosition");
    }
}
