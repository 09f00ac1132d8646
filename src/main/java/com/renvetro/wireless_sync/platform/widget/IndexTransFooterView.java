/*
 * Footer widget, inflated from its own layout, that holds a transfer button and an icon beside it.
 * onInit looks up the two children once. setTransButton then enables or disables the button and
 * swaps the icon to match, taking the drawable from a table keyed by enabled state and
 * orientation. Outside code drives it, such as the media list's checkbox listener.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.wireless_sync.R;

public class IndexTransFooterView
      extends BaseRemoconView {
  public interface Mode {
    public static final int REC            = 0;
    public static final int INDEX_VIDEO    = 1;
    public static final int INDEX_IMAGE    = 2;
    public static final int INDEX_VIDEO_IFRAME   = 3;
  }

  public static final int ENABLE_P = 0;
  public static final int DISABLE_P = 1;
  public static final int ENABLE_L = 2;
  public static final int DISABLE_L = 3;
  public static final int COUNT = 4;
  /**
   * Icon for each state, indexed by ENABLE_P, DISABLE_P, ENABLE_L and DISABLE_L. The portrait and
   * landscape entries point at the same two drawables.
   */
  private static final int[] TORANS_ICON_RESOURCES;
  private Context context;

  // view
  private ImageButton ibtn_trans;
  private ImageView icon_trans;

  static {
    TORANS_ICON_RESOURCES = new int[COUNT];
    TORANS_ICON_RESOURCES[ENABLE_P]  = R.drawable.icon_transfer;
    TORANS_ICON_RESOURCES[DISABLE_P] = R.drawable.icon_transfer_dis;
    TORANS_ICON_RESOURCES[ENABLE_L]  = R.drawable.icon_transfer;
    TORANS_ICON_RESOURCES[DISABLE_L] = R.drawable.icon_transfer_dis;
  }


  public IndexTransFooterView(final Context context) {
    this(context, null);
  }


  public IndexTransFooterView(final Context context,
                              final AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public IndexTransFooterView(final Context context,
                              final AttributeSet attrs,
                              final int defStyle) {
    super(context, attrs, defStyle, R.layout.index_trans_footer);
    this.context = context;
  }


  @Override
  protected void onInit(View view) {
    // Children are looked up on this widget rather than on the passed view, and only when a view
    // was inflated. If either id is absent, that field stays null and setTransButton skips it.
    if (view != null) {
      ibtn_trans = (ImageButton) findViewById(R.id.index_trans_footer_ibtn_trans);
      icon_trans = (ImageView) findViewById(R.id.index_trans_footer_icon_trans);
    }
  }


  public void setAll(String string) {
  }




  public void setTransButton(boolean able, int orientation) {

    // 撮影転送ボタン
    if (ibtn_trans != null) {
      ibtn_trans.setEnabled(able);
    }

    // 撮影転送アイコン
    if (icon_trans != null) {
      int eable = ENABLE_P;

      // Any orientation other than landscape, including undefined, takes the portrait entries. For
      // example, able=false in landscape gives DISABLE_L.
      if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
        if (able) {
          eable = ENABLE_L;

        } else {
          eable = DISABLE_L;
        }

      } else {
        if (able) {
          eable = ENABLE_P;

        } else {
          eable = DISABLE_P;
        }
      }

      icon_trans.setImageResource(TORANS_ICON_RESOURCES[eable]);
    }
  }


}
