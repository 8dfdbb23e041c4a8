/*
 * Shows the Notification collection sorted by UID in descending order and lets the admin delete
 * entries. onCreate only wires the views. onResume calls callSetData, so the fetch happens on
 * first show and again each time the screen returns, for example after Send_Notification. Each row
 * keeps its document id under "MainUID". callDeleteData uses that id and reloads the list after a
 * successful delete.
 */
package com.mr.doctor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.MyIntent;
import com.mr.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sent notifications, newest first; the header's add icon opens Send_Notification, and the
 * list reloads whenever the screen shows again.
 */
public class Notification_list extends AppCompatActivity {
    FirebaseFirestore db;
    ConnectionDetector cn;
    ProgressDialog mPro;
    ListView listView;
    /**
     * Rows in the order the query returned, so list positions match the displayed order.
     */
    ArrayList<HashMap<String, String>> Temp_Array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        TempData.Activity_Array.add(Notification_list.this);

        ImageView imgLeft = findViewById(R.id.imgLeft), imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtNotification));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgRight.setImageResource(android.R.drawable.ic_menu_add);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Notification_list.this, Send_Notification.class);
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();
        // No load happens here; onResume also runs after onCreate and performs the first fetch.
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts a new fetch with its own progress dialog and replaces all rows.
        callSetData();
    }

    public void callSetData() {
        if (!cn.isConnectingToInternet()) {
            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
            return;
        }
        mPro = ProgressDialog.show(Notification_list.this, null, getString(R.string.txtPleaseWait));
        // UID is the send time in milliseconds, so ordering by it puts the newest first.
        db.collection(Notification_Class.TableName).orderBy(Notification_Class.Key_UID, Query.Direction.DESCENDING)
                .get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                mPro.dismiss();
                // Assigned before the success check, so a failed query, ordered or not, clears the
                // list.
                Temp_Array = new ArrayList<>();
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult()) {
                        Notification_Class noti = document.toObject(Notification_Class.class);
                        HashMap<String, String> map = new HashMap<>();
                        // The document id is kept for callDeleteData, which addresses documents by
                        // it.
                        map.put("MainUID", document.getId());
                        map.put(Notification_Class.Key_Title, noti.Title);
                        map.put(Notification_Class.Key_Details, noti.Details);
                        map.put(Notification_Class.Key_DateTime, noti.DateTime);
                        Temp_Array.add(map);
                    }
                }
                listView.setAdapter(new Notification_List_Adapter(Notification_list.this, Temp_Array));
            }
        });
    }

    public void callDeleteData(final int _poss) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Notification_list.this);
        alertDialog.setTitle(getString(R.string.txtDelete));
        alertDialog.setMessage(getString(R.string.txtDeleteWarn));
        alertDialog.setPositiveButton(getString(R.string.txtYes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the document behind row _poss. The list reloads only on success; a
                // failure shows nothing.
                db.collection(Notification_Class.TableName).document(Temp_Array.get(_poss).get("MainUID")).delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccDeleted), 1);
                                callSetData();
                            }
                        });
                // The confirmation closes at once, without waiting for the delete result.
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.txtNo), null);
        alertDialog.show();
    }
}
