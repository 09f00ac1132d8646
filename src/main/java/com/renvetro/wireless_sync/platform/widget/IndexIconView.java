/*
 * Shows one drawable at a time from an array that a subclass passes in, picked by index. The
 * constructor shows entry 0, and every setIndex call also makes the view visible.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public abstract class IndexIconView extends ImageView {
  private final int[] RESOURCE_IDS;
  private final int INDEX_COUNT;


  public IndexIconView(Context context, AttributeSet attrs, int[] resIds) {
    super(context, attrs);
    this.RESOURCE_IDS = resIds;
    if (null != RESOURCE_IDS) {
      this.INDEX_COUNT = RESOURCE_IDS.length;

    } else {
      this.INDEX_COUNT = 0;
    }

    // 初期アイコン設定
    setIndex(0);
  }


  /**
   * Out-of-range indexes are clamped. With three resources, -2 shows entry 0 and 5 shows entry 2.
   */
  public void setIndex(int index) {
    if (0 > index) {
      index = 0;

    } else if (index >= INDEX_COUNT) {
      index = INDEX_COUNT - 1;
    }

    setImageResource(RESOURCE_IDS[index]);
    visible();
  }


  public void visible() {
    int visibility = getVisibility();

    if ((View.INVISIBLE == visibility) || (View.GONE == visibility)) {
      setVisibility(View.VISIBLE);
    }
  }


  /**
   * Only a VISIBLE view is changed, so a GONE view stays GONE.
   */
  public void invisible() {
    int visibility = getVisibility();

    if (View.VISIBLE == visibility) {
      setVisibility(View.INVISIBLE);
    }
  }
}
