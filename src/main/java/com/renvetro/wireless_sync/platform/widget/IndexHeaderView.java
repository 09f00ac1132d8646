/*
 * Index screen header with monitor and setting buttons: onInit finds them in the inflated layout,
 * setEnabled switches both, and setMonitorButtonTag changes the monitor button's tag. The tag is
 * what BaseRemoconView reports to its callback for a view it listens to; this class registers no
 * listeners itself.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.wireless_sync.R;

public class IndexHeaderView extends BaseRemoconView {
    
    /**
     * Context
     */
    private Context context;
    
    /**
     * Members
     */
    private ImageButton monitorButton;
    private ImageButton settingButton;
    
    /**
     * コンストラクタ
     * 
     */
    public IndexHeaderView(Context context) {
        this(context, null);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * 
     */
    public IndexHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     * 
     */
    public IndexHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.index_header);
        this.context = context;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvetro.wireless_sync.platform.widget.BaseRemoconView#onInit(android.view.View)
     */
    @Override
    protected void onInit(View view) {
        if (null != view) {
            // Runs inside the superclass constructor; the fields have no initializers, so the
            // looked-up values are kept.
            monitorButton = (ImageButton)view.findViewById(R.id.header_index_ibtn_monitor);
            settingButton = (ImageButton)view.findViewById(R.id.header_index_ibtn_setting);
        }
        if (null != monitorButton) {
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enable) {
        // Only the two buttons change; this view's own enabled state is not set.
        if(null != monitorButton) {
            monitorButton.setEnabled(enable);
        }
        if(null != settingButton) {
            settingButton.setEnabled(enable);
        }
    }
    
    public void setMonitorButtonTag(String tag) {
        if (null != monitorButton) {
            // The tag is stored as given; BaseRemoconView ignores views whose tag is not a String,
            // so a null tag is never reported.
            monitorButton.setTag(tag);
        }
    }
}
