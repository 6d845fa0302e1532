/*
 * Robolectric tests of the live TV fragment inside MainActivity, run against the API server that
 * AppHost starts. start obtains the fragment from the container and launch also waits for the
 * schedule adapter. pick drives the date picker and waits for a new adapter. label and timeshift
 * build the expected date text and DVR stream URL. The tests check the home pagers, the row counts
 * and selected row, and the URI the player plays. They cover today, past and future days, row
 * taps, failed loads, mute and the fullscreen round trip. setUp fixes the local hour, so the
 * on-air row is known.
 */
package vn.telmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.net.ServerSocket;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.telmero.utils.Contants;

@RunWith(RobolectricTestRunner.class)
public class LiveTVFragmentTest {
    static final String LIVE = "/live/playlist.m3u8";
    MainActivity main;
    LiveTVFragment live;

    @Before
    public void setUp() {
        // Local time 11:xx whatever the hour in UTC: the on-air row of the shipped grid is 10:30 (row 4).
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 11 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
    }

    @After
    public void tearDown() {
        // null makes TimeZone fall back to the system zone, so later tests are not shifted.
        TimeZone.setDefault(null);
    }

    /**
     * Does not wait for any network answer; tests that need a loaded schedule call launch.
     */
    void start() throws Exception {
        main = AppHost.launchMain().get();
        live = (LiveTVFragment) main.getSupportFragmentManager().findFragmentById(R.id.liveTvContainer);
    }

    void launch() throws Exception {
        start();
        // The timeout result is not checked here; a schedule that never arrives fails later on a
        // null adapter.
        AppHost.idleUntil(() -> live.listView.getAdapter() != null);
    }

    CustomListLPSAdapter schedule() {
        return (CustomListLPSAdapter) live.listView.getAdapter();
    }

    String playing() {
        return live.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    static String label(Calendar c) {
        int d = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK 1 is Sunday and gets its own name; Monday to Saturday print as "Thứ 2" to
        // "Thứ 7". MONTH starts at 0, hence +1, and day and month are not zero-padded.
        return (d == 1 ? "Chủ nhật, " : "Thứ " + d + ", ") + c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    static String timeshift(Calendar c, String start, int durationMs) {
        // %tY%<tm%<td writes yyyyMMdd from the same Calendar, then the start HHmmss follows.
        // "060000" with 7200000 means 06:00 for 2 hours; 19800000 ms is 5.5 hours.
        return AppHost.server.base + LIVE + "?DVR&wowzadvrplayliststart=" + String.format("%tY%<tm%<td", c) + start
                + "&wowzadvrplaylistduration=" + durationMs;
    }

    void pick(Calendar c) throws Exception {
        // The fragment installs a new adapter once the picked day's schedule arrives, so a change
        // of identity marks completion.
        Object before = live.listView.getAdapter();
        live.txtNgay.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Clicking the positive button fires the picker's date-set callback with the date given to
        // updateDate.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> live.listView.getAdapter() != before));
    }

    @Test
    public void startFillsTheHomeScreen() throws Exception {
        launch();
        assertTrue(AppHost.idleUntil(() -> main.viewPagerBanner.getAdapter() != null && main.viewPagerVideo.getAdapter() != null));
        // The counts 2, 4 and 8 come from the server's data file.
        assertEquals(2, main.viewPagerBanner.getAdapter().getCount());
        assertEquals(4, main.viewPagerVideo.getAdapter().getCount());
        assertEquals(label(Calendar.getInstance()), live.txtNgay.getText().toString());
        assertEquals(8, schedule().getCount());
    }

    @Test
    public void bannerPagesShowThePictureOnly() throws Exception {
        launch();
        AppHost.idleUntil(() -> main.viewPagerBanner.getChildCount() == 2);
        View page = main.viewPagerBanner.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageView5).getVisibility());
        for (int id : new int[] {R.id.imageView, R.id.txtCategory, R.id.txtTitle}) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
        page.findViewById(R.id.imageView5).performClick();
        // A banner page tap starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void todaySelectsTheOnAirRowAndPlaysLive() throws Exception {
        launch();
        // With the clock at 11:xx, row 4 (10:30) is the row on air.
        assertEquals(4, schedule().selectPose);
        assertEquals(AppHost.server.base + LIVE, playing());
    }

