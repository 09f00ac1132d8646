/*
 * Runs one remote media transfer at a time through a chain of HTTP steps: a start request, status
 * polling while the file is transcoded, a download of the result, then a media-file update and a
 * media scan, with outcomes reported through Callback. The shared State holder sequences the
 * chain: each response handler acts only when the state matches the step it expects, moves it on,
 * and otherwise treats the response as cancelled, idle or out of order. start() is accepted only
 * in IDLE. stop() only flips an active transfer to CANCEL, so the next response handler sends the
 * cancel request or reports the stop. Finishing, failing and cancel responses return the state to
 * IDLE, which lets start() run again.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.CancelTransferHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.MediaDownloadHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.StartTransferHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.TransferStatusHttpImpl;
import com.renvetro.wireless_sync.platform.http.HttpClientDownloader;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.media.MediaFileBuilder;
import com.renvetro.wireless_sync.platform.media.MediaScanner;
import com.renvetro.wireless_sync.platform.storage.ExternalStorage;

import java.io.File;

public class Downloader {
    private static final String TAG = "EVERIO Downloader";
    private static final boolean D = false;

    private final StartTransferHttpImpl startFunc;
    private final CancelTransferHttpImpl cancelFunc;
    private final TransferStatusHttpImpl statusFunc;
    private final MediaDownloadHttpImpl downloadFunc;
    private final MediaScanner mediaScanner;

    /**
     * Shared by the outer class and every callback class; get and set are synchronized, and stop()
     * also locks on this object so its read-then-set happens as one step.
     */
    private final State state = new State();

    /**
     * Quoted type string sent with the start request; start() picks it, and a successful start
     * response then overwrites it with the returned path.
     */
    private String requestType;
    private final Callback callback;

    /**
     * Last download progress passed to the callback, so a value is reported only when it changes;
     * -1 before any report so a first value of 0 still gets through.
     */
    private int last_progress;

    /**
     * Set once the download handlers have issued a cancel request in CANCEL state, so later
     * progress events do not send it again; start() clears it.
     */
    private boolean cancel_sent;

    /**
     * Last step of a transfer, called by the media scanner after a downloaded file was handed to
     * it. FINISH reports the scanned uri, CANCEL reports a stop, IDLE ignores the result, and any
     * other state reports ERROR_MEDIA; the state then returns to IDLE in all cases.
     */
    public class ScannerCallbackImpl implements MediaScanner.Callback {
        @Override
        public void onCompleted(String uri) {
            switch (state.get()) {
                case State.FINISH:
                    if (callback != null) {
                        callback.onFinished(uri);
                    }
                    break;
                case State.IDLE:
                    break;
                case State.CANCEL:
                    if (callback != null) {
                        callback.onStopFinished();
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_MEDIA);
                    }
                    break;
            }
            state.set(State.IDLE);
        }
    }

    /**
     * Handles events from the file download, which the status handler starts after switching the
     * state to DOWNLOAD.
     */
    public class DownloadCallbackImpl implements MediaDownloadHttpImpl.Callback {
        @Override
        public void onResponsed(File file, String type) {
            switch (state.get()) {
                case State.DOWNLOAD:
                    // FINISH is set before the update and scan, so a stop() during the scan turns
                    // it into CANCEL and the scanner callback reports a stop instead of the uri.
                    state.set(State.FINISH);
                    // A null result means the downloaded file could not be turned into a media
                    // file of this type, which is reported as a download error and ends the
                    // transfer.
                    File mediaFile = MediaFileBuilder.update(file, type);
                    if (mediaFile != null) {
                        mediaScanner.scan(mediaFile.getAbsolutePath(), type, new ScannerCallbackImpl());
                    } else {
                        if (callback != null) {
                            callback.onErrorFinished(Callback.ERROR_DOWNLOAD);
                        }
                        state.set(State.IDLE);
                    }
                    break;
                case State.IDLE:
                    break;
                case State.CANCEL:
                    // While cancelling, this handler only asks the remote side to cancel, and only
                    // once; CancelCallbackImpl then reports the stop and returns the state to
                    // IDLE.
                    if (!cancel_sent) {
                        cancel_sent = true;
                        cancelFunc.cancel();
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_DOWNLOAD);
                    }
                    state.set(State.IDLE);
                    break;
            }
        }

        @Override
        public void onResponseProgress(int progress, int max) {
            switch (state.get()) {
                case State.DOWNLOAD:
                    // Repeated values are dropped: progress events of 10, 10 and 12 produce
                    // callbacks for 10 and 12 only.
                    if (last_progress != progress) {
                        if (callback != null) {
                            callback.onProgressDownload(progress, max);
                        }
                        last_progress = progress;
                    }
                    break;
                case State.IDLE:
                    break;
                case State.CANCEL:
                    if (!cancel_sent) {
                        cancel_sent = true;
                        cancelFunc.cancel();
                    }
                    break;
                // A download event in any state not handled above is out of order, so the transfer
                // ends with a download error.
                default:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_DOWNLOAD);
                    }
                    state.set(State.IDLE);
                    break;
            }
        }

        @Override
        public void onErrorResponsed(int error, int code) {
            switch (state.get()) {
                case State.DOWNLOAD:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_DOWNLOAD);
                    }
                    break;
                case State.IDLE:
                    break;
                case State.CANCEL:
                    if (callback != null) {
                        callback.onStopFinished();
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_DOWNLOAD);
                    }
                    break;
            }
            state.set(State.IDLE);
        }
    }

    /**
     * Handles the status polling that the start handler begins once the remote side has accepted
     * the transfer and is transcoding.
     */
    private class StatusCallbackImpl implements TransferStatusHttpImpl.Callback {
        @Override
        public void onResponsed(String path) {
            switch (state.get()) {
                case State.TRANSCODE:
                    // A non-null path means transcoding is done and names the file to fetch;
                    // DOWNLOAD is set before the request so the download callbacks accept its
                    // events.
                    if (path != null) {
                        state.set(State.DOWNLOAD);
                        downloadFunc.get(path);
                    } else {
                        if (callback != null) {
                            callback.onErrorFinished(Callback.ERROR_TRANSCODE);
                        }
                        state.set(State.IDLE);
                    }
                    break;
                case State.IDLE:
                    break;
                case State.CANCEL:
                    // Sends the cancel request; CancelCallbackImpl then reports the stop and
                    // returns to IDLE.
                    cancelFunc.cancel();
                    break;
                default:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_TRANSCODE);
                    }
                    state.set(State.IDLE);
                    break;
            }
        }

        @Override
        public void onResponsedErrorSize() {
            switch (state.get()) {
                case State.TRANSCODE:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_SIZE);
                    }
                    break;
                case State.IDLE:
                    break;
                case State.CANCEL:
                    if (callback != null) {
                        callback.onStopFinished();
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_TRANSCODE);
                    }
                    break;
            }
            state.set(State.IDLE);
        }

        @Override
        public void onResponseProgress(int progress, int max) {
            switch (state.get()) {
                case State.TRANSCODE:
                    if (callback != null) {
                        callback.onProgressTranscode(progress, max);
                    }
                    break;
                case State.IDLE:
                    statusFunc.stop();
                    break;
                case State.CANCEL:
                    statusFunc.stop();
                    cancelFunc.cancel();
                    break;
                default:
                    statusFunc.stop();
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_TRANSCODE);
                    }
                    state.set(State.IDLE);
                    break;
            }
        }

    }

    /**
     * Ends a cancel: whether the cancel request succeeds or fails, a stop is reported and the
     * state returns to IDLE.
     */
    private class CancelCallbackImpl implements CancelTransferHttpImpl.Callback {
        @Override
        public void onResponsed() {
            if (callback != null) {
                callback.onStopFinished();
            }
            state.set(State.IDLE);
        }

        @Override
        public void onErrorResponsed(int error, int code) {
            if (callback != null) {
                callback.onStopFinished();
            }
            state.set(State.IDLE);
        }

    }

    private class StartCallbackImpl implements StartTransferHttpImpl.Callback {

        @Override
        public void onResponsed(String path) {
            // A null path counts as a start failure whatever the state.
            if (path != null) {
                switch (state.get()) {
                    case State.START:
                        // TRANSCODE is set before status polling starts so StatusCallbackImpl
                        // accepts the first status response.
                        state.set(State.TRANSCODE);
                        requestType = new String(path);
                        statusFunc.start();
                        break;
                    case State.IDLE:
                        break;
                    case State.CANCEL:
                        cancelFunc.cancel();
                        break;
                    default:
                        if (callback != null) {
                            callback.onErrorFinished(Callback.ERROR_START);
                        }
                        state.set(State.IDLE);
                        break;
                }
            } else {
                if (callback != null) {
                    callback.onErrorFinished(Callback.ERROR_START);
                }
                state.set(State.IDLE);
            }
        }

        @Override
        public void onErrorResponsed(int error, int code) {
            switch (state.get()) {
                case State.IDLE:
                    break;
                case State.CANCEL:
                    if (callback != null) {
                        callback.onStopFinished();
                    }
                    state.set(State.IDLE);
                    break;
                default:
                    if (callback != null) {
                        callback.onErrorFinished(Callback.ERROR_START);
                    }
                    break;
            }
            state.set(State.IDLE);
        }
    }

    /**
     * If either HTTP client or the scanner is null, the helpers and callback stay null and the
     * state is ERROR, which start() rejects because it needs IDLE.
     */
    public Downloader(HttpClientString httpString, HttpClientDownloader httpDownload, MediaScanner scanner, Callback cb) throws IllegalArgumentException {
        if ((httpString != null) && (httpDownload != null) && (scanner != null)) {
            startFunc = new StartTransferHttpImpl(httpString, new StartCallbackImpl());
            cancelFunc = new CancelTransferHttpImpl(httpString, new CancelCallbackImpl());
            statusFunc = new TransferStatusHttpImpl(httpString, new StatusCallbackImpl());
            downloadFunc = new MediaDownloadHttpImpl(httpDownload, new DownloadCallbackImpl());
            mediaScanner = scanner;
            callback = cb;
            requestType = null;
            state.set(State.IDLE);
        } else {
            startFunc = null;
            cancelFunc = null;
            statusFunc = null;
            downloadFunc = null;
            mediaScanner = null;
            callback = null;
            requestType = null;
            state.set(State.ERROR);
        }
        last_progress = -1;
    }

    /**
     * Accepted only in IDLE; returns true once the start request has been sent, and otherwise
     * restores IDLE so another call can try. The transfer's result arrives later through Callback.
     */
    public boolean start(
            int index,
            int startPoint,
            int durationSec,
            String type,
            String reso,
            boolean reduced
            ) {
        boolean ret = false;
        if (State.IDLE == state.get()) {
            state.set(State.START);
            last_progress = -1;
            cancel_sent = false;
            // A negative start point requests a still image
            if (startPoint < 0) {
                requestType = "\"image\\/jpeg\"";
                startPoint = 0;
                durationSec = 0;
            } else if (type.equals("VideoIndexIframe")) {
                requestType = "\"video\\/mp4_iframe\"";
            } else {
                requestType = "\"video\\/mp4\"";
            }
            if (requestType != null) {
                ret = startFunc.start(
                    index, startPoint, durationSec, ExternalStorage.getSize(),
                    requestType, reso, reduced
                    );
            }
            if (!ret) {
                state.set(State.IDLE);
            }
        }
        return ret;
    }

    /**
     * An active transfer (START through FINISH) is only marked CANCEL, and onStopFinished comes
     * later from whichever response handler runs next. A repeated stop while cancelling does
     * nothing; in any other state the stop is reported at once and the state becomes IDLE.
     */
    public void stop() {
        synchronized (state) {
            switch (state.get()) {
                case State.START:
                case State.TRANSCODE:
                case State.DOWNLOAD:
                case State.FINISH:
                    state.set(State.CANCEL);
                    break;
                case State.CANCEL:
                    break;
                default:
                    state.set(State.IDLE);
                    if (callback != null) {
                        callback.onStopFinished();
                    }
                    break;
            }
        }
    }

    /**
     * Synchronized int holder; the constants are matched in switch statements, so each must stay
     * distinct. INIT is only the value before the constructor replaces it with IDLE or ERROR.
     */
    public static class State {
        public static final int ERROR = -1;
        public static final int INIT = 0;
        public static final int IDLE = 1;
        public static final int START = 2;
        public static final int TRANSCODE = 3;
        public static final int DOWNLOAD = 4;
        public static final int FINISH = 5;
        public static final int CANCEL = 6;

        private int state = State.INIT;

        public State() {
            state = State.INIT;
        }

        public synchronized void set(int s) {
            state = s;
        }

        public synchronized int get() {
            return state;
        }
    }

    /**
     * A transfer normally ends with onFinished, onErrorFinished carrying one of the ERROR_ codes,
     * or onStopFinished; progress is reported separately for transcoding and downloading.
     */
    public interface Callback {
        public static final int ERROR_SIZE = 0;
        public static final int ERROR_START = 1;
        public static final int ERROR_TRANSCODE = 2;
        public static final int ERROR_DOWNLOAD = 3;
        public static final int ERROR_MEDIA = 4;
        public void onProgressDownload(int progress, int max);
        public void onProgressTranscode(int progress, int max);
        public void onFinished(String uri);
        public void onErrorFinished(int error);
        public void onStopFinished();
    }
}
