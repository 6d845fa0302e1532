// Stand-in for the YouTube stream extractor library (see YouTubeExtractor): the video's metadata,
// which no caller reads.
package at.huber.youtubeExtractor;

public class VideoMeta {
}
