/*
 * Fills a ListView with one row per schedule element, inflated from item_lps through the
 * activity's inflater. Each row shows the element's start time and title. Calling setSelectPose
 * moves the highlight and redraws the list. The bound row's background is set on every bind, so
 * reused rows never carry a stale highlight.
 */
package vn.telmero;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One schedule row per element of datas: its start time as HH:mm from "milisecon" (seconds since
 * midnight) and its "title". The row at selectPose is highlighted.
 */
public class CustomListLPSAdapter extends BaseAdapter {
    Activity activity;
    JSONArray datas;
    Context context;
    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until
     * setSelectPose is called.
     */
    int selectPose = -1;

    public CustomListLPSAdapter(Activity activity, JSONArray datas, Context context) {
        this.activity = activity;
        this.datas = datas;
        this.context = context;
    }

    public void setSelectPose(int selectPose) {
        this.selectPose = selectPose;
        // Rebinds the visible rows, so the old row loses its highlight and the new one gets it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.length();
    }

    @Override
    public Object getItem(int position) {
        return datas.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_lps, parent, false);
        }
        TextView txtTime = convertView.findViewById(R.id.txtTime);
        TextView txtTitle = convertView.findViewById(R.id.txtTitle);
        try {
            JSONObject jsonObject = datas.getJSONObject(position);
            int startSeconds = jsonObject.getInt("milisecon");
            // 37800 seconds gives 37800/3600 = 10 and 37800/60 = 630, and 630 % 60 = 30, so the
            // text is "10:30". A value of 86400 or more shows hours of 24 or more.
            txtTime.setText(String.format("%02d:%02d", startSeconds / 3600, startSeconds / 60 % 60));
            txtTitle.setText(jsonObject.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The background is set in both cases because a reused row would otherwise keep the
        // highlight of the position it last showed.
        convertView.setBackgroundResource(position == selectPose ? R.color.lps_selected : android.R.color.transparent);
        return convertView;
    }
}
