/*
 * Fills a grid of day cells from a list of maps, one cell per map. The constructor reads
 * CheckUtility.isChangeSize once. Each newly built holder uses that flag to choose the text size
 * and the square box size. getView sets the label and background on every call, and sets the text
 * colour only when DayType or Events holds one of the listed values.
 */
package com.mr.Clients;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mr.doctor.R;
import com.mr.utils.CheckUtility;
import com.mr.utils.ConverPIXtoDPI;
import com.mr.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Day grid cells: "Day" is the label, "DayType" picks the text colour and "Events" picks the
 * background, and may override that colour.
 */
public class Date_Picker_Client_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    /**
     * Read once in the constructor, and every holder created later uses it, so a change in the
     * setting takes a new adapter to show.
     */
    boolean isChangeSize=false;

    public Date_Picker_Client_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity=activity;
        this.data=data;
        isChangeSize=CheckUtility.isChangeSize(activity,false);
        this.inflater=(LayoutInflater) this.activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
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
            view = inflater.inflate(R.layout.date_picker_client_adapter, null);
            holder = new MyHolderView(view);
            view.setTag(holder);
        }else {
            holder = (MyHolderView)view.getTag();
        }

        HashMap<String, String> map = data.get(i);

        // Day is set as it is, so a missing key gives null text. DayType and Events are prefixed
        // with "", so a missing key becomes "null" and matches none of the branches below.
        String Day = map.get("Day");
        String DayType = "" + map.get("DayType");
        String Events = "" + map.get(MyAvailibility_Clients.Key_Events);

        holder.txtDay.setText(Day);

        // Only "0" to "3" set a colour, and "0" and "3" give the same one; for any other value the
        // text keeps the colour it already had, which for a recycled cell is the previous day's.
        if(DayType.equals("0")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_water));
        }else if(DayType.equals("1")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.colorPrimaryDark));
        }else if(DayType.equals("2")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_Dark_Gray));
        }else if(DayType.equals("3")){
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_water));
        }

        // Runs after the DayType colour, so Events "1" or "2" wins over it; any other value falls
        // back to the white background.
        if(Events.equals("0")){
            holder.layDay.setBackgroundResource(R.drawable.curv_white);
        }else if(Events.equals("1")){
            holder.layDay.setBackgroundResource(R.drawable.curv_main);
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_water));
        }else if(Events.equals("2")){
            holder.layDay.setBackgroundResource(R.drawable.curv_main);
            holder.txtDay.setTextColor(GetResources.getColor(activity,R.color.clr_White));
        }else{
            holder.layDay.setBackgroundResource(R.drawable.curv_white);
        }

        return view;
    }

    class MyHolderView {

        TextView txtDay;
        RelativeLayout layDay;

        MyHolderView(View v) {
            txtDay=v.findViewById(R.id.txtDay);
            layDay=v.findViewById(R.id.layDay);
            // Sizes are applied only when a holder is built, that is, for newly inflated cells:
            // 25sp text and a 55-by-55 box when the flag is set, otherwise 16sp and 40-by-40, with
            // each side passed through ConverPIXtoDPI.PIXtoDPI.
            if(isChangeSize){
                txtDay.setTextSize(25f);
                // New LayoutParams replace the ones layDay had from its layout, so
                // CENTER_IN_PARENT is the only rule it keeps.
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                        ConverPIXtoDPI.PIXtoDPI(activity,55),ConverPIXtoDPI.PIXtoDPI(activity,55));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(layoutParams);
            }else{
                txtDay.setTextSize(16f);
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                        ConverPIXtoDPI.PIXtoDPI(activity,40),ConverPIXtoDPI.PIXtoDPI(activity,40));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(layoutParams);
            }
        }
    }
}
