/*
 * Renders each day cell of a date grid from a list of string maps, one map per cell, choosing the
 * text color and cell background from codes in the map. The constructor reads the size mode once
 * and caches the inflater. getView inflates a view only when no recycled view is offered;
 * otherwise it reuses the MyHolderView stored in the view's tag. The holder sizes the cell once,
 * when it is built, while colors and backgrounds are set again on every getView call.
 */
package com.mr.doctor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mr.utils.CheckUtility;
import com.mr.utils.ConverPIXtoDPI;
import com.mr.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Date_Picker_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Set once in the constructor from CheckUtility; MyHolderView uses it to pick the 25/55 cell
     * metrics when true or the 16/40 metrics when false.
     */
    boolean isChangeSize = false;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each newly built adapter overwrites the inflater shared by every instance.
     */
    private static LayoutInflater inflater = null;

    public Date_Picker_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        isChangeSize = CheckUtility.isChangeSize(activity, false);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index rather than the map; the day data is read from the list passed to the
        // constructor.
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
            convertView = inflater.inflate(R.layout.date_picker_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        HashMap<String, String> resultp = data.get(position);
        String Day = resultp.get("Day");
        // Appending "" turns a missing key into the string "null", so the equals checks below
        // never see null and a missing code matches no numbered branch.
        String DayType = resultp.get("DayType") + "";
        String Leave = resultp.get("Leave") + "";
        String IsFullDay = resultp.get("IsFullDay") + "";
        holder.txtDay.setText(Day);
        // DayType picks the base text color: 0 and 3 share clr_water, 1 is colorPrimaryDark and 2
        // is clr_Dark_Gray; other values set no color here.
        if (DayType.equals("0")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        } else if (DayType.equals("1")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.colorPrimaryDark));
        } else if (DayType.equals("2")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
        } else if (DayType.equals("3")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        }
        // Leave is checked after DayType so its colors win: for example DayType "1" with Leave "0"
        // first gets colorPrimaryDark, then white text on curv_main.
        if (Leave.equals("0")) {
            holder.layDay.setBackgroundResource(R.drawable.curv_main);
            if (DayType.equals("1")) {
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White));
            } else {
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White_Trans));
            }
        } else if (Leave.equals("1")) {
            if (IsFullDay.equals("1")) {
                holder.layDay.setBackgroundResource(R.drawable.curv_white);
            } else if (IsFullDay.equals("2")) {
                holder.layDay.setBackgroundResource(R.drawable.curv_main_trans);
            }
        } else if (Leave.equals("2")) {
            if (IsFullDay.equals("1")) {
                holder.layDay.setBackgroundResource(R.drawable.curv_white);
            } else if (IsFullDay.equals("2")) {
                holder.layDay.setBackgroundResource(R.drawable.curv_main_trans);
            }
        } else {
            holder.layDay.setBackgroundResource(R.drawable.curv_white);
        }

        return convertView;
    }

    /**
     * An inner class rather than a static one, so it reads the adapter's isChangeSize and
     * activity.
     */
    class MyHolderView {
        TextView txtDay;
        RelativeLayout layDay;

        MyHolderView(View itemView) {

            txtDay = itemView.findViewById(R.id.txtDay);
            layDay = itemView.findViewById(R.id.layDay);

            if (isChangeSize) {
                txtDay.setTextSize(25.0f);
                // These params replace the ones from the layout and keep the cell centered in its
                // parent; the size goes through ConverPIXtoDPI.PIXtoDPI, and setTextSize is in sp
                // units.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(activity, 55), ConverPIXtoDPI.PIXtoDPI(activity, 55));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layDay.setLayoutParams(layoutParams);
            } else {
                txtDay.setTextSize(16.0f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(activity, 40), ConverPIXtoDPI.PIXtoDPI(activity, 40));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layDay.setLayoutParams(layoutParams);
            }
        }
    }
}
