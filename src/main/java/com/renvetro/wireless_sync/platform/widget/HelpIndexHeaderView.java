/*
 * Header panel whose only changing part is a title text view: onInit looks it up in the inflated
 * layout, and set_index_text replaces its text. No listeners are registered.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class HelpIndexHeaderView extends BaseRemoconView {
    private TextView titleText;

    /**
     * コンストラクタ
     * 
     */
    public HelpIndexHeaderView(Context context) {
        this(context, null);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * 
     */
    public HelpIndexHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     * 
     */
    public HelpIndexHeaderView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle, R.layout.help_index_header);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvetro.wireless_sync.platform.widget.BaseRemoconView#onInit(android.view.View)
     */
    @Override
    protected void onInit(View view) {
        if (view != null) {
            // Runs inside the superclass constructor; titleText has no initializer, so the value
            // set here is kept.
            titleText = (TextView) view.findViewById(R.id.header_help_text);
        }
    }
    
    public void set_index_text(String title) {
        // Calls made when the lookup found nothing are ignored.
        if (titleText != null) {
            titleText.setText(title);
        }
    }
}
