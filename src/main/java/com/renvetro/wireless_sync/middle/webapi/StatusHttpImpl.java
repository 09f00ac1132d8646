/*
 * Requests camera status with one HTTP POST built by CommandBuilder and hands the parsed result to
 * the caller's Callback. get() sends the request, and the overridden hooks then receive its
 * outcome: a request failure, an error status code, or a completed reply. A String reply that
 * CommandParser accepts becomes a status DataBundle. It becomes null if the reply is not a status
 * reply. When no callback was given, every outcome is dropped after the superclass hook runs.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

public class StatusHttpImpl extends HttpBaseFunction {
    private static final String TAG = "EVERIO StatusHttpImpl";
	private static final boolean D = false;
    
    /**
     * May be null; each hook checks it before reporting, so a null callback silently discards
     * results.
     */
    private final Callback callback;
    

	public StatusHttpImpl(HttpClientString client, Callback cb) {
        super(client);
        
		callback = cb;
	}
	
	public boolean get() {
		String[] cmd = CommandBuilder.toStringGetCamStatus();
		return super.requestPost(cmd, 0L);
	}

	@Override
	public void onRequestError() {
    	super.onRequestError();
    	if (callback != null) {
    		callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
    	}
	}

	@Override
	public void onResponseError(int code) {
    	super.onRequestError();
    	if (callback != null) {
    		callback.onErrorResponsed(Callback.ERROR_RESPONSE, code);
    	}
	}

	@Override
	public void onResponseCompleted(Object data) {
    	super.onResponseCompleted(data);
    	// Stays null unless the reply is a String that CommandParser accepts; an
    	// IllegalArgumentException from the parser also leaves it null.
    	CommandParser parser = null;
    	if (callback != null) {
        	if (data instanceof String) {
        		try {
        			parser = new CommandParser(((String)data));
        		} catch (IllegalArgumentException ignore) {
        		}
        	}
        	if (parser != null) {
        		if (parser.isGetCamStatus()) {
        			callback.onResponsed(parser.getCameraStatus());
        		} else {
                    // The reply parsed but is not a status reply, so the caller gets a null bundle
                    // rather than an error.
                    callback.onResponsed(null);
        		}
        	} else {
        		// Reached for a non-String reply or one the parser rejected; it is reported as
        		// ERROR_RESPONSE carrying HTTP_OK (200), because the HTTP exchange itself
        		// completed.
        		callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
        	}
    	}
	}
	
	public static interface Callback extends HttpBaseFunction.Callback {
		public void onResponsed(DataBundle status);
	}
}
