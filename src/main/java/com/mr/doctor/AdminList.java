/*
 * Lists the admin accounts in the Admin collection and adds new ones. callSetData fetches all
 * documents and turns each into a username and an Active or Inactive label. It shows them through
 * a two-line SimpleAdapter. The header's add icon opens callAddDialog, which collects a username
 * and password and passes them to addAdmin. addAdmin writes a new document with a time-based id,
 * and a successful write calls callSetData again.
 */
package com.mr.doctor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.mr.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The admins in the "Admin" collection; the header's add icon creates a new, active one.
 */
public class AdminList extends AppCompatActivity {
    FirebaseFirestore db;
    ConnectionDetector cn;
    ProgressDialog mPro;
    ListView listView;
    /**
     * Display rows. Each map holds the UID, the username and an already-translated status label
     * rather than the raw flag.
     */
    ArrayList<HashMap<String, String>> Temp_Array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        TempData.Activity_Array.add(AdminList.this);

        ImageView imgLeft = findViewById(R.id.imgLeft), imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtAdmins));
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
                callAddDialog();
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
        mPro = ProgressDialog.show(AdminList.this, null, getString(R.string.txtPleaseWait));
        // Source.SERVER skips the cache, so a failed fetch ends with an empty list.
        db.collection(Admin.TableName).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                mPro.dismiss();
                // A fresh list is assigned even when the task failed, which clears the previous
                // rows.
                Temp_Array = new ArrayList<>();
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult()) {
                        Admin admin = document.toObject(Admin.class);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Admin.Key_UID, admin.UID);
                        map.put(Admin.Key_Username, admin.Username);
                        // Whatever type IsActive has, it counts as active only when its text form
                        // is exactly "1". A null value becomes "null" and shows as Inactive.
                        map.put(Admin.Key_IsActive, getString(("" + admin.IsActive).equals("1") ? R.string.txtActive : R.string.txtInactive));
                        Temp_Array.add(map);
                    }
                }
                // The two arrays pair by position: the username goes to the first text line and
                // the status label to the second.
                listView.setAdapter(new SimpleAdapter(AdminList.this, Temp_Array, android.R.layout.simple_list_item_2,
                        new String[]{Admin.Key_Username, Admin.Key_IsActive}, new int[]{android.R.id.text1, android.R.id.text2}));
            }
        });
    }

    public void callAddDialog() {
        final Dialog dialog = new Dialog(AdminList.this, R.style.MYDIALOG);
        dialog.setContentView(R.layout.add_dialog);
        ((TextView) dialog.findViewById(R.id.txtTitleDialog)).setText(getString(R.string.txtAdmins));
        // Reuses the generic add dialog: its title field holds the username and its details field
        // holds the password.
        final EditText edUsername = dialog.findViewById(R.id.edTitle), edPassword = dialog.findViewById(R.id.edDetails);
        edUsername.setHint(R.string.txtUsername);
        edPassword.setHint(R.string.txtPassword);
        // Combining the text class with the password variation masks the typed characters.
        edPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.findViewById(R.id.layCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sUsername = edUsername.getText().toString(), sPassword = edPassword.getText().toString();
                // Username is checked before password, so only the first empty field shows an
                // error and the dialog stays open.
                if (sUsername.equals("")) {
                    edUsername.setError(getString(R.string.eUsername));
                    edUsername.requestFocus();
                } else if (sPassword.equals("")) {
                    edPassword.setError(getString(R.string.ePassword));
                    edPassword.requestFocus();
                } else {
                    dialog.dismiss();
                    addAdmin(sUsername, sPassword);
                }
            }
        });
        dialog.show();
    }

    public void addAdmin(String sUsername, String sPassword) {
        // The current time in milliseconds serves as both the document id and the UID field; for
        // example, millisecond 1234567 gives "1234567" for both.
        String sDocumentId = "" + new Date().getTime();
        Map<String, String> mMap = new HashMap<>();
        mMap.put(Admin.Key_UID, sDocumentId);
        mMap.put(Admin.Key_Username, sUsername);
        mMap.put(Admin.Key_Password, sPassword);
        // New admins start active with an empty AccessToken, so they can sign in at once.
        mMap.put(Admin.Key_IsActive, "1");
        mMap.put(Admin.Key_AccessToken, "");
        // set creates the document under the chosen id. Success reloads the list, and failure
        // shows the exception message.
        db.collection(Admin.TableName).document(sDocumentId).set(mMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccAddedd), 1);
                callSetData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
            }
        });
    }
}
