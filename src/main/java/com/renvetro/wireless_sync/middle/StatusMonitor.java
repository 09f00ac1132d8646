/*
 * Keeps the latest camera status and tells the callback when it changes. Statuses come from two
 * sources, a one-shot get() through StatusHttpImpl and a push stream started by start(path)
 * through StatusPushHttpImpl, and both feed actionStatusUpdated. A "Success" result replaces the
 * stored status and fires onStatusChanged only if it is the first one or differs in the compared
 * keys. "IllegalError" fires onStatusFailedIllegal, and any other result or an error fires
 * onStatusFailed. isStarted allows one push stream at a time and is cleared when the stream stops
 * or fails.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.StatusHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.StatusPushHttpImpl;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

public class StatusMonitor {
	
	private static final boolean D = false;
	private static final String TAG = "EVERIO StatusMonitor";

	private final Callback callback;
	private final StatusHttpImpl httpFunction;
	private final StatusPushHttpImpl httpPushFunction;

	private boolean isStarted = false;
	
	private DataBundle currentStatus;
	
	public StatusMonitor (
			HttpClientString httpString,
			HttpClientMultipart httpMulti,
			Callback cb
	) throws IllegalArgumentException
	{
		// All three arguments are required, so callback is never null once construction succeeds.
		if( 
				( httpString == null )
				|| ( httpMulti == null )
				|| ( cb == null )
				)
		{
			httpFunction = null;
			httpPushFunction = null;
			callback = null;
			throw new IllegalArgumentException();
		}
		else
		{
			httpFunction = new StatusHttpImpl(
					httpString
					, new GetCallbackImpl()
					);
			
			httpPushFunction = new StatusPushHttpImpl(
					httpMulti
					, new PushCallbackImpl()
					);
			
			callback = cb;
		}
	}
	
	public boolean get()
	{
		return httpFunction.get();
	}
	
	/**
	 * Returns false while a push stream is marked started; a start that cannot be sent clears the
	 * flag again.
	 */
	public boolean start( String path )
	{
		boolean ret=false;

		if( isStarted() == false ) {
			setStarted(true);
			ret = httpPushFunction.start(path);
			if( false == ret ) setStarted(false);
		}
		return ret;
	}
	
	/**
	 * Does not clear isStarted; that happens only when onStopped or onError arrives from the push
	 * helper.
	 */
	public void stop()
	{
		httpPushFunction.stop();
	}
	
	public interface Callback
	{
		void onStatusChanged();
		
		void onStatusFailed();
		void onStatusFailedIllegal();

		void onErrorStopped();
		void onStopped();
	}

	private class GetCallbackImpl implements StatusHttpImpl.Callback
	{
		@Override
		public void onResponsed(DataBundle status) {
			actionStatusUpdated( status );
		}

		@Override
		public void onErrorResponsed(int error, int code) {
			// An HTTP error on get() is reported the same way as a non-success status.
			actionStatusUpdated( null );
		}
	
	}
	
	private class PushCallbackImpl implements StatusPushHttpImpl.Callback
	{
		@Override
		public void onUpdate(DataBundle status) {
			actionStatusUpdated( status );
		}

		@Override
		public void onStopped() {
			if( callback != null )
			{
				callback.onStopped();
			}
			// The flag is cleared after the user callback, so a start() made from inside onStopped
			// returns false.
			setStarted(false);
		}

		@Override
		public void onError() {
			if( callback != null )
			{
				callback.onErrorStopped();
			}
			setStarted(false);
		}
		
	}
	
	private synchronized boolean isStarted() {
		return isStarted;
	}

	private synchronized void setStarted( boolean b ) {
		isStarted = b;
	}
	
	/**
	 * Returns a new DataBundle built from the stored status, or null before the first "Success".
	 */
	public synchronized DataBundle getCurrentStatus()
	{
		DataBundle ret = null;
		if( currentStatus != null )
		{
			ret = new DataBundle( currentStatus );
		}
		return ret;
	}
	
	private synchronized void setCurrentStatus( DataBundle status )
	{
		currentStatus = new DataBundle( status );
	}
	
	/**
	 * Returns true, meaning unchanged, when either bundle is null. Only the listed keys are
	 * compared, so a difference elsewhere, such as in Result, is ignored. A missing string key in
	 * the new status counts as a change, and so does BatteryLevel going from 80 to 60.
	 */
	private synchronized boolean equalsStatus( DataBundle status )
	{
		boolean ret=true;
		if( ( currentStatus != null ) && ( status != null ) )
		{
			if( status.getBool("AcExist") != currentStatus.getBool("AcExist") ) ret=false;
			if( status.getInt("ZoomLevel") != currentStatus.getInt("ZoomLevel") ) ret=false;
			if( status.getInt("BatteryLevel") != currentStatus.getInt("BatteryLevel") ) ret=false;
	
			String temp;
			temp = status.getString("CamMode");
			if( temp == null ) ret=false;
			else if( temp.equals(currentStatus.getString("CamMode")) == false ) ret=false;
	
			temp = status.getString("CamMotion");
			if( temp == null ) ret=false;
			else if( temp.equals(currentStatus.getString("CamMotion")) == false ) ret=false;
					
			temp = status.getString("CamIndexVideoFormat");
			if( temp == null ) ret=false;
			else if( temp.equals(currentStatus.getString("CamIndexVideoFormat")) == false ) ret=false;
		
			if( status.getBool("PanExist") != currentStatus.getBool("PanExist") ) ret=false;
	
			temp = status.getString("Light");
			if( temp == null ) ret=false;
			else if( temp.equals(currentStatus.getString("Light")) == false ) ret=false;
			
			if( status.getBool("IsSleepImageSensor") != currentStatus.getBool("IsSleepImageSensor") )  ret=false;
			if( status.getBool("IsMannerMode") != currentStatus.getBool("IsMannerMode") )  ret=false;
			
			temp = status.getString("MediaRemains");
			if( temp == null ) ret=false;
			else if( temp.equals(currentStatus.getString("MediaRemains")) == false ) ret=false;
	
			temp = status.getString("PowerType");
			if( temp == null ) ret=false;
			else if( temp.equals(currentStatus.getString("PowerType")) == false ) ret=false;
	
			temp = status.getString("MediaType");
			if( temp == null ) ret=false;
			else if( temp.equals(currentStatus.getString("MediaType")) == false ) ret=false;
			
		}
		
		return ret;
	}

	private void actionStatusUpdated( DataBundle status )
	{
		boolean isUpdated = false;
		if( status != null )
		{
			String result = status.getString("Result");
			// The constant comes first, so a status with no Result falls through to
			// onStatusFailed.
			if( "Success".equals(result) )
			{
				// The first "Success" status is always stored and reported as a change.
				if( getCurrentStatus() == null )
				{
					setCurrentStatus( status );
					isUpdated = true;
				}
				else
				{
					if( equalsStatus( status ) == false )
					{
						setCurrentStatus( status );
						isUpdated = true;
					}
				}
				if( ( true == isUpdated ) && ( callback != null ) )
				{
					callback.onStatusChanged();
				}
			}
			else if( "IllegalError".equals(result) )
			{
				if( callback != null )
				{
					callback.onStatusFailedIllegal();
				}
			}
			else
			{
				if( callback != null )
				{
					callback.onStatusFailed();
				}
			}
		}
		else
		{
			if( callback != null )
			{
				callback.onStatusFailed();
			}
		}
	}
	
}
