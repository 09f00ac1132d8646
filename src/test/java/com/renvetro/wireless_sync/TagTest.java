/*
 * Drives the app's scoring screens under Robolectric against a camera that open() starts for each
 * test and closeScreenAndCamera() stops. open() connects directly, waits for the monitor and opens
 * the scoreboard or the mark screen from its footer. The helpers then click and wait through the
 * AppHost rule and check both the views and what the camera recorded: markers, registered teams,
 * the six-value score array, control codes and status. Most scoreboard tests go open, optional
 * board change, record, startGame, then taps, because tap() and option() wait for the score table
 * button to turn on as the sign that the camera's new state has been applied.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.wireless_sync.platform.widget.TagScoreImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraStandIn;

/** Sports scoring: the scoreboard, the mark screen and the scoring settings. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /**
     * These are the score layers of a team board's TagScoreImageView: in these tests L1 carries
     * points and L2 carries sets or tennis games, while L3 is only checked for visibility on the
     * tennis board.
     */
    private static final int L1 = R.id.TagScoreImageView_ScoreL1;
    private static final int L2 = R.id.TagScoreImageView_ScoreL2;
    private static final int L3 = R.id.TagScoreImageView_ScoreL3;

    /**
     * Every test works its screens through this rule: clicks, list rows, dialog buttons, back,
     * rotation, and the until/await waits with their time limits.
     */
    @Rule
    public final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); it stays null if the camera never started, which the teardown checks.
     */
    private CameraStandIn cam;

    /** Closes the screen on top, so that its polling stops with this test. */
    @After
    public void closeScreenAndCamera() {
        // The screen is finished and the host stepped so the finish is processed; only then is the
        // camera stopped.
        if (host.top() != null) host.top().finish();
        host.step();
        if (cam != null) cam.stop();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Connected directly to a C3 camera, the app shows the monitor, whose footer opens the screen. */
    private void open(Class<? extends Activity> screen) throws Exception {
        // The discovery address comes from a system property set outside the test, and the flags
        // set up the Wi-Fi Direct connection that the direct button below uses.
        cam = CameraStandIn.start("--discovery", System.getProperty("discovery.address"),
                "--wifidirect", "true", "--camver", "3");
        host.toTopScreen();
        host.click(R.id.top_btn_direct);
        host.await(MonitorActivity.class, 10000);
        // Only the scoreboard and the mark screen can be reached here, because every other class
        // takes the mark button.
        host.click(screen == TagScoreBoardActivity.class ? R.id.monitor_footer_ibtn_score : R.id.monitor_footer_ibtn_mark);
        host.await(screen, 3000);
        if (screen == TagScoreBoardActivity.class) {
            // Game start turns on only once the scoreboard holds the camera's state, so later
            // steps never act on an empty board.
            assertTrue(host.until(() -> host.view(R.id.ImageButton_GameStart).isEnabled(), 5000));
        }
    }

    private View board(int team) {
        // Team 0 is the first board, and any other team number gives the second.
        return host.view(team == 0 ? R.id.TagTeamBoardView_TeamBoard00 : R.id.TagTeamBoardView_TeamBoard01);
    }

    private int shown(int team, int layer) {
        // Reads the value a layer currently draws; assertShown explains why it is polled.
        return ((TagScoreImageView) board(team).findViewById(layer)).getScore();
    }

    /** Waits for the board's roll-up to show the value, then compares. */
    private void assertShown(int expected, int team, int layer) {
        // The wait's result is not checked, so on a timeout the assertEquals below fails and its
        // message carries both values.
        host.until(() -> shown(team, layer) == expected, 2000);
        assertEquals(expected, shown(team, layer));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // The search is depth-first with the parent before its children, and it returns the first
        // match, the root itself if it matches, or null. The instanceof check in the loop
        // condition keeps plain views from being treated as groups.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** Types into the text field of the dialog showing now and presses its OK. */
    private void type(int fieldId, String text) {
        ((TextView) host.dialog().findViewById(fieldId)).setText(text);
        // The field is looked up in the dialog showing at that moment, so a text dialog must be
        // open; OK is pressed only after the text is set.
        host.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The board's option list (its score table button), then row n of it. */
    private void option(int n) {
        // Rows as these tests use them: 0 the sport menu (the score correction once a game runs),
        // 1 the team or player selection (the caption box once a team game runs), 2 the team or
        // player list, 3 the game title.
        View table = board(0).findViewById(R.id.Button_ScoreTable);
        assertTrue(host.until(table::isEnabled, 5000)); // on once the camera's state is in
        host.click(table);
        host.item(n);
    }

    private void boardType(int which) {
        // In the sport menu, row 1 gives the board without sets and row 2 gives tennis, as the
        // tests below show.
        option(0);
        host.item(which);
    }

    /** Taps a scoreboard control and waits until the camera's next state has set the buttons. */
    private void tap(View v) {
        host.click(v);
        assertTrue(host.until(() -> board(0).findViewById(R.id.Button_ScoreTable).isEnabled(), 5000));
    }

    private void addPoint(int team) {
        // TagPointButton01 adds one point, so two calls for team 0 leave the camera's point count
        // for team 0 at 2.
        tap(board(team).findViewById(R.id.TagPointButton01));
    }

    private void record() {
        host.click(R.id.ImageButton_Rec);
        // The wait is on the camera's reported CamMotion rather than on a view, so later tags find
        // the camera recording.
        assertTrue(host.until(() -> "Recording".equals(cam.status().get("CamMotion")), 5000));
    }

    private void startGame() {
        host.click(R.id.ImageButton_GameStart);
        // The End button turning on shows that the start went through; a later test checks that
        // Start turns off at the same time.
        assertTrue(host.until(() -> host.view(R.id.ImageButton_GameEnd).isEnabled(), 5000));
    }

    private Map<String, Object> lastMarker() {
        List<Map<String, Object>> m = cam.markers();
        // Markers come in the order the camera stored them, and get(size - 1) throws on an empty
        // list, so this is called only after some marker exists.
        return m.get(m.size() - 1);
    }

    @Test
    public void openingTheScoreboardLoadsTheCameraAndShowsTheWallpaperChosenInTheSettings() throws Exception {
        open(TagScoreBoardActivity.class);
        assertEquals("TEAM01", text(board(0), R.id.TextView_TeamName));
        assertEquals("TEAM02", text(board(1), R.id.TextView_TeamName));
        host.click(R.id.ImageButton_ScoreSetting);
        host.await(TagSettingTopActivity.class, 2000);
        host.item(2);
        host.item(3);
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        // Row 2 of the settings top screen and row 3 of its list pick the wallpaper, and
        // back_score04_p is the resource the board background was created from after returning.
        assertEquals(R.drawable.back_score04_p, shadowOf(host.view(R.id.TagScoreBoardView_Main).getBackground()).getCreatedFromResId());
        host.run(1500);
        // No dialog appears after the board reloads.
        assertNull(host.dialog());
    }

    @Test
    public void theSportMenuSwitchesTheBoardBetweenSetsNoSetsAndTennis() throws Exception {
        open(TagScoreBoardActivity.class);
        // Team 0's set adder shows only on the board with sets, the board shown at open.
        assertTrue(board(0).findViewById(R.id.ImageButton_SetAdd).isShown());
        boardType(2);
        // Tennis swaps the team names for the default players P01 and P02.
        assertEquals("P01", text(board(0), R.id.TextView_TeamName));
        assertEquals("P02", text(board(1), R.id.TextView_TeamName));
        assertTrue(board(0).findViewById(R.id.ImageView_TennisGameTitle).isShown());
        assertTrue(board(0).findViewById(L3).isShown());
        boardType(1);
        assertEquals("TEAM01", text(board(0), R.id.TextView_TeamName));
        // Without sets the set/game counters are hidden, and the point buttons stop after the
        // third.
        assertFalse(board(0).findViewById(R.id.LinearLayout_SetGameCount).isShown());
        assertTrue(board(0).findViewById(R.id.TagPointButton03).isShown());
        assertFalse(board(0).findViewById(R.id.TagPointButton04).isShown());
    }

    @Test
    public void theTennisPlayersArePickedForDoubles() throws Exception {
        open(TagScoreBoardActivity.class);
        boardType(2);
        option(1);
        AlertDialog select = (AlertDialog) host.dialog();
        host.click(select.findViewById(R.id.RadioButton_Doubles));
        host.click(select.findViewById(R.id.Button_TeamName02));
        host.item(1); // P02, already the other side's player
        // OK stays off while one player would be on both sides.
        assertFalse(select.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        host.click(select.findViewById(R.id.Button_TeamName01));
        // Picking row 2 for the other button clears the clash, giving P01&P02 against P03&P04.
        host.item(2);
        host.click(select.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("P01&P02", text(board(0), R.id.TextView_TeamName));
        assertEquals("P03&P04", text(board(1), R.id.TextView_TeamName));
        // A player on the board who is deleted gives the place to one not on it.
        option(2);
        host.await(TagSettingPlayerListActivity.class, 2000);
        // The added player becomes P05, the fifth row of the list, at index 4.
        host.click(R.id.ImageButton_Add); // P05
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        option(1);
        select = (AlertDialog) host.dialog();
        host.click(select.findViewById(R.id.Button_TeamName01));
        // Row 4 is the new P05, which takes the first place on side 2.
        host.item(4);
        host.click(select.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("P01&P02", text(board(0), R.id.TextView_TeamName));
        assertEquals("P05&P04", text(board(1), R.id.TextView_TeamName));
        option(2);
        host.await(TagSettingPlayerListActivity.class, 2000);
        host.item(4);
        host.await(TagSettingPlayerInfoActivity.class, 2000);
        // P05 is deleted while it is still on the board.
        host.click(R.id.Button_Delete);
        host.await(TagSettingPlayerListActivity.class, 2000);
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        // P03 takes back the place P05 held.
        assertEquals("P03&P04", text(board(1), R.id.TextView_TeamName));
    }

    @Test
    public void teamsAreAddedNamedColouredAndDeletedAndANameKeepsItsApostrophe() throws Exception {
        open(TagScoreBoardActivity.class);
        option(2);
        host.await(TagSettingTeamListActivity.class, 2000);
        host.click(R.id.ImageButton_Add);
        // Add and then row 2 open the new third team's info screen.
        host.item(2);
        host.await(TagSettingTeamInfoActivity.class, 2000);
        // Row 0 of the info screen edits the name and row 1 the colour.
        host.item(0);
        // The apostrophe must come back unchanged both in the list and on the board.
        type(R.id.EditText_InputText, "O'Neil");
        host.item(1);
        host.item(9); // navy
        host.click(R.id.Button_Save);
        host.await(TagSettingTeamListActivity.class, 2000);
        assertEquals("O'Neil", list().getItemAtPosition(2));
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        option(1);
        AlertDialog select = (AlertDialog) host.dialog();
        host.click(select.findViewById(R.id.Button_TeamName01));
        host.item(2);
        host.click(select.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("O'Neil", text(board(1), R.id.TextView_TeamName));
        ShapeDrawable colour = (ShapeDrawable) board(1).findViewById(R.id.View_TeamBackground).getBackground();
        // This is the opaque ARGB value of the picked colour, read from the team background's
        // ShapeDrawable.
        assertEquals(0xFF000080, colour.getPaint().getColor());
        option(2);
        host.await(TagSettingTeamListActivity.class, 2000);
        host.item(2);
        host.await(TagSettingTeamInfoActivity.class, 2000);
        host.click(R.id.Button_Delete);
        host.await(TagSettingTeamListActivity.class, 2000);
        // Only the two default teams remain.
        assertEquals(2, list().getCount());
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        // The board falls back to TEAM02 once its team is deleted.
        assertEquals("TEAM02", text(board(1), R.id.TextView_TeamName));
    }

    @Test
    public void playersAreAddedRenamedAndDeletedForATeamAndForTennis() throws Exception {
        open(TagScoreBoardActivity.class);
        option(2);
        host.await(TagSettingTeamListActivity.class, 2000);
        host.item(0);
        host.await(TagSettingTeamInfoActivity.class, 2000);
        // Row 0 of the team list is team 0, and row 2 of its info screen is its player list.
        host.item(2);
        host.await(TagSettingPlayerListActivity.class, 2000);
        host.click(R.id.ImageButton_Add);
        // The added player is at row 0 of the team's player list.
        host.item(0);
        host.await(TagSettingPlayerInfoActivity.class, 2000);
        host.item(0);
        type(R.id.EditText_InputText, "Ann");
        host.click(R.id.Button_Save);
        host.await(TagSettingPlayerListActivity.class, 2000);
        assertEquals("Ann", list().getItemAtPosition(0));
        host.back();
        host.back();
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        boardType(2);
        option(2);
        host.await(TagSettingPlayerListActivity.class, 2000);
        host.click(R.id.ImageButton_Add);
        // In tennis an added player is named by number: P05 comes after the four defaults, at row
        // 4.
        assertEquals("P05", list().getItemAtPosition(4));
        host.item(4);
        host.await(TagSettingPlayerInfoActivity.class, 2000);
        host.click(R.id.Button_Delete);
        host.await(TagSettingPlayerListActivity.class, 2000);
        // The delete leaves the four defaults.
        assertEquals(4, list().getCount());
    }

    @Test
    public void theGameTitleTypedShowsOnTheBoardOverItsDefault() throws Exception {
        open(TagScoreBoardActivity.class);
        // Built the same way as the app's default title: today's date as yyyy.MM.dd, then the two
        // team names.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
        assertEquals(today + " TEAM01 - TEAM02", ((TextView) host.view(R.id.TextView_Title)).getHint().toString());
        option(3);
        type(R.id.EditText_InputText, "Cup final");
        // The typed title replaces the hint as the shown text.
        assertEquals("Cup final", text(host.top().getWindow().getDecorView(), R.id.TextView_Title));
        startGame();
        // The start marker carries the typed title as its comment.
        assertEquals("Cup final", lastMarker().get("comment"));
    }

    @Test
    public void startingTheGameRegistersTheTeamsAndMarksTheStartWithTitleTeamsAndRule() throws Exception {
        open(TagScoreBoardActivity.class);
        startGame();
        List<Map<String, Object>> teams = cam.teams();
        // Teams are registered with the camera in board order, each with its list of names.
        assertEquals(List.of("TEAM01"), teams.get(0).get("names"));
        assertEquals(List.of("TEAM02"), teams.get(1).get("names"));
        Map<String, Object> start = cam.markers().get(0);
        assertEquals(52, ((Number) start.get("tid")).intValue());
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
        assertEquals(today + " TEAM01 - TEAM02", start.get("comment"));
        // The start marker lists the two registered group ids in that same order.
        assertEquals("[" + teams.get(0).get("gid") + ", " + teams.get(1).get("gid") + "]", String.valueOf(start.get("gids")));
        // 2001 is the id that RuleConfig maps to the board with sets, as TagRulerTest shows, and
        // that board is the one shown at open.
        assertEquals("[2001]", String.valueOf(start.get("nprms")));
        assertEquals(today + " TEAM01 - TEAM02", text(host.top().getWindow().getDecorView(), R.id.TextView_Title));
        // A running game cannot be started a second time.
        assertFalse(host.view(R.id.ImageButton_GameStart).isEnabled());
    }

    @Test
    public void pointsAndSetsAddUpOnTheBoardWithSets() throws Exception {
        open(TagScoreBoardActivity.class);
        record();
        startGame();
        addPoint(0);
        addPoint(0);
        // SetAdd on team 1 adds one set to that team.
        tap(board(1).findViewById(R.id.ImageButton_SetAdd));
        // The camera's scores come in pairs per level, team 0 then team 1: points at indexes 0 and
        // 1, the next level at 2 and 3. Here that means 2 points for team 0 and 1 set for team 1.
        assertArrayEquals(new int[] {2, 0, 0, 1, 0, 0}, cam.scores());
        assertShown(2, 0, L1);
        assertShown(1, 1, L2);
    }

    @Test
    public void tennisPointsShowAsFifteenThirtyFortyAndAdvantageAndWinTheGameByTwo() throws Exception {
        open(TagScoreBoardActivity.class);
        boardType(2);
        record();
        startGame();
        // 3040 is the default tennis rule id, as TagRulerTest shows.
        assertEquals("[3040]", String.valueOf(cam.markers().get(0).get("nprms")));
        addPoint(0);
        assertShown(15, 0, L1);
        addPoint(0);
        addPoint(0);
        addPoint(1);
        addPoint(1);
        addPoint(1);
        assertShown(40, 0, L1);
        assertShown(40, 1, L1);
        addPoint(0);
        assertShown(-1, 0, L1); // A
        assertShown(40, 1, L1);
        addPoint(1);
        assertShown(40, 0, L1);
        addPoint(0);
        addPoint(0);
        // Team 0's game lands at index 2, the second level, and both point values are back at 0.
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0}, cam.scores());
        assertShown(1, 0, L2);
        assertShown(0, 0, L1);
        assertShown(0, 1, L1);
    }

    @Test
    public void aCorrectedScoreReplacesPointsAndSets() throws Exception {
        open(TagScoreBoardActivity.class);
        record();
        startGame();
        addPoint(0);
        // On a running board with sets, row 0 opens the score correction dialog rather than the
        // sport menu.
        option(0);
        ((TextView) host.dialog().findViewById(R.id.EditText_Score00)).setText("5");
        ((TextView) host.dialog().findViewById(R.id.EditText_Set01)).setText("2");
        // Score00 sets team 0's points to 5, replacing the point just added, and Set01 sets team
        // 1's sets to 2.
        host.press(AlertDialog.BUTTON_POSITIVE);
        // The correction reaches the camera asynchronously, so the test waits for it before
        // comparing the whole array.
        assertTrue(host.until(() -> cam.scores()[0] == 5, 3000));
        assertArrayEquals(new int[] {5, 0, 0, 2, 0, 0}, cam.scores());
        assertShown(5, 0, L1);
        assertShown(2, 1, L2);
    }

    @Test
    public void aCaptionIsTaggedAndShown() throws Exception {
        open(TagScoreBoardActivity.class);
        record();
        startGame();
        option(1);
        type(R.id.EditText_InputText, "Half time");
        // The caption shows in the FreeText view once the camera has taken it.
        assertTrue(host.until(() -> "Half time".equals(text(host.top().getWindow().getDecorView(), R.id.TextView_FreeText)), 3000));
        assertEquals(5, ((Number) lastMarker().get("tid")).intValue());
        assertEquals("Half time", lastMarker().get("comment"));
    }

    @Test
    public void theMarkButtonTagsTheChosenMarkType() throws Exception {
        open(TagScoreBoardActivity.class);
        record();
        startGame();
        assertTrue(host.until(() -> host.view(R.id.ImageButton_Mark).isEnabled(), 3000));
        host.click(R.id.ImageButton_Mark);
        host.item(4); // Goal
        // The two markers are the game start and this mark.
        assertTrue(host.until(() -> cam.markers().size() == 2, 3000));
        assertEquals(56, ((Number) lastMarker().get("tid")).intValue());
    }

    @Test
    public void undoTakesTheLastTagBack() throws Exception {
        open(TagScoreBoardActivity.class);
        record();
        startGame();
        addPoint(0);
        assertShown(1, 0, L1);
        // Undo is on once a tag exists.
        assertTrue(host.view(R.id.ImageButton_Undo).isEnabled());
        host.click(R.id.ImageButton_Undo);
        // Undo asks first, and OK confirms it.
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> cam.scores()[0] == 0, 3000));
        // Only the start marker is left.
        assertEquals(1, cam.markers().size());
        assertShown(0, 0, L1);
    }

    @Test
    public void endingTheGameCanPauseTheRecording() throws Exception {
        open(TagScoreBoardActivity.class);
        record();
        startGame();
        host.click(R.id.ImageButton_GameEnd);
        // The pause option is taken as the first CheckBox in the dialog; it is enabled because
        // recording is under way.
        CheckBox pause = find(host.dialog().getWindow().getDecorView(), CheckBox.class);
        assertTrue(pause.isEnabled());
        pause.setChecked(true);
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> !"Recording".equals(cam.status().get("CamMotion")), 5000));
        assertEquals(50, ((Number) lastMarker().get("tid")).intValue());
        // Pausing goes out as the RecStop control code, the last code the camera received.
        assertEquals("RecStop", cam.controlCodes().get(cam.controlCodes().size() - 1));
        // After the end, Start turns on again for a new game.
        assertTrue(host.until(() -> host.view(R.id.ImageButton_GameStart).isEnabled(), 3000));
    }

    @Test
    public void recordAndPauseFromTheBoardWhoseIndicatorBatteryAndMediaFollowTheCamera() throws Exception {
        open(TagScoreBoardActivity.class);
        View indicator = host.view(R.id.ImageView_RecIndi); // blinks while recording
        // The indicator has no animation before recording.
        assertNull(indicator.getAnimation());
        record();
        assertTrue(host.until(() -> indicator.getAnimation() != null, 3000));
        // a tap while the record command is still under way is dropped, so tap until it is taken
        assertTrue(host.until(() -> {
            host.click(R.id.ImageButton_RecPause);
            return cam.controlCodes().contains("RecStop");
        }, 3000));
        // Stopping clears the blinking.
        assertTrue(host.until(() -> indicator.getAnimation() == null, 3000));
        host.run(1000); // lets a second tap of that loop, if one went out, reach the camera first
        // Recording started from the camera's side is picked up by the board as well.
        cam.pressRecord();
        assertTrue(host.until(() -> indicator.getAnimation() != null, 3000));
        cam.setPower(0, true);
        ImageView battery = (ImageView) host.view(R.id.BatteryIconView_StatusBattery);
        // The battery icon follows the camera's power report to the AC icon.
        assertTrue(host.until(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.icon_indi_bat_ac, 3000));
        // Media remaining is shown in square brackets, taken from the camera's MediaRemains
        // status.
        assertEquals("[" + cam.status().get("MediaRemains") + "]", text(host.top().getWindow().getDecorView(), R.id.TextView_MediaRemaining));
    }

    @Test
    public void theMarkScreenSendsTheMarkTypeOfTheSettingsWhileTheCameraTakesMarks() throws Exception {
        // commit() writes at once, so the screen reads the new value when it opens.
        prefs().edit().putString("KEY_PREF_MARKING", "Check").commit(); // Settings' marking type
        open(TagMarkActivity.class);
        View mark = host.view(R.id.Button_Mark);
        ImageView cover = (ImageView) host.view(R.id.ImageView_MarkCover);
        // Check marking shows the check flag icon.
        assertEquals(R.drawable.icon_check, shadowOf(((ImageView) host.view(R.id.ImageView_Flag)).getDrawable()).getCreatedFromResId());
        host.run(1500);
        assertFalse(mark.isEnabled()); // not recording
        // The cover shows the disabled art until recording starts.
        assertEquals(R.drawable.btn_marking_dis, shadowOf(cover.getDrawable()).getCreatedFromResId());
        cam.pressRecord();
        assertTrue(host.until(mark::isEnabled, 3000));
        // While the camera records, the cover is hidden.
        assertFalse(cover.isShown());
        host.click(R.id.Button_Mark);
        assertTrue(host.until(() -> cam.markers().size() == 1, 3000));
        assertEquals(96, ((Number) lastMarker().get("tid")).intValue());
        View countdown = host.view(R.id.RelativeLayout_TimerBase);
        // A countdown follows each mark, and while it runs the button is off and the cover shows
        // the on art.
        assertTrue(host.until(countdown::isShown, 2000));
        assertEquals(R.drawable.btn_marking_on, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertFalse(mark.isEnabled());
        // The button returns when the countdown ends, and the timer hides again.
        assertTrue(host.until(mark::isEnabled, 4000));
        assertFalse(countdown.isShown());
    }

    @Test
    public void aMarkTheCameraRefusesShowsTheMarkScreensErrorDialog() throws Exception {
        open(TagMarkActivity.class);
        cam.pressRecord();
        assertTrue(host.until(() -> host.view(R.id.Button_Mark).isEnabled(), 3000));
        cam.pressRecord(); // stopped on the camera before the next state
        host.click(R.id.Button_Mark);
        // The stopped camera refuses the mark, and the error shows as a dialog over the mark
        // screen, which stays on top.
        assertTrue(host.until(() -> host.dialog() != null, 3000));
        assertTrue(host.top() instanceof TagMarkActivity);
        assertEquals("A communication error occurred.", shadowOf((AlertDialog) host.dialog()).getTitle().toString());
        // The refused mark left no marker.
        assertTrue(cam.markers().isEmpty());
    }

    @Test
    public void thePointButtonsSetInTheSettingsScoreOnTheBoardWithoutSets() throws Exception {
        open(TagScoreBoardActivity.class);
        host.click(R.id.ImageButton_ScoreSetting);
        host.await(TagSettingTopActivity.class, 2000);
        host.item(0);
        host.await(TagSettingGeneralActivity.class, 2000);
        host.item(1);
        host.await(TagSettingPointTypeActivity.class, 2000);
        // General settings, then row 1 for the point types; Button_Nob02 opens the point buttons
        // that the board without sets uses later in this test.
        host.click(R.id.Button_Nob02);
        host.await(TagSettingPointActivity.class, 2000);
        host.click(R.id.TagPointButton02);
        host.rotate(); // the point dialog comes back with the screen
        ((TextView) find(host.dialog().getWindow().getDecorView(), EditText.class)).setText("5");
        host.press(AlertDialog.BUTTON_POSITIVE);
        // Saving returns to the general settings.
        host.click(R.id.Button_Save);
        host.await(TagSettingGeneralActivity.class, 2000);
        host.back();
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        boardType(1);
        // The board without sets now shows its second point button but not the third.
        assertTrue(board(0).findViewById(R.id.TagPointButton02).isShown());
        assertFalse(board(0).findViewById(R.id.TagPointButton03).isShown());
        record();
        startGame();
        tap(board(1).findViewById(R.id.TagPointButton02));
        // Team 1's button, now worth 5, puts 5 at index 1.
        assertArrayEquals(new int[] {0, 5, 0, 0, 0, 0}, cam.scores());
        assertShown(5, 1, L1);
    }

    @Test
    public void theTennisRulesSetBeforeTheGameGoWithItsStartAndAreLockedWhileItRuns() throws Exception {
        open(TagScoreBoardActivity.class);
        host.click(R.id.ImageButton_ScoreSetting);
        host.await(TagSettingTopActivity.class, 2000);
        host.item(1);
        host.await(TagSettingTennisActivity.class, 2000);
        host.item(1);
        // In the tennis settings, row 1 opens the set count and row 4 the tie-break type, and the
        // row after each is the choice.
        host.item(2); // 5 sets
        host.item(4);
        host.item(5); // match tie-break to 10
        host.back();
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        boardType(2);
        startGame();
        // 3097 is the id that RuleConfig maps to five sets, six games, advantage and the match
        // tie-break to 10, as TagRulerTest shows.
        assertEquals("[3097]", String.valueOf(cam.markers().get(0).get("nprms")));
        host.click(R.id.ImageButton_ScoreSetting);
        host.await(TagSettingTopActivity.class, 2000);
        host.item(1);
        PreferenceActivity tennis = host.await(TagSettingTennisActivity.class, 2000);
        // The set count and tie-break are locked while the game runs.
        assertFalse(tennis.findPreference("KEY_PREF_TAG_NUM_OF_SETS").isEnabled());
        assertFalse(tennis.findPreference("KEY_PREF_TAG_TIEBREAK_TYPE").isEnabled());
        // These are the first entries of the two lists, as shown in the app's language.
        assertEquals("With advantage", ((ListPreference) tennis.findPreference("KEY_PREF_TAG_ADVANTAGE_TYPE")).getEntries()[0]);
        assertEquals("No tie-break", ((ListPreference) tennis.findPreference("KEY_PREF_TAG_TIEBREAK_TYPE")).getEntries()[0]);
    }

    private ListView list() {
        // The list screens use the platform list id for their ListView.
        return (ListView) host.view(android.R.id.list);
    }
}
