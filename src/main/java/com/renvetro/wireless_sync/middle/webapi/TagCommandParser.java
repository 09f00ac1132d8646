package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.data.DataBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns one camera response into DataBundles. Each get method reads only the first element of
 * "vals" and returns null when the response was not a success.
 */
public class TagCommandParser implements TagWebApi {
	/** デバッグフラグ */
	private static final boolean D = false;
	/** デバッグタグ */
	private static final String TAG = "EVERIO TagCommandParser";

	/** JSON data (can be null) */
	protected JSONArray data = null;

	/** Tagging camera response to your command ("ok" if success) */
	protected String result = null;

	/**
	 * TagCommandParser constructor.
	 *
	 * @param json JSON data from camera
	 * @throws IllegalArgumentException JSON data is invalid json data
	 */
	public TagCommandParser(String json) throws IllegalArgumentException {
		// Throws IllegalArgumentException when the input is null, does not parse, or is not a JSON
		// object at the top level. A version mismatch or a non-"ok" ret does not throw; it only
		// leaves the parser unsuccessful.
		JSONObject jsonObj = null;
		if (json != null) {
			try {
				Object temp = new JSONTokener(json).nextValue();
				if (temp instanceof JSONObject) {
					jsonObj = (JSONObject)temp;
				}

			    if (jsonObj != null) {
					// A missing "ver" reads as INVALID_INTVALUE (-1), so it never matches
					// API_VERSION and result stays null.
					int version = jsonObj.optInt(VER, INVALID_INTVALUE);
					// check version
					if (version == API_VERSION) {
						// get result value
						result = jsonObj.optString(RET);
					}

					// get data if success
					if (E_SUCCESS.equals(result)) {
						// data is set only on "ok". Every getter returns null while data is null.
						data = jsonObj.optJSONArray(VALS);
					}
				}
			} catch (JSONException e) {
				jsonObj = null;
			}
		}

		// error
		if (jsonObj == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Whether tagging camera respond with success.
	 *
	 * @return True if there is successful response from tagging camera.
	 */
	public boolean isSuccess() {
		return E_SUCCESS.equals(result);
	}

	/**
	 * Get extracted specs data. </p>
	 * extracted data includes TagWebApi.VER and TagWebApi.COMMANDS and so on...</p>
	 *
	 * @return extracted data, or null if there is no data
	 */
	public DataBundle getSpecsData() {
		DataBundle ret = null;

		if (data != null) {
			ret = new DataBundle();
			JSONObject obj;
			JSONObject tmpObj;

			try {
				// An empty vals array throws here. The catch then returns an empty bundle rather
				// than null.
				obj = data.getJSONObject(0);
				putIntValue(obj, ret, VER);
				putStringValue(obj, ret, DEFAULT_MARKER_TYPES_REF);
				putStringValue(obj, ret, DEFAULT_TEAMS_REF);
				putStringValue(obj, ret, DEFAULT_SPORTS_REF);
				putIntValue(obj, ret, MARKER_INTERVAL_LIMIT);
				putIntValue(obj, ret, PERSON_NAME_DISP_LEN);
				putIntValue(obj, ret, TEAM_NAME_DISP_LEN);
				putIntValue(obj, ret, TEAM_MBRS_DISP_COUNT);
				putIntValue(obj, ret, GAME_TITLE_DISP_LEN);
				putIntValue(obj, ret, COMMANDS_VER);

				// get commands
				if (obj.has(COMMANDS)) {
					JSONArray tmpArray = obj.getJSONArray(COMMANDS);
					// Non-object entries become null so that indexes still line up with the
					// camera's command list.
					String[] tmpCommands = new String[tmpArray.length()];
					for (int i = 0; i < tmpArray.length(); ++i) {
						tmpObj = tmpArray.optJSONObject(i);
						if (tmpObj != null) {
							tmpCommands[i] = tmpObj.optString(COM);
						} else {
							tmpCommands[i] = null;
						}
					}
					ret.putStringArray(COMMANDS, tmpCommands);
				}

				// get marker types refs
				if (obj.has(MARKER_TYPES_REFS)) {
					JSONArray tmpArray = obj.getJSONArray(MARKER_TYPES_REFS);
					// Only the first reference's tref is kept; any later entries are ignored.
					tmpObj = tmpArray.optJSONObject(0);
					if (tmpObj != null) {
						ret.putString(MARKER_TYPES_REFS, tmpObj.optString(TREF));
					}
				}

				// get priv params
				if (obj.has(PRIV)){
					// getJSONObject throws if priv is not an object. Keys put above stay in the
					// bundle.
					tmpObj = obj.getJSONObject(PRIV);
					putIntValue(tmpObj, ret, CAPTION_DISP_LEN);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Get extracted state data. </p>
	 * extracted data includes the camera state, markers and button states.</p>
	 *
	 * @return extracted data, or null if there is no data
	 */
	public DataBundle getStateData() {
		DataBundle ret = null;

		if (data != null) {
			ret = new DataBundle();
			JSONObject obj;
			JSONObject tmp;
			JSONArray tmpArray;
			JSONArray tmpArray2;
			JSONObject tmp2;

			try {
				obj = data.getJSONObject(0);
				putIntValue(obj, ret, VER);
				putStringValue(obj, ret, TREF);
				putStringValue(obj, ret, GREF);
				putStringValue(obj, ret, PREF);

				// get PRIV
				tmp = obj.optJSONObject(PRIV);
				if (tmp != null) {
					putBooleanValue(tmp, ret, VIDEO_REC);
					putBooleanValue(tmp, ret, DEV_FULL);
					putBooleanValue(tmp, ret, DEV_PROTECT);
				}

				// commands(available commands)
				String[] commandsComs = null;
				// If several putmk entries appear, the last one's args win. It stays null when
				// there is no putmk command, which disables every button below.
				int[] commandsPutmksArgs = null;
				tmpArray = obj.optJSONArray(COMMANDS);
				if (tmpArray != null) {
					commandsComs = new String[tmpArray.length()];
					for (int i = 0; i < tmpArray.length(); ++i) {
						tmp2 = tmpArray.optJSONObject(i);
						if (tmp2 != null) {
							commandsComs[i] = tmp2.optString(COM);
							if (TagWebApi.PUT_MARKER.equals(commandsComs[i])) {
								tmpArray2 = tmp2.optJSONArray(ARGS);
								commandsPutmksArgs = jsonArrayToIntArray(tmpArray2);
							}
						} else {
							commandsComs[i] = null;
						}
					}
					ret.putStringArray(COMMANDS, commandsComs);
					if (commandsPutmksArgs != null) {
						ret.putIntArray(PUTMK_ARGS, commandsPutmksArgs);
					}
				}

				// markers
				JSONObject markerGameStart = null;  // TID_GAMESTART Object
				JSONObject markerCurrentScore = null;  // TID_CURRENT_SCORE Object
				JSONObject markerTiebreakStart = null;  // TID_TBSTART Object
				JSONObject markerCaption = null;  // TID_CAPTION Object
				int[] markersTids = null;
				tmpArray = obj.optJSONArray(MARKERS);
				if (tmpArray != null) {
					// A non-object marker entry leaves its slot as 0.
					markersTids = new int[tmpArray.length()];
					for (int i = 0; i < tmpArray.length(); ++i) {
						tmp2 = tmpArray.optJSONObject(i);
						if (tmp2 != null) {
							markersTids[i] = tmp2.optInt(TID);
							// For a repeated marker type, the last occurrence is the one used.
							if (markersTids[i] == TID_GAMESTART) {
								markerGameStart = tmp2;
							} else if (markersTids[i] == TID_CURRENT_SCORE) {
								markerCurrentScore = tmp2;
							} else if (markersTids[i] == TID_TBSTART) {
								markerTiebreakStart = tmp2;
							} else if (markersTids[i] == TID_CAPTION) {
								markerCaption = tmp2;
							}
						}
					}
					// This uses the key "gids", the same string as GIDS and TEAMIDS.
					ret.putIntArray(MARKERS, markersTids);
				}

				if (markerGameStart != null) {
					// TID_GAMESTART TEAMS gids
					tmpArray = markerGameStart.optJSONArray(GIDS);
					int[] teamIds = jsonArrayToIntArray(tmpArray);
					if (teamIds != null) {
						ret.putIntArray(GIDS, teamIds);
					}

					// TID_GAMESTART SPORTS ID nprms
					tmpArray = markerGameStart.optJSONArray(NPRMS);
					if (tmpArray != null) {
						// Only the first nprms value is taken as the sports ID. An empty array
						// gives 0.
						int id = tmpArray.optInt(0);
						ret.putInt(SPORTS_ID, id);
					}

					String gameTitle = markerGameStart.optString(COMMENT);
					ret.putString(GAME_TITLE, gameTitle);
				}

				if (markerCurrentScore != null) {
					// TID_CURRENT_SCORE scores nprms
					tmpArray = markerCurrentScore.optJSONArray(NPRMS);
					if (tmpArray != null) {
						int[] scores = jsonArrayToIntArray(tmpArray);
						ret.putIntArray(SCORES, scores);
					}
				}

				if (markerTiebreakStart != null) {
					// TID_TBSTART
					ret.putBool(IS_TIEBREAK, true);
				} else {
					ret.putBool(IS_TIEBREAK, false);
				}

				if (markerCaption != null) {
					// TID_CAPTION comment
					String caption = markerCaption.getString(COMMENT);
					ret.putString(CAPTION_COMMENT, caption);
				}

				// add isGameStarted
				boolean isGameStarted = false;
				// This gives the same answer as markerGameStart != null, but it is computed from
				// the ID list.
				if (markersTids != null) {
					for (int tid : markersTids) {
						if(tid == TID_GAMESTART) {
							isGameStarted = true;
							break;
						}
					}
				}
				ret.putBool(IS_GAME_STARTED, isGameStarted);

				// add isUndoButtonEnabled
				boolean isUndoButtonEnabled = false;
				if (commandsComs != null) {
					for (String command : commandsComs) {
						if (REMOVE_PREVMARKER.equals(command)) {
							isUndoButtonEnabled = true;
							break;
						}
					}
				}
				ret.putBool(IS_UNDO_ENABLED, isUndoButtonEnabled);

				// add isEnabled
				ret.putBool(IS_MARK_ENABLED, isButtonEnabled(commandsPutmksArgs, TagWebApi.TID_CHECK));
				ret.putBool(IS_GAMESTART_ENABLED, isButtonEnabled(commandsPutmksArgs, TagWebApi.TID_GAMESTART));
				ret.putBool(IS_GAMEEND_ENABLED, isButtonEnabled(commandsPutmksArgs, TagWebApi.TID_GAMEEND));
				ret.putBool(IS_SCORE_ENABLED, isButtonEnabled(commandsPutmksArgs, TagWebApi.TID_SCORE));
				ret.putBool(IS_CAPTION_ENABLED, isButtonEnabled(commandsPutmksArgs, TagWebApi.TID_CAPTION));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Get extracted team table data. </p>
	 * extracted data includes TagWebApi.VER, TagWebApi.REV, TagWebApi.ID and the teams.</p>
	 *
	 * @return extracted data, or null if there is no data
	 */
	public DataBundle getTeamTableData() {
		DataBundle ret = null;

		if (data != null) {
			ret = new DataBundle();
			JSONObject obj;

			try {
				obj = data.getJSONObject(0);
				putIntValue(obj, ret, VER);
				putIntValue(obj, ret, REV);
				putStringValue(obj, ret, ID);
				// getJSONArray throws when "teams" is missing, so no team keys and no TEAMIDS are
				// written.
				JSONArray jsonTeams = obj.getJSONArray(TEAMS);
				if (jsonTeams != null) {
					int[] gidList = new int[jsonTeams.length()];
					JSONObject jsonTeam;
					JSONArray jsonMbrs;
					for(int i = 0; i< jsonTeams.length(); ++i) {
						jsonTeam = jsonTeams.optJSONObject(i);
						if (jsonTeam != null) {
							// A team without a gid gets -1, which produces keys such as
							// "names.-1". A non-object team entry leaves its slot at 0 with no
							// keys.
							gidList[i] = jsonTeam.optInt(GID, TagWebApi.INVALID_INTVALUE);
							// A team without "names" throws here. The loop ends and TEAMIDS is not
							// stored.
							String[] names = jsonArrayToStringArray(jsonTeam.getJSONArray(NAMES));
							String color = jsonTeam.optString(COLOR);
							// Per-team keys join the field and the gid, e.g. gid 3 gives
							// "names.3", "color.3" and "mbrs.3".
							String namesKey = NAMES + "." + gidList[i];
							String colorKey = COLOR + "." + gidList[i];
							ret.putStringArray(namesKey, names);
							ret.putString(colorKey, color);
							jsonMbrs = jsonTeam.optJSONArray(MBRS);
							if (jsonMbrs != null) {
								String[] mbrs = new String[jsonMbrs.length()];
								for (int m = 0; m < jsonMbrs.length(); ++m) {
									JSONObject jsonMbr = jsonMbrs.optJSONObject(m);
									if (jsonMbr != null) {
										// Non-object member entries stay null in the array.
										mbrs[m] = jsonMbr.optString(NAME);
									}
								}
								String mbrsKey = MBRS + "." + gidList[i];
								ret.putStringArray(mbrsKey, mbrs);
							}
						}
					}
					ret.putIntArray(TEAMIDS, gidList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Get extracted team id data. </p>
	 * extracted data includes TagWebApi.TEAMIDS.</p>
	 *
	 * @return extracted data, or null if there is no data
	 */
	public DataBundle getTeamIdData() {
		DataBundle ret = null;

		if (data != null) {
			ret = new DataBundle();
			// Here vals itself is the ID list. Non-integer entries become -1.
			int[] teamIds = jsonArrayToIntArray(data);
			if (teamIds != null) {
				ret.putIntArray(TEAMIDS, teamIds);
			}
		}

		return ret;
	}

	/**
	 * 有効無効を判定するヘルパー関数。指定のIDがリストに無いとき、対象の機能は有効になる。</p>
	 *
	 * @param commandsPutmksArgs args of the putmk command (can be null)
	 * @param tid marker type ID to check
	 * @return true if the list is given and does not contain tid
	 */
	private boolean isButtonEnabled(int[] commandsPutmksArgs, int tid) {
		// A null list means putmk is not offered at all, so the button is disabled. Otherwise a
		// listed tid disables the button.
		boolean ret = false;

		if (commandsPutmksArgs != null) {
			boolean found = false;
			for (int arg : commandsPutmksArgs) {
				if (arg == tid) {
					found = true;
					break;
				}
			}
			ret = !found;
		}

		return ret;
	}

	/**
	 * Put (int) value from JsonObject to Bundle. </p>
	 *
	 * @param jsonObj Extracting json data
	 * @param data    Putting data as Bundle
	 * @param key     String json key to extract data
	 */
	private void putIntValue(JSONObject jsonObj, DataBundle data, String key) {
		// A key that is missing or has the wrong type is left out of the bundle without any error.
		if (jsonObj == null || data == null) {
			return;
		}

		try {
			data.putInt(key, jsonObj.getInt(key));
		} catch (JSONException e) {
			// do nothing
		}
	}

	/**
	 * Put (String) value from JsonObject to Bundle. </p>
	 *
	 * @param jsonObj Extracting json data
	 * @param data    Putting data as Bundle
	 * @param key     String json key to extract data
	 */
	private void putStringValue(JSONObject jsonObj, DataBundle data, String key) {
		if (jsonObj == null || data == null) {
			return;
		}

		try {
			data.putString(key, jsonObj.getString(key));
		} catch (JSONException e) {
			// do nothing
		}
	}

	/**
	 * Put (boolean) value from JsonObject to Bundle. </p>
	 *
	 * @param jsonObj Extracting json data
	 * @param data    Putting data as Bundle
	 * @param key     String json key to extract data
	 */
	private void putBooleanValue(JSONObject jsonObj, DataBundle data, String key) {
		if (jsonObj == null || data == null) {
			return;
		}

		try {
			data.putBool(key, jsonObj.getBoolean(key));
		} catch (JSONException e) {
			// do nothing
		}
	}

	/**
	 * Convert JsonArray[Integer] to int[].</p>
	 *
	 * @param jsonArray JsonArray value to convert
	 * @return converted int array
	 */
	private int[] jsonArrayToIntArray(JSONArray jsonArray) {
		// Null in gives null out. The length is kept, and entries that are not integers become
		// INVALID_INTVALUE.
		int[] ret = null;
		if (jsonArray != null) {
			ret = new int[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); ++i) {
				try {
					ret[i] = jsonArray.getInt(i);
				} catch (JSONException e) {
					ret[i] = INVALID_INTVALUE;
				}
			}
		}

		return ret;
	}

	/**
	 * Convert JsonArray[String] to String[].</p>
	 *
	 * @param jsonArray JsonArray value to convert
	 * @return converted String array
	 */
	private String[] jsonArrayToStringArray(JSONArray jsonArray) {
		// Null in gives null out. Entries that fail to convert become null, so positions are kept.
		String[] ret = null;
		if (jsonArray != null) {
			ret = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); ++i) {
				try {
					ret[i] = jsonArray.getString(i);
				} catch (JSONException e) {
					ret[i] = null;
				}
			}
		}

		return ret;
	}
}
