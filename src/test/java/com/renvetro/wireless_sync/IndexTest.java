/*
 * Drives the app's media index screens through the AppHost rule, against a camera started before
 * each test in Wi-Fi Direct mode with version 3 and stopped after it. A test connects, opens the
 * index from the monitor, then works the list, the footer's index kinds, segment and manual
 * choices, the download and the preview. It checks what the screens show and what the camera
 * received: mode changes in cam.controlCodes(), mode and motion in cam.status(), and each command
 * with its Params in cam.requests(). Settings are written to the default SharedPreferences before
 * connecting. Saved files are looked up under the external storage's Movies and Pictures folders.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.CameraStandIn;

/** The media index, downloads and preview. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    @Rule
    public final AppHost host = new AppHost();
    private CameraStandIn cam;

    @Before
    public void setUp() throws Exception {
        // discovery.address must be set as a JVM system property.
        cam = CameraStandIn.start("--discovery", System.getProperty("discovery.address"), "--wifidirect", "true", "--camver", "3");
    }

    @After
    public void tearDown() {
        // setUp always assigns cam, so no null check is needed.
        cam.stop();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Connects directly (no live picture needed here) and waits for the monitor screen. */
    private void connect() {
        prefs().edit().putBoolean("KEY_PREF_MONITORING", false).commit();
        host.toTopScreen();
        host.click(R.id.top_btn_direct);
        assertNotNull(host.await(MonitorActivity.class, 10000));
        // Waiting for the status view keeps later taps from landing before the monitor shows the
        // camera's status.
        assertTrue(host.until(() -> host.view(R.id.monitor_view_status).isShown(), 5000));
    }

    /** From the monitor, the index with its rows loaded. */
    private void index(int rows) {
        // A tap while the camera's reply to the previous code is still on its way is dropped, as
        // on the phone: the user taps again once the button is on again.
        int codes = cam.controlCodes().size();
        // On each poll, taps the index button again until the camera holds one code more than
        // before. A dropped tap is simply repeated, and polling stops at the first code the camera
        // takes.
        assertTrue(host.until(() -> {
            if (cam.controlCodes().size() > codes) return true;
            host.click(R.id.monitor_ibtn_index);
            return false;
        }, 5000));
        assertNotNull(host.await(IndexActivity.class, 5000));
        // rows counts the child views the ListView has built, not the adapter's items.
        assertTrue(host.until(() -> list().getChildCount() == rows, 5000));
    }

    /** A footer button, then the list of the camera's new index. */
    private void footer(int id, String mode, int rows) {
        host.click(id);
        // A footer change is finished when three things hold: the camera is in the expected mode,
        // the list has built the expected rows, and the AVCHD button is enabled again.
        assertTrue(host.until(() -> mode.equals(cam.status().get("CamMode")) && list().getChildCount() == rows
                && host.view(R.id.index_footer_ibtn_avchd).isEnabled(), 5000));
    }

    /** Connects and opens the MP4 index with its two clips. */
    private void mp4Index() {
        connect();
        index(3);
        // Three rows in the video index, then two in the MP4 index.
        footer(R.id.index_footer_ibtn_iframe, "VideoIndexMP4", 2);
    }

    private ListView list() {
        return (ListView) host.top().findViewById(android.R.id.list);
    }

    private View row(int n) {
        return list().getChildAt(n);
    }

    /** The text of a view in this row; a time's narrow space read as a space. */
    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().replace('\u202f', ' ');
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String dialogText() {
        return ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The OK of a download error dialog, which comes on 5 s after the dialog shows. */
    private void ok() {
        // Waits up to 12 s, well past the delay, before pressing OK.
        assertTrue(host.until(() -> ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled(), 12000));
        host.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The Params of every command of this name the camera took. */
    private List<Map<String, Object>> sent(String command) {
        // A request without Params gives an empty map, and params() then prints null for each
        // name.
        return cam.requests().stream().filter(r -> command.equals(r.get("Command")))
                .map(r -> (Map<String, Object>) r.getOrDefault("Params", Map.of())).collect(Collectors.toList());
    }

    /** Some of the Params of a command, as the camera read them, e.g. "2 0 0". */
    private static String params(Map<String, Object> p, String... names) {
        // For example, p = {IndexNum=2, StartTime=0} with the names IndexNum, StartTime and
        // Resolution gives "2 0 null".
        return java.util.Arrays.stream(names).map(n -> String.valueOf(p.get(n))).collect(Collectors.joining(" "));
    }

    /** The answer to the transfer dialog, then the screen that follows the download. */
    private PreviewActivity download() {
        // The dialog text must be SS344. DownloadActivity must appear within 3 s; the result is
        // null if the preview does not appear within 15 s.
        assertEquals(string(R.string.SS344), dialogText());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(host.await(DownloadActivity.class, 3000));
        return host.await(PreviewActivity.class, 15000);
    }

    /** The file a media store URI names. */
    private File file(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Reads the file path from the DATA column of the first row the query returns.
            return new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
    }

    private File[] saved(String dir) {
        File[] in = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
        // Only a folder with exactly one subfolder counts, and that subfolder's files are
        // returned. With no subfolder or more than one, the result is an empty array of length 0.
        return in == null || in.length != 1 ? new File[0] : in[0].listFiles();
    }

    // ---- the index button

    @Test
    public void theIndexButtonTakesTheCameraToItsVideoIndexAndTheIndexOpens() {
        connect();
        host.click(R.id.monitor_ibtn_index);
        assertNotNull(host.await(IndexActivity.class, 5000));
        // The only control code sent is ModeVideoIndex, and the camera ends in its VideoIndex
        // mode.
        assertEquals(List.of("ModeVideoIndex"), cam.controlCodes());
        assertEquals("VideoIndex", cam.status().get("CamMode"));
    }

    // ---- the list, and when it is read again

    @Test
    public void theListShowsTheClipsNewestFirstAndASecondVisitUsesTheStoredListUntilTheCameraHasANewOne() {
        connect();
        index(3);
        assertEquals("3:00 PM", text(row(0), R.id.media_index_item_text_time));
        // Durations are shown as [hhHmmMssS]: 00h05m00s is the five-minute newest clip.
        assertEquals("[00h05m00s]", text(row(0), R.id.media_index_item_text_duration));
        assertEquals("12:00 PM", text(row(1), R.id.media_index_item_text_time));
        assertEquals("[00h00m48s]", text(row(1), R.id.media_index_item_text_duration));
        assertEquals("10:00 AM", text(row(2), R.id.media_index_item_text_time));
        assertEquals("[00h02m05s]", text(row(2), R.id.media_index_item_text_duration));
        assertTrue(text(row(2), R.id.media_index_item_text_date).contains("2024"));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row(2).findViewById(R.id.media_index_item_image_thumbnail)).getDrawable()).getBitmap();
        // The thumbnail on the row is 160 pixels wide.
        assertEquals(160, thumbnail.getWidth());
        // One GetMediaInfo for each of the three clips.
        assertEquals(3, sent("GetMediaInfo").size());

        host.click(R.id.header_index_ibtn_monitor);
        assertNotNull(host.await(MonitorActivity.class, 5000));
        index(3);
        assertEquals("3:00 PM", text(row(0), R.id.media_index_item_text_time));
        // Still three requests: the second visit read nothing and used the stored list.
        assertEquals(3, sent("GetMediaInfo").size());

        host.click(R.id.header_index_ibtn_monitor);
        assertNotNull(host.await(MonitorActivity.class, 5000));
        // Starting and stopping a recording gives the camera a fourth clip.
        host.click(R.id.rec_control_ibtn_rec_start);
        assertTrue(host.until(() -> "Recording".equals(cam.status().get("CamMotion")), 3000));
        host.click(R.id.rec_control_ibtn_rec_stop);
        assertTrue(host.until(() -> "Normal".equals(cam.status().get("CamMotion")), 3000));
        // The user looks a moment: a tap while the stop's reply is still on its way is dropped, and
        // the monitor's buttons then wait for the camera's next change.
        host.run(500);
        index(4);
        assertEquals("3:00 PM", text(row(1), R.id.media_index_item_text_time)); // the new clip above it
        // Seven requests: the first three, plus four more because the list of four was read again
        // once the camera had a new clip.
        assertEquals(7, sent("GetMediaInfo").size());
    }

    // ---- the footer's indexes

    @Test
    public void theFooterSwitchesBetweenTheVideoMp4AndStillIndexes() {
        connect();
        index(3);
        footer(R.id.index_footer_ibtn_iframe, "VideoIndexMP4", 2);
        // The two MP4 clips last 75 s and 30 s.
        assertEquals("[00h01m15s]", text(row(0), R.id.media_index_item_text_duration));
        assertEquals("[00h00m30s]", text(row(1), R.id.media_index_item_text_duration));
        footer(R.id.index_footer_ibtn_still, "StillImageIndex", 3);
        // Still rows hide the duration.
        assertFalse(row(0).findViewById(R.id.media_index_item_text_duration).isShown());
        footer(R.id.index_footer_ibtn_avchd, "VideoIndex", 3);
        assertEquals("[00h05m00s]", text(row(0), R.id.media_index_item_text_duration));
        // Each footer tap sends one code, in the order the buttons were tapped.
        assertEquals(List.of("ModeVideoIndex", "ModeVideoMP4Index", "ModeImageIndex", "ModeVideoIndex"), cam.controlCodes());
    }

    // ---- the monitor button (from the MP4 record mode, so the index button's other code too)

    @Test
    public void theMonitorButtonReturnsTheCameraToItsRecordModeAndTheMonitorComesBack() {
        connect();
        // Switches the camera to MP4 record mode. The index button is enabled again only once the
        // camera has changed mode.
        host.click(R.id.monitor_ibtn_recchange);
        assertTrue(host.until(() -> "MonitorMP4Rec".equals(cam.status().get("CamMode")) && host.view(R.id.monitor_ibtn_index).isEnabled(), 3000));
        // From MP4 record, the index opens on the two MP4 clips.
        index(2);
        host.click(R.id.header_index_ibtn_monitor);
        assertNotNull(host.await(MonitorActivity.class, 5000));
        assertEquals("MonitorMP4Rec", cam.status().get("CamMode"));
        // The index button sent ModeVideoMP4Index from MP4 record, and the monitor button sent
        // ModeMP4Rec to go back.
        assertEquals(List.of("ModeMP4Rec", "ModeVideoMP4Index", "ModeMP4Rec"), cam.controlCodes());
    }

    // ---- ticked segments, with the segment length and transfer resolution from Settings

    @Test
    public void tickedSegmentsOfAClipDownloadOneAfterAnother() {
        prefs().edit().putInt("KEY_PREF_MOV_DURATION", 2).putString("KEY_PREF_TRANS_RESO", "1280x720").commit(); // 2 x 10 + 10 s
        connect();
        index(3);
        host.item(2); // the 125 s clip
        assertNotNull(host.await(VideoSelectActivity.class, 3000));
        // The 125 s clip in 30 s segments gives 5 rows: four of 30 s, then a last one from
        // 00:02:00 to 00:02:05.
        assertEquals(5, list().getCount());
        assertEquals("00:00:30 - 00:01:00", text(row(1), R.id.video_select_item_start_point));
        assertEquals("00:02:00 - 00:02:05", text(row(4), R.id.video_select_item_start_point));
        // The transfer button stays off until something is ticked.
        assertFalse(host.view(R.id.index_trans_footer_ibtn_trans).isEnabled());
        host.click(R.id.index_trans_footer_ibtn_all);
        // The count is right-aligned to three characters, so 5 shows as "  5".
        assertTrue(host.until(() -> text(R.id.index_trans_footer_trans_num_text_numerator).equals("  5"), 2000));
        assertTrue(host.view(R.id.index_trans_footer_ibtn_trans).isEnabled());
        // The manual choice is turned off while any segment is ticked.
        assertFalse(host.view(R.id.header_index_btn_manual).isEnabled());
        // A second tap on all clears every tick.
        host.click(R.id.index_trans_footer_ibtn_all);
        assertTrue(host.until(() -> text(R.id.index_trans_footer_trans_num_text_numerator).equals("  0"), 2000));
        // Ticks the rows that start at 00:00:30 and 00:02:00.
        host.item(1);
        host.item(4);
        assertEquals("  2", text(R.id.index_trans_footer_trans_num_text_numerator));
        assertEquals("5", text(R.id.index_trans_footer_trans_num_text_denominato));
        host.click(R.id.index_trans_footer_ibtn_trans);
        assertNotNull(download());
        List<Map<String, Object>> starts = sent("StartAvTransfer");
        assertEquals(2, starts.size());
        // Row 1 asks for 30 s from 30 s of clip IndexNum 1, reduced to the 1280x720 set above, as
        // video/mp4.
        assertEquals("1 30 30 true 1280x720 video/mp4", params(starts.get(0), "IndexNum", "StartTime", "Duration", "ReducedSize", "Resolution", "RequestType"));
        // Row 4 starts at 120 s and asks for the same Duration of 30.
        assertEquals("1 120 30", params(starts.get(1), "IndexNum", "StartTime", "Duration"));
        // Each ticked segment is saved as its own file.
        assertEquals(2, saved("Movies").length);
        // After a download of several segments, the view and share buttons are hidden.
        assertFalse(host.view(R.id.preview_btn_view).isShown());
        assertFalse(host.view(R.id.preview_btn_share).isShown());
    }

    @Test
    public void aTickOutOfSightStaysCountedWhenThePhoneTurns() {
        connect();
        index(3);
        host.item(2); // the 125 s clip, in 13 segments of 10 s
        assertNotNull(host.await(VideoSelectActivity.class, 3000));
        host.item(0);
        // Scrolls to the last of the 13 rows, so the ticked first row is out of sight when the
        // phone turns.
        list().setSelection(12);
        host.step();
        host.rotate();
        // The tick held only in state out of sight still counts after rotation: the transfer
        // button is on and the count is 1.
        assertTrue(host.view(R.id.index_trans_footer_ibtn_trans).isEnabled());
        assertEquals("  1", text(R.id.index_trans_footer_trans_num_text_numerator));
        assertFalse(host.view(R.id.header_index_btn_manual).isEnabled());
    }

    @Test
    public void backLeavesTheChoicesWithoutTransferring() {
        connect();
        index(3);
        host.item(0);
        assertNotNull(host.await(VideoSelectActivity.class, 3000));
        // Ticks one segment before leaving with back.
        host.item(0);
        host.click(R.id.video_select_header_btn_back);
        assertNotNull(host.await(IndexActivity.class, 3000));
        assertTrue(host.until(() -> list().getChildCount() == 3, 3000));
        footer(R.id.index_footer_ibtn_still, "StillImageIndex", 3);
        // The first tap opens the choice and the second ticks row 0.
        host.item(0);
        host.item(0);
        host.click(R.id.media_select_header_btn_back);
        // Back swaps the choice footer out for the normal footer and hides the row's check.
        assertTrue(host.view(R.id.media_index_view_footer).isShown());
        assertFalse(host.view(R.id.media_index_select_view_footer).isShown());
        assertFalse(row(0).findViewById(R.id.media_index_item_check).isShown());
        assertTrue(sent("StartAvTransfer").isEmpty());
    }

    // ---- a chosen start and length

    @Test
    public void aChosenStartAndLengthDownloadWithinTheClip() {
        connect();
        index(3);
        host.item(2); // 125 s
        assertNotNull(host.await(VideoSelectActivity.class, 3000));
        host.click(R.id.header_index_btn_manual);
        assertNotNull(host.await(VideoManualActivity.class, 3000));
        assertFalse(host.view(R.id.header_index_area_manual).isShown());
        ((TimePicker) host.view(R.id.video_manual_time_picker)).setMinute(3); // past the end: back to 2
        assertEquals("00h02m", text(R.id.video_manual_text_start_point));
        ((SeekBar) host.view(R.id.video_manual_seek_bar)).setProgress(2);
        assertEquals("30", text(R.id.video_manual_text_length));
        host.click(R.id.video_manual_btn_download);
        assertNotNull(host.await(PreviewActivity.class, 15000));
        Map<String, Object> start = sent("StartAvTransfer").get(0);
        // The test expects 95, which is the 125 s end less the 30 s length, since 120 + 30 would
        // run past the end.
        assertEquals("1 95 30", params(start, "IndexNum", "StartTime", "Duration"));
        // A single download shows the view button.
        assertTrue(host.view(R.id.preview_btn_view).isShown());
    }

    // ---- a whole clip

    @Test
    public void aWholeClipDownloadsFromTheMp4Index() {
        mp4Index();
        host.item(0); // 75 s
        assertNotNull(download());
        Map<String, Object> start = sent("StartAvTransfer").get(0);
        // A whole clip is sent with StartTime 0 and Duration 0, not reduced, at 640x360.
        assertEquals("2 0 0 false 640x360 video/mp4", params(start, "IndexNum", "StartTime", "Duration", "ReducedSize", "Resolution", "RequestType"));
        File[] files = saved("Movies");
        assertEquals(1, files.length);
        // The file is named VID_, then eight digits, an underscore, six digits, and .mp4.
        assertTrue(files[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        // More than 75 × 16000 = 1,200,000 bytes for the 75 s clip.
        assertTrue(files[0].length() > 75 * 16000);
    }

    // ---- ticked stills

    @Test
    public void tickedStillsDownloadOneAfterAnotherWithTheirCount() {
        connect();
        for (int n = 1; n <= 2; n++) { // five stills, more than the screen shows
            int stills = n;
            host.click(R.id.rec_control_ibtn_snapshot);
            // Each snapshot adds one control code, so after n taps there are n codes.
            assertTrue(host.until(() -> cam.controlCodes().size() == stills, 3000));
            host.run(500); // the snapshot's reply lands before the next tap
        }
        index(3);
        // Four rows are built at first; the count of 5 items is waited for next.
        footer(R.id.index_footer_ibtn_still, "StillImageIndex", 4);
        assertTrue(host.until(() -> list().getCount() == 5, 5000));
        host.item(0); // opens the choice
        assertTrue(host.view(R.id.media_index_select_view_footer).isShown());
        assertFalse(host.view(R.id.media_index_view_footer).isShown());
        assertTrue(row(0).findViewById(R.id.media_index_item_check).isShown());
        host.item(0);
        host.item(4); // scrolled onto the screen first
        assertEquals("  2", text(R.id.index_trans_footer_trans_num_text_numerator));
        assertEquals("5", text(R.id.index_trans_footer_trans_num_text_denominato));
        host.click(R.id.index_trans_footer_ibtn_trans);
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(host.await(DownloadActivity.class, 3000));
        assertTrue(host.until(() -> text(R.id.download_text_multi).equals("1/2"), 3000));
        assertTrue(host.until(() -> text(R.id.download_text_multi).equals("2/2"), 8000));
        assertNotNull(host.await(PreviewActivity.class, 8000));
        List<Map<String, Object>> starts = sent("StartAvTransfer");
        // Newest first, row 0 is IndexNum 5 and row 4 is IndexNum 1. They are sent in the order
        // they were ticked, both as image/jpeg.
        assertEquals("5 image/jpeg 1 image/jpeg", params(starts.get(0), "IndexNum", "RequestType") + " " + params(starts.get(1), "IndexNum", "RequestType"));
        assertEquals(2, saved("Pictures").length);
    }

    // ---- the download and its errors

    @Test
    public void theDownloadShowsPreparingThenItsPercentageAndBackStopsIt() {
        mp4Index();
        host.item(0);
        // Accepts the transfer dialog without checking its text, since download() is not used
        // here.
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(host.await(DownloadActivity.class, 3000));
        // The SS50 state shows before any percentage.
        assertEquals(string(R.string.SS50), text(R.id.download_text_state));
        assertTrue(host.until(() -> text(R.id.download_text_progress).equals("25%"), 3000));
        host.back();
        // Back asks for confirmation with SS60 rather than stopping at once.
        assertEquals(string(R.string.SS60), dialogText());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(host.await(IndexActivity.class, 3000));
        // Confirming sends a single CancelAvTransfer, and no file is left in Movies.
        assertEquals(1, sent("CancelAvTransfer").size());
        assertTrue(host.until(() -> !host.isRunning(DownloadService.class) && list().getChildCount() == 2, 3000));
        assertEquals(0, saved("Movies").length);
    }

    @Test
    public void tooLittleRoomEndsInTheStorageFullDialog() {
        // Registers 100 free and 100 available blocks; 409600 / 100 means 4096 bytes per block.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 100, 100); // 400 kB free
        mp4Index();
        host.item(0);
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> host.dialog() != null, 5000));
        assertEquals(string(R.string.SS44), dialogText());
        ok();
        assertNotNull(host.await(IndexActivity.class, 3000));
        assertTrue(host.until(() -> list().getChildCount() == 2, 3000));
        // The free space goes to the camera as FreeSpace with StartAvTransfer: 100 blocks × 4096 =
        // 409600 bytes.
        assertEquals(409600L, ((Number) sent("StartAvTransfer").get(0).get("FreeSpace")).longValue());
    }

    @Test
    public void storageGoneDuringTheTransferEndsInTheDownloadErrorDialog() {
        mp4Index();
        host.item(0);
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> host.top() instanceof DownloadActivity && text(R.id.download_text_progress).equals("25%"), 3000));
        // External storage is unmounted while the transfer is at 25%.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(host.until(() -> host.dialog() != null, 5000));
        assertEquals(string(R.string.SS45), dialogText());
        ok();
        assertNotNull(host.await(IndexActivity.class, 3000));
    }

    // ---- the preview

    @Test
    public void theStillLandsInPicturesAndThePreviewShowsViewsAndSharesIt() throws Exception {
        connect();
        index(3);
        footer(R.id.index_footer_ibtn_still, "StillImageIndex", 3);
        host.item(0);
        host.item(0);
        host.click(R.id.index_trans_footer_ibtn_trans);
        assertNotNull(download());
        // the phone's media store makes the thumbnail from the 640-wide still
        assertEquals(512, ((BitmapDrawable) ((ImageView) host.view(R.id.preview_image)).getDrawable()).getBitmap().getWidth());
        host.click(R.id.preview_btn_view);
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File file = file(view.getData());
        // The still lands under Pictures in a folder whose name ends in _IMG.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures").getCanonicalFile(), file.getParentFile().getParentFile());
        assertTrue(file.getParentFile().getName().endsWith("_IMG"));
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(640, BitmapFactory.decodeFile(file.getPath()).getWidth());
        host.click(R.id.preview_btn_share);
        Intent share = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Sharing sends the same media store URI that viewing used.
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        host.click(R.id.preview_btn_ok);
        assertNotNull(host.await(IndexActivity.class, 3000));
        assertTrue(host.until(() -> list().getChildCount() == 3, 3000));
    }

    @Test
    public void withNoAppToViewItThePreviewSaysSoAndOkReturnsToTheIndex() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException from startActivity
        // when no activity resolves the intent, which brings up the SS55 dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mp4Index();
        // The second MP4 clip, the 30 s one.
        host.item(1);
        assertNotNull(download());
        host.click(R.id.preview_btn_view);
        assertEquals(string(R.string.SS55), dialogText());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(host.await(IndexActivity.class, 3000));
        host.run(1000);
        assertTrue(host.top() instanceof IndexActivity);
        assertTrue(host.until(() -> list().getChildCount() == 2, 3000));
    }

    // ---- a broken clip

    @Test
    public void aClipTheCameraReportsBrokenShowsItsErrorInsteadOfDownloading() {
        connect();
        host.click(R.id.rec_control_ibtn_rec_start);
        assertTrue(host.until(() -> "Recording".equals(cam.status().get("CamMotion")), 3000));
        cam.setPower(0, false); // the clip is left unfinished
        assertTrue(host.until(() -> host.view(R.id.monitor_ibtn_index).isEnabled() && "Normal".equals(cam.status().get("CamMotion")), 3000));
        index(4);
        // The unfinished clip shows a duration of zero.
        assertEquals("[00h00m00s]", text(row(0), R.id.media_index_item_text_duration));
        host.item(0);
        // Tapping the broken clip shows SS59 instead of the transfer dialog.
        assertEquals(string(R.string.SS59), dialogText());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.top() instanceof IndexActivity);
        assertTrue(sent("StartAvTransfer").isEmpty());
    }

    // ---- the first camera version

    @Test
    public void aFirstVersionCameraHasNoMp4IndexAndItsTransferAsksNoResolution() throws Exception {
        // Replaces the version 3 camera from setUp with a version 1 camera.
        cam.stop();
        cam = CameraStandIn.start("--discovery", System.getProperty("discovery.address"), "--wifidirect", "true", "--camver", "1");
        connect();
        index(3);
        // The MP4 footer button is disabled and its picture hidden, and it stays so after
        // switching to stills.
        assertFalse(host.view(R.id.index_footer_ibtn_iframe).isEnabled());
        assertFalse(host.view(R.id.index_footer_pict_iframe).isShown());
        footer(R.id.index_footer_ibtn_still, "StillImageIndex", 3);
        assertFalse(host.view(R.id.index_footer_ibtn_iframe).isEnabled());
        host.item(0);
        host.item(1);
        host.click(R.id.index_trans_footer_ibtn_trans);
        assertNotNull(download());
        Map<String, Object> start = sent("StartAvTransfer").get(0);
        // Resolution prints as null because the Params hold no value for it.
        assertEquals("2 true null", params(start, "IndexNum", "ReducedSize", "Resolution"));
    }
}
