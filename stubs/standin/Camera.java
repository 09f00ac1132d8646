// Stand-in for the camera device, used by the tests and the start command; written from the
// app's callers (what the app sends and parses), not from the device.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The camera's state and its answers to the JSON commands of POST /cgi-bin/cmd.cgi. */
final class Camera {
    // Control codes (SetCamCtrl "Ctrl"): the values the app's remocon_code_* strings must hold.
    static final String REC_START = "RecStart";                          // remocon_code_rec_start
    static final String REC_STOP = "RecStop";                            // remocon_code_rec_stop
    static final String SNAPSHOT = "Snapshot";                           // remocon_code_snapshot
    static final String TELE = "Tele";                                   // remocon_code_tele
    static final String WIDE = "Wide";                                   // remocon_code_wide
    static final String END = "End";             // appended on release, Remocon / WebApi.CTRL_CMD_END
    static final String MODE_REC = "ModeRec";                            // remocon_code_mode_rec
    static final String MODE_MP4_REC = "ModeMP4Rec";                     // remocon_code_mode_mp4_rec
    static final String MODE_VIDEO_INDEX = "ModeVideoIndex";             // remocon_code_mode_video_index
    static final String MODE_VIDEO_MP4_INDEX = "ModeVideoMP4Index";      // remocon_code_mode_video_mp4_index
    static final String MODE_VIDEO_INDEX_IFRAME = "ModeVideoIndexIframe"; // remocon_code_mode_video_index_iframe
    static final String MODE_IMAGE_INDEX = "ModeImageIndex";             // remocon_code_mode_image_index

    // CamMode values, as MonitorActivity, IndexActivity and MediaIndex compare them.
    static final String MONITOR = "Monitor";
    static final String MONITOR_MP4 = "MonitorMP4Rec";
    static final String VIDEO_INDEX = "VideoIndex";
    static final String VIDEO_INDEX_MP4 = "VideoIndexMP4";
    static final String VIDEO_INDEX_IFRAME = "VideoIndexIframe";
    static final String STILL_INDEX = "StillImageIndex";

    static final Map<String, String> MODE_OF_CODE = Map.of(
            MODE_REC, MONITOR, MODE_MP4_REC, MONITOR_MP4,
            MODE_VIDEO_INDEX, VIDEO_INDEX, MODE_VIDEO_MP4_INDEX, VIDEO_INDEX_MP4,
            MODE_VIDEO_INDEX_IFRAME, VIDEO_INDEX_IFRAME, MODE_IMAGE_INDEX, STILL_INDEX);

    // Paths it hands out in hello and MonitorStart (names as in WebApi.java).
    static final String STATUS_PATH = "/cgi-bin/camera_status.cgi";
    static final String THUMBNAIL_PATH = "/cgi-bin/thumbnail.cgi";
    static final String VIDEO_PATH = "/cgi-bin/mjpeg.cgi";
    static final String AUDIO_PATH = "/cgi-bin/lpcm.cgi";
    static final String SESSION_PATH = "/start.php";
    static final String FORMAT = "FHD";     // its one index video format (hello and status)
    static final int SESSION_INTERVAL = 5;  // seconds between keepalives it asks for

    static final String SUCCESS = "Success";
    static final String IMPOSSIBLE = "ImpossibleError";
    private static final int TRANSFER_STEPS = 4;          // status polls until a file is ready
    private static final int CAPACITY_SECONDS = 2 * 3600; // its card holds two hours of video
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /** One recorded item: kind 'A' (AVCHD video), 'M' (MP4 video) or 'S' (still); still = duration -1. */
    private record Media(char kind, String date, int duration, int seed) {
    }

    /** A transfer being prepared for download. */
    static final class Transfer {
        final String path;
        final String contentType;
        final byte[] body;
        final boolean tooBig;
        int polls;

        Transfer(String path, String contentType, byte[] body, boolean tooBig) {
            this.path = path;
            this.contentType = contentType;
            this.body = body;
            this.tooBig = tooBig;
        }
    }

