/*
 * Gates HTTP commands to the camera behind a StateMachine and tells registered listeners when the
 * controller is enabled or disabled. A subclass sends through execPost or execGet, which go ahead
 * only when state.set(BUSY, ENABLE) succeeds. The final base-class callbacks then pass the reply
 * through the subclass's onResponse. The resulting boolean goes to the single pending
 * OnResponseListener after the state is set back to ENABLE. setEnable and setDisable switch
 * availability and notify status listeners from a snapshot copy of the list.
 */
package com.renvetro.wireless_sync.middle.camera.httpimpl;

import com.renvetro.wireless_sync.middle.camera.StateMachine;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.util.ArrayList;

public abstract class Controller extends HttpBaseFunction {

    public static final boolean D = false;
    public static final String TAG = "C2N Controller";

    /**
     * Values held by the StateMachine; a new controller is created at INIT and the constructor
     * moves it to DISABLE.
     */
    public interface State {
        public static final int DEINIT = -1;
        public static final int INIT = 0;
        public static final int ENABLE = 1;
        public static final int BUSY = 2;
        public static final int DISABLE = 3;
    }

    public interface OnStatusChangedListener {
        /**
         * Cap on listenerList: setOnUpdateListener refuses a ninth registration.
         */
        public static final int MAX = 8;

        public void onStatusChanged(boolean bEnable);
    }

    public interface OnResponseListener {
        public void onResponse(boolean bResponse);

        public void onRequestError();
    }

    private final StateMachine state = new StateMachine(State.INIT);

    private final ArrayList<OnStatusChangedListener> listenerList = new ArrayList<OnStatusChangedListener>(1);

    /**
     * Single pending reply listener; it is stored only while empty and is taken and cleared by
     * callOnResponse or callOnRequestError.
     */
    private OnResponseListener responseListener;

    private String[] cmd;

    public Controller(final HttpClientString i_http) {
        super(i_http);

        // Starts disabled, so no command passes execPost or execGet until setEnable is called;
        // PTZControllerImpl does this in its constructor.
        state.set(State.DISABLE);

        this.cmd = null;
    }

    /**
     * Returns false when eight listeners are already registered or the same instance is present;
     * null is accepted once and later skipped by callOnStatusChanged.
     */
    public synchronized boolean setOnUpdateListener(final OnStatusChangedListener i_listener) {
        boolean ans = false;

        if (this.listenerList.size() < OnStatusChangedListener.MAX) {
            if (false == this.listenerList.contains(i_listener)) {
                this.listenerList.add(i_listener);
                ans = true;
            }
        }

        return ans;
    }

    public synchronized void clearOnStatusChangedListener(final OnStatusChangedListener i_listener) {
        try {
            // indexOf returns -1 for an unregistered listener and remove(-1) throws
            // IndexOutOfBoundsException, which the catch turns into a no-op.
            this.listenerList.remove(this.listenerList.indexOf(i_listener));
        } catch (final IndexOutOfBoundsException e) {
            // nop
        }
    }

    public synchronized ArrayList<Controller.OnStatusChangedListener> getOnStatusChangedListener() {
        // Shallow copy, so callers iterate outside the lock and a listener can register or
        // unregister from inside its callback without disturbing the loop.
        return (ArrayList<OnStatusChangedListener>) this.listenerList.clone();
    }

    public boolean setEnable() {
        final boolean ans = state.set(State.ENABLE, State.DISABLE);
        if (true == ans) {
            callOnStatusChanged(true);
        }
        return ans;
    }

    /**
     * Tries disabling from ENABLE first and then from BUSY, so a command in flight does not block
     * it; listeners hear false only when one of the two calls succeeds.
     */
    public boolean setDisable() {
        boolean ans = false;
        ans = state.set(State.DISABLE, State.ENABLE);
        if (ans == false) {
            ans = state.set(State.DISABLE, State.BUSY);
        }
        if (true == ans) {
            callOnStatusChanged(false);
        }
        return ans;
    }

    public boolean isReady() {
        return state.isThisState(State.ENABLE);
    }

    @Override
    public final void onResponseCompleted(final Object i_res) {
        super.onResponseCompleted(i_res);
        callOnResponse(onResponse(i_res));
    }

    @Override
    public final void onRequestError() {
        super.onRequestError();
        callOnRequestError();
    }

    @Override
    public final void onResponseError(final int i_responseCode) {
        super.onResponseError(i_responseCode);
        // An HTTP error status is routed through onResponse with null, so the subclass decides the
        // flag; PTZControllerImpl turns null into false.
        callOnResponse(onResponse(null));
    }

    protected boolean execPost(final String[] i_postStr, final OnResponseListener i_listener) {
        boolean ans = false;
        // Nothing is sent unless state.set(BUSY, ENABLE) reports success; otherwise the method
        // returns false and the listener is not touched.
        if (state.set(State.BUSY, State.ENABLE)) {
            if (null != i_listener) {
                setOnResponseListener(i_listener);
            }
            this.cmd = i_postStr;
            ans = requestPost(this.cmd, 0);
            if (false == ans) {
                // If requestPost reports failure, the state goes back to ENABLE and the listener
                // is dropped so the next execPost is not refused.
                this.state.set(State.ENABLE, State.BUSY);
                clearOnResponseListener();
            }
        }
        return ans;
    }

    /**
     * Same gate and rollback as execPost, but issues a GET for i_path.
     */
    protected boolean execGet(final String i_path, final OnResponseListener i_listener) {
        boolean ans = false;
        if (state.set(State.BUSY, State.ENABLE)) {
            if (null != i_listener) {
                setOnResponseListener(i_listener);
            }
            ans = requestGet(i_path, 0);
            if (false == ans) {
                this.state.set(State.ENABLE, State.BUSY);
                clearOnResponseListener();
            }
        }
        return ans;
    }

    /**
     * Turns the raw reply, or null after an HTTP error status, into the success flag handed to the
     * pending listener.
     */
    protected abstract boolean onResponse(final Object i_res);

    private void callOnStatusChanged(final boolean i_bEnable) {
        final ArrayList<OnStatusChangedListener> vList = getOnStatusChangedListener();
        for (final OnStatusChangedListener itr : vList) {
            if (null != itr) {
                itr.onStatusChanged(i_bEnable);
            }
        }
    }

    /**
     * Keeps the first listener; a call while one is pending leaves the stored one unchanged.
     */
    private synchronized void setOnResponseListener(final OnResponseListener i_listener) {
        if (null == this.responseListener) {
            this.responseListener = i_listener;
        }
    }

    public synchronized void clearOnResponseListener() {
        this.responseListener = null;
    }

    public synchronized OnResponseListener getOnResponseListener() {
        return this.responseListener;
    }

    /**
     * The listener is taken and cleared and the state set back to ENABLE before the callback runs,
     * so the callback can start the next execPost at once.
     */
    private void callOnResponse(final boolean i_bResponse) {
        final OnResponseListener temp = getOnResponseListener();
        clearOnResponseListener();
        state.set(State.ENABLE, State.BUSY);
        if (null != temp) {
            temp.onResponse(i_bResponse);
        }
    }

    /**
     * Same hand-off as callOnResponse, but calls onRequestError instead of passing a flag.
     */
    private void callOnRequestError() {
        final OnResponseListener temp = getOnResponseListener();
        clearOnResponseListener();
        state.set(State.ENABLE, State.BUSY);
        if (null != temp) {
            temp.onRequestError();
        }
    }
}
