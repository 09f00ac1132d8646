/*
 * Footer with three index-type buttons, each paired with an icon image, that marks which index is
 * current. setIndex picks one slot of four-slot resource arrays by selection and orientation,
 * giving the selected item an ON slot and the others an OFF slot. set_enable_iframe shows or hides
 * the I-frame icon and records the choice, so setEnabled cannot re-enable that button. No
 * listeners are registered here.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.wireless_sync.R;

public class IndexFooterView extends BaseRemoconView {
    
    public interface Mode {
        public static final int REC = 0;
        public static final int INDEX_VIDEO = 1;
        public static final int INDEX_IMAGE = 2;
        public static final int INDEX_VIDEO_IFRAME = 3;
        
    }
    
    /**
     * Context
     */
    private Context context;
    
    /**
     * Members
     */
    private ImageButton avchdButton;
    private ImageButton iframeButton;
    private ImageButton stillButton;
    private ImageView avchdImg;
    private ImageView iframeImg;
    private ImageView stillImg;
    /** set_enable_iframe's choice, kept through setEnabled */
    private boolean iframeEnable = true;
    
    /** Index */
    public static final int ON_P = 0; /* ONポートレート */
    public static final int OFF_P = 1; /* OFFポートレート */
    public static final int ON_L = 2; /* ONランドスケープ */
    public static final int OFF_L = 3; /* OFFランドスケープ */
    
    /** Count */
    public static final int COUNT = OFF_L + 1;
    
    /** RESOURCES_AVCHD */
    private static final int RESOURCES_AVCHD[] = { R.drawable.icon_foot_avchd, R.drawable.icon_foot_avchd, R.drawable.icon_foot_avchd, R.drawable.icon_foot_avchd, };
    
    /** RESOURCES_IFRAME */
    private static final int RESOURCES_IFRAME[] = { R.drawable.icon_foot_iframe, R.drawable.icon_foot_iframe, R.drawable.icon_foot_iframe, R.drawable.icon_foot_iframe, };
    
    /** RESOURCES_STILL */
    private static final int RESOURCES_STILL[] = { R.drawable.icon_foot_still, R.drawable.icon_foot_still, R.drawable.icon_foot_still, R.drawable.icon_foot_still, };
    
    /** RESOURCES_BTN */
    private static final int RESOURCES_BTN[] = { R.drawable.btn_foot_select, R.drawable.btn_base_foot, R.drawable.btn_foot_select_l, R.drawable.btn_base_foot_l, };
    
    /**
     * コンストラクタ
     * 
     */
    public IndexFooterView(Context context) {
        this(context, null);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * 
     */
    public IndexFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * @brief コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     * 
     */
    public IndexFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.index_footer);
        this.context = context;
    }
    
    /* (non-Javadoc)
     * @see com.renvetro.wireless_sync.platform.widget.BaseRemoconView#onInit(android.view.View)
     */
    @Override
    protected void onInit(View view) {
        
        // Runs inside the superclass constructor; these fields have no initializers, so the
        // looked-up values are kept.
        if (null != view) {
            avchdButton = (ImageButton)view.findViewById(R.id.index_footer_ibtn_avchd);
            stillButton = (ImageButton)view.findViewById(R.id.index_footer_ibtn_still);
            iframeButton = (ImageButton)view.findViewById(R.id.index_footer_ibtn_iframe);
            avchdImg = (ImageView)view.findViewById(R.id.index_footer_pict_avchd);
            iframeImg = (ImageView)view.findViewById(R.id.index_footer_pict_iframe);
            stillImg = (ImageView)view.findViewById(R.id.index_footer_pict_still);
        }
    }
    
    /**
     * @brief インデックスボタンの表示を設定する
     */
    public void setIndex(String index, int dispModeFlag) {
        // ON_P and ON_L mark the selected item, OFF_P and OFF_L the others, in portrait and
        // landscape slots of the arrays.
        int dispModeAvchd;
        int dispModeIframe;
        int dispModeStill;
        
        // Any value other than ORIENTATION_LANDSCAPE, including undefined, gives the portrait
        // slots.
        if (dispModeFlag == Configuration.ORIENTATION_LANDSCAPE) {
            dispModeAvchd = ON_L;
            dispModeIframe = OFF_L;
            dispModeStill = OFF_L;
        } else {
            dispModeAvchd = ON_P;
            dispModeIframe = OFF_P;
            dispModeStill = OFF_P;
        }
        // Names are compared exactly; a name matching none of the three branches changes nothing.
        // E.g. "VideoIndex" in landscape gives AVCHD slot ON_L (2) and the others OFF_L (3).
        if (index.equals("VideoIndex")) {
            
            /* AVCHD表示 */
            if (null != avchdImg) {
                // The icon arrays hold the same drawable in every slot, so only the button image
                // from RESOURCES_BTN changes with the slot.
                avchdImg.setImageResource(RESOURCES_AVCHD[dispModeAvchd]);
                avchdButton.setImageResource(RESOURCES_BTN[dispModeAvchd]);
            }
            
            /* Iframe表示 */
            if (null != iframeImg) {
                iframeImg.setImageResource(RESOURCES_IFRAME[dispModeIframe]);
                iframeButton.setImageResource(RESOURCES_BTN[dispModeIframe]);
            }
            
            /* 静止画表示 */
            if (null != stillImg) {
                stillImg.setImageResource(RESOURCES_STILL[dispModeStill]);
                stillButton.setImageResource(RESOURCES_BTN[dispModeStill]);
            }
        } else if (index.equals("VideoIndexIframe") || index.equals("VideoIndexMP4")) {
            /* AVCHD表示 */
            if (null != avchdImg) {
                // For both I-frame and MP4 names the I-frame button is selected; dispModeStill
                // here is simply the OFF slot, equal to dispModeIframe.
                avchdImg.setImageResource(RESOURCES_AVCHD[dispModeStill]);
                avchdButton.setImageResource(RESOURCES_BTN[dispModeStill]);
            }
            
            /* Iframe表示 */
            if (null != iframeImg) {
                iframeImg.setImageResource(RESOURCES_IFRAME[dispModeAvchd]);
                iframeButton.setImageResource(RESOURCES_BTN[dispModeAvchd]);
            }
            
            /* 静止画表示 */
            if (null != stillImg) {
                stillImg.setImageResource(RESOURCES_STILL[dispModeStill]);
                stillButton.setImageResource(RESOURCES_BTN[dispModeStill]);
            }
        } else if (index.equals("StillImageIndex")) {
            /* AVCHD表示 */
            if (null != avchdImg) {
                // For the still index, AVCHD and I-frame take the OFF slot and the still button
                // the ON slot.
                avchdImg.setImageResource(RESOURCES_AVCHD[dispModeStill]);
                avchdButton.setImageResource(RESOURCES_BTN[dispModeStill]);
            }
            
            /* Iframe表示 */
            if (null != iframeImg) {
                iframeImg.setImageResource(RESOURCES_IFRAME[dispModeStill]);
                iframeButton.setImageResource(RESOURCES_BTN[dispModeStill]);
            }
            
            /* 静止画表示 */
            if (null != stillImg) {
                stillImg.setImageResource(RESOURCES_STILL[dispModeAvchd]);
                stillButton.setImageResource(RESOURCES_BTN[dispModeAvchd]);
            }
        }
    }
    
    /**
     * @brief Iframeの表示を変更する
     */
    public void set_enable_iframe(boolean display) {
        // Stored before the null checks, so a later setEnabled honours it even when the views were
        // not found.
        iframeEnable = display;
        if (null != iframeImg) {
            if (display) {
                iframeImg.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's layout space, so the other items do not shift.
                iframeImg.setVisibility(View.INVISIBLE);
            }
        }
        if (null != iframeButton) {
            iframeButton.setEnabled(display);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enable) {
        // The images and this view's own enabled state are left unchanged. The I-frame button stays
        // off while set_enable_iframe has turned it off.
        if(null != avchdButton) {
            avchdButton.setEnabled(enable);
        }
        if(null != iframeButton) {
            // set_enable_iframe(true) alone re-enables the button, even after setEnabled(false).
            iframeButton.setEnabled(enable && iframeEnable);
        }
        if(null != stillButton) {
            stillButton.setEnabled(enable);
        }
    }
}
