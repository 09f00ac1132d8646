/*
 * An IndexIconView over seven battery icons: indexes 0 to 5 select the level icons in array order
 * and AC, index 6, selects the last one; COUNT is 7 and sizes the array. A new view starts at
 * index 5.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.R;

public class BatteryIconView extends IndexIconView {
    
    /** Index */
    public static final int AC = 6;
    
    /** Count */
    public static final int COUNT = AC + 1;
    
    /** Resources */
    private static final int RESOURCES[];
    static {
        // The static block fills the array before any constructor passes it to the superclass.
        RESOURCES = new int[COUNT];
        RESOURCES[0] = R.drawable.icon_indi_bat_r0;
        RESOURCES[1] = R.drawable.icon_indi_bat_r1;
        RESOURCES[2] = R.drawable.icon_indi_bat_y1;
        RESOURCES[3] = R.drawable.icon_indi_bat_y2;
        RESOURCES[4] = R.drawable.icon_indi_bat_g2;
        RESOURCES[5] = R.drawable.icon_indi_bat_g3;
        RESOURCES[AC] = R.drawable.icon_indi_bat_ac;
    }
    
    /**
     * コンストラクタ
     * 
     */
    public BatteryIconView(Context context, AttributeSet attrs) {
        super(context, attrs, RESOURCES);
        /* 初期表示は icon_indi_bat_g3 */
        setIndex(5);
    }
}
