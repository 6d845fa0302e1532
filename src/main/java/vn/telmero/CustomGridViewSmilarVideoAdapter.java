/*
 * Backs a GridView with one cell per element of the JSONArray. A cell's view is inflated from
 * item_video the first time and reused when the grid hands it back. On each bind the element's
 * "thumbnails" URL goes to imgThumbnail through Picasso and its "title" goes to txtTitle. The
 * array's current length is the cell count.
 */
package vn.telmero;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A grid cell per similar video with its "thumbnails" picture and "title", in the row layout of
 * CustomRecycleviewCategoryAdapter.
 */
public class CustomGridViewSmilarVideoAdapter extends BaseAdapter {
    Context context;
    JSONArray datas;

    public CustomGridViewSmilarVideoAdapter(Context context, JSONArray datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null for a position outside the array rather than throwing.
        return datas.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the grid's layout params apply without
            // adding the view twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        }
        // A missing "thumbnails" or "title" key throws, is printed and skipped, so a reused cell
        // keeps what it showed for its last element.
        try {
            JSONObject jsonObject = datas.getJSONObject(position);
            Picasso.get().load(jsonObject.getString("thumbnails")).into((ImageView) convertView.findViewById(R.id.imgThumbnail));
            ((TextView) convertView.findViewById(R.id.txtTitle)).setText(jsonObject.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
