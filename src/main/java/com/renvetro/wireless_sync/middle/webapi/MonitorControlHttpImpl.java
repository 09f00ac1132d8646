/*
 * Starts and stops monitoring with HTTP POST and reports each reply to a Callback, with at most
 * one start or stop pending at a time. A small State object with synchronized access records
 * whether a start, a stop or nothing is pending. startRequest and stopRequest set it before
 * sending and clear it if the send fails. Each reply or error hook reads the pending state, resets
 * it to IDLE first, then routes the result by the value it read. Start replies are parsed into two
 * stream paths and a flag, and stop replies into a success flag.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用してモニタリングの開始・停止の制御を行う<br/>
 * リクエストの実行はコンストラクタで渡した[MonitorControlHttpImpl.Callback]を用いて行う
 */
public class MonitorControlHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO MonitorControlHttpImpl";

    /** コンストラクタで渡された[MonitorControlHttpImpl.Callback]を保持する */
    final private MonitorControlHttpImpl.Callback callback;

    /** 状態保持用 */
    final private State state;

    /**
     * モニタリングの開始・停止の制御を行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #startRequest()}、{@link #stopRequest()}を使用して行う<br/>
     * リクエストの結果は{@link #onStartRequested(String, String, boolean)}、{@link #onStopRequested(boolean)}、または {{@link #onErrorResponsed(int, int)}
     * を使用して通知される<br/>
     */
    public interface Callback extends HttpBaseFunction.Callback {
        /** 開始リクエスト失敗エラー */
        public static final int ERROR_START_FAILED = 10;
        /** 停止リクエスト失敗エラー */
        public static final int ERROR_STOP_FAILED = 11;

        /**
         * 開始リクエストに対するレスポンスを受け取ったことを通知する
         * @param isMjpeg MJPEGストリームのパス
         * @param isAac AACストリームのパス
         * @param isUnderMonitoring モニタリング中か否か true:モニタリング中 false:モニタリングしていない
         */
        abstract public void onStartRequested(String isMjpeg, String isAac, boolean isUnderMonitoring);
        /**
         * 停止リクエストに対するレスポンスを受け取ったことを通知する
         * @param success リクエストの成否 true:成功 false:失敗
         */
        abstract public void onStopRequested(boolean success);
    }

    /**
     * 送受信状態管理用クラス<br/>
     * synchronizedメソッドを使用して、マルチスレッドでのアクセスに備えている<br/>
     */
    private class State {
        /**
         * Three values: nothing pending, a start pending, or a stop pending.
         */
        public static final int IDLE = 0;
        public static final int START = 1;
        public static final int STOP = 2;
        private int state = IDLE;

        public State(){
            this.state = IDLE;
        }
        /**
         * Both accessors take the object's lock, so a value set on one thread is seen by the next
         * get on another.
         */
        public synchronized void set(final int s) {
            this.state = s;
        }
        public synchronized int get() {
            return this.state;
        }
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public MonitorControlHttpImpl(HttpClientString client, Callback cb) {
        super(client);
        state = new State();
        callback = cb;
    }

    /**
     * モニタリングの開始リクエスト実行
     *
     * @return true:成功 false:失敗
     */
    public boolean startRequest() {
        boolean ret = false;
        //実行中のリクエストがない場合のみ開始リクエストを実行する
        if(state.get() == State.IDLE) {
            // Recording START before sending lets the reply hooks tell a start reply from a stop
            // reply.
            state.set(State.START);

            // コマンド生成
            String[] cmdset =  CommandBuilder.toStringStartMonitor();

            if (cmdset != null) {
                ret = requestPost(cmdset, 0);
            }

            //リクエストに失敗した場合実行中状態を解除する
            //失敗以外の場合、レスポンス受信時に実行中状態を解除する
            if(ret == false) {
                // A null command set or a refused send leaves ret false. Returning to IDLE lets
                // the next start or stop go ahead, since no reply will come to clear it.
                state.set(State.IDLE);
            }
        }
        return ret;
    }

    /**
     * モニタリングの停止リクエスト実行
     *
     * @return true:成功 false:失敗
     */
    public boolean stopRequest() {
        boolean ret = false;
        //実行中のリクエストがない場合のみ停止リクエストを実行する
        if(state.get() == State.IDLE) {
            state.set(State.STOP);

            // コマンド生成
            String[] cmdset =  CommandBuilder.toStringStopMonitor();

            if (cmdset != null) {
                ret = requestPost(cmdset, 0);
            }
            //リクエストに失敗した場合実行中状態を解除する
            //失敗以外の場合、レスポンス受信時に実行中状態を解除する
            if(ret == false) {
                state.set(State.IDLE);
            }
        }
        return ret;
    }

    @Override
    public void onRequestError() {
        super.onRequestError();
        // The pending kind is read before clearing, so it still decides which error code is sent.
        int stateTemp = state.get();

        //失敗の場合実行中状態を解除する
        state.set(State.IDLE);
        // For example, a failed send after startRequest reports ERROR_START_FAILED with code 0.
        switch (stateTemp){
            case State.START:
                if (callback != null) {
                    callback.onErrorResponsed(Callback.ERROR_START_FAILED, 0);
                }
                break;
            case State.STOP:
                if (callback != null) {
                    callback.onErrorResponsed(Callback.ERROR_STOP_FAILED, 0);
                }
                break;
            // With nothing pending, the failure cannot be tied to a start or a stop, so the
            // generic ERROR_REQUEST is used.
            default:
                if (callback != null) {
                    callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
                }
        }
    }

    @Override
    public void onResponseError(int httpstatus) {
        super.onResponseError(httpstatus);
        // Read before the reset for the same reason as in onRequestError; the HTTP status is
        // passed on in every branch.
        int stateTemp = state.get();

        //失敗の場合実行中状態を解除する
        state.set(State.IDLE);
        switch (stateTemp){
            case State.START:
                if (callback != null) {
                    callback.onErrorResponsed(Callback.ERROR_START_FAILED, httpstatus);
                }
                break;
            case State.STOP:
                if (callback != null) {
                    callback.onErrorResponsed(Callback.ERROR_STOP_FAILED, httpstatus);
                }
                break;
            // Here the error type is the literal 0, paired with the HTTP status.
            default:
                if (callback != null) {
                    callback.onErrorResponsed(0, httpstatus);
                }
        }
    }

    @Override
    public void onResponseCompleted(Object recv) {
        super.onResponseCompleted(recv);
        // The state is cleared before parsing, so a new start or stop can be sent from inside the
        // callbacks below.
        int stateTemp = state.get();

        //成否は各レスポンスで判断するため、ここでは実行中状態を解除しておく
        state.set(State.IDLE);
        switch (stateTemp){
            case State.START:
                onResponseStartControl(recv);
                break;
            case State.STOP:
                onResponseStopControl(recv);
                break;
            // A reply with nothing pending cannot be matched to a request and is reported as a
            // response error with HTTP 200.
            default:
                if (callback != null) {
                    callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
                }
        }
    }

    /**
     * 開始リクエスト受信時処理
     */
    private void onResponseStartControl(Object recv) {
        CommandParser parser = null;
        if (recv instanceof String) {
            try {
                parser = new CommandParser((String) recv);
            } catch (IllegalArgumentException e) {
                // ここで例外が発生した場合はparser=nullのまま
            }
        }

        boolean isMonitorOn = false;
        String isMjpeg = null;
        String isAac = null;
        if (parser != null) {
            // The third callback argument is the value of isImpossible. With no parser, both paths
            // stay null and the flag stays false.
            isMonitorOn = parser.isImpossible();
            isMjpeg = parser.getMonitorVideoPath();
            isAac = parser.getMonitorAudioPath();
        }

        if (callback != null) {
            // Unlike the error hooks, an unparsable start reply is still delivered through
            // onStartRequested, with null paths and false.
            callback.onStartRequested(isMjpeg, isAac, isMonitorOn);
        }
    }

    /**
     * 停止リクエスト受信時処理
     */
    private void onResponseStopControl(Object recv) {
        CommandParser parser = null;
        boolean success= false;
        if (recv instanceof String) {
            try {
                parser = new CommandParser((String) recv);
            } catch (IllegalArgumentException e) {
                // ここで例外が発生した場合はparser=nullのまま
            }
        }

        if (parser != null) {
            // success stays false unless the reply is a monitor-stop reply that reports success.
            if (parser.isMonitorStop()) {
                success = parser.isSuccess();
            }
        }

        if (callback != null) {
            // A stop reply of the wrong kind or an unparsable one arrives as
            // onStopRequested(false), not as an error.
            callback.onStopRequested(success);
        }
    }
}
