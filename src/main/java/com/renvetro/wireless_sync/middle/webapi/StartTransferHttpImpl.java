/*
 * Asks the camera to start a content transfer with a POST and reports the transfer type from the
 * reply to a Callback. start picks the command builder by the camera version read from the shared
 * CamState. Only versions other than 1 send the extra resolution and reduced-transfer arguments.
 * onResponseCompleted parses the string reply: a successful start-transfer reply yields its type,
 * and any other parsed reply yields null. Only an unparsable or non-string body becomes an error.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.CamState;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用してコンテンツ転送開始の制御を行う<br/>
 * リクエストの実行はコンストラクタで渡した[StartTransferHttpImpl.Callback]を用いて行う
 */
public class StartTransferHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO StartTransferHttpImpl";

    /** コンストラクタで渡された[StartTransferHttpImpl.Callback]を保持する */
    final private StartTransferHttpImpl.Callback callback;


    /**
     * コンテンツ転送開始の制御を行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #start(int, int, int, long, String, String, boolean)}を使用して行う<br/>
     * リクエストの結果は{@link #onResponsed(String)}、または {{@link #onErrorResponsed(int, int)}
     * を使用して通知される<br/>
     */
    public interface Callback extends HttpBaseFunction.Callback {
        /** リクエスト失敗エラー */
        public static final int ERROR_REQUEST  = 0;
        /** レスポンス失敗エラー */
        public static final int ERROR_RESPONSE = 1;

        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param transferType 動画転送タイプ
         */
        abstract public void onResponsed(String transferType);
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public StartTransferHttpImpl(HttpClientString client, Callback cb) {
        super(client);
        callback = cb;
    }

    /**
     * コンテンツ転送開始リクエスト実行
     * @param mode      転送対象のインデックス
     * @param startID   転送開始位置
     * @param stockID   転送時間
     * @param freeSpace Android保存可能領域
     * @param type          転送タイプ
     * @param reso          解像度
     * @param reduced       縮小転送の有無
     *
     * @return true:成功 false:失敗
     */
    public boolean start(final int mode, final int startID, final int stockID, final long freeSpace, String type, String reso, final boolean reduced) {

        String[] cmdset = null;
        // The version is read on each call, so a change in CamState affects the next start.
        int ver = CamState.getStateInstance().getCamver();
        // カメラのバージョンに応じてコマンドを切り替える
        if (ver == 1) {
            // Version 1 uses the command without reso and reduced; those two arguments are not
            // used on this path.
            cmdset =  CommandBuilder.toStringStartAvTransfer(mode, startID, stockID, freeSpace, type);
        } else {
            // Every other version value uses the C3 command, including unexpected ones.
            cmdset =  CommandBuilder.toStringStartAvTransferC3(mode, startID, stockID, freeSpace, type, reso, reduced);
        }

        // The boolean only tells whether the request was handed off; the transfer type arrives
        // later through onResponseCompleted.
        return requestPost(cmdset, 0);
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        if (callback != null) {
            // The qualified names select the ERROR_REQUEST and ERROR_RESPONSE declared in this
            // interface, 0 and 1.
            callback.onErrorResponsed(StartTransferHttpImpl.Callback.ERROR_REQUEST, 0);
        }
    }

    @Override
    public void onResponseError(int httpstatus) {
        super.onResponseError(httpstatus);

        if (callback != null) {
            callback.onErrorResponsed(StartTransferHttpImpl.Callback.ERROR_RESPONSE, httpstatus);
        }
    }

    @Override
    public void onResponseCompleted(Object recv) {
        super.onResponseCompleted(recv);

        CommandParser parser = null;

        if(callback != null) {
            if (recv instanceof String) {
                try {
                    parser = new CommandParser((String) recv);
                } catch (IllegalArgumentException e) {
                    // ここで例外が発生した場合はnullのまま
                }
            }

            if (parser != null) {
                if (parser.isStartAvTransfer()) {
                    if (parser.isSuccess()) {
                        callback.onResponsed(parser.getStartTransferType());
                    } else {
                        // A failed start-transfer reply still arrives as onResponsed with null,
                        // not as an error, so callers must treat null as failure.
                        callback.onResponsed(null);
                    }
                } else {
                    // A parsed reply for a different command is handled the same way, with a null
                    // type.
                    callback.onResponsed(null);
                }
            } else {
                // HTTP 200 is passed because the server answered; only the body could not be used.
                callback.onErrorResponsed(StartTransferHttpImpl.Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }
    }

}
