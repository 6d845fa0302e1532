/*
 * Binds a RecyclerView row per video element: thumbnail through Picasso, title and category text.
 * Each bind attaches a click listener that captures that element. The listener reads
 * detailVideoActivity only when tapped. When true, the context must be a VideoDetailActivity,
 * whose playVideoById gets the element's JSON text. Otherwise a new VideoDetailActivity is started
 * with that JSON text as the "video" extra.
 */
package vn.telmero;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per video with "thumbnails", "title" and "category_title". In VideoDetailActivity
 * (setDetailVideoActivity(true)) a tap switches its player; elsewhere a tap opens
 * VideoDetailActivity.
 */
public class CustomRecycleviewCategoryAdapter extends RecyclerView.Adapter<CustomRecycleviewCategoryAdapter.ViewHolder> {
    Context context;
    JSONArray datas;
    /**
     * Defaults to false, so an adapter whose flag is never set opens the detail screen on tap.
     */
    boolean detailVideoActivity;

    public CustomRecycleviewCategoryAdapter(Context context, JSONArray datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * The flag is read at tap time, so setting it after rows are bound still changes what their
     * taps do.
     */
    public void setDetailVideoActivity(boolean detailVideoActivity) {
        this.detailVideoActivity = detailVideoActivity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Declared final so the click listener below can capture the element of this position.
            final JSONObject jsonObject = datas.getJSONObject(position);
            Picasso.get().load(jsonObject.getString("thumbnails")).into(holder.imgThumbnail);
            holder.txtTitle.setText(jsonObject.getString("title"));
            holder.txtCategory.setText(jsonObject.getString("category_title"));
            // The listener is replaced on every bind, so a recycled row always acts on the element
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast holds only when the adapter was built with a VideoDetailActivity as
                    // context; any other context throws ClassCastException here.
                    if (detailVideoActivity) {
                        ((VideoDetailActivity) context).playVideoById(jsonObject.toString());
                    } else {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        // The whole element travels as JSON text under "video", so the detail
                        // screen needs no further request to show it.
                        intent.putExtra("video", jsonObject.toString());
                        context.startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            // If a key is missing, the lines after it are skipped, including the listener, so a
            // recycled row keeps its earlier listener.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return datas.length();
    }

    /**
     * Looks up the three views once per holder, so binding does no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail;
        TextView txtTitle, txtCategory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtCategory = itemView.findViewById(R.id.txtCategory);
        }
    }
}
