/*
 * ListActivity base class that keeps a binding to CameraService1 from each resume to the next
 * pause and exposes the service's operations to subclasses through wrappers that never throw.
 * onResume binds with BIND_AUTO_CREATE; onPause unbinds and unregisters the broadcast receiver,
 * swallowing the exceptions either call raises when nothing is bound or registered. The connection
 * callback stores the IBindMainService binder through synchronized accessors and then calls
 * actionServiceConnected, and the wrappers return -1, false or null when that binder is absent or
 * a call fails. Connection events, broadcasts, serviceStop and delayed callbacks share one
 * Handler, so subclass hooks run in order on the activity's constructing thread.
 */
package com.renvetro.wireless_sync;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;

/**
 * 独自タイトル表示のリストアクティビティです。
 * onCreate()を再オーバーライドする場合は、必ずスーパークラスをコールして下さい。
 */
public abstract class CustomListActivity extends ListActivity {

    // 独自タイトル（テキスト）
    private TextView    titleText;

    // 独自タイトル（イメージ）
    private ImageView   titleImage;

    // 独自タイトル（プログレス）
    private ProgressBar titleProgress;

    // 画面回転対策
    private boolean isPortrait;

    // 背景画像（ランドスケープ表示）
    private View backgroundView;

    // サービスのバインダ
    private IBindMainService serviceBinder;

    // サービスの接続用インナークラス
    private final ServiceConnectionImpl serviceConnection
        = new ServiceConnectionImpl();

    // ブロードキャストレシーバーのインナークラス
    private final BroadcastReceiver receiver
        = new BroadcastReceiverImpl();

    // ハンドラ
    private final Handler handler
        = new Handler();

    // デバッグ用
    private static final String TAG = "EVERIO CustomListActivity";
    private static final boolean D = false;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // スーパークラスをコール
        super.onCreate(savedInstanceState);

        // 縦|横サイズ検出
        Configuration config = getResources().getConfiguration();

        // 標準のタイトルを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // メニュー、タイトル、ボタンの表示
        setContentView( getContentViewId() );

        // The three title widgets are set to null here; the title methods below test for null and
        // skip their work while they remain unset.
        titleText     = null;
        titleImage    = null;
        titleProgress = null;

        // 縦横変化検知用
        isPortrait = false;

        // 背景を表示
        backgroundView = getBackgroundView();

        // With no binder yet, the service wrappers fall back to their defaults until the
        // connection callback runs.
        serviceBinder = null;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // スーパークラスをコール
        super.onResume();

        // メインサービスにバインド
        SharedPreferences pref;
        Intent intent;

        pref = PreferenceManager.getDefaultSharedPreferences(
            this.getApplicationContext()
        );

