/*
 * Builds the pages of a ViewPager banner from a JSON array, one page per entry, each showing only
 * the picture that Picasso loads from the entry's "thumbnail" URL. getCount ties the page count to
 * the array length. instantiateItem inflates a page, adds it to the container and returns the view
 * itself as the page key, so isViewFromObject matches by identity and destroyItem removes that
 * same view.
 */
package vn.telmero;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageBannerSliderAdapter extends PagerAdapter {
    /**
     * Each entry is expected to hold a "thumbnail" URL string, and the page count follows this
     * array's current length.
     */
    JSONArray datas;
    Context context;

    public  ImageBannerSliderAdapter(Context context, JSONArray datas){
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.length();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The layout is shared with the captioned slider, and its extra views are hidden below.
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.custom_viewpager, null);
        ImageView imageView = view.findViewById(R.id.imageView5);
        ImageView imageView2 = view.findViewById(R.id.imageView);
        TextView txtCategory  = view.findViewById(R.id.txtCategory);
        TextView txtTitle  = view.findViewById(R.id.txtTitle);

        // The banner shows only the picture, so the second image and both captions are hidden.
        imageView2.setVisibility(View.GONE);
        txtCategory.setVisibility(View.GONE);
        txtTitle.setVisibility(View.GONE);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setClipToOutline(true);
        }
        try {
            // A missing entry or "thumbnail" key throws here and is caught below, so the page is
            // still added but stays blank.
            final JSONObject jsonObject = datas.getJSONObject(position);
            Picasso.get().load(jsonObject.getString("thumbnail")).into(imageView);
            // ======== Click vào image ==========

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //view chứa trong position đã được tạo
        container.addView(view,0);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //remove view tại position
        container.removeView((View) object);
    }
}
