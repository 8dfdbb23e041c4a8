/*
 * Shows a one-month calendar grid in which the user marks days of the shown month as chosen or
 * unchosen. onCreate reads today into month, year and the *Temp copies, then setDate updates the
 * header and starts a CalendarAsync. That task builds one map per grid cell (leading days of the
 * previous month, the month's own days, trailing days of the next month) and installs the maps
 * with a fresh adapter. The previous and next arrows change the 1-based month and year and go
 * through setDate again. Taps change a cell's Events value and add or remove its date in
 * ScheduleDateArray, which every later build reads to mark chosen days.
 */
package com.mr.Clients;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.mr.doctor.R;
import com.mr.doctor.TempData;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.ConvertDate;
import com.mr.utils.MyAsync;
import com.mr.utils.MyGridview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class MyAvailibility_Clients extends AppCompatActivity {

    ConnectionDetector cn;

    TextView txtCalanderMonth, txtCalanderYear;
    ImageView imgPrevMonth, imgNextMonth;

    Date_Picker_Client_Adapter date_picker_client_adapter;
    CalendarAsync calendarAsync;
    MyGridview calendarView;

    /**
     * Used both to turn Calendar's 0-based months into the 1-based month values kept here and as
     * the first day of a month.
     */
    private static final int DAY_OFFSET = 1;
    String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Indexed by 0-based month; February is 28 here and the build adds the 29th in leap years.
     */
    int[] daysOfMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    int currentDayOfMonth;
    int currentWeekDay;
    private final DateFormat mdateFormatter = new DateFormat();
    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";

    Calendar currentCalendar;
    /**
     * month and year hold the shown month, 1-based, and change with the arrows; the *Temp fields
     * keep the month and year read in onCreate and are used to find today's cell.
     */
    int day, month, year, currentDayTemp, currentMonthTemp, currentYearTemp;
    /**
     * The month and year the next CalendarAsync builds, copied in setDate just before the task
     * starts.
     */
    int mm, yy;
    int daysInMonth;

    // Calendar Array
    ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<>();
    /**
     * Keys of each cell map. DayType is 0 for a previous-month cell, 1 for today, 2 for another
     * day of the shown month and 3 for a next-month cell; Events is "" on outside cells, "0" for
     * an unchosen day, "1" for a chosen day and "2" for a chosen today.
     */
    public static final String Key_DayType = "DayType";
    public static final String Key_Day = "Day";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Month = "Month";
    public static final String Key_Year = "Year";
    public static final String Key_Date = "Date";
    public static final String Key_Events = "Events";
    /**
     * Date of the last tapped cell, in the Key_Date form; it starts as today.
     */
    String sSelectedDate = "";
    /**
     * Chosen dates, one entry each: setScheduleDate keeps out duplicates, and CalendarAsync marks
     * the cells whose date matches an entry.
     */
    ArrayList<String> ScheduleDateArray = new ArrayList<>();

    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_availibility);
        // Adds this activity to the static list in TempData.
        TempData.Activity_Array.add(MyAvailibility_Clients.this);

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
        imgPrevMonth = findViewById(R.id.imgPrevMonth);
        imgNextMonth = findViewById(R.id.imgNextMonth);

        txtCalanderMonth = findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = findViewById(R.id.txtCalanderYear);

        calendarView = findViewById(R.id.calendarView);
        // Created here so callCalendarAsync always has a task to check and cancel, even on its
        // first call.
        calendarAsync = new CalendarAsync();

        calendarView.setExpanded(true);

        currentCalendar = Calendar.getInstance(Locale.getDefault());

        day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Stored 1-based, e.g. March gives Calendar.MONTH 2 and month 3.
        month = currentCalendar.get(Calendar.MONTH) + DAY_OFFSET;
        year = currentCalendar.get(Calendar.YEAR);

        // Today's date, kept unchanged while month and year follow the arrows.
        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;

        // Passed through ConvertDate.sameYMD, the same step that produces the grid's Key_Date
        // values.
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

        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // cell is the same map object held in the list, so the put calls below change the
                // grid in place; the set further down stores the same map back.
                HashMap<String, String> cell = CalendarArray.get(pos);
                sSelectedDate = CalendarArray.get(pos).get(Key_Date);

                String sEvents = CalendarArray.get(pos).get(Key_Events);
                String sDayType = CalendarArray.get(pos).get(Key_DayType);

                // Only days of the shown month react; DayType 0 and 3 cells belong to the
                // neighbouring months.
                if (sDayType.equals("1") || sDayType.equals("2")) {
                    // An empty or "0" Events value means unchosen: the cell becomes chosen, "2"
                    // for today and "1" otherwise, and its date is added.
                    if (sEvents.equals("0") || sEvents.equals("")) {
                        if (sDayType.equals("1")) {
                            cell.put(Key_Events, "2");
                        } else {
                            cell.put(Key_Events, "1");
                        }

                        setScheduleDate(sSelectedDate, true);

                    } else {
                        // Already chosen: the date is removed and the cell goes back to "0".
                        setScheduleDate(sSelectedDate, false);

                        cell.put(Key_Events, "0");
                    }

                    CalendarArray.set(pos, cell);
                    date_picker_client_adapter.notifyDataSetChanged();

                }
            }
        });

        setDate(month, year, false);
    }

    /**
     * Adds sd when isAdd and sd is absent, or removes its first match otherwise. The compare is on
     * exact strings, so sd must have the same form as the stored entries; adding a present date or
     * removing a missing one leaves the list unchanged.
     */
    public void setScheduleDate(String sd, boolean isAdd) {
        boolean isExist = false;
        int iPos = 0;
        for (int i = 0; i < ScheduleDateArray.size(); i++) {
            if (sd.equals(ScheduleDateArray.get(i))) {
                iPos = i;
                isExist = true;
                break;
            }
        }

        if (isAdd) {
            if (!isExist) {
                ScheduleDateArray.add(sd);
            }
        } else {
            if (isExist) {
                ScheduleDateArray.remove(iPos);
            }
        }
    }


    public void goPrevMonth() {
        // month is 1-based, so 1 (January) wraps to 12 of the year before.
        if (month <= DAY_OFFSET) {
            month = Calendar.DECEMBER + 1;
            year--;
        } else {
            month--;
        }
        setDate(month, year, true);
    }

    /**
     * month1 is 1-based. When updateCal is true, currentCalendar moves to the 1st of that month so
     * the header text follows, whatever today's day is; the initial call passes false because
     * currentCalendar already holds today.
     */
    public void setDate(int month1, int year1, boolean updateCal) {
        if (updateCal) {
            currentCalendar.set(year1, month1 - DAY_OFFSET, DAY_OFFSET);
        }

        // cal holds now, not the shown month, so the day and weekday stored here are always
        // today's; the build uses the day to find today's cell.
        Calendar cal = Calendar.getInstance();
        setCurrentDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(cal.get(Calendar.DAY_OF_WEEK));
        setSelectedMonthYear();

        // The task reads mm and yy rather than month and year.
        mm = month1;
        yy = year1;
        callCalendarAsync();
    }

    public void goNextMonth() {
        // Calendar.DECEMBER is 11, so this holds only when month is 12, which wraps to 1 of the
        // next year.
        if (month > Calendar.DECEMBER) {
            month = Calendar.JANUARY + DAY_OFFSET;
            year++;
        } else {
            month++;
        }
        setDate(month, year, true);
    }

    public void callCalendarAsync() {
        // Cancels the previous build so that only the newest one's onPostExecute replaces the
        // grid; cancelling a finished task has no effect.
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }

        calendarAsync = new CalendarAsync();
        MyAsync.callAsync(calendarAsync);
    }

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
            // onPreExecute runs on the UI thread, so this policy, which permits every operation,
            // applies to that thread.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            CalendarArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Back to 0-based, the index for daysOfMonth, months and GregorianCalendar.
            int currentMonth = mm - DAY_OFFSET;
            daysInMonth = getNumberOfDaysOfMonth(currentMonth);
            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, DAY_OFFSET);
            int prevMonth = 0;
            int prevYear = 0;
            int nextMonth = 0;
            int nextYear = 0;
            int prevDays = 0;

            // December's next month is January of yy + 1, and January's previous month is December
            // of yy - 1.
            if (currentMonth == Calendar.DECEMBER) {
                prevMonth = currentMonth - DAY_OFFSET;
                prevDays = getNumberOfDaysOfMonth(prevMonth);
                prevYear = yy;
                nextMonth = Calendar.JANUARY;
                nextYear = yy + DAY_OFFSET;
            } else if (currentMonth == Calendar.JANUARY) {
                prevMonth = Calendar.DECEMBER;
                prevYear = yy - DAY_OFFSET;
                nextYear = yy;
                prevDays = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = currentMonth + DAY_OFFSET;
            } else {
                prevMonth = currentMonth - DAY_OFFSET;
                prevYear = yy;
                nextYear = yy;
                prevDays = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = currentMonth + DAY_OFFSET;
            }

            //find out how many days we need for the previous month
            int firstDay = cal.get(Calendar.DAY_OF_WEEK) - DAY_OFFSET;

            // leap year: February gets a 29th day
            if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
                // mm is 1-based: for February (2) the month's own count goes to 29, and for March
                // (3) the leading February days count to 29.
                if (mm == 2) {
                    daysInMonth++;
                } else if (mm == 3) {
                    prevDays++;
                }
            }

            // One leading cell per weekday before the 1st; firstDay is 0 when the month starts on
            // a Sunday. For March 2024, which starts on a Friday, firstDay is 5 and prevDays is
            // 29, so these cells show 25 to 29 February.
            for (int i = 0; i < firstDay; i++) {
                HashMap<String, String> map = new HashMap<>();

                int prevDay = (prevDays - firstDay + DAY_OFFSET) + i;
                map.put(Key_Day, "" + prevDay);
                map.put(Key_MonthString, "" + getMonthAsString(prevMonth));
                map.put(Key_Month, "" + String.valueOf(prevMonth + DAY_OFFSET));
                map.put(Key_Year, "" + prevYear);
                // Outside cells get no Key_Date and an empty Events value; the tap handler skips
                // them by their DayType.
                map.put(Key_Events, "");
                map.put(Key_DayType, "0");
                CalendarArray.add(map);
            }

            // Today's date at midnight, read once for the whole month.
            Date today = ConvertDate.getDateFromYMD(ConvertDate.getCurrendDateYMD2());
            for (int i = 1; i <= daysInMonth; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Day, "" + i);
                map.put(Key_MonthString, "" + getMonthAsString(currentMonth));
                map.put(Key_Month, "" + String.valueOf(currentMonth + DAY_OFFSET));
                map.put(Key_Year, "" + yy);
                map.put(Key_Events, "");

                map.put(Key_DayType, "1");
                // Built as an unpadded year-month-day, e.g. 2024-3-5, then passed through
                // ConvertDate.sameYMD. The result is the Key_Date value and the string matched
                // against ScheduleDateArray.
                String sDate = yy + "-" + String.valueOf(currentMonth + DAY_OFFSET) + "-" + i;
                String sYMD = ConvertDate.sameYMD(sDate);

                map.put(Key_Date, "" + sYMD);

                // Today's cell: the day must equal today's day of month, and the shown month and
                // year must equal the ones saved in onCreate.
                if (i == getCurrentDayOfMonth() && currentMonth == currentMonthTemp - DAY_OFFSET && currentYearTemp == yy) {
                    map.put(Key_DayType, "1");
                } else {
                    map.put(Key_DayType, "2");
                }

                Date date1 = null;
                // If sYMD does not parse, date1 stays null and a chosen cell gets "1".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    date1 = simpleDateFormat.parse(sYMD);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                map.put(Key_Events, "0");
                // A chosen day gets "2" when it is today and "1" otherwise; the first match ends
                // the search.
                for (int j = 0; j < ScheduleDateArray.size(); j++) {
                    if (sYMD.equals(ConvertDate.sameYMD(ScheduleDateArray.get(j)))) {

                        if(today.equals(date1)) {
                            map.put(Key_Events, "2");
                        }
                        else
                        {
                            map.put(Key_Events, "1");
                        }
                        break;
                    }
                }

                CalendarArray.add(map);
            }

            //fill the next month
            for (int i = 0; i < CalendarArray.size() % 7; i++) {
                // The loop bound is read again after each add, so cells are added until the size
                // is a multiple of 7. With 33 cells the remainder goes 5, 6, then 0, so 2
                // next-month cells are added; a size already divisible by 7 adds none.
                int iCount = i + DAY_OFFSET;

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Day, "" + iCount);
                map.put(Key_MonthString, "" + getMonthAsString(nextMonth));
                map.put(Key_Month, "" + String.valueOf(nextMonth + DAY_OFFSET));
                map.put(Key_Year, "" + nextYear);
                map.put(Key_DayType, "3");
                map.put(Key_Events, "");
                CalendarArray.add(map);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MyAvailibility_Clients.this.CalendarArray = CalendarArray;
            date_picker_client_adapter = new Date_Picker_Client_Adapter(MyAvailibility_Clients.this, CalendarArray);
            date_picker_client_adapter.notifyDataSetChanged();
            // Setting a new adapter redraws the whole grid from the new cells.
            calendarView.setAdapter(date_picker_client_adapter);
        }
    }

    private String getMonthAsString(int i) {
        // i is a 0-based month; a value outside 0 to 11 throws ArrayIndexOutOfBoundsException.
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

    public void setSelectedMonthYear() {
        // Set Month and Year
        txtCalanderMonth.setText(mdateFormatter.format(monthTemplate, currentCalendar.getTime()));
        // Both texts come from currentCalendar, so they show the month last set by setDate as a
        // full month name and a four-digit year.
        txtCalanderYear.setText(mdateFormatter.format(yearTemplate, currentCalendar.getTime()));
    }
}
