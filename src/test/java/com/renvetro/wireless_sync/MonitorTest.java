package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.CameraStandIn;

/** The monitor screen (B1-B13): live picture and sound, remote control, light, location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.Screen.class)
public class MonitorTest {

    private final AppHost host = new AppHost();
    private CameraStandIn cam;
    private final List<byte[]> sound = new CopyOnWriteArrayList<>();
    private final List<Integer> soundRates = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        sound.add(data);
        soundRates.add(format.getSampleRate());
    };

    /** The phone's screen under a SurfaceView: the surface exists once shown, and keeps what is drawn on it. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /** Each picture drawn: WIDTHxHEIGHT for a decoded frame, the drawable's name for an image. */
        static final List<String> drawn = new CopyOnWriteArrayList<>();
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas() {
                    @Override
                    public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
                        drawn.add(b.getWidth() + "x" + b.getHeight());
                    }

                    @Override
                    public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
                        int res = shadowOf(b).getCreatedFromResId();
                        drawn.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res));
                    }
                };
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGB_565, 640, 360);
        }
    }

    @Before
    public void setUp() {
        Screen.drawn.clear();
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        if (cam != null) cam.stop();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Connects directly to a C3 camera and returns the monitor screen once it shows the camera's status. */
    private MonitorActivity connect() throws Exception {
        cam = CameraStandIn.start("--discovery", System.getProperty("discovery.address"), "--wifidirect", "true", "--camver", "3");
        prefs().edit().putBoolean("KEY_PREF_EULA", true).commit();
        host.launch();
        host.await(TopScreenActivity.class, 5000);
        host.click(R.id.top_btn_direct);
        MonitorActivity monitor = host.await(MonitorActivity.class, 10000);
        assertNotNull(monitor);
        assertTrue(host.until(() -> host.view(R.id.monitor_view_status).isShown(), 5000));
        return monitor;
    }

    private long frames() {
        return Screen.drawn.stream().filter(s -> s.equals("640x360")).count();
    }

    @Test
    public void withMonitoringOnThePictureAndTheSoundPlay() throws Exception {
        connect();
        assertTrue(host.until(() -> frames() >= 5 && sound.size() >= 5, 8000));
        assertTrue(cam.isMonitoring());
        assertEquals(16000, (int) soundRates.get(0));
        assertTrue(sound.get(0).length > 0);
    }

    @Test
    public void withMonitoringOffNoStreamStartsAndTheOffImageShows() throws Exception {
        prefs().edit().putBoolean("KEY_PREF_MONITORING", false).commit();
        connect();
        host.run(2500);
        assertFalse(cam.isMonitoring());
        assertEquals(0, frames());
        assertTrue(sound.isEmpty());
        assertEquals("parts_monitor_off", Screen.drawn.get(Screen.drawn.size() - 1));
    }
}
