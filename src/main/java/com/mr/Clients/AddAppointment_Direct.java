/*
 * Lets a device book one appointment in Firestore, then view it or replace it. On start,
 * callSetData reads this device's "Appointment" documents. If any is dated today or later, it
 * shows that booking and loads its values (sUID, MainUID, sDate, sSlotTime and the form fields),
 * so a later save overwrites the same document. Picking a date runs a chain: myDatePicker, then
 * getScheduleTime (reads "Leave" for that day), then checkAlreadyBooked (drops slots already
 * taken), then TimeDialog, whose chip sets sSlotTime. addApp writes the document, starts SendAsync
 * to notify the admin and reruns callSetData; callbacks share sDate, available_Slot_Name_Array and
 * the mPro dialog.
 */
package com.mr.Clients;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.mr.doctor.Appointment;
import com.mr.doctor.Leave;
import com.mr.doctor.NotificationURL;
import com.mr.doctor.R;
import com.mr.doctor.TempData;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ConvertDate;
import com.mr.utils.GetDetails;
import com.mr.utils.MySession;
import com.mr.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen that shows either the add/edit form (layAddApp) or the current booking (layData);
 * callSetData decides which is visible after each load.
 */
public class AddAppointment_Direct extends AppCompatActivity {

    LinearLayout layAdd, layUpdate;
    CardView layAddApp, layData;
    RelativeLayout layDate;
    AppCompatEditText edName, edDetails, edMobile;
    TextView txtDate, txtAdd, txtTitleDialog, txtDateTime, txtName, txtDetails, txtMobile;
    ConnectionDetector cn;
    FirebaseFirestore db;
    /**
     * sUID starts as the device's Android ID and is replaced by the stored appointment's UID;
     * MainUID is the Firestore document id, and while it is empty addApp creates a new document.
     */
    String sUID = "", MainUID = "", notiTitle = "", notiDetails = "";
    /**
     * Upcoming appointments from the last load, in the query's DateTime-descending order, so index
     * 0 has the greatest DateTime.
     */
    ArrayList<HashMap<String, String>> Temp_Array = new ArrayList<>();
    /**
     * isAllowToAdd stays true until an appointment dated today or later is found; isSuccess is set
     * true when the load query succeeds.
     */
    boolean isAllowToAdd = true, isSuccess = false;
    /**
     * sSlotTime holds a slot label in the "start To end" form that addApp splits on " To "; an
     * empty value blocks saving.
     */
    String sSlotTime = "", sName = "", sDetails = "", sMobile = "";
    /**
     * Date string produced by ConvertDate.sameYMD or MiliToYMD and parsed back with
     * getDateFromYMD; empty until a picked date passes the checks.
     */
    String sDate = "";
    /**
     * An AsyncTask instance can execute only once, so callSend replaces this object before each
     * send.
     */
    SendAsync sendAsync;
    /**
     * Open slots for sDate: filled by getScheduleTime, pruned by checkAlreadyBooked, read by index
     * in TimeDialog.
     */
    ArrayList<String> available_Slot_Name_Array = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_appointment_direct);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtYourAppointment));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtDateTime = findViewById(R.id.txtDateTime);
        txtName = findViewById(R.id.txtName);
        txtDetails = findViewById(R.id.txtDetails);
        txtMobile = findViewById(R.id.txtMobile);
        layData = findViewById(R.id.layData);
        layAddApp = findViewById(R.id.layAddApp);
        // Both panels start hidden and callSetData reveals one of them when its query completes.
        layAddApp.setVisibility(View.GONE);
        layData.setVisibility(View.GONE);

        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();

        // String concatenation turns a null id into the text "null" rather than a null reference.
        sUID = "" + GetDetails.getAndroidId(getApplicationContext());

        layAdd = findViewById(R.id.layAdd);
        layUpdate = findViewById(R.id.layUpdate);
        edName = findViewById(R.id.edName);
        edDetails = findViewById(R.id.edDetails);
        edMobile = findViewById(R.id.edMobile);
        layDate = findViewById(R.id.layDate);
        txtDate = findViewById(R.id.txtDate);
        txtTitleDialog = findViewById(R.id.txtTitleDialog);
        txtAdd = findViewById(R.id.txtAdd);
        txtDate.setText(getString(R.string.txtSelectAppoitnemtDateTime));

        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the date and slot first means a cancelled or rejected pick leaves no
                // slot, so Add then reports that no time is selected.
                sDate = "";
                sSlotTime = "";
                txtDate.setText(getString(R.string.txtSelectAppoitnemtDateTime));
                myDatePicker();
            }
        });
        // Switches from the booking view back to the form that callSetData prefilled; MainUID is
        // kept, so saving overwrites the existing booking.
        layUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layAddApp.setVisibility(View.VISIBLE);
                layData.setVisibility(View.GONE);
            }
        });

        layAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, non-empty mobile, mobile of at least 10 characters,
                // chosen slot; only the first failure is reported, e.g. mobile "12345" fails the
                // length check.
                sName = edName.getText().toString();
                sDetails = edDetails.getText().toString();
                sMobile = edMobile.getText().toString();
                if(!sName.equals("")) {
                    if(!sMobile.equals("")) {
                        if(sMobile.length() >= 10) {
                            if (!sSlotTime.equals("")) {
                                addApp();
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoTimeSelect), 1);
                            }
                        }else {
                            edMobile.setError(getString(R.string.eEnterMoblie));
                            edMobile.requestFocus();
                        }
                    }else {
                        edMobile.setError(getString(R.string.eEnterMoblie));
                        edMobile.requestFocus();
                    }
                }else{
                    edName.setError(getString(R.string.eYourName));
                    edName.requestFocus();
                }
            }
        });
        // Created here so onDestroy and callSend always have an instance to test and cancel.
        sendAsync = new SendAsync();
        callSetData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any notification still pending; cancel(true) may interrupt the background
        // thread.
        if(!sendAsync.isCancelled()){sendAsync.cancel(true);}
    }
    /**
     * Reloads this device's bookings and picks the panel to show; it is called on create and after
     * each successful save.
     */
    public void callSetData(){
        // Flags and list are reset so a reload after a save does not keep results from the
        // previous run.
        isAllowToAdd = true;
        isSuccess = false;
        layAddApp.setVisibility(View.GONE);
        layData.setVisibility(View.GONE);
        Temp_Array = new ArrayList<>();
        // Today's date in milliseconds, compared against each stored Date (also a millisecond
        // string).
        long current = ConvertDate.getDateFromYMD(ConvertDate.getCurrendDateYMD2()).getTime();
        // With no connection nothing is queried and both panels stay hidden.
        if(cn.isConnectingToInternet()) {
            startProgress(getString(R.string.pCheckApp));
            Query query = null;
            try {
                // Up to 100 bookings for this UID, newest DateTime first; Source.SERVER skips the
                // local cache, so a booking just written is read back.
                query = db.collection("Appointment")
                        .whereEqualTo("UID",sUID)
                        .orderBy("DateTime", Query.Direction.DESCENDING)
                        .limit(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    stopProgress();

                    if (task.isSuccessful()) {
                        Log.e("Is Success", "Success");
                        isSuccess = true;
                        for (DocumentSnapshot document : task.getResult()) {
                            Appointment mApp = document.toObject(Appointment.class);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("MainUID", document.getId());
                            hashMap.put("UID", mApp.UID);
                            hashMap.put("Name",mApp.Name);
                            hashMap.put("Details",mApp.Details);
                            hashMap.put("Time", mApp.Time);
                            hashMap.put("Date", mApp.Date);
                            hashMap.put("DateTime",mApp.DateTime);
                            hashMap.put("AccessToken",mApp.AccessToken);
                            hashMap.put("Mobile",mApp.Mobile);
                            hashMap.put("IsAllow",mApp.IsAllow);
                            // If Date is not numeric, dated stays 0, which is below current, so
                            // that document counts as past.
                            long dated = 0;
                            try {
                                dated = Long.parseLong(mApp.Date);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // an appointment today or later blocks adding a new one
                            if(dated >= current){
                                isAllowToAdd = false;
                                Temp_Array.add(hashMap);
                            }
                        }
                        Log.e("Temp_Array", "-"+Temp_Array.size());
                        if(isAllowToAdd){
                            Log.e("isAllowToAdd", "-"+"true");
                            layAddApp.setVisibility(View.VISIBLE);
                            layData.setVisibility(View.GONE);
                        }else{
                            Log.e("isAllowToAdd", "-"+"False");
                            if(Temp_Array.size() >0) {
                                // Index 0 is the upcoming booking with the greatest DateTime,
                                // because of the descending sort.
                                HashMap<String, String> hashMap = Temp_Array.get(0);
                                layAddApp.setVisibility(View.GONE);
                                layData.setVisibility(View.VISIBLE);
                                txtDateTime.setText(ConvertDate.MiliToDMY(hashMap.get("Date")) + "   "+hashMap.get("Time"));
                                txtName.setText(hashMap.get("Name"));
                                txtDetails.setText(hashMap.get("Details"));
                                txtMobile.setText(hashMap.get("Mobile"));
                                edName.setText(hashMap.get("Name"));
                                edDetails.setText(hashMap.get("Details"));
                                edMobile.setText(hashMap.get("Mobile"));
                                // Copying UID and MainUID makes the next addApp call overwrite
                                // this document instead of creating one.
                                sUID = hashMap.get("UID");
                                MainUID = hashMap.get("MainUID");
                                // sDate is rebuilt from the stored milliseconds so the display and
                                // a resave use the same format as a picked date.
                                sDate = ConvertDate.MiliToYMD(hashMap.get("Date"));
                                sSlotTime = hashMap.get("Time");
                                txtDate.setText(ConvertDate.yyTOdd2(sDate)+ "  "+sSlotTime);
                            }
                        }
                    } else {
                        Log.e("Is Success", "Failed");
                        // A failed load closes the screen.
                        finish();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failure is only logged here; the complete listener above has already
                    // handled the failed task.
                    Log.e("Errorr", "-" + e.toString());
                }
            });
        }
    }
    /**
     * Writes the booking. Date is the day as a millisecond string and DateTime is the day plus the
     * slot's start time; callSetData and checkAlreadyBooked compare these exact strings.
     */
    public void addApp(){
        Map<String, Object> map = new HashMap<>();
        map.put("UID", sUID);
        map.put("Name", sName);
        map.put("Details", sDetails);
        map.put("Mobile", sMobile);
        map.put("Time", sSlotTime);
        map.put("Date", ""+ ConvertDate.getDateFromYMD(sDate).getTime());
        // For a slot "10:00 To 10:30", sTime[0] is "10:00" and sDate + " 10:00" is parsed; a label
        // without " To " leaves the whole label in sTime[0].
        String [] sTime = sSlotTime.split(" To ");
        map.put("DateTime", ""+ ConvertDate.getDateFromYMDhm(sDate + " "+ sTime[0]).getTime());
        // IsAllow is written as "1" on every save, including updates.
        map.put("IsAllow", "1");

        map.put("AccessToken", MySession.getAccessToken(getApplicationContext()));
        // A local non-cancelable dialog, separate from mPro, so the user cannot leave while the
        // write runs.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.txtPleaseWait));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Task mtask = null;
        try {
            // A new id is the current milliseconds, "_" and sUID, e.g. 1700000000000 and "abc"
            // give "1700000000000_abc"; the "null" text check also covers an id that arrived as
            // that string.
            if(MainUID.equals("") || MainUID.toLowerCase().equals("null")){
                MainUID = (new Date().getTime())+"_"+sUID;
            }
            // set replaces the whole document at this id, creating it if absent, so fields not in
            // the map are dropped on update.
            mtask  = db.collection("Appointment").document(""+MainUID).set(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the admin is notified and callSetData reloads, which now finds the booking
        // and shows layData.
        mtask.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {

                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notiTitle ="Appointment Added";
                notiDetails = ConvertDate.yyTOdd2(sDate)+ "  "+sSlotTime;
                callSend();
                ToastMsg.mToastMsg(getApplicationContext(),getString(R.string.txtSuccAddedd), 1);
                callSetData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                // The Firestore error message is shown to the user as is.
                ToastMsg.mToastMsg(getApplicationContext(),""+e.getMessage(), 1);
                Log.e("Error Add", "-" + e.getMessage());
            }
        });
    }
    /**
     * Opens a date picker preset to today; the chosen date starts the slot lookup chain.
     */
    public void myDatePicker() {

        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dt = new DatePickerDialog(AddAppointment_Direct.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based, hence +1; the raw string goes through
                // ConvertDate.sameYMD before parsing.
                String sRawDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                String mYMD = ConvertDate.sameYMD(sRawDate);
                Date mdate = ConvertDate.getDateFromYMD(mYMD);
                Date todayDate = ConvertDate.getDateFromYMD(ConvertDate.getDateToYMD(new Date()));

                // Rejects the date text if sameYMD's result holds any code point in isArabic's
                // range; otherwise only today or later is accepted, and only then is sDate set and
                // the chain continued.
                if(isArabic(mYMD)){
                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtEnglishAllow), 1);
                }else if(todayDate.getTime() <= mdate.getTime()) {
                    sDate = mYMD;

                    getScheduleTime();
                }else{
                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtCannotAllowOlderDate), 1);
                }
            }
        }, mYear, mMonth, mDay);
        dt.show();
    }
    /**
     * Finds the open slots for sDate from "Leave" documents whose Date matches the same
     * millisecond string used for appointments.
     */
    public void getScheduleTime() {

        available_Slot_Name_Array = new ArrayList<>();
        if(cn.isConnectingToInternet()) {
            startProgress(getString(R.string.pCheckSchedule));
            Query query = null;
            try {
                query = db.collection("Leave").whereEqualTo("Date", "" + ConvertDate.getDateFromYMD(sDate).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a complete listener is attached; if the task fails, the progress dialog closes
            // and no slots are shown.
            query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                                stopProgress();

                                if (task.isSuccessful()) {
                                    ArrayList<String> mTime = new ArrayList<>();
                                    // 0 = no leave, 1 = whole day off, 2 = only listed slots open
                                    int leaveType = 0;
                                    // When several leave documents match, the last one read
                                    // decides leaveType and mTime.
                                    for (DocumentSnapshot document : task.getResult()) {
                                        Leave mLeave = document.toObject(Leave.class);
                                        mTime = mLeave.Time;
                                        if (mTime == null) {
                                            mTime = new ArrayList<>();
                                        }
                                        // A missing or empty Time list means the whole day is off;
                                        // a non-empty list names the only slots that stay open.
                                        if (mTime.size() == 0) {
                                            leaveType = 1;
                                            Log.e("leaveType", "-" + leaveType);
                                        } else {
                                            leaveType = 2;
                                            Log.e("leaveType", "-" + leaveType);
                                        }
                                    }
                                    available_Slot_Name_Array = new ArrayList<>();
                                    // Whole day off: the user sees a toast, the slot list stays
                                    // empty and the chain stops here.
                                    if (leaveType == 1) {
                                        ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoappAvail), 1);
                                    } else {
                                        ArrayList<String> TimeSlot = TempData.getTimeSlot();
                                        if (leaveType == 0) {
                                            // With no leave, every slot from TempData.getTimeSlot
                                            // is offered before booked ones are removed.
                                            available_Slot_Name_Array = TimeSlot;
                                            checkAlreadyBooked();
                                        } else if (leaveType == 2) {
                                            if (mTime == null) {
                                                mTime = new ArrayList<>();
                                            }
                                            // Keeps TimeSlot's order and only the slots also
                                            // listed in the leave, e.g. slots [A,B,C] and leave
                                            // [C,A] give [A,C].
                                            for (int i = 0; i < TimeSlot.size(); i++) {
                                                for (int j = 0; j < mTime.size(); j++) {
                                                    if (TimeSlot.get(i).equals(mTime.get(j))) {
                                                        available_Slot_Name_Array.add(TimeSlot.get(i));
                                                        break;
                                                    }
                                                }
                                            }
                                            checkAlreadyBooked();
                                        }
                                    }
                                }
                            }
                        });
        }
    }
    /**
     * Removes slots already taken by any appointment on sDate, whatever its UID, then shows the
     * picker dialog.
     */
    public void checkAlreadyBooked() {

        if(cn.isConnectingToInternet()) {
            startProgress(getString(R.string.pCheckTime));
            Query query = null;
            try {
                query = db.collection("Appointment").whereEqualTo("Date", ""+ConvertDate.getDateFromYMD(sDate).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        for (DocumentSnapshot document : task.getResult()) {
                                            Appointment mApp = document.toObject(Appointment.class);
                                            // Each appointment removes at most one matching slot,
                                            // e.g. [A,B,C] with two bookings at B becomes [A,C].
                                            for (int i = 0; i < available_Slot_Name_Array.size(); i++) {
                                                if (available_Slot_Name_Array.get(i).equals(mApp.Time)) {
                                                    available_Slot_Name_Array.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Handler h = new Handler();
                                                // The dialog opens after 200 ms; the isFinishing
                                                // check stops it from showing on a screen that is
                                                // closing.
                                                h.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        // An empty list after filtering means no free slot,
                                                        // so a toast replaces the dialog.
                                                        if (available_Slot_Name_Array.size() > 0) {
                                                            TimeDialog cdd = new TimeDialog(AddAppointment_Direct.this, "");
                                                            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            cdd.setCanceledOnTouchOutside(false);
                                                            cdd.setCancelable(true);
                                                            cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                                            cdd.show();
                                                        } else {
                                                            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoappAvail), 1);
                                                        }
                                                    }
                                                }, 200);
                                            }
                                        });
                                    }
                                    // Runs whether or not the query succeeded, so the progress
                                    // dialog always closes.
                                    stopProgress();
                                }
                            });
        }
    }
    /**
     * Slot picker dialog; as an inner class it reads and writes the activity's sSlotTime, sDate
     * and txtDate directly.
     */
    public class TimeDialog extends Dialog {
        public Context c;
        ChipCloud chip_cloud;
        String mDT = "";
        /**
         * Blocks selection while chips are still being added.
         */
        boolean isProgress = false;

        public TimeDialog(Activity a, String mdt) {
            super(a, R.style.MYDIALOG);
            c = a;
            mDT = mdt;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.time_picker_client_dialog);

            chip_cloud = findViewById(R.id.chip_cloud);
            chip_cloud.setChipListener(new ChipListener() {
                @Override
                public void chipSelected(int i) {
                    // The chip index equals the list index because chips are added in list order.
                    if(!isProgress) {
                        sSlotTime = available_Slot_Name_Array.get(i);
                        txtDate.setText(ConvertDate.yyTOdd2(sDate)+ "  "+sSlotTime);
                        dismiss();
                    }
                }

                @Override
                public void chipDeselected(int i) {

                }
            });
            // Chips are added 500 ms after creation, and isProgress is cleared only once all are
            // in place.
            isProgress = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < available_Slot_Name_Array.size(); i++) {
                                chip_cloud.addChip(available_Slot_Name_Array.get(i));
                            }
                            isProgress = false;
                        }
                    }, 500);
                }
            });
        }
    }
    /**
     * Cancels the previous send if it was not cancelled and starts a new task, since a finished or
     * running AsyncTask cannot be executed again.
     */
    public void callSend(){
        if(!sendAsync.isCancelled()){sendAsync.cancel(true);}
        sendAsync = new SendAsync();
        sendAsync.execute();
    }
    /**
     * Sends the admin notification off the main thread, using notiTitle and notiDetails set by
     * addApp before callSend.
     */
    private class SendAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    // Runs in onPreExecute, so the permit-all thread policy is applied to the main
                    // thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The response text is kept only for logging in onPostExecute.
            Result = NotificationURL.sendAdmin(notiTitle, notiDetails, "", "1","");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.e("Result", "-" + Result);
        }
    }

    /**
     * The one shared progress dialog; startProgress dismisses the previous one first, so at most
     * one is showing.
     */
    ProgressDialog mPro;
    public void startProgress(String mMgs) {
        stopProgress();
        mPro = new ProgressDialog(AddAppointment_Direct.this);
        mPro.setMessage(mMgs);
        // Back can dismiss it, but touches outside cannot.
        mPro.setCancelable(true);
        mPro.setCanceledOnTouchOutside(false);
        mPro.show();
    }
    public void stopProgress() {
        try {
            if (mPro != null && mPro.isShowing()) {
                mPro.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Walks the string by code point, so a surrogate pair advances two chars, and returns true on
     * the first one in 0x0600–0x06E0; an empty string returns false.
     */
    public boolean isArabic(String text) {
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }
}
