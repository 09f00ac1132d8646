/*
 * Polls a caller-given path with repeated multipart HTTP GETs and turns each received chunk into a
 * camera-status DataBundle for Callback.onUpdate. start(path) stores the path before starting the
 * periodic base, so the GET that onRequest builds from requestPath has its target. Chunks arriving
 * as a ByteArrayInputStream are read fully and parsed with CommandParser. A chunk that cannot be
 * read, cannot be parsed or is not a status reply yields onUpdate(null). Retry exhaustion and
 * response-error stops are reported as onError, and stopping as onStopped.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.http.HttpPeriodicFunction;

import java.io.ByteArrayInputStream;

public class StatusPushHttpImpl extends HttpPeriodicFunction {
    private static final String TAG = "EVERIO StatusPushHttpImpl";
	private static final boolean D = false;
    
    private final Callback callback;

	/**
	 * Null until start is called with a non-null path; onRequest reads it to build each GET.
	 */
	private String requestPath = null;

	public StatusPushHttpImpl(HttpClientMultipart client ,Callback cb) {
        super(client);
        
		callback = cb;
	}

    public boolean start(String path) {
    	boolean ret = false;
    	// A null path leaves the function stopped and makes start return false.
    	if (path != null) {
        	// Set before super.start, because polling may begin during that call and needs the
        	// path.
        	requestPath = new String(path);
        	ret = super.start(0, 0L);
    	}
    	return ret;
    }

	@Override
    public void stop() {
    	super.stop();
    }

	@Override
	public void onStopped() {
		if (callback != null) {
			callback.onStopped();
		}
	}

	@Override
	public String[] onRequest() {
		String[] ret = CommandBuilder.toStringGet(requestPath);
		return ret;
	}

	@Override
	public boolean onResponse(Object data) {
    	boolean ret = false;
		if (callback != null) {
			callback.onError();
		}
		return ret;
	}

	@Override
	public void onRetryErrorStopped() {
		if (callback != null) {
			callback.onError();
		}
	}

	@Override
	public void onResponseErrorStopped(int code) {
		if (callback != null) {
			callback.onError();
		}
	}

	@Override
	public void onResponseProgress(long progress, Object data) {
    	CommandParser parser = null;
    	if (callback != null) {
    		if (data instanceof ByteArrayInputStream) {
    			ByteArrayInputStream resp = ((ByteArrayInputStream)data);
    			try {
    				// For a ByteArrayInputStream, available() is the count of unread bytes, so
    				// this reads the whole chunk; a 120-byte chunk gives a 120-byte array. The
    				// bytes are decoded with the platform default charset.
    				int size =  resp.available();
    				byte[] temp = new byte[size];
    				resp.read(temp, 0, size);
    	    		parser = new CommandParser(new String(temp));
    			} catch (Exception ignore) {
    			}
    		}
        	if (parser != null) {
        		if (parser.isGetCamStatus()) {
        			callback.onUpdate(parser.getCameraStatus());
        		} else {
        			callback.onUpdate(null);
        		}
        	} else {
        		callback.onUpdate(null);
        	}
    	}
	}
	
	public static interface Callback {
		public void onStopped();
    	public void onUpdate(DataBundle status);
    	public void onError();
	}
}
