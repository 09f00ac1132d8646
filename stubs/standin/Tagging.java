// Stand-in for the camera device, used by the tests and the start command; written from the
// app's callers (what the app sends and parses), not from the device.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /cgi-bin/vtag.cgi: teams, markers, the running game and its scores, as
 * TagCommandBuilder sends them and TagCommandParser reads the replies.
 */
final class Tagging {
    static final String MARKER_TYPES_REF = "marker-types";
    static final String TEAMS_REF = "teams";
    static final String SPORTS_REF = "sports";
    /** ms after a plain marker during which it takes no marker or score (specs marker-interval-limit). */
    static final int MARKER_INTERVAL_MS = 1000;

    private static final int GAME_START = 52;
    private static final int GAME_END = 50;
    private static final int SCORE = 70;
    private static final int CURRENT_SCORE = 20;
    private static final int CAPTION = 5;
    private static final int TIEBREAK_START = 91;
    private static final int TIEBREAK_END = 89;
    /** Plain marker tids: the app's mark types (TagTypes.MarkType) and TagWebApi.TID_CHECK. */
    private static final int[] MARKS = {3, 10, 35, 40, 56, 60, 65, 84, 96, 98};

    /** The game and its markers: copied whole before each putmk so rmprmk can put it back. */
    private static final class Game implements Cloneable {
        boolean started;
        String title;
        int[] gids = new int[0];
        int sportsId;
        int[] scores = new int[6]; // per layer: team 0, team 1
        boolean tiebreak;
        String caption;
        long lastMarkAt;

