/*
 * Manages the videos in the Media collection. callSetData loads every document into Temp_Array,
 * storing each document's id under "MainUID" beside its fields, and builds Add_Media_List_Adapter
 * from that list. callEditData and callDeleteData take a position in that same list. Adding and
 * editing share callMediaDialog and saveMedia: a row that carries "MainUID" is written back to its
 * own document, while an empty map creates a new one. After each successful write or delete,
 * callSetData runs again so the list matches the server.
 */
package com.mr.doctor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ConvertDate;
import com.mr.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The videos in the "Media" collection: listed through Add_Media_List_Adapter, added from the
 * header's add icon, edited and deleted from each row.
 */
public class AddMedia extends AppCompatActivity {
    FirebaseFirestore db;
    ConnectionDetector cn;
    ProgressDialog mPro;
    ListView listView;
    /**
     * Rows by list position. Edit and delete index into it, so it must be the list the adapter was
     * built from; callSetData keeps this true by creating both together.
     */
    ArrayList<HashMap<String, String>> Temp_Array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        TempData.Activity_Array.add(AddMedia.this);

        ImageView imgLeft = findViewById(R.id.imgLeft), imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtMedia));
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
                // An empty map has no "MainUID", so both the dialog and saveMedia treat it as a
                // new video.
                callMediaDialog(new HashMap<String, String>());
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();
        listView = findViewById(R.id.listView);
        callSetData();
    }

    public void callSetData() {
        if (!cn.isConnectingToInternet()) {
            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
            return;
        }
        mPro = ProgressDialog.show(AddMedia.this, null, getString(R.string.txtPleaseWait));
        // Source.SERVER skips the cache, so offline failures show as an empty list rather than
        // stale rows.
        db.collection(Media.TableName).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                mPro.dismiss();
                // Replaced before the success check, so a failed load clears the list instead of
                // keeping old rows.
                Temp_Array = new ArrayList<>();
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult()) {
                        Media media = document.toObject(Media.class);
                        HashMap<String, String> map = new HashMap<>();
                        // The document id is kept separately from the stored UID field because
                        // delete and update address the document by this id.
                        map.put("MainUID", document.getId());
                        map.put(Media.Key_UID, media.UID);
                        map.put(Media.Key_Title, media.Title);
                        map.put(Media.Key_URL, media.URL);
                        map.put(Media.Key_DateTime, media.DateTime);
                        Temp_Array.add(map);
                    }
                }
                listView.setAdapter(new Add_Media_List_Adapter(AddMedia.this, Temp_Array));
            }
        });
    }

    public void callEditData(int _poss) {
        // Passes the row map itself, so the dialog pre-fills from it and saveMedia reuses its
        // "MainUID" and UID.
        callMediaDialog(Temp_Array.get(_poss));
    }

    public void callDeleteData(final int _poss) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddMedia.this);
        alertDialog.setTitle(getString(R.string.txtDelete));
        alertDialog.setMessage(getString(R.string.txtDeleteWarn));
        alertDialog.setPositiveButton(getString(R.string.txtYes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the document id of the row at _poss. The list reloads only on
                // success; a failed delete shows no message.
                db.collection(Media.TableName).document(Temp_Array.get(_poss).get("MainUID")).delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccDeleted), 1);
                                callSetData();
                            }
                        });
                // The confirmation closes at once, without waiting for the delete to finish.
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.txtNo), null);
        alertDialog.show();
    }

    /**
     * An empty row adds a new video; a listed row is rewritten in its own document.
     */
    public void callMediaDialog(final HashMap<String, String> row) {
        final Dialog dialog = new Dialog(AddMedia.this, R.style.MYDIALOG);
        dialog.setContentView(R.layout.add_dialog);
        ((TextView) dialog.findViewById(R.id.txtTitleDialog)).setText(getString(R.string.txtMedia));
        final EditText edTitle = dialog.findViewById(R.id.edTitle), edURL = dialog.findViewById(R.id.edDetails);
        edTitle.setHint(R.string.txtTitle);
        edURL.setHint(R.string.txtURL);
        // Only rows loaded from the server carry "MainUID". For those rows the fields are
        // pre-filled and the button reads Update.
        if (row.containsKey("MainUID")) {
            edTitle.setText(row.get(Media.Key_Title));
            edURL.setText(row.get(Media.Key_URL));
            ((TextView) dialog.findViewById(R.id.txtAdd)).setText(getString(R.string.txtUpdate));
        }
        dialog.findViewById(R.id.layCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTitle = edTitle.getText().toString(), sURL = edURL.getText().toString();
                // The checks run in order, so only the first empty field gets an error, and the
                // dialog stays open until both are filled. Only exact "" is rejected, so text made
                // only of spaces passes.
                if (sTitle.equals("")) {
                    edTitle.setError(getString(R.string.eNotiTitle));
                    edTitle.requestFocus();
                } else if (sURL.equals("")) {
                    edURL.setError(getString(R.string.eURL));
                    edURL.requestFocus();
                } else {
                    // The dialog closes before the asynchronous write starts; the result arrives
                    // later as a toast.
                    dialog.dismiss();
                    saveMedia(row, sTitle, sURL);
                }
            }
        });
        dialog.show();
    }

    public void saveMedia(HashMap<String, String> row, String sTitle, String sURL) {
        // A new video's id is the current time in milliseconds as text; for example, a save at
        // millisecond 1234567 gets the id "1234567". An edit reuses the row's document id.
        String sDocumentId = row.containsKey("MainUID") ? row.get("MainUID") : "" + new Date().getTime();
        Map<String, String> mMap = new HashMap<>();
        // For a new video the UID equals the document id. For an edit, the stored UID is carried
        // over unchanged.
        mMap.put(Media.Key_UID, row.containsKey("MainUID") ? row.get(Media.Key_UID) : sDocumentId);
        mMap.put(Media.Key_Title, sTitle);
        mMap.put(Media.Key_URL, sURL);
        // DateTime is refreshed on every save, so editing a video also updates its shown time.
        mMap.put(Media.Key_DateTime, ConvertDate.getCurrendDateTime2());
        // set writes the whole map and replaces every field of the document rather than merging,
        // so all four keys must be present.
        db.collection(Media.TableName).document(sDocumentId).set(mMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The same "MainUID" test picks the updated or the added message.
                ToastMsg.mToastMsg(getApplicationContext(), getString(row.containsKey("MainUID") ? R.string.txtSuccessfullyUpdated : R.string.txtSuccAddedd), 1);
                callSetData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The "" + prefix keeps a null exception message from reaching the toast.
                ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
            }
        });
    }
}
