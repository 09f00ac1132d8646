// Stand-in for the camera device, used by the tests and the start command; written from the
// app's callers (what the app sends and parses), not from the device.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera on loopback: an HTTP server for the app's requests and, when asked, a UDP responder
 * for its discovery search. Options: --port N, --discovery ADDR, --camver N,
 * --wifidirect true|false, --user U --password P, --session-error.
 */
public final class CameraStandIn {
    /** The start of the search command that CommandBuilder.toStringSearch builds. */
    static final String SEARCH_PREFIX = "Search_";
    static final int DISCOVERY_PORT = 7872;
    private static final String COOKIE = "SID";

    private final Camera camera;
    private final Tagging tagging;
    private final HttpServer server;
    private final ExecutorService pool;
    private final String user;
    private final String password;
    private final boolean sessionError;
    private DatagramSocket discovery;
    private volatile boolean answerDiscovery = true;
    private volatile boolean keepaliveFailing;
    private volatile boolean lightExist = true;
    private String session;

    private CameraStandIn(Map<String, String> o) throws IOException {
        camera = new Camera(Integer.parseInt(o.getOrDefault("camver", "1")), Boolean.parseBoolean(o.get("wifidirect")));
        tagging = new Tagging(camera);
        user = o.get("user");
        password = o.getOrDefault("password", "");
        sessionError = o.containsKey("session-error");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(o.getOrDefault("port", "0"))), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (o.containsKey("discovery")) {
            startDiscovery(InetAddress.getByName(o.get("discovery")));
        }
    }

    /** Starts the camera in this process with the given options. */
    public static CameraStandIn start(String... args) throws IOException {
        Map<String, String> o = new HashMap<>();
        for (int k = 0; k < args.length; k++) {
            String name = args[k].startsWith("--") ? args[k].substring(2) : "";
            switch (name) {
                case "session-error":
                    o.put(name, "true");
                    break;
                case "port": case "discovery": case "camver": case "wifidirect": case "user": case "password":
                    if (k + 1 >= args.length) {
                        throw new IllegalArgumentException("no value for " + args[k]);
                    }
                    o.put(name, args[++k]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[k]);
            }
        }
        return new CameraStandIn(o);
    }

    /** Runs the camera until the process is killed. */
    public static void main(String[] args) throws Exception {
        CameraStandIn c = start(args);
        System.out.println(c.url());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        camera.stop();
        server.stop(0);
        if (discovery != null) {
            discovery.close();
        }
        pool.shutdownNow();
    }

    // ---- discovery

    private void startDiscovery(InetAddress address) throws IOException {
        discovery = new DatagramSocket(null);
        discovery.setReuseAddress(true);
        discovery.bind(new InetSocketAddress(address, DISCOVERY_PORT));
        DatagramSocket in = discovery;
        DatagramSocket out = new DatagramSocket();
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            try (out) {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    in.receive(p);
                    String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
                    Object req;
                    try {
                        req = Json.parse(text);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    Object command = Json.object(req).get("Command");
                    if (answerDiscovery && command instanceof String && ((String) command).startsWith(SEARCH_PREFIX)) {
                        // The reply names the search it answers.
                        byte[] reply = Json.write(Json.map("Requested", command, "Result", Camera.SUCCESS,
                                "Data", Json.map("Host", "127.0.0.1", "Port", port(), "Scheme", "http",
                                        "WiFiDirect", camera.wifiDirect))).getBytes(StandardCharsets.ISO_8859_1);
                        out.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "standin-discovery");
        t.setDaemon(true);
        t.start();
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (user != null && !authorized(ex)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
                ex.sendResponseHeaders(401, -1);
                return;
            }
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/start.php": // HEAD: session start; GET: keepalive (the SessionPath)
                    if ("GET".equals(ex.getRequestMethod()) && keepaliveFailing) {
                        ex.sendResponseHeaders(503, -1);
                        return;
                    }
                    synchronized (this) {
                        if (session == null) {
                            session = UUID.randomUUID().toString().replace("-", "");
                        }
                        ex.getResponseHeaders().set("Set-Cookie", COOKIE + "=" + session + "; path=/");
                    }
                    ex.sendResponseHeaders(200, -1);
                    return;
                case "/php/session_finish.php":
                    synchronized (this) {
                        session = null;
                    }
                    ex.sendResponseHeaders(200, -1);
                    return;
                case "/cgi-bin/hello.cgi":
                    send(ex, sessionError ? Camera.reply("GetCamFeature", "SessionError", null)
                            : Camera.reply("GetCamFeature", Camera.SUCCESS, Json.map(
                            "CamVer", camera.camVer, "StatusPath", Camera.STATUS_PATH,
                            "ThumbnailPath", Camera.THUMBNAIL_PATH, "IndexVideoFormat", List.of(Camera.FORMAT),
                            "WiFiDirect", camera.wifiDirect, "SessionInterval", Camera.SESSION_INTERVAL,
                            "SessionPath", Camera.SESSION_PATH, "LightExist", lightExist)));
                    return;
                case "/cgi-bin/cmd.cgi":
                case "/cgi-bin/vtag.cgi": {
                    Object req;
                    try {
                        req = Json.parse(body(ex));
                    } catch (IllegalArgumentException e) {
                        ex.sendResponseHeaders(400, -1);
                        return;
                    }
                    Map<String, Object> m = Json.object(req);
                    send(ex, path.equals("/cgi-bin/cmd.cgi") ? camera.command(m) : tagging.handle(m));
                    return;
                }
                case Camera.STATUS_PATH:
                    stream(ex, "statusboundary", 'S');
                    return;
                case Camera.VIDEO_PATH:
                    stream(ex, "frameboundary", 'V');
                    return;
                case Camera.AUDIO_PATH:
                    stream(ex, "soundboundary", 'A');
                    return;
                case Camera.THUMBNAIL_PATH: {
                    String q = ex.getRequestURI().getQuery();
                    int index = -1;
                    for (String kv : q == null ? new String[0] : q.split("&")) {
                        if (kv.startsWith("index=")) {
                            index = Integer.parseInt(kv.substring(6));
                        }
                    }
                    send(ex, camera.thumbnail(index), "image/jpeg");
                    return;
                }
                default:
                    Camera.Transfer t = camera.download(path);
                    send(ex, t == null ? null : t.body, t == null ? null : t.contentType);
            }
        } catch (NumberFormatException e) {
            ex.sendResponseHeaders(400, -1);
        } catch (InterruptedException | IOException e) {
            // the client went away or the camera stopped
        } finally {
            ex.close();
        }
    }

    private boolean authorized(HttpExchange ex) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        return expected.equals(ex.getRequestHeaders().getFirst("Authorization"));
    }

    /** The request body, read in the charset it names; the app's StringEntity sends ISO-8859-1. */
    private static String body(HttpExchange ex) throws IOException {
        Charset cs = StandardCharsets.ISO_8859_1;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("charset=")) {
            cs = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).trim());
        }
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), cs);
        }
    }

    private static void send(HttpExchange ex, Map<String, Object> reply) throws IOException {
        send(ex, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    /** A multipart/x-mixed-replace response that lasts as long as its stream. */
    private void stream(HttpExchange ex, String boundary, char kind) throws IOException, InterruptedException {
        if (kind != 'S' && !camera.monitoring()) {
            ex.sendResponseHeaders(503, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + boundary);
        ex.sendResponseHeaders(200, 0);
        if (kind == 'S') {
            camera.pushStatus(ex.getResponseBody(), boundary);
        } else if (kind == 'V') {
            camera.pushVideo(ex.getResponseBody(), boundary);
        } else {
            camera.pushAudio(ex.getResponseBody(), boundary);
        }
    }

    // ---- what tests read and change, as the camera itself sees it

    /** The GetCamStatus Data it pushes now (CamMode, CamMotion, Light, ZoomLevel, BatteryLevel, ...). */
    public Map<String, Object> status() {
        return camera.status();
    }

    /** Switches its mode, as its own dial would (any CamMode string, e.g. "StillImageIndex"). */
    public void setMode(String camMode) {
        camera.setMode(camMode);
    }

    /** Battery level 0..5, and whether it runs on AC; level 0 without AC while recording leaves a broken clip. */
    public void setPower(int batteryLevel, boolean onAc) {
        camera.setPower(batteryLevel, onAc);
    }

    /** Puts the image sensor to sleep (the live picture stops) or wakes it. */
    public void setSleepImageSensor(boolean asleep) {
        camera.setSleeping(asleep);
    }

    /** Presses its own record button: recording starts, or stops as RecStop would stop it. */
    public void pressRecord() {
        camera.pressRecord();
    }

    public void setMannerMode(boolean on) {
        camera.setManner(on);
    }

    /** Every SetCamCtrl code received, in order. */
    public List<String> controlCodes() {
        return camera.codes();
    }

    /** Every command of POST /cgi-bin/cmd.cgi received, in order: "Command" and its "Params". */
    public List<Map<String, Object>> requests() {
        return camera.requests();
    }

    /** The last SetPTAction or SetPTPosition: "Command" plus its Params; null if none. */
    public Map<String, Object> lastPanTilt() {
        return camera.lastPanTilt();
    }

    /** Whether its monitor runs (MonitorStart taken, no MonitorStop since). */
    public boolean isMonitoring() {
        return camera.monitoring();
    }

    /** How many MonitorStart it took. */
    public int monitorStarts() {
        return camera.monitorStarts();
    }

    /** Whether it has a light (hello's LightExist), for the connections after this. */
    public void setLightExist(boolean exists) {
        lightExist = exists;
    }

    public boolean locationControl() {
        return camera.locationCtrl();
    }

    /** The Params of every SetLocation it took (Valid, Latitude, Longitude, Altitude, Speed, Course). */
    public List<Map<String, Object>> locationFixes() {
        return camera.fixes();
    }

    /** Ends the open status streams, as a camera dropping the app would. */
    public void endStatusStreams() {
        camera.endStatusStreams();
    }

    /** While true, the keepalive GET of the SessionPath answers 503. */
    public void setKeepaliveFailing(boolean failing) {
        keepaliveFailing = failing;
    }

    public void setDiscoveryAnswering(boolean answering) {
        answerDiscovery = answering;
    }

    /** The game's scores: layers 1..3, team 0 then team 1 in each. */
    public int[] scores() {
        return tagging.scores();
    }

    /** Every putmk marker it kept, in order (rmprmk takes the last one away). */
    public List<Map<String, Object>> markers() {
        return tagging.markers();
    }

    /** Its team table: gid, names, color, mbrs. */
    public List<Map<String, Object>> teams() {
        return tagging.teams();
    }
}
