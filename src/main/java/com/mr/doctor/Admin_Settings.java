/*
 * Lets an admin view and change a small settings record kept in the Firestore "Settings"
 * collection: a start time, an end time, a notification-mute flag and a Sunday flag. onCreate
 * wires the views and then calls checkSettings, which loads the stored values into the string
 * fields and the views. The checkbox listeners and myTimePicker change those fields and call
 * saveData, which writes the whole record back. The isProgress flag is shared by loading and
 * saving, and saveData ignores calls while it is set. The logout button clears the session keys,
 * finishes every registered activity through closeActivity and opens MainActivity.
 */
package com.mr.doctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ConvertDate;
import com.mr.utils.MyIntent;
import com.mr.utils.MySession;
import com.mr.utils.ToastMsg;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Admin_Settings extends AppCompatActivity {

    ConnectionDetector cn;
    ProgressDialog mPro;
    FirebaseFirestore db;
    /**
     * Set while a load or save is running. saveData returns at once while it is true, so a change
     * made during that time is dropped, not queued.
     */
    boolean isProgress;

    TextView txtOpenTime,txtCloseTime;
    RelativeLayout layOpenTime,layCloseTime;
    CheckBox chkNotification,chkSunday;

    /**
     * Values are kept as the exact strings written to Firestore: "1" means checked and "0"
     * unchecked for the two flags, and the times are 24-hour HH:mm:ss. These defaults apply until
     * checkSettings replaces them.
     */
    String sStartTime="09:00:00",sEndTime="20:00:00",sNotificationMute="0",sSunday="0";

    /**
     * Used as the document id when saving and as the UID filter when loading. checkSettings
     * overwrites it with the UID of the stored document it reads.
     */
    String sUID = "123";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_settings);
        // Registers this activity so that closeActivity can finish it later, including on logout.
        TempData.Activity_Array.add(Admin_Settings.this);
        isProgress = false;

        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText(R.string.txtSettings);
        imgRight.setImageResource(R.drawable.m_logout_white);

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Admin_Settings.this);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.txtLogoutbtn));

                builder.setPositiveButton(R.string.txtYes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Finishes every registered activity, this one included, and
                                // empties the registry before the session is cleared and
                                // MainActivity is opened.
                                closeActivity("", true);
                                // Stores an empty string under each login key, so the saved UID,
                                // credentials, active flag and stay-logged-in flag are all blank
                                // afterwards.
                                MySession.set(getApplicationContext(), "", "UID");
                                MySession.set(getApplicationContext(), "", "Username");
                                MySession.set(getApplicationContext(), "", "Password");
                                MySession.set(getApplicationContext(), "", "IsActive");
                                MySession.set(getApplicationContext(), "", "StayLogin");
                                MyIntent.Goto(Admin_Settings.this, MainActivity.class);
                            }
                        });

                builder.setNegativeButton(R.string.txtNo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        chkNotification = findViewById(R.id.chkNotification);
        chkSunday = findViewById(R.id.chkSunday);
        layOpenTime = findViewById(R.id.layOpenTime);
        layCloseTime = findViewById(R.id.layCloseTime);
        txtOpenTime = findViewById(R.id.txtOpenTime);
        txtCloseTime = findViewById(R.id.txtCloseTime);

        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();

        chkNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener also fires when checkSettings calls setChecked with a changed
                // state. In that case the field and the session still update, but saveData returns
                // early because isProgress is still true.
                if(chkNotification.isChecked()) {
                    sNotificationMute = "1";
                }
                else {
                    sNotificationMute = "0";
                }

                // The mute flag is kept in the session as well as in Firestore; the Sunday flag
                // only goes to Firestore.
                MySession.set(getApplicationContext(),sNotificationMute,"NotificationMute");
                saveData();
            }
        });

        chkSunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(chkSunday.isChecked()) {
                    sSunday = "1";
                }
                else {
                    sSunday = "0";
                }

                saveData();
            }
        });

        layOpenTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTimePicker(true);
            }
        });

        layCloseTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTimePicker(false);
            }
        });

        // Loads the stored settings on open; saves stay blocked until this query completes.
        checkSettings();
    }

    /**
     * Writes all five setting fields to Settings/<sUID>. The flag is reset on success, on failure
     * and when there is no connection, and the offline case only shows a toast.
     */
    public void saveData() {
        if(!isProgress) {
            isProgress = true;
            if (cn.isConnectingToInternet()) {
                // set() replaces the whole document, so every setting goes into the map.
                Map<String, Object> docData = new HashMap<>();
                docData.put("UID",sUID);
                docData.put("NotificationMute",sNotificationMute);
                docData.put("StartTime",sStartTime);
                docData.put("EndTime",sEndTime);
                docData.put("Sunday",sSunday);

                startProgress(getString(R.string.pUpdateSettings));
                try {

                    DocumentReference docRef = db.collection("Settings")
                            .document(sUID);
                    docRef.set(docData)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    stopProgress();
                                    isProgress = false;
                                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSettingUpdated), 2);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    stopProgress();
                                    // The empty-string prefix turns a null exception message into
                                    // the text "null" rather than failing.
                                    ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
                                    Log.e("Error Add", "-" + e.getMessage());
                                    isProgress = false;
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isProgress = false;
                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
            }
        }
    }

    /**
     * Filters on the UID field rather than looking up the document id. Each matching document
     * overwrites the fields in turn, so with several matches the last one decides what is shown.
     * isProgress stays true until the end of onComplete, so the setChecked calls below never
     * trigger a save.
     */
    public void checkSettings() {
        isProgress = true;
        startProgress(getString(R.string.pCheckSettings));
        Query query = null;
        try{
            query = db.collection("Settings")
                    .whereEqualTo("UID",sUID);
        }catch (Exception e){
            e.printStackTrace();
        }

        // If the try block above throws, query stays null and this call throws.
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                stopProgress();
                boolean isMatch = false;
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult()) {
                        Settings settings = document.toObject(Settings.class);

                        // Concatenation turns a missing property into the text "null". For the
                        // flags this matches neither "1" nor "0", so the box is left unchecked. A
                        // missing UID makes sUID "null", and later saves then target a document
                        // with that id.
                        sNotificationMute = ""+settings.NotificationMute;
                        sUID = ""+settings.UID;
                        sStartTime = ""+settings.StartTime;
                        sEndTime = ""+settings.EndTime;
                        sSunday = ""+settings.Sunday;

                        MySession.set(getApplicationContext(),sNotificationMute,"NotificationMute");

                        // A document saved before the times were stored reads them as "null",
                        // which these fallbacks replace.
                        if(sStartTime.equals("") || sStartTime.equals("null"))
                            sStartTime = "09:00:00";
                        txtOpenTime.setText(ConvertDate.HHtohh(sStartTime));

                        if(sEndTime.equals("") || sEndTime.equals("null"))
                            sEndTime = "20:00:00";
                        txtCloseTime.setText(ConvertDate.HHtohh(sEndTime));

                        // Checking or unchecking the box here runs the listener, which mirrors the
                        // value back into the field and the session.
                        if(sNotificationMute.equals("1"))
                            chkNotification.setChecked(true);
                        else
                            chkNotification.setChecked(false);

                        if(sSunday.equals("1"))
                            chkSunday.setChecked(true);
                        else
                            chkSunday.setChecked(false);

                        isMatch = true;
                    }

                    // When no document is stored, the current values, whether defaults or earlier
                    // picks, are kept: the mute flag goes to the session and the times to the
                    // labels, and the checkboxes are not touched.
                    if(!isMatch){
                        MySession.set(getApplicationContext(),sNotificationMute,"NotificationMute");

                        if(sStartTime.equals("") || sStartTime.equals("null"))
                            sStartTime = "09:00:00";
                        txtOpenTime.setText(ConvertDate.HHtohh(sStartTime));

                        if(sEndTime.equals("") || sEndTime.equals("null"))
                            sEndTime = "20:00:00";
                        txtCloseTime.setText(ConvertDate.HHtohh(sEndTime));
                    }
                } else {
                    // When the query fails, only a warning is logged and the fields keep their
                    // current values.
                    Log.w("GetData", "Error getting documents.", task.getException());
                }

                isProgress = false;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                isProgress = false;
                stopProgress();
            }
        });
    }

    /**
     * Shows a TimePicker in a dialog. On OK the chosen time is normalised to HH:mm:ss and checked
     * against the other end of the range, and it is stored and saved only if the start is not
     * after the end.
     */
    public void myTimePicker(final boolean isStart) {
        AlertDialog.Builder alert =new AlertDialog.Builder(Admin_Settings.this);
        final TimePicker timePicker=new TimePicker(Admin_Settings.this);
        alert.setTitle(R.string.txtSetTime);
        alert.setView(timePicker);
        alert.setPositiveButton(R.string.txtOk,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                int hour,minute;
                // getHour and getMinute exist only from API 23, which is the first level above
                // LOLLIPOP_MR1; older versions use the getCurrent methods instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                }else{
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                // Hour and minute are not zero-padded, so 9 and 5 give "9:5:00". The parse and
                // format pair below turns that into "09:05:00" for storage and a label like "09:05
                // AM" in an English locale.
                String sSelectedTime=hour + ":" + minute+":00";

                SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
                DateFormat outFormat = new SimpleDateFormat("HH:mm:ss");
                DateFormat outFormatView = new SimpleDateFormat("hh:mm a");
                String sTime = "";
                String sTimeView = "";
                try {
                    // If parsing fails, sTime stays "" and the comparison below throws a
                    // ParseException, which is caught, so nothing changes.
                    sTime = outFormat.format(inFormat.parse(sSelectedTime));
                    sTimeView = outFormatView.format(inFormat.parse(sSelectedTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both times are parsed as moments on the same day in the default time zone, so
                // comparing getTime() compares time of day. Equal times are accepted, while a
                // start of 21:00 against an end of 20:00 is rejected with a toast.
                if(isStart){
                    if(!sEndTime.equals("")) {
                        Date EndTime = null, StartTime = null;
                        try {
                            StartTime = outFormat.parse(sTime);
                            EndTime = outFormat.parse(sEndTime);

                            if (StartTime.getTime() <= EndTime.getTime()) {
                                sStartTime = sTime;
                                txtOpenTime.setText(sTimeView);
                                saveData();
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(),getString(R.string.txtStartLesEnd),1);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // With no end time to compare against, the start is taken as given and
                        // only the label changes; saveData is not called on this path.
                        sStartTime = sTime;
                        txtOpenTime.setText(sTimeView);
                    }
                }else{
                    // This mirrors the start branch: the new end must be at or after the stored
                    // start.
                    if(!sStartTime.equals("")) {
                        Date EndTime = null, StartTime = null;
                        try {
                            StartTime = outFormat.parse(sStartTime);
                            EndTime = outFormat.parse(sTime);

                            if (StartTime.getTime() <= EndTime.getTime()) {
                                sEndTime = sTime;
                                txtCloseTime.setText(sTimeView);
                                saveData();
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(),getString(R.string.txtEndGreaterStart),1);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        sEndTime = sTime;
                        txtCloseTime.setText(sTimeView);
                    }
                }
            }
        });
        alert.show();
    }

    /**
     * Any dialog still open is dismissed first, so at most one dialog from this helper shows at a
     * time. Back can cancel it, but a touch outside cannot.
     */
    public void startProgress(String strTxt){
        stopProgress();
        mPro = new ProgressDialog(Admin_Settings.this);
        mPro.setMessage(strTxt);
        mPro.setCancelable(true);
        mPro.setCanceledOnTouchOutside(false);
        mPro.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden. Any exception from dismiss
     * is printed and ignored.
     */
    public void stopProgress(){
        try {
            if (mPro != null) {
                if (mPro.isShowing()) {
                    mPro.dismiss();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * With isAll set, it finishes each activity in TempData.Activity_Array with no transition
     * animation and then replaces the list. Otherwise it finishes only the activities whose
     * getLocalClassName() contains classname as a substring and leaves the list as it is. An empty
     * classname matches every entry.
     */
    public static void closeActivity(String classname, boolean isAll) {

        for (int i = 0; i < TempData.Activity_Array.size(); i++) {

            Activity current = TempData.Activity_Array.get(i);

            if (isAll) {
                try {
                    current.finish();
                    current.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Log.e("Class 1", "-" + classname);
                    Log.e("Class 2", "-" + current.getLocalClassName());

                    if (current.getLocalClassName().contains(classname)) {
                        current.finish();
                        current.overridePendingTransition(0, 0);
                        Log.e("Class 3", "-" + current.getLocalClassName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (isAll) {
            // The list is reset only after the loop, so the indexes stay valid while it iterates,
            // and the new empty list holds no references to the finished activities.
            TempData.Activity_Array = new ArrayList<Activity>();
        }
    }
}
