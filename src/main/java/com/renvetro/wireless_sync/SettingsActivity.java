/*
 * Shows the settings preference screen under a custom title bar and binds to CameraService1 while
 * the screen is visible, so it can read the service state and the camera features. The binding is
 * made in onResume and dropped in onPause. The connection callbacks store the binder and post
 * their follow-up work through the handler. When the state read on connect is ESTABLISHED,
 * actionServiceConnected enables entries. The location-period entry also depends on the WiFiDirect
 * feature and the location module, and the resolution and scoring entries depend on the camera
 * version. A location interval change is passed back to the service through
 * serviceSetLocationSwitchChanged.
 */
package com.renvetro.wireless_sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.location.LocationModule;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;
import com.renvetro.wireless_sync.platform.preference.LocationIntervalPreference;

/**
 * Preference screen whose entries keep the enabled state set in the XML until the bound service
 * reports ESTABLISHED. The service binding follows onResume and onPause.
 */
public class SettingsActivity extends PreferenceActivity
{
    private static final boolean D = false;
    private static final String TAG = "EVERIO SettingsActivity";

    /**
     * Written only by the connection callbacks. It is null before the first connect and after a
     * disconnect, so every service call in this class checks it first.
     */
    private IBindMainService serviceBinder;
    protected final ServiceConnectionImpl serviceConnection = new ServiceConnectionImpl();
    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, which is the
     * main thread, so posted work runs where the preferences can be touched.
     */
    private final Handler handler = new Handler();

