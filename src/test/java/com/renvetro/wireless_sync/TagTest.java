package com.renvetro.wireless_sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.wireless_sync.platform.widget.TagScoreImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CameraStandIn;

/** Sports scoring (D1-D16): the scoreboard, the mark screen and the scoring settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ManagedDialogs.class)
public class TagTest {

    private static final int L1 = R.id.TagScoreImageView_ScoreL1;
    private static final int L2 = R.id.TagScoreImageView_ScoreL2;
    private static final int L3 = R.id.TagScoreImageView_ScoreL3;

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private CameraStandIn cam;

    /** Closes the screen on top, so that its polling stops with this test. */
    @After
    public void stopCamera() {
        if (host.top() != null) host.top().finish();
        host.step();
        if (cam != null) cam.stop();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Connected directly to a C3 camera, the app shows the monitor, whose footer opens the screen. */
    private void open(Class<? extends Activity> screen) throws Exception {
        cam = CameraStandIn.start("--discovery", System.getProperty("discovery.address"),
                "--wifidirect", "true", "--camver", "3");
        prefs().edit().putBoolean("KEY_PREF_EULA", true).commit();
        host.closed.add(MonitorActivity.class); // the monitor screen is not built on this branch yet
        host.launch();
        host.await(TopScreenActivity.class, 5000);
        host.click(R.id.top_btn_direct);
        host.until(() -> !host.outside.isEmpty(), 10000);
        footer(screen);
    }

    /** The intent the monitor's footer button sends. */
    private void footer(Class<? extends Activity> screen) {
        host.start(new Intent(app, screen), -1);
        host.await(screen, 3000);
        if (screen == TagScoreBoardActivity.class) {
            assertTrue(host.until(() -> host.view(R.id.ImageButton_GameStart).isEnabled(), 5000));
        }
    }

    private View board(int team) {
        return host.view(team == 0 ? R.id.TagTeamBoardView_TeamBoard00 : R.id.TagTeamBoardView_TeamBoard01);
    }

    private int shown(int team, int layer) {
        return ((TagScoreImageView) board(team).findViewById(layer)).getScore();
    }

    /** Waits for the board's roll-up to show the value, then compares. */
    private void assertShown(int expected, int team, int layer) {
        host.until(() -> shown(team, layer) == expected, 2000);
        assertEquals(expected, shown(team, layer));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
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
        host.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The board's option list (its score table button), then row n of it. */
    private void option(int n) {
        board(0).findViewById(R.id.Button_ScoreTable).performClick();
        host.step();
        host.item(n);
    }

    private void boardType(int which) {
        option(0);
        host.item(which);
    }

    /** Taps a scoreboard control and waits until the camera's next state has set the buttons. */
    private void tap(View v) {
        v.performClick();
        host.step();
        assertTrue(host.until(() -> board(0).findViewById(R.id.Button_ScoreTable).isEnabled(), 5000));
    }

    private void addPoint(int team) {
        tap(board(team).findViewById(R.id.TagPointButton01));
    }

    private void record() {
        host.click(R.id.ImageButton_Rec);
        assertTrue(host.until(() -> "Recording".equals(cam.status().get("CamMotion")), 5000));
    }

    private void startGame() {
        host.click(R.id.ImageButton_GameStart);
        assertTrue(host.until(() -> host.view(R.id.ImageButton_GameEnd).isEnabled()
                && board(0).findViewById(R.id.TagPointButton01).isEnabled(), 5000));
    }

    private Map<String, Object> lastMarker() {
        List<Map<String, Object>> m = cam.markers();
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
        assertEquals(R.drawable.back_score04_p, shadowOf(host.view(R.id.TagScoreBoardView_Main).getBackground()).getCreatedFromResId());
        host.run(1500);
        assertNull(host.dialog());
    }

    @Test
    public void theSportMenuSwitchesTheBoardBetweenSetsNoSetsAndTennis() throws Exception {
        open(TagScoreBoardActivity.class);
        assertTrue(board(0).findViewById(R.id.ImageButton_SetAdd).isShown());
        boardType(2);
        assertEquals("P01", text(board(0), R.id.TextView_TeamName));
        assertEquals("P02", text(board(1), R.id.TextView_TeamName));
        assertTrue(board(0).findViewById(R.id.ImageView_TennisGameTitle).isShown());
        assertTrue(board(0).findViewById(L3).isShown());
        boardType(1);
        assertEquals("TEAM01", text(board(0), R.id.TextView_TeamName));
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
        select.findViewById(R.id.RadioButton_Doubles).performClick();
        select.findViewById(R.id.Button_TeamName02).performClick();
        host.step();
        host.item(1); // P02, already the other side's player
        assertFalse(select.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        select.findViewById(R.id.Button_TeamName01).performClick();
        host.step();
        host.item(2);
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        assertEquals("P01&P02", text(board(0), R.id.TextView_TeamName));
        assertEquals("P03&P04", text(board(1), R.id.TextView_TeamName));
    }

    @Test
    public void teamsAreAddedNamedColouredAndDeletedAndANameKeepsItsApostrophe() throws Exception {
        open(TagScoreBoardActivity.class);
        option(2);
        host.await(TagSettingTeamListActivity.class, 2000);
        host.click(R.id.ImageButton_Add);
        host.item(2);
        host.await(TagSettingTeamInfoActivity.class, 2000);
        host.item(0);
        type(R.id.EditText_InputText, "O'Neil");
        host.item(1);
        host.item(9); // navy
        host.click(R.id.Button_Save);
        host.await(TagSettingTeamListActivity.class, 2000);
        assertEquals("O'Neil", ((android.widget.ListView) host.view(android.R.id.list)).getItemAtPosition(2));
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        option(1);
        AlertDialog select = (AlertDialog) host.dialog();
        select.findViewById(R.id.Button_TeamName01).performClick();
        host.step();
        host.item(2);
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        assertEquals("O'Neil", text(board(1), R.id.TextView_TeamName));
        ShapeDrawable colour = (ShapeDrawable) board(1).findViewById(R.id.View_TeamBackground).getBackground();
        assertEquals(0xFF000080, colour.getPaint().getColor());
        option(2);
        host.await(TagSettingTeamListActivity.class, 2000);
        host.item(2);
        host.await(TagSettingTeamInfoActivity.class, 2000);
        host.click(R.id.Button_Delete);
        host.await(TagSettingTeamListActivity.class, 2000);
        assertEquals(2, ((android.widget.ListView) host.view(android.R.id.list)).getCount());
        host.back();
        host.await(TagScoreBoardActivity.class, 2000);
        assertEquals("TEAM02", text(board(1), R.id.TextView_TeamName));
    }
}
