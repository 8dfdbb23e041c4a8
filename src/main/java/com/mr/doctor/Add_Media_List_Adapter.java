/*
 * Binds a list of string maps to list rows that each show a title, a video thumbnail and edit and
 * delete buttons. getView reuses rows through a holder kept in the view's tag, then reads the
 * "Title" and "URL" keys of the row's map. It pulls a video id out of the URL with a regex and
 * loads either the matching thumbnail or a default drawable through Picasso. Edit and delete
 * clicks call back into the hosting activity with the row position, so that activity must be an
 * AddMedia.
 */
package com.mr.doctor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Add_Media_List_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so every adapter instance shares one inflater, and each constructor call replaces
     * it.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;


    public Add_Media_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map; callers look rows up in their own data list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        MyHolderView holderView;
        // A null view means a fresh row: inflate it and cache its children in a holder. Otherwise
        // a recycled row already carries its holder in the tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.add_media_list_adapter, null);
            holderView = new MyHolderView(vi);
            vi.setTag(holderView);
        } else {
            holderView = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> sp = data.get(position);

        // Concatenating with "" turns a missing key into the text "null", which is then cleared. A
        // stored value of "NULL" in any case is cleared the same way.
        String Title = "" + sp.get("Title");
        if (Title.toLowerCase().equals("null")) {
            Title = "";
        }

        String URL = "" + sp.get("URL");
        if (URL.toLowerCase().equals("null")) {
            URL = "";
        }

        String DateTime = "" + sp.get("DateTime");
        if (DateTime.toLowerCase().equals("null")) {
        }

        holderView.txtTitle.setText(Title);

        // The helper returns null when the URL doesn't match, and the concatenation turns that
        // into "null", which the check below catches.
        String YoutubeID = "" + geyYoutubeID(URL);

        // No recognizable video id: show the default background instead of a thumbnail
        if (YoutubeID.equals("") || YoutubeID.toLowerCase().equals("null")) {
            Picasso.get().load(R.drawable.video_bg).into(holderView.imgBG);
        }else{
            String imageURL = "https://img.youtube.com/vi/" + YoutubeID + "/0.jpg";
            Log.e("Youtube ID", "-"+imageURL);
            Picasso.get().load(imageURL).error( R.drawable.video_bg).placeholder(R.drawable.video_bg).into(holderView.imgBG);
        }
        // The listeners are set again on every bind, so a recycled row reports its current
        // position and not the one it was first built for.
        holderView.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddMedia) activity).callEditData(position);
            }
        });
        holderView.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddMedia) activity).callDeleteData(position);
            }
        });
        return vi;
    }


    public String geyYoutubeID(String URL) {
        String vId = null;
        Pattern pattern = Pattern.compile("^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(URL);
        if (matcher.matches()) {
            vId = matcher.group(1);
        }

        return vId;
    }


    /**
     * Caches the four child views so each bind skips repeated findViewById lookups.
     */
    class MyHolderView {

        TextView txtTitle;
        ImageView imgBG, imgEdit, imgDelete;

        MyHolderView(View view) {
            txtTitle = view.findViewById(R.id.txtTitle);
            imgBG = view.findViewById(R.id.imgBG);
            imgEdit = view.findViewById(R.id.imgEdit);
            imgDelete = view.findViewById(R.id.imgDelete);
        }
    }
}
