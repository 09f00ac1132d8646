/*
 * Drives a repeating HTTP request cycle for subclasses. start issues the first request, and each
 * completed response goes to onResponse, which decides whether the next request is sent. A small
 * state machine with STOPPED, STARTED and STOPPING guards start and stop. A retry counter decides
 * how many request errors are tolerated before the cycle ends. The error and completion callbacks
 * inherited from the base class return the state to STOPPED and report why through an abstract
 * hook: response error, exhausted retries, or an explicit stop.
 */
package com.renvetro.wireless_sync.platform.http;

public abstract class HttpPeriodicFunction extends HttpBaseFunction {
    private static final String TAG = "EVERIO HttpPeriodicFunction";
    private static final boolean D = false;
    
    // 要求状態管理用
    private final State     state       = new State();          // リクエスト状態
    private final RetryInfo retryInfo   = new RetryInfo();      // リトライ時のインターバル時間とリトライ回数
    
    protected HttpPeriodicFunction() {
    }
    public HttpPeriodicFunction(HttpClientCommunication httpClient) throws IllegalArgumentException {
        super(httpClient);
    }

    // 状態管理クラス
    private class State {
        private static final int STOPPED    = 0x02;     // 停止状態
        private static final int STOPPING   = 0x01;     // 停止中
        private static final int STARTED    = 0x00;     // 開始状態
        
        private int state = STOPPED;    // 状態
        
        public State() {
        }
        // 状態をSTARTEDにする　ただしSTOPPEDの時のみ
        public synchronized boolean setStarted() {
            boolean ret = false;
            
            if (STOPPED == state) {
                state = STARTED;
                ret = true;
            }
            return ret;
        }
        
        // 状態をSTOPPINGにする　ただしSTARTEDの時のみ
        public synchronized boolean setStopping() {
            boolean ret = false;
            
            if (state == STARTED) {
                state = STOPPING;
                ret = true;
            }
            return ret;
        }
        
        // 状態をSTOPPEDにする
        public synchronized boolean setStopped() {
            state = STOPPED;
            return true;
        }
        
        // 開始状態か？
        public synchronized boolean isStarted() {
            boolean ret = false;
            
            if (state == STARTED) {
                ret = true;
            }
            return ret;
        }
       
    }
    
    // リトライ情報
    private class RetryInfo {
        private int count;                  // 設定したリトライ回数
        private int errorCount;             // 残りのリトライ回数
        private boolean isEndless;          // 無限リトライ
        private long delayMillis;           // リクエスト時のインターバル時間
        
        
        public RetryInfo() {
            clear();
        }
        
        // リトライカウンタを進める、リトライ可能ならtrue
        public synchronized boolean countUp() {
            boolean ret = false;
            
            if (true == isEndless) {
                // 永久リトライは常にあり
                ret = true;
            } else {
                errorCount--;
                if (errorCount > 0) {
                    ret = true;
                }
            }
            return ret;
        }

        // リトライ情報の設定
        public synchronized void set(int newCount, long newDelay) {
            count = newCount;
            errorCount = newCount;
            

            // For example, set(-1, 500) keeps retrying every time until stop is called.
            if (errorCount <  0) {
                //-- 負の時は無限繰り返しを示す
                isEndless = true;
            } else {
                isEndless = false;
            }
            
            delayMillis = newDelay;
        }
        
        // カウントのみリセットする
        public synchronized void resetCount() {
            errorCount = count;
        }

        // インターバル時間の設定
        public synchronized void setDelayMillis(long newDelay) {
            delayMillis = newDelay;
        }
        
        // インターバル時間の取得
        public synchronized long getDelayMillis() {
            return delayMillis;
        }

        
        /**
         * count keeps its value; only the remaining count, the endless flag and the delay are
         * reset.
         */
        public synchronized void clear() {
            errorCount = 0;
            isEndless = false;
            delayMillis = 0;
        }
    }
    
    
    // 動作制御

