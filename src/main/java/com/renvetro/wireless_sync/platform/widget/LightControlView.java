/*
 * Light control panel with an icon for the current light mode and three buttons for off, auto and
 * on. onInit finds the children and starts in the off state. set_light_icon later moves the icon
 * and the button highlight together from a mode string. The other methods show or hide the area or
 * the icon, or enable the buttons. RESOURCES_NOW_LIGHT maps modes to icons, and RESOURCES_LIGHT
 * holds the plain and the selected button background.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.wireless_sync.R;

public class LightControlView
      extends BaseRemoconView {
  public static final int COUNT = 3;
  public static final int OFF = 0;
  public static final int AUTO = 1;
  public static final int ON = 2;
  public static final int OFF_LIGHT = 0;
  public static final int ON_LIGHT = 1;
  public static final int COUNT_LIGHT = 2;
  private static final int[] RESOURCES_NOW_LIGHT;
  private static final int[] RESOURCES_LIGHT;


  //view
  private View light_area;
  private ImageButton light_btn;
  private ImageView light_icon;
  private ImageButton monitor_light_off_btn;
  private ImageButton monitor_light_on_btn;
  private ImageButton monitor_light_auto_btn;

  static {
    RESOURCES_NOW_LIGHT = new int[COUNT];
    RESOURCES_NOW_LIGHT[OFF] = R.drawable.icon_light_off;
    RESOURCES_NOW_LIGHT[AUTO] = R.drawable.icon_light_auto;
    RESOURCES_NOW_LIGHT[ON] = R.drawable.icon_light_on;

    RESOURCES_LIGHT = new int[COUNT_LIGHT];
    RESOURCES_LIGHT[OFF_LIGHT] = R.drawable.btn_base_monitor;
    RESOURCES_LIGHT[ON_LIGHT] = R.drawable.btn_base_light_select;
  }


  public LightControlView(final Context context) {
    this(context, null);
  }


  public LightControlView(final Context context,
                          final AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public LightControlView(final Context context,
                          final AttributeSet attrs,
                          final int defStyle) {
    super(context, attrs, defStyle, R.layout.light_control);
  }


  @Override
  protected void onInit(View view) {
    if (view != null) {
      light_area = findViewById(R.id.monitor_light_area);
      light_icon = (ImageView) findViewById(R.id.monitor_light_icon);

      if (light_icon != null) {
        // The initial state is off: the off icon here, and the selected background on the off
        // button below. The on and auto buttons keep the images from the layout.
        light_icon.setImageResource(RESOURCES_NOW_LIGHT[OFF]);
      }

      light_btn = (ImageButton) findViewById(R.id.monitor_light_btn);
      monitor_light_off_btn = (ImageButton) findViewById(R.id.monitor_light_off_btn);
      monitor_light_on_btn = (ImageButton) findViewById(R.id.monitor_light_on_btn);
      monitor_light_auto_btn = (ImageButton) findViewById(R.id.monitor_light_auto_btn);

      if (monitor_light_off_btn != null) {
        monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);
      }
    }
  }


  public void light_area_visible() {
    if (light_area != null) {
      light_area.setVisibility(View.VISIBLE);
    }
  }


  public void light_area_invisible() {
    if (light_area != null) {
      // GONE rather than INVISIBLE, so the area also gives up its space in the layout.
      light_area.setVisibility(View.GONE);
    }
  }


  /**
   * Hides the light button together with the mode icon; light_icon_visible shows both again.
   */
  public void light_icon_invisible() {
    if (light_btn != null) {
      light_btn.setVisibility(View.GONE);
    }

    if (light_icon != null) {
      light_icon.setVisibility(View.GONE);
    }
  }


  public void light_icon_visible() {
    if (light_btn != null) {
      light_btn.setVisibility(View.VISIBLE);
    }

    if (light_icon != null) {
      light_icon.setVisibility(View.VISIBLE);
    }
  }


  public int get_light_area_visible() {
    // INVISIBLE is returned when the area was not found, so a caller comparing against VISIBLE
    // treats a missing area as hidden.
    int ret = View.INVISIBLE;

    if (light_area != null) {
      ret = light_area.getVisibility();
    }

    return ret;
  }


  /**
   * Matches the exact strings "OFF", "AUTO" and "ON", case-sensitively. For example, "AUTO" shows
   * the auto icon and gives only the auto button the selected background. Any other string leaves
   * all images as they were, yet the icon is still made visible. There are no null checks here, so
   * all four child views must have been found in onInit.
   */
  public void set_light_icon(String now_light) {

    if (now_light.equals("OFF")) {
      light_icon.setImageResource(RESOURCES_NOW_LIGHT[OFF]);
      monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);
      monitor_light_on_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
      monitor_light_auto_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);

    } else if (now_light.equals("AUTO")) {
      light_icon.setImageResource(RESOURCES_NOW_LIGHT[AUTO]);
      monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
      monitor_light_on_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
      monitor_light_auto_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);

    } else if (now_light.equals("ON")) {
      light_icon.setImageResource(RESOURCES_NOW_LIGHT[ON]);
      monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
      monitor_light_on_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);
      monitor_light_auto_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
    }

    int visibility = light_icon.getVisibility();

    if ((View.INVISIBLE == visibility) || (View.GONE == visibility)) {
      light_icon.setVisibility(View.VISIBLE);
    }
  }


  @Override
  public void setEnabled (boolean bool) {
    if (light_btn != null) {
      light_btn.setEnabled(bool);
    }

    if (monitor_light_off_btn != null) {
      monitor_light_off_btn.setEnabled(bool);
    }

    if (monitor_light_on_btn != null) {
      monitor_light_on_btn.setEnabled(bool);
    }

    if (monitor_light_auto_btn != null) {
      monitor_light_auto_btn.setEnabled(bool);
    }
  }
}
