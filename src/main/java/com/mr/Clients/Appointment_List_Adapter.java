/*
 * Fills an appointment list where each row comes from one map in the supplied list, keyed by Name,
 * Details, Mobile, Time, Date and DateTime. getView inflates a row only when the list offers no
 * recycled view. It keeps the row's TextViews in a holder stored as the view's tag and takes the
 * holder back from the tag on reuse, so findViewById runs once per row view.
 */
package com.mr.Clients;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mr.doctor.R;
import com.mr.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Appointment_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;


    /**
     * Stores the caller's list itself, so getCount reads its current size each time the list asks.
     */
    public Appointment_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity=activity;
        this.data=data;
        this.inflater=(LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolderView holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.appointment_list_adapter, null);
            holder = new MyHolderView(view);
            view.setTag(holder);
        }else {
            holder = (MyHolderView)view.getTag();
        }

        HashMap<String, String> map = data.get(i);

        // A missing key gives null, and "" + null is the text "null", which is then cleared to "";
        // a stored value spelled "null" or "NULL" is cleared the same way.
        String Name = "" + map.get("Name");
        if (Name.toLowerCase().equals("null"))
            Name = "";

        String Details = "" + map.get("Details");
        if (Details.toLowerCase().equals("null"))
            Details = "";

        String Mobile = "" + map.get("Mobile");
        if (Mobile.toLowerCase().equals("null"))
            Mobile = "";

        String Time = "" + map.get("Time");
        if (Time.toLowerCase().equals("null"))
            Time = "";

        String DateTime = "" + map.get("DateTime");
        if (DateTime.toLowerCase().equals("null"))
            DateTime = "";

        String Date = "" + map.get("Date");
        if (Date.toLowerCase().equals("null"))
            Date = "";


        // Date is formatted by ConvertDate.MiliToDMY and joined to Time with three spaces.
        holder.txtDateTime.setText(ConvertDate.MiliToDMY(Date)+"   "+Time);
        holder.txtName.setText(Name);
        holder.txtDetails.setText(Details);
        holder.txtMobile.setText(Mobile);

        return view;
    }

    /**
     * Holds the four TextViews of one row so a recycled row needs no new lookups.
     */
    class MyHolderView {

        TextView txtDateTime;
        TextView txtName;
        TextView txtDetails;
        TextView txtMobile;

        MyHolderView(View v) {
            txtDateTime=v.findViewById(R.id.txtDateTime);
            txtName=v.findViewById(R.id.txtName);
            txtDetails=v.findViewById(R.id.txtDetails);
            txtMobile=v.findViewById(R.id.txtMobile);
        }
    }
}
