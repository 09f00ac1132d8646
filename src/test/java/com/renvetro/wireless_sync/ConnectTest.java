/*
 * Drives the app under Robolectric through the AppHost rule, from the top screen to the monitor
 * screen, in the direct, inside and outside modes. The camera is started per test by CameraStandIn
 * with option-style arguments: discovery address, Wi-Fi Direct flag, version, user and password,
 * and error switches. A test taps a connection button, then waits on the host for activities,
 * dialogs or service state. The stored login and URL pass between the app and the checks through
 * the default SharedPreferences. Tests that start no camera cover the cases where the search gets
 * no answer.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraStandIn;

/** Finding the camera and connecting to it, from MainActivity through the top screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Read from a JVM system property, so the build must set discovery.address. It is passed
     * unchanged to the camera's --discovery option.
     */
    private static final String DISCOVERY = System.getProperty("discovery.address");
    @Rule
    public final AppHost host = new AppHost();
    private CameraStandIn cam;
    private MainActivity main;

    @After
    public void stopCamera() {
        // Some tests never start a camera, so cam can be null here.
        if (cam != null) cam.stop();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void camera(String... args) throws Exception {
        cam = CameraStandIn.start(args);
    }

    /** Taps a connection on the top screen. */
    private void tap(int button) {
        // Keeps the MainActivity the host returns, because later checks read the service state
        // from it.
        main = host.toTopScreen();
        host.click(button);
    }

    /** Runs until the app opens the monitor screen, and tells whether the service is connected then. */
    private boolean monitorOpens() {
        // Both parts must hold: the monitor screen appears within 15 s, and at that moment the
        // state is ESTABLISHED.
        return host.await(MonitorActivity.class, 15000) != null && main.serviceGetState() == CamState.ESTABLISHED;
    }

    private String dialogMessage() {
        // Waits up to 10 s for any dialog, then reads its standard message view.
        host.until(() -> host.dialog() != null, 10000);
        return ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private boolean appEnds() {
        // The app counts as ended only when no activity is on top and CameraService1 has stopped,
        // both within 5 s.
        return host.until(() -> host.top() == null && !host.isRunning(CameraService1.class), 5000);
    }

    private void type(int id, String text) {
        ((TextView) host.view(id)).setText(text);
    }

    // ---- finding the camera in each mode

    @Test
    public void directFindsTheCameraAndShowsItsProgressUntilTheMonitorOpens() throws Exception {
        camera("--discovery", DISCOVERY, "--wifidirect", "true", "--camver", "3");
        cam.setDiscoveryAnswering(false); // until the screen is watched: the search sends again each second
        tap(R.id.top_btn_direct);
        TextView info = (TextView) host.await(StartingActivity.class, 2000).findViewById(R.id.starting_text_info);
        // The first text is captured before the watcher is added, so the list holds every text the
        // screen shows, starting with the first one.
        List<String> texts = new ArrayList<>(List.of(info.getText().toString()));
        info.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        // Answering is switched on only after the watcher is in place, so no change of text can be
        // missed.
        cam.setDiscoveryAnswering(true);
        assertTrue(monitorOpens());
        // The exact list also proves that no other text appeared in between.
        assertEquals(List.of("Searching for the camera…", "Connecting to the camera…", "Connected."), texts);
        // The version matches the --camver 3 the camera was started with.
        assertEquals(3, CamState.getStateInstance().getCamver());
    }

    @Test
    public void insideFindsTheCameraWithoutItsWifi() throws Exception {
        camera("--discovery", DISCOVERY, "--wifidirect", "false");
        tap(R.id.top_btn_inside);
        assertTrue(monitorOpens());
        // With no --camver option, the test expects version 1.
        assertEquals(1, CamState.getStateInstance().getCamver());
        assertNull(prefs().getString("KEY_PREF_HTTP_AUTH", null)); // no "null:null" without a login
    }

    @Test
    public void outsideUsesTheStoredUrlWhenTheSearchFindsNothing() throws Exception {
        // No --discovery option here, so the search finds nothing and the stored URL is the only
        // way to reach the camera.
        camera("--wifidirect", "false");
        prefs().edit().putString("KEY_PREF_URL", cam.url()).commit();
        tap(R.id.top_btn_outside);
        assertTrue(monitorOpens());
    }

    // ---- user and password

    @Test
    public void aWrongUserIsAskedAgainAndTheRightOneConnectsAndIsStored() throws Exception {
        // The password holds colons, to check that it survives being kept as user and password
        // joined by a colon.
        camera("--discovery", DISCOVERY, "--wifidirect", "false", "--user", "ann", "--password", "se:cr:et");
        tap(R.id.top_btn_inside);
        host.until(() -> host.dialog() != null, 10000);
        type(R.id.input_user_pass_text_user, "ann");
        type(R.id.input_user_pass_text_pass, "wrong");
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> host.dialog() != null, 10000));
        // After the wrong password, a dialog shows again and the service waits in WAIT_AUTH.
        assertEquals(CamState.WAIT_AUTH, main.serviceGetState());
        type(R.id.input_user_pass_text_pass, "se:cr:et");
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(monitorOpens());
        // The accepted login is stored as the user, a colon, then the whole password.
        assertEquals("ann:se:cr:et", prefs().getString("KEY_PREF_HTTP_AUTH", null));
    }

    @Test
    public void aStoredPasswordWithAColonReachesTheCameraWhole() throws Exception {
        camera("--discovery", DISCOVERY, "--wifidirect", "false", "--user", "ann", "--password", "se:cr:et");
        // The login is stored before the tap, so the test expects no user dialog before the
        // monitor opens.
        prefs().edit().putString("KEY_PREF_HTTP_AUTH", "ann:se:cr:et").commit();
        tap(R.id.top_btn_inside);
        assertTrue(monitorOpens());
    }

    @Test
    public void cancelOnTheUserDialogReturnsToTheTopScreen() throws Exception {
        camera("--discovery", DISCOVERY, "--wifidirect", "false", "--user", "ann", "--password", "secret");
        tap(R.id.top_btn_inside);
        host.until(() -> host.dialog() != null, 10000);
        host.press(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(host.await(TopScreenActivity.class, 3000));
        // One more second of running, so that a late step leaving the top screen would be caught
        // by the next check.
        host.run(1000);
        assertTrue(host.top() instanceof TopScreenActivity);
    }

    // ---- no answer to the search

    @Test
    public void directWithNoAnswerOffersWifiSettingsAndSearchesAgain() throws Exception {
        // No camera is started, so the search gets no answer.
        tap(R.id.top_btn_direct);
        assertNotNull(host.await(ConnectFailedDirectActivity.class, 10000));
        host.click(R.id.connect_failed_wifi);
        // host.outside collects the intents sent out of the app; the last one must open the Wi-Fi
        // settings.
        Intent wifi = host.outside.get(host.outside.size() - 1);
        assertEquals("com.android.settings.Settings$WifiSettingsActivity", wifi.getComponent().getClassName());
        // The camera starts only now, so only the second search can find it.
        camera("--discovery", DISCOVERY, "--wifidirect", "true");
        host.click(R.id.connect_failed_research);
        assertTrue(monitorOpens());
    }

    @Test
    public void insideWithNoAnswerGoesBackToTheTopScreen() throws Exception {
        tap(R.id.top_btn_inside);
        assertNotNull(host.await(ConnectFailedIndoorActivity.class, 10000));
        host.click(R.id.connect_failed_back);
        assertNotNull(host.await(TopScreenActivity.class, 3000));
        host.run(1000);
        assertTrue(host.top() instanceof TopScreenActivity);
    }

    // ---- the camera URL outside

    @Test
    public void outsideWithNoStoredUrlTakesTheTypedOne() throws Exception {
        camera("--wifidirect", "false");
        tap(R.id.top_btn_outside);
        host.await(ConnectFailedOutdoorActivity.class, 10000);
        type(R.id.connect_failed_url_text, cam.url());
        host.click(R.id.connect_failed_url_ok);
        assertTrue(monitorOpens());
        // The URL that was typed is kept once the connection succeeds.
        assertEquals(cam.url(), prefs().getString("KEY_PREF_URL", null));
    }

    @Test
    public void outsideWithAWrongStoredUrlShowsItForMending() throws Exception {
        camera("--wifidirect", "false");
        String wrong;
        // Binds a free port and closes it at once, which gives a local URL where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            wrong = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        prefs().edit().putString("KEY_PREF_URL", wrong).commit();
        tap(R.id.top_btn_outside);
        host.await(ConnectFailedOutdoorActivity.class, 10000);
        TextView url = (TextView) host.view(R.id.connect_failed_url_text);
        // The failing stored URL is put back in the field, so it can be edited.
        assertEquals(wrong, url.getText().toString());
        url.setText(cam.url());
        host.click(R.id.connect_failed_url_ok);
        assertTrue(monitorOpens());
    }

    // ---- refusals and lost connections

    @Test
    public void aRefusedSessionEndsTheApp() throws Exception {
        // With --session-error the camera refuses the hello; OK on the dialog must end the app.
        camera("--discovery", DISCOVERY, "--wifidirect", "true", "--session-error");
        tap(R.id.top_btn_direct);
        assertEquals("The camera refused the connection.", dialogMessage());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(appEnds());
    }

    @Test
    public void anUnknownCameraVersionEndsTheApp() throws Exception {
        // --camver 2 gives a version the app rejects, and OK ends the app.
        camera("--discovery", DISCOVERY, "--wifidirect", "true", "--camver", "2");
        tap(R.id.top_btn_direct);
        assertEquals("This camera version is not supported.", dialogMessage());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(appEnds());
    }

    @Test
    public void aCameraWifiThatDoesNotMatchTheModeReturnsToTheTopScreen() throws Exception {
        // The camera reports Wi-Fi Direct off while the direct button is used, so the mode does
        // not match.
        camera("--discovery", DISCOVERY, "--wifidirect", "false");
        tap(R.id.top_btn_direct);
        assertEquals("The camera's Wi-Fi mode does not match the chosen connection.", dialogMessage());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(host.await(TopScreenActivity.class, 3000));
        host.run(1000);
        assertTrue(host.top() instanceof TopScreenActivity);
    }

    @Test
    public void directAsksForNoUserButTellsOfTheWrongMode() throws Exception {
        // Although the camera has a login, direct mode shows the mode mismatch instead of the user
        // dialog.
        camera("--discovery", DISCOVERY, "--wifidirect", "true", "--user", "ann", "--password", "secret");
        tap(R.id.top_btn_direct);
        assertEquals("The camera's Wi-Fi mode does not match the chosen connection.", dialogMessage());
    }

    @Test
    public void aFailingKeepaliveEndsInTheLostConnectionDialog() throws Exception {
        camera("--discovery", DISCOVERY, "--wifidirect", "true");
        tap(R.id.top_btn_direct);
        assertTrue(monitorOpens());
        // Keepalive failures begin only after the monitor has opened, so the lost connection comes
        // after a successful connect.
        cam.setKeepaliveFailing(true);
        assertLost();
    }

    @Test
    public void anEndedStatusStreamEndsInTheLostConnectionDialog() throws Exception {
        camera("--discovery", DISCOVERY, "--wifidirect", "true");
        tap(R.id.top_btn_direct);
        assertTrue(monitorOpens());
        // Ending the status streams after connecting must lead to the same lost connection path as
        // a failing keepalive.
        cam.endStatusStreams();
        assertLost();
    }

    /** The service marks the camera lost; the monitor closes, MainActivity tells of it, and OK ends the app. */
    private void assertLost() {
        // Waits for ERROR_DISCONNECT before looking for the dialog, so the service's state change
        // is checked on its own.
        assertTrue(host.until(() -> main.serviceGetState() == CamState.ERROR_DISCONNECT, 10000));
        assertEquals("The connection to the camera was lost.", dialogMessage());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(appEnds());
    }
}
