/*
 * Shows a list of notifications built from string maps keyed Title, Details and DateTime, reusing
 * row views through a MyHolderView kept in each view's tag. Each row's delete image calls back
 * into the hosting Notification_list with that row's index, so the adapter must be constructed
 * with that activity.
 */
package com.mr.doctor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Notification_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each newly built adapter replaces the inflater shared by every instance.
     */
    private static LayoutInflater inflater = null;

    public Notification_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index rather than the map; callers read the row data from the list they
        // supplied.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        HashMap<String, String> resultp = data.get(position);
        // Appending "" turns a missing value into "null", and the checks below blank it out; case
        // is ignored, so stored text such as "NULL" is blanked too.
        String Title = resultp.get("Title") + "";
        String Details = resultp.get("Details") + "";
        String DateTime = resultp.get("DateTime") + "";

        if (Title.toLowerCase().equals("null")) {
            Title = "";
        }

        if (Details.toLowerCase().equals("null")) {
            Details = "";
        }
        if (DateTime.toLowerCase().equals("null")) {
            DateTime = "";
        }

        holder.txtTitle.setText(Title);
        holder.txtDetails.setText(Details);
        holder.txtTime.setText(DateTime);

        // Set again on every getView so a recycled row deletes its current position, not the one
        // it first showed; the cast throws ClassCastException at click time if the activity is not
        // a Notification_list.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Notification_list) activity).callDeleteData(position);
            }
        });

        return convertView;
    }

    class MyHolderView {
        TextView txtTitle, txtDetails, txtTime;
        ImageView img, imgDelete;

        /**
         * Looks up all five child views once per inflated row, so later getView calls only set
         * text and the listener.
         */
        MyHolderView(View itemView) {

            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDetails = itemView.findViewById(R.id.txtDetails);
            txtTime = itemView.findViewById(R.id.txtTime);
            img = itemView.findViewById(R.id.img);
            imgDelete = itemView.findViewById(R.id.imgDelete);
        }
    }
}
