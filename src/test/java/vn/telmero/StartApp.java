/*
 * Starts MainActivity against the local API server and waits until the banner pager, the video
 * pager and the schedule list all have adapters. It then prints the home screen as text: the
 * server base, the banner count and each video page's category and title. It also prints the live
 * TV date, every schedule row with the selected one marked "  > ", and the URI being played.
 */
package vn.telmero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: mvn -B -q test -Dtest=StartApp. Launches MainActivity against the
 * stand-in API server and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.launchMain().get();
        LiveTVFragment live = (LiveTVFragment) main.getSupportFragmentManager().findFragmentById(R.id.liveTvContainer);
        // The timeout result is ignored; if a feed never answers, the next line fails on a null
        // adapter.
        AppHost.idleUntil(() -> main.viewPagerBanner.getAdapter() != null && main.viewPagerVideo.getAdapter() != null
                && live.listView.getAdapter() != null);

        System.out.println("API server: " + AppHost.server.base);
        System.out.println("Banners: " + main.viewPagerBanner.getAdapter().getCount());
        ViewPager videos = main.viewPagerVideo;
        for (int i = 0; i < videos.getAdapter().getCount(); i++) {
            // A ViewPager keeps only pages near the current one as children, so each page is made
            // current without animation and the looper is idled so it gets laid out.
            videos.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int c = 0; c < videos.getChildCount(); c++) {
                View page = videos.getChildAt(c);
                // The current page is the child whose left edge equals the pager's scroll offset;
                // the other children are off-screen neighbours.
                if (page.getLeft() == videos.getScrollX()) {
                    System.out.println("Video page " + i + ": " + ((TextView) page.findViewById(R.id.txtCategory)).getText()
                            + " | " + ((TextView) page.findViewById(R.id.txtTitle)).getText());
                }
            }
        }
        System.out.println("Live TV: " + live.txtNgay.getText());
        ListView list = live.listView;
        CustomListLPSAdapter adapter = (CustomListLPSAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so every row prints,
            // including rows the ListView has not laid out.
            View row = adapter.getView(i, null, list);
            // selectPose is read directly, so the marker shows the adapter's highlighted row even
            // if it is off screen.
            System.out.println((i == adapter.selectPose ? "  > " : "    ") + ((TextView) row.findViewById(R.id.txtTime)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.txtTitle)).getText());
        }
        System.out.println("Playing: " + live.player.getCurrentMediaItem().playbackProperties.uri);
    }
}