    final int camVer;
    final boolean wifiDirect;
    private String mode = MONITOR;
    private boolean recording;
    private long recordingSince;
    private int zoom;
    private String light = "OFF";
    private int battery = 5;
    private boolean ac;
    private boolean sleeping;
    private boolean manner;
    private boolean monitoring;
    private int monitorStarts;
    private int width = 640;
    private int height = 360;
    private int fps = 15;
    private final List<Media> media = new ArrayList<>();
    private Transfer transfer;
    private boolean locationCtrl;
    private final List<Map<String, Object>> fixes = new ArrayList<>();
    private final List<String> codes = new ArrayList<>();
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private Map<String, Object> lastPanTilt;
    private long version;    // counts status changes
    private int statusGen;   // bumped to end the open status streams
    private boolean stopped;

    Camera(int camVer, boolean wifiDirect) {
        this.camVer = camVer;
        this.wifiDirect = wifiDirect;
        ZonedDateTime t = ZonedDateTime.of(2024, 6, 1, 10, 0, 0, 0, ZoneId.systemDefault());
        add('A', t, 125);
        add('S', t.plusMinutes(20), -1);
        add('M', t.plusHours(1), 30);
        add('A', t.plusHours(2), 48);
        add('S', t.plusHours(3), -1);
        add('M', t.plusHours(4), 75);
        add('A', t.plusHours(5), 300);
        add('S', t.plusHours(6), -1);
    }

    private void add(char kind, ZonedDateTime when, int duration) {
        media.add(new Media(kind, RFC3339.format(when.truncatedTo(ChronoUnit.SECONDS)), duration, media.size() + 1));
    }

    private void changed() {
        version++;
        notifyAll();
    }

    static Map<String, Object> reply(String requested, String result, Map<String, Object> data) {
        Map<String, Object> r = Json.map("Requested", requested, "Result", result);
        if (data != null) {
            r.put("Data", data);
        }
        return r;
    }

    static boolean isIndex(String m) {
        return VIDEO_INDEX.equals(m) || VIDEO_INDEX_MP4.equals(m) || VIDEO_INDEX_IFRAME.equals(m) || STILL_INDEX.equals(m);
    }

    /** The Data of GetCamStatus, as CommandParser.getCameraStatus reads it. */
    synchronized Map<String, Object> status() {
        int used = 0;
        for (Media m : media) {
            used += m.duration > 0 ? m.duration : 5; // a still takes the room of 5 s of video
        }
        int left = Math.max(0, CAPACITY_SECONDS - used) / 60;
        return Json.map("CamMode", mode, "CamMotion", recording ? "Recording" : "Normal",
                "CamIndexVideoFormat", FORMAT, "AcExist", ac, "BatteryLevel", battery,
                "ZoomLevel", zoom, "HiDefinition", true, "PanExist", true, "Light", light,
                "IsSleepImageSensor", sleeping, "IsMannerMode", manner,
                "PowerType", ac ? "AC" : "Battery", "MediaType", "SD",
                "MediaRemains", String.format("%02dh%02dm", left / 60, left % 60));
    }

