/*
 * Builds request descriptors for a JSON command endpoint. Each static builder assembles a
 * JSONObject with "ver" 1 and a "com" command name, and most builders add an "args" array.
 * toStringPost then packs the JSON text as {path, body, content type}. All API_ paths name the
 * same CGI script, so commands differ only in "com" and args. If org.json throws JSONException,
 * the builder prints the stack trace and returns null, so callers must handle a null result.
 */
package com.renvetro.wireless_sync.middle.webapi;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagCommandBuilder implements TagWebApi {
    /**
     * Sent as the third element of every descriptor, marking the body as JSON.
     */
    public static final String CONTENT_TYPE = "application/json";
    public static final String TYPE_APPLICATION_JSON = CONTENT_TYPE;

	private static final String TAG = "EVERIO TagCommandBuilder";
	private static final boolean D = false;

	// vtag
	public static final String API_SPECS = "/cgi-bin/vtag.cgi";
	/**
	 * Every API_ constant holds the same path; the separate names only label which command uses
	 * it.
	 */
	public static final String API_STATE = "/cgi-bin/vtag.cgi";
	public static final String API_GETDOC = "/cgi-bin/vtag.cgi"; // Get
	public static final String API_PUTMK = "/cgi-bin/vtag.cgi"; // Put (Marker)
	public static final String API_RMPRMK = "/cgi-bin/vtag.cgi"; // Delete (Marker)
	public static final String API_SETTEAM = "/cgi-bin/vtag.cgi"; // Put (Team)

	/**
	 * Produces a body with "com" "specs" and no args; toStringGetState differs only in the command
	 * name.
	 */
	public static String[] toStringGetSpecs() {
		String[] ret = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("ver" , 1);
			jsonObj.put("com" , "specs");
			ret = toStringPost(API_SPECS, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static String[] toStringGetState() {
		String[] ret = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("ver" , 1);
			jsonObj.put("com" , "state");
			ret = toStringPost(API_STATE, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * The reference string is wrapped as the single element of args for the "getdoc" command.
	 */
	public static String[] toStringGetMarkerTable(String defaultMarkerTypesRef) {
		String ret[] = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("ver" , 1);
			jsonObj.put("com" , "getdoc");
			JSONArray args = new JSONArray();
			args.put(defaultMarkerTypesRef);
			jsonObj.put("args", args);
			ret = toStringPost(API_GETDOC, jsonObj.toString());
		} catch (JSONException eA) {
			eA.printStackTrace();
		}
		return ret;
	}
	/**
	 * Identical in output to toStringGetMarkerTable for the same argument; only the caller's
	 * meaning of the reference differs.
	 */
	public static String[] toStringGetTeamTable(String defaultTeamsRef) {
		String ret[] = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("ver" , 1);
			jsonObj.put("com" , "getdoc");
			JSONArray args = new JSONArray();
			args.put(defaultTeamsRef);
			jsonObj.put("args", args);
			ret = toStringPost(API_GETDOC, jsonObj.toString());
		} catch (JSONException eA) {
			eA.printStackTrace();
		}
		return ret;
	}

	/**
	 * Wraps one tag object holding just "tid"; for markerId 7, args is [{"tid":7}].
	 */
	public static String[] toStringPutMarker(int markerId) {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" ,markerId);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * names must be non-null: Arrays.asList on a null array throws NullPointerException, which the
	 * JSONException handler does not catch.
	 */
	public static String[] toStringSetTeam(String[] names, String color, String[] members) {
		String[] ret = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("ver" , 1);
			jsonObj.put("com" , "setteam");
			JSONObject team = new JSONObject();
			team.put("names" , new JSONArray(Arrays.asList(names)));
			team.put("color" , color);
			// When members is null, "mbrs" is omitted entirely. Null entries become "" so
			// positions are kept; {"a", null} gives [{"name":"a"},{"name":""}].
			if (members != null) {
    			JSONArray mbrs = new JSONArray();
    			for (String member : members) {
    				if (member == null) {
    					member = "";
    				}
    				JSONObject memberObj = new JSONObject();
    				memberObj.put("name", member);
    				mbrs.put(memberObj);
    			}
				team.put("mbrs", mbrs);
			}
			JSONArray args = new JSONArray();
			args.put(team);
			jsonObj.put("args", args);
			ret = toStringPost(API_SETTEAM, jsonObj.toString());
		} catch (JSONException eA) {
			eA.printStackTrace();
		}
		return ret;
	}
	/**
	 * Builds the same "setteam" body as toStringSetTeam, plus a "gid" field in the team object;
	 * the command name is unchanged, so gid is the only difference.
	 */
	public static String[] toStringUpdateTeam(int gid, String[] names, String color, String[] members) {
		String[] ret = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("ver" , 1);
			jsonObj.put("com" , "setteam");
			JSONObject team = new JSONObject();
			team.put("gid" , gid);
			team.put("names" , new JSONArray(Arrays.asList(names)));
			team.put("color" , color);
			if (members != null) {
    			JSONArray mbrs = new JSONArray();
    			for (String member : members) {
    				if (member == null) {
    					member = "";
    				}
    				JSONObject memberObj = new JSONObject();
    				memberObj.put("name", member);
    				mbrs.put(memberObj);
    			}
				team.put("mbrs", mbrs);
			}
			JSONArray args = new JSONArray();
			args.put(team);
			jsonObj.put("args", args);
			ret = toStringPost(API_SETTEAM, jsonObj.toString());
		} catch (JSONException eA) {
			eA.printStackTrace();
		}
		return ret;
	}
	/**
	 * The tag carries gameTitle as "comment", both team ids as "gids" in the order teamId0 then
	 * teamId1, and sportsId as the only "nprms" entry.
	 */
	public static String[] toStringPutGameStart(int sportsId, String gameTitle, int teamId0, int teamId1) {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" , 52);
			tag.put("comment", gameTitle);
			JSONArray gids = new JSONArray();
			gids.put(teamId0);
			gids.put(teamId1);
			tag.put("gids", gids);
			JSONArray nprms = new JSONArray();
			nprms.put(sportsId);
			tag.put("nprms", nprms);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Sends only a fixed tid with no other fields.
	 */
	public static String[] toStringPutGameEnd() {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" , 50);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * layer sets how many points go into nprms. A layer of 0 or less gives [], 1 gives [point1], 2
	 * gives [point1, point2], and 3 or more gives all three. For layer 2 with points 3, 5 and 9,
	 * nprms is [3,5].
	 */
	public static String[] toStringPutAddScore(int layer, int teamId, int point1, int point2, int point3) {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" , 70);
			JSONArray gids = new JSONArray();
			gids.put(teamId);
			tag.put("gids", gids);
			JSONArray nprms = new JSONArray();
			if (1 <= layer) {
				nprms.put(point1);
			}
			if (2 <= layer) {
				nprms.put(point2);
			}
			if (3 <= layer) {
				nprms.put(point3);
			}
			tag.put("nprms", nprms);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Uses the same tid as toStringPutAddScore but with two gids. Layer 1 gives [point0, point1].
	 * Layer 2 gives [0, 0, point0, point1, set0, set1]; with points 15 and 30 and sets 1 and 2,
	 * that is [0,0,15,30,1,2]. Any other layer gives an empty nprms, and set values appear only
	 * for layer 2.
	 */
	public static String[] toStringPutEditScore(int layer, int teamId0, int set0, int point0, int teamId1, int set1, int point1) {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" , 70);
			JSONArray gids = new JSONArray();
			gids.put(teamId0);
			gids.put(teamId1);
			tag.put("gids", gids);
			JSONArray nprms = new JSONArray();
			if (layer == 1) {
				nprms.put(point0);
				nprms.put(point1);
			} else if (layer == 2){
				nprms.put(0);
				nprms.put(0);
				nprms.put(point0);
				nprms.put(point1);
				nprms.put(set0);
				nprms.put(set1);
			}
			tag.put("nprms", nprms);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * The caption text travels in the tag's "comment" field under a fixed tid.
	 */
	public static String[] toStringPutCaption(String caption) {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" , 5);
			tag.put("comment", caption);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Sends only a fixed tid; toStringPutTiebreakEnd has the same shape with a different tid.
	 */
	public static String[] toStringPutTiebreakStart() {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" , 91);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static String[] toStringPutTiebreakEnd() {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "putmk");
			JSONObject tag = new JSONObject();
			tag.put("tid" , 89);
			JSONArray args = new JSONArray();
			args.put(tag);
			json.put("args", args);
			ret = toStringPost(API_PUTMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * The "rmprmk" command carries no args, so the request names nothing to remove.
	 */
	public static String[] toStringUndo() {
		String[] ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("ver" , 1);
			json.put("com" , "rmprmk");
			ret = toStringPost(API_RMPRMK, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	// common
	public static String[] toStringPost(String path, String data) {
		// The layout is [0] path, [1] JSON body, [2] content type. Both arguments must be
		// non-null, since new String(null) throws NullPointerException; every builder here passes
		// a constant path and JSONObject text.
		String[] ret = new String[3];// path, message, contentType
		if (ret != null) {
	   		ret[0] = new String(path);
	   		ret[1] = new String(data);
	   		ret[2] = TYPE_APPLICATION_JSON;
		}
		return ret;
	}
}
