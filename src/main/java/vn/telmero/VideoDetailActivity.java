/*
 * Shows one video's details and plays it. The JSON string passed as the "video" extra is parsed on
 * every onStart into the title, category, view count, description and a weekday-date line. Then
 * either a YouTube id is resolved to a stream through YouTubeExtractor, or the mp4 link is played
 * directly with ExoPlayer. playVideo builds a new player for each stream and onStop releases it,
 * so each return to the screen starts playback again from currentPosition. A related-videos list
 * is fetched with Volley into a vertical RecyclerView, and fullscreen playback runs in another
 * activity that hands back the stream URL and position.
 */
package vn.telmero;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class VideoDetailActivity extends AppCompatActivity {

    ImageView imgBack;
    TextView txtCategory, txtTitle, txtCountView, txtShare, txtNgay, txtDescription;
    RecyclerView gridRalated;
    ProgressBar progressBar;
    RequestQueue requestQueue;
    /**
     * Start position in milliseconds for every player built by playVideo. Only the
     * fullscreen result assigns it, so it stays 0 until then; playVideoById resets it to 0.
     */
    long currentPosition;
    /**
     * video is the JSON of the shown item and is parsed again at each start; urlStream is the
     * stream last given to playVideo, which is what fullscreen mode receives.
     */
    String youtubeId, videoId, video, urlStream;
    PlayerView playerView;
    ImageButton fullscreenButton;
    SimpleExoPlayer player;
    private final static int FULLSCREEN_ACTIVITY_REQUEST_CODE = 0;
    private final static String YOUTUBE_WATCH_URL = "https://www.youtube.com/watch?v=";

    /**
     * Starts as the bare watch URL; each assignment rebuilds it from YOUTUBE_WATCH_URL plus the
     * current id, so an earlier id is never carried over.
     */
    private String mYoutubeLink = YOUTUBE_WATCH_URL;

    /**
     * Parses the publishedat field; a string not in this pattern throws ParseException, which
     * stops dataInit before the player and related list load.
     */
    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        AnhXa();
        suKien();
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is only stored here; onStart, which follows, does the parsing and fills
            // the views.
            video = intent.getStringExtra("video");
        }
    }
    /**
     * Hides the navigation and status bars through system UI flags; without an immersive flag the
     * system shows them again on the next touch.
     */
    private void hidenVirtualBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart");
        // Runs on every start, including returns from another activity, so the views are filled
        // again and a new player is built after onStop released the old one.
        dataInit();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Frees the decoder while the screen is hidden; the next onStart builds a fresh player
            // through dataInit.
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
    }


    /**
     * Binds every view field; it must run after setContentView and before suKien, which attaches
     * listeners to imgBack and fullscreenButton.
     */
    public void AnhXa(){
        imgBack = findViewById(R.id.imgBack);
        txtCategory = findViewById(R.id.txtCategory);
        txtTitle = findViewById(R.id.txtTitle);
        txtCountView = findViewById(R.id.txtCountView);
        txtNgay = findViewById(R.id.txtNgay);
        txtShare = findViewById(R.id.txtShare);
        txtDescription = findViewById(R.id.txtDescription);
        gridRalated = findViewById(R.id.gridRalated);
        progressBar = findViewById(R.id.progressBar);
        playerView = findViewById(R.id.player_view);
        fullscreenButton = findViewById(R.id.exo_fullscreen);
    }

    public void suKien(){
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailActivity.super.onBackPressed();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No player until the stream is known, e.g. while a YouTube link is extracted.
                if (player == null) return;
                Intent i = new Intent(VideoDetailActivity.this, PlayerFullscreenActivity.class);
                i.putExtra("urlstream", urlStream);
                // The position is sent so fullscreen playback continues where this player was; the
                // other activity returns its own position in onActivityResult.
                i.putExtra("currentPosition", player.getCurrentPosition());
                startActivityForResult(i, FULLSCREEN_ACTIVITY_REQUEST_CODE);
            }
        });
    }
    /**
     * Any missing key or unparsable date throws, and the catch only logs, so the remaining steps
     * are skipped and the progress bar stays visible.
     */
    public void dataInit(){
        try {
            JSONObject object = new JSONObject(video);
            System.out.println("obj: "+ object);

            txtCategory.setText(object.getString("category_title"));
            txtTitle.setText(object.getString("title"));
            txtCountView.setText(object.getString("viewcount"));
            txtDescription.setText(object.getString("description"));

            Date mDate =formater.parse( object.getString("publishedat") );
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday gets its own label
            // and, for example, Wednesday (4) shows as "Thứ 4, ".
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            String txt = "Thứ " +week+ ", ";
             if(week == 1){
               txt = "Chủ nhật, ";
            }
            // Calendar months are zero-based, hence month+1; a January date shows as day-1-year.
            txtNgay.setText(txt+day+"-"+(month+1)+"-"+year);

            videoId  = object.getString("id");

            youtubeId = object.getString("youtubeid");
            // A non-empty youtubeid wins over mp4_link; only the mp4 branch sets urlStream here,
            // and for YouTube it is set once extraction calls playVideo.
            if(!youtubeId.equals("")){
                mYoutubeLink = YOUTUBE_WATCH_URL + youtubeId;
                initPlayYoutubeVideo();
            }else {
                urlStream  = object.getString("mp4_link");
                playVideo(object.getString("mp4_link"));
            }



            loadDataRelateVideo();

            progressBar.setVisibility(View.INVISIBLE);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the list for the current videoId and, on success, replaces the RecyclerView adapter
     * with one built from data.list; a failed request or bad JSON leaves the list as it was.
     */
    public void loadDataRelateVideo(){

        String url = Contants.api_relatedvideos + videoId;
        // The queue is created once and reused by later calls from onStart.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject objRelated =obj.getJSONObject("data");
                    // list is read as a string and parsed again, so this works whether the server
                    // sends a JSON array or an array encoded in a string.
                    JSONArray jsonArray = new JSONArray(objRelated.getString("list")) ;

                    CustomRecycleviewCategoryAdapter recycleviewLatestAdapter = new CustomRecycleviewCategoryAdapter(VideoDetailActivity.this, jsonArray);
                    recycleviewLatestAdapter.setDetailVideoActivity(true);
                    gridRalated.setLayoutManager(new LinearLayoutManager(VideoDetailActivity.this));
                    gridRalated.setAdapter(recycleviewLatestAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    int code = error.networkResponse.statusCode;
                }catch (Exception e){

                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        requestQueue.add(stringRequest);

    }



    /**
     * Sizes the grid to show all rows without its own scrolling, using the first item's measured
     * height for each row; it needs an adapter with at least one item.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        CustomGridViewSmilarVideoAdapter listAdapter = (CustomGridViewSmilarVideoAdapter) gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int items = listAdapter.getCount();
        int rows = 0;

        View listItem = listAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();

        float x = 1;
        if( items > columns ){
            // The integer division happens before the float assignment: 10 items in 3 columns
            // gives x = 3 and rows = 4, so the height is four item heights; with no more items
            // than columns, two item heights are used.
            x = items/columns;
            rows = (int) (x + 1);
            totalHeight *= rows;
        }else{
            totalHeight *=2;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);

    }

    /**
     * Switches the screen to another video: it stores the JSON so the next onStart shows it,
     * resets the start position and starts playback, while the text views and related list stay as
     * they are until then.
     */
    public void playVideoById(String video) {
        this.video = video;
        currentPosition = 0;
        try {
            JSONObject object = new JSONObject(video);
            videoId  = object.getString("id");
            youtubeId = object.getString("youtubeid");
            if(!youtubeId.equals("")){
                mYoutubeLink = YOUTUBE_WATCH_URL + youtubeId;
                initPlayYoutubeVideo();
            }else {
                playVideo(object.getString("mp4_link"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //VIDEO PLAY
    private void initPlayYoutubeVideo() {
        // The extractor works asynchronously, so playback starts later from its callback and
        // player may still be null in the meantime.
        new YouTubeExtractor(this) {
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                // ytFiles is null when extraction fails, and then nothing plays, as when there is
                // no itag 18. An answer after onStop is dropped: onStart extracts again.
                if (ytFiles != null && ytFiles.get(18) != null
                        && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    System.out.println(ytFiles.get(18).getUrl()+"&html5=1&c=TVHTML5&cver=6.20180913");
                    playVideo(ytFiles.get(18).getUrl());

                }
            }
        }.extract(mYoutubeLink, true, true);
    }


    /**
     * Every call builds a new player, seeks to currentPosition before prepare so playback starts
     * there, and begins playing at once; the old player is released first so two never play
     * together.
     */
    private void playVideo(String downloadUrl) {
        urlStream = downloadUrl;
        System.out.println("downloadUrl " + downloadUrl);
            if(player != null)
                player.release();
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            MediaItem mediaItem = MediaItem.fromUri(downloadUrl);


            player.setMediaItem(mediaItem);
            player.seekTo(currentPosition);
            player.prepare();
            player.play();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the player from the URL and position that fullscreen mode sends back, so inline
        // playback resumes where fullscreen stopped.
        if(requestCode == FULLSCREEN_ACTIVITY_REQUEST_CODE) {
            System.out.println("FULLSCREEN_ACTIVITY_REQUEST_CODE");
            urlStream = data.getStringExtra("urlstream");
            System.out.println("urlStream "+urlStream );

            currentPosition = data.getLongExtra("currentPosition", 0);
            playVideo(urlStream);
        }
    }
}