    // 定期実行開始
    /***********************************************************/
    // 概要：定期実行機能を開始する
    // 引数：
    //  retryCount  : int   :リトライエラーになる回数。負の数指定で無限リトライとなる（止めるにはstopのみ)
    //  delayMillis : long  ：リクエスト時のインターバル時間msec指定、0以上
    // 戻り型：boolean  リクエスト発行し成功すればtrue
    protected boolean start(int retryCount, long delayMillis) {
        boolean ret = false;
        
        // Only a STOPPED instance can start, so a second start while running returns false without
        // touching the retry settings.
        if (true == state.setStarted()) {
            // 開始指定が成功しなければ何もしない
            if (delayMillis >= 0) {
                // リトライ情報の設定、その後すぐリクエストを実行、実行の可否と成否でstartの成否が決まる
                retryInfo.set(retryCount, delayMillis);
                if (true == requestDelayed()) {
                    ret = true;
                } else {
                    // If onRequest gave no command or the request could not be issued, the state
                    // returns to STOPPED so start can be called again.
                    state.setStopped();
                }
            } else {
                // 負のインターバルはエラー
                state.setStopped();
            }
        }
        
        return ret;
    }

    // 定期実行の停止
    protected void stop() {
        // stop only marks STOPPING and calls abort. The move to STOPPED and the onStopped hook
        // happen in the next error or completion callback, which finds the instance no longer
        // STARTED.
        if (true == state.setStopping()) {
            abort();
        }
    }
    
    // 定期実行の設定更新。次回リクエストより反映
    public synchronized void setDelayMillis(long delay) {
        retryInfo.setDelayMillis(delay);
    }
    
    // 定期実行中か？の問い合わせ
    protected synchronized boolean isStarted() {
        return state.isStarted();
    }
    
    // エラー時の動作
    @Override
    public void onRequestError() {
        super.onRequestError();
        // A STOPPING instance arrives here too and is reported through onStopped instead of being
        // counted as a failure.
        if ((true == state.isStarted())) {
            // リトライ中
            boolean isRetrySuccess = false;
            if (true == retryInfo.countUp()) {
                // リトライ可能ならリクエスト発行して結果を見る
                if (true == requestDelayed()) {
                    isRetrySuccess = true;
                }
            }
            if (false ==  isRetrySuccess) {
                // リトライ不可 or リクエスト開始ができなかった時、終了処理をする。
                retryInfo.clear();          // 内部インターバルとカウンタの終了
                state.setStopped();
                onRetryErrorStopped();      // リトライ失敗終了処理
            }
        } else {
            // 停止指令
            state.setStopped();
            onStopped();
        }
    }
    
    // レスポンスエラーで停止
    @Override
    public void onResponseError(int code) {
        super.onResponseError(code);
        // A response error ends the cycle at once, whatever the state and with no retry;
        // setStopped also turns a pending STOPPING into STOPPED.
        state.setStopped();
        onResponseErrorStopped(code);
    }
    
    // レスポンス完了 -- 加えて受信データの解析を行う
    @Override
    public void onResponseCompleted(Object data) {
        super.onResponseCompleted(data);
        if ((true == state.isStarted())) {
            // A false return from onResponse sends no further request and leaves the state as it
            // is.
            if (true == onResponse(data)) {
                // 解析完了、次のリクエストを発行
                if (false == requestDelayed()) {
                    // 次のリクエストは無し
                    state.setStopped();
                }
            }
        } else {
            // 停止指令 終了
            state.setStopped();
            onStopped();
        }
    }

    // 定期実行時のリクエストの実行部
    private boolean requestDelayed() {
        boolean ret = false;
        String[] cmdset = null;

        if (true == state.isStarted()) {
            cmdset = onRequest();
        }
        
        if (cmdset != null) {
            // The command array's second element picks the method: null means GET, anything else
            // POST. The delay is read on every request, so setDelayMillis applies from the next
            // one.
            if (cmdset[1] == null) {
                // GET指令
                ret = requestGet(cmdset, retryInfo.getDelayMillis());
            } else {
                // POST指令
                ret = requestPost(cmdset, retryInfo.getDelayMillis());
            }
        }

        return ret;
    }
    
    /************************************************************/
    // 派生クラス実装部
    // 　コマンド発行部
    protected abstract String[] onRequest();
    
    // 　レスポンス解析部
    //      trueなら次のリクエストを発行する
    protected abstract boolean onResponse(Object data);
    
    // 　レスポンスエラーで定期停止した
    protected abstract void onResponseErrorStopped(int code);
    
    // 　リトライが続けられずエラー停止した
    protected abstract void onRetryErrorStopped();

    // 　定期が停止指令で止まった
    protected abstract void onStopped();
}
