/*
 * Custom layout for the tag-marking screen: a mark button sends a mark of the stored type through
 * a TagAction, and the layout also has a back button, a touch pointer and several animated
 * effects. The TagAction is supplied through setHttpClientString, then started by onResume and
 * stopped by onPause. Its callbacks either show an error dialog or post status and tagging results
 * through a Handler. Those results switch the view between a greyed-out disabled effect and an
 * upload countdown effect. Two flags make each effect's start and stop safe to repeat, and
 * setAnimations stores each view's animation in that view's tag.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvetro.wireless_sync.R;
import com.renvetro.wireless_sync.middle.TagAction;
import com.renvetro.wireless_sync.platform.data.TagTypes;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.preference.TagPreferenceManager;

import java.lang.ref.WeakReference;

public class TagMarkView extends RelativeLayout implements View.OnClickListener,
View.OnTouchListener, TagAction.Callback {
    private static final String TAG = "EVERIO TagMarkView";
    private static final boolean D = false;
    /**
     * Holds the dialog id that the error callbacks pass to Activity.showDialog and that
     * onCreateDialog matches.
     */
    private interface DialogId{
        /** エラー/アラートダイアログ ID */
        static final int ERROR_COMM = 5;
    }
    private RelativeLayout mWallpaper;
    private ImageView mMarkCover;
    /**
     * True while the upload countdown effect is shown; it keeps startDelayEffect and
     * stopDelayEffect from running twice in a row.
     */
    private boolean mDelayEffectMoving;
    /**
     * True while the disabled (grey cover) effect is shown; it guards startDisableEffect and
     * stopDisableEffect in the same way.
     */
    private boolean mDisableEffectMoving;
    private Button mBtMark;
    /**
     * Set when a press starts inside the mark button and cleared when a move leaves it; on release
     * it decides whether the pointer animation plays.
     */
    private boolean mWillClick;
    private View mPointer;
    private ImageView mBg01;
    private ImageView mBg02;
    private RelativeLayout mTimerBase;
    private ImageView mTimer01;
    private ImageView mTimer02;
    private ImageView mTimer03;
    private ImageView mFlag;
    private ImageView mFlagOn;
    /**
     * Fade used on the countdown base; the fade-out's listener finishes the countdown cleanup when
     * the fade ends.
     */
    private Animation mFadeIn;
    private Animation mFadeOut;
    /**
     * Null until setHttpClientString is called and again after onDestroy; every use checks for
     * null, so clicks and resume/pause do nothing while it is absent.
     */
    private TagAction mTagAction;
    /**
     * Starts as Free and is replaced from preferences on each onResume; it picks both the flag
     * icons and the type sent by mark().
     */
    private TagTypes.MarkType mMarkType;
    /**
     * Delivers status and tagging results so the UI changes run on this handler's thread.
     */
    private Handler mHandler;
    /**
     * Makes the pointer halving in onResume happen only once.
     */
    private boolean mPointerSized;

    public TagMarkView(Context context) {
        this(context, null);
    }

    public TagMarkView(Context context, AttributeSet attrs){
        super(context, attrs);
        mWillClick = false;
        mMarkType = TagTypes.MarkType.Free;
        // Created with no Looper argument, so the handler posts to the looper of the thread that
        // constructs the view.
        mHandler = new TagActionHandler(this);
        View view = View.inflate(context, R.layout.tag_mark, this);
        // Runs after inflation so that findViewById can reach the children of R.layout.tag_mark.
        onCreate( view );
    }
    /**
     * @param view インフレートしたビュー
     */
    protected void onCreate( View view ) {
        mWallpaper = (RelativeLayout)findViewById(R.id.RelativeLayout_Background);
        mMarkCover = (ImageView)findViewById(R.id.ImageView_MarkCover);
        mBtMark = (Button)findViewById(R.id.Button_Mark);
        mPointer = findViewById(R.id.ImageView_Pointer);
        mBg01 = (ImageView)findViewById(R.id.ImageView_Bg01);
        mBg02 = (ImageView)findViewById(R.id.ImageView_Bg02);
        mTimerBase = (RelativeLayout)findViewById(R.id.RelativeLayout_TimerBase);
        mTimer01 = (ImageView)findViewById(R.id.ImageView_Timer01);
        mTimer02 = (ImageView)findViewById(R.id.ImageView_Timer02);
        mTimer03 = (ImageView)findViewById(R.id.ImageView_Timer03);
        mFlag = (ImageView)findViewById(R.id.ImageView_Flag);
        mFlagOn = (ImageView)findViewById(R.id.ImageView_FlagOn);
        ImageButton ibBack = (ImageButton)findViewById(R.id.ImageButton_Back);
        // リスナーの設定
        mBtMark.setOnClickListener(this);
        // The touch listener only draws the pointer and flag feedback; the click itself is still
        // handled by onClick.
        mBtMark.setOnTouchListener(this);
        ibBack.setOnClickListener(this);
        // タグマーキング時のエフェクトの実行状態
        mDelayEffectMoving = false;
        // アニメーションの設定
        setAnimations();
        // 無効時エフェクトの開始
        mBtMark.setEnabled(false);
        // Clearing the flag first lets the guard in startDisableEffect pass, so the view starts
        // greyed out with the button disabled until a status update enables it.
        mDisableEffectMoving = false;
        startDisableEffect();
    }

    public void setHttpClientString(HttpClientString httpClient) {
        // This view is passed as the TagAction callback, and the polling interval comes from an
        // integer resource.
        mTagAction = new TagAction(httpClient, this, false);
        mTagAction.setLoadingInterval(getContext().getResources().getInteger(R.integer.tag_loading_interval));
    }

    /**
     * チェックボタンタイプの設定
     */
    public void onResume(){
        // Pointer画像サイズの微調整
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPointer.getLayoutParams();
        // Halves the pointer size once, after a layout has given the pointer a size.
        if( !mPointerSized && mPointer.getWidth() > 0 && mPointer.getHeight() > 0 ){
            // The new size is written into the pointer's existing layout params and only once the
            // pointer has been measured. For example, 120x80 becomes 60x40.
            params.width = mPointer.getWidth() / 2;
            params.height = mPointer.getHeight() / 2;
            mPointerSized = true;
        }
        // フラグアイコンの設定
        mMarkType = TagPreferenceManager.getMarkType( getContext() );
        // Re-read on every resume so that a mark type changed elsewhere is shown with the matching
        // icons.
        setMarkIcon();
        // タグアクションハンドラの開始
        if( mTagAction != null ){
            // The start happens only if setHttpClientString was called before this resume.
            mTagAction.start();
        }
    }

    public void onPause(){
        // タグアクションハンドラの停止
        if( mTagAction != null ){
            mTagAction.stop();
        }
    }
    /** 
     * 終了
     */
    public void onDestroy(){
        // Dropping the reference makes later clicks and resume/pause calls do nothing.
        mTagAction = null;
    }
    /** ボタン押下時のCallback
     * @param v コールバック対象のUIコンポーネント
     */
    @Override
    public void onClick(View v) {
        int id;
        id = v.getId();

        switch( id ){
        case R.id.Button_Mark:
            // タグマーキングを送信
            if( mTagAction != null ){
                // When mark() reports success, the button stays disabled until a later status
                // update sets it enabled again.
                boolean result = mTagAction.mark( mMarkType );
                if( result ){
                    mBtMark.setEnabled( false );
                }
            }
            break;
        case R.id.ImageButton_Back:
            // 戻るボタン
            ((Activity)getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            break;
        }
    }
    /** タッチ時の処理
     * @param v コールバック対象のUIコンポーネント
     * @param event 押下状態
     * @return false 常に偽を返す
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event coordinates are relative to the touched button, and the bounds tests below
        // compare them against its width and height.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int rawx = (int) event.getRawX();
        int rawy = (int) event.getRawY();
        String.format( "(%d, %d) raw(%d, %d)", x, y, rawx, rawy );
        switch( event.getAction() ){
        case MotionEvent.ACTION_DOWN: {
            // エリア判定
            if( x >= 0 && x < v.getWidth() && y > 0 && y < v.getHeight() ){
                // Only a press inside the button arms the release animation; note that y must be
                // strictly above 0.
                mWillClick = true; 
                // ポインターの表示
                if( mPointer != null ){
                    // 表示位置の変更
                    int vx = v.getLeft();
                    int vy = v.getTop();
                    // Centres the pointer on the touch point. For example, with button left 100,
                    // touch x 30 and pointer width 40, ix = 100 + 30 - 20 = 110.
                    int ix = vx + x - mPointer.getWidth() / 2;
                    int iy = vy + y - mPointer.getHeight() / 2;
                    // 配置
                    mPointer.setVisibility( View.VISIBLE );
                    // Calls layout() directly to move the pointer for this frame without changing
                    // its layout params.
                    mPointer.layout(
                            ix, iy,
                            ix + mPointer.getWidth(), iy + mPointer.getHeight());
                }
                // 押下中フラグの表示
                if( mFlagOn != null ){
                    mFlagOn.setVisibility( View.VISIBLE );
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            // エリア判定
            if( x >= 0 && x < v.getWidth() && y > 0 && y < v.getHeight() ){
                // A release inside the button after an armed press hides the pointer and plays its
                // animation; any other release only hides it.
                if( mWillClick ){
                    // アニメーション開始（ポインター）
                    if( mPointer != null ){
                        mPointer.setVisibility( View.INVISIBLE );
                        // The animation comes from the view tag set in setAnimations.
                        mPointer.startAnimation((Animation)mPointer.getTag());
                    }
                } else {
                    // ポインターを非表示
                    if( mPointer != null ){
                        mPointer.setVisibility( View.INVISIBLE );
                    }
                }
            } else {
                // ポインターを非表示
                if( mPointer != null ){
                    mPointer.setVisibility( View.INVISIBLE );
                }
            }
            // 押下中フラグを非表示
            if( mFlagOn != null ){
                // The pressed flag is hidden on every release, inside or outside the button.
                mFlagOn.setVisibility( View.INVISIBLE );
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // エリア判定
            if( x < 0 || x >= v.getWidth() || y <= 0 || y >= v.getHeight() ){
                // Moving out of the button disarms the press and removes the pointer and
                // pressed-flag feedback.
                mWillClick = false;
                // ポインターを非表示
                if( mPointer != null ){
                    mPointer.setVisibility( View.INVISIBLE );
                }
                // 押下中フラグを非表示
                if( mFlagOn != null ){
                    mFlagOn.setVisibility( View.INVISIBLE );
                }
            }
            break;
        }
        } //:switch
        // Returning false leaves the event to the Button, so its normal click handling still
        // reaches onClick.
        return false;
    }
    /**
     * @param id
     * @return Dialog
     */
    public Dialog onCreateDialog( int id, Bundle saveInstanceState ){
        Dialog dialog = null;
        switch( id ){
        case DialogId.ERROR_COMM:
            // Any other id returns null.
            dialog = createDialogErrorAlert( id, saveInstanceState );
            break;
        }
        return dialog;
    }
    /*
     * @see com.renvetro.wireless_sync.middle.TagAction.Callback#onError(int, int)
     */
    @Override
    public void onError(int err, int status) {
        // ダイアログ表示（通信エラー）
        if( !((Activity)getContext()).isFinishing() ){
            ((Activity)getContext()).showDialog( DialogId.ERROR_COMM );
        }
    }
    /*
     * @see com.renvetro.wireless_sync.middle.TagAction.Callback#onStatusModified(boolean, com.renvetro.wireless_sync.platform.data.TagTypes.TagStatus)
     */
    @Override
    public void onStatusModified(boolean isNormalResponse, TagTypes.TagStatus info) {
        // A failed response shows the communication error dialog, unless the Activity is
        // finishing, and skips the UI update.
        if( isNormalResponse == false ){
            // ダイアログ表示（通信エラー）
            if( !((Activity)getContext()).isFinishing() ){
                ((Activity)getContext()).showDialog( DialogId.ERROR_COMM );
            }
            return;
        }
        // A null status is ignored; otherwise it is posted to mHandler as a STATE message for
        // onDispStatusModified.
        if( info == null ){
            return;
        }
        // UI反映（ハンドラからメインスレッドを経由させる）
        mHandler.obtainMessage(TagActionHandler.STATE,info).sendToTarget();
    }
    /*
     * @see com.renvetro.wireless_sync.middle.TagAction.Callback#onTagging(boolean, com.renvetro.wireless_sync.middle.TagAction.ActionType)
     */
    @Override
    public void onTagging(boolean isNormalResponse, TagAction.ActionType action) {
        // Follows the same pattern as onStatusModified, but a non-null action is posted as a TAG
        // message for onDispTagging.
        if( isNormalResponse == false ){
            // ダイアログ表示（通信エラー）
            if( !((Activity)getContext()).isFinishing() ){
                ((Activity)getContext()).showDialog( DialogId.ERROR_COMM );
            }
            return;
        }
        if( action == null ){
            return;
        }
        // UI反映（ハンドラからメインスレッドを経由させる）
        mHandler.obtainMessage(TagActionHandler.TAG,action).sendToTarget();
    }
    /** 
     * ステータスの反映
     */
    public void onDispStatusModified( TagTypes.TagStatus info ){
        // ボタンの状態
        mBtMark.setEnabled( info.isEnabledMarkButton );
        // エフェクトの動作と状態を合わせる
        if( !info.isEnabledMarkButton && !info.isMarksDelaying ){
            // The disabled effect shows only when the button is disabled and no delay is running.
            // Disabled while delaying keeps the countdown without the grey cover.
            startDisableEffect();
        } else {
            stopDisableEffect();
        }
        // The countdown ends only when the status stops reporting a delay; a status with enabled
        // false and delaying true leaves it running.
        if( !info.isMarksDelaying ){
            stopDelayEffect();
        }
    }
    /** 
     * タグマーキング行動の反映
     */
    public void onDispTagging( TagAction.ActionType action ){
        // 成功のUI反映
        startDelayEffect();
    }
    /**
     * @param id
     * @return Dialog
     */
    private Dialog createDialogErrorAlert( int id, Bundle saveInstanceState ){
        Dialog dialog = null;
        // The positive button has no listener, so pressing it only closes the dialog.
        dialog = new AlertDialog.Builder( getContext() )
        .setTitle( R.string.SS306 )
        .setPositiveButton( R.string.SS16, null )
        .create();
        return dialog;    
    }
    /**
     * フラグのアイコンを設定する
     */
    private void setMarkIcon(){
        // Sets both the normal and pressed flag icons for the three known mark types; any other
        // type leaves the current icons unchanged.
        if( mMarkType == TagTypes.MarkType.Good ){
            if( mFlag != null ){
                mFlag.setImageResource( 0 );
                mFlag.setImageResource( R.drawable.icon_thumbup );
            }
            if( mFlagOn != null ){
                mFlagOn.setImageResource( 0 );
                mFlagOn.setImageResource( R.drawable.icon_thumbup_on );
            }
        } else
        if( mMarkType == TagTypes.MarkType.Check ){
            if( mFlag != null ){
                mFlag.setImageResource( 0 );
                mFlag.setImageResource( R.drawable.icon_check );
            }
            if( mFlagOn != null ){
                mFlagOn.setImageResource( 0 );
                mFlagOn.setImageResource( R.drawable.icon_check_on );
            }
        } else
        if( mMarkType == TagTypes.MarkType.Free ){
            if( mFlag != null ){
                mFlag.setImageResource( 0 );
                mFlag.setImageResource( R.drawable.icon_mark );
            }
            if( mFlagOn != null ){
                mFlagOn.setImageResource( 0 );
                mFlagOn.setImageResource( R.drawable.icon_mark_on );
            }
        }
    }
    /**
     * アニメーションを設定する
     */
    private void setAnimations(){
        // アニメーション（マーキングアイコンのライン）
        if( mPointer != null ){
            // Each animation is stored in its view's tag so that the start methods can fetch it
            // with getTag(); this must run before any of them.
            Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_pointer );
            mPointer.setTag( anim );
        }
        // アニメーション（ブルーのマーキング中背景）
        if( mBg01 != null ){
            Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_back1 );
            mBg01.setTag( anim );
        }
        // アニメーション（ピンクのマーキング中背景）
        if( mBg02 != null ){
            Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_back2 );
            mBg02.setTag( anim );
        }
        // アニメーションのセット（初期画像）
        if( mFlagOn != null ){
            Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_blink );
            mFlagOn.setTag( anim );
        }
        // カウントダウン
        if( mTimer03 != null ){
            Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_timer3 );
            mTimer03.setTag( anim );
        }
        if( mTimer02 != null ){
            Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_timer2 );
            mTimer02.setTag( anim );
        }
        if( mTimer01 != null ){
            Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_timer1 );
            mTimer01.setTag( anim );
        } //:if
        // カウントダウン終了のフェード
        mFadeIn = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_timer_fadein );
        // The fade-out listener triggers stopDelayEffectEnd once the countdown base has finished
        // fading.
        mFadeOut = AnimationUtils.loadAnimation( getContext(), R.anim.tag_mark_timer_fadeout );
        mFadeOut.setAnimationListener( new TimerFadeOutAnimListener( this ) );
    }
    /** 
     * 背景画像の点滅を開始する
     */
    private void startBackAnim(){
        // Shows both background images and starts their blinking animations from the tags.
        if( mBg01 != null ){
            mBg01.setVisibility( View.VISIBLE );
            mBg01.startAnimation((Animation)mBg01.getTag());
        }
        if( mBg02 != null ){
            mBg02.setVisibility( View.VISIBLE );
            mBg02.startAnimation((Animation)mBg02.getTag());
        }
    }
    /** 
     * 背景画像の点滅を停止させる
     */
    private void stopBackAnim(){
        // Clears both background animations and removes the images from layout with GONE.
        if( mBg01 != null ){
            mBg01.clearAnimation();
            mBg01.setVisibility( View.GONE );
        }
        if( mBg02 != null ){
            mBg02.clearAnimation();
            mBg02.setVisibility( View.GONE );
        }
    }
    /**
     * 「アップロード中の処理」を開始する
     */
    private void startDelayEffect(){
        // Covers the button with the marking image, chosen by orientation, and hides the button
        // itself. It then fades in the countdown base and starts the flag blink and all three
        // timer animations together.
        if( !mDelayEffectMoving ){
            mDelayEffectMoving = true;
            // マーキングボタン部分を覆う画像を表示
            if( mMarkCover != null ){
                // 画像の設定（アクションアイコン）
                int resId = R.drawable.btn_marking_on;
                // The landscape variant of the cover image is used when the current configuration
                // is landscape.
                if( isLandscape() ){
                    // 横向き
                    resId = R.drawable.btn_marking_on_l;
                }
                // 配置
                mMarkCover.setImageResource( 0 );
                mMarkCover.setImageResource( resId );
                mMarkCover.setVisibility( View.VISIBLE );
            }
            // マーキングボタンを透明化
            if( mBtMark != null ){
                // INVISIBLE keeps the button's space in the layout while the cover is shown over
                // it.
                mBtMark.setVisibility( View.INVISIBLE );
            }
            // カウントダウン用のエフェクトを開始させる
            if( mTimerBase != null ){
                mTimerBase.setVisibility( View.VISIBLE );
                // Visibility is set before the fade-in so that the base stays shown after the
                // animation ends.
                mTimerBase.startAnimation( mFadeIn );
            }
            if( mFlagOn != null ){
                mFlagOn.startAnimation((Animation)mFlagOn.getTag());
            }
            if( mTimer03 != null ){
                mTimer03.startAnimation((Animation)mTimer03.getTag());
            }
            if( mTimer02 != null ){
                mTimer02.startAnimation((Animation)mTimer02.getTag());
            }
            if( mTimer01 != null ){
                mTimer01.startAnimation((Animation)mTimer01.getTag());
            }
        }
    }
    /**
     * 「アップロード中の処理」を終了する
     */
    private void stopDelayEffect(){
        // Restores the button and removes the cover, then fades out the countdown base and stops
        // the flag blink. The timer animations are cleared later, once the fade-out ends.
        if( mDelayEffectMoving ){
            mDelayEffectMoving = false;
            // マーキングボタンを覆う画像を非表示にする
            if( mMarkCover != null ){
                mMarkCover.setVisibility( View.INVISIBLE );
            }
            // マーキングボタンを表示する
            if( mBtMark != null ){
                mBtMark.setVisibility( View.VISIBLE );
            }
            // カウントダウン用のエフェクトを終了させる
            if( mTimerBase != null ){
                // フェードアウトの終了時にstopDelayEffectEnd()させる
                mTimerBase.setVisibility( View.INVISIBLE );
                // The base is made invisible before the fade-out starts; the parent still draws a
                // child while an animation is attached, so the fade can be seen and the base stays
                // hidden afterwards.
                mTimerBase.startAnimation( mFadeOut );
            }
            if( mFlagOn != null ){
                mFlagOn.clearAnimation();
            }
        } //:if
    }
    /**
     * 「アップロード中」の処理でカウントダウンの表示が終わったら呼び出す
     */
    public void stopDelayEffectEnd(){
        // Called from the fade-out listener, so the digits keep animating until the countdown base
        // has faded away.
        if( mTimer03 != null ){
            mTimer03.clearAnimation();
        }
        if( mTimer02 != null ){
            mTimer02.clearAnimation();
        }
        if( mTimer01 != null ){
            mTimer01.clearAnimation();
        }
    }
    /**
     * 「非接続時」のエフェクトを開始する
     */
    private void startDisableEffect(){
        // Stops the background blink, hides the flag and shows the grey cover image, chosen by
        // orientation, over the button.
        if( !mDisableEffectMoving ){
            mDisableEffectMoving = true;
            // 背景の点滅アニメーションを停止させる
            stopBackAnim();
            // フラグアイコンを非表示
            if( mFlag != null ){
                mFlag.setVisibility( View.INVISIBLE );
            }
            // マーキングボタン部分をグレーアウト化
            if( mMarkCover != null ){
                // 画像の設定（アクションアイコン）
                int resId = R.drawable.btn_marking_dis;
                // The landscape variant is used when the current configuration is landscape, as in
                // startDelayEffect.
                if( isLandscape() ){
                    // 横向き
                    resId = R.drawable.btn_marking_dis_l;
                }
                // 配置
                mMarkCover.setImageResource( 0 );
                mMarkCover.setImageResource( resId );
                mMarkCover.setVisibility( View.VISIBLE );
            }
        }
    }
    /**
     * 「非接続時」のエフェクトを終了する
     */
    private void stopDisableEffect(){
        // Undoes startDisableEffect: it restarts the background blink, shows the flag again and
        // removes the grey cover.
        if( mDisableEffectMoving ){
            mDisableEffectMoving = false;
            // 背景の点滅アニメーションを開始させる
            startBackAnim();
            // フラグアイコンを表示
            if( mFlag != null ){
                mFlag.setVisibility( View.VISIBLE );
            }
            // マーキングボタン部分をグレーアウトを終了
            if( mMarkCover != null ){
                mMarkCover.setVisibility( View.INVISIBLE );
            }
        } //:if
    }
    /**
     * 横向きフラグの取得
     */
    private boolean isLandscape(){
        Configuration config = getContext().getResources().getConfiguration();
        // Reads the orientation of the current resources configuration, not the size of the view.
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
    }
    /**
     * Holds the view through a WeakReference so that a queued message does not keep it alive;
     * messages that arrive after the view is gone are dropped.
     */
    private static class TagActionHandler extends Handler{
        private WeakReference<TagMarkView> mRef;
        public TagActionHandler( TagMarkView ref ){
            mRef = new WeakReference<TagMarkView>( ref );
        }
        /**
         * STATE carries a TagTypes.TagStatus and TAG carries a TagAction.ActionType in msg.obj.
         */
        public static final int STATE = 0x00;
        public static final int TAG = 0x01;
        @Override
        public void handleMessage( Message msg ){
            TagMarkView view = mRef.get();
            if( msg != null && view != null ){
                switch( msg.what ){
                case STATE:
                    view.onDispStatusModified((TagTypes.TagStatus)msg.obj);
                    break;
                case TAG:
                    view.onDispTagging((TagAction.ActionType)msg.obj);
                    break;
                }
            }
        }
    }
    /**
     * Listens only for the end of the countdown fade-out and forwards it to the view, which it
     * reaches through a WeakReference.
     */
    private static class TimerFadeOutAnimListener implements Animation.AnimationListener{
        private WeakReference<TagMarkView> mParent;
                
        public TimerFadeOutAnimListener( TagMarkView parent ){
            mParent = new WeakReference<TagMarkView>(parent);
        }
        
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            mParent.get().stopDelayEffectEnd();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
