/*
 * Sends the camera a command that cancels an AV transfer, and reports the outcome through one
 * callback. cancel() gets the POST descriptor from CommandBuilder and hands it to requestPost in
 * the base class. Both the error override and the completion override run the base handling first
 * and then call onResponsed, so the caller gets the same notice either way.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientCommunication;

public class CancelTransferHttpImpl extends HttpBaseFunction {
    private static final String TAG = "EVERIO CancelTransferHttpImpl";
    private static final boolean D = false;

    private final Callback callback;

    public CancelTransferHttpImpl(HttpClientCommunication communication, Callback cb) {
        super(communication);

        this.callback = cb;
    }

    public boolean cancel() {
        String[] request = CommandBuilder.toStringCancelAvTransfer();

        return requestPost(request, 0L);
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        // A null callback is allowed; the notice is then skipped.
        if (callback != null) {
            callback.onResponsed();
        }
    }

    @Override
    public void onResponseCompleted(Object response) {
        // The base handling runs before the callback, so any state it updates is already set when
        // onResponsed fires.
        super.onResponseCompleted(response);

        if (callback != null) {
            callback.onResponsed();
        }
    }

    public interface Callback extends HttpBaseFunction.Callback {
        public void onResponsed();

    }
}
