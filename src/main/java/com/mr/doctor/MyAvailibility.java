/*
 * Shows a month calendar grid on which the user marks, edits and clears leave days, each kept as a
 * document in the Firestore "Leave" collection. onCreate wires up the header, the month arrows and
 * the cell taps. callSetData then reads the leave documents from the server into ScheduleDateArray
 * and timeMap and calls setDate, which updates the header and starts a CalendarAsync that builds
 * one map per grid cell and installs a new adapter. A tap on today or a later day opens TimeDialog
 * to choose full-day or per-slot leave, or asks whether to clear a full-day leave. callSave and
 * callRemove write or delete the document keyed by the date's milliseconds, and on success
 * setScheduleDate patches the tapped cell in place using the shared fields selectedPoss,
 * selectedMap, sSelectedDate, sDayType and sISFullDay.
 */
package com.mr.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mr.utils.MyGridview;
import com.mr.utils.ToastMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyAvailibility extends AppCompatActivity  {

    TextView txtCalanderMonth, txtCalanderYear;
    MyGridview calendarView;
    ImageView imgNextMonth, imgPrevMonth;
    public static final String Key_Day = "Day";
    public static final String Key_Month = "Month";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Year = "Year";
    /**
     * Key_Date is set only on cells of the shown month, from ConvertDate.sameYMD, and the grid
     * build parses it with the pattern yyyy-MM-dd; taps use its absence to skip cells of the
     * months around.
     */
    public static final String Key_Date = "Date";
    public static final String Key_ReadableDate = "ReadableDate";
    /**
     * Key_Leave is "" on cells outside the shown month, "0" for no leave, "1" for leave on a day
     * other than today and "2" for leave on today.
     */
    public static final String Key_Leave = "Leave";
    /**
     * Key_DayType is "0" for leading cells of the previous month, "1" for today, "2" for any other
     * day of the shown month and "3" for trailing cells of the next month.
     */
    public static final String Key_DayType = "DayType";
    /**
     * Key_IsFullDay is "" outside the shown month, "0" without leave, "1" when the stored time
     * list is empty or absent (full day) and "2" when it lists slots (partial day).
     */
    public static final String Key_IsFullDay = "IsFullDay";
    /**
     * The Temp fields keep today's date as read in onCreate, with a 1-based month; the grid build
     * compares the month and year held here with the shown month to find today's cell.
     */
    int currentDayOfMonth, currentWeekDay, currentDayTemp, currentMonthTemp, currentYearTemp;
    Calendar _calendar;
    String[] weekdays = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    String[] months = { "January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November",
            "December" };
    /**
     * Days per 0-based month. February's 28 is raised to 29 in CalendarAsync for leap years, both
     * when February is shown and when it precedes a shown March.
     */
    int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    Date_Picker_Adapter calendar_adapter;
    /**
     * Adds 1 to a 0-based Calendar month to get the 1-based month kept in month and displayMonth,
     * and is subtracted again before indexing the tables.
     */
    private static final int DAY_OFFSET = 1;
    ConnectionDetector cn;
    /**
     * month and year are the 1-based month and the year that the arrows step through; displayMonth
     * and displayYear are copies taken by setDate for CalendarAsync to read.
     */
    int month, year, day, displayYear, displayMonth, daysInMonth;

    ProgressDialog mPro;
    CalendarAsync calendarAsync;
    ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<HashMap<String, String>>();

    /**
     * Dates that have a leave document, first from the server read and then kept current by
     * setScheduleDate after each save or removal.
     */
    ArrayList<String> ScheduleDateArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> Schedule_Array = new ArrayList<>();
    /**
     * Maps a leave date to its stored time slots; an empty list means a full-day leave.
     */
    HashMap<String, ArrayList<String>> timeMap = new HashMap<>();


    private final DateFormat mdateFormatter = new DateFormat();
    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";
    /**
     * The Key_Date of the last tapped cell, which later saves and removals use; onCreate starts it
     * at today in the same sameYMD form.
     */
    String sSelectedDate = "";
    /**
     * The tapped cell's map; setScheduleDate writes it back at selectedPoss in CalendarArray.
     */
    HashMap<String, String> selectedMap = new HashMap<>();
    /**
     * sDayType is the Key_Leave code a save gives the tapped cell; sISFullDay is the Key_IsFullDay
     * code, reset to "0" on each tap and set by callSave.
     */
    String sDayType = "";
    String sISFullDay = "";
    FirebaseFirestore db;
    int selectedPoss = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_availibility);
        // Registers this activity in TempData's shared activity list.
        TempData.Activity_Array.add(MyAvailibility.this);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);

        txtTitle.setText(R.string.txtMyLeave);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cn = new ConnectionDetector(getApplicationContext());
        db = FirebaseFirestore.getInstance();

        imgPrevMonth = this.findViewById(R.id.imgPrevMonth);
        imgNextMonth = this.findViewById(R.id.imgNextMonth);
        txtCalanderMonth = this.findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = this.findViewById(R.id.txtCalanderYear);
        calendarView = this.findViewById(R.id.calendarView);
        calendarAsync = new CalendarAsync();
        calendarView.setExpanded(true);
        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so month holds 1 for January through 12 for December.
        month = _calendar.get(Calendar.MONTH) + DAY_OFFSET;
        year = _calendar.get(Calendar.YEAR);
        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;
        // Starts the selection at today so the field is never empty before the first tap.
        sSelectedDate = ConvertDate.sameYMD(year + "-" + String.valueOf(month) + "-" + day);
        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPrevMonth();
            }
        });
        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNextMonth();
            }
        });
        // A tap acts only on days of the shown month that are today or later; earlier days get a
        // toast instead.
        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // Leading and trailing cells of the months around have no Key_Date; a tap on one
                // does nothing.
                if (CalendarArray.get(position).get(Key_Date) == null) {
                    return;
                }
                selectedPoss = position;
                selectedMap = CalendarArray.get(position);
                sSelectedDate = CalendarArray.get(position).get(Key_Date);
                // Both dates pass through the year-month-day form, so the comparison ignores the
                // time of day and today itself counts as allowed.
                String todaysDate = ConvertDate.getDateToYMD(new Date());

                Date d1 = ConvertDate.getDateFromYMD(sSelectedDate);
                Date d2 = ConvertDate.getDateFromYMD(todaysDate);
                // Reset on every tap so that a removal writes "0" into the cell's Key_IsFullDay.
                sISFullDay = "0";
                if (d1.getTime() >= d2.getTime()) {

                    String sLeave = CalendarArray.get(position).get(Key_Leave);
                    String sValue = CalendarArray.get(position).get(Key_DayType);
                    String isFullTime = CalendarArray.get(position).get(Key_IsFullDay);

                    // Only current-month cells (DayType "1" for today, "2" for other days) respond
                    // to a tap. Leading cells ("0") and trailing cells ("3") have no Key_Date and
                    // were turned away above.
                    if (sValue.equals("1") || sValue.equals("2")) {
                        // Turns the cell's DayType into the Key_Leave code for a new leave:
                        // today's cell (DayType "1") gets "2" and any other day ("2") gets "1",
                        // the same codes CalendarAsync gives when it rebuilds the grid.
                        if (sValue.equals("1")) {
                            sDayType = "2";
                        } else if (sValue.equals("2")) {
                            sDayType = "1";
                        }
                        // No leave on this day yet; the empty date tells TimeDialog to start with
                        // every slot selected.
                        if (sLeave.equals("0") || sLeave.equals("")) {
                            if (cn.isConnectingToInternet()) {
                                TimeDialog cdd = new TimeDialog(MyAvailibility.this, "");
                                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                cdd.setCanceledOnTouchOutside(false);
                                cdd.setCancelable(true);
                                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                cdd.show();
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
                            }
                        } else {
                            if (cn.isConnectingToInternet()) {
                                // A full-day leave can only be cleared from here: Yes calls
                                // callRemove, which deletes the day's document.
                                if (isFullTime.equals("1")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAvailibility.this);
                                    builder.setCancelable(true);
                                    builder.setMessage(getString(R.string.txtAreYouAvailable) + " " + ConvertDate.yyTOdd2(sSelectedDate));
                                    builder.setPositiveButton(R.string.txtYes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            callRemove(sSelectedDate);
                                        }
                                    });
                                    builder.setNegativeButton(R.string.txtNo, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    // A partial leave opens TimeDialog with the date, so its
                                    // stored slots start selected and a save overwrites the same
                                    // document.
                                    TimeDialog cdd = new TimeDialog(MyAvailibility.this, sSelectedDate);
                                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    cdd.setCanceledOnTouchOutside(false);
                                    cdd.setCancelable(true);
                                    cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    cdd.show();
                                }
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtStartInternet), 1);
                            }
                        }
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtDonotAllowPrevious), 1);
                }
            }
        });
        // The grid is first built only after callSetData's server read succeeds.
        callSetData();
    }

    /**
     * Reloads the leave documents from the server and then rebuilds the grid for month and year.
     * The lists are replaced before the read starts, so a grid rebuilt in the meantime shows no
     * leave; offline, the method does nothing beyond that reset.
     */
    public void callSetData() {
        Schedule_Array = new ArrayList<>();
        ScheduleDateArray = new ArrayList<>();
        timeMap = new HashMap<>();
        if (cn.isConnectingToInternet()) {
            startProgress(getString(R.string.pCheckSchedule));
            Query query = null;
            try {
                // Source.SERVER reads from the server rather than the local cache.
                query = db.collection("Leave").orderBy("UID", Query.Direction.ASCENDING);
            } catch (Exception e) {
                e.printStackTrace();
            }
            query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    // The progress dialog closes whether the read succeeds or fails; only success
                    // rebuilds the grid.
                    stopProgress();
                    if (task.isSuccessful()) {
                        for (DocumentSnapshot document : task.getResult()) {
                            Leave leave = document.toObject(Leave.class);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("UID", leave.UID);
                            map.put("Date", leave.Date);
                            // Each document's Date is milliseconds, turned into date text here;
                            // that text keys timeMap and fills ScheduleDateArray. Two documents
                            // that give the same date leave one timeMap entry (the later one) and
                            // two list entries.
                            String dt = ConvertDate.MiliToYMD(leave.Date);
                            map.put("ReadableDate", dt);
                            timeMap.put(dt, leave.Time);
                            Schedule_Array.add(map);
                            ScheduleDateArray.add(dt);
                        }
                        // isSet false leaves _calendar as it is, so the header keeps the month
                        // _calendar already holds.
                        setDate(month, year, false);
                    }
                }
            });
        }
    }

    /**
     * Patches the tapped cell after a save or removal without rebuilding the grid. It first looks
     * up selectedDate in ScheduleDateArray; count ends at its index, or at the list size when it
     * is absent. Adding stores the date at most once and writes sDayType and sISFullDay into the
     * cell. Removing acts only when the date was found and sets Key_Leave to "0". Both paths put
     * selectedMap back at selectedPoss and refresh the adapter.
     */
    public void setScheduleDate(String selectedDate, boolean isAdd) {
        boolean isFound = false;
        int count = 0;
        Log.e("selectedDate", "-" + selectedDate);
        for (count = 0; count < ScheduleDateArray.size(); count++) {
            String date = ScheduleDateArray.get(count);
            if (selectedDate.equals(date)) {
                isFound = true;
                break;
            }
        }

        if (isAdd) {
            Log.e("isAdd", "True-" + selectedDate);
            if (!isFound) {
                Log.e("selectedDate", "Added-" + selectedDate);
                Log.e("sDayType", "sDayType-" + sDayType);
                ScheduleDateArray.add(selectedDate);
            }

            selectedMap.put(Key_Leave, sDayType);
            selectedMap.put(Key_IsFullDay, sISFullDay);
            CalendarArray.set(selectedPoss, selectedMap);
            calendar_adapter.notifyDataSetChanged();
        } else {

            Log.e("isAdd", "False-" + selectedDate);
            if (isFound) {
                Log.e("selectedDate", "Remove-" + selectedDate);
                selectedMap.put(Key_Leave, "0");
                selectedMap.put(Key_IsFullDay, sISFullDay);
                // count still holds the index where the search loop broke, so exactly that entry
                // is removed.
                ScheduleDateArray.remove(count);
                CalendarArray.set(selectedPoss, selectedMap);
                calendar_adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Writes the leave for selectedDate as one document whose id, UID and Date are all the date's
     * milliseconds, so saving the same day again replaces the earlier document. timeArray holds
     * the chosen slots and slotArray all offered slots; two empty lists mean a full day.
     */
    public void callSave(String selectedDate, ArrayList<String> timeArray,ArrayList<String> slotArray) {
        ProgressDialog pro = new ProgressDialog(MyAvailibility.this);
        pro.setMessage(getString(R.string.txtPleaseWait));
        pro.setCancelable(false);
        pro.setCanceledOnTouchOutside(false);
        pro.show();

        ArrayList<String> finalArray = new ArrayList<>();

        // finalArray keeps, in slotArray order and each once, the slots that also appear in
        // timeArray. For offered slots A, B, C with C and A chosen it becomes A, C; with slotArray
        // empty it stays empty.
        for(int s=0;s<slotArray.size();s++){
            String slotTime = slotArray.get(s);
            for(int t=0;t<timeArray.size();t++){
                String selectTime = timeArray.get(t);
                if(slotTime.equals(selectTime)){
                    finalArray.add(timeArray.get(t));
                    break;
                }
            }
        }

        // An empty finalArray marks a full day ("1") and any slot a partial day ("2"), the same
        // reading CalendarAsync applies to timeMap.
        if(finalArray.size() == 0){
            sISFullDay = "1";
        }else{
            sISFullDay = "2";
        }

        Log.e("sISFullDay","-"+sISFullDay);
        Log.e("finalArray","-"+finalArray.size());

        Date d = ConvertDate.getDateFromYMD(selectedDate);
        Map<String, Object> map = new HashMap<>();
        map.put("UID", "" + d.getTime());
        map.put("Date", "" + d.getTime());
        map.put("Time", finalArray);
        Task task = null;
        try {
            task = db.collection("Leave").document("" + d.getTime()).set(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success the cell is updated locally: timeMap gets the chosen list under
        // sSelectedDate, so a later rebuild or TimeDialog sees it, and setScheduleDate marks the
        // cell.
        task.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                try {
                    if (pro.isShowing()) {
                        pro.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timeMap.put(sSelectedDate,timeArray);
                setScheduleDate(sSelectedDate, true);

            }
        }).addOnFailureListener(new OnFailureListener() {
            // A failed write closes the dialog and shows the error message; nothing local changes.
            @Override
            public void onFailure(Exception e) {
                try {
                    if (pro.isShowing()) {
                        pro.dismiss();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                ToastMsg.mToastMsg(getApplicationContext(), "" + e.getMessage(), 1);
                Log.e("Error Add", "-" + e.getMessage());
            }
        });
    }

    /**
     * Deletes the document whose id is selectedDate's milliseconds, the same id callSave uses,
     * then clears the cell through setScheduleDate. A failure is only logged, and the cell keeps
     * its leave.
     */
    public void callRemove(String selectedDate) {
        Date d1 = ConvertDate.getDateFromYMD(selectedDate);
        ProgressDialog pro = new ProgressDialog(MyAvailibility.this);
        pro.setMessage(getString(R.string.txtPleaseWait));
        pro.setCancelable(false);
        pro.setCanceledOnTouchOutside(false);
        pro.show();
        db.collection("Leave").document("" + d1.getTime())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try {
                            if (pro.isShowing()) {
                                pro.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setScheduleDate(sSelectedDate, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w("Firebase Delete", "Error deleting document", e);
                try {
                    if (pro.isShowing()) {
                        pro.dismiss();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
    }


    /**
     * Steps month back, wrapping January (1) to December (12) of the previous year, and rebuilds
     * the grid with the header moved.
     */
    public void goPrevMonth() {
        if (month <= 1) {
            month = 12;
            year--;
        } else {
            month--;
        }
        setDate(month, year, true);
    }

    /**
     * displayMonth is 1-based. isSet moves _calendar to the 1st of the new month so the header
     * shows that month, whatever today's day is.
     */
    public void setDate(int displayMonth, int displayYear, boolean isSet) {
        if (isSet) {
            _calendar.set(displayYear, displayMonth - DAY_OFFSET, 1);
        }
        // Today's day of month is read fresh on each call; CalendarAsync compares it with each day
        // to find today's cell.
        Calendar currentDate = Calendar.getInstance();
        setCurrentDayOfMonth(currentDate.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(currentDate.get(Calendar.DAY_OF_WEEK));
        setSelectedMonthYear();
        // The parameters shadow the fields, hence this.; CalendarAsync reads these fields, so they
        // are set before it starts.
        this.displayMonth = displayMonth;
        this.displayYear = displayYear;
        callCalendarAsync();
    }

    /**
     * Cancels the running build, if any, and starts a new one; a cancelled AsyncTask does not run
     * onPostExecute, so only the newest build installs its grid.
     */
    public void callCalendarAsync() {
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        calendarAsync = new CalendarAsync();
        MyAsync.callAsync(calendarAsync);
    }

    /**
     * The header shows the full month name and four-digit year of _calendar, not of displayMonth,
     * which is why setDate moves _calendar first when isSet is true.
     */
    public void setSelectedMonthYear() {
        txtCalanderMonth.setText(DateFormat.format(monthTemplate,
                _calendar.getTime()));
        txtCalanderYear.setText(DateFormat.format(yearTemplate,
                _calendar.getTime()));
    }

    public void goNextMonth() {
        // Calendar.DECEMBER is 11 while month is 1-based, so only month 12 wraps: 12 becomes 1 of
        // the next year, and 11 becomes 12.
        if (month > Calendar.DECEMBER) {
            month = 1;
            year++;
        } else {
            month++;
        }
        setDate(month, year, true);
    }

    /**
     * These three take 0-based indexes into the arrays above.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    /**
     * Closes any dialog still held in mPro before showing a new one, so callSetData and DataAsync
     * share one slot and stopProgress always closes the latest.
     */
    public void startProgress(String pleaseWait) {
        stopProgress();
        mPro = new ProgressDialog(MyAvailibility.this);
        mPro.setMessage(pleaseWait);
        mPro.setCancelable(true);
        mPro.setCanceledOnTouchOutside(false);
        mPro.show();
    }

    /**
     * Does nothing when no dialog was shown or it is already closed; an exception from dismiss is
     * logged.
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
     * Builds one map per grid cell for displayMonth and displayYear: leading days of the previous
     * month, every day of the shown month with its leave codes, then trailing days of the next
     * month up to a full week row.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Each build fills its own list and day count, and only a build that was not cancelled
         * hands its list to the screen in onPostExecute; until then taps read the list shown.
         */
        ArrayList<HashMap<String, String>> CalendarArray;
        int daysInMonth;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On API levels above Gingerbread, the StrictMode policy of the thread running
            // onPreExecute is set to permit all operations.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            CalendarArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // displayMonth is 1-based; mnt is the 0-based index that the tables and
            // GregorianCalendar use.
            int mnt = displayMonth;
            mnt = mnt - DAY_OFFSET;
            daysInMonth = getNumberOfDaysOfMonth(mnt);
            GregorianCalendar cal = new GregorianCalendar(
                    displayYear, mnt, 1);
            int currentMonth = 0, nextMonth = 0, prevMonth = 0;
            int currentYear = 0, prevYear = 0, nextYear = 0;
            // The branches pick the neighbouring months and their years, wrapping December to
            // January of displayYear + 1 and January to December of displayYear - 1.
            if (mnt == Calendar.DECEMBER) {
                currentMonth = mnt;
                prevMonth = currentMonth - DAY_OFFSET;
                daysInMonth = getNumberOfDaysOfMonth(currentMonth);
                nextMonth = Calendar.JANUARY;
                prevYear = displayYear;
                nextYear = displayYear + 1;
            } else if (mnt == Calendar.JANUARY) {
                currentMonth = mnt;
                nextMonth = currentMonth + 1;
                prevMonth = Calendar.DECEMBER;
                prevYear = displayYear - 1;
                nextYear = displayYear;
                daysInMonth = getNumberOfDaysOfMonth(currentMonth);
            } else {
                currentMonth = mnt;
                nextMonth = currentMonth + 1;
                prevMonth = currentMonth - 1;
                nextYear = displayYear;
                prevYear = displayYear;
                daysInMonth = getNumberOfDaysOfMonth(currentMonth);
            }
            int prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
            // DAY_OF_WEEK is 1 for Sunday, so this is the number of leading cells: 0 when the 1st
            // is a Sunday, 6 when it is a Saturday.
            int currentWeekDay = cal.get(GregorianCalendar.DAY_OF_WEEK) - 1;
            // The leap test uses displayYear, which is also the year of the February before a
            // shown March, so both adjustments apply to the right year.
            boolean leap = cal.isLeapYear(cal.get(Calendar.YEAR));
            if (leap) {
                if (displayMonth == 2) {
                    ++daysInMonth;
                } else if (displayMonth == 3) {
                    ++prevMonthDays;
                }
            }
            for (int i = 0; i < currentWeekDay; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Leading cells count up to the previous month's last day: with the 1st on a
                // Wednesday (3) after a 30-day month, i = 0, 1, 2 give days 28, 29 and 30.
                int day = prevMonthDays - currentWeekDay + i + 1;
                map.put(Key_Day, "" + day);
                map.put(Key_MonthString, "" + getMonthAsString(prevMonth));
                map.put(Key_Month, "" + String.valueOf(prevMonth + DAY_OFFSET));
                map.put(Key_Year, "" + prevYear);
                map.put(Key_Leave, "");
                map.put(Key_IsFullDay, "");
                map.put(Key_DayType, "0");
                CalendarArray.add(map);
            }
            for (int i = 1; i <= daysInMonth; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Day, "" + i);
                map.put(Key_MonthString, "" + getMonthAsString(currentMonth));
                map.put(Key_Month, "" + String.valueOf(currentMonth + DAY_OFFSET));
                map.put(Key_Year, "" + displayYear);
                map.put(Key_Leave, "");
                map.put(Key_IsFullDay, "");
                map.put(Key_DayType, "1");
                // Key_Date comes from the same sameYMD call that onCreate uses, so a tapped cell's
                // date and sSelectedDate share one form.
                String date = ConvertDate.sameYMD(displayYear + "-" + String.valueOf(currentMonth + DAY_OFFSET) + "-" + i);
                map.put(Key_Date, "" + date);

                // Today's cell needs today's day (read in setDate) and the month and year kept in
                // onCreate; every other day gets "2", replacing the "1" put above.
                if (i == getCurrentDayOfMonth() && currentMonth == currentMonthTemp - DAY_OFFSET && currentYearTemp == displayYear) {
                    map.put(Key_DayType, "1");
                } else {
                    map.put(Key_DayType, "2");
                }
                // Parsing both dates with one pattern makes d1 equal d2 exactly when the cell is
                // today.
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                String todaysDate = ConvertDate.getDateToYMD(new Date());
                Date d1 = null;
                try {
                    d1 = sd.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date d2 = null;
                try {
                    d2 = sd.parse(todaysDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Defaults for a day without leave; the loop below overrides them when the date
                // has a leave.
                map.put(Key_Leave, "0");
                map.put(Key_IsFullDay, "0");
                for (int s = 0; s < ScheduleDateArray.size(); s++) {
                    String date2 = ScheduleDateArray.get(s);
                    // Entries pass through sameYMD again so they compare with date in one form,
                    // while timeMap is still read with the raw entry, which is its own key.
                    String dateCom = ConvertDate.sameYMD(date2);
                    if (date.equals(dateCom)) {
                        if (d2.equals(d1)) {
                            map.put(Key_Leave, "2");
                        }else{
                            map.put(Key_Leave, "1");
                        }
                        ArrayList<String> array = timeMap.get(date2);
                        if(array == null){
                            array = new ArrayList<>();
                        }
                        // A missing or empty time list counts as a full day ("1"), any slot as a
                        // partial day ("2").
                        if(array.size() == 0){
                            map.put(Key_IsFullDay, "1");
                        }else{
                            map.put(Key_IsFullDay, "2");
                        }
                        break;
                    }
                }
                CalendarArray.add(map);
            }

            // The bound count % 7 is read again after each added cell, so the loop stops once the
            // count reaches a multiple of seven and the last row is always complete.
            for (int i = 0; i < (CalendarArray.size() % 7); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Trailing cells are numbered from 1: with 33 cells built, two cells, days 1 and 2
                // of the next month, bring the grid to 35.
                int day = i + 1;
                map.put(Key_Day, "" + day);
                map.put(Key_MonthString, "" + getMonthAsString(nextMonth));
                map.put(Key_Month, "" + String.valueOf(nextMonth + DAY_OFFSET));
                map.put(Key_Year, "" + nextYear);
                map.put(Key_DayType, "3");
                map.put(Key_Leave, "");
                map.put(Key_IsFullDay, "");
                CalendarArray.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Taps index this list from now on, so selectedPoss refers to positions in the grid
            // just installed.
            MyAvailibility.this.CalendarArray = CalendarArray;
            // A new adapter is built for each month; setScheduleDate later refreshes whichever one
            // is stored here.
            calendar_adapter = new Date_Picker_Adapter(MyAvailibility.this, CalendarArray);
            calendar_adapter.notifyDataSetChanged();
            calendarView.setAdapter(calendar_adapter);
        }

    }

    /**
     * Lets the user pick full-day leave or a set of time slots for sSelectedDate. An empty mDT
     * starts with every slot selected, and a date starts with the slots timeMap holds for it. The
     * slots load in DataAsync, and the chips are built and selected in its onPostExecute.
     */
    public class TimeDialog extends Dialog {
        public Context c;
        ChipCloud chip_cloud;
        ArrayList<String> Slot_Array = new ArrayList<>();
        ArrayList<String> selectedSlot_Array = new ArrayList<>();
        LinearLayout layPartialLeave, layFulDayLeave;
        String mDT = "";
        /**
         * True from the start of DataAsync until its delayed preselection ends; chipSelected
         * ignores selections meanwhile.
         */
        boolean isProgress = false;
        public TimeDialog(Activity a, String mDT) {
            super(a,R.style.MYDIALOG);
            this.c = a;
            this.mDT = mDT;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.time_picker_dialog);
            layPartialLeave = findViewById(R.id.layPartialLeave);
            layFulDayLeave = findViewById(R.id.layFulDayLeave);
            chip_cloud = findViewById(R.id.chip_cloud);

            chip_cloud.setChipListener(new ChipListener() {

                @Override
                public void chipSelected(int index) {
                    // Until the preselection finishes, selections add nothing, so
                    // selectedSlot_Array holds only what DataAsync put into it.
                    if (!isProgress) {
                        Log.e("selected", "selected");
                        String time = Slot_Array.get(index);
                        selectedSlot_Array.add(time);
                        Log.e("Slot_Array", "-" + selectedSlot_Array.size());
                    }
                }

                @Override
                public void chipDeselected(int index) {
                    // Removes the first matching entry only; a slot that is not in the list
                    // changes nothing.
                    String time = Slot_Array.get(index);
                    Log.e("Deselected", "Deselected");
                    for (int s = 0; s < selectedSlot_Array.size(); s++) {
                        String timeSe = selectedSlot_Array.get(s);
                        if (time.equals(timeSe)) {
                            selectedSlot_Array.remove(s);
                            break;
                        }
                    }
                    Log.e("Slot_Array", "-" + selectedSlot_Array.size());
                }
            });
            // Full day saves with two empty lists, which callSave stores as an empty Time list and
            // marks "1".
            layFulDayLeave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    callSave(sSelectedDate, new ArrayList<String>(),new ArrayList<String>());
                }
            });

            layPartialLeave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Partial leave needs at least one slot; callSave then keeps only the selected
                    // slots that are also in Slot_Array, in Slot_Array's order.
                    if (selectedSlot_Array.size() > 0) {
                        dismiss();
                        callSave(sSelectedDate, selectedSlot_Array,Slot_Array);

                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), getString(R.string.txtNoTimeSelct), 1);
                    }
                }
            });
            // Loading starts only after the listeners are set, so the chips it adds already report
            // to them.
            new DataAsync().execute();
        }

        /**
         * Loads the slot list and the initial selection off the UI thread, then adds one chip per
         * slot and selects the chosen ones.
         */
        private class DataAsync extends AsyncTask<Void, Void, Void> {
            String startTime = "08:00:00";
            String endTime = "22:00:00";
            ArrayList<Integer> intArray = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isProgress = true;
                // Shows the activity's shared progress dialog while the slots load.
                startProgress(getString(R.string.txtPleaseWait));
            }

            @Override
            protected Void doInBackground(Void... params) {
                Slot_Array = TempData.getTimeSlot();
                // When editing, selectedSlot_Array is a copy of the list held in timeMap, so
                // toggling chips changes nothing cached until a save.
                if (!mDT.equals("")) {
                    selectedSlot_Array = timeMap.get(mDT);
                    if (selectedSlot_Array == null) {
                        selectedSlot_Array = new ArrayList<>();
                    }
                    selectedSlot_Array = new ArrayList<>(selectedSlot_Array);
                    for (int s = 0; s < selectedSlot_Array.size(); s++) {
                        String time = selectedSlot_Array.get(s);
                        for (int i = 0; i < Slot_Array.size(); i++) {
                            String sTime = Slot_Array.get(i);
                            if (time.equals(sTime)) {
                                // intArray collects the chip index of each stored slot found in
                                // Slot_Array; a stored slot that is no longer offered gets no chip
                                // but stays in selectedSlot_Array until callSave filters it out.
                                intArray.add(i);
                                break;
                            }
                        }
                    }
                } else {
                    // New leave: every slot starts selected and every index is queued for chip
                    // selection.
                    for (int i = 0; i < Slot_Array.size(); i++) {
                        String sTime = Slot_Array.get(i);
                        selectedSlot_Array.add(sTime);
                        intArray.add(i);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                stopProgress();
                for (int i = 0; i < Slot_Array.size(); i++) {
                    String time = Slot_Array.get(i);
                    chip_cloud.addChip(time);
                }
                // Chip selection runs 200 ms after the chips are added, through a Handler on the
                // UI thread, and isProgress is cleared only after it.
                MyAvailibility.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < intArray.size(); i++) {
                                    int posi = intArray.get(i);
                                    chip_cloud.setSelectedChip(posi);
                                }
                                isProgress = false;
                            }
                        }, 200);
                    }
                });
            }
        }
    }



}
