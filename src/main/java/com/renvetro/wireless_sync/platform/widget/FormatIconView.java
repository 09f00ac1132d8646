/*
 * An IndexIconView with two format icons at AVCHD (0) and MP4 (1), COUNT being 2; a new view
 * starts on MP4.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.R;

public class FormatIconView extends IndexIconView {
    
    /** Index */
    public static final int AVCHD = 0;
    public static final int MP4 = 1;
    
    /** Count */
    public static final int COUNT = MP4 + 1;
    
    /** Resources */
    private static final int RESOURCES[];
    static {
        RESOURCES = new int[COUNT];
        RESOURCES[AVCHD] = R.drawable.icon_format_avchd;
        RESOURCES[MP4] = R.drawable.icon_format_mp4;
    }
    
    /**
     * コンストラクタ
     * 
     */
    public FormatIconView(Context context, AttributeSet attrs) {
        // The static block has filled the array before any instance is built.
        super(context, attrs, RESOURCES);
        setIndex(MP4);
    }
}