    synchronized Map<String, Object> command(Map<String, Object> req) {
        String name = Json.str(req.get("Command"), "Unknown");
        Map<String, Object> p = Json.object(req.get("Params"));
        requests.add(req);
        switch (name) {
            case "GetCamStatus":
                return reply(name, SUCCESS, status());
            case "MonitorStart":
                return monitorStart(p);
            case "MonitorStop":
                monitoring = false;
                return reply(name, SUCCESS, null);
            case "SetCamCtrl":
                return reply(name, control(Json.str(p.get("Ctrl"), "")), null);
            case "SetCamAutoCtrl": {
                String l = Json.str(p.get("Light"), "");
                if (!List.of("ON", "OFF", "AUTO").contains(l)) {
                    return reply(name, "RequestError", null);
                }
                light = l;
                changed();
                return reply(name, SUCCESS, null);
            }
            case "SetPTAction":
            case "SetPTPosition":
                lastPanTilt = Json.map("Command", name);
                lastPanTilt.putAll(p);
                return reply(name, SUCCESS, null);
            case "GetMediaTotal":
                return mediaTotal(name);
            case "GetMediaInfo":
                return mediaInfo(name, p);
            case "StartAvTransfer":
                return startTransfer(name, p);
            case "GetAvTransferStatus":
                return transferStatus(name);
            case "CancelAvTransfer":
                transfer = null;
                return reply(name, SUCCESS, null);
            case "SetCamCtrlLocation":
                locationCtrl = Json.bool(p.get("LocationCtrl"), false);
                return reply(name, SUCCESS, null);
            case "SetLocation":
                if (!locationCtrl) {
                    return reply(name, "SequenceError", null);
                }
                fixes.add(p);
                return reply(name, SUCCESS, null);
            default:
                return reply(name, "RequestError", null);
        }
    }

    private Map<String, Object> monitorStart(Map<String, Object> p) {
        if (isIndex(mode)) {
            return reply("MonitorStart", IMPOSSIBLE, null);
        }
        Map<String, Object> v = Json.object(p.get("Video"));
        width = (int) Json.num(v.get("Width"), 640);
        height = (int) Json.num(v.get("Height"), 360);
        fps = Math.max(1, (int) Json.num(v.get("FrameRate"), 15));
        monitoring = true;
        monitorStarts++;
        if (sleeping) { // starting the monitor wakes the image sensor
            sleeping = false;
            changed();
        }
        return reply("MonitorStart", SUCCESS, Json.map("Video", Json.map("Path", VIDEO_PATH),
                "Audio", Json.map("Path", AUDIO_PATH)));
    }

    /** Its own record button, as a hand on the camera presses it: starts or stops recording. */
    synchronized void pressRecord() {
        control(recording ? REC_STOP : REC_START);
        codes.remove(codes.size() - 1); // pressed, not received
    }

    /** Acts on one SetCamCtrl code and gives the Result. */
    private String control(String code) {
        codes.add(code);
        if (code.equals(TELE + END) || code.equals(WIDE + END)) {
            return SUCCESS; // the zoom stops where it is
        }
        String target = MODE_OF_CODE.get(code);
        if (target != null) {
            if (recording) {
                return IMPOSSIBLE;
            }
            setMode(target);
            return SUCCESS;
        }
        if (!List.of(REC_START, REC_STOP, SNAPSHOT, TELE, WIDE).contains(code)) {
            return "RequestError";
        }
        if (isIndex(mode)) {
            return IMPOSSIBLE;
        }
        switch (code) {
            case REC_START:
                if (!recording) {
                    recording = true;
                    recordingSince = System.currentTimeMillis();
                }
                break;
            case REC_STOP:
                if (recording) {
                    recording = false;
                    long ms = System.currentTimeMillis() - recordingSince;
                    // the shortest clip it writes lasts 2 s (the app takes 0 and 1 as broken)
                    add(MONITOR_MP4.equals(mode) ? 'M' : 'A', ZonedDateTime.now(), (int) Math.max(2, (ms + 999) / 1000));
                }
                break;
            case SNAPSHOT:
                add('S', ZonedDateTime.now(), -1);
                break;
            case TELE:
                zoom = Math.min(10, zoom + 1);
                break;
            default: // WIDE
                zoom = Math.max(0, zoom - 1);
        }
        changed();
        return SUCCESS;
    }

    /** The items listed in the current index mode, oldest first (IndexNum 1), or null. */
    private List<Media> list() {
        char kind = STILL_INDEX.equals(mode) ? 'S' : VIDEO_INDEX_MP4.equals(mode) ? 'M'
                : VIDEO_INDEX.equals(mode) || VIDEO_INDEX_IFRAME.equals(mode) ? 'A' : 0;
        if (kind == 0) {
            return null;
        }
        List<Media> l = new ArrayList<>();
        for (Media m : media) {
            if (m.kind == kind) {
                l.add(m);
            }
        }
        return l;
    }

