/*
 * Robolectric tests of VideoDetailActivity as opened from the home video pager. tapFirstVideoPage
 * launches MainActivity, taps the page titled "Lễ hội trái cây" and returns the Intent it started.
 * openFirstVideo builds the detail screen from that Intent and waits for its related grid. The
 * tests check the "video" extra, the fields shown, and switching playback from related rows. They
 * also check a YouTube entry whose stream arrives later through YouTubeExtractor, the back button,
 * and the fullscreen result round trip. The last test checks the grid height set by
 * setGridViewHeightBasedOnChildren.
 */
package vn.telmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    MainActivity main;

    /** Taps the first video page of the home screen and returns the Intent that it starts. */
    Intent tapFirstVideoPage() throws Exception {
        // Each call launches a new MainActivity and keeps it in main, which
        // relatedVideosSwitchPlayback uses later as a context.
        main = AppHost.launchMain().get();
        assertTrue(AppHost.idleUntil(() -> main.viewPagerVideo.getChildCount() > 0));
        // Only pages the pager has laid out are children. If none has the title, nothing is
        // clicked and getNextStartedActivity returns null.
        for (int i = 0; i < main.viewPagerVideo.getChildCount(); i++) {
            View page = main.viewPagerVideo.getChildAt(i);
            if (((TextView) page.findViewById(R.id.txtTitle)).getText().toString().equals("Lễ hội trái cây")) {
                page.findViewById(R.id.imageView5).performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    VideoDetailActivity openFirstVideo() throws Exception {
        // Waits for related rows so tests can reach their view holders by position.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, tapFirstVideoPage()).setup().get();
        AppHost.idleUntil(() -> detail.gridRalated.getChildCount() > 0);
        return detail;
    }

    static String playing(VideoDetailActivity detail) {
        return detail.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void aVideoPageOpensItsDetail() throws Exception {
        Intent intent = tapFirstVideoPage();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The extra holds the whole element as JSON text, so its "id" can be read back.
        assertEquals("101", new JSONObject(intent.getStringExtra("video")).getString("id"));

        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        assertEquals("Du lịch", detail.txtCategory.getText().toString());
        assertEquals("Lễ hội trái cây", detail.txtTitle.getText().toString());
        assertEquals("1520", detail.txtCountView.getText().toString());
        assertEquals("Lễ hội trái cây Nam Bộ.", detail.txtDescription.getText().toString());
        assertEquals("Thứ 2, 14-12-2026", detail.txtNgay.getText().toString());
        assertEquals(AppHost.server.base + "/vod/101.mp4", playing(detail));
        // INVISIBLE, not GONE, is what the screen shows once the video is set up.
        assertEquals(View.INVISIBLE, detail.progressBar.getVisibility());
    }

    @Test
    public void relatedVideosSwitchPlayback() throws Exception {
        VideoDetailActivity detail = openFirstVideo();
        RecyclerView related = detail.gridRalated;
        assertEquals(2, related.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for rows not laid out, which
        // openFirstVideo waited for.
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(AppHost.server.base + "/vod/102.mp4", playing(detail));
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The YouTube link is resolved by YouTubeExtractor, which answers on a later main-looper
        // pass, so the test waits rather than asserting at once.
        assertTrue(AppHost.idleUntil(() -> playing(detail).equals(AppHost.server.base + "/youtube/Vd3uA9kLm2Q")));

        // Opened on its own, the YouTube video has no player until its stream is found: fullscreen
        // does nothing, and a stream found after the screen stopped plays only once it starts again.
        ActivityController<VideoDetailActivity> youtube = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("video", detail.video)).create().start().resume();
        // Clears any activity starts queued so far, so the null check below sees only the
        // fullscreen tap.
        shadowOf(youtube.get()).clearNextStartedActivities();
        youtube.get().fullscreenButton.performClick();
        assertNull(shadowOf(youtube.get()).getNextStartedActivityForResult());
        youtube.pause().stop();
        // Runs the extractor's posted answer after the stop; the screen must not create a player
        // while stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(youtube.get().player);
        youtube.restart().resume();
        // After restart the screen resolves the stream again and builds the player.
        assertTrue(AppHost.idleUntil(() -> youtube.get().player != null));
        assertEquals(AppHost.server.base + "/youtube/Vd3uA9kLm2Q", playing(youtube.get()));

        // Outside the detail screen a tap opens the video.
        CustomRecycleviewCategoryAdapter adapter = new CustomRecycleviewCategoryAdapter(main, new JSONArray().put(new JSONObject(detail.video)));
        // The adapter's detail flag is left false and its context is main, so the tap must start
        // VideoDetailActivity from main.
        CustomRecycleviewCategoryAdapter.ViewHolder holder = adapter.createViewHolder(related, 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertEquals(detail.video, shadowOf(main).getNextStartedActivity().getStringExtra("video"));
    }

    @Test
    public void backClosesTheDetail() throws Exception {
        VideoDetailActivity detail = openFirstVideo();
        detail.imgBack.performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fullscreenRoundTrip() throws Exception {
        VideoDetailActivity detail = openFirstVideo();
        String url = AppHost.server.base + "/vod/101.mp4";
        // The seek happens before the tap, so the Intent should carry 5000 as the start position.
        detail.player.seekTo(5000);
        detail.fullscreenButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PlayerFullscreenActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(url, started.intent.getStringExtra("urlstream"));
        assertEquals(5000L, started.intent.getLongExtra("currentPosition", 0));

        ActivityController<PlayerFullscreenActivity> fullscreen = Robolectric.buildActivity(PlayerFullscreenActivity.class, started.intent).setup();
        assertEquals(url, fullscreen.get().player.getCurrentMediaItem().playbackProperties.uri.toString());
        // The fullscreen button goes through onBackPressed, which sets the result and finishes the
        // activity.
        fullscreen.get().fullscreenButton.performClick();
        assertTrue(fullscreen.get().isFinishing());
        Intent result = shadowOf(fullscreen.get()).getResultIntent();
        assertEquals(url, result.getStringExtra("urlstream"));
        assertEquals(5000L, result.getLongExtra("currentPosition", 0));

        // Hands the fullscreen result to the detail screen, which reloads the URL at the returned
        // position.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(url, playing(detail));
        assertEquals(5000L, detail.player.getCurrentPosition());
    }

    @Test
    public void gridHeightFitsAllRows() throws Exception {
        VideoDetailActivity detail = openFirstVideo();
        JSONArray videos = new JSONArray();
        for (int i = 0; i < 7; i++) {
            videos.put(new JSONObject().put("title", "v" + i).put("thumbnails", AppHost.server.base + "/img/" + i + ".png"));
        }
        GridView grid = new GridView(detail);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setAdapter(new CustomGridViewSmilarVideoAdapter(detail, videos));
        View item = grid.getAdapter().getView(0, null, grid);
        // 0 is an UNSPECIFIED measure spec in both dimensions, so the item takes its natural
        // height.
        item.measure(0, 0);
        int itemHeight = item.getMeasuredHeight();
        assertTrue(itemHeight > 0);

        detail.setGridViewHeightBasedOnChildren(grid, 2);
        // Seven items at two per row are expected to give four item heights.
        assertEquals(4 * itemHeight, grid.getLayoutParams().height);

        videos = new JSONArray().put(videos.get(0)).put(videos.get(1));
        grid.setAdapter(new CustomGridViewSmilarVideoAdapter(detail, videos));
        detail.setGridViewHeightBasedOnChildren(grid, 2);
        // Two items at two per row are expected to give two item heights.
        assertEquals(2 * itemHeight, grid.getLayoutParams().height);
    }
}
