/*
 * Shows a TV schedule for a chosen day and plays programs from it in ExoPlayer or, for YouTube
 * items, through stream extraction. onStart sets today's date, requests today's schedule and wires
 * the controls. When the response arrives, loadDataLPS fills the list and, depending on its
 * compare argument, plays the live stream, the day's first program or nothing. Row taps and date
 * picks branch on how dateSelect compares with curentdate. The fields urlStream, live_url,
 * currentPosition, arrLPSs and player are shared by all these paths, and a fullscreen activity
 * round trip passes the stream URL and playback offset out and back.
 */
package vn.telmero;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.telmero.utils.Contants;

public class LiveTVFragment extends Fragment {

    /**
     * Holds the selected day; the date picker opens on it and onDateSet moves it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Both dates come from parsing day-month-year text, so their time of day is midnight and
     * compareTo orders them by calendar day alone.
     */
    Date dateSelect;
    Date curentdate;
    /**
     * Parsing accepts the unpadded day and month text built in this class as well as two-digit
     * forms.
     */
    SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy");
    ListView listView;

    /**
     * Schedule rows read by position, each with "milisecon", "youtubeid", "url_mp4",
     * "playliststart" and "duration". The on-air searches below assume rows sorted by ascending
     * "milisecon".
     */
    JSONArray arrLPSs;

    PlayerView playerView;
    SimpleExoPlayer player;

    TextView txtNgay;
    ImageButton mute, unMute, fullscreenButton;
    LinearLayout g_control;

    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the fullscreen
     * return.
     */
    private final static int FULLSCREEN_ACTIVITY_REQUEST_CODE = 0;

    String urlStream;
    String live_url;
    // youtube cần cấu hình này
    private String BASE_URL = "https://www.youtube.com";
    /**
     * Rebuilt with a video id before each extraction, so it always ends with the id of the last
     * YouTube row chosen.
     */
    private String mYoutubeLink = BASE_URL + "/watch?v=";

    FrameLayout youtube_layout;

    /**
     * Start offset in ms that initializePlayer seeks to. Only the fullscreen result sets it; a
     * schedule load or a row tap resets it to 0.
     */
    long currentPosition;

    /**
     * Created on the first load and reused by later loads.
     */
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // initNgay must run first because loadDataLPS and the click handlers compare against
        // curentdate. onStart runs on every return to this screen, so the date resets to today and
        // the schedule is fetched again each time.
        initNgay();
        loadDataLPS(curentdate, 0,0);
        actionControllerPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the decoder while the screen is hidden; the next successful load creates a new
        // player through initializePlayer.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up here, before onStart wires listeners on them.
        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);
        playerView = view.findViewById(R.id.player_view);
        listView = view.findViewById(R.id.lps_livetv);
        txtNgay = view.findViewById(R.id.txtNgay);
        youtube_layout = view.findViewById(R.id.youtube_layout);

        g_control = view.findViewById(R.id.g_control);
        fullscreenButton = view.findViewById(R.id.exo_fullscreen);
        mute = view.findViewById(R.id.btn_mute);
        unMute = view.findViewById(R.id.btn_unMute);

        return view;
    }

    // ====== init ngay hien tai
    public void initNgay(){
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Calendar.DAY_OF_WEEK is 1 for Sunday, so e.g. Tuesday gives 3 and the label "Thứ 3, ",
        // while Sunday gets its own label.
        int d = c.get(Calendar.DAY_OF_WEEK);
        String thu = "Thứ " + d+", ";

        if(d==1){
            thu ="Chủ nhật, ";
        }
        txtNgay.setText(thu+day+"-"+ (month+1) +"-"+year);
        try {
            // The text is rebuilt and parsed rather than taking c.getTime(), which drops the
            // current time of day so the result equals any other parse of the same day.
            dateSelect = formater.parse(day+"-"+ (month+1) +"-"+year);
            curentdate = formater.parse(day+"-"+ (month+1) +"-"+year);
            calendar.setTime(dateSelect);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // actionControllerPlayer
    public void actionControllerPlayer(){
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // move new activity show full
                if (player == null) return;
                Intent intent = new Intent(getContext(), PlayerFullscreenActivity.class);
                intent.putExtra("urlstream", urlStream);
                // The player exists once a schedule has loaded; until then the tap does nothing. The
                // position lets fullscreen continue from the same point.
                intent.putExtra("currentPosition", player.getCurrentPosition());
                // onActivityResult restarts local playback from the stream and offset the
                // fullscreen screen returns.
                startActivityForResult(intent, FULLSCREEN_ACTIVITY_REQUEST_CODE);
            }
        });
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                // Volume 0 silences the player without pausing it, and the buttons swap so only
                // the opposite action is offered.
                player.setVolume(0f);
                mute.setVisibility(View.GONE);
                unMute.setVisibility(View.VISIBLE);
            }
        });

        unMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                player.setVolume(1f);
                unMute.setVisibility(View.GONE);
                mute.setVisibility(View.VISIBLE);
            }
        });

        txtNgay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last selected day, not necessarily today.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
