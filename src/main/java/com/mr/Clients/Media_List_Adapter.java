/*
 * Fills a media list where each map supplies a Title and a URL. The title is shown as text, and
 * the image is a YouTube thumbnail built from the video ID in the URL and loaded with Picasso.
 * Rows are recycled through a holder kept in the view's tag. geyYoutubeID turns the URL into the
 * ID that the thumbnail address is built from.
 */
package com.mr.Clients;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mr.doctor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Media_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;


    public Media_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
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
            view = inflater.inflate(R.layout.media_list_adapter, null);
            holder = new MyHolderView(view);
            view.setTag(holder);
        }else {
            holder = (MyHolderView)view.getTag();
        }

        HashMap<String, String> map = data.get(i);

        // Missing keys become "null" through concatenation and are then cleared to "".
        String Title = "" + map.get("Title");
        if (Title.toLowerCase().equals("null"))
            Title = "";

        String URL = "" + map.get("URL");
        if (URL.toLowerCase().equals("null"))
            URL = "";

        String DateTime = "" + map.get("DateTime");
        if (DateTime.toLowerCase().equals("null"))
            DateTime = "";

        holder.txtTitle.setText(Title);

            // A URL that does not match gives null, which the "" prefix turns into "null"; that
            // case and an empty ID load the local video_bg drawable instead of a network image.
            String VideoId=""+geyYoutubeID(URL);
            if(VideoId.equals("")||VideoId.toLowerCase().equals("null")){
                Picasso.get()
                        .load(R.drawable.video_bg)
                        .into(holder.imgBG);
            }else{
                // Builds the thumbnail address from the fixed prefix, the ID and /0.jpg; video_bg
                // is shown while it loads and if the load fails.
                String YoutubeImage="https://img.youtube.com/vi/"+VideoId+"/0.jpg";
                Log.e("Youtube ID","-"+YoutubeImage);
                Picasso.get()
                        .load(YoutubeImage)
                        .error(R.drawable.video_bg)      // optional
                        .placeholder(R.drawable.video_bg)   // optional
                        .into(holder.imgBG);
            }

        return view;
    }

    public String geyYoutubeID(String youtubeUrl) {
        String expression = "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$";
        Pattern compiledPattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);
        if (matcher.matches()){
            return matcher.group(1);
        }
        else{
            return null;
        }
    }

    class MyHolderView {

        TextView txtTitle;
        ImageView imgBG;

        MyHolderView(View v) {
            txtTitle=v.findViewById(R.id.txtTitle);
            imgBG=v.findViewById(R.id.imgBG);
        }
    }
}
