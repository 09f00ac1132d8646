/*
 * Camera remote panel built on BaseRemoconView: it inflates its layout, hooks the zoom buttons to
 * the touch listener so press and release are reported, and hooks the record-start, record-stop
 * and snapshot buttons to the click listener. Callers drive a blinking recording indicator through
 * startRecStartAnimation and stopRecStartAnimation. Clicking a view whose tag equals the snapshot
 * string shows a toast for two seconds, and a flag blocks repeats in the meantime. setEnabled
 * switches the five control buttons together.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvetro.wireless_sync.R;

/**
 * カメラをコントロールする際のリモコンを実現するViewクラス。
 * 
 */
public class CamControlView extends BaseRemoconView {
    
    /* Members */
    private ImageButton wide_btn;
    private ImageButton tele_btn;
    private ImageButton recStartbuton;
    private ImageButton recStopButton;
    private ImageButton snapShotButton;
    private ImageButton recordingButtton;
    private ImageView recStartView;
    private ImageView recStartAnimView;
    private Animation blinkAnimation;
    /**
     * True while the blink runs, so repeated starts do not restart it.
     */
    private boolean animFlag;
    private String snapshot;
    private Toast toast;
    /**
     * True from showing the toast until the delayed cancel runs.
     */
    private boolean toastFlag;
    /**
     * Handler() binds to the constructing thread's Looper, so the delayed cancel runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * コンストラクタ
     * 
     */
    public CamControlView(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     * 
     */
    public CamControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * コンストラクタ
     * 
     */
    public CamControlView(Context context, AttributeSet attrs, int defStyle) {
        // The super constructor inflates and calls onInit before the rest of this body, so the
        // button fields are already set here, while blinkAnimation, snapshot and toast are
        // assigned only below.
        super(context, attrs, defStyle, R.layout.cam_control);
        
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        
        /* SNAPSHOT ボタンのリモコンコード */
        snapshot = context.getString(R.string.remocon_code_snapshot);
        
        // The toast text is fixed; it is pinned to the top-left corner with zero offsets.
        toast = Toast.makeText(context, "SNAPSHOT", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        toastFlag = false;
        animFlag = false;
    }
    
    /**
     * @brief REC Startボタン点滅開始
     */
    public void startRecStartAnimation() {
        if (null != recStartView) {
            recStartView.setVisibility(View.VISIBLE);
        }
        if (null != recordingButtton) {
            recordingButtton.setVisibility(View.VISIBLE);
        }
        // Visibility is set on every call, but the animation starts only on the first call after a
        // stop; e.g. two starts in a row run one blink.
        if (false == this.animFlag) {
            this.animFlag = true;
            if (null != recStartAnimView) {
                recStartAnimView.setVisibility(View.VISIBLE);
                recStartAnimView.startAnimation(blinkAnimation);
            }
        }
    }
    
    /**
     * @brief REC Startボタン点滅停止
     */
    public void stopRecStartAnimation() {
        if (null != recStartView) {
            recStartView.setVisibility(View.INVISIBLE);
        }
        if (null != recordingButtton) {
            recordingButtton.setVisibility(View.INVISIBLE);
        }
        if (null != recStartAnimView) {
            recStartAnimView.setVisibility(View.INVISIBLE);
            recStartAnimView.clearAnimation();
        }
        // Clearing the flag lets the next start blink again.
        this.animFlag = false;
    }
    
    public void enableRecStopButton() {
    }
    
    public void disableRecStopButton() {
    }
    
    /* (non-Javadoc)
     * @see com.renvetro.wireless_sync.platform.widget.BaseRemoconView#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The superclass reports onClicked first; the toast is shown in addition.
        super.onClick(view);
        if (null != view) {
            Object tagObj = view.getTag();
            String tag = null;
            if (tagObj instanceof String) {
                tag = new String((String)tagObj);
            }
            if (null != tag) {
                // The flag stops a second toast and a second delayed runnable within the window;
                // e.g. clicks at 0 s and 1 s show one toast, which is cancelled at 2 s.
                if ((true == tag.equals(snapshot)) && (false == toastFlag)) {
                    toastFlag = true;
                    
                    /* トーストを表示する */
                    toast.show();
                    
                    /* ２秒後にトーストを停める */
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 2000 ms after the click; clearing the flag allows the next
                            // snapshot toast.
                            toast.cancel();
                            toastFlag = false;
                        }
                    }, 2 * 1000);
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.renvetro.wireless_sync.platform.widget.BaseRemoconView#onInit(android.view.View)
     */
    @Override
    protected void onInit(View view) {
        if (null != view) {
            
            // テレボタン
            tele_btn = (ImageButton)view.findViewById(R.id.zoom_control_ibtn_zoom_tele);
            if (null != tele_btn) {
                // Zoom buttons report pressed and released through onTouch; the other buttons
                // report clicks.
                tele_btn.setOnTouchListener(this);
            }

            // ワイドボタン
            wide_btn = (ImageButton)view.findViewById(R.id.zoom_control_ibtn_zoom_wide);
            if (null != wide_btn) {
                wide_btn.setOnTouchListener(this);
            }

            // 録画開始
            recStartbuton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_start);
            if (null != recStartbuton) {
                recStartbuton.setOnClickListener(this);
            }

            // 録画停止
            recStopButton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_stop);
            if (null != recStopButton) {
                recStopButton.setOnClickListener(this);
            }
            
            // スナップショット
            snapShotButton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_snapshot);
            if (null != snapShotButton) {
                snapShotButton.setOnClickListener(this);
            }
            
            // 録画開始点滅
            recStartAnimView = (ImageView)view.findViewById(R.id.rec_control_image_rec_start_recording);
            // Both fields are looked up by the same id, so they refer to the same view.
            recStartView = (ImageView)view.findViewById(R.id.rec_control_image_rec_start_recording);
            // This button gets no listener; only its visibility is changed.
            recordingButtton = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_start_recording);
            
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enable) {
        // The indicator views and this view's own enabled state are not touched, as
        // super.setEnabled is not called.
        if (null != tele_btn) {
            tele_btn.setEnabled(enable);
        }
        if (null != wide_btn) {
            wide_btn.setEnabled(enable);
        }
        if (null != recStartbuton) {
            recStartbuton.setEnabled(enable);
        }
        if (null != recStopButton) {
            recStopButton.setEnabled(enable);
        }
        if (null != snapShotButton) {
            snapShotButton.setEnabled(enable);
        }
    }
}
