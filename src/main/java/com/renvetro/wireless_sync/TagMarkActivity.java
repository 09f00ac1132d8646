/*
 * Hosts a TagMarkView, giving it the activity's HttpClientString and passing on lifecycle calls
 * and dialog creation. The client is initialised on resume and released on pause. Its target comes
 * from the service's connection info once the state is ESTABLISHED. The view resumes either at
 * once in onResume when the state is already ESTABLISHED, or later in actionServiceConnected.
 * Camera error and unknown broadcast messages close the screen. On destroy, and on losing focus
 * while finishing, releaseViewResource detaches the view's drawables.
 */
package com.renvetro.wireless_sync;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.widget.TagMarkView;

/**
 * タグマークを管理するアクティビィです.
 */
public class TagMarkActivity extends CustomActivity
{
    private static final String TAG = "EVERIO TagMarkActivity";
    private static final boolean D = false;
    
    /**
     * One client for the life of the activity, shared with the mark view.
     */
    private final HttpClientString  httpControl = new HttpClientString();

    private TagMarkView mMark;

    
    /**
     * アクティビィ開始時の処理
     * レイアウトを設定し、初期化を行います.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The view receives this activity's client, so its requests use the target set in
        // actionServiceConnected.
        mMark = (TagMarkView)findViewById(R.id.TagMarkView_Mark);
        mMark.setHttpClientString(httpControl);
    }

    /**
     * レジューム時の処理を行います
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The client is initialised before the view may resume below.
        this.httpControl.init();

        // If the service is already ESTABLISHED, the view restarts at once. Otherwise
        // actionServiceConnected restarts it after setting the target.
        if( (CamState.ESTABLISHED == this.serviceGetState()) && (null != this.mMark) )
        {
            this.mMark.onResume();
        }
    }

    /**
     * ポーズ時の処理を行います
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // The client is released before the view is paused.
        this.httpControl.deinit();
        
        if(null != this.mMark)
        {
            this.mMark.onPause();
        }
    }

    /**
     * デストロイ時の処理を行います
     */
    @Override
    public void onDestroy()
    {
        // The view is destroyed before super.onDestroy, and its drawables are detached afterwards.
        if(this.mMark != null)
        {
            this.mMark.onDestroy();
        }
        super.onDestroy();
        releaseViewResource(this.findViewById(R.id.TagMarkView_Mark));
        // System.gc is only a request; the VM may ignore it.
        System.gc();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus while finishing releases drawables before onDestroy runs.
        if ((false == hasFocus) && (true == this.isFinishing()))
        {
            // Focus is out while finishing
            releaseViewResource(this.findViewById(R.id.TagMarkView_Mark));
        }
    }

    /**
     * The mark view builds its dialogs (the communication error).
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        // Dialog ids are built by the mark view; with no view, null is returned.
        return mMark != null ? mMark.onCreateDialog(id, args) : null;
    }

    /**
     * ContentViewのIDを取得します.
     */
    @Override
    protected int getContentViewId()
    {
        return R.layout.tag_markactivity;
    }

    /**
     * 背景画像を表示しているViewを取得します.
     */
    @Override
    protected View getBackgroundView()
    {
        return null;
    }

    /**
     * サービス接続時の処理を行います
     * カメラからのイベントを受信します.
     */
    @Override
    protected void actionServiceConnected()
    {
        // Only ESTABLISHED keeps this screen open. EXIT and every other state close it.
        switch (serviceGetState())
        {
        case CamState.ESTABLISHED:
        {
            // The target is set before the view resumes, so its requests go to the connected
            // camera.
            ConnectInfo connectInfo = serviceGetConnectInfo();
            this.httpControl.setTarget(connectInfo);
            if (null != mMark)
            {
                mMark.onResume();
            }
            
            // Action情報を登録
            IntentFilter filter = new IntentFilter();
            // Broadcasts are registered only in the ESTABLISHED case.
            filter.addAction(CameraService1.ACTION);
            this.registerBroadcastReceiver(filter);
            
            break;
        }
        case CamState.EXIT:
        {
            finish();
            break;
        }
        default:
        {
            finish();
            break;
        }
        }
    }

    /**
     * サービスとの接続が切れた時に呼び出されます.
     */
    @Override
    protected void actionServiceDisconnected()
    {
    }

    /**
     * ブロードキャストを受信した時の処理を行います.
     */
    @Override
    protected void actionBroadcastReceived(final Intent intent)
    {
        String action = null;
        if (null != intent)
        {
            action = intent.getAction();
        }
        if (null != action)
        {
            if (CameraService1.ACTION.equals(action))
            {
                this.actionCamera(intent);
            }
        }
    }

    /**
     * カメラからのイベントを処理します.
     * @param intent Intentインスタンス
     */
    private void actionCamera(final Intent intent)
    {
        // A missing extra reads as -1. It lands in default and closes the screen unless a listed
        // constant equals it.
        int message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);
        switch (message)
        {
        case MainService.MESSAGE_CAMERA_ERROR:
            // A camera error closes the screen; the monitor and update messages below are ignored.
            finish();
            break;
        case MainService.MESSAGE_MONITOR_ERROR_IMPOSSIBLE:
            // Do nothing.
            break;
        case MainService.MESSAGE_CAMERA_UPDATED:
            // Do nothing.
            break;
        case MainService.MESSAGE_MONITOR_ON_START:
            // Do nothing.
            break;
        case MainService.MESSAGE_MONITOR_ON_STOP:
            // Do nothing.
            break;
        default:
            finish();
            break;
        }
    }
    
    /**
     * 本体のバックキーでアクティビティを閉じます.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        boolean result = false;
        // Only BACK is handled; any other key returns false without calling super.onKeyDown.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            finish();
            // Called right after finish, so the closing uses zoom_in and slide_out_left.
            overridePendingTransition(R.anim.zoom_in,  R.anim.slide_out_left);
            result = true;
        }

        return result;
    }
    
    /**
     * Walks a view tree depth-first and clears image, progress, thumb and background drawables.
     * The view must not be null, because its background is read unconditionally. ImageButton is
     * tested before ImageView because it is a subclass.
     */
    public static final void releaseViewResource(final View view)
    {
        if (view instanceof ImageButton)
        {
            ImageButton ib = (ImageButton)view;
            ib.setImageDrawable(null);
        }
        else if (view instanceof ImageView)
        {
            ImageView iv = (ImageView)view;
            iv.setImageDrawable(null);
        }
        else if (view instanceof SeekBar)
        {
            SeekBar sb = (SeekBar)view;
            sb.setProgressDrawable(null);
            sb.setThumb(null);
        }
        if (view.getBackground() != null)
        {
            // Clearing the callback detaches the background drawable from the view before the view
            // drops it.
            view.getBackground().setCallback(null);
        }
        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup)view;
            int size = vg.getChildCount();
            // Recurses into every child, so a layout containing an ImageView and a SeekBar has
            // both cleared.
            for (int i = 0; i < size; i++)
            {
                releaseViewResource(vg.getChildAt(i));
            }
        }
    }
}
