/*
 * Signs an admin in by asking the server for an Admin document whose Username and Password both
 * equal the typed text. The login click handler checks both fields and connectivity, then copies
 * the text into sUsername and sPassword for callLogin to read. callLogin runs the query and
 * handles three outcomes: no match, an inactive account, or an active one. For an active account
 * it stores the account fields and the stay-logged-in choice in MySession, opens Home_admin and
 * finishes this screen.
 */
package com.mr.doctor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.MyIntent;
import com.mr.utils.MySession;
import com.mr.utils.ToastMsg;

/**
 * Signs an admin in against the "Admin" collection and keeps the account in MySession.
 */
public class Admin_Login extends AppCompatActivity {
    FirebaseFirestore db;
    ConnectionDetector cn;
    ProgressDialog mPro;
    EditText edUsername, edPassword;
    CheckBox chkStayLogin;
    CardView layLogin;
    /**
     * Filled by the click handler just before callLogin, which reads them to build the query, so
     * that order must hold.
     */
    String sUsername = "", sPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_login);
        TempData.Activity_Array.add(Admin_Login.this);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtLogin));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();

        edUsername = findViewById(R.id.edUsername);
        edPassword = findViewById(R.id.edPassword);
        chkStayLogin = findViewById(R.id.chkStayLogin);
        layLogin = findViewById(R.id.layLogin);

        layLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sUsername = edUsername.getText().toString();
                sPassword = edPassword.getText().toString();
                // The checks run in order: username, then password, then connectivity. Each
                // failure stops before any query is made.
                if (!sUsername.equals("")) {
                    if (!sPassword.equals("")) {
                        if (cn.isConnectingToInternet()) {
                            callLogin();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
                        }
                    } else {
                        edPassword.setError(getString(R.string.ePassword));
                        edPassword.requestFocus();
                    }
                } else {
                    edUsername.setError(getString(R.string.eUsername));
                    edUsername.requestFocus();
                }
            }
        });
    }

    public void callLogin() {
        mPro = new ProgressDialog(Admin_Login.this);
        mPro.setMessage(getString(R.string.txtPleaseWait));
        // The dialog is not cancelable, so it cannot be dismissed while the query is running.
        mPro.setCancelable(false);
        mPro.show();
        // Both equality filters must match on the server; Source.SERVER ensures a cached copy is
        // never used to sign in.
        db.collection(Admin.TableName)
                .whereEqualTo(Admin.Key_Username, sUsername)
                .whereEqualTo(Admin.Key_Password, sPassword)
                .get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                mPro.dismiss();
                if (!task.isSuccessful()) {
                    // The "" + prefix keeps a null exception message from reaching the toast.
                    ToastMsg.mToastMsg(getApplicationContext(), "" + task.getException().getMessage(), 1);
                    return;
                }
                Admin admin = null;
                // Only the first matching document is used. If several share this username and
                // password, the rest are ignored.
                for (DocumentSnapshot document : task.getResult()) {
                    admin = document.toObject(Admin.class);
                    break;
                }
                // An empty result means the username and password pair matched nothing. The active
                // check runs only after a match is found.
                if (admin == null) {
                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtLoginFailed), 1);
                } else if (!("" + admin.IsActive).equals("1")) {
                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNotActive), 1);
                } else {
                    // Each MySession.set call passes the value first and the key second.
                    MySession.set(getApplicationContext(), admin.UID, Admin.Key_UID);
                    MySession.set(getApplicationContext(), admin.Username, Admin.Key_Username);
                    MySession.set(getApplicationContext(), admin.Password, Admin.Key_Password);
                    MySession.set(getApplicationContext(), admin.IsActive, Admin.Key_IsActive);
                    MySession.set(getApplicationContext(), admin.AccessToken, Admin.Key_AccessToken);
                    // The checkbox is stored as "1" or "0".
                    MySession.set(getApplicationContext(), chkStayLogin.isChecked() ? "1" : "0", Admin.Key_StayLogin);
                    MyIntent.Goto(Admin_Login.this, Home_admin.class);
                    // Finishing removes the login screen, so Back from Home_admin does not return
                    // here.
                    finish();
                }
            }
        });
    }
}
