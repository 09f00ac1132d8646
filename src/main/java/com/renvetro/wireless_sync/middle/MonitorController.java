/*
 * Starts and stops a camera's live monitor stream over HTTP, tracks whether a start may be issued,
 * and keeps the MJPEG and audio paths returned by the last successful start. start() sends a start
 * request, and the reply comes back through ControlCallbackImpl. The callback takes one of three
 * routes: it stores and reports the paths, retries up to RETRY_MAX times, or reports failure as
 * onStart(null, null). isIdle is shared between callers and the reply callback, and it goes back
 * to true on failure or on any stop reply.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.MonitorControlHttpImpl;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

public class MonitorController {

	private static final boolean D = false;
	private static final String TAG = "EVERIO MonitorController";

    private final MonitorControlHttpImpl controlFunction;

    private final ControlCallbackImpl controlCallback;
    private final Callback callback;

    private String mjpeg;
    private String audio;

    private boolean isIdle;

    private int retryCount;
    /**
     * Because start() resets retryCount to 0, one start can send up to 21 requests: the first one
     * plus 20 retries.
     */
    private static final int RETRY_MAX = 20;

    public MonitorController(
            final HttpClientString httpControl,
            final Callback cb
            ) {
    	// Only httpControl is required; cb may be null, and every use of callback checks it first.
    	if( httpControl == null )
    	{
    		controlCallback = null;
    		controlFunction = null;
    		throw new IllegalArgumentException();
    	}
    	else
    	{
	        controlCallback = new ControlCallbackImpl();
    		controlFunction = new MonitorControlHttpImpl(
    				httpControl,
    				controlCallback
    				);
    		callback = cb;
    		mjpeg = null;
    		audio = null;
    		isIdle = true;
    		retryCount = 0;
    	}
    }

    /**
     * Start the monitor stream.
     */
    public boolean start()
    {
    	boolean ret=false;

    	// isIdle stays false until the start fails (also when its request cannot be sent) or a
    	// stop arrives, so a second start() in between returns false and sends nothing.
    	if(true == isIdle)
    	{
			isIdle = false;
			retryCount = 0;
	    	ret = controlFunction.startRequest();
	    	if( ret == false )
	    	{
	    		isIdle = true;
	    	}
    	}

    	return ret;
    }

    /**
     * Stop the monitor stream.
     */
    public boolean stop()
    {
    	// stop() ignores isIdle; a stop reply, or an ERROR_STOP_FAILED error, runs onStop() and
    	// makes the controller idle again.
    	return controlFunction.stopRequest();
    }

    /**
     * Returns a new String holding the path from the last successful start, or null before any;
     * stopping does not reset the stored paths.
     */
    public synchronized String getMjpegPath()
    {
    	String ret = null;

    	if( mjpeg != null )
    	{
    		ret = new String( mjpeg );
    	}

    	return ret;
    }

    public synchronized String getAudioPath()
    {
    	String ret = null;

    	if( audio != null )
    	{
    		ret = new String( audio );
    	}

    	return ret;
    }

    public boolean isIdle()
    {
    	return isIdle;
    }

    /**
     * Inner Callback interface
     */
    public interface Callback
    {
    	void onStart( String mjpegPath, String audioPath );
    	void onStop();
    }

    /**
     * Callback for control server.
     */
    private class ControlCallbackImpl implements MonitorControlHttpImpl.Callback {

		@Override
		public void onStartRequested(
				String mjpegPath,
				String audioPath,
				boolean isImpossible) {
			// Checks are ordered: both paths present means success, otherwise isImpossible means
			// failure, otherwise retry; a reply with an mjpeg path but a null audio path and
			// isImpossible false is retried.
			if( mjpegPath != null && audioPath != null )
			{
				onStart( mjpegPath, audioPath );
			}
			else if( true == isImpossible )
			{
				onStartError();
			}
			else
			{
				if( retryCount < RETRY_MAX )
				{
					retryCount++;
					// If the retry request cannot be sent, failure is reported at once instead of
					// waiting for a reply.
					if( onStartRetry() == false )
					{
						onStartError();
					}
				}
				else
				{
					onStartError();
				}
			}
		}

		@Override
		public void onStopRequested(boolean success) {
			onStop();
		}

		@Override
		public void onErrorResponsed(
				int error,
				int code) {
			// Only a failed stop is acted on; any other error code changes no state here.
			switch( error )
			{
			case MonitorControlHttpImpl.Callback.ERROR_STOP_FAILED:
				onStop();
				break;
			default:
				break;
			}
		}
	}

    private void onStart(String mjpegPath, String audioPath)
    {
    	setPath( mjpegPath, audioPath );
    	if( callback != null )
    	{
    		callback.onStart( mjpegPath, audioPath );
    	}
    }

    /**
     * Failure is signalled through onStart with both paths null, so a Callback must check for null
     * before using them.
     */
    private void onStartError()
    {
    	if( callback != null )
    	{
    		callback.onStart( null, null );
    	}
    	isIdle = true;
    }

    private void onStop()
    {
    	if( callback != null )
    	{
    		callback.onStop();
    	}
		isIdle = true;
    }

	private boolean onStartRetry()
	{
		isIdle = false;
    	return controlFunction.startRequest();
	}

    /**
     * A null argument keeps the previously stored path rather than clearing it.
     */
    private synchronized void setPath(String mjpegPath, String audioPath)
    {
    	if( mjpegPath != null )
    	{
    		mjpeg = new String( mjpegPath );
    	}
    	if( audioPath != null )
    	{
    		audio = new String( audioPath );
    	}
    }
    private synchronized void clearPath()
    {
    	mjpeg = null;
		audio = null;
    }
}
