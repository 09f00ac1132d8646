/*
 * Base activity that binds to CameraService1 while it is in the foreground and gives subclasses
 * null-safe wrappers around the bound IBindMainService. onCreate removes the standard title before
 * setContentView, because Android only accepts window feature requests before content is set;
 * onResume binds with BIND_AUTO_CREATE, and onPause unbinds and drops the broadcast receiver.
 * ServiceConnectionImpl stores the binder through synchronized accessors and then calls the
 * subclass hook actionServiceConnected. Each wrapper reads the binder when it runs and falls back
 * to a fixed default (-1, false or null, or no action) when none is stored or the call throws.
 * Connection events, broadcasts, serviceStop and delayed callbacks all go through one Handler, so
 * subclass hooks run in posting order on the thread that constructed the activity.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;

/**
 * 独自タイトル表示のアクティビティです。
 * onCreate()を再オーバーライドする場合は、必ずスーパークラスをコールして下さい。
 */
public abstract class CustomActivity extends Activity {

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
    private static final String TAG = "EVERIO CustomActivity";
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
        
        // The title widgets are reset to null here; every title setter and clearer below checks
        // for null and does nothing while they stay unset.
        titleText     = null;
        titleImage    = null;
        titleProgress = null;

        // 縦横変化検知用
        if( config.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
        	// Only ORIENTATION_LANDSCAPE gives false; portrait, square and undefined orientations
        	// all take the else branch and give true.
        	isPortrait = false;
        }
        else {
        	isPortrait = true;
        }

        // 背景を表示
        backgroundView = getBackgroundView();

        // Until onServiceConnected stores a binder, every service wrapper returns its default or
        // does nothing.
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
        
