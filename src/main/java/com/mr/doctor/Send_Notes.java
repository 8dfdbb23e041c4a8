/*
 * Lets the admin write the doctor's note to the Notes collection. The send button's handler
 * requires non-empty text and a connection, then calls sendNote. sendNote builds the document with
 * NoteID and a fresh DateTime and keeps a progress dialog up until the write resolves. On success
 * the screen closes; on failure it stays open with the error shown.
 */
package com.mr.doctor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ConvertDate;
import com.mr.utils.ToastMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the doctor's note that Home_Clients shows. There is one note: every send rewrites the
 * same document, so the clients' home always shows the latest.
 */
public class Send_Notes extends AppCompatActivity {
    /**
     * Used both as the document id and as the stored UID field, so the two match on every send.
     */
    public static final String NoteID = "1";

    FirebaseFirestore db;
    ConnectionDetector cn;
    EditText edDetails;
    CardView laySend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_notes);
        TempData.Activity_Array.add(Send_Notes.this);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtSendNotes));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();
        edDetails = findViewById(R.id.edDetails);
        laySend = findViewById(R.id.laySend);

        laySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sDetails = edDetails.getText().toString();
                // Only exact "" is rejected. The text check comes before the connectivity check,
                // so an empty note is flagged even when offline.
                if (sDetails.equals("")) {
                    edDetails.setError(getString(R.string.eNotiDetails));
                    edDetails.requestFocus();
                } else if (cn.isConnectingToInternet()) {
                    sendNote(sDetails);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
                }
            }
        });
    }

    public void sendNote(String sDetails) {
        Map<String, String> mMap = new HashMap<>();
        mMap.put(Notes_Class.Key_UID, NoteID);
        mMap.put(Notes_Class.Key_Details, sDetails);
        // DateTime is taken fresh on each send, so it reflects the latest write.
        mMap.put(Notes_Class.Key_DateTime, ConvertDate.getCurrendDateTime2());
        // Held in a final local so both callbacks can dismiss it; each path closes it.
        final ProgressDialog pd = ProgressDialog.show(Send_Notes.this, null, getString(R.string.txtPleaseWait));
        // set replaces all fields of the note document rather than merging.
        db.collection(Notes_Class.TableName).document(NoteID).set(mMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                pd.dismiss();
                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccMsgSend), 1);
                // Closing only on success leaves the typed text in place for a retry after a
                // failure.
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                pd.dismiss();
                ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
            }
        });
    }
}
