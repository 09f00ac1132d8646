/*
 * GPS indicator icon with three states (invalid, valid and off), mapped to drawables through
 * RESOURCES.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.R;

public class LocationIconView
      extends IndexIconView {
  public static final int INVALID = 0;  // 0x00: 無効な位置情報
  public static final int VALID  = 1;   // 0x01: 有効な位置情報
  public static final int OFF = 2;

  public static final int COUNT = 3;

  /** アイコンリソース */
  private static final int[] RESOURCES;


  static {
    RESOURCES = new int[COUNT];
    RESOURCES[INVALID] = R.drawable.icon_indi_gps_dis;
    RESOURCES[VALID]  = R.drawable.icon_indi_gps;
    RESOURCES[OFF]  = R.drawable.icon_indi_gps_off;
  }


  public LocationIconView(final Context context,
                          final AttributeSet attrs) {
    // The parent constructor first shows index 0, INVALID. The call below replaces it, so a new
    // view starts in OFF.
    super(context, attrs, RESOURCES);

    // 初期アイコン設定
    setIndex(OFF);
  }
}