    @Test
    public void pickingADayLoadsItsSchedule() throws Exception {
        launch();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(day);
        assertEquals(label(day), live.txtNgay.getText().toString());
        // On a past day row 0 is selected and played as a DVR window from 00:00 lasting 5.5 hours.
        assertEquals(0, schedule().selectPose);
        assertEquals(timeshift(day, "000000", 19800000), playing());

        day.add(Calendar.DAY_OF_MONTH, 2);
        pick(day);
        // A future day still lists its 8 rows, but nothing is selected to play, so the media URI
        // is empty.
        assertEquals(8, schedule().getCount());
        assertEquals("", playing());

        // Picking today again returns to the on-air row and the live stream.
        pick(Calendar.getInstance());
        assertEquals(4, schedule().selectPose);
        assertEquals(AppHost.server.base + LIVE, playing());
    }

    @Test
    public void tappingARowPlaysItOrTheLiveStream() throws Exception {
        launch();
        // Position 0 today lies in the past, so it plays as a timeshift of today from 00:00.
        live.listView.performItemClick(null, 0, 0);
        assertEquals(0, schedule().selectPose);
        assertEquals(timeshift(Calendar.getInstance(), "000000", 19800000), playing());

        // Row 6 starts after 11:xx, so the tap falls back to the on-air row 4 and the live stream.
        live.listView.performItemClick(null, 6, 6);
        assertEquals(4, schedule().selectPose);
        assertEquals(AppHost.server.base + LIVE, playing());

        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -3);
        pick(past);
        // On a past day any row is playable; row 2 starts at 06:00 and lasts 2 hours.
        live.listView.performItemClick(null, 2, 2);
        assertEquals(2, schedule().selectPose);
        assertEquals(timeshift(past, "060000", 7200000), playing());
    }

    @Test
    public void aFailedScheduleLoadSaysWhy() throws Exception {
        // The server starts before the URL is saved, so api holds the value the run uses and the
        // finally block restores it.
        AppHost.startServer();
        String api = Contants.api_lps_livetv;
        try {
            Contants.api_lps_livetv = api + "x";
            start();
            assertTrue(AppHost.idleUntil(() -> "Sai thông tin!".equals(ShadowToast.getTextOfLatestToast())));
            // Port 0 binds any free port; once the socket closes at the end of this block nothing
            // listens there, so the request fails with a connection error.
            try (ServerSocket closed = new ServerSocket(0)) {
                Contants.api_lps_livetv = "http://127.0.0.1:" + closed.getLocalPort() + "/";
            }
            live.loadDataLPS(live.curentdate, 0, 0);
            assertTrue(AppHost.idleUntil(() -> "Vui long kiem tra tin hieu mang!".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Contants is static and shared by later tests, so it is restored even when an
            // assertion fails.
            Contants.api_lps_livetv = api;
        }
    }

    @Test
    public void muteAndUnmute() throws Exception {
        launch();
        live.mute.performClick();
        // Mute sets volume 0 and swaps which of the two buttons is visible; unmute sets 1 and
        // swaps them back.
        assertEquals(0f, live.player.getVolume(), 0f);
        assertEquals(View.VISIBLE, live.unMute.getVisibility());
        assertEquals(View.GONE, live.mute.getVisibility());
        live.unMute.performClick();
        assertEquals(1f, live.player.getVolume(), 0f);
        assertEquals(View.VISIBLE, live.mute.getVisibility());
        assertEquals(View.GONE, live.unMute.getVisibility());
    }

    @Test
    public void fullscreenPlaysOnFromWhereItLeft() throws Exception {
        // Started, the schedule not yet answered: no player, and the taps do nothing.
        main = AppHost.buildMain().create().start().resume().get();
        live = (LiveTVFragment) main.getSupportFragmentManager().findFragmentById(R.id.liveTvContainer);
        live.mute.performClick();
        live.fullscreenButton.performClick();
        // No activity was started for a result, since the player did not exist yet.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // launch builds a new MainActivity, replacing main and live with a loaded instance.
        launch();
        live.fullscreenButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlayerFullscreenActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(AppHost.server.base + LIVE, started.intent.getStringExtra("urlstream"));

        Intent back = new Intent().putExtra("urlstream", AppHost.server.base + LIVE).putExtra("currentPosition", 4000L);
        // Delivering the result makes the fragment reload the returned URL at the returned
        // position.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, back);
        assertEquals(AppHost.server.base + LIVE, playing());
        assertEquals(4000L, live.player.getCurrentPosition());
        live.listView.performItemClick(null, 0, 0);
        // A row tap restarts from position 0 rather than keeping the fullscreen position.
        assertEquals(0L, live.player.getCurrentPosition());
    }
}
