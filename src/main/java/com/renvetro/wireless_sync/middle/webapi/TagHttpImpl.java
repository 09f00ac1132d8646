/*
 * Sends tag-camera commands over HTTP and turns each reply into a DataBundle for a Callback. Each
 * request method gets its command strings from TagCommandBuilder, records a ReqType in the shared
 * requestType field and posts through the inherited requestPost. A null command makes the method
 * return false without touching requestType. When the overridden onResponseCompleted hook gets a
 * String body, TagCommandParser decodes it. Whatever requestType holds at that moment then chooses
 * the extractor, so each reply is read as the type most recently set on this instance. Request and
 * status failures are passed on through onErrorResponsed.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

public class TagHttpImpl extends HttpBaseFunction {
	/** デバッグフラグ */
	private static final boolean D = false;
	/** デバッグタグ */
	private static final String TAG = "EVERIO TagHttpImpl";

	/**
	 * Adds onResponsed to the inherited error callback. result is true only when the reply has ver
	 * 1 and ret "ok". data is null on failure, and also for commands whose replies are not mined
	 * for data.
	 */
	public interface Callback extends HttpBaseFunction.Callback {
		void onResponsed(boolean result, DataBundle data);
	}

	/**
	 * May be null; then responses and errors stop after the parent hook runs.
	 */
	private final Callback callback;

	/**
	 * Stays null until a request method posts. onResponseCompleted treats null as a reply that no
	 * request asked for and reports ERROR_RESPONSE.
	 */
	private ReqType requestType;
	public static enum ReqType {
		Specs,
		State,
		TeamTable,
		SetTeam,
		Marker,
		GameStart,
		GameEnd,
		ScoreAdd,
		ScoreEdit,
		Caption,
		TiebreakStart,
		TiebreakEnd,
		Undo
	};

	/* ##########################################################################################
	 * Constructor
	 */
	public TagHttpImpl(HttpClientString clientString, Callback cb) {
		super(clientString);
		callback = cb;
		requestType = null;
	}

	/* ##########################################################################################
	 * Override methods.
	 */
	@Override
	public void abort() {
		super.abort();
	}

	/* ##########################################################################################
	 * Public methods.
	 */
	public boolean requestSpecs() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringGetSpecs();
		if (request != null) {
			// Set before requestPost so that the reply handler picks getSpecsData for this answer.
			requestType = ReqType.Specs;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestState() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringGetState();
		if (request != null) {
			requestType = ReqType.State;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestTeamTable(String defaultTeamsRef) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringGetTeamTable(defaultTeamsRef);
		if (request != null) {
			requestType = ReqType.TeamTable;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestMarker(int markId) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutMarker(markId);
		if (request != null) {
			requestType = ReqType.Marker;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestSetTeam(String[] names, String color, String[] mbrs) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringSetTeam(names, color, mbrs);
		if (request != null) {
			requestType = ReqType.SetTeam;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestUpdateTeam(int teamId, String[] names, String color, String[] mbrs) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringUpdateTeam(teamId, names, color, mbrs);
		if (request != null) {
			// Shares SetTeam with requestSetTeam, so this reply is also read by getTeamIdData as
			// the list of team IDs.
			requestType = ReqType.SetTeam;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestGameStart(int sportsId, String gameTitle, int teamId0, int teamId1) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutGameStart(sportsId, gameTitle, teamId0, teamId1);
		if (request != null) {
			requestType = ReqType.GameStart;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestGameEnd() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutGameEnd();
		if (request != null) {
			requestType = ReqType.GameEnd;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestAddScore(int layer, int team, int point1, int point2, int point3) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutAddScore(layer, team, point1, point2, point3);
		if (request != null) {
			requestType = ReqType.ScoreAdd;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestEditScore(int layer, int team0, int set0, int point0, int team1, int set1, int point1) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutEditScore(layer, team0, set0, point0, team1, set1, point1);
		if (request != null) {
			requestType = ReqType.ScoreEdit;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestCaption(String comment) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutCaption(comment);
		if (request != null) {
			requestType = ReqType.Caption;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestTiebreakStart() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutTiebreakStart();
		if (request != null) {
			requestType = ReqType.TiebreakStart;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestTiebreakEnd() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutTiebreakEnd();
		if (request != null) {
			requestType = ReqType.TiebreakEnd;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	public boolean requestUndo() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringUndo();
		if (request != null) {
			requestType = ReqType.Undo;
			ret = requestPost(request, 0);
		}
		return ret;
	}

	/* ##########################################################################################
	 * Response handling methods.
	 */
	@Override
	public void onRequestError() {
		// callback parent
		super.onRequestError();

		// notify callback (0: request error)
		if (callback != null) {
			// Code 0 is passed because a request error carries no HTTP status.
			callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
		}
	}

	@Override
	public void onResponseError(int statusCode) {
		// callback parent
		super.onResponseError(statusCode);

		// notify callback (1: response error)
		if (callback != null) {
			callback.onErrorResponsed(Callback.ERROR_RESPONSE, statusCode);
		}
	}

	@Override
	public void onResponseCompleted(Object data) {
		// callback parent
		super.onResponseCompleted(data);

		// notify callback
		if (callback != null) {
			TagCommandParser parser = null;
			// A payload that is not a String and a body that the parser rejects (not a JSON
			// object) both leave parser null.
			if (data instanceof String) {
				try {
					parser = new TagCommandParser((String)data);
				} catch (IllegalArgumentException e) {
					// do nothing
				}
			}

			// If parser or requestType is null, the else branch reports ERROR_RESPONSE with
			// HTTP_OK (200). This tells a body that could not be decoded apart from a real HTTP
			// status failure.
			if ((parser != null) && (requestType != null)) {
				boolean result = parser.isSuccess();

				DataBundle db = null;
				// A non-success reply leaves db null, so the callback gets (false, null). Only
				// Specs, State, TeamTable and SetTeam build a bundle; Marker through Undo give
				// null even on success.
				if (result) {
					switch (requestType) {
					case Specs:
						db = parser.getSpecsData();
						break;
					case State:
						db = parser.getStateData();
						break;
					case TeamTable:
						db = parser.getTeamTableData();
						break;
					case SetTeam:
						db = parser.getTeamIdData();
						break;
					case Marker:
						break;
					case GameStart:
						break;
					case GameEnd:
						break;
					case ScoreAdd:
						break;
					case ScoreEdit:
						break;
					case Caption:
						break;
					case TiebreakStart:
						break;
					case TiebreakEnd:
						break;
					case Undo:
						break;
					}
				}

				callback.onResponsed(result, db);
			} else {
				// error response. if parser is null, something wrong in response.
				// if requestType is null, this HttpClient is not got a request.
				callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
			}
		}
	}
}
