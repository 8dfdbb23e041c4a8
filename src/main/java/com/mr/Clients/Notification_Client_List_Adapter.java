/*
 * Feeds a list view from a list of string maps, one row per map, and fills each row's title,
 * details and time texts from the map's Title, Details and DateTime values. getView inflates a row
 * only when no row is handed back for reuse, and keeps the row's views in a MyHolderView stored as
 * its tag.
 */
package com.mr.Clients;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mr.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Notification_Client_List_Adapter extends BaseAdapter {
    private Activity activity;

    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, and replaced by each new adapter's constructor.
     */
    private static LayoutInflater inflater = null;

    public Notification_Client_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class MyHolderView {

        TextView txtTitle, txtDetails, txtTime;
        ImageView img;

        MyHolderView(View v) {
            txtTitle = v.findViewById(R.id.txtTitle);
            txtDetails = v.findViewById(R.id.txtDetails);
            txtTime = v.findViewById(R.id.txtTime);

            img = v.findViewById(R.id.img);
        }

    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        final MyHolderView h;

        // A recycled row already carries its holder in the tag, so only a missing row is inflated.
        if (vi == null) {
            vi = inflater.inflate(R.layout.notification_client_list_adapter, null);
            h = new MyHolderView(vi);
            vi.setTag(h);
        } else {
            h = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> map = data.get(position);

        // Concatenating with "" turns a missing key into the text "null", so a missing value, or
        // "null" in any letter case, shows as empty text.
        String sTitle = "" + map.get("Title");
        if (sTitle.toLowerCase().equals("null")) {
            sTitle = "";
        }

        String sDetails = "" + map.get("Details");
        if (sDetails.toLowerCase().equals("null")) {
            sDetails = "";
        }

        String sTime = "" + map.get("DateTime");
        if (sTime.toLowerCase().equals("null")) {
            sTime = "";
        }

        h.txtTitle.setText(sTitle);
        h.txtDetails.setText(sDetails);
        h.txtTime.setText(sTime);

        return vi;
    }
}