        // An exception while building the intent or binding is swallowed, and the binder simply
        // stays null.
        try {
            intent = new Intent(
                this.getApplicationContext(),
                CameraService1.class
            );

            // Binding happens on every resume, and the binder is delivered later through
            // serviceConnection, so actionServiceConnected may run after each resume, not only the
            // first.
            bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
            );
        }
        catch( Exception e ) {
            ;
        }

        // スリープ防止設定の反映
        IgnoreSleepPreference.setKeepScreen( this );
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {

        // サービスからアンバインド
        try {
            // Unbinding an unbound connection throws IllegalArgumentException, which is swallowed.
            // onServiceDisconnected is not called for a deliberate unbind, so the stored binder is
            // not cleared here.
            unbindService( serviceConnection );
        }
        catch( Exception e ) {
            ;
        }

        // 不要となったブロードキャストレシーバーを解放
        try {
             // The same receiver instance is unregistered on every pause; when it was never
             // registered, the resulting IllegalArgumentException is swallowed.
             unregisterReceiver( receiver );
        }
        catch( Exception e ) {
            ;
        }

        // ガベージコレクションを要求
        System.gc();

        // スーパークラスをコール
        super.onPause();
    }

    /**
     * ハンドラを取得
     */
    protected Handler getHandler() {
        // Subclasses can post to this handler to have their work ordered with the service and
        // broadcast callbacks.
        return handler;
    }

    /**
     * タイトルテキストを設定
     * @param text タイトルテキスト
     */
    protected void setTitleText( String text ) {
        if( titleText != null ) {
            titleText.setText(text);
        }
    }

    /**
     * タイトルテキストを設定
     * @param resid タイトルテキストのリソースID
     */
    protected void setTitleText( int resid ) {
        if( titleText != null ) {
            titleText.setText(resid);
        }
    }

    /**
     * タイトルイメージを設定
     * @param resid タイトルイメージのリソースID
     */
    protected void setTitleImage( int resid ) {
        if( titleImage != null ) {
            // The image is changed before the view is made visible, so it never appears briefly
            // with its old picture.
            titleImage.setImageResource(resid);
            titleImage.setVisibility( ImageView.VISIBLE );
        }
    }

    /**
     * タイトルイメージをクリア
     */
    protected void clearTitleImage() {
        if( titleImage != null ) {
            // GONE frees the image's layout space instead of only hiding it.
            titleImage.setVisibility( ImageView.GONE );
        }
    }

    /**
     * タイトルプログレスを設定（ローリング）
     */
    protected void setTitleProgress() {
        if( titleProgress != null ) {
            titleProgress.setVisibility( ProgressBar.VISIBLE );
        }
    }

    /**
     * タイトルプログレスをクリア
     */
    protected void clearTitleProgress() {
        if( titleProgress != null ) {
            titleProgress.setVisibility( ProgressBar.GONE );
        }
    }

    /**
     * ブロードキャストレシーバを登録
     * @param filter  インテントフィルタ
     */
    protected void registerBroadcastReceiver( IntentFilter filter ) {
        try {
            // Since onPause always unregisters the receiver, call this again on each resume to
            // keep receiving; registration errors are swallowed.
            registerReceiver( receiver, filter);
        }
        catch( Exception e ) {
            ;
        }
    }

    //--------------------------------------------------------------
    // プロテクテッドメソッド
    //--------------------------------------------------------------

    /**
     *  サービスの状態を取得
     */
    protected int serviceGetState() {
        // 戻り値
        int ret = -1;

        // Copying the binder into a local once keeps it stable for the call, even if another
        // thread clears the field.
        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
                // -1 stands for either no binder or a thrown exception and cannot be told apart
                // from a -1 state reported by the service.
                ret = s.getState();
            }
            catch( Exception e ) {
                ;
            }
        }

        return ret;
    }

    /**
     * サービスのEULA OK をセット
     */
    protected void serviceSetEulaOk() {
        IBindMainService s = getServiceBinder();

        if( s != null ) {
            try {
                // The void call gives no feedback; a swallowed exception leaves the caller unaware
                // that the flag was not set.
                s.setEulaOk();
            }
            catch( Exception e ) {
                ;
            }
        }
    }

    /**
     * サービスのデモモード状態をセット
     */
    protected void serviceSetDemoMode() {
        IBindMainService s = getServiceBinder();

        if( s != null ) {
            try {
                s.setDemoMode();
            }
            catch( Exception e ) {
                ;
            }
        }
    }

    /**
     *  サービスを終了状態にする
     */
    protected void serviceSetExit() {
        IBindMainService s = getServiceBinder();

        if( s != null ) {
            try {
                // Like the other void wrappers, this does nothing silently when the service is not
                // bound.
                s.setExit();
            }
            catch( Exception e ) {
                ;
            }
        }
    }

    /**
     *  サービスを開始
     */
    protected boolean serviceStartApplication() {
    	// 戻り値
    	boolean ret = false;

    	IBindMainService s = getServiceBinder();

    	if( s != null ) {
    		try {
    			// false results from no binder, an exception, or start returning false.
    			ret = s.start();
    		}
    		catch( Exception e ) {
    			;
    		}
    	}

    	return ret;
    }

    /**
     * HTTP接続アドレスを設定
     */
    protected boolean serviceSetUrl(String url) {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            // The url reaches the service unchanged and unchecked.
	            ret = s.setUrl( url );
    	    }
    	    catch( Exception e ) {
        		;
        	}
        }

        return ret;
    }

	/**
     * HTTP接続の認証情報を設定
     */
    protected boolean serviceSetAuth(String user, String pass) {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            // The credentials are passed through and not stored in the activity.
	            ret = s.setAuth( user, pass );
    	    }
    	    catch( Exception e ) {
        		;
        	}
        }

        return ret;
    }

    /**
     * 接続情報を取得
     */
    protected ConnectInfo serviceGetConnectInfo() {
        // 戻り値
        ConnectInfo ret = null;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            // Callers must handle null, which is returned whenever the binder is missing or
	            // the call fails.
	            ret = s.getConnectInfo();
    	    }
    	    catch( Exception e ) {
        		;
        	}
        }

        return ret;
    }

    /**
     * カメラの状態情報を取得
     */
    protected DataBundle serviceGetCameraStatus() {
        // 戻り値
        DataBundle ret = null;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            // The result is null, not an empty DataBundle, when the service cannot answer.
	            ret = s.getCameraStatus();
    	    }
    	    catch( Exception e ) {
        		;
        	}
        }

        return ret;
    }

    /**
     * カメラの能力情報を取得
     */
    protected DataBundle serviceGetCameraFeature() {
        // 戻り値
        DataBundle ret = null;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            ret = s.getCameraFeature();
    	    }
    	    catch( Exception e ) {
        		;
        	}
        }

        return ret;
    }

    /**
     * ダウンロード開始
     */
    protected boolean serviceStartDownload(
        int     index,
        int     startPoint,
        int     duration,
        String  type,
        boolean reduced ) {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();

        if( s != null ) {
            try {
                // The download parameters are forwarded in order without any range checks in this
                // class.
                ret = s.startDownload(
                    index,
                    startPoint,
                    duration,
                    type,
                    reduced
                );
            }
            catch( Exception e ) {
                ;
            }
        }

        return ret;
    }

    /**
     * 全ダウンロード停止
     */
    protected boolean serviceStopDownload() {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            // A false result may simply mean no binder is stored.
	            ret = s.stopDownload();
     	    }
    	    catch( Exception e ) {
        		;
        	}
       }

        return ret;
    }

    /**
     * ダウンロード完了状態をクリア
     */
    protected boolean serviceClearDownloadFinished() {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
                ret = s.clearDownloadFinished();
    	    }
    	    catch( Exception e ) {
        		;
            }
        }

        return ret;
    }

    /**
     * ダウンロード完了状態をセット
     */
    protected boolean serviceSetDownloadFinished() {
       // 戻り値
       boolean ret = false;

       IBindMainService s = getServiceBinder();
       if( s != null ) {
           try {
                // The service's own boolean is returned unless the call throws, in which case
                // false is returned.
                ret = s.setDownloadFinished();
      	    }
    	    catch( Exception e ) {
        		;
            }
        }

        return ret;
    }

    /**
     * ダウンロードエラーをクリア
     */
    protected boolean serviceClearDownloadError() {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
                ret = s.clearDownloadError();
    	    }
    	    catch( Exception e ) {
        		;
            }
        }

        return ret;
    }

    /**
     * ダウンロードエラーサイズをクリア
     */
    protected boolean serviceClearDownloadErrorSize() {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
                // false comes back both when the service reports failure and when it is
                // unreachable.
                ret = s.clearDownloadErrorSize();
    	    }
    	    catch( Exception e ) {
        		;
            }
        }

        return ret;
    }

    /**
     *  ダウンロード状態を取得
     */
    protected int serviceGetDownloadState() {
        // 戻り値
        int ret = -1;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            // -1 is this wrapper's fallback, not a download state from the service.
	            ret = s.getDownloadState();
    	    }
    	    catch( Exception e ) {
        		;
            }
        }

        return ret;
    }

    /**
     *  ダウンロード中のURIを取得
     */
    protected String serviceGetDownloadUri() {
        // 戻り値
        String ret = null;

        IBindMainService s = getServiceBinder();
        if( s != null ) {
            try {
	            // null covers no binder, a failed call, and a null URI from the service.
	            ret = s.getDownloadUri();
    	    }
    	    catch( Exception e ) {
        		;
            }
        }

        return ret;
    }

	/**
	 * 位置情報サービスが有効かを返す
	 */
    protected boolean serviceIsLocationValid() {
    	boolean ret = false;

    	IBindMainService s = getServiceBinder();
    	if( s != null ) {
    		try {
				// An unreachable service is reported as false, the same as invalid location.
				ret = s.isLocationValid();
			}
			catch( Exception e ) {
				;
			}
    	}

    	return ret;
    }

	/**
	 * 位置情報サービスの強制不可フラグがセットされているかを返す
	 */
    protected boolean serviceIsErrorOfLocation() {
    	boolean ret = false;

    	IBindMainService s = getServiceBinder();
    	if( s != null ) {
    		try {
				// This checks the service's isLocationForceOff flag, which
				// serviceClearErrorOfLocation resets.
				ret = s.isLocationForceOff();
			}
			catch( Exception e ) {
				;
			}
    	}

    	return ret;
    }

	/**
	 * 位置情報サービスの強制不可フラグをクリアする
	 */
    protected boolean serviceClearErrorOfLocation() {
    	boolean ret = false;

    	IBindMainService s = getServiceBinder();
    	if( s != null ) {
    		try {
				ret = s.clearLocationForceOff();
			}
			catch( Exception e ) {
				;
			}
    	}

    	return ret;
    }

    /**
     * モニター動作を開始する
     */
    protected boolean serviceStartMonitor() {
    	boolean ret = false;

    	IBindMainService s = getServiceBinder();
    	if( s != null ) {
    		try {
    			// No local record of the monitor state is kept; every call goes to the service.
    			ret = s.startMonitor();
			}
			catch( Exception e ) {
				;
			}
    	}

    	return ret;
    }

    /**
     * モニター動作を停止する
     */
    protected boolean serviceStopMonitor() {
    	boolean ret = false;

    	IBindMainService s = getServiceBinder();
    	if( s != null ) {
    		try {
    			ret = s.stopMonitor();
			}
			catch( Exception e ) {
				;
			}
    	}

    	return ret;
    }

    /**
     *  サービスを停止（メインスレッドで実行）
     */
    protected void serviceStop() {
        // ハンドラ経由で停止を呼び出す
        handler.post(
            new Runnable() {
                public void run() {
                    // The binder is fetched when the task runs, so a disconnect handled before
                    // this task makes the stop a no-op.
                    IBindMainService s = getServiceBinder();

                    if( s != null ) {
                        try {
                            s.stop();
                        }
                        catch( Exception e ) {
                            ;
                        }
                    }
                }
            }
        );
    }

    /**
     * サービス接続時のアクションを遅延して呼び出す
     */
    protected void callActionServiceConnectedDelayed( int delay ) {
        // The connected hook runs again after delay milliseconds, whether or not a binder is
        // stored then; the task is never cancelled in this class.
        handler.postDelayed(
            new Runnable() {
                public void run() {
                    actionServiceConnected();
                }
            },
            delay
        );
    }

    //--------------------------------------------------------------
    // プライベートメソッド
    //--------------------------------------------------------------

    /**
     * サービスのバインダをセット
     * @param s サービスのバインダ
     */
    private synchronized void setServiceBinder( IBindMainService s ) {
        // Synchronized on the activity so that a binder stored from a handler task is visible to
        // wrappers called on any thread.
        serviceBinder = s;
    }

    /**
     * サービスのバインダをクリア
     */
    private synchronized void clearServiceBinder() {
        serviceBinder = null;
    }

    /**
     * サービスのバインダを取得
     * @return サービスのバインダを返す
     */
    private synchronized IBindMainService getServiceBinder() {
        return serviceBinder;
    }


    //-------------------------------------------------------
    // 抽象メソッド
    //-------------------------------------------------------

    // 背景を取得
    abstract protected View getBackgroundView();

    // 表示レイアウトのリソースIDを取得
    abstract protected int getContentViewId();

    // サービスのバインドに成功した時に呼ばれる
    abstract protected void actionServiceConnected();

    // サービスとの接続が切れた時に呼ばれる
    abstract protected void actionServiceDisconnected();

    // ブロードキャストレシーバーからのメッセージを受信した時に呼ばれる
    protected void actionBroadcastReceived( Intent intent ) { }

    //--------------------------------------------------------------
    // サービスとコネクションを確立する
    //--------------------------------------------------------------
    private class ServiceConnectionImpl implements ServiceConnection {
        /**
         * サービス接続完了時コール
         */
        public void onServiceConnected(
            ComponentName name, final IBinder binder
        ) {
            // The connection work is queued on the shared handler, so it runs after tasks already
            // posted there.
            handler.post(
                new Runnable() {
                    public void run() {
                        // A null binder, meaning the service's onBind returned null, makes the
                        // activity finish.
                        if( binder != null ) {
                            setServiceBinder(
                                IBindMainService.Stub.asInterface( binder )
                            );
                            // The binder is set before the hook runs, so service wrappers used
                            // inside actionServiceConnected work.
                            actionServiceConnected();
                        }
                        else {
                            finish();
                        }
                    }
                }
            );
        }

        /**
         * サービス切断時コール
         */
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only for an unexpected loss of the service, such as its process
            // dying, not after unbindService.
            handler.post(
                new Runnable() {
                    public void run() {
                        // The hook sees the stale binder still stored; calls made through it fail
                        // quietly, and the binder is cleared afterwards.
                        actionServiceDisconnected();
                        clearServiceBinder();
                    }
                }
            );
        }
    };

    //--------------------------------------------------------------
    // ブロードキャストレシーバー
    //--------------------------------------------------------------
    private class BroadcastReceiverImpl extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The Intent is captured and delivered to actionBroadcastReceived on a later handler
            // pass; this post has no surrounding catch.
            handler.post(
                new Runnable() {
                    public void run() {
                        actionBroadcastReceived( intent );
                    }
                }
            );
        }
    }
}
