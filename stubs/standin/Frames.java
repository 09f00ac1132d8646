// Stand-in for the camera device, used by the tests and the start command; written from the
// app's callers (what the app sends and parses), not from the device.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/** What the camera makes: live frames, stills, thumbnails, clip files, sound, multipart parts. */
final class Frames {
    private Frames() {
    }

    /**
     * One live frame: the background tells the record format, a white bar moves with the frame
     * number, the grey disc grows with the zoom level, a red dot means recording and a yellow
     * (light ON) or orange (light AUTO) dot shows the light.
     */
    static byte[] live(int w, int h, long n, boolean mp4, boolean recording, int zoom, String light) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(mp4 ? new Color(20, 90, 60) : new Color(20, 50, 110));
        g.fillRect(0, 0, w, h);
        int d = h / 4 + zoom * h / 20;
        g.setColor(Color.LIGHT_GRAY);
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.setColor(Color.WHITE);
        g.fillRect((int) (n * 8 % w), 0, 6, h);
        if (recording) {
            g.setColor(Color.RED);
            g.fillOval(12, 12, 24, 24);
        }
        if ("ON".equals(light) || "AUTO".equals(light)) {
            g.setColor("ON".equals(light) ? Color.YELLOW : Color.ORANGE);
            g.fillOval(w - 36, 12, 24, 24);
        }
        g.dispose();
        return jpeg(img);
    }

    /** A still picture or thumbnail of the clip numbered seed. */
    static byte[] picture(int w, int h, int seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed * 0.17f) % 1f, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 8 + (seed * w / 9) % (w / 2), h / 4, h / 2, h / 2);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, h * 3 / 4, w, h / 4);
        g.dispose();
        return jpeg(img);
    }

    private static byte[] jpeg(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A clip file: an ftyp box and an mdat box whose size follows the length and quality. */
    static byte[] mp4(int seconds, boolean hd, boolean reduced, int seed) {
        int perSecond = (hd ? 32768 : 16384) / (reduced ? 2 : 1);
        int size = Math.max(1, seconds) * perSecond;
        byte[] b = new byte[32 + size];
        box(b, 0, 24, "ftyp");
        System.arraycopy("isom\0\0\2\0isomiso2".getBytes(StandardCharsets.ISO_8859_1), 0, b, 8, 16);
        box(b, 24, 8 + size, "mdat");
        for (int k = 32; k < b.length; k++) {
            b[k] = (byte) (k * 31 + seed);
        }
        return b;
    }

    private static void box(byte[] b, int at, int size, String type) {
        b[at] = (byte) (size >>> 24);
        b[at + 1] = (byte) (size >>> 16);
        b[at + 2] = (byte) (size >>> 8);
        b[at + 3] = (byte) size;
        System.arraycopy(type.getBytes(StandardCharsets.ISO_8859_1), 0, b, at + 4, 4);
    }

    /**
     * count samples of a quiet 440 Hz tone from sample number start: 16-bit mono, low byte first,
     * since LPCMPlayer writes the part bytes unchanged into a 16-bit AudioTrack.
     */
    static byte[] tone(int rate, int count, long start) {
        byte[] b = new byte[count * 2];
        for (int k = 0; k < count; k++) {
            short v = (short) (2000 * Math.sin(2 * Math.PI * 440 * (start + k) / rate));
            b[2 * k] = (byte) v;
            b[2 * k + 1] = (byte) (v >> 8);
        }
        return b;
    }

    /** One part of a multipart/x-mixed-replace body as HttpClientMultipart reads it. */
    static void part(OutputStream out, String boundary, String type, byte[] body) throws IOException {
        String head = "--" + boundary + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