        // A failure while building the intent or binding is swallowed; the binder then stays null
        // and the wrappers keep returning defaults.
        try {
            intent = new Intent(
                this.getApplicationContext(),
                CameraService1.class
            );
            
            // BIND_AUTO_CREATE starts CameraService1 if it is not running. The binder arrives
            // later through serviceConnection, not from this call. Because this runs on every
            // resume, actionServiceConnected can fire once per resume.
            bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
            );
        }
        catch(Exception e) {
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
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example after a failed bind, and the catch swallows it. Unbinding does not trigger
            // onServiceDisconnected, so the stored binder keeps its last value after a pause until
            // the next connection replaces it.
            unbindService( serviceConnection );
        }
        catch( Exception e ) {
            ;
        }

        // 不要となったブロードキャストレシーバーを解放
        try {
             // If registerBroadcastReceiver was never called, unregisterReceiver throws
             // IllegalArgumentException, which is swallowed here so the pause carries on to
             // super.onPause.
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
        // Work that subclasses post to this same handler is queued in order with the connection,
        // disconnection and broadcast callbacks.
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
        // The resource is set before the view is made VISIBLE, so an image hidden by
        // clearTitleImage comes back already showing the new picture.
        if( titleImage != null ) {
            titleImage.setImageResource(resid);
            titleImage.setVisibility( ImageView.VISIBLE );
        }
    }

    /**
     * タイトルイメージをクリア
     */
    protected void clearTitleImage() {
        if( titleImage != null ) {
            // GONE also frees the image's layout space, unlike INVISIBLE.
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
            // onPause unregisters this single receiver instance, so a subclass must call this
            // again after each resume to keep getting broadcasts; registration failures are
            // swallowed.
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
 
        // The binder is read once into a local variable, so a concurrent clearServiceBinder cannot
        // make it null between the check and the call.
        IBindMainService s = getServiceBinder(); 
        if( s != null ) { 
            try {
                // A result of -1 means either that no binder is stored or that the call threw; a
                // service that itself reports -1 looks the same to the caller.
                ret = s.getState();
            }
            catch( Exception e ) {
                ;
            }
        }

        return ret;
    }

    /**
     * サービスのEULA OK状態をセット
     *
     */
    protected void serviceSetEulaOk() {
        IBindMainService s = getServiceBinder();
        
        if( s != null ) {
            try {
                // Any exception from the remote call, such as a RemoteException after the service
                // has died, is swallowed, and the void return gives the caller no sign that the
                // flag was not set.
                s.setEulaOk();
            }
            catch( Exception e ) {
                ;
            }
        }
    }

    /**
     *  サービスのアイドル状態をセット 
     */ 
    protected void serviceSetIdle() { 
        IBindMainService s = getServiceBinder(); 
 
        if( s != null ) { 
            // This has the same effect as serviceSetState(1), since both reach setServiceState.
            try {
                // 1 = アイドル状態
                s.setServiceState( 1 );
            }
            catch( Exception e ) {
                ;
            }
        }
    }
   
    /**
     * サービスのデモモード状態をセット 
     *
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
     * サービスのセッションを閉じる
     */
    protected void session_finish(){
        IBindMainService s = getServiceBinder();
        if( s!= null ){
            try{
                // session_close is a void call, so this wrapper reports neither success nor
                // failure.
                s.session_close();
            }
            catch( Exception e){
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
                s.setExit();
            }
            catch( Exception e ) {
                ;
            }
        }
    }

    /**
     *  サービス開始
     */
    protected boolean serviceStartApplication() {
        // 戻り値
        boolean ret = false;

        IBindMainService s = getServiceBinder();

        if( s != null ) {
            try {
                // false covers three cases: no binder, a thrown exception, or start itself
                // returning false.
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
                // The url goes to the service unchanged; this method does not check for null or
                // empty values.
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
                // user and pass are forwarded as given and not kept in this activity.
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
				// null means no binder or a failed call, so callers must check it before using the
				// ConnectInfo.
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
                // When the service is unreachable this returns null, not an empty DataBundle, as
                // serviceGetCameraFeature does.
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
                // All five arguments are forwarded in the same order; index, startPoint and
                // duration are not range-checked here.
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
                // false also results when no binder is stored, so it does not prove that a
                // download is still running.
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
                // The boolean comes straight from the service unless the call fails, in which case
                // the default false is returned.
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
                // -1 is the fallback for no binder or a failed call, not a state reported by the
                // service.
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
                // null can mean no binder, a failed call, or a null returned by the service
                // itself.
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
				// false is returned both when location is reported invalid and when the service
				// cannot be reached.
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
				// This reads the service's isLocationForceOff flag, which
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
    			// This class does not track whether monitoring is already running; each call goes
    			// to the service.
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
     *
     */
    protected void serviceStop() {
        // ハンドラ経由で停止を呼び出す
        handler.post( new Runnable(){
            // The binder is read when the posted task runs, not when serviceStop is called, so a
            // disconnect processed in between turns this into a no-op.
            public void run() {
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
        });
    }

    /**
     * サービスの状態をセットする
     *
     */
    protected void serviceSetState( int newstate ) {
        IBindMainService s = getServiceBinder();

        if( s != null ) {
            try {
                // newstate is passed through unchecked; serviceSetIdle is this call with 1.
                s.setServiceState( newstate );
            }
            catch( Exception e ) {
                ;
            }
        }
    }

    /**
     * サービス接続時のアクションを遅延して呼び出す
     *
     */
    protected void callActionServiceConnectedDelayed( int delay ) {
        // This re-runs the subclass's connected hook after delay milliseconds without checking the
        // binder. No shown code removes the task, so it fires even if the activity has paused by
        // then.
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
        // These methods lock the activity itself. The binder is written from handler tasks and
        // read by wrappers that may run on other threads, and the lock makes each write visible to
        // those readers.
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
            // Posting queues the connection work behind tasks already on the handler, keeping it
            // ordered with other posted callbacks.
            handler.post(
                new Runnable() {
                    public void run() {
                        // A null binder means the service's onBind returned null; the activity
                        // then finishes instead of running without a service.
                        if( binder != null ) {
                            setServiceBinder(
                                IBindMainService.Stub.asInterface( binder )
                            );
                            // The binder is stored first, so wrappers called inside
                            // actionServiceConnected already see it.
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
         * Android calls this only when the connection is lost unexpectedly, such as when the
         * service process dies, and not after unbindService.
         */
        public void onServiceDisconnected(ComponentName name) {
            handler.post(
                new Runnable() {
                    public void run() {
                        // The subclass hook runs while the old binder is still stored; calls to
                        // the dead service made inside it fail, and the wrappers return their
                        // defaults.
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
            try {
                // The Intent is captured and handed to actionBroadcastReceived after onReceive
                // returns; the default hook ignores it.
                handler.post(
                    new Runnable() {
                        public void run() {
                            actionBroadcastReceived( intent );
                        }
                    }
                );
            }
            catch( Exception e ) {
            	// Only a failure to post is logged. Exceptions thrown later by
            	// actionBroadcastReceived happen inside the posted task and do not reach this
            	// catch.
            	Log.e(TAG, "onReceive error");
            }
        }
    }
}
