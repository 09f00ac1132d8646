/*
 * Header panel that only inflates its layout through BaseRemoconView; it looks up no child views
 * and registers no listeners itself. The context is stored in a field once the superclass
 * constructor has returned.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.wireless_sync.R;

public class ConnectFailedHeaderView extends BaseRemoconView {
    
    /**
     * Context
     */
    private Context context;
    
    /**
     * コンストラクタ
     * 
     */
    public ConnectFailedHeaderView(Context context) {
        this(context, null);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * 
     */
    public ConnectFailedHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     * 
     */
    public ConnectFailedHeaderView(Context context, AttributeSet attrs, int defStyle) {
        // Inflation and the empty onInit both run inside this call, before context is stored.
        super(context, attrs, defStyle, R.layout.connect_failed_header);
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
    }

}
