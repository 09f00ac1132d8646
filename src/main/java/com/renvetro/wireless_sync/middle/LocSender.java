/*
 * Sends the device location to the remote side while sending is enabled. start() sends an enable
 * request; when the remote side confirms, the location module starts and a periodic set request is
 * started with the shared LocationInfo, which the module callback keeps current. stop() halts the
 * module and the set loop, and the set loop's stop callback then sends the disable request, whose
 * confirmation returns to IDLE and reports onStopped. The State holder orders these steps without
 * locking, unlike the period accessors.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.LocControlHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.LocSetHttpImpl;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.location.LocationInfo;
import com.renvetro.wireless_sync.platform.location.LocationModule;

public class LocSender {
    private static final String TAG = "EVERIO LocSender";
    private static final boolean D = false;

    private final LocationModule locModule;
    /**
     * Single LocationInfo handed to setFunc at construction; the module callback copies each new
     * location into it.
     */
    private final LocationInfo info;
    private final LocControlHttpImpl controlFunc;
    private final LocSetHttpImpl setFunc;
    private final Callback callback;
    private final State state = new State();

    private long periodMillis;

    /**
     * Unlocked int holder; INIT is used only during construction, after which IDLE means ready for
     * start().
     */
    private class State {
        public static final int ERROR = -1;
        public static final int INIT = 0;
        public static final int IDLE = 1;
        public static final int START = 2;
        public static final int SENDING = 3;
        public static final int SEND_STOP = 4;
        public static final int STOP = 5;

        private int state;

        public State() {
            state = IDLE;
        }

        public void set(int s) {
            state = s;
        }

        public int get() {
            return state;
        }
    }

    private class ModuleCallbackImpl implements LocationModule.Callback {

        @Override
        public void onLocationChanged(LocationInfo location) {

            // onValidCahaged を located 前に呼ぶようにするため
            if (info.isValid() != location.isValid()) {
                if (callback != null) {
                    callback.onValidChanged(location.isValid());
                }
            }
            // The update comes after the validity comparison so the check sees the previous value;
            // in the other order no change would ever be detected.
            info.set(location);            
        }

        /**
         * When the location function is disabled on the device side, sending is stopped (which
         * acts only in SENDING) and the owner is told.
         */
        @Override
        public void onDisableStopped() {
            stop();
            if (callback != null) {
                callback.onFunctionDisabled();
            }
        }

    }

    /**
     * Whether the set loop stopped on request or on error, the state becomes STOP, the module is
     * halted and a disable request is sent; ControlCallbackImpl then finishes in IDLE.
     */
    private class SetCallbackImpl implements LocSetHttpImpl.Callback {
        @Override
        public void onStopped() {
        	        	
            if (State.SEND_STOP == state.get()) {
                state.set(State.STOP);
                locModule.stop();
                controlFunc.setStop();
            } else {
                state.set(State.STOP);
                locModule.stop();
                controlFunc.setStop();
            }
        }

        @Override
        public void onErrorStopped() {
        
            if (State.SENDING == state.get()) {
                state.set(State.STOP);
                locModule.stop();
                controlFunc.setStop();
            } else {
                state.set(State.STOP);
                locModule.stop();
                controlFunc.setStop();
            }
        }
    }

    private class ControlCallbackImpl implements LocControlHttpImpl.Callback {

        /**
         * One callback serves both directions: in START a success begins sending, in STOP it
         * completes the shutdown, and in other states a success does nothing. A failure in any
         * state returns to IDLE with onErrorStopped.
         */
        @Override
        public void onResponsed(boolean success) {
            if (success) {
                if (State.START == state.get()) {
                    // SENDING is set first so that setPeriodMillis calls from here on are
                    // forwarded to the running set loop.
                    state.set(State.SENDING);
                    locModule.start(new ModuleCallbackImpl());
                    setFunc.start(getPeriodMillis());
                } else if (State.STOP == state.get()) {
                    state.set(State.IDLE);
                    if (callback != null) {
                        callback.onStopped();
                    }
                }
            } else {
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onErrorStopped();
                }
            }
        }

        @Override
        public void onErrorResponsed(int error, int code) {
            state.set(State.IDLE);
            if (callback != null) {
                callback.onErrorStopped();
            }
        }
    }

    public LocSender(
            HttpClientString httpClient,
            LocationModule module,
            Callback cb
            ) throws IllegalArgumentException {
        state.set(State.INIT);

        info = new LocationInfo();
        controlFunc = new LocControlHttpImpl(httpClient, new ControlCallbackImpl());
        setFunc = new LocSetHttpImpl(httpClient, info, new SetCallbackImpl());
        locModule = module;
        callback = cb;
        state.set(State.IDLE);
    }

    /**
     * Acts only in IDLE. true means the enable request is pending, not that sending has begun; the
     * period is stored only after the request was sent.
     */
    public boolean start(long period) {
        boolean ret = false;
        if (State.IDLE == state.get()) {
            state.set(State.START);

            boolean r = controlFunc.setStart();
            if (r) {
                ret = true;
                setPeriodMillis(period);
            } else {
                state.set(State.IDLE);
            }
        }
        return ret;
    }

    /**
     * Acts only while SENDING and returns false otherwise, including during START; the end is
     * reported later through onStopped.
     */
    public boolean stop() {
        boolean ret = false;
        if (State.SENDING == state.get()) {
            state.set(State.SEND_STOP);
            locModule.stop();
            setFunc.stop();
            ret = true;
        }
        return ret;
    }

    /**
     * Negative periods are clamped to 0, so -500 becomes 0. While sending, the new delay goes to
     * the set loop at once; otherwise it is read at the next successful enable.
     */
    public synchronized void setPeriodMillis(long period) {
        if (period < 0) {
            period = 0;
        }
        periodMillis = period;
        if (State.SENDING == state.get()) {
            setFunc.setDelayMillis(period);
        }
    }

    public synchronized long getPeriodMillis() {
        return periodMillis;
    }

    public interface Callback {
        public void onValidChanged(boolean isValid);
        public void onStopped();
        public void onErrorStopped();
        public void onFunctionDisabled();
    }
}
