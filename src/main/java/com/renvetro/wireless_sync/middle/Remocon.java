/*
 * Sends camera remote-control commands over HTTP, from button views or direct calls, and lets only
 * one button sequence run at a time through RemoconState. press() and click() leave IDLE and send
 * the command, while release() only records the command plus "End" while a press is active. Each
 * server reply goes to RemoconCallbackImpl, which drives the sequence. In PRESS it sends the
 * pressed command again, in RELEASE it sends the end command once and moves to RELEASE_WAIT, and
 * in any other state it returns to IDLE. A send failure, a negative reply or an error resets to
 * IDLE, and the user callback then gets the command and result.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.webapi.RemoconHttpImpl;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.widget.BaseRemoconView;

public class Remocon {

	private static final boolean D = false;
	private static final String TAG = "EVERIO Remocon";

    private final RemoconHttpImpl httpFunction;

    /**
     * May be null; each view gets its own ViewCallbackImpl, which routes clicks, presses and
     * releases into this object.
     */
    private final BaseRemoconView[] views;
    private final Callback callback;

    private final RemoconState state = new RemoconState();

    public Remocon(
    		HttpClientString httpClient,
    		BaseRemoconView[] remoconViews,
    		Callback cb
    ) {
    	httpFunction = new RemoconHttpImpl( httpClient, new RemoconCallbackImpl() );
    	views = remoconViews;
    	if( views != null )
    	{
	    	for( BaseRemoconView v : views )
	    	{
	    		v.setCallback( new ViewCallbackImpl() );
	    	}
    	}
    	callback = cb;
    }

    /**
     * Press the button.
     */
	public boolean press(final String cmd) {
		boolean ret = false;
		boolean started = false;

		if (cmd != null) {
			started = state.setPress(cmd);
			if (started) {
				ret = httpFunction.request(	cmd );
			}
		}

		// A refused request resets the state to IDLE. A null cmd or a busy state leaves another
		// sequence in flight untouched.
		if (!ret && started) {
			state.setIdle();
		}

		return ret;
	}

	/**
	 * Like press(), but the CLICK state makes the next reply end the sequence instead of repeating
	 * the command.
	 */
	public boolean click(final String cmd) {
		boolean ret = false;
		boolean started = false;

		if (cmd != null) {
			started = state.setClick(cmd);
			if (started) {
				ret = httpFunction.request(	cmd );
			}
		}

		if (!ret && started) {
			state.setIdle();
		}

		return ret;
	}

	/**
	 * Nothing is sent here; the end command goes out on the next successful reply. The method
	 * returns false unless a press is active.
	 */
	public boolean release(final String cmd) {
		boolean ret = false;

		// The release command is the pressed command with an "End" suffix.
		String s = cmd + "End";
		if( state.setRelease(s) ) {
			ret = true;

		}
		return ret;
	}

	/**
	 * Sends the data directly without consulting or changing RemoconState.
	 */
	public boolean execPost(String[] datas, PTZController.OnPTZControllerListener listener ) {
		return httpFunction.request_direct(datas);
	}

    /**
     * Holds one value at a time, so the bit-style constants are never combined. The paths are
     * IDLE→PRESS→RELEASE→RELEASE_WAIT→IDLE and IDLE→CLICK→IDLE. Its methods are synchronized so
     * the view thread and the reply thread see the same state.
     */
    public static class RemoconState
    {
        public static final int IDLE            = 0x0000;
        public static final int PRESS           = 0x0001;
        public static final int RELEASE         = 0x0002;
        public static final int RELEASE_WAIT    = 0x0004;
        public static final int CLICK           = 0x0100;

        private String cmd;
        private int state = IDLE;

        public synchronized int get()
        {
            return state;
        }

        public synchronized String getCmd()
        {
        	String ret = null;
        	if( cmd != null )
        	{
        		ret = new String(cmd);
        	}
        	return ret;
        }

        public synchronized boolean setPress(String command)
        {
        	boolean ret = false;
        	if( state == IDLE )
        	{
        		state = PRESS;
        		ret = true;
        		cmd = new String( command );
        	}
        	return ret;
        }

        public synchronized boolean setRelease(String command)
        {
        	boolean ret = false;
        	if( PRESS == state )
        	{
        		state = RELEASE;
        		ret = true;
        		cmd = new String( command );
        	}
        	return ret;
        }

        public synchronized boolean setReleaseWait()
        {
        	boolean ret = false;
        	if( RELEASE == state )
        	{
        		state = RELEASE_WAIT;
        		ret = true;
        		cmd = null;
        	}
        	return ret;
        }

        public synchronized boolean setClick(String command)
        {
        	boolean ret = false;
        	if( state == IDLE )
        	{
        		state = CLICK;
        		ret = true;
        		cmd = new String( command );
        	}
        	return ret;
        }

        /**
         * Always resets, but returns true only when a sequence ended normally, from CLICK or
         * RELEASE_WAIT.
         */
        public synchronized boolean setIdle()
        {
        	boolean ret = false;
        	if(
        			( CLICK == state )
        			|| ( RELEASE_WAIT == state )
        			)
        	{
        		ret = true;
        	}
        	state = IDLE;
        	cmd = null;
        	return ret;
        }
    }

    /**
     * Callback for remocon server response.
     */
    private class RemoconCallbackImpl implements RemoconHttpImpl.Callback {

		@Override
		public void onResponsed(boolean result) {
			boolean requestResult = false;

			// Read before any transition, so the callback gets the command held when this reply
			// arrived. After release("Zoom") that is "ZoomEnd", even though it is not yet sent.
			final String cmdTemp = state.getCmd();

			if( true == result )
			{
				switch( state.get() )
				{
				case RemoconState.PRESS:
					// Re-sending on every successful reply repeats the command for as long as the
					// button stays pressed.
					requestResult = httpFunction.request( state.getCmd() );
					break;
				case RemoconState.RELEASE:
					requestResult = httpFunction.request( state.getCmd() );
					// Moving to RELEASE_WAIT after the send makes the reply to the end command
					// take the default branch and return to IDLE.
					state.setReleaseWait();
					break;
				default:
					state.setIdle();
					break;
				}
			}

			// The default branch leaves requestResult false, so setIdle runs a second time there;
			// it only sets IDLE again.
			if( (requestResult == false) || (result == false) )
			{
				state.setIdle();
			}

			if( callback != null )
			{
				callback.onResponsed( cmdTemp, result );
			}
		}

		@Override
		public void onErrorResponsed(int error, int code) {
			state.setIdle();
		}

	}

    /**
     * Callback for remocon button interface.
     */
    private class ViewCallbackImpl implements BaseRemoconView.Callback {

		@Override
		public void onClicked(String code) {
			click( code );
		}

		@Override
		public void onPressed(String code) {
			press( code );
		}

		@Override
		public void onReleased(String code) {
			release( code );
		}
	}

    /**
     * User callback interface
     */
    public interface Callback
    {
    	void onResponsed(String cmd, boolean result);
    }
}