    private Map<String, Object> mediaTotal(String name) {
        List<Media> l = list();
        if (l == null) {
            return reply(name, IMPOSSIBLE, null);
        }
        Map<String, Object> d = Json.map("TotalCount", l.size());
        if (!l.isEmpty()) {
            d.put("LastDate", l.get(l.size() - 1).date);
        }
        return reply(name, SUCCESS, d);
    }

    private Map<String, Object> mediaInfo(String name, Map<String, Object> p) {
        List<Media> l = list();
        if (l == null) {
            return reply(name, IMPOSSIBLE, null);
        }
        int start = (int) Json.num(p.get("StartIndexNum"), 1);
        int count = (int) Json.num(p.get("ReqCount"), 1);
        List<Object> items = new ArrayList<>();
        for (int n = Math.max(1, start); n < start + count && n <= l.size(); n++) {
            Media m = l.get(n - 1);
            items.add(Json.map("IndexNum", n, "DateTime", m.date, "Duration", m.duration));
        }
        return reply(name, SUCCESS, Json.map("MediaList", items));
    }

    private Map<String, Object> startTransfer(String name, Map<String, Object> p) {
        List<Media> l = list();
        if (l == null) {
            return reply(name, IMPOSSIBLE, null);
        }
        int n = (int) Json.num(p.get("IndexNum"), 0);
        if (n < 1 || n > l.size()) {
            return reply(name, "RequestError", null);
        }
        Media m = l.get(n - 1);
        boolean hd = "1280x720".equals(Json.str(p.get("Resolution"), "640x360"));
        String path = String.format("/transfer/%s%04d.%s", m.duration < 0 ? "IMG" : "MOV", n, m.duration < 0 ? "JPG" : "MP4");
        byte[] body;
        String type;
        if (m.duration < 0) {
            body = hd ? Frames.picture(1280, 720, m.seed) : Frames.picture(640, 360, m.seed);
            type = "image/jpeg";
        } else {
            int from = Math.max(0, (int) Json.num(p.get("StartTime"), 0));
            int secs = (int) Json.num(p.get("Duration"), 0);
            secs = secs > 0 ? Math.min(secs, m.duration - from) : m.duration - from;
            if (secs <= 0) {
                return reply(name, "RequestError", null);
            }
            body = Frames.mp4(secs, hd, Json.bool(p.get("ReducedSize"), false), m.seed);
            type = "video/mp4";
        }
        transfer = new Transfer(path, type, body, body.length > Json.num(p.get("FreeSpace"), Long.MAX_VALUE));
        return reply(name, SUCCESS, Json.map("RequestType", Json.str(p.get("RequestType"), type)));
    }

    private Map<String, Object> transferStatus(String name) {
        if (transfer == null) {
            return reply(name, "SequenceError", null);
        }
        if (transfer.tooBig) {
            return reply(name, "SizeError", null);
        }
        transfer.polls++;
        if (transfer.polls >= TRANSFER_STEPS) {
            return reply(name, SUCCESS, Json.map("ReadyStatus", true, "Path", transfer.path));
        }
        return reply(name, SUCCESS, Json.map("ReadyStatus", false,
                "ProgressNumerator", transfer.polls, "ProgressDenominator", TRANSFER_STEPS));
    }

    /** The prepared file at this path, once the transfer said it is ready; else null. */
    synchronized Transfer download(String path) {
        Transfer t = transfer;
        return t != null && t.path.equals(path) && t.polls >= TRANSFER_STEPS ? t : null;
    }

    /** The thumbnail JPEG of an item of the current index list, or null. */
    synchronized byte[] thumbnail(int index) {
        List<Media> l = list();
        return l == null || index < 1 || index > l.size() ? null : Frames.picture(160, 90, l.get(index - 1).seed);
    }

    // ---- streams

