/*
 * Checks, with no camera involved, the request arrays TagCommandBuilder makes, each path, JSON
 * body and content type at positions 0, 1 and 2, the DataBundle values TagCommandParser reads from
 * replies, and the one-at-a-time running of TagSerialTask. Helpers unwrap a putmk body to its
 * single marker and wrap marker JSON in an ok reply, so each test states only the part it checks.
 * Robolectric supplies the main Looper that the serial test idles.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvetro.wireless_sync.middle.webapi.TagCommandBuilder;
import com.renvetro.wireless_sync.middle.webapi.TagCommandParser;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.TagSerialTask;
import com.renvetro.wireless_sync.platform.http.TagSerialTask.NextAction;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * What the vtag commands carry (TagCommandBuilder), what the app reads from the replies, and that
 * they go one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class TagCommandTest {

    /** The marker a putmk command puts, after checking its path, type and envelope. */
    private static JSONObject marker(String[] post) throws Exception {
        // A putmk request goes to vtag.cgi as JSON, body version 1, with the marker as the first
        // element of args.
        assertEquals("/cgi-bin/vtag.cgi", post[0]);
        assertEquals("application/json", post[2]);
        JSONObject body = new JSONObject(post[1]);
        assertEquals(1, body.getInt("ver"));
        assertEquals("putmk", body.getString("com"));
        return body.getJSONArray("args").getJSONObject(0);
    }

    /**
     * Compares the parameter array as its JSON text, so "[0,1]" stands for both length and values.
     */
    private static String nprms(String[] post) throws Exception {
        return marker(post).getJSONArray("nprms").toString();
    }

    private static DataBundle state(String vals) {
        // Wraps the given vals in an ok reply of version 1 and reads them as state.
        return new TagCommandParser("{\"ver\":1,\"ret\":\"ok\",\"vals\":[" + vals + "]}").getStateData();
    }

    @Test
    public void scoresGoAsPerTeamIncrementsLaidOutAsTheStateKeepsThem() throws Exception {
        // The first argument sets the nprms length and where the increment lands: 1 gives [2], 2
        // gives [0,1] and 3 gives [0,0,1].
        JSONObject add = marker(TagCommandBuilder.toStringPutAddScore(1, 7, 2, 0, 0));
        assertEquals(70, add.getInt("tid"));
        assertEquals("[7]", add.getJSONArray("gids").toString());
        assertEquals("[2]", add.getJSONArray("nprms").toString());
        assertEquals("[0,1]", nprms(TagCommandBuilder.toStringPutAddScore(2, 7, 0, 1, 0)));
        assertEquals("[0,0,1]", nprms(TagCommandBuilder.toStringPutAddScore(3, 7, 0, 0, 1)));
        // Arguments as traced: kind, first team id, its sets, its points, second team id, its
        // sets, its points; kind 1 sends only the points of both teams.
        JSONObject edit = marker(TagCommandBuilder.toStringPutEditScore(1, 3, 0, 2, 4, 0, -1));
        assertEquals("[3,4]", edit.getJSONArray("gids").toString());
        assertEquals("[2,-1]", edit.getJSONArray("nprms").toString());
        // with sets: two zeros, the points of both teams, then the sets of both teams
        assertEquals("[0,0,-3,2,1,0]", nprms(TagCommandBuilder.toStringPutEditScore(2, 3, 1, -3, 4, 0, 2)));
    }

    @Test
    public void theGameStartCarriesTitleTeamsAndRuleAndUndoTakesNoArguments() throws Exception {
        // Game start sends tid 52, the title as comment, both team ids and the rule number as the
        // only parameter.
        JSONObject start = marker(TagCommandBuilder.toStringPutGameStart(3097, "Cup final", 3, 4));
        assertEquals(52, start.getInt("tid"));
        assertEquals("Cup final", start.getString("comment"));
        assertEquals("[3,4]", start.getJSONArray("gids").toString());
        assertEquals("[3097]", start.getJSONArray("nprms").toString());
        // Undo is rmprmk with no args member at all.
        JSONObject undo = new JSONObject(TagCommandBuilder.toStringUndo()[1]);
        assertEquals("rmprmk", undo.getString("com"));
        assertFalse(undo.has("args"));
    }

    @Test
    public void theStateGivesTheGameItsScoresAndWhichButtonsTheCameraTakes() {
        // Marker 52 gives the game, its title, teams and sport id; marker 20 gives the scores;
        // marker 5 gives the caption; video-rec comes from priv.
        DataBundle s = state("{\"ver\":1,\"priv\":{\"video-rec\":true},"
                + "\"commands\":[{\"com\":\"putmk\",\"args\":[52,10]},{\"com\":\"rmprmk\"}],"
                + "\"markers\":[{\"tid\":52,\"comment\":\"Cup final\",\"gids\":[3,4],\"nprms\":[3040]},"
                + "{\"tid\":20,\"nprms\":[1,2,3,4,0,1]},{\"tid\":91},{\"tid\":5,\"comment\":\"Half time\"}]}");
        assertTrue(s.getBool("video-rec"));
        assertTrue(s.getBool("isGameStarted"));
        assertEquals("Cup final", s.getString("gameTitle"));
        assertArrayEquals(new int[] {3, 4}, s.getIntArray("gids"));
        assertEquals(3040, s.getInt("sportsId"));
        assertArrayEquals(new int[] {1, 2, 3, 4, 0, 1}, s.getIntArray("scores"));
        assertTrue(s.getBool("isTiebreak"));
        assertEquals("Half time", s.getString("captionComment"));
        // rmprmk in the command list turns undo on.
        assertTrue(s.getBool("isUndoEnabled"));
        assertFalse(s.getBool("isMarkEnabled")); // tid 10 listed: no marks now
        // With tids 52 and 10 listed in putmk's arguments, game start and marks are off while end,
        // score and caption stay on.
        assertFalse(s.getBool("isGameStartEnabled"));
        assertTrue(s.getBool("isGameEndEnabled"));
        assertTrue(s.getBool("isScoreEnabled"));
        assertTrue(s.getBool("isCaptionEnabled"));
        DataBundle idle = state("{\"ver\":1,\"commands\":[{\"com\":\"getdoc\"}],\"markers\":[]}");
        assertFalse(idle.getBool("isGameStarted"));
        assertFalse(idle.getBool("isUndoEnabled"));
        assertFalse(idle.getBool("isGameStartEnabled")); // no putmk offered at all
    }

    @Test
    public void teamTableTeamIdsAndSpecsAreReadAndAFailedReplyGivesNothing() {
        // Per-team values are keyed by the team id, as in "names.3"; the apostrophe in the name
        // comes back unchanged.
        DataBundle table = new TagCommandParser("{\"ver\":1,\"ret\":\"ok\",\"vals\":[{\"ver\":1,\"rev\":2,\"id\":\"teams\","
                + "\"teams\":[{\"gid\":3,\"names\":[\"O'Neil\"],\"color\":\"navy\",\"mbrs\":[{\"name\":\"Ann\"}]}]}]}").getTeamTableData();
        assertArrayEquals(new int[] {3}, table.getIntArray("gids"));
        assertArrayEquals(new String[] {"O'Neil"}, table.getStringArray("names.3"));
        assertEquals("navy", table.getString("color.3"));
        assertArrayEquals(new String[] {"Ann"}, table.getStringArray("mbrs.3"));
        // A team id reply is a bare number list, read as gids.
        assertArrayEquals(new int[] {5}, new TagCommandParser("{\"ver\":1,\"ret\":\"ok\",\"vals\":[5]}").getTeamIdData().getIntArray("gids"));
        DataBundle specs = new TagCommandParser("{\"ver\":1,\"ret\":\"ok\",\"vals\":[{\"ver\":1,"
                + "\"default-teams-ref\":\"teams\",\"marker-interval-limit\":1000}]}").getSpecsData();
        assertEquals("teams", specs.getString("default-teams-ref"));
        assertEquals(1000, specs.getInt("marker-interval-limit"));
        // A reply with ret error is no success and yields no state.
        TagCommandParser refused = new TagCommandParser("{\"ver\":1,\"ret\":\"error\"}");
        assertFalse(refused.isSuccess());
        assertNull(refused.getStateData());
    }

    @Test
    public void aRunThePollingThreadPostedLeavesARunTheUserStartedMeanwhileAlone() throws Exception {
        int[] asked = {0};
        // Each call to onRequest counts and returns Wait.
        TagSerialTask.Task task = new TagSerialTask.Task() {
            public NextAction onRequest() {
                asked[0]++;
                return NextAction.Wait;
            }

            public void onResponsed(boolean result, DataBundle data) {
            }

            public void onErrorResponsed(int error, int code) {
            }
        };
        TagSerialTask serial = new TagSerialTask();
        // The same task is queued twice, copied into a mutable ArrayList.
        serial.pushTaskList(new ArrayList<>(List.of(task, task)));
        // One execute runs on its own thread and finishes before the main thread calls execute.
        Thread poll = new Thread(serial::execute);
        poll.start();
        poll.join();
        assertEquals(NextAction.Wait, serial.execute());
        // Idling the main Looper runs any work posted to it before the count is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Two queued entries and two execute calls still give one request.
        assertEquals(1, asked[0]);
    }
}
