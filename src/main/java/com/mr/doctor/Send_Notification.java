/*
 * Lets an admin type a notification title and details, checks both fields and the connection, and
 * then writes the notification to the Firestore "Notification" collection under an ID made from
 * the current time in milliseconds. Only after that write succeeds does it start a background task
 * that pushes the same title and details through NotificationURL.sendUsers. The task then reads
 * the response text and closes the screen on success. The fields sTitle and sDetails are set by
 * the click handler and read later by both addNoti and SendAsync. The sendAsync field is replaced
 * on each send and cancelled in onDestroy.
 */
package com.mr.doctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ConvertDate;
import com.mr.utils.ToastMsg;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Send_Notification extends AppCompatActivity {
    FirebaseFirestore db;
    EditText edTitle, edDetails;
    CardView laySend;
    ConnectionDetector cn;

    SendAsync sendAsync;
    /**
     * Filled on each Send click and read later from the Firestore callback and the background
     * thread, so they must be set before addNoti runs.
     */
    String sTitle = "", sDetails = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_notification);
        // Adds this screen to the static list in TempData, which is shared across screens.
        TempData.Activity_Array.add(Send_Notification.this);

        ImageView imgLeft = findViewById(R.id.imgLeft), imgRight = findViewById(R.id.imgRight);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtSendNotification));

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();

        edTitle = findViewById(R.id.edTitle);
        edDetails = findViewById(R.id.edDetails);
        laySend = findViewById(R.id.laySend);

        // A task is created here but not executed, so callSend and onDestroy can call isCancelled
        // without a null check.
        sendAsync = new SendAsync();

        laySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sTitle = edTitle.getText().toString();
                sDetails = edDetails.getText().toString();

                // Checks run in order: title, then details, then connectivity, and only the first
                // one that fails is reported. The test is for an exact empty string, so text made
                // only of spaces passes.
                if (!sTitle.equals("")) {
                    if (!sDetails.equals("")) {
                        if (cn.isConnectingToInternet()) {
                            hideKeyboard(Send_Notification.this);
                            addNoti();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
                        }
                    } else {
                        edDetails.setError(getString(R.string.eNotiDetails));
                        edDetails.requestFocus();
                    }
                } else {
                    edTitle.setError(getString(R.string.eNotiTitle));
                    edTitle.requestFocus();
                }
            }
        });
    }

    public void addNoti() {
        // The epoch millisecond count doubles as the document ID and the UID field, so IDs
        // increase with send time.
        String sDocumentId = "" + new Date().getTime();
        Map<String, String> mMap = new HashMap<>();
        mMap.put("UID", sDocumentId);
        mMap.put("Title", sTitle);
        mMap.put("Details", sDetails);
        mMap.put("DateTime", ConvertDate.getCurrendDateTime2());

        // The dialog cannot be dismissed by the user, so it blocks the screen until one of the two
        // listeners below closes it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.txtPleaseWait));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        Task mAdd = null;
        try {
            mAdd = db.collection("Notification").
                    document(sDocumentId).set(mMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The push is sent only once the record is stored. On failure the Firestore error message
        // is shown and nothing is pushed.
        mAdd.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callSend();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }

                ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
                Log.e("Error Add", "-" + e.getMessage());
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running send so it does not report back to a destroyed
        // screen.
        if (sendAsync.isCancelled() == false) {
            sendAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each send cancels the previous task and executes
     * a fresh one.
     */
    public void callSend() {
        if (sendAsync.isCancelled() == false) {
            sendAsync.cancel(true);
        }
        sendAsync = new SendAsync();
        sendAsync.execute();
    }

    private class SendAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // onPreExecute runs on the main thread, so this policy relaxes StrictMode checks
                // for that thread.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = new ProgressDialog(Send_Notification.this);
            progressDialog.setMessage(getString(R.string.txtNotiSending));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The raw response is kept in Result for onPostExecute, which runs on the main thread.
            Result = NotificationURL.sendUsers(sTitle, sDetails, "", "0", "");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The send counts as failed if the lower-cased response contains "failure":1, or if it
            // is empty or the text "null". A response holding "failure":0 counts as success.
            if (Result.toLowerCase().contains("\"failure\":1") || Result.equals("") || Result.toLowerCase().equals("null")) {
                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtOops), 1);
            } else {
                // The toast uses the application context, so it still appears after finish()
                // closes this screen.
                finish();
                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccMsgSend), 1);
            }

            Log.e("Result", "-" + Result);
        }
    }

    /**
     * Hides the soft keyboard through the window token of whichever view currently has focus.
     */
    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