    private class ServiceConnectionImpl implements ServiceConnection
    {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service)
        {
            // AIDL asInterface returns the local object when the service is in this process, and a
            // proxy otherwise.
            SettingsActivity.this.serviceBinder = IBindMainService.Stub.asInterface(service);
            // The preference update is posted, so it runs after this callback has returned instead
            // of inside it.
            SettingsActivity.this.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    SettingsActivity.this.actionServiceConnected();
                }
            });
        }

        @Override
        public void onServiceDisconnected(final ComponentName className)
        {
            // Clearing the reference makes later service calls skip the binder instead of using a
            // dead one.
            SettingsActivity.this.serviceBinder = null;
            SettingsActivity.this.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    SettingsActivity.this.actionServiceDisconnected();
                }
            });
        }
    }

    /**
     * Installed only when the location-period entry is enabled on connect. The new interval value
     * is not forwarded; the service is only told that the location switch changed.
     */
    private class LocPrefIntervalCallbackImpl implements LocationIntervalPreference.Callback
    {
        @Override
        public void onLocationIntervalChanged(final int interval)
        {
            SettingsActivity.this.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The boolean result is not used here.
                    SettingsActivity.this.serviceSetLocationSwitchChanged();
                }
            });
        }
    }

    /* ************************************************************************
     * Activityのライフサイクルメソッドのオーバーライド
     */
    /**
     * アクティビティ開始時に呼び出されます.
     * プリファレンスの構築を行います
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate and before any content is added,
        // or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // Installs custom_title as the title bar, which is what makes custom_title_text and
        // custom_title_image findable below.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        addPreferencesFromResource(R.xml.settings);
        // Each instanceof check quietly skips the step if the title layout has no such view or
        // uses another view type.
        View v = this.findViewById(R.id.custom_title_text);
        if (v instanceof TextView)
        {
            ((TextView)v).setText(R.string.SS14);
        }
        v = this.findViewById(R.id.custom_title_image);
        if (v instanceof ImageView)
        {
            ((ImageView)v).setVisibility(View.GONE);
        }
    }
    
    /**
     * アクティビティ再開時に呼び出されます.
     * サービス（バインダ）と接続します。
     */
    @Override
    public void onResume()
    {
        try
        {
            // BIND_AUTO_CREATE starts the service if it is not running. Failures are swallowed, so
            // the screen still opens with every entry in its XML state.
            this.bindService(new Intent(this.getApplicationContext(), CameraService1.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception e)
        {
            // Do nothing.
        }
        
        // Runs on every resume, so the screen-keeping setting is applied again each time this
        // screen returns.
        IgnoreSleepPreference.setKeepScreen(this);
        super.onResume();
    }
    
    /**
     * アクティビティ中断時に呼び出されます.
     * サービス（バインダ）と切断します。
     */
    @Override
    public void onPause()
    {
        try
        {
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example after a failed bind. The catch keeps onPause going.
            this.unbindService(this.serviceConnection);
        }
        catch (Exception e)
        {
            // Do nothing.
        }
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Returns false when there is no binder or the remote call throws; otherwise it returns the
     * service's own answer.
     */
    private boolean serviceSetLocationSwitchChanged()
    {
        boolean ret = false;
        if (null != this.serviceBinder)
        {
            try
            {
                ret = this.serviceBinder.setLocationSwitchChanged();
            }
            catch (Exception e)
            {
                // Do nothing.
            }
        }
        return ret;
    }

    protected void actionServiceConnected()
    {
        // With no binder or a failing call, serviceState stays -1 and feature stays null, so the
        // WiFiDirect flag and the version checks keep their defaults.
        int serviceState = -1;
        DataBundle feature = null;
        boolean wifiDirect = false;
        
        if (null != this.serviceBinder)
        {
            try
            {
                serviceState = this.serviceBinder.getState();
                feature = this.serviceBinder.getCameraFeature();
                this.serviceBinder.isMonitorImpossible();
            }
            catch(Exception e)
            {
                // Do nothing.
            }
        }
        if(feature != null)
        {
            // Reads the WiFiDirect flag from the camera feature bundle; without a bundle the flag
            // stays false.
            wifiDirect = feature.getBool("WiFiDirect");
        }
        
        // Preferences are changed only in service state ESTABLISHED. Every other state leaves them
        // as they are.
        if (CamState.ESTABLISHED == serviceState)
        {
            // Each looked-up entry is enabled only if the key exists in the XML; a missing key
            // gives null and is skipped.
            Preference pref = findPreference(getString(R.string.KEY_PREF_MONITORING));
            if(pref != null)
            {
                pref.setEnabled(true);
            }
            pref = findPreference(getString(R.string.KEY_PREF_MOV_DURATION));
            if(pref != null)
            {
                pref.setEnabled(true);
            }
            pref = findPreference(getString(R.string.KEY_PREF_URL));
            if(pref != null)
            {
                pref.setEnabled(true);
            }
            pref = findPreference(getString(R.string.KEY_PREF_HTTP_AUTH));
            if(pref != null)
            {
                pref.setEnabled(true);
            }
            pref = findPreference(getString(R.string.KEY_PREF_LOC_PERIOD));
            // instanceof also rejects null, so a missing or differently typed entry is left alone.
            if(pref instanceof LocationIntervalPreference)
            {
                LocationIntervalPreference locPref = (LocationIntervalPreference)pref;
                // The entry is enabled, and gets the interval callback, only when WiFiDirect is
                // true and the location module reports enabled. Every other combination disables
                // it.
                if(true == wifiDirect)
                {
                    // A new LocationModule is built on every connect, using the application
                    // context and this activity's handler.
                    LocationModule locMod = new LocationModule(this.getApplicationContext(), this.handler);
                    if(locMod != null)
                    {
                        if(true == locMod.isEnabled())
                        {
                            locPref.setEnabled(true);
                            locPref.setCallback(new LocPrefIntervalCallbackImpl());
                        }
                        else
                        {
                            locPref.setEnabled(false);
                        }
                    }
                    else
                    {
                        locPref.setEnabled(false);
                    }
                }
                else
                {
                    locPref.setEnabled(false);
                }
            }
            
            // カメラバージョンにより、設定可否を変える
            if(feature != null)
            {
                boolean setting_able = false;
                
                // Only a CamVer equal to camera_version_C3 enables the entries. A CamVer equal to
                // camera_version, or any other value, leaves setting_able false. For example, a C3
                // version enables both transfer resolution and scoring.
                if(feature.getInt("CamVer") == getResources().getInteger(R.integer.camera_version_C3))
                {
                    setting_able = true;
                }
                else if(feature.getInt("CamVer") == getResources().getInteger(R.integer.camera_version))
                {
                    setting_able = false;
                }
                
                // Both entries get the same flag. If feature is null, this block is skipped and
                // both keep their XML state.
                pref = findPreference(getString(R.string.KEY_PREF_TRANS_RESO));
                if(pref != null)
                {
                    pref.setEnabled(setting_able);
                }
                
                pref = findPreference(getString(R.string.KEY_PREF_SCORING));
                if(pref != null)
                {
                    pref.setEnabled(setting_able);
                }
            }
        }
    }

    /**
     * Left empty, so entries keep whatever state they had when the service went away.
     */
    protected void actionServiceDisconnected()
    {
    }
}
