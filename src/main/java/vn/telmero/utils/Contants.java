/*
 * Static endpoint URLs and app constants shared across screens; entries ending in "=" or "/" are
 * prefixes that callers complete with an id, as VideoDetailActivity appends videoId to
 * api_relatedvideos.
 */
package vn.telmero.utils;

public class Contants {
    /**
     * These fields are public and not final, so any code can change them at run time.
     */
    public static int version = 109;
    public static String api_login = "https://tvapp.example/api/login";
    public static String api_register = "https://tvapp.example/api/register";
    public static String api_app_version = "https://tvapp.example/api/version";
    public static String api_plus = "https://tvapp.example/api/plus";
    public static String api_chuyen_muc = "https://tvapp.example/api/chuyenmuc";
    public static String api_chuyen_muc_by_parent_id = "https://tvapp.example/api/chuyenmuc/";
    public static String api_video_by_chuyen_muc = "https://tvapp.example/api/videos?chuyenmucId=";
    public static String api_videos = "https://tvapp.example/api/videos";
    public static String api_banner = "https://tvapp.example/api/banners";
    public static String api_relatedvideos = "https://tvapp.example/api/relatedvideos?videoId=";
    public static String api_search = "https://tvapp.example/api/searchs";
    public static String apiListCategoryVideoVODs = "https://tvapp.example/api/listCategoryVideoVODs?categoryId=";
    public static String api_lps_livetv = "https://tvapp.example/api/lichphatsong/tv/";
    public static String api_lps_radio = "https://tvapp.example/api/lichphatsong/radio/";
    /**
     * Query suffix with {timecode} and {duration} placeholders that need filling in before it is
     * appended to a stream URL.
     */
    public static String playback_livetv = "?DVR&wowzadvrplayliststart={timecode}&wowzadvrplaylistduration={duration}";
}
