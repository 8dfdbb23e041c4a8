/*
 * Shows the videos stored in the Media collection and opens a tapped video's address with
 * Intent.ACTION_VIEW. onCreate wires the back button and the list, then calls callSetData. That
 * method fetches every document from the server and rebuilds Temp_Array in its completion
 * callback. It then hands Temp_Array to Media_List_Adapter, so each position the click listener
 * receives matches the same position in Temp_Array.
 */
package com.mr.Clients;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.mr.doctor.Media;
import com.mr.doctor.R;
import com.mr.doctor.TempData;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The doctor's videos from the "Media" collection; a tap opens the video's URL.
 */
public class Media_List extends AppCompatActivity {
    FirebaseFirestore db;
    ConnectionDetector cn;
    ProgressDialog mPro;
    ListView listView;
    /**
     * Current rows, one map per document keyed by the Media key constants. Each load replaces the
     * whole list, and the tap handler reads from it by list position.
     */
    ArrayList<HashMap<String, String>> Temp_Array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        TempData.Activity_Array.add(Media_List.this);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtVideos));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The "" + prefix turns a missing URL into the text "null" instead of passing null
                // to Uri.parse. Index i is valid because the adapter was built from this same
                // list.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + Temp_Array.get(i).get(Media.Key_URL))));
            }
        });
        callSetData();
    }

    public void callSetData() {
        // When offline, no dialog is shown and the list keeps its current adapter, which is empty
        // on first open.
        if (!cn.isConnectingToInternet()) {
            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
            return;
        }
        mPro = ProgressDialog.show(Media_List.this, null, getString(R.string.txtPleaseWait));
        // Source.SERVER bypasses the local cache, so an unreachable server gives a failed task
        // rather than cached rows.
        db.collection(Media.TableName).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                mPro.dismiss();
                // A new list is assigned before the success check, so a failed query still
                // replaces the old rows with an empty list on the ListView.
                Temp_Array = new ArrayList<>();
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult()) {
                        Media media = document.toObject(Media.class);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Media.Key_Title, media.Title);
                        map.put(Media.Key_URL, media.URL);
                        map.put(Media.Key_DateTime, media.DateTime);
                        Temp_Array.add(map);
                    }
                }
                listView.setAdapter(new Media_List_Adapter(Media_List.this, Temp_Array));
            }
        });
    }
}
