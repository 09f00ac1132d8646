package com.renvetro.wireless_sync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renvetro.wireless_sync.platform.widget.LightControlView;

/**
 * Shows a demo image in place of the camera screen, with a settings button and several click
 * handlers that do nothing.
 */
public class DemoActivity extends CustomActivity
{
/*
 * ************************************************************************
 * private data member
 * ************************************************************************
 */

    /**
     * Live Preview of light control
     */
    private LightControlView lightControlArea;
    private boolean isPortrait;

    private ImageView img;

    /*
     * ************************************************************************
     * override method <Activity>
     * ************************************************************************
     */
    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the layout has no view with this id, the lookup returns null and the step is skipped.
        lightControlArea = (LightControlView) findViewById(R.id.monitor_light_control);
        if (null != lightControlArea)
        {
            lightControlArea.setVisibility(android.view.View.VISIBLE);
            // The view is made visible and then light_area_invisible is called on it, in this
            // order.
            lightControlArea.light_area_invisible();
        }
    }

    /**
     * The resume. Shows the demo image or, with monitoring off, the monitor-off image.
     */
    @Override
    public void onResume()
    {
        boolean ret = false;
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        if (null != pref)
        {
            // An unset preference counts as monitoring on, so the demo image shows. If no
            // preferences object is returned, ret stays false and the monitor-off image shows.
            ret = pref.getBoolean(getString(R.string.KEY_PREF_MONITORING), true);
        }

        // The image is chosen again on every resume, so a monitoring change made in
        // SettingsActivity shows as soon as the user comes back.
        img = (ImageView) findViewById(R.id.demo_img);

        if (null != img)
        {
            if (ret)
            {
                img.setImageResource(R.drawable.img_demo);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else
            {
                img.setImageResource(R.drawable.parts_monitor_off);
                img.setScaleType(ImageView.ScaleType.CENTER);
            }
        }

        super.onResume();
    }

    /**
     * The pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.demo;
    }

    @Override
    public View getBackgroundView()
    {
        return findViewById(R.id.demo_view);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes only this screen; there is no confirmation and nothing is saved.
        finish();
    }

    @Override
    protected void actionServiceConnected()
    {
    }

    @Override
    protected void actionServiceDisconnected()
    {
    }

    /**
     * On click setting.
     *
     * @param v the v
     */
    public void onClickSetting(final View v)
    {
        final Intent intent = new Intent(getApplicationContext(),
                com.renvetro.wireless_sync.SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * On click index.
     *
     * @param v the v
     */
    public void onClickIndex(final View v)
    {
    }

    /**
     * On click recchange.
     *
     * @param v the v
     */
    public void onClickRecchange(final View v)
    {
    }

    /**
     * User taps lightOn button or Light area
     * @param view of lightOnButton or Light Area
     */
    public void onClickLight(final View view) {
    }

    /**
     * User taps gamescoreButton
     * @param view of gamescoreButton
     */
    public void onClickGamescore(final View view) {
    }
}

/* EOF */