    /** Writes a status part now and on every change, until the stream is ended or the client leaves. */
    void pushStatus(OutputStream out, String boundary) throws IOException, InterruptedException {
        long seen = -1;
        int gen;
        synchronized (this) {
            gen = statusGen;
        }
        while (true) {
            byte[] part;
            synchronized (this) {
                while (!stopped && gen == statusGen && version == seen) {
                    wait();
                }
                if (stopped || gen != statusGen) {
                    return;
                }
                seen = version;
                part = Json.write(reply("GetCamStatus", SUCCESS, status())).getBytes(StandardCharsets.UTF_8);
            }
            Frames.part(out, boundary, "application/json", part);
        }
    }

    /** Writes live JPEG frames at the asked frame rate while the monitor runs. */
    void pushVideo(OutputStream out, String boundary) throws IOException, InterruptedException {
        long t0 = System.nanoTime();
        for (long n = 0; ; n++) {
            boolean mp4;
            boolean rec;
            int z;
            int w;
            int h;
            int rate;
            String l;
            synchronized (this) {
                if (!monitoring || stopped) {
                    return;
                }
                mp4 = MONITOR_MP4.equals(mode);
                rec = recording;
                z = zoom;
                l = light;
                w = width;
                h = height;
                rate = fps;
            }
            Frames.part(out, boundary, "image/jpeg", Frames.live(w, h, n, mp4, rec, z, l));
            long wait = (t0 + (n + 1) * 1_000_000_000L / rate - System.nanoTime()) / 1_000_000;
            if (wait > 0) {
                Thread.sleep(wait);
            }
        }
    }

    /** Writes 100 ms of sound per part while the monitor runs: 8 kHz for CamVer 1, else 16 kHz. */
    void pushAudio(OutputStream out, String boundary) throws IOException, InterruptedException {
        int rate = camVer == 1 ? 8000 : 16000;
        long t0 = System.nanoTime();
        for (long n = 0; monitoring(); n++) {
            Frames.part(out, boundary, "audio/L16;rate=" + rate + ";channels=1", Frames.tone(rate, rate / 10, n * rate / 10));
            long wait = (t0 + (n + 1) * 100_000_000L - System.nanoTime()) / 1_000_000;
            if (wait > 0) {
                Thread.sleep(wait);
            }
        }
    }

    synchronized int monitorStarts() {
        return monitorStarts;
    }

    synchronized boolean monitoring() {
        return monitoring && !stopped;
    }

    synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    // ---- what tests read and change

    synchronized void setMode(String m) {
        mode = m;
        if (isIndex(m)) {
            monitoring = false; // no live picture while it shows its index
        }
        changed();
    }

    synchronized void setPower(int batteryLevel, boolean onAc) {
        battery = batteryLevel;
        ac = onAc;
        if (recording && battery == 0 && !ac) {
            // The power fails while recording: the clip is left unfinished, its length unknown (0).
            recording = false;
            add(MONITOR_MP4.equals(mode) ? 'M' : 'A', ZonedDateTime.now(), 0);
        }
        changed();
    }

    synchronized void setSleeping(boolean asleep) {
        sleeping = asleep;
        if (asleep) {
            monitoring = false;
        }
        changed();
    }

    synchronized void setManner(boolean on) {
        manner = on;
        changed();
    }

    synchronized void endStatusStreams() {
        statusGen++;
        notifyAll();
    }

    synchronized boolean recording() {
        return recording;
    }

    synchronized List<Map<String, Object>> requests() {
        return new ArrayList<>(requests);
    }

    synchronized List<String> codes() {
        return new ArrayList<>(codes);
    }

    synchronized Map<String, Object> lastPanTilt() {
        return lastPanTilt == null ? null : new LinkedHashMap<>(lastPanTilt);
    }

    synchronized boolean locationCtrl() {
        return locationCtrl;
    }

    synchronized List<Map<String, Object>> fixes() {
        return new ArrayList<>(fixes);
    }
}
