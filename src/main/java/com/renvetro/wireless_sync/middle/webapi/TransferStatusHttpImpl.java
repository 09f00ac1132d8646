/*
 * Polls for the AV transfer status through the periodic HTTP base class and turns each parsed
 * reply into Callback calls. The base class is started with no retries and DEFAULT_DELAY, takes
 * its command strings from onRequest and hands each reply to onResponse. onResponse reports
 * percentage progress while the reply says the transfer is not ready. When the reply says it is
 * ready, it reports 100% and then the path. The stop and error hooks each report a null path, and
 * prevProgress is the only state kept between replies.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpClientCommunication;
import com.renvetro.wireless_sync.platform.http.HttpPeriodicFunction;

/**
 * 転送状態取得クラス.
 */
public class TransferStatusHttpImpl extends HttpPeriodicFunction {
    //======================================================================
    // 定数設定
    //======================================================================
    /** デバッグ用タグ. */
    private static final String TAG = "EVERIO TransferStatusHttpImpl";
    /** デバッグログを表示するか. */
    private static final boolean D = false;
    /** 実行開始待ち時間(単位:ミリ秒). */
    private static final int DEFAULT_DELAY = 500;
    /** リトライ回数. */
    private static final int DEFAULT_RETRY = 0;
    /** 進捗表示 最小値. */
    private static final int MIN = 0;
    /** 進捗表示 最大値. */
    private static final int MAX = 100;

    //======================================================================
    // 変数設定
    //======================================================================
    /** コールバッククラス. */
    private final Callback callback;
    /** 前回通知したデータの進捗. */
    private int prevProgress;

    //======================================================================
    // メンバ宣言
    //======================================================================
    /**
     * コールバックインターフェース
     */
    public static interface Callback {
        /**
         * パス取得のレスポンス通知を行う.
         * @param filePath ファイルパス(転送準備ができていない場合はnull)
         */
        public void onResponsed(final String filePath);
        /**
         * パス取得の進捗通知を行う.
         * @param progress 進捗
         * @param max 進捗(最大値)
         */
        public void onResponseProgress(final int progress, final int max);
        /**
         * パス取得の異常通知を行う.
         */
        public void onResponsedErrorSize();
    }

    /**
     * コンストラクタ.
     */
    public TransferStatusHttpImpl(final HttpClientCommunication httpComm, final Callback callback) {
        super(httpComm);
        this.callback = callback;
    }

    public boolean start() {
        final boolean ret = super.start(DEFAULT_RETRY, DEFAULT_DELAY);
        // Reset on every start, so a first reply of 0% matches it and is not reported, while the
        // first non-zero percentage is.
        prevProgress = 0;
        return ret;
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void onStopped() {
        // The callback may be null; every hook checks it, and with no callback onResponse notifies
        // nothing and returns false.
        if (null != callback) {
            callback.onResponsed(null);
        }
    }

    @Override
    public String[] onRequest() {
        return CommandBuilder.toStringGetAvTransferStatus();
    }

    @Override
    public boolean onResponse(final Object result) {
        // True only for a not-ready status or a session error; every other path returns false.
        boolean ret = false;
        CommandParser resParser = null;

        if (null != callback) {
            if (result instanceof String) {
                try {
                    // A non-String result, or a string that CommandParser rejects with
                    // IllegalArgumentException, leaves resParser null, so the reply is dropped
                    // without any callback.
                    resParser = new CommandParser((String) result);
                } catch (IllegalArgumentException e) {
                }
            }
            // Replies that are not for the transfer-status command are ignored the same way.
            if ((null != resParser) && resParser.isGetAvTransferStatus()) {
                if (resParser.isSuccess()) {
                    if (resParser.isGetAvTransferStatus()) {
                        if (resParser.isTransferReady()) {
                            // 100% is always sent before the path, so listeners see completion
                            // even if the last polled percentage was lower.
                            callback.onResponseProgress(MAX, MAX);
                            callback.onResponsed(resParser.getTransferPath());
                        } else {
                            final int maxCount = resParser.getTransferProgressMax();
                            int progress = resParser.getTransferProgress();
                            if (maxCount > 0) {
                                // Integer scaling to a percentage: 37 of 50 gives 3700 / 50 = 74,
                                // and 1 of 3 gives 100 / 3 = 33.
                                progress = (progress * MAX) / maxCount;
                            } else {
                                // A denominator of zero or less is never divided by; the
                                // percentage is taken as MIN.
                                progress = MIN;
                            }
                            // Only a changed percentage is sent, so several polls in a row at 74%
                            // produce one onResponseProgress call.
                            if (progress != prevProgress) {
                                callback.onResponseProgress(progress, MAX);
                                prevProgress = progress;
                            }
                            ret = true;
                        }
                    }
                } else if (resParser.isErrorSession()) {
                    // A session error sends no callback and returns true, the same as a not-ready
                    // reply.
                    ret = true;
                } else if (resParser.isErrorSize()) {
                    // A size error goes to its own callback, and onResponsed is not called.
                    callback.onResponsedErrorSize();
                } else {
                    // Any other failure result is reported as no path.
                    callback.onResponsed(null);
                }
            }
        }
        return ret;
    }

    @Override
    public void onResponseErrorStopped(final int errorCode) {
        if (null != callback) {
            // Reports a null path, the same as onStopped and onRetryErrorStopped.
            callback.onResponsed(null);
        }
    }

    @Override
    public void onRetryErrorStopped() {
        if (null != callback) {
            callback.onResponsed(null);
        }
    }
}
