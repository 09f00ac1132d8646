package com.renvetro.wireless_sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvetro.wireless_sync.middle.MJpegViewer;
import com.renvetro.wireless_sync.middle.Remocon;
import com.renvetro.wireless_sync.middle.webapi.MonitorControlHttpImpl;
import com.renvetro.wireless_sync.platform.audio.LPCMPlayer;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.widget.BaseRemoconView;
import com.renvetro.wireless_sync.platform.widget.SurfaceImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraStandIn;

/**
 * The rules the monitor's jobs rest on: the multipart reader, the picture's wait for the sound and
 * the press-and-hold sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void theMultipartReaderCutsEachPartByItsLengthAndStopsAtAPartWithout() throws IOException {
        // A body holding a line break and the boundary text itself, headers in any case.
        byte[] first = bytes("\r\n--frame\r\nContent-Type: x\r\n\r\n\u00ff\u0000");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(bytes("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + first.length + "\r\n\r\n"));
        body.write(first);
        body.write(bytes("\r\n--frame\r\ncontent-type: image/jpeg\r\ncontent-length: 3\r\n\r\nabc\r\n"));
        body.write(bytes("--frame\r\nContent-Type: image/jpeg\r\n\r\nlost\r\n"));
        body.write(bytes("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: 4\r\n\r\nlate\r\n"));
        List<byte[]> parts = new ArrayList<>();
        var reader = new HttpClientMultipart() {
            @Override
            protected void callOnResponseProgress(long length, Object data) {
                try {
                    parts.add(((InputStream) data).readAllBytes());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }

            void read(String type, byte[] b) {
                readBodyToTemplate(new ByteArrayInputStream(b), type, -1);
            }
        };
        reader.read("multipart/x-mixed-replace; boundary=frame", body.toByteArray());
        assertEquals(2, parts.size());
        assertArrayEquals(first, parts.get(0));
        assertArrayEquals(bytes("abc"), parts.get(1));
        parts.clear();
        reader.read("multipart/mixed; boundary=frame", body.toByteArray());
        assertTrue(parts.isEmpty());
        // A boundary may hold characters that a pattern would read as its own.
        reader.read("multipart/x-mixed-replace; boundary=f+(r)",
                bytes("--f+(r)\r\nContent-Type: x\r\nContent-Length: 1\r\n\r\na\r\n--f+(r)\r\nContent-Type: x\r\nContent-Length: 1\r\n\r\nb\r\n"));
        assertEquals(2, parts.size());
    }

    private static boolean within(BooleanSupplier condition) throws InterruptedException {
        for (int t = 0; t < 300 && !condition.getAsBoolean(); t++) Thread.sleep(10);
        return condition.getAsBoolean();
    }

    @Test
    public void thePictureShowsWhenItsSoundCannotStart() throws Exception {
        CameraStandIn cam = CameraStandIn.start();
        try {
            ConnectInfo info = new ConnectInfo();
            info.url = cam.url();
            HttpClientString http = new HttpClientString();
            http.init();
            http.setTarget(info);
            assertTrue(new MonitorControlHttpImpl(http, null).startRequest());
            assertTrue(within(cam::isMonitoring));
            HttpClientMultipart video = new HttpClientMultipart();
            video.init();
            video.setTarget(info);
            HttpClientMultipart sound = new HttpClientMultipart();
            sound.init(); // no target, so its request is refused
            List<InputStream> shown = new ArrayList<>();
            SurfaceImageView view = new SurfaceImageView(RuntimeEnvironment.getApplication(), null) {
                @Override
                public synchronized void setStream(InputStream in) {
                    shown.add(in);
                }
            };
            MJpegViewer viewer = new MJpegViewer(video, sound, view, new LPCMPlayer(), null);
            assertTrue(viewer.start("/cgi-bin/mjpeg.cgi", "/cgi-bin/lpcm.cgi", true));
            assertTrue(within(() -> !shown.isEmpty()));
            viewer.stop();
            video.deinit();
            sound.deinit();
            http.deinit();
        } finally {
            cam.stop();
        }
    }

    @Test
    public void aRefusedHeldCodeEndsTheSequenceWithoutItsEndAndTheNextPressStartsAnew() throws Exception {
        CameraStandIn cam = CameraStandIn.start();
        try {
            HttpClientString http = new HttpClientString();
            http.init();
            ConnectInfo info = new ConnectInfo();
            info.url = cam.url();
            http.setTarget(info);
            Remocon remocon = new Remocon(http, new BaseRemoconView[0], null);
            cam.setMode("VideoIndex"); // no zoom while it shows its index
            remocon.press("Tele");
            assertTrue(within(() -> cam.controlCodes().size() == 1));
            Thread.sleep(200);
            remocon.release("Tele");
            Thread.sleep(200);
            assertEquals(List.of("Tele"), cam.controlCodes());
            cam.setMode("Monitor");
            remocon.press("Wide");
            assertTrue(within(() -> cam.controlCodes().size() >= 3));
            remocon.release("Wide");
            assertTrue(within(() -> cam.controlCodes().contains("WideEnd")));
            List<String> codes = cam.controlCodes();
            assertEquals("WideEnd", codes.get(codes.size() - 1));
            // A second tap while the first one's code is in flight is dropped; the first still ends.
            Thread.sleep(200);
            remocon.press("Tele");
            remocon.release("Tele");
            remocon.press("Tele");
            remocon.release("Tele");
            assertTrue(within(() -> cam.controlCodes().contains("TeleEnd")));
            http.deinit();
        } finally {
            cam.stop();
        }
    }
}
