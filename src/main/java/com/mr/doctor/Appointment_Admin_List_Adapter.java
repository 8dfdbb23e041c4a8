/*
 * Binds a list of appointment maps, keyed by the Appointment key constants, to rows showing the
 * date and time, name, details and mobile number. The edit and delete icons pass the row position
 * back to the hosting activity, which must be an Appointment_List.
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

import com.mr.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Appointment_Admin_List_Adapter extends BaseAdapter {

    /**
     * The caller's list is kept as given, not copied, so later changes to it show up after the
     * adapter is refreshed.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Because this field is static, each new adapter replaces the inflater that every instance
     * uses.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;

    public Appointment_Admin_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; callers index into their own list instead.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;

        // A row is inflated only when no recycled view is supplied. A recycled row reuses the
        // holder stored in its tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.appointment_admin_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        }
        else {
            holder = (MyHolderView)vi.getTag();
        }

        HashMap<String, String> item = data.get(position);

        // Concatenation turns a missing key into the text "null", which the checks below blank
        // out. The toLowerCase call catches "NULL" as well.
        String Name = ""+item.get(Appointment.Key_Name);
        String Details = ""+item.get(Appointment.Key_Details);
        String Mobile = ""+item.get(Appointment.Key_Mobile);
        String Time = ""+item.get(Appointment.Key_Time);
        String DateTime = ""+item.get(Appointment.Key_DateTime);
        String Date = ""+item.get(Appointment.Key_Date);

        if (Name.toLowerCase().equals("null"))
            Name = "";

        if (Details.toLowerCase().equals("null"))
            Details = "";

        if (Mobile.toLowerCase().equals("null"))
            Mobile = "";

        if (Time.toLowerCase().equals("null"))
            Time = "";

        if (DateTime.toLowerCase().equals("null"))
            DateTime = "";

        if (Date.toLowerCase().equals("null"))
            Date = "";

        // The Date value goes through ConvertDate.MiliToDMY and is followed by three spaces and
        // the raw time string.
        holder.txtDateTime.setText(ConvertDate.MiliToDMY(Date)+"   "+Time);
        holder.txtName.setText(Name);
        holder.txtDetails.setText(Details);
        holder.txtMobile.setText(Mobile);

        // The listeners are set again on every bind, so a recycled row reports its current
        // position. The cast throws if the adapter was built with any activity other than
        // Appointment_List.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Appointment_List)activity).callEditData(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Appointment_List)activity).callDeleteData(position);
            }
        });

        return vi;
    }

    class MyHolderView {

        ImageView imgEdit,imgDelete;
        TextView txtName,txtDetails,txtMobile,txtDateTime;

        MyHolderView(View l) {
            imgEdit = l.findViewById(R.id.imgEdit);
            imgDelete = l.findViewById(R.id.imgDelete);
            txtDateTime = l.findViewById(R.id.txtDateTime);
            txtName = l.findViewById(R.id.txtName);
            txtDetails = l.findViewById(R.id.txtDetails);
            txtMobile = l.findViewById(R.id.txtMobile);
        }
    }
}
