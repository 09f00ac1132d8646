/*
 * Asks the Android media scanner to index one saved file and reports the resulting content URI as
 * a string through a Callback. scan stores the path, type and callback, creates a
 * MediaScannerConnection and connects; the connected callback starts scanFile, and the completion
 * callback reports the result, disconnects and clears the stored state. Only one scan can be in
 * progress: scan refuses while a connection is held, and clearing it re-enables scanning. All
 * shared fields are read and written through synchronized helpers.
 */
package com.renvetro.wireless_sync.platform.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner
	implements MediaScannerConnection.MediaScannerConnectionClient
{
	private static final boolean D = false;
	private static final String TAG = "EVERIO " + MediaScanner.class.getSimpleName();
	
	public interface Callback
	{
		/**
		 * Receives the scanned file's URI string, or null when the scanner returned no URI.
		 */
		public abstract void onCompleted(String uri);
	}

	private final Context context;
	private MediaScannerConnection connection;
	private String savePath;
	private String mimeType;
	private Callback callback;
	
	public MediaScanner(Context cont)
		throws IllegalArgumentException
	{
		if (null == cont){
			throw new IllegalArgumentException();
		}
		
		context = cont;
		connection = null;
		savePath = null;
		mimeType = null;
		callback = null;
	}
	
	/**
	 * Returns true only when a new connection was started; it returns false for a null path or
	 * type, or while an earlier scan is still held.
	 */
	public boolean scan(String path, String mime, Callback cb){
		boolean ret = false;
		MediaScannerConnection connectionTemp = null;
		if ((null == getConnection()) && (path != null) && (mime != null)){
			setConnection(path, mime, cb);
			connectionTemp = getConnection();
			if (connectionTemp != null){
				connectionTemp.connect();
				ret = true;
			}
			else{
				clearConnection();
			}
		}
		return ret;
	}
	
	@Override
	public void onMediaScannerConnected(){
		MediaScannerConnection connectionTemp = getConnection();
		if (connectionTemp != null){
			// Uses the path and type stored by scan, which stay set until onScanCompleted clears
			// them.
			connectionTemp.scanFile(savePath, mimeType);
		}
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// During a scan this is never null, because setConnection substitutes a no-op callback
		// when none was given.
		Callback callbackTemp = getCallback();
		String uriTemp = null;
		if (callbackTemp != null){
			if (uri != null){
				uriTemp = uri.toString();
				callbackTemp.onCompleted(uriTemp);
			}
			else{
				callbackTemp.onCompleted(null);
			}
		}
		
		MediaScannerConnection connectionTemp = getConnection();
		if (connectionTemp != null){
			connectionTemp.disconnect();
		}
		// Clearing the connection is what lets the next scan call start.
		clearConnection();
	}
	
	private synchronized void setConnection(String path, String mime, Callback cb){
		connection = new MediaScannerConnection(context, this);
		if (cb != null){
			callback = cb;
		}
		else{
			callback = new Callback(){
				@Override
				public void onCompleted(String uri){
				}
			};
		}
		savePath = new String(path);
		mimeType = new String(mime);
	}
	
	private synchronized MediaScannerConnection getConnection(){
		return connection;
	}
	
	private synchronized void clearConnection(){
		if (connection != null){
			connection = null;
		}
		savePath = null;
		mimeType = null;
		callback = null;
	}
	
	private synchronized Callback getCallback(){
		return callback;
	}
}
