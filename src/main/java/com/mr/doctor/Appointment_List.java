/*
 * Shows the admin the appointments in a chosen date range, filters them by typed text, and lets
 * each one be edited or deleted. callSetData reads the "Appointment" collection from the Firestore
 * server into mArray, which then becomes Temp_Array. SearchAsync filters Temp_Array into
 * Data_Array and rebuilds the list adapter. List positions index into Data_Array through
 * selectedPoss, and the edit dialog, the delete flow and SendAsync all read rows from it. Editing
 * follows a fixed chain: pick a date, fetch Leave slots, drop already-booked slots, pick a slot
 * chip, then overwrite the document, push a notification and reload.
 */
package com.mr.doctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ConvertDate;
import com.mr.utils.MyAsync;
import com.mr.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity owns all the shared state below, and its nested dialogs and tasks read and write
 * those fields directly instead of taking parameters.
 */
public class Appointment_List extends AppCompatActivity {
    ListView listView;
    /**
     * Holds the unfiltered rows of the last date-range query. It is the source for every search
     * and the list RemoveEditAsync edits. After a successful query it is the same list object as
     * mArray.
     */
    ArrayList<HashMap<String, String>> Temp_Array = new ArrayList<>();
    /**
     * Holds the rows that pass the current search, in the order the adapter shows them. Every
     * position handed to callEditData or callDeleteData is an index into this list.
     */
    ArrayList<HashMap<String, String>> Data_Array = new ArrayList<>();
    Appointment_Admin_List_Adapter appointment_admin_list_adapter;
    /**
     * Holds the row RemoveEditAsync looks for in Temp_Array, matched by its MainUID.
     */
    HashMap<String, String> selectedMap = new HashMap<>();
    boolean isRemove = false;
    /**
     * Holds the Data_Array index of the row being edited or deleted. AddAppointmentDialog,
     * checkAlreadyBooked and SendAsync all read the row at this index.
     */
    int selectedPoss = 0;
    EditText edSearch;
    /**
     * SearchAsync normalises this field in place, so after a search it holds the lowercased text
     * with whitespace removed, not what was typed.
     */
    String strSearch = "";
    RemoveEditAsync removeEditAsync;
    SearchAsync searchAsync;
    ProgressDialog mPro;
    ConnectionDetector cn;
    FirebaseFirestore db;
    ArrayList<HashMap<String, String>> slot_Array = new ArrayList<>();
    LinearLayout layStartDate, layEndDate;
    TextView txtStartDate, txtEndDate;
    /**
     * Hold the range bounds as strings in the form produced by ConvertDate.getDateToYMD.
     * dStartDate and dEndDate hold the same bounds parsed back, so picked dates can be compared by
     * time.
     */
    String sStartDate = "", sEndDate = "";
    Date dStartDate, dEndDate;
    /**
     * Tells the shared date picker which bound to change: true for the start date, false for the
     * end date.
     */
    boolean isStart = true;
    ArrayList<HashMap<String, String>> mArray = new ArrayList<>();
    ProgressDialog pd = null;
    SendAsync sendAsync;
    public static String Key_StartTime = "StartTime", Key_EndTime = "EndTime";
    /**
     * Set by the edit dialog just before callSend. SendAsync reads them in the background as the
     * notification text.
     */
    String notiTitle = "", notiDetails = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_list);
        TempData.Activity_Array.add(Appointment_List.this);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.txtAppointTitle));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();

        listView = findViewById(R.id.listView);
        edSearch = findViewById(R.id.edSearch);

        layStartDate = findViewById(R.id.layStartDate);
        layEndDate = findViewById(R.id.layEndDate);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);
        sendAsync = new SendAsync();

        // The range starts as today to today, so the first load shows only today's appointments.
        sStartDate = ConvertDate.getDateToYMD(new Date());
        sEndDate = ConvertDate.getDateToYMD(new Date());
        txtStartDate.setText(ConvertDate.yyTOdd2(sStartDate));
        txtEndDate.setText(ConvertDate.yyTOdd2(sEndDate));
        dStartDate = ConvertDate.getDateFromYMD(sStartDate);
        dEndDate = ConvertDate.getDateFromYMD(sEndDate);

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-filters the rows already loaded in Temp_Array. No new Firestore
                // query is made.
                strSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStart = true;
                myDatePicker();
            }
        });

        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStart = false;
                myDatePicker();
            }
        });

        removeEditAsync = new RemoveEditAsync();
        searchAsync = new SearchAsync();

        callSetData();
    }


    /**
     * The picker always opens on today's date, not on the bound being changed. The picked value is
     * checked against the other bound before it is stored.
     */
    public void myDatePicker() {
        Calendar now = Calendar.getInstance();

        int mYear = now.get(Calendar.YEAR);
        int mMonth = now.get(Calendar.MONTH);
        int mDay = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this
                , new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1. Picking the fifth day of the
                // third month gives month 2 and a string ending "-3-5", which ConvertDate.sameYMD
                // normalises before parsing.
                String sDate = year + "-" + (month + 1) + "-" + day;
                String startDate = ConvertDate.sameYMD(sDate);
                Date date1 = ConvertDate.getDateFromYMD(startDate);
                if (isStart) {
                    // A start date equal to the end date is accepted. A start date later than the
                    // end date leaves both bounds unchanged and only shows a message.
                    if (dEndDate.getTime() >= date1.getTime()) {
                        dStartDate = date1;
                        sStartDate = startDate;
                        txtStartDate.setText(ConvertDate.yyTOdd2(sStartDate));
                        callSetData();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartLesEnd), 1);
                    }
                } else {
                    // Mirrors the start check: the end date may equal the start date but not come
                    // before it.
                    if (dStartDate.getTime() <= date1.getTime()) {
                        dEndDate = date1;
                        sEndDate = startDate;
                        txtEndDate.setText(ConvertDate.yyTOdd2(sEndDate));
                        callSetData();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtEndGreaterStart), 1);
                    }
                }
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


    /**
     * Empties both arrays and runs a search first, so the list clears at once while the query is
     * in flight. Without a connection nothing is fetched and the list stays empty.
     */
    public void callSetData() {
        mArray = new ArrayList<>();
        Temp_Array = new ArrayList<>();
        callSearch();
        if (cn.isConnectingToInternet()) {
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.txtPleaseWait));
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The query covers the start day from 01:00 AM to the end day at 11:59 PM, as epoch
            // milliseconds.
            Date dStartDate = ConvertDate.getDateFromYMDhm(sStartDate + " " + "01:00 AM");
            Date dEndDate = ConvertDate.getDateFromYMDhm(sEndDate + " " + "11:59 PM");
            long StartDate = dStartDate.getTime();
            long EndDate = dEndDate.getTime();

            Query mQuery = null;
            try {
                // The bounds are passed as decimal strings because DateTime is stored as a string.
                // Firestore compares strings lexicographically, which matches numeric order when
                // both values have the same number of digits.
                mQuery = db.collection("Appointment")
                        .whereGreaterThanOrEqualTo("DateTime", StartDate + "")
                        .whereLessThanOrEqualTo("DateTime", EndDate + "")
                        .orderBy("DateTime", Query.Direction.ASCENDING);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Source.SERVER skips the local cache, so the read needs a live server round trip.
            mQuery.get(Source.SERVER)
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            // If the task failed, mArray stays empty. The code below still runs,
                            // so the list ends up empty and the progress dialog is dismissed.
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot mDoc : task.getResult()) {
                                    Appointment mData = mDoc.toObject(Appointment.class);
                                    HashMap<String, String> mHash = new HashMap<>();
                                    mHash.put("MainUID", mDoc.getId());
                                    mHash.put("UID", mData.UID);
                                    mHash.put("Name", mData.Name);
                                    mHash.put("Details", mData.Details);
                                    mHash.put("Time", mData.Time);
                                    mHash.put("Date", mData.Date);
                                    mHash.put("DateTime", mData.DateTime);
                                    mHash.put("AccessToken", mData.AccessToken);
                                    mHash.put("Mobile", mData.Mobile);
                                    mHash.put("IsAllow", mData.IsAllow);
                                    mArray.add(mHash);
                                }
                            }
                            // Temp_Array takes the same list object as mArray, not a copy, then
                            // the current search text is applied to the new rows.
                            Temp_Array = mArray;
                            callSearch();
                            try {
                                if (pd != null) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("Error", "-" + e.toString());
                }
            });

        }

    }

    /**
     * Cancels all three background tasks with interruption when the activity goes away, so none of
     * them is still working for a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        if (!removeEditAsync.isCancelled()) {
            removeEditAsync.cancel(true);
        }

        if (!sendAsync.isCancelled()) {
            sendAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each search cancels the previous task and starts
     * a fresh one through MyAsync.callAsync. Rapid typing leaves only the newest search running to
     * completion.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Follows the same cancel-then-recreate pattern as callSearch, for RemoveEditAsync.
     */
    public void callRemoveEdit() {
        if (!removeEditAsync.isCancelled()) {
            removeEditAsync.cancel(true);
        }
        removeEditAsync = new RemoveEditAsync();
        MyAsync.callAsync(removeEditAsync);
    }

    /**
     * Only records the position. The dialog loads the row from Data_Array at selectedPoss in its
     * own onCreate, and opens only when a connection is present.
     */
    public void callEditData(int _poss) {
        isRemove = false;
        selectedPoss = _poss;
        if (cn.isConnectingToInternet()) {
            final AddAppointmentDialog cdd = new AddAppointmentDialog(Appointment_List.this);
            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            cdd.setCanceledOnTouchOutside(true);
            cdd.setCancelable(true);
            cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            cdd.show();
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
        }
    }

    /**
     * selectedMap is captured here so that RemoveEditAsync can later find the same row in
     * Temp_Array by its MainUID.
     */
    public void callDeleteData(int _poss) {
        isRemove = true;
        selectedPoss = _poss;
        selectedMap = Data_Array.get(_poss);
        if (cn.isConnectingToInternet()) {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(Appointment_List.this);
            alertDialog.setTitle(getString(R.string.txtDelete));
            alertDialog.setMessage(getString(R.string.txtDeleteWarn));
            alertDialog.setPositiveButton(getString(R.string.txtYes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The document id comes from the row's MainUID. Only success is handled, so a
                    // failed delete leaves the list unchanged and shows no message.
                    db.collection("Appointment")
                            .document(Data_Array.get(_poss).get("MainUID"))
                            .delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // Removes the row from the visible list first. callRemoveEdit
                                    // then removes it from Temp_Array, so the next search does not
                                    // bring it back.
                                    Data_Array.remove(_poss);
                                    try {
                                        appointment_admin_list_adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    callRemoveEdit();
                                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccDeleted), 1);
                                }
                            });
                    // The confirmation closes at once, without waiting for the delete to finish.
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton(getString(R.string.txtNo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
        }
    }


    /**
     * Cancels any earlier notification task and starts a new one. It uses execute() directly, not
     * MyAsync.callAsync.
     */
    public void callSend() {
        if (!sendAsync.isCancelled()) {
            sendAsync.cancel(true);
        }
        sendAsync = new SendAsync();
        sendAsync.execute();
    }

    /**
     * Sends one push notification to the appointment at selectedPoss, using notiTitle and
     * notiDetails as its text.
     */
    private class SendAsync extends AsyncTask<Void, Void, Void> {
        String Result = "", sToken = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here on the UI thread: callSetData empties Data_Array right after callSend.
            sToken = Data_Array.get(selectedPoss).get("AccessToken");
            try {
                // Sets a permit-all StrictMode thread policy on the thread that runs onPreExecute.
                // The network call itself runs in doInBackground.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Result is only logged in onPostExecute. Nothing in the UI depends on whether the
            // send worked.
            Result = NotificationURL.send(notiTitle, notiDetails, "", "4",
                    "", sToken);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.e("Result", "-" + Result);
        }
    }


    /**
     * Dismisses any dialog it showed before opening a new one, so the chained getScheduleTime and
     * checkAlreadyBooked steps never stack two of its dialogs.
     */
    public void startProgress(String _Msg) {
        stopProgress();
        mPro = new ProgressDialog(Appointment_List.this);
        mPro.setMessage(_Msg);
        mPro.setCancelable(true);
        mPro.setCanceledOnTouchOutside(false);
        mPro.show();
    }

    /**
     * Safe to call when nothing is showing: a null or hidden dialog is skipped, and errors from
     * dismiss are only printed.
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

    /**
     * Steps by code point, not by char, so supplementary characters are read whole. It returns
     * true at the first code point in U+0600..U+06E0; a string holding U+0663 returns true, and
     * plain ASCII digits and dashes return false.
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
     * The edit form for the appointment at selectedPoss. Its fields start with that row's values,
     * and saving overwrites the Firestore document under the row's MainUID.
     */
    public class AddAppointmentDialog extends Dialog {
        public Context c;
        LinearLayout layAdd, layCancel;
        RelativeLayout layDate;
        TextView txtDate, txtTitleDialog, txtAdd;
        AppCompatEditText edName, edDetails, edMobile;
        /**
         * sDate holds the chosen day as a year-month-day string and sSlotTime holds the chosen
         * slot label. An empty sSlotTime blocks saving.
         */
        String sSlotTime = "", sUID = "", sName = "", sDetails = "", sMobile = "", sDate = "";
        /**
         * Holds the slots offered in TimeDialog, filled by getScheduleTime and trimmed by
         * checkAlreadyBooked.
         */
        ArrayList<String> available_Slot_Name_Array = new ArrayList<>();

        public AddAppointmentDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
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
            txtTitleDialog.setText(getString(R.string.txtAppTitleUpdate));
            txtAdd.setText(getString(R.string.txtUpdate));
            // The row stores Date as a millisecond string, so it is converted to year-month-day
            // before being shown and reused on save.
            sDate = ConvertDate.MiliToYMD(Data_Array.get(selectedPoss).get("Date"));
            sSlotTime = Data_Array.get(selectedPoss).get("Time");
            txtDate.setText(ConvertDate.yyTOdd2(sDate) + "  " + sSlotTime);
            sUID = Data_Array.get(selectedPoss).get("UID");

            edName.setText(Data_Array.get(selectedPoss).get("Name"));
            edDetails.setText(Data_Array.get(selectedPoss).get("Details"));
            edMobile.setText(Data_Array.get(selectedPoss).get("Mobile"));

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Clears both date and slot before the picker opens. If the user then backs out
            // without choosing a slot, saving is refused until a new one is picked.
            layDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sDate = "";
                    sSlotTime = "";
                    txtDate.setText(getString(R.string.txtSelectAppDateTime));
                    myDatePicker();
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sName = edName.getText().toString();
                    sDetails = edDetails.getText().toString();
                    sMobile = edMobile.getText().toString();

                    // Checks run in this order: name not empty, mobile not empty, mobile at least
                    // 10 characters, slot chosen. Details may be empty. An empty mobile and a
                    // short one show the same error.
                    if (!sName.equals("")) {
                        if (!sMobile.equals("")) {
                            if (sMobile.length() >= 10) {
                                if (!sSlotTime.equals("")) {
                                    Map<String, Object> setData = new HashMap<>();
                                    setData.put("UID", sUID);
                                    setData.put("Name", sName);
                                    setData.put("Details", sDetails);
                                    setData.put("Mobile", sMobile);
                                    setData.put("Time", sSlotTime);
                                    // Date is the millisecond value of sDate as parsed by
                                    // getDateFromYMD. getScheduleTime and checkAlreadyBooked match
                                    // on exactly this value.
                                    setData.put("Date", "" + ConvertDate.getDateFromYMD(sDate).getTime());

                                    // The slot label is split on " To " and its first part is the
                                    // start time. A label like "10:00 AM To 10:30 AM" gives "10:00
                                    // AM", which joined with sDate becomes the DateTime that
                                    // callSetData filters and orders by.
                                    String[] sTime = sSlotTime.split(" To ");
                                    String sStartTime = sTime[0];
                                    Date dStartDate = ConvertDate.getDateFromYMDhm(sDate + " " + sStartTime);
                                    setData.put("DateTime", "" + dStartDate.getTime());

                                    // The saved document always has IsAllow "1", whatever value
                                    // the row held before.
                                    setData.put("IsAllow", "1");
                                    // set() overwrites the whole document, so every field is
                                    // written here, the appointment's own AccessToken included.
                                    setData.put("AccessToken", Data_Array.get(selectedPoss).get("AccessToken"));

                                    // This local dialog shadows the activity's pd field and cannot
                                    // be cancelled, so the form stays blocked until the write
                                    // succeeds or fails.
                                    final ProgressDialog pd = new ProgressDialog(Appointment_List.this);
                                    pd.setMessage(getString(R.string.txtPleaseWait));
                                    pd.setCancelable(false);
                                    pd.setCanceledOnTouchOutside(false);
                                    pd.show();

                                    Task task = null;
                                    try {
                                        task = db.collection("Appointment").
                                                document(Data_Array.get(selectedPoss).get("MainUID")).set(setData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // On success: close the progress dialog, send the
                                    // notification, close the form, then reload the whole range.
                                    // notiTitle and notiDetails must be set before callSend,
                                    // because SendAsync reads them in the background.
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

                                            notiTitle = "Appointment Updated";
                                            notiDetails = ConvertDate.yyTOdd2(sDate) + "  " + sSlotTime;
                                            callSend();


                                            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtSuccessfullyUpdated), 1);
                                            dismiss();
                                            callSetData();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            try {
                                                if (pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            // On failure the form stays open with the entered
                                            // values, so the user can try again.
                                            ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
                                            Log.e("Error Add", "-" + e.getMessage());

                                        }
                                    });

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
         * Accepts today or a later day whose normalised string has no Arabic-range characters.
         * Only then is sDate replaced and the slot lookup started, so a rejected pick leaves sDate
         * empty from the earlier reset.
         */
        public void myDatePicker() {
            Calendar now = Calendar.getInstance();

            int mYear = now.get(Calendar.YEAR);
            int mMonth = now.get(Calendar.MONTH);
            int mDay = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(Appointment_List.this
                    , new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    String sDate = year + "-" + (month + 1) + "-" + day;
                    String startDate = ConvertDate.sameYMD(sDate);
                    Date date1 = ConvertDate.getDateFromYMD(startDate);
                    // Today is rebuilt through a year-month-day round trip so the time of day is
                    // dropped. Picking today therefore compares equal and is allowed.
                    Date date2 = ConvertDate.getDateFromYMD(ConvertDate.getDateToYMD(new Date()));

                    if (!isArabic(startDate)) {
                        if (date2.getTime() <= date1.getTime()) {
                            AddAppointmentDialog.this.sDate = startDate;
                            getScheduleTime();//Call get Slot From Leave List
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtCannotAllowOlderDate), 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtEnlighOnly), 1);
                    }

                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        /**
         * Builds the day's candidate slots from the Leave documents for sDate, then hands them to
         * checkAlreadyBooked. When there is no connection, or the query fails, no slot dialog
         * appears.
         */
        public void getScheduleTime() {
            available_Slot_Name_Array = new ArrayList<>();
            if (cn.isConnectingToInternet()) {
                startProgress(getString(R.string.pCheckSchedule));
                Query mQuery = null;
                try {
                    mQuery = db.collection("Leave")
                            .whereEqualTo("Date", "" + ConvertDate.getDateFromYMD(sDate).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mQuery.get(Source.SERVER)
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(Task<QuerySnapshot> task) {
                                // Its progress dialog is closed before checkAlreadyBooked opens
                                // its own.
                                stopProgress();
                                if (task.isSuccessful()) {
                                    ArrayList<String> sTimeArray = new ArrayList<>();
                                    ArrayList<String> sGetTimeArray = new ArrayList<>();
                                    int leave_type = 0;//1 mean holiday, 2 mean less schedule time
                                    // Each document overwrites leave_type and sTimeArray, so with
                                    // several Leave documents for one day only the last one
                                    // decides. An empty or missing Time list gives 1; a non-empty
                                    // one gives 2.
                                    for (DocumentSnapshot mDoc : task.getResult()) {
                                        Leave mData = mDoc.toObject(Leave.class);
                                        sTimeArray = mData.Time;
                                        if (sTimeArray == null) {
                                            sTimeArray = new ArrayList<>();
                                        }
                                        if (sTimeArray.size() == 0) {
                                            leave_type = 1;
                                            Log.e("leaveType", "-" + leave_type);
                                        } else {
                                            leave_type = 2;
                                            Log.e("leaveType", "-" + leave_type);
                                        }

                                    }
                                    available_Slot_Name_Array = new ArrayList<> ();
                                    // A value of 1 means the whole day is blocked, so no slots are
                                    // offered.
                                    if (leave_type == 1) {
                                        ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoappAvail), 1);
                                    } else {
                                        sGetTimeArray = TempData.getTimeSlot();

                                        // With no Leave document, every slot from
                                        // TempData.getTimeSlot is a candidate.
                                        if (leave_type == 0) {//This is available slot time
                                            available_Slot_Name_Array = sGetTimeArray;
                                            checkAlreadyBooked();
                                        } else if (leave_type == 2) {//This is available slot time
                                            if (sTimeArray == null) {
                                                sTimeArray = new ArrayList<>();
                                            }
                                            // With a partial entry, the candidates are the
                                            // template slots that also appear in the Leave Time
                                            // list, kept in template order. A template of A, B, C
                                            // with Leave times C, B gives B, C.
                                            for (int i = 0; i < sGetTimeArray.size(); i++) {//Time array
                                                for (int j = 0; j < sTimeArray.size(); j++) {//Leave List Array
                                                    if (sGetTimeArray.get(i).equals(sTimeArray.get(j))) {
                                                        available_Slot_Name_Array.add(sGetTimeArray.get(i));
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
         * Removes slots already taken on sDate by other appointments, then offers the rest in a
         * TimeDialog. Each booked document removes at most one matching slot, because of the
         * break.
         */
        public void checkAlreadyBooked() {
            if (cn.isConnectingToInternet()) {
                startProgress(getString(R.string.pCheckTime));
                Query mQuery = null;
                try {
                    mQuery = db.collection("Appointment")
                            .whereEqualTo("Date", "" + ConvertDate.getDateFromYMD(sDate).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mQuery.get(Source.SERVER)
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    // Only this appointment's own booking is skipped, so its slot
                                    // stays selectable when the same day is chosen again.
                                    String smTime = Data_Array.get(selectedPoss).get("Time");
                                    String smUID = Data_Array.get(selectedPoss).get("MainUID");
                                    for (DocumentSnapshot mDoc : task.getResult()) {
                                        Appointment mData = mDoc.toObject(Appointment.class);
                                        for (int i = 0; i < available_Slot_Name_Array.size(); i++) {
                                            String sSlotName = available_Slot_Name_Array.get(i);
                                            if (sSlotName.equals(mData.Time)) {
                                                // The appointment being edited never removes its own
                                                // slot.
                                                if (!mDoc.getId().equals(smUID)) {
                                                    available_Slot_Name_Array.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // After a 200 ms delay on the UI thread the dialog opens, but
                                    // only if the activity is not finishing, because a dialog
                                    // cannot be shown for a finishing activity.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Appointment_List.this.isFinishing()) {
                                                        return;
                                                    }

                                                    if (available_Slot_Name_Array.size() > 0) {
                                                        String sDate = ConvertDate.MiliToYMD(Data_Array.get(selectedPoss).get("Date"));
                                                        String sDT;
                                                        // The current slot is preselected only when the
                                                        // chosen day is the appointment's original day. On
                                                        // any other day nothing is preselected.
                                                        if (AddAppointmentDialog.this.sDate.equals(sDate)) {
                                                            sDT = smTime;
                                                        } else {
                                                            sDT = "";
                                                        }
                                                        final TimeDialog cdd = new TimeDialog(Appointment_List.this, sDT);
                                                        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                                // Runs whether or not the query succeeded, so its progress dialog
                                // always closes.
                                stopProgress();
                            }
                        });
            }
        }

        /**
         * Offers available_Slot_Name_Array as chips. Picking one writes it back to the enclosing
         * dialog's sSlotTime and date text, then closes.
         */
        public class TimeDialog extends Dialog {
            public Context c;
            ChipCloud chip_cloud;
            String mDT = "";
            boolean isProgress = false;

            public TimeDialog(Activity a, String _sDT) {
                super(a, R.style.MYDIALOG);
                this.c = a;
                mDT = _sDT;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.time_picker_client_dialog);
                chip_cloud = findViewById(R.id.chip_cloud);
                chip_cloud.setChipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // Selections are ignored while isProgress is true, which covers the
                        // delayed fill and preselection below, so they leave the dialog open.
                        if (!isProgress) {
                            sSlotTime = available_Slot_Name_Array.get(index);
                            txtDate.setText(ConvertDate.yyTOdd2(sDate) + "  " + sSlotTime);
                            dismiss();
                        }
                    }

                    @Override
                    public void chipDeselected(int index) {

                    }
                });

                isProgress = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // poss stays 0 when mDT matches no chip, so a non-empty mDT that
                                // is no longer offered selects the first chip. With chips A, B, C
                                // and mDT "B", poss becomes 1.
                                int poss = 0;
                                for (int i = 0; i < available_Slot_Name_Array.size(); i++) {
                                    String sSlotName = available_Slot_Name_Array.get(i);
                                    chip_cloud.addChip(sSlotName);
                                    if (sSlotName.equals(mDT)) {
                                        poss = i;
                                    }
                                }

                                // An empty mDT means a different day was chosen, so no chip is
                                // preselected.
                                if (!mDT.equals("")) {
                                    chip_cloud.setSelectedChip(poss);
                                }
                                // Set only after all chips are added, so user taps count from here
                                // on.
                                isProgress = false;
                            }
                        }, 500);

                    }
                });
            }

        }


    }


    /**
     * Rebuilds Data_Array from Temp_Array for the current search text. onPreExecute swaps in a new
     * empty list on the UI thread, doInBackground fills it, and onPostExecute binds a new adapter
     * to it.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Data_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The query is lowercased and all whitespace is removed. "Ab C" becomes "abc", so
            // spacing differences between the query and the stored values do not matter.
            strSearch = strSearch.toLowerCase();
            strSearch = strSearch.replaceAll("\\s+", "");
            strSearch = strSearch.replaceAll("[\n\r]", "");
            strSearch = strSearch.replaceAll(" ", "");
            strSearch = strSearch.replaceAll("\r", "");

            for (int i = 0; i < Temp_Array.size(); i++) {
                HashMap<String, String> mHash = Temp_Array.get(i);
                // Matches against HashMap.toString, which covers every key and every value of the
                // row, including MainUID and AccessToken, not only the shown fields.
                String sData = mHash.toString();
                sData = sData.toLowerCase();
                sData = sData.replaceAll("\\s+", "");
                sData = sData.replaceAll("[\n\r]", "");
                sData = sData.replaceAll(" ", "");
                sData = sData.replaceAll("\r", "");

                // An empty query keeps every row of Temp_Array.
                if (sData.contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                    Data_Array.add(mHash);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter is created on every search, so the list always shows the newest
            // Data_Array object.
            appointment_admin_list_adapter = new Appointment_Admin_List_Adapter(Appointment_List.this, Data_Array);
            appointment_admin_list_adapter.notifyDataSetChanged();
            listView.setAdapter(appointment_admin_list_adapter);
        }
    }

    /**
     * This task finds the row in Temp_Array whose MainUID equals that of selectedMap, then
     * either removes it or replaces it, depending on isRemove. The loop breaks straight after the
     * change, so the shifted indices are never walked.
     */
    private class RemoveEditAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread over Temp_Array, the same list object callSetData stored
            // after its last successful query.
            for (int i = 0; i < Temp_Array.size(); i++) {
                HashMap<String, String> mHash = Temp_Array.get(i);
                // Rows are matched on the document id in MainUID; UID is the device's and is
                // shared by all of its appointments.
                if (selectedMap.get("MainUID").equals(mHash.get("MainUID"))) {
                    if (isRemove) {
                        Temp_Array.remove(i);
                    } else {
                        Temp_Array.set(i, selectedMap);
                    }
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
