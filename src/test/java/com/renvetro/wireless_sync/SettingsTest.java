/*
 * Drives the settings screen through AppHost under Robolectric, reaching it either from the top
 * screen or from the monitor after connecting to a camera started by CameraStandIn. Helpers find
 * an entry's row in the preference list by its key, scroll it into view, tap it, and read or type
 * text in the row and in its dialogs. Each test then checks what the entry writes to the default
 * shared preferences, what the row and dialogs show, and what other screens or the camera do with
 * it. The two cameras held in fields are stopped after every test.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renvetro.wireless_sync.platform.data.TagTypes;
import com.renvetro.wireless_sync.platform.preference.TagPreferenceManager;

import standin.CameraStandIn;

/** The settings screen: its entries, where they are stored and who follows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Address handed to each camera started with "--discovery"; it comes from a JVM system
     * property, so it is null when that property is not set.
     */
    private static final String DISCOVERY = System.getProperty("discovery.address");
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The camera the monitor connects to in settingsWhileConnected.
     */
    private CameraStandIn cam;
    /**
     * A second camera, started only by the URL test, that the next connection must reach.
     */
    private CameraStandIn other;
    /**
     * Set only by topScreen; tests read the service state through it.
     */
    private MainActivity main;

    /**
     * Runs after every test whether or not it started a camera, hence the null checks: most tests
     * start one camera or none.
     */
    @After
    public void stopCameras() {
        if (cam != null) cam.stop();
        if (other != null) other.stop();
    }

    /**
     * The same store the settings entries write, so assertions read exactly what the app saved.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void topScreen() {
        main = host.toTopScreen();
    }

    /** Settings from the top screen's Setting button. */
    private void settingsFromTheTopScreen() {
        topScreen();
        // Goes through the real Setting button rather than starting the activity directly, so the
        // entries see the not-connected state.
        host.click(R.id.top_btn_setting);
        host.await(SettingsActivity.class, 2000);
        host.step();
    }

    /** Connects by this top-screen button, then opens Settings by the monitor's Setting button. */
    private void settingsWhileConnected(int button, String... camera) throws Exception {
        cam = CameraStandIn.start(camera);
        // Launches only when the top screen is not already showing; the disabled-entries test
        // comes back here with back from Settings and reuses that screen, and then main keeps the
        // activity from its earlier launch.
        if (!(host.top() instanceof TopScreenActivity)) topScreen();
        host.click(button);
        // The connection may take a while, hence a 15 second wait before the monitor's Setting
        // button can be clicked.
        host.await(MonitorActivity.class, 15000);
        host.click(R.id.header_monitor_ibtn_setting);
        host.await(SettingsActivity.class, 2000);
        host.step();
    }

    /**
     * Compares by identity the adapter's items with the Preference found for the key, giving its
     * list position; an unknown key throws AssertionError instead of returning -1, so a missing
     * entry fails the test at once.
     */
    private int row(String key) {
        ListAdapter rows = ((ListView) host.view(android.R.id.list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == ((PreferenceActivity) host.top()).findPreference(key)) return i;
        }
        throw new AssertionError("no entry " + key);
    }

    /** The entry's row as the list shows it. */
    private View rowView(String key) {
        ListView list = (ListView) host.view(android.R.id.list);
        int i = row(key);
        // setSelection scrolls the row into view; without it getChildAt could return null for a
        // row below the visible part of the list.
        list.setSelection(i);
        host.step();
        // Children are numbered from the first visible row: with rows 3 to 9 on screen, position 5
        // is child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private boolean enabled(String key) {
        // Reads the enabled state of the row's title view, which is what the user sees greyed out.
        return rowView(key).findViewById(android.R.id.title).isEnabled();
    }

    private void tap(String key) {
        // rowView scrolls first, so the position and the child passed below belong to the same,
        // visible row.
        View row = rowView(key);
        ListView list = (ListView) host.view(android.R.id.list);
        int i = row(key);
        // Passes the row, its position and its id as a real tap would, so the preference's own
        // click handling opens its dialog or flips its value.
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
        host.step();
    }

    /** The text of this view in the entry's row. */
    private String rowText(String key, int id) {
        return text(rowView(key).findViewById(id));
    }

    /**
     * Sets the text directly, without key events; the dialog reads the field only when its
     * positive button is pressed.
     */
    private void type(int id, String text) {
        ((TextView) host.view(id)).setText(text);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Takes a slider position, not the value shown; the step lets the dialog's label follow the
     * new position before it is read.
     */
    private void slide(int seekbar, int position) {
        ((SeekBar) host.view(seekbar)).setProgress(position);
        host.step();
    }

    private void chooseInList(int item) {
        ListView list = ((AlertDialog) host.dialog()).getListView();
        // Uses the item number as the child index, which holds only while the dialog's list starts
        // at its first item.
        list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
        host.step();
    }

    private static boolean keepsScreenOn(Activity a) {
        // Keeps only the keep-screen-on bit of the window's flags; any other flag set on the
        // window does not change the result.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    // ---- camera URL and user/password

    @Test
    public void theUrlAndUserEnteredAreWhatTheNextConnectionUses() throws Exception {
        // Connects Inside to a camera found by discovery, with Wi-Fi Direct off.
        settingsWhileConnected(R.id.top_btn_inside, "--discovery", DISCOVERY, "--wifidirect", "false");
        // The colons in the password must reach this camera unchanged for the final connection to
        // succeed.
        other = CameraStandIn.start("--wifidirect", "false", "--user", "ann", "--password", "se:cr:et");
        tap("KEY_PREF_URL");
        type(R.id.input_url_text, other.url());
        host.press(AlertDialog.BUTTON_POSITIVE);
        tap("KEY_PREF_HTTP_AUTH");
        type(R.id.input_user_pass_text_user, "ann");
        type(R.id.input_user_pass_text_pass, "se:cr:et");
        TextView pass = (TextView) host.view(R.id.input_user_pass_text_pass);
        // The mask keeps only the variation bits of the input type, so the class bits set with
        // them do not affect the comparison.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
        // The checkbox switches the password field between shown and hidden; the second click
        // proves it switches back.
        host.click(R.id.input_user_pass_checkbox);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
        host.click(R.id.input_user_pass_checkbox);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
        host.press(AlertDialog.BUTTON_POSITIVE);
        // Back leaves Settings for the monitor, still connected to the first camera.
        host.back();

        // The first camera goes away; the lost-connection dialog's OK ends the app.
        cam.stop();
        // The service must reach ERROR_DISCONNECT before the app is brought forward, so the
        // lost-connection dialog is there to answer.
        assertTrue(host.until(() -> main.serviceGetState() == CamState.ERROR_DISCONNECT, 10000));
        host.launch();
        host.until(() -> host.dialog() != null, 5000);
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> host.top() == null && !host.isRunning(CameraService1.class), 5000));

        // The next start: Outside reaches the other camera by the URL and user entered.
        MainActivity next = host.toTopScreen();
        host.click(R.id.top_btn_outside);
        assertNotNull(host.await(MonitorActivity.class, 15000));
        // ESTABLISHED only comes from the camera that asks for ann's user and password.
        assertEquals(CamState.ESTABLISHED, next.serviceGetState());
    }

    // ---- monitoring on/off

    @Test
    public void monitoringOffIsStoredWhereTheMonitorReadsIt() throws Exception {
        settingsWhileConnected(R.id.top_btn_inside, "--discovery", DISCOVERY, "--wifidirect", "false");
        // Connecting leaves monitoring on; each read passes the opposite default, so a missing key
        // fails the check.
        assertTrue(prefs().getBoolean("KEY_PREF_MONITORING", false));
        tap("KEY_PREF_MONITORING");
        assertFalse(prefs().getBoolean("KEY_PREF_MONITORING", true));
    }

    // ---- movie interval

    @Test
    public void theMovieIntervalSliderShowsSecondsAndStoresItsPositionForTheVideoSelectScreen() throws Exception {
        settingsWhileConnected(R.id.top_btn_inside, "--discovery", DISCOVERY, "--wifidirect", "false");
        // The row shows the value in seconds, while the store keeps only the slider position.
        assertEquals("10", rowText("KEY_PREF_MOV_DURATION", R.id.movie_interval_setting_value));
        tap("KEY_PREF_MOV_DURATION");
        assertEquals("10", text(host.view(R.id.movie_interval_dialog_value)));
        assertEquals("sec", text(host.view(R.id.movie_interval_dialog_unit)));
        // Position 2 shows 30: 10 seconds for position 0, plus 10 a step.
        slide(R.id.movie_interval_dialog_seekbar, 2);
        assertEquals("30", text(host.view(R.id.movie_interval_dialog_value)));
        host.press(AlertDialog.BUTTON_POSITIVE);
        // VideoSelectActivity cuts a clip into parts of position x video_length_add + video_length_min_value seconds.
        assertEquals(2, prefs().getInt("KEY_PREF_MOV_DURATION", -1));
        // Both the row and the reopened dialog read the stored position back, showing 30 again.
        assertEquals("30", rowText("KEY_PREF_MOV_DURATION", R.id.movie_interval_setting_value));
        tap("KEY_PREF_MOV_DURATION");
        assertEquals("30", text(host.view(R.id.movie_interval_dialog_value)));
    }

    // ---- location interval

    @Test
    public void theLocationIntervalSliderShowsOffOrSecondsAndTurnsTheSendingOnAndOff() throws Exception {
        // A version 3 camera over Wi-Fi Direct, so the location entry is enabled.
        settingsWhileConnected(R.id.top_btn_direct, "--discovery", DISCOVERY, "--wifidirect", "true", "--camver", "3");
        assertEquals("OFF", rowText("KEY_PREF_LOC_PERIOD", R.id.location_interval_setting_value));
        tap("KEY_PREF_LOC_PERIOD");
        assertEquals("OFF", text(host.view(R.id.location_interval_dialog_value)));
        // With position 0 the dialog shows OFF and hides the seconds unit.
        assertFalse(host.view(R.id.location_interval_dialog_unit).isShown());
        slide(R.id.location_interval_dialog_seekbar, 6);
        assertEquals("30", text(host.view(R.id.location_interval_dialog_value)));
        assertTrue(host.view(R.id.location_interval_dialog_unit).isShown());
        host.press(AlertDialog.BUTTON_POSITIVE);
        // The position, 6, is stored, not the 30 seconds shown.
        assertEquals(6, prefs().getInt("KEY_PREF_LOC_PERIOD", -1));
        assertEquals("30", rowText("KEY_PREF_LOC_PERIOD", R.id.location_interval_setting_value));
        // Any position above 0 turns the sending on; the camera reports location control within 5
        // seconds.
        assertTrue(host.until(() -> cam.locationControl(), 5000));

        tap("KEY_PREF_LOC_PERIOD");
        assertEquals("30", text(host.view(R.id.location_interval_dialog_value)));
        // Position 0 stores 0, which the row shows as OFF again.
        slide(R.id.location_interval_dialog_seekbar, 0);
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, prefs().getInt("KEY_PREF_LOC_PERIOD", -1));
        assertEquals("OFF", rowText("KEY_PREF_LOC_PERIOD", R.id.location_interval_setting_value));
    }

    // ---- transfer resolution

    @Test
    public void theC3CameraOffersTheTransferResolution() throws Exception {
        settingsWhileConnected(R.id.top_btn_direct, "--discovery", DISCOVERY, "--wifidirect", "true", "--camver", "3");
        // The summary shows the stored value with spaces, while the store keeps it without.
        assertEquals("640 x 360", rowText("KEY_PREF_TRANS_RESO", android.R.id.summary));
        tap("KEY_PREF_TRANS_RESO");
        // Picking an item closes the list dialog at once, with no confirm button.
        chooseInList(1);
        assertNull(host.dialog());
        // DownloadService asks the camera for this resolution when the next transfer starts.
        assertEquals("1280x720", prefs().getString("KEY_PREF_TRANS_RESO", null));
        assertEquals("1280 x 720", rowText("KEY_PREF_TRANS_RESO", android.R.id.summary));
    }

    // ---- keep the screen on

    @Test
    public void keepTheScreenOnHoldsEveryScreenOn() {
        settingsFromTheTopScreen();
        // Nothing sets the flag before the tap, so the check starts from false.
        assertFalse(keepsScreenOn(host.top()));
        tap("KEY_PREF_IGNORE_SLEEP");
        // The flag reaches the open Settings window straight away, then the top screen after back
        // and a newly opened help index, as each is shown.
        assertTrue(keepsScreenOn(host.top()));
        host.back();
        assertTrue(keepsScreenOn(host.await(TopScreenActivity.class, 2000)));
        host.click(R.id.top_btn_help);
        assertTrue(keepsScreenOn(host.await(HelpIndexActivity.class, 2000)));
    }

    // ---- help, licence, scoring

    @Test
    public void helpOpensTheHelpIndexLicenceShowsItsTextScoringOpensTheScoringSettings() throws Exception {
        // A version 3 camera, so the scoring entry is enabled and can be tapped.
        settingsWhileConnected(R.id.top_btn_direct, "--discovery", DISCOVERY, "--wifidirect", "true", "--camver", "3");
        tap("KEY_PREF_HELP");
        assertNotNull(host.await(HelpIndexActivity.class, 2000));
        // Back from the help index returns to Settings, where the next entry is tapped.
        host.back();
        host.await(SettingsActivity.class, 2000);
        tap("KEY_PREF_EULA");
        // The licence entry opens a dialog showing the licence string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eula_message), text(host.view(android.R.id.message)));
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertNull(host.dialog());
        // Closing that dialog with OK leaves the licence flag stored as true.
        assertTrue(prefs().getBoolean("KEY_PREF_EULA", false));
        tap("KEY_PREF_SCORING");
        assertNotNull(host.await(TagSettingTopActivity.class, 2000));
    }

    // ---- marking type

    @Test
    public void theMarkingChosenIsTheMarkTheMarkScreenSends() {
        settingsFromTheTopScreen();
        // Marking works without a connection; the default summary reads Free.
        assertEquals("Free", rowText("KEY_PREF_MARKING", android.R.id.summary));
        tap("KEY_PREF_MARKING");
        chooseInList(0);
        assertEquals("Good", rowText("KEY_PREF_MARKING", android.R.id.summary));
        // TagPreferenceManager reads the same stored choice, so the first list item comes back as
        // MarkType.Good.
        assertEquals(TagTypes.MarkType.Good, TagPreferenceManager.getMarkType(host.top()));
    }

    // ---- monitor information

    @Test
    public void monitorInformationIsStoredWhereTheMonitorReadsIt() {
        settingsFromTheTopScreen();
        tap("KEY_PREF_MONITOR_INFO");
        // The tap leaves the flag true; the default false in the read makes a missing key fail.
        assertTrue(prefs().getBoolean("KEY_PREF_MONITOR_INFO", false));
    }

    // ---- entries enabled only while connected

    @Test
    public void theConnectionEntriesAreDisabledUntilConnectedAndFollowTheCamera() throws Exception {
        settingsFromTheTopScreen();
        assertEquals("Settings", text(host.view(R.id.custom_title_text)));
        // Without a connection these seven entries are greyed out.
        for (String key : new String[] {"KEY_PREF_URL", "KEY_PREF_HTTP_AUTH", "KEY_PREF_MONITORING", "KEY_PREF_MOV_DURATION",
                "KEY_PREF_LOC_PERIOD", "KEY_PREF_TRANS_RESO", "KEY_PREF_SCORING"}) {
            assertFalse(key, enabled(key));
        }
        // A disabled entry ignores taps: no dialog opens.
        tap("KEY_PREF_URL");
        assertNull(host.dialog());
        // Back returns to the top screen, which settingsWhileConnected then reuses instead of
        // launching again.
        host.back();

        // Inside, an older camera: the connection entries, but no location, transfer size or scoring.
        settingsWhileConnected(R.id.top_btn_inside, "--discovery", DISCOVERY, "--wifidirect", "false", "--camver", "1");
        // A version 1 camera enables the connection entries but keeps the three newer ones
        // disabled.
        for (String key : new String[] {"KEY_PREF_URL", "KEY_PREF_HTTP_AUTH", "KEY_PREF_MONITORING", "KEY_PREF_MOV_DURATION"}) {
            assertTrue(key, enabled(key));
        }
        for (String key : new String[] {"KEY_PREF_LOC_PERIOD", "KEY_PREF_TRANS_RESO", "KEY_PREF_SCORING"}) {
            assertFalse(key, enabled(key));
        }
    }
}
