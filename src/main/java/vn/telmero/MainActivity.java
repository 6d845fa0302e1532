/*
 * Shows the home screen: one layout with two ViewPagers and a container that holds the live TV
 * fragment. One Volley queue fetches the banner feed and the video feed in parallel. Each response
 * fills only the pager it was requested for. The banner pager gets ImageBannerSliderAdapter and
 * the video pager gets ImageSliderAdapter. Until a feed answers, its pager has no adapter.
 */
package vn.telmero;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.telmero.utils.Contants;

/**
 * Home screen: the banner pager, the video pager and the live TV fragment.
 */
public class MainActivity extends AppCompatActivity {

    ViewPager viewPagerBanner, viewPagerVideo;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPagerBanner = findViewById(R.id.viewPagerBanner);
        viewPagerVideo = findViewById(R.id.viewPagerVideo);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.liveTvContainer, new LiveTVFragment()).commit();
        }
        // The one queue is shared by both feeds; their responses may arrive in either order.
        requestQueue = Volley.newRequestQueue(this);
        loadData(Contants.api_banner, viewPagerBanner);
        loadData(Contants.api_videos, viewPagerVideo);
    }

    // Fills viewPager with the feed's "list": banners as ImageBannerSliderAdapter, videos as ImageSliderAdapter.
    public void loadData(String url, final ViewPager viewPager) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects {"data":{"list":...}}. getString gives the text of "list" whether it
                    // holds an array or a string containing one, and new JSONArray parses either.
                    JSONArray jsonArray = new JSONArray(new JSONObject(response).getJSONObject("data").getString("list"));
                    // Compared by identity: only the banner pager gets the banner adapter, and
                    // every other pager gets ImageSliderAdapter.
                    if (viewPager == viewPagerBanner) {
                        viewPager.setAdapter(new ImageBannerSliderAdapter(MainActivity.this, jsonArray));
                    } else {
                        viewPager.setAdapter(new ImageSliderAdapter(MainActivity.this, jsonArray));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        // No error listener was passed, so a failed request is dropped and that pager keeps no
        // adapter.
        requestQueue.add(stringRequest);
    }
}
