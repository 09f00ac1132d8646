/*
 * Obtains and keeps an HTTP session with the camera. get() clears the stored cookie store and asks
 * SessionHttpImpl for a session. The reply's cookies are wrapped in a new ParcelableCookieStore,
 * stored, and passed to onSessionConfirmed, and errors map to onRequestError, onResponseError or
 * onUserAuthFailed. start() runs SessionUpdateHttpImpl, whose errors alone reach the user, and
 * abort() stops both helpers.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.SessionHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.SessionUpdateHttpImpl;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.http.ParcelableCookieStore;

public class Session {
	
	private static final boolean D = false;
	private static final String TAG = "EVERIO Session";

	private final Callback callback;
	private final SessionHttpImpl sessionImpl;
	private final SessionUpdateHttpImpl sessionUpdateImpl;
	private ParcelableCookieStore cookieStore;
	
	public Session(
			HttpClientString httpClient,
			Callback cb
			) throws IllegalArgumentException
	{
		sessionImpl = new SessionHttpImpl(
				httpClient
				, new SessionCallbackImpl()
				);

		sessionUpdateImpl = new SessionUpdateHttpImpl(
				httpClient
				, new SessionUpdateCallbackImpl()
				);
		
    	callback = cb;
    	cookieStore = null;
	}
	
	/**
	 * cookieStore stays null from this call until the session reply arrives, so getCookieStore()
	 * in between wraps null.
	 */
	public boolean get()
	{
		cookieStore = null;
		return sessionImpl.get();
	}
	
	/**
	 * Update replies do not change the stored cookie store; only get() replies do.
	 */
	public boolean start(int periodMillis, String path)
	{
		return sessionUpdateImpl.start( periodMillis, path );
	}

	public void session_finish()
	{
		sessionImpl.session_finish();
	}
	public void abort() {
		sessionImpl.stop();
		sessionUpdateImpl.stop();
	}

	public ParcelableCookieStore getCookieStore()
	{
		ParcelableCookieStore ret = new ParcelableCookieStore( cookieStore );
		return ret;
	}
	
	public interface Callback {
		void onSessionConfirmed( ParcelableCookieStore cookie );
		void onSessionUpdateError();
		
		void onUserAuthFailed();
		
		void onRequestError();
		void onResponseError(int code);
	}

	private class SessionCallbackImpl implements SessionHttpImpl.Callback
	{

		@Override
		public void onResponsed(ParcelableCookieStore cookieS) {
			cookieStore = new ParcelableCookieStore( cookieS );
	    	if( callback != null )
	    	{
	    		callback.onSessionConfirmed( cookieStore );
	    	}
		}

		@Override
		public void onErrorResponsed(int error, int code) {
			if( callback != null )
			{
		    	// ERROR_REQUEST maps to onRequestError; every other error, including
		    	// ERROR_RESPONSE, maps to onResponseError with the code.
		    	switch(error) {
		    	case SessionHttpImpl.Callback.ERROR_REQUEST:
		    		callback.onRequestError();
		    		break;
		    	case SessionHttpImpl.Callback.ERROR_RESPONSE:
		    		callback.onResponseError( code );
		    		break;
		    	default:
		    		callback.onResponseError( code );
		    		break;
		    	}
			}
		}
		
		@Override
		public void onAuthErrorResponsed() {
			if( callback != null ) {
				callback.onUserAuthFailed();
			}
		}

	}
	
	private class SessionUpdateCallbackImpl implements SessionUpdateHttpImpl.Callback {

		/**
		 * Update and stop notifications are ignored here, so the cookies from get() stay as
		 * stored.
		 */
		@Override
		public void onUpdate(ParcelableCookieStore cookieS) {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onError() {
			if( callback != null )
			{
				callback.onSessionUpdateError();
			}
		}
		
	}

}
