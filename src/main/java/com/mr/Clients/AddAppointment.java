/*
 * Lists this device's appointments from Cloud Firestore and books new ones. On start, callSetData
 * loads the appointments whose UID matches sUID, fills the list, and uses isAllowToAdd to decide
 * whether another booking may be made. Booking then runs as a chain: the date picker sets sDate,
 * getScheduleTime narrows the slot list using any Leave record for that day, checkAlreadyBooked
 * removes slots already taken, and TimeDialog puts the chosen slot into sSlotTime. addApp writes
 * the appointment, sends an admin notification through SendAsync and reloads the list. The nested
 * dialogs share the outer fields and the single progress dialog held in mPro.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

public class AddAppointment extends AppCompatActivity {

    /**
     * Holds the latest notification task. callSend replaces it each time because an AsyncTask
     * instance can be executed only once.
     */
    SendAsync sendAsync;
    ConnectionDetector cn;
    FirebaseFirestore db;
    ProgressDialog mPro;

    /**
     * Android ID of this device. Every appointment list query filters on it, and addApp stores it
     * as UID, so the list shows the bookings made from this device.
     */
    String sUID = "";

    ListView listView;
    FloatingActionButton fabAdd;
    LinearLayout layIntro;
    TextView txtIntro;

    /**
     * Rows for the list adapter, one map per appointment document. callSetData rebuilds it from
     * scratch on each load.
     */
    ArrayList<HashMap<String, String>> Temp_Array = new ArrayList<>();

    /**
     * Title and body of the next admin notification. They must be set before callSend, because
     * SendAsync reads them on its worker thread.
     */
    String notiTitle = "";
    String notiDetails = "";

    /**
     * Set to false once any loaded appointment is dated today or later. While false, the add
     * button refuses to open the dialog.
     */
    boolean isAllowToAdd = true;
    /**
     * True after callSetData's query succeeds. It means isAllowToAdd already reflects server data,
     * so checkAbleToAdd can skip its own query.
     */
    boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_appointment);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);

        txtTitle.setText(getString(R.string.txtYourAppointment));
        // The left toolbar icon works as back and closes the screen.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();
        // Concatenating with an empty string turns a null ID into the text null rather than a null
        // reference.
        sUID = "" + GetDetails.getAndroidId(getApplicationContext());

        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);

        txtIntro = findViewById(R.id.txtIntro);
        layIntro = findViewById(R.id.layIntro);

        // The intro panel stays hidden until a load confirms that there are no appointments.
        txtIntro.setVisibility(View.GONE);
        layIntro.setVisibility(View.GONE);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The booking block is checked before connectivity. An offline user with an
                // upcoming appointment therefore sees the cannot-add message, not the internet
                // message.
                if (isAllowToAdd) {
                    if (cn.isConnectingToInternet()) {
                        AddAppointmentDialog mdialog = new AddAppointmentDialog(AddAppointment.this);
                        mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mdialog.setCanceledOnTouchOutside(false);
                        mdialog.setCancelable(true);
                        mdialog.getWindow().setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
                        mdialog.show();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtCannotadd), 2);
                }
            }
        });

        // Created but not executed, so onDestroy and callSend always have an instance to cancel.
        sendAsync = new SendAsync();
        callSetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a pending admin notification when the screen closes. cancel(true) may interrupt
        // the worker thread.
        if (!sendAsync.isCancelled()) {
            sendAsync.cancel(true);
        }
    }

    /**
     * Reloads this device's appointments from the server, rebuilds the list and recomputes
     * isAllowToAdd and isSuccess. It runs on create and again after every successful addApp. When
     * offline, it leaves the flags reset and the list untouched.
     */
    public void callSetData() {

        // Reset before querying because the loop below only ever sets isAllowToAdd to false and
        // never back to true.
        isAllowToAdd = true;
        isSuccess = false;

        txtIntro.setVisibility(View.GONE);
        layIntro.setVisibility(View.GONE);

        Temp_Array = new ArrayList<>();

        // Start of today, parsed from the current year-month-day text into epoch milliseconds.
        // This is the same form as the stored Date field, so the two compare directly.
        final long current = ConvertDate.getDateFromYMD(ConvertDate.getCurrendDateYMD2()).getTime();

        if (cn.isConnectingToInternet()) {

            startProgress(getString(R.string.pCheckApp));

            Query query = null;
            try {
                // Newest first by DateTime and capped at 100 documents. The upcoming check below
                // only sees these 100.
                query = db.collection("Appointment").whereEqualTo("UID", sUID).orderBy("DateTime", Query.Direction.DESCENDING).limit(100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Source.SERVER skips the local cache, so the task fails instead of returning cached
            // data when the server cannot be reached.
            query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // Progress closes on success and on failure. On failure the list is not
                    // refreshed and isSuccess stays false, which later makes checkAbleToAdd query
                    // again.
                    stopProgress();

                    if (task.isSuccessful()) {

                        isSuccess = true;

                        Appointment appointment;
                        HashMap<String, String> map;

                        for (DocumentSnapshot docu : task.getResult()) {
                            appointment = docu.toObject(Appointment.class);
                            map = new HashMap<>();
                            map.put("UID", appointment.UID);
                            map.put("Name", appointment.Name);
                            map.put("Details", appointment.Details);
                            map.put("Time", appointment.Time);
                            map.put("Date", appointment.Date);
                            map.put("DateTime", appointment.DateTime);
                            map.put("AccessToken", appointment.AccessToken);
                            map.put("Mobile", appointment.Mobile);
                            map.put("IsAllow", appointment.IsAllow);

                            Temp_Array.add(map);

                            // Date holds epoch milliseconds as text. Text that fails to parse
                            // leaves 0, which is before current and never blocks adding.
                            long dated = 0;
                            try {
                                dated = Long.parseLong(appointment.Date);
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }

                            // For example, if current is today's start, an appointment dated today
                            // (equal to current) or tomorrow (current plus 86400000) sets the
                            // block. One dated yesterday does not.
                            if (dated >= current) {
                                isAllowToAdd = false;
                            }

                        }

                        // A fresh adapter is attached on each reload, built on the newly created
                        // Temp_Array.
                        Appointment_List_Adapter ad = new Appointment_List_Adapter(AddAppointment.this, Temp_Array);
                        ad.notifyDataSetChanged();
                        listView.setAdapter(ad);

                        // With no appointments, the intro panel is shown and bounces in from the
                        // right, 1000 ms per run, repeated 500 times.
                        if (Temp_Array.size() == 0) {
                            txtIntro.setVisibility(View.VISIBLE);
                            layIntro.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.BounceInRight).duration(1000).repeat(500).playOn(layIntro);
                        } else {
                            txtIntro.setVisibility(View.GONE);
                            layIntro.setVisibility(View.GONE);
                        }

                    }

                }
            });
        }

    }

    /**
     * Walks the text by code point, so a character outside the Basic Multilingual Plane advances
     * two chars. It returns true at the first code point in U+0600..U+06E0, a range that includes
     * the Arabic-Indic digits U+0660..U+0669. Empty text returns false.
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

    /**
     * Form for a new appointment. It collects name, details, mobile, date and slot, and it starts
     * the date, leave and booked-slot lookups that lead to TimeDialog.
     */
    public class AddAppointmentDialog extends Dialog {

        public Context c;

        LinearLayout layAdd, layCancel;
        AppCompatEditText edName, edDetails, edMobile;
        RelativeLayout layDate;
        TextView txtDate, txtTitleDialog, txtAdd;

        /**
         * Chosen slot text from TimeDialog. Empty means no slot is picked, which blocks saving.
         * addApp uses the part before " To " as the start time.
         */
        String sSlotTime = "";
        String sName = "";
        String sDetails = "";
        String sMobile = "";
        ArrayList<String> available_Slot_Name_Array = new ArrayList<>();
        /**
         * Picked day as year-month-day text. It is set only after the date passes the Arabic and
         * past-date checks in onDateSet.
         */
        String sDate = "";

        public AddAppointmentDialog(Activity mContext) {
            super(mContext, R.style.MYDIALOG);
            this.c = mContext;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_appointment_dialog);

            layAdd = findViewById(R.id.layAdd);
            layCancel = findViewById(R.id.layCancel);

            edName = findViewById(R.id.edName);
            edDetails = findViewById(R.id.edDetails);
            edMobile = findViewById(R.id.edMobile);

            layDate = findViewById(R.id.layDate);

            txtDate = findViewById(R.id.txtDate);
            txtTitleDialog = findViewById(R.id.txtTitleDialog);

            txtAdd = findViewById(R.id.txtAdd);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            txtDate.setText(getString(R.string.txtSelectAppoitnemtDateTime));

            layDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Date and slot are cleared before the picker opens. A cancelled or refused
                    // pick then leaves nothing selected, so Add cannot save an old slot against a
                    // new date.
                    sDate = "";
                    sSlotTime = "";
                    txtDate.setText(getString(R.string.txtSelectAppoitnemtDateTime));
                    myDatePicker();
                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sName = edName.getText().toString();
                    sDetails = edDetails.getText().toString();
                    sMobile = edMobile.getText().toString();

                    // Checks run in order: name, non-empty mobile, mobile of at least 10
                    // characters, then slot. The first failure reports and stops. A 9-character
                    // mobile gets the same error as an empty one.
                    if (!sName.equals("")) {
                        if (!sMobile.equals("")) {
                            if (sMobile.length() >= 10) {
                                if (!sSlotTime.equals("")) {
                                    checkAbleToAdd();
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoTimeSelect), 1);
                                }
                            } else {
                                edMobile.setError(getString(R.string.eEnterMoblie));
                                edMobile.requestFocus();
                            }
                        } else {
                            edMobile.setError(getString(R.string.eEnterMoblie));
                            edMobile.requestFocus();
                        }
                    } else {
                        edName.setError(getString(R.string.eYourName));
                        edName.requestFocus();
                    }
                }
            });

        }

        /**
         * Goes straight to addApp when callSetData's load succeeded. Otherwise it repeats that
         * query here to decide isAllowToAdd before saving. When offline and with no prior
         * successful load, nothing happens.
         */
        public void checkAbleToAdd() {

            if (isSuccess) {
                addApp();
            } else {

                // Start of today in epoch milliseconds, computed exactly as in callSetData.
                final long current = ConvertDate.getDateFromYMD(ConvertDate.getCurrendDateYMD2()).getTime();

                if (cn.isConnectingToInternet()) {

                    startProgress(getString(R.string.pCheckApp));

                    Query query = null;
                    try {
                        query = db.collection("Appointment").whereEqualTo("UID", sUID).orderBy("DateTime", Query.Direction.DESCENDING).limit(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            stopProgress();

                            if (task.isSuccessful()) {

                                Appointment appointment;

                                for (DocumentSnapshot docu : task.getResult()) {
                                    appointment = docu.toObject(Appointment.class);

                                    long dated = 0;
                                    try {
                                        dated = Long.parseLong(appointment.Date);
                                    } catch (NumberFormatException e1) {
                                        e1.printStackTrace();
                                    }

                                    // callSetData reset isAllowToAdd to true, so only upcoming
                                    // appointments found by this query turn it false.
                                    if (dated >= current) {
                                        isAllowToAdd = false;
                                    }

                                }

                                // A failed query reaches neither branch. It shows no message and
                                // saves nothing.
                                if (isAllowToAdd) {
                                    addApp();
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtCannotadd), 2);
                                }

                            }

                        }
                    });
                }

            }

        }

        /**
         * Builds the appointment document from the form fields and the picked date and slot, and
         * writes it under a new ID. On success it notifies the admin, closes the form and reloads
         * the list. On failure it shows the error message and keeps the form open for another try.
         */
        public void addApp() {

            Map<String, String> map = new HashMap<>();
            map.put("UID", sUID);
            map.put("Name", sName);
            map.put("Details", sDetails);
            map.put("Mobile", sMobile);
            map.put("Time", sSlotTime);
            // Start of the picked day in epoch milliseconds. It must match the value that the
            // Leave and booked-slot queries filter on, or those checks miss this booking.
            map.put("Date", "" + ConvertDate.getDateFromYMD(sDate).getTime());
            // Joins the day with the slot's start time. For a slot "A To B" only A is appended,
            // giving the milliseconds at which the slot begins, which the list query sorts by.
            map.put("DateTime", "" + ConvertDate.getDateFromYMDhm(sDate + " " + sSlotTime.split(" To ")[0]).getTime());
            map.put("IsAllow", "1");
            map.put("AccessToken", MySession.getAccessToken(getApplicationContext()));

            // A separate dialog that cannot be cancelled, so the user cannot leave while the write
            // is pending. mPro is left alone.
            final ProgressDialog pd = new ProgressDialog(AddAppointment.this);
            pd.setMessage(getString(R.string.txtPleaseWait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            Task task = null;
            try {
                // The document ID is the current time in milliseconds followed by the device ID.
                // Two saves from one device get different IDs as long as they happen in different
                // milliseconds.
                String refereceID = "" + (new Date()).getTime() + "_" + sUID;
                task = db.collection("Appointment").document(refereceID).set(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            task.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                @Override
                public void onSuccess(DocumentReference documentReference) {
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Notification text is filled in before callSend because SendAsync reads these
                    // fields on its worker thread.
                    notiTitle = "Appointment Added";
                    notiDetails = ConvertDate.yyTOdd2(sDate) + "  " + sSlotTime;
                    callSend();

                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccAddedd), 1);
                    dismiss();
                    // The reload recomputes isAllowToAdd. The new appointment is dated today or
                    // later, so the add button blocks further bookings.
                    callSetData();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    // Dismiss is wrapped because the dialog's window may already be gone when the
                    // write completes.
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
                    Log.e("Error Add", "-" + e.getMessage());
                }
            });

        }

        /**
         * Opens on today's date. The picked day is converted, checked and passed on to
         * getScheduleTime from onDateSet.
         */
        public void myDatePicker() {

            // Get Current Date
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(AddAppointment.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // DatePicker months run 0 to 11, hence the plus one. The assembled
                            // text then goes through ConvertDate.sameYMD before it is parsed.
                            String selected_date = ConvertDate.sameYMD("" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            Date d = ConvertDate.getDateFromYMD(selected_date);

                            // Today's start, obtained by formatting now as year-month-day and
                            // parsing it back, so it compares with d at day precision.
                            Date dd = ConvertDate.getDateFromYMD(ConvertDate.getDateToYMD(new Date()));

                            if (isArabic(selected_date)) {
                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtEnglishAllow), 1);
                            } else {
                                // The comparison is inclusive, so today is accepted and any
                                // earlier day is refused.
                                if (dd.getTime() <= d.getTime()) {
                                    sDate = selected_date;
                                    getScheduleTime();
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtCannotAllowOlderDate), 1);
                                }
                            }


                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();

        }

        /**
         * Builds available_Slot_Name_Array for sDate from the base slot list and any Leave records
         * for that day, then hands off to checkAlreadyBooked. A whole-day leave ends the chain
         * with a no-appointment message.
         */
        public void getScheduleTime() {

            available_Slot_Name_Array = new ArrayList<>();

            if (cn.isConnectingToInternet()) {

                startProgress(getString(R.string.pCheckSchedule));

                Query query = null;
                try {
                    // Leave records are matched on the same start-of-day milliseconds that
                    // appointments store in Date.
                    query = db.collection("Leave").whereEqualTo("Date", "" + ConvertDate.getDateFromYMD(sDate).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        stopProgress();

                        // 0 = no leave, 1 = whole day off, 2 = only the listed slots are offered
                        int leaveType = 0;

                        ArrayList<String> leaveArray = new ArrayList<>();

                        // When the query fails, no message is shown and the chain stops here
                        // without offering slots.
                        if (task.isSuccessful()) {

                            // If there are several Leave documents for the day, the last one read
                            // decides both leaveType and leaveArray.
                            for (DocumentSnapshot document : task.getResult()) {
                                Leave leave = document.toObject(Leave.class);

                                leaveArray = leave.Time;
                                // A missing Time list is treated as empty, which counts as a
                                // whole-day leave.
                                if (leaveArray == null) {
                                    leaveArray = new ArrayList<String>();
                                }

                                if (leaveArray.size() == 0) {
                                    Log.e("leaveType", "-" + 1);
                                    leaveType = 1;
                                } else {
                                    Log.e("leaveType", "-" + 2);
                                    leaveType = 2;
                                }

                            }

                            available_Slot_Name_Array = new ArrayList<>();
                            if (leaveType == 1) {
                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoappAvail), 1);
                            } else {

                                // Base slot list, used in full when there is no leave for the day.
                                ArrayList<String> dbTimesArray = TempData.getTimeSlot();

                                if (leaveType == 0) {
                                    available_Slot_Name_Array = dbTimesArray;
                                    checkAlreadyBooked();
                                } else if (leaveType == 2) {
                                    if (leaveArray == null) {
                                        leaveArray = new ArrayList<String>();
                                    }

                                    // Keeps the base slots that also appear in the leave list, in
                                    // base order. For example, base [A, B, C] with leave Time [C,
                                    // A] gives [A, C]. Leave entries not in the base list are
                                    // ignored.
                                    for (int i = 0; i < dbTimesArray.size(); i++) {
                                        for (int j = 0; j < leaveArray.size(); j++) {
                                            if (dbTimesArray.get(i).equals(leaveArray.get(j))) {
                                                available_Slot_Name_Array.add(dbTimesArray.get(i));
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
         * Removes slots already booked on sDate by any device, then opens TimeDialog if any slots
         * remain. Otherwise it shows the no-appointment message.
         */
        public void checkAlreadyBooked() {

            if (cn.isConnectingToInternet()) {

                startProgress(getString(R.string.pCheckTime));

                Query query = null;
                try {
                    // No UID filter here, so bookings from every device take their slots away.
                    query = db.collection("Appointment").whereEqualTo("Date", "" + ConvertDate.getDateFromYMD(sDate).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            Appointment appointment;

                            for (DocumentSnapshot docu : task.getResult()) {
                                appointment = docu.toObject(Appointment.class);

                                // Each appointment removes at most one matching slot. For example,
                                // slots [A, B, C] with bookings at B and C leave [A].
                                for (int i = 0; i < available_Slot_Name_Array.size(); i++) {
                                    if (available_Slot_Name_Array.get(i).equals(appointment.Time)) {
                                        available_Slot_Name_Array.remove(i);
                                        break;
                                    }
                                }

                            }

                            // The slot dialog opens on the UI thread after 200 ms, and not at all
                            // if the activity is finishing by then.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (AddAppointment.this.isFinishing()) {
                                                return;
                                            }

                                            if (available_Slot_Name_Array.size() > 0) {
                                                TimeDialog mdialog = new TimeDialog(AddAppointment.this, "");
                                                mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                mdialog.setCanceledOnTouchOutside(false);
                                                mdialog.setCancelable(true);
                                                mdialog.getWindow().setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
                                                mdialog.show();
                                            } else {
                                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoappAvail), 1);
                                            }

                                        }
                                    }, 200);

                                }
                            });

                        }

                        // Progress closes once the query finishes, whatever the outcome. The
                        // delayed slot dialog appears after this.
                        stopProgress();

                    }
                });
            }

        }

        /**
         * Shows the remaining slots as chips and writes the tapped one back into the outer form's
         * sSlotTime and date label.
         */
        public class TimeDialog extends Dialog {

            public Context c;

            ChipCloud chip_cloud;
            String mDT = "";
            /**
             * True while chips are still being added. Any selection during that time is ignored.
             */
            boolean isProgress = false;

            public TimeDialog(Activity mContext, String mDT) {
                super(mContext, R.style.MYDIALOG);
                this.c = mContext;
                this.mDT = mDT;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.time_picker_client_dialog);

                chip_cloud = findViewById(R.id.chip_cloud);
                chip_cloud.setChipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {

                        if (!isProgress) {

                            // The chip index equals the list index because the chips are added in
                            // available_Slot_Name_Array order.
                            sSlotTime = available_Slot_Name_Array.get(index);
                            txtDate.setText(ConvertDate.yyTOdd2(sDate) + "  " + sSlotTime);

                            dismiss();
                        }

                    }

                    @Override
                    public void chipDeselected(int index) {

                    }
                });

                // Set before the delayed chip fill is scheduled, so taps are ignored until every
                // chip exists.
                isProgress = true;

                runOnUiThread(new Runnable() {
                    public void run() {

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                // Chips are added after a 500 ms delay, one per remaining slot in
                                // list order.
                                for (int i = 0; i < available_Slot_Name_Array.size(); i++) {
                                    String timing = available_Slot_Name_Array.get(i);
                                    chip_cloud.addChip(timing);
                                }

                                isProgress = false;
                            }
                        }, 500);

                    }
                });

            }

        }

    }

    /**
     * Sends the admin notification built from notiTitle and notiDetails on a worker thread and
     * logs the returned text.
     */
    private class SendAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // onPreExecute runs on the UI thread. This switches that thread's StrictMode
                // policy to permit everything, on any SDK above Gingerbread.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The values passed are the ones notiTitle and notiDetails held when callSend started
            // the task.
            Result = NotificationURL.sendAdmin(notiTitle, notiDetails, "", "1", "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.e("Result", "-" + Result);
        }

    }

    /**
     * Cancels any earlier notification task and starts a new one, because a finished or running
     * AsyncTask cannot be executed again.
     */
    public void callSend() {

        if (!sendAsync.isCancelled()) {
            sendAsync.cancel(true);
        }

        sendAsync = new SendAsync();
        sendAsync.execute();
    }

    /**
     * Closes any open progress dialog first, so at most one mPro is on screen. It can be cancelled
     * with back but not by touching outside it.
     */
    public void startProgress(String msg) {
        stopProgress();
        mPro = new ProgressDialog(AddAppointment.this);
        mPro.setMessage(msg);
        mPro.setCancelable(true);
        mPro.setCanceledOnTouchOutside(false);
        mPro.show();
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden. Errors from dismiss are
     * printed, not thrown.
     */
    public void stopProgress() {
        try {
            if (mPro != null) {
                if (mPro.isShowing()) {
                    mPro.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