        Game copy() {
            try {
                Game g = (Game) clone();
                g.scores = scores.clone();
                return g;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private final Camera camera;
    private final List<Map<String, Object>> teams = new ArrayList<>();
    private int nextGid = 1;
    private int rev;
    private Game game = new Game();
    private Game undo;
    private final List<Map<String, Object>> log = new ArrayList<>();

    Tagging(Camera camera) {
        this.camera = camera;
    }

    private static Map<String, Object> ok(Object... vals) {
        return Json.map("ver", 1, "ret", "ok", "vals", Arrays.asList(vals));
    }

    private static Map<String, Object> error() {
        return Json.map("ver", 1, "ret", "error");
    }

    synchronized Map<String, Object> handle(Map<String, Object> req) {
        if (Json.num(req.get("ver"), -1) != 1) {
            return error();
        }
        List<Object> args = Json.array(req.get("args"));
        Map<String, Object> arg = args.isEmpty() ? null : Json.object(args.get(0));
        switch (Json.str(req.get("com"), "")) {
            case "specs":
                return ok(specs());
            case "state":
                return ok(state());
            case "getdoc":
                return args.isEmpty() || !TEAMS_REF.equals(args.get(0)) ? error()
                        : ok(Json.map("ver", 1, "rev", rev, "id", TEAMS_REF, "teams", new ArrayList<>(teams)));
            case "setteam":
                return arg == null ? error() : setTeam(arg);
            case "putmk":
                return arg == null ? error() : putMarker(arg);
            case "rmprmk":
                if (undo == null) {
                    return error();
                }
                game = undo;
                undo = null;
                log.remove(log.size() - 1);
                return ok();
            default:
                return error();
        }
    }

    private Map<String, Object> specs() {
        List<Object> commands = new ArrayList<>();
        for (String c : List.of("specs", "state", "getdoc", "setteam", "putmk", "rmprmk")) {
            commands.add(Json.map("com", c));
        }
        return Json.map("ver", 1, "default-marker-types-ref", MARKER_TYPES_REF,
                "default-teams-ref", TEAMS_REF, "default-sports-ref", SPORTS_REF,
                "marker-interval-limit", MARKER_INTERVAL_MS, "person-name-disp-len", 15,
                "team-name-disp-len", 12, "team-mbrs-disp-count", 24, "game-title-disp-len", 30,
                "commands-ver", 1, "commands", commands,
                "marker-types-refs", List.of(Json.map("tref", MARKER_TYPES_REF)),
                "priv", Json.map("caption-disp-len", 16));
    }

    /** The tids it would refuse now (the putmk args of state). */
    private List<Integer> unavailable() {
        boolean rec = camera.recording();
        boolean busy = System.currentTimeMillis() - game.lastMarkAt < MARKER_INTERVAL_MS;
        List<Integer> u = new ArrayList<>();
        for (int tid : MARKS) {
            if (!rec || busy) {
                u.add(tid);
            }
        }
        u.add(game.started ? GAME_START : GAME_END);
        for (int tid : new int[] {SCORE, CAPTION, TIEBREAK_START, TIEBREAK_END}) {
            if (!game.started || !rec || busy) {
                u.add(tid);
            }
        }
        return u;
    }

    private Map<String, Object> state() {
        List<Object> commands = new ArrayList<>();
        commands.add(Json.map("com", "putmk", "args", unavailable()));
        commands.add(Json.map("com", "setteam"));
        commands.add(Json.map("com", "getdoc"));
        if (undo != null) {
            commands.add(Json.map("com", "rmprmk"));
        }
        List<Object> markers = new ArrayList<>();
        if (game.started) {
            markers.add(Json.map("tid", GAME_START, "comment", game.title, "gids", game.gids.clone(),
                    "nprms", new int[] {game.sportsId}));
            markers.add(Json.map("tid", CURRENT_SCORE, "nprms", game.scores.clone()));
        }
        if (game.tiebreak) {
            markers.add(Json.map("tid", TIEBREAK_START));
        }
        if (game.caption != null) {
            markers.add(Json.map("tid", CAPTION, "comment", game.caption));
        }
        return Json.map("ver", 1, "tref", MARKER_TYPES_REF, "gref", TEAMS_REF, "pref", SPORTS_REF,
                "priv", Json.map("video-rec", camera.recording(), "dev-full", false, "dev-protect", false),
                "commands", commands, "markers", markers);
    }

    private Map<String, Object> setTeam(Map<String, Object> arg) {
        if (!(arg.get("names") instanceof List)) {
            return error();
        }
        int gid = (int) Json.num(arg.get("gid"), 0);
        Map<String, Object> old = team(gid);
        if (arg.containsKey("gid") && old == null) {
            return error();
        }
        if (old == null) {
            gid = nextGid++;
        } else {
            teams.remove(old);
        }
        Map<String, Object> t = Json.map("gid", gid, "names", arg.get("names"), "color", Json.str(arg.get("color"), ""));
        if (arg.get("mbrs") instanceof List) {
            t.put("mbrs", arg.get("mbrs"));
        }
        teams.add(t);
        rev++;
        return ok(gid);
    }

    private Map<String, Object> team(int gid) {
        for (Map<String, Object> t : teams) {
            if (Json.num(t.get("gid"), -1) == gid) {
                return t;
            }
        }
        return null;
    }

    private Map<String, Object> putMarker(Map<String, Object> arg) {
        int tid = (int) Json.num(arg.get("tid"), -1);
        if (tid < 0 || unavailable().contains(tid)) {
            return error();
        }
        Game before = game.copy();
        Game g = game.copy();
        switch (tid) {
            case GAME_START: {
                int[] gids = Json.ints(arg.get("gids"));
                if (gids.length != 2 || gids[0] == gids[1] || team(gids[0]) == null || team(gids[1]) == null) {
                    return error();
                }
                int[] prms = Json.ints(arg.get("nprms"));
                g = new Game();
                g.started = true;
                g.title = Json.str(arg.get("comment"), "");
                g.gids = gids;
                g.sportsId = prms.length > 0 ? prms[0] : 0;
                g.lastMarkAt = game.lastMarkAt;
                break;
            }
            case GAME_END:
                g = new Game();
                g.lastMarkAt = game.lastMarkAt;
                break;
            case SCORE:
                if (!score(g, Json.ints(arg.get("gids")), Json.ints(arg.get("nprms")))) {
                    return error();
                }
                break;
            case CAPTION:
                g.caption = Json.str(arg.get("comment"), "");
                break;
            case TIEBREAK_START:
                g.tiebreak = true;
                break;
            case TIEBREAK_END:
                g.tiebreak = false;
                break;
            default:
                g.lastMarkAt = System.currentTimeMillis();
        }
        game = g;
        undo = before;
        log.add(new LinkedHashMap<>(arg));
        return ok();
    }

    /**
     * tid 70. One gid: nprms are that team's increments for layers 1..3 (TagCommandBuilder
     * .java:224-255); in tennis (sports ids 3001-4000) a game or set won clears the layers below
     * it for both teams, as TagRuler counts. Two gids: nprms [d0,d1] are layer-1 increments;
     * [0,0,p0,p1,s0,s1] set layer 1 to p and add s to layer 2, which is what the edit dialog means
     * (TagScoreBoardView.java:561-580).
     */
    private static boolean score(Game g, int[] gids, int[] p) {
        if (!g.started || gids.length < 1 || gids.length > 2) {
            return false;
        }
        int[] side = new int[gids.length];
        for (int k = 0; k < gids.length; k++) {
            side[k] = gids[k] == g.gids[0] ? 0 : gids[k] == g.gids[1] ? 1 : -1;
            if (side[k] < 0) {
                return false;
            }
        }
        int[] s = g.scores;
        if (gids.length == 1) {
            int top = -1;
            for (int layer = 0; layer < Math.min(3, p.length); layer++) {
                if (p[layer] != 0) {
                    s[2 * layer + side[0]] = Math.max(0, s[2 * layer + side[0]] + p[layer]);
                    top = layer;
                }
            }
            if (g.sportsId >= 3001 && g.sportsId <= 4000) {
                Arrays.fill(s, 0, Math.max(0, 2 * top), 0);
            }
        } else if (p.length == 2) {
            s[side[0]] = Math.max(0, s[side[0]] + p[0]);
            s[side[1]] = Math.max(0, s[side[1]] + p[1]);
        } else if (p.length == 6) {
            s[side[0]] = Math.max(0, p[2]);
            s[side[1]] = Math.max(0, p[3]);
            s[2 + side[0]] = Math.max(0, s[2 + side[0]] + p[4]);
            s[2 + side[1]] = Math.max(0, s[2 + side[1]] + p[5]);
        } else {
            return false;
        }
        return true;
    }

    // ---- what tests read

    synchronized int[] scores() {
        return game.scores.clone();
    }

    synchronized List<Map<String, Object>> markers() {
        return new ArrayList<>(log);
    }

    synchronized List<Map<String, Object>> teams() {
        return new ArrayList<>(teams);
    }
}
