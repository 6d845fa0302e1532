// Stand-in for the YouTube stream extractor library, which no package registry serves; it stands in
// for YouTube's servers too. It answers itag 18 with a stream URL for the link's "v=" id under the
// base that the system property "youtubeExtractor.base" sets; a link without an id answers null, as
// a failed extraction does. The answer comes later on the main thread, as the real one's does.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        final String videoId = Uri.parse(youtubeLink).getQueryParameter("v");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (videoId == null || videoId.isEmpty()) {
                    onExtractionComplete(null, null);
                    return;
                }
                SparseArray<YtFile> ytFiles = new SparseArray<>();
                ytFiles.put(18, new YtFile(System.getProperty("youtubeExtractor.base", "http://127.0.0.1/youtube/") + videoId));
                onExtractionComplete(ytFiles, new VideoMeta());
            }
        });
    }
}
