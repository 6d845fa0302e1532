/*
 * Builds the pages of a ViewPager slider from a JSON array of videos. Each page shows the entry's
 * "thumbnails" picture with its category and title, and tapping the picture opens
 * VideoDetailActivity for that entry. getCount follows the array length. instantiateItem inflates
 * and adds a page and returns the view as its key, isViewFromObject compares by identity and
 * destroyItem removes that view.
 */
package vn.telmero;

import android.content.Context;
import android.content.Intent;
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

public class ImageSliderAdapter extends PagerAdapter {
    /**
     * Entries need "thumbnails", "category_title" and "title" strings; the picture key is plural
     * here, unlike the banner adapter's "thumbnail".
     */
    JSONArray datas;
    Context context;

    public  ImageSliderAdapter(Context context, JSONArray datas){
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
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.custom_viewpager, null);
        ImageView imageView = view.findViewById(R.id.imageView5);
        TextView txtTitle  = view.findViewById(R.id.txtTitle);
        TextView txtCategory  = view.findViewById(R.id.txtCategory);


        // Center-crop fills the image area, and on API 21 and up the view is clipped to its
        // outline so the picture follows the background's shape.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setClipToOutline(true);
        }
        try {
            final JSONObject jsonObject = datas.getJSONObject(position);
            // The image load runs first, so a missing "thumbnails" key also skips both captions
            // and the click listener, leaving a page with no content.
            Picasso.get().load(jsonObject.getString("thumbnails")).into(imageView);
            txtCategory.setText(jsonObject.getString("category_title"));
            txtTitle.setText(jsonObject.getString("title"));
            // ======== Click vào image ==========

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    // The whole entry is passed as JSON text under "video", so the detail screen
                    // receives every field of the entry, not only the ones shown here.
                    intent.putExtra("video", jsonObject.toString());
                    context.startActivity(intent);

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
