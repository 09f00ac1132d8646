/*
 * Starts the app under Robolectric through AppHost and follows its first screens: the licence on a
 * first run, the splash on later runs, the top screen with its connection, help and demo buttons,
 * and how back or a declined licence end both the activities and CameraService1. The stored
 * licence flag in the default shared preferences chooses between the licence screen and the
 * splash, so tests that need the splash write it before launching. Other tests check the values
 * the accepted licence stores and how the demo follows the stored monitoring flag.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the first screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * The store the app writes its defaults to and reads the licence flag from at start.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startBindsTheServiceWhichRunsInTheForeground() {
        // Launch binds the service, whose state on a first run is EULA_CHECK.
        MainActivity main = host.launch();
        host.step();
        assertEquals(CamState.EULA_CHECK, main.serviceGetState());
        // The service runs in the foreground, so its last foreground notification carries the
        // status-bar icon and the app name as ticker text.
        Notification notification = shadowOf(host.service(CameraService1.class)).getLastForegroundNotification();
        assertEquals(R.drawable.icon_statusbar37, notification.icon);
        assertEquals("Wireless Sync", notification.tickerText.toString());
        assertNotNull(host.await(EulaActivity.class, 2000));
    }

    @Test
    public void acceptingTheLicenceStoresTheDefaultsAndLeadsToTheTopScreen() {
        host.launch();
        EulaActivity eula = host.await(EulaActivity.class, 2000);
        // The step lets the licence screen lay out before the OK button's visibility is checked.
        host.step();
        assertTrue(eula.findViewById(R.id.eula_btn_ok).isShown());
        host.click(R.id.eula_btn_ok);
        assertNotNull(host.await(TopScreenActivity.class, 5000));
        // Accepting stores the licence flag with monitoring on and location interval position 0,
        // the defaults the settings tests start from; each read passes an opposite default so
        // absence fails.
        assertTrue(prefs().getBoolean("KEY_PREF_EULA", false));
        assertTrue(prefs().getBoolean("KEY_PREF_MONITORING", false));
        assertEquals(0, prefs().getInt("KEY_PREF_LOC_PERIOD", -1));
    }

    @Test
    public void decliningTheLicenceEndsTheAppAndTheService() {
        host.launch();
        host.await(EulaActivity.class, 2000);
        host.step();
        host.click(R.id.eula_btn_cancel);
        // Declining must empty the activity stack and stop the service within 3 seconds.
        assertTrue(host.until(() -> host.top() == null && !host.isRunning(CameraService1.class), 3000));
        // The flag stays unset, so the next start shows the licence again.
        assertFalse(prefs().getBoolean("KEY_PREF_EULA", false));
    }

    @Test
    public void laterRunsShowTheSplashThenTheTopScreen() {
        // commit writes at once, so the launch below already sees the licence as accepted and
        // skips the licence screen.
        prefs().edit().putBoolean("KEY_PREF_EULA", true).commit();
        MainActivity main = host.launch();
        assertNotNull(host.await(SplashActivity.class, 2000));
        assertNotNull(host.view(R.id.splash_view));
        assertNotNull(host.await(TopScreenActivity.class, 5000));
        // Reaching the top screen moves the service to TOP.
        assertEquals(CamState.TOP, main.serviceGetState());
        // Two more seconds on the clock prove the splash opens nothing after the top screen.
        host.run(2000);
        assertTrue(host.top() instanceof TopScreenActivity);
    }

    @Test
    public void backOnTheSplashEndsTheApp() {
        prefs().edit().putBoolean("KEY_PREF_EULA", true).commit();
        host.launch();
        host.await(SplashActivity.class, 2000);
        host.back();
        // Back on the splash ends both the activities and the service, as on the top screen.
        assertTrue(host.until(() -> host.top() == null && !host.isRunning(CameraService1.class), 3000));
    }

    @Test
    public void theTopScreenOffersTheThreeConnectionsAndOpensTheConnectingScreen() {
        host.toTopScreen();
        assertEquals("Direct (camera Wi-Fi)", ((TextView) host.view(R.id.topDirectText)).getText().toString());
        assertEquals("Inside (same network)", ((TextView) host.view(R.id.topInsideText)).getText().toString());
        assertEquals("Outside (by URL)", ((TextView) host.view(R.id.topOutsideText)).getText().toString());
        assertEquals("Direct", ((Button) host.view(R.id.top_btn_direct)).getText().toString());
        assertEquals("Inside", ((Button) host.view(R.id.top_btn_inside)).getText().toString());
        assertEquals("Outside", ((Button) host.view(R.id.top_btn_outside)).getText().toString());
        // Choosing Inside sets the monitor mode on the shared CamState instance, checked right
        // after the click, and opens the connecting screen.
        host.click(R.id.top_btn_inside);
        assertEquals(CamState.INSIDE_MONITOR, CamState.getStateInstance().getMonitorMode());
        assertNotNull(host.await(StartingActivity.class, 2000));
    }

    @Test
    public void backOnTheTopScreenEndsTheAppAndTheService() {
        host.toTopScreen();
        host.back();
        // Back from the top screen ends the activities and stops the service within 3 seconds.
        assertTrue(host.until(() -> host.top() == null && !host.isRunning(CameraService1.class), 3000));
    }

    /** The heading a help page's header shows. */
    private String heading() {
        // Each help page shows its heading in the same header view, so one lookup serves all
        // three.
        return ((TextView) host.view(R.id.header_help_text)).getText().toString();
    }

    @Test
    public void helpShowsItsThreePages() {
        host.toTopScreen();
        host.click(R.id.top_btn_help);
        host.await(HelpIndexActivity.class, 2000);
        assertEquals("Help", heading());
        host.click(R.id.help_btn_connect);
        assertNotNull(host.await(HelpConnectActivity.class, 2000));
        // Headings are compared with string resources, so the check does not depend on their text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SS71), heading());
        host.click(R.id.header_help_ibtn_back);
        host.await(HelpIndexActivity.class, 2000);
        host.click(R.id.help_btn_monitor);
        assertNotNull(host.await(HelpMonitorActivity.class, 2000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SS325), heading());
        host.back();
        host.await(HelpIndexActivity.class, 2000);
        host.click(R.id.help_btn_score);
        assertNotNull(host.await(HelpScoreActivity.class, 2000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SS269), heading());
        host.back();
        host.await(HelpIndexActivity.class, 2000);
        host.click(R.id.header_help_ibtn_back);
        assertNotNull(host.await(TopScreenActivity.class, 2000));
    }

    @Test
    public void theDemoFollowsTheMonitoringSettingAndOpensSettings() {
        host.toTopScreen();
        host.click(R.id.top_btn_demo);
        host.await(DemoActivity.class, 2000);
        ImageView image = (ImageView) host.view(R.id.demo_img);
        // With monitoring on, as the top screen leaves it, the demo shows img_demo; the drawable's
        // resource id is read through the shadow.
        assertEquals(R.drawable.img_demo, shadowOf(image.getDrawable()).getCreatedFromResId());
        host.back();
        // Written while the demo is closed, so its next opening reads monitoring off.
        prefs().edit().putBoolean("KEY_PREF_MONITORING", false).commit();
        host.click(R.id.top_btn_demo);
        image = (ImageView) host.await(DemoActivity.class, 2000).findViewById(R.id.demo_img);
        assertEquals(R.drawable.parts_monitor_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        host.click(R.id.demo_btn_setting);
        assertNotNull(host.await(SettingsActivity.class, 2000));
        // Settings opened from the demo shows no dialog.
        assertNull(host.dialog());
    }
}
