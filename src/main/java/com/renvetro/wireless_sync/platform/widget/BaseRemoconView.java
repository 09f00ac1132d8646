/*
 * Abstract FrameLayout base for remote-control style panels: it inflates a layout into itself,
 * lets the subclass find its child views, and turns clicks and touches on those children into
 * callback calls keyed by each child's String tag. Subclasses register this view as the click or
 * touch listener of their buttons in onInit; onClick then reports onClicked, and onTouch reports
 * onPressed on down and onReleased on up or cancel. The callback is the only shared state; it is
 * set and read under this object's lock but invoked outside it.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 各種リモコンのベースとなるViewクラス。
 * @see    CamControlView
 * 
 */
public abstract class BaseRemoconView extends FrameLayout
implements View.OnClickListener, View.OnTouchListener {
    
    /* Logger */
    private static final boolean D = false;
    private static final String TAG = "EVERIO BaseRemoconView";
    
    /**
     * RemoconViewのコールバックリスナ。
     * 
     */
    public interface Callback {
        
        /**
         * @brief RemoconViewでクリック操作が実行された場合にコールされる関数
         * 
         */
        public void onClicked(String tag);
        
        /**
         * @brief RemoconViewで押下操作が実行された場合にコールされる関数
         * 
         */
        public void onPressed(String tag);
        
        /**
         * @brief RemoconViewで開放操作が実行された場合にコールされる関数
         * 
         */
        public void onReleased(String tag);
        
    }
    
    /* Members */
    private Callback callback = null;

    /**
     * @brief コンストラクタ
     * 
     */
    public BaseRemoconView(Context context) {
        this(context, null);
    }

    /**
     * @brief コンストラクタ
     * 
     */
    public BaseRemoconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @brief コンストラクタ
     * 
     */
    public BaseRemoconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * @brief コンストラクタ
     * 
     */
    public BaseRemoconView(Context context, AttributeSet attrs, int defStyle, int layoutResource) {
        // Only this constructor inflates. onInit runs inside it, before the subclass's field
        // initializers and constructor body, so a field that onInit assigns must have no
        // initializer or the initializer will overwrite it.
        this(context, attrs, defStyle);
        
        // view is null when the context is null or inflation fails; onInit still runs, with null.
        View view = initView(context, layoutResource);

        onInit(view);
    }
    
    /**
     * @brief  コールバックをセット
     * 
     * @param callback  セットするコールバック
     * 
     */
    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        if (null != view) {
            Object tagObj = view.getTag();
            String tag = null;
            if (tagObj instanceof String) {
                // Only String tags are reported; views with no tag or a tag of another type are
                // ignored.
                tag = new String((String)tagObj);
            }
            if (null != tag) {
                callCallbackOnClicked(tag);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = false;
        
        int action = event.getAction();
        
        if (null != view) {
            Object tagObj = view.getTag();
            String tag = null;
            if (tagObj instanceof String) {
                tag = new String((String)tagObj);
            }
            if (null != tag) {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    callCallbackOnPressed(tag);
                    break;
    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callCallbackOnReleased(tag);
                    break;
    
                default:
                    break;
                }
            }
        }
        
        // Always false, so the event is not consumed and the touched view's own handling still
        // runs.
        return ret;
    }
    
    private View initView(Context context, int layoutResource) {
        View view = null;
        LayoutInflater layoutInflater = null;
        if (null != context) {
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (null != layoutInflater) {
            try {
                // With attachToRoot true the inflated children are added to this view and the
                // returned view is this FrameLayout, so onInit's lookups search those children.
                view = layoutInflater.inflate(layoutResource, this, true);
            } catch(Exception e) {
                // The exception is logged and swallowed, leaving view null.
                Log.d(TAG, "initView exception:" + this);
            }
        }
        
        return view;
    }
    
    /**
     * @brief 初期化
     * 
     */
    protected abstract void onInit(View view);
    
    private void callCallbackOnClicked(String tag) {
        // The callback is fetched through the synchronized getter and called after the lock is
        // released.
        Callback temp = getCallback();
        if (null != temp) {
            temp.onClicked(tag);
        }
    }
    
    private void callCallbackOnPressed(String tag) {
        Callback temp = getCallback();
        if (null != temp) {
            temp.onPressed(tag);
        }
    }
    
    private void callCallbackOnReleased(String tag) {
        Callback temp = getCallback();
        if (null != temp) {
            temp.onReleased(tag);
        }
    }
    
    private synchronized Callback getCallback() {
        return this.callback;
    }

}