// date picker dialog
                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1, giving the same
                                // d-M-yyyy text that formater parses.
                                String date = dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year;
                                System.out.println("date clice");
                                try {
                                    dateSelect = formater.parse(date);
                                    calendar.setTime(dateSelect);

                                    int d = calendar.get(Calendar.DAY_OF_WEEK);
                                    String thu = "Thứ " + d+", ";

                                    if(d==1){
                                        thu ="Chủ nhật, ";
                                    }
                                    txtNgay.setText(thu+date);
                                    // so sanh datechon <> datenow

                                    // select > curentdate => active setOnclickLPS
                                    if( dateSelect.compareTo(curentdate) > 0 ){
                                        // A future day passes compare 1, which reaches
                                        // loadDataLPS's default branch: the list is shown and the
                                        // stream is cleared.
                                        System.out.println("date > now ");
                                        loadDataLPS(dateSelect, -1,1);
                                    }

                                    // select < curentdate => return position 0
                                    if( dateSelect.compareTo(curentdate)< 0) {
                                        // A past day passes compare -1, so the first program of
                                        // that day is played.
                                        System.out.println("date < now ");
                                        loadDataLPS(dateSelect, 0, -1);
                                    }
                                    // select = curentdate => scroll listview to posistion
                                    if( dateSelect.compareTo(curentdate) == 0) {
                                        // Today passes compare 0, which highlights the program on
                                        // air and plays the live stream.
                                        System.out.println("date = now ");
                                        loadDataLPS(dateSelect, 0, 0);
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, year, month, day);
                picker.show();
            }
        });

        // ---- Button play Listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("Click here");
                // A new program starts from its beginning; only the fullscreen return restores an
                // offset.
                currentPosition = 0;
                // function code click item in ListView
                CustomListLPSAdapter customAdapter = (CustomListLPSAdapter) listView.getAdapter();
                JSONObject jsonObject = null;
                try {
                    jsonObject = arrLPSs.getJSONObject(position);
                    System.out.println(jsonObject);
                    // select = curentdate
                    if( dateSelect.compareTo(curentdate) == 0) {
                        System.out.println("now = dateClick");
                        int currentSeconds = 0;
                        Calendar rightNow = Calendar.getInstance();
                        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
                        int min = rightNow.get(Calendar.MINUTE);
                        // Seconds since midnight, e.g. 14:30 gives 14*3600+30*60
                        // = 52200. Each item's "milisecon" is compared with it directly, so the
                        // feed must use the same unit.
                        currentSeconds = hour*60*60 + min*60;
                        int startSeconds = jsonObject.getInt("milisecon");

                        System.out.println("milisecon:"+ startSeconds);
                        System.out.println("curentmilisecon:"+ currentSeconds);

                        // The tapped program has already started, so its recording is played. With
                        // empty youtubeid and url_mp4, the URL is live_url plus the playback
                        // template filled with "playliststart" and "duration". Otherwise the MP4
                        // or YouTube source is used, and if both are set the MP4 starts first and
                        // the YouTube result later replaces it on the same player.
                        if(currentSeconds >startSeconds)
                        {
                            String youtubeid=jsonObject.getString("youtubeid");
                            String mp4link =  jsonObject.getString("url_mp4");

                            customAdapter.setSelectPose(position);

                            // play livetv vtvcantho
                            if(youtubeid.equals("") && mp4link.equals("")){
                                urlStream = live_url + Contants.playback_livetv.replace("{timecode}", jsonObject.getString("playliststart")).replace("{duration}", jsonObject.getString("duration"));
                                System.out.println("urlStream : "+ urlStream);
                                initializePlayer();
                            }else{
                                if(!mp4link.equals("")){
                                    urlStream =jsonObject.getString("url_mp4");
                                    initializePlayer();
                                }
                                if(!youtubeid.equals("")){
                                    mYoutubeLink = BASE_URL + "/watch?v=" +youtubeid;
                                    initPlayYoutubeVideo();
                                }
                            }

                        }
                        else {
                            System.out.println("p: "+ position);
                            // A program that has not started yet cannot be played, so this walks
                            // back to the one on air. With starts 0, 36000, 50400, 61200 and now
                            // 52200, a tap on index 3 reads starts 61200 (p becomes 2) and 61200
                            // again (p becomes 1), then 50400 (p becomes 0) ends the loop. p+1 = 1
                            // is still short, so the selection uses p after one more increment
                            // only if the loop read index p+1's start last: here index 2, starting
                            // 50400, which is on air.
                            int p = position;
                            // go back to the program that is on air now
                            while(currentSeconds < startSeconds && p >=0 ){
                                System.out.println("p: "+ p);
                                startSeconds = arrLPSs.getJSONObject(p).getInt("milisecon");
                                p = p-1;
                            }
                            System.out.println("p: "+ p);
                            p=p+1;
                            // set item selected
                            customAdapter.setSelectPose(p);
                            // The live stream is played rather than the tapped or found row's own
                            // media.
                            urlStream = live_url;
                            initializePlayer();
                        }
                    }
                    // select > curentdate
                    if( dateSelect.compareTo(curentdate) > 0 ){
                        // On a future day a tap only logs; nothing is played.
                        System.out.println("now > dateClick");
                    }

                    // select < curentdate
                    if( dateSelect.compareTo(curentdate)< 0) {
                        // A past day's programs have all aired, so the tapped row is highlighted,
                        // scrolled to and played with the same source choice as today's started
                        // programs.
                        System.out.println("now < dateClick");
                        // set item selected
                        customAdapter.setSelectPose(position);

                        String youtubeid=jsonObject.getString("youtubeid");
                        String mp4link =  jsonObject.getString("url_mp4");

                        listView.setSelection(position);
                        // play livetv vtvcantho
                        if(youtubeid.equals("") && mp4link.equals("")){
                            urlStream = live_url + Contants.playback_livetv.replace("{timecode}", jsonObject.getString("playliststart")).replace("{duration}", jsonObject.getString("duration"));
                            System.out.println("urlStream : "+ urlStream);
                            initializePlayer();
                        }else{
                            if(!mp4link.equals("")){
                                urlStream =jsonObject.getString("url_mp4");
                                initializePlayer();
                            }
                            if(!youtubeid.equals("")){
                                mYoutubeLink = BASE_URL + "/watch?v=" +youtubeid;
                                initPlayYoutubeVideo();
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is handled, and the offset defaults to 0 when the extra is absent.
        if (requestCode == FULLSCREEN_ACTIVITY_REQUEST_CODE) {
            System.out.println("FULLSCREEN_ACTIVITY_REQUEST_CODE");
            urlStream = data.getStringExtra("urlstream");
            System.out.println("urlStream "+ urlStream);
            currentPosition = data.getLongExtra("currentPosition", 0);

            initializePlayer();
        }
    }

    // load du lieu LPS, scroll listview to position compare
    public void loadDataLPS(Date date, final int selectposition, final int compare){
        // A fresh schedule always starts playback from the beginning.
        currentPosition = 0;

        // ==== convert from date to string
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // This local string and the local calendar above shadow the fields, so the field
        // dateSelect is left unchanged. The day is sent unpadded in year-month-day order, appended
        // to the API base.
        final String dateSelect = calendar.get(Calendar.YEAR)+"-"+( calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);

        String api_liveTV= Contants.api_lps_livetv + dateSelect;
        System.out.println("api_liveTV: "+ api_liveTV);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                api_liveTV,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("response: "+ response);

                        try {
                            // Expects {"data": {"list": ..., "live_url": ...}}; getString returns
                            // the list's JSON text whether it arrives as an array or as a string
                            // holding one, and new JSONArray parses either.
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                arrLPSs =  new JSONArray(jsonObject.getString("list"));

                            CustomListLPSAdapter adapter = new CustomListLPSAdapter(getActivity(), arrLPSs,getContext());
                            listView.setAdapter(adapter);

                            // Scrolls to the caller's position first; case 0 then moves the
                            // selection to the program on air.
                            listView.setSelection(selectposition);

                            // select = curentdate => scroll listview to posistion
                            switch (compare) {
                                case 0: {
                                    // Picks the first row whose next row starts after now, or the
                                    // last row. With starts 0, 36000, 50400, 61200 and now 52200,
                                    // p=0 and p=1 fail, and p=2 is chosen since 52200 < 61200. An
                                    // empty list skips the loop.
                                    for (int p = 0; p < arrLPSs.length(); p++) {
                                        int startTimeNext = 0;
                                        // nếu p là item cuối cùng set selected scroll to p = át item
                                        if (p >= arrLPSs.length() - 1) {
                                            listView.setSelection(p);
                                            adapter.setSelectPose(p);
                                            break;
                                        }
                                        startTimeNext = arrLPSs.getJSONObject(p + 1).getInt("milisecon");
                                        int currentSeconds = 0;
                                        Calendar rightNow = Calendar.getInstance();
                                        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
                                        int min = rightNow.get(Calendar.MINUTE);

                                        currentSeconds = hour * 60 * 60 + min * 60;
                                        if (currentSeconds < startTimeNext) {
                                            listView.setSelection(p);
                                            adapter.setSelectPose(p);
                                            break;
                                        }
                                    }
                                    // play auto
                                    urlStream = jsonObject.getString("live_url");
                                    // The break statements above leave only the for loop, so this
                                    // playback runs whichever row was chosen. live_url is stored
                                    // because past-day and started-program playback URLs are built
                                    // from it.
                                    live_url = jsonObject.getString("live_url");
                                    initializePlayer();
                                    break;
                                }
                                case -1: {
                                    // set selected position 0 khong active paliastart
                                    adapter.setSelectPose(0);

                                    // An empty list throws here; the catch below ends handling
                                    // before anything plays.
                                    JSONObject jsonObject2 = arrLPSs.getJSONObject(0);

                                    String youtubeid=jsonObject2.getString("youtubeid");
                                    String mp4link =  jsonObject2.getString("url_mp4");
                                    if(youtubeid.equals("") && mp4link.equals("")){
                                        urlStream = live_url + Contants.playback_livetv.replace("{timecode}", jsonObject2.getString("playliststart")).replace("{duration}", jsonObject2.getString("duration"));
                                        System.out.println("urlStream : "+ urlStream);
                                        initializePlayer();
                                    }else{
                                        if(!mp4link.equals("")){
                                            urlStream =jsonObject2.getString("url_mp4");
                                            initializePlayer();
                                        }
                                        if(!youtubeid.equals("")){
                                            mYoutubeLink = BASE_URL + "/watch?v=" +youtubeid;
                                            initPlayYoutubeVideo();
                                        }
                                    }
                                    break;
                                }
                                // Any other compare value, i.e. the future-day case, replaces the
                                // running player with one given an empty URI, so the previous
                                // program stops.
                                default:
                                    // select > curentdate => active setOnclickLPS
                                    urlStream = "";
                                    initializePlayer();
                                    break;
                            }




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse exists only when the server answered, so a status
                            // reply shows the first toast, while a missing response throws and
                            // shows the connectivity toast.
                            int statusCode = error.networkResponse.statusCode;
                            Toast.makeText(getContext(), "Sai thông tin!", Toast.LENGTH_LONG).show();

                        }catch (Exception ex){
                            Toast.makeText(getContext(), "Vui long kiem tra tin hieu mang!", Toast.LENGTH_LONG).show();
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request is a GET whose date is already in the URL, so no parameters are
                // sent.
                HashMap<String, String> params = new HashMap<>();
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    // setScrollListviewToPosition
    private void scrollListViewToPosition(int position){
        listView.setSelection(position);
    }

    // === exoplayer ====
    private void initializePlayer() {

        // The previous player is released before a new one is built, so only one instance holds
        // decoder resources.
        if(player!=null){player.release();}
        player = new SimpleExoPlayer.Builder(getContext()).build();
        youtube_layout.setVisibility(View.INVISIBLE);

        MediaItem mediaItem = MediaItem.fromUri(urlStream);
        playerView.setPlayer(player);
        player.setMediaItem(mediaItem);
        // Prepared before seeking, so the offset applies to the new media item.
        player.prepare();
        // Seeks to currentPosition, which is 0 unless a fullscreen result set it.
        player.seekTo(currentPosition);
        player.setPlayWhenReady(true);
        player.play();
    }

    //=== youtube ===================================================
    private void initPlayYoutubeVideo(){
        // Extraction runs asynchronously; when it finishes, its stream goes to playVideoYoutube.
        // If no entry exists under the requested format key, nothing happens and the current
        // playback continues.
        YouTubeExtractor ytE = new YouTubeExtractor(this.getContext()){
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                if (ytFiles != null && ytFiles.get(18) != null) {
                    System.out.println(ytFiles);
                    // itag 18
                    String ytfile= ytFiles.get(18).getUrl();
                    playVideoYoutube(ytfile);
                }
            }
        };
        ytE.extract(mYoutubeLink, true, true);
    }

    private void playVideoYoutube(String str_url){
        urlStream = str_url;
        // Reuses the existing player instead of building a new one, replacing its media item; no
        // seek is made, so playback starts at the item's default position.
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(str_url);

        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }
}
