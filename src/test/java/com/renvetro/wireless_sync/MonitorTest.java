/*
 * Drives the app's monitor screen under Robolectric against a CameraStandIn, which setUp starts
 * before every test and tearDown stops, and checks what reaches the screen, the speaker and the
 * camera. The Screen shadow gives every SurfaceView a holder whose canvas only records what is
 * drawn into a static list. An AudioTrack listener records the sample rate of each write, so
 * assertions can count frames and pieces of sound. Each test first sets preferences or camera
 * state, then calls connect to reach MonitorActivity, then polls with host.until, because the
 * camera's replies and the streams arrive over time.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

/** The monitor screen: live picture and sound, remote control, light, location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.Screen.class)
public class MonitorTest {

    /**
     * Every helper below goes through this rule for clicks, touches, waits, the top activity,
     * dialogs and the back key.
     */
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Reassigned by the version-1 test after it stops the first one, so tearDown always stops
     * whichever instance is current.
     */
    private CameraStandIn cam;
    /** The sample rate of each piece of sound written to an AudioTrack. */
    private final List<Integer> sound = new CopyOnWriteArrayList<>();
    /**
     * A copy-on-write list lets the streams in the assertions iterate while writes keep arriving,
     * without a ConcurrentModificationException.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> sound.add(format.getSampleRate());

    /** The phone's screen under a SurfaceView: the surface exists once shown, and keeps what is drawn on it. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /** Each picture drawn: WIDTHxHEIGHT for a decoded frame, the drawable's name for an image, or the text. */
        static final List<String> drawn = new CopyOnWriteArrayList<>();
        /**
         * Every lockCanvas hands out a new recording canvas, so each drawn frame, image or text
         * adds one entry to the shared list.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas() {
                    @Override
                    public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
                        // Records the source bitmap's own size, not the destination rectangle, so
                        // a frame scaled onto the surface still counts as its decoded size.
                        drawn.add(b.getWidth() + "x" + b.getHeight());
                    }

                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        drawn.add(text);
                    }

                    @Override
                    public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
                        // The resource id the bitmap was decoded from is turned into its entry
                        // name, which lets a test compare, for example, against
                        // "parts_monitor_off".
                        int res = shadowOf(b).getCreatedFromResId();
                        drawn.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res));
                    }
                };
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            // Returns the same holder on every call, so callbacks the view registers are the ones
            // onAttachedToWindow later notifies.
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            // Only callbacks already registered when the view attaches get surfaceCreated; one
            // added later gets no call.
            for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
            // Reports a 640x360 RGB_565 surface right after creation, so the view under test has a
            // size to draw into.
            holder.emitSurfaceChanged(PixelFormat.RGB_565, 640, 360);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The camera version matters: with "3" the sound is expected at 16000 Hz, while the
        // version-1 test restarts with "1" and expects 8000 Hz.
        cam = CameraStandIn.start("--discovery", System.getProperty("discovery.address"), "--wifidirect", "true", "--camver", "3");
        // The list is static and outlives each test instance, so without this a test could count
        // frames or text drawn in an earlier test.
        Screen.drawn.clear();
        // Paired with the removal in tearDown, so a listener from one test does not keep
        // collecting sound after that test ends.
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        cam.stop();
    }

    private SharedPreferences prefs() {
        // Tests commit their settings here before connect, so the monitor screen finds them when
        // it starts.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Connects directly to the camera and waits for the monitor screen to show its status. */
    private void connect() {
        host.toTopScreen();
        host.click(R.id.top_btn_direct);
        // Waits up to 10 s for the activity, then up to 5 s for its status view to be on screen.
        assertNotNull(host.await(MonitorActivity.class, 10000));
        assertTrue(host.until(() -> host.view(R.id.monitor_view_status).isShown(), 5000));
    }

    /** A user's tap: the next one comes a moment later, after the camera's reply. */
    private void tap(int id) {
        host.click(id);
        host.run(300);
    }

    private int icon(int id) {
        // Compared with R.drawable ids; this works only because the drawable was created from a
        // resource.
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shows(int id) {
        // isShown is false if the view or any ancestor is hidden, so hiding a whole control
        // container also counts as not shown.
        return host.view(id).isShown();
    }

    private long frames() {
        // Text and resource images never match this string, so only decoded 640x360 frames are
        // counted.
        return Screen.drawn.stream().filter(s -> s.equals("640x360")).count();
    }

    @Test
    public void withMonitoringOnThePictureAndTheSoundPlay() {
        connect();
        // Both conditions must hold within 8 s, for example 5 frames and 5 pieces of sound.
        assertTrue(host.until(() -> frames() >= 5 && sound.size() >= 5, 8000));
        assertTrue(cam.isMonitoring());
        // Only the first write is checked; a version-3 camera is expected to play at 16000 Hz.
        assertEquals(16000, (int) sound.get(0));
    }

    @Test
    public void monitorInformationShowsTheFrameRateOverThePicture() {
        prefs().edit().putBoolean("KEY_PREF_MONITOR_INFO", true).commit();
        connect();
        // The frame-rate line is drawn with drawText, so it shows up in the list as text beginning
        // with "fps".
        assertTrue(host.until(() -> Screen.drawn.stream().anyMatch(s -> s.startsWith("fps")), 8000));
    }

    @Test
    public void withMonitoringOffNoStreamStartsAndTheOffImageShows() {
        prefs().edit().putBoolean("KEY_PREF_MONITORING", false).commit();
        connect();
        // Gives 2.5 s for a stream to start, so the zero counts below mean none did rather than
        // none yet.
        host.run(2500);
        assertEquals(0, cam.monitorStarts());
        assertEquals(0, frames());
        assertTrue(sound.isEmpty());
        // The last thing drawn must be the off image, recorded by its resource entry name.
        assertEquals("parts_monitor_off", Screen.drawn.get(Screen.drawn.size() - 1));
    }

    @Test
    public void aFirstVersionCameraPlaysAt8kHzAndGetsABrokenPictureRestartedWithoutTheUser() throws Exception {
        cam.stop();
        cam = CameraStandIn.start("--discovery", System.getProperty("discovery.address"), "--wifidirect", "true", "--camver", "1");
        connect();
        // Restarted with version 1 before connecting, so the whole session runs against that
        // camera.
        assertTrue(host.until(() -> frames() > 0 && !sound.isEmpty(), 8000));
        assertEquals(8000, (int) sound.get(0));
        assertFalse(shows(R.id.monitor_view_footer_monitor));
        int starts = cam.monitorStarts();
        // Ending the streams with no user action must lead the app to start monitoring again, seen
        // as a larger start count followed by new frames.
        cam.setSleepImageSensor(true); // its streams end
        assertTrue(host.until(() -> cam.monitorStarts() > starts, 8000));
        long before = frames();
        // Requires more than 3 new frames, so a single leftover frame cannot pass the check.
        assertTrue(host.until(() -> frames() > before + 3, 8000));
    }

    @Test
    public void theStatusBarFollowsTheCamerasStatus() {
        connect();
        assertEquals(R.drawable.icon_indi_pause, icon(R.id.monitor_status_view_status_icon));
        assertEquals(R.drawable.icon_indi_bat_g3, icon(R.id.monitor_status_view_battery_icon));
        assertEquals(R.drawable.icon_format_avchd, icon(R.id.monitor_status_view_format_icon));
        assertEquals(R.drawable.icon_indi_gps_off, icon(R.id.monitor_status_view_location_icon));
        // The remaining-media value is shown in brackets: a status value of 120 must read "[120]".
        assertEquals("[" + cam.status().get("MediaRemains") + "]",
                ((TextView) host.view(R.id.monitor_status_view_media_remains_text)).getText().toString());
        cam.setPower(1, false);
        // Only the second argument differs between these two calls; false is expected to show
        // icon_indi_bat_r1 and true icon_indi_bat_ac.
        assertTrue(host.until(() -> icon(R.id.monitor_status_view_battery_icon) == R.drawable.icon_indi_bat_r1, 3000));
        cam.setPower(1, true);
        assertTrue(host.until(() -> icon(R.id.monitor_status_view_battery_icon) == R.drawable.icon_indi_bat_ac, 3000));
        cam.setMode("MonitorMP4Rec");
        assertTrue(host.until(() -> icon(R.id.monitor_status_view_format_icon) == R.drawable.icon_format_mp4, 3000));
    }

    @Test
    @Config(qualifiers = "land")
    public void recordStartsAndStopsWithTheBlinkingIndicatorBetween() {
        connect();
        View blink = host.view(R.id.rec_control_image_rec_start_recording);
        assertFalse(blink.isShown());
        tap(R.id.rec_control_ibtn_rec_start);
        // The indicator must be visible and carry an animation, which is what blinking means here.
        assertTrue(host.until(() -> blink.isShown() && blink.getAnimation() != null, 3000));
        assertEquals("Recording", cam.status().get("CamMotion"));
        assertEquals(R.drawable.icon_indi_rec, icon(R.id.monitor_status_view_status_icon));
        assertTrue(shows(R.id.rec_control_ibtn_rec_start_recording));
        tap(R.id.rec_control_ibtn_rec_stop);
        assertTrue(host.until(() -> !blink.isShown(), 3000));
        assertEquals("Normal", cam.status().get("CamMotion"));
        assertEquals(R.drawable.icon_indi_pause, icon(R.id.monitor_status_view_status_icon));
        // An exact list: connecting and the two taps may send no control code besides these two.
        assertEquals(List.of("RecStart", "RecStop"), cam.controlCodes());
    }

    @Test
    public void snapshotTakesAStillAndSaysSo() {
        connect();
        host.click(R.id.rec_control_ibtn_snapshot);
        // The toast is checked at once, with no wait, while the code reaches the camera later and
        // is polled for.
        assertEquals("SNAPSHOT", ShadowToast.getTextOfLatestToast());
        assertTrue(host.until(() -> cam.controlCodes().equals(List.of("Snapshot")), 3000));
    }

    @Test
    @Config(qualifiers = "land")
    public void zoomRepeatsWhileHeldAndEndsOnRelease() {
        connect();
        host.touch(R.id.zoom_control_ibtn_zoom_tele, MotionEvent.ACTION_DOWN);
        // Holding the button must repeat the code, so at least 3 codes arrive before release.
        assertTrue(host.until(() -> cam.controlCodes().size() >= 3, 3000));
        host.touch(R.id.zoom_control_ibtn_zoom_tele, MotionEvent.ACTION_UP);
        assertTrue(host.until(() -> cam.controlCodes().contains("TeleEnd"), 3000));
        // Leaves 500 ms for any late code, so the last-element check below proves nothing follows
        // TeleEnd.
        host.run(500);
        List<String> codes = cam.controlCodes();
        assertEquals("TeleEnd", codes.get(codes.size() - 1));
        // Everything before TeleEnd must be "Tele": for [Tele, Tele, Tele, TeleEnd] the prefix's
        // set is {Tele}, and one list of it equals [Tele].
        assertEquals(List.of("Tele"), new ArrayList<>(new HashSet<>(codes.subList(0, codes.size() - 1))));
    }

    @Test
    public void theRecordFormatSwitchesAndRestartsTheMonitorButNotWhileRecording() {
        connect();
        assertTrue(host.until(() -> frames() > 0, 5000));
        int starts = cam.monitorStarts();
        tap(R.id.monitor_ibtn_recchange);
        assertTrue(host.until(() -> icon(R.id.monitor_status_view_format_icon) == R.drawable.icon_format_mp4, 3000));
        assertEquals("MonitorMP4Rec", cam.status().get("CamMode"));
        // Switching the format must restart the stream, seen as a larger start count while
        // monitoring is still on.
        assertTrue(host.until(() -> cam.monitorStarts() > starts && cam.isMonitoring(), 8000));
        long before = frames();
        assertTrue(host.until(() -> frames() > before + 3, 5000));
        tap(R.id.monitor_ibtn_recchange);
        assertTrue(host.until(() -> "Monitor".equals(cam.status().get("CamMode")), 3000));
        // Switches back to Monitor first, then starts recording to check that the switch is locked
        // while recording.
        tap(R.id.rec_control_ibtn_rec_start);
        assertTrue(host.until(() -> !host.view(R.id.monitor_ibtn_recchange).isEnabled(), 3000));
        // The disabled state also swaps the icon, and stopping the recording restores both.
        assertEquals(R.drawable.icon_format_dis, icon(R.id.monitor_img_recchange));
        tap(R.id.rec_control_ibtn_rec_stop);
        assertTrue(host.until(() -> host.view(R.id.monitor_ibtn_recchange).isEnabled(), 3000));
        assertEquals(R.drawable.icon_format, icon(R.id.monitor_img_recchange));
    }

    @Test
    public void theLightGoesOnAutoAndOffAndItsIconFollowsTheCamera() {
        connect();
        assertTrue(shows(R.id.monitor_light_btn));
        assertFalse(shows(R.id.monitor_light_on_btn));
        tap(R.id.monitor_light_btn);
        // The first button only opens the choices; the light itself changes on the next taps.
        assertTrue(shows(R.id.monitor_light_on_btn));
        tap(R.id.monitor_light_on_btn);
        assertTrue(host.until(() -> icon(R.id.monitor_light_icon) == R.drawable.icon_light_on, 3000));
        assertEquals("ON", cam.status().get("Light"));
        // The chosen mode's button takes the selected background.
        assertEquals(R.drawable.btn_base_light_select, icon(R.id.monitor_light_on_btn));
        tap(R.id.monitor_light_auto_btn);
        assertTrue(host.until(() -> icon(R.id.monitor_light_icon) == R.drawable.icon_light_auto, 3000));
        assertEquals("AUTO", cam.status().get("Light"));
        tap(R.id.monitor_light_off_btn);
        assertTrue(host.until(() -> icon(R.id.monitor_light_icon) == R.drawable.icon_light_off, 3000));
        assertEquals("OFF", cam.status().get("Light"));
        cam.setMannerMode(true);
        // In manner mode both the light button and its choices must hide.
        assertTrue(host.until(() -> !shows(R.id.monitor_light_btn) && !shows(R.id.monitor_light_on_btn), 3000));
    }

    @Test
    public void aCameraWithoutLightShowsNoLightControls() {
        // Set before connect, so the screen sees a camera without a light from its first status.
        cam.setLightExist(false);
        connect();
        assertFalse(shows(R.id.monitor_light_control));
    }

    @Test
    public void theWakeUpButtonWakesTheSleepingSensorAndThePictureReturns() {
        connect();
        assertTrue(host.until(() -> frames() > 0, 5000));
        cam.setSleepImageSensor(true);
        // A sleeping sensor must bring up the wake-up button over the picture.
        assertTrue(host.until(() -> shows(R.id.monitor_view_mjpeg_wakeup), 5000));
        long before = frames();
        host.click(R.id.monitor_view_mjpeg_wakeup);
        assertTrue(host.until(() -> frames() > before + 3, 8000));
        // The click must clear the camera's sleep flag, the picture must return and the button
        // must hide.
        assertEquals(false, cam.status().get("IsSleepImageSensor"));
        assertFalse(shows(R.id.monitor_view_mjpeg_wakeup));
    }

    @Test
    @Config(qualifiers = "land")
    public void tappingThePictureHidesAndShowsTheControls() {
        connect();
        // Runs in the landscape configuration; every one of these five must hide on the first tap
        // and return on the second.
        int[] controls = {R.id.monitor_view_status, R.id.monitor_view_rec_control, R.id.monitor_view_zoom_control,
                R.id.monitor_light_control, R.id.monitor_view_footer_monitor};
        for (int id : controls) assertTrue(shows(id));
        host.click(R.id.monitor_view_mjpeg);
        for (int id : controls) assertFalse(shows(id));
        host.click(R.id.monitor_view_mjpeg);
        for (int id : controls) assertTrue(shows(id));
    }

    @Test
    public void tappingThePictureInPortraitHidesAndShowsTheLight() {
        connect();
        host.click(R.id.monitor_view_mjpeg);
        assertFalse(shows(R.id.monitor_light_control));
        // In portrait the tap hides the light control but leaves the camera controls shown.
        assertTrue(shows(R.id.monitor_view_cam_control));
        host.click(R.id.monitor_view_mjpeg);
        assertTrue(shows(R.id.monitor_light_control));
    }

    @Test
    public void thePhonesLocationGoesToTheCameraEveryIntervalTheSettingsShow() {
        prefs().edit().putInt("KEY_PREF_LOC_PERIOD", 1).commit(); // slider position 1, shown as 5 seconds
        connect();
        // Before any fix the location icon shows the disabled state.
        assertTrue(host.until(() -> cam.locationControl(), 5000));
        assertEquals(R.drawable.icon_indi_gps_dis, icon(R.id.monitor_status_view_location_icon));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        // The shadow LocationManager delivers the fix as if it came from GPS.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(host.until(() -> icon(R.id.monitor_status_view_location_icon) == R.drawable.icon_indi_gps, 3000));
        // Timing starts at the first sent fix, so the gap measured is one full interval.
        assertTrue(host.until(() -> cam.locationFixes().size() == 1, 20000));
        long first = System.nanoTime();
        assertTrue(host.until(() -> cam.locationFixes().size() == 2, 20000));
        long ms = (System.nanoTime() - first) / 1_000_000;
        // With a 5 s interval the gap must fall between 4500 and 6500 ms, for example 5020 ms
        // passes.
        assertTrue("next fix after " + ms + " ms", ms >= 4500 && ms <= 6500);
        // The second fix must carry the simulated coordinates and be marked valid.
        Map<String, Object> sent = cam.locationFixes().get(1);
        assertEquals(true, sent.get("Valid"));
        assertEquals(35.6812, ((Number) sent.get("Latitude")).doubleValue(), 1e-9);
        assertEquals(139.7671, ((Number) sent.get("Longitude")).doubleValue(), 1e-9);
        host.back();
        // The sender stops at its next turn, at most one interval later.
        assertTrue(host.until(() -> !cam.locationControl(), 20000));
    }

    @Test
    public void theFooterOpensTheScoreboardAndTheMarkScreen() {
        connect();
        assertTrue(shows(R.id.monitor_footer_ibtn_score) && shows(R.id.monitor_footer_ibtn_mark));
        host.click(R.id.monitor_footer_ibtn_score);
        assertNotNull(host.await(TagScoreBoardActivity.class, 3000));
        host.back();
        // Returns to the monitor before opening the mark screen, so both footer buttons are tried
        // from the same screen.
        host.await(MonitorActivity.class, 3000);
        host.click(R.id.monitor_footer_ibtn_mark);
        assertNotNull(host.await(TagMarkActivity.class, 3000));
    }

    @Test
    public void backEndsTheSessionAndTheApp() {
        connect();
        host.back();
        // Back must close every activity and stop CameraService1, and the camera must no longer be
        // monitoring.
        assertTrue(host.until(() -> host.top() == null && !host.isRunning(CameraService1.class), 5000));
        assertFalse(cam.isMonitoring());
    }

    @Test
    public void theCameraDroppingTheConnectionClosesTheMonitorWithTheDisconnectDialog() {
        connect();
        // Ending the status streams makes the camera drop the connection from its side.
        cam.endStatusStreams();
        assertTrue(host.until(() -> host.dialog() != null, 5000));
        assertTrue(host.top() instanceof MainActivity);
        // The dialog must sit over MainActivity and show the string SS62.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SS62),
                ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString());
    }
}
