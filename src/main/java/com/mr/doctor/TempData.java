/*
 * Holds process-wide static state: a list of opened activities, a shared string map and two
 * notification channel names. It also provides two helpers, a login router and a generator of
 * half-hour time-slot labels between 08:00 and 22:00.
 */
package com.mr.doctor;

import android.app.Activity;

import com.mr.utils.ConvertDate;
import com.mr.utils.MyIntent;
import com.mr.utils.MySession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TempData {
    public static ArrayList<Activity> Activity_Array = new ArrayList<Activity>();
    public static HashMap<String, String> map = new HashMap<String, String>();

    public static String NotiAdminChannale = "AdminNotification";
    public static String NotiUserChannale = "UserNotification";



    /**
     * Always navigates somewhere. It opens Home_admin and returns true only when a non-empty UID
     * is stored and StayLogin is "1". Every other case opens Admin_Login and returns false.
     */
    public static boolean checkLogin(Activity context) {
        if (!MySession.get(context, "UID").equals("")) {
            if (MySession.get(context, "StayLogin").equals("1")) {
                MyIntent.Goto(context, Home_admin.class);
                return true;
            } else {
                MyIntent.Goto(context, Admin_Login.class);
                return false;
            }
        } else {
            MyIntent.Goto(context, Admin_Login.class);
            return false;
        }
    }

    public static ArrayList<String> getTimeSlot() {
        // The date only anchors parsing. Only the time of day reaches the labels.
        String strDayDate = "26/02/2011";

        ArrayList<String> HourSlotList = new ArrayList<>();
        String strStartTime = "08:00:00", strEndTime = "22:00:00";

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date dStart = null;
        Date dEnd = null;
        try {
            dStart = formatter.parse(strDayDate + " " + strStartTime);
            dEnd = formatter.parse(strDayDate + " " + strEndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 1000 × 60 × 30 = 1,800,000 ms, which is thirty minutes.
        final long interval = 1000 * 60 * 30;
        long curTime = dStart.getTime();
        // From 08:00 to 22:00 at 30-minute steps this yields 28 labels. The first runs from 08:00
        // to 08:30 and the last from 21:30 to 22:00, each built as start " To " end through
        // getDateTohh.
        while (curTime < dEnd.getTime()) {
            Date start = new Date(curTime);

            String sStar = ConvertDate.getDateTohh(start);
            System.out.println("Hour Slot --->" + start);
            curTime += interval;
            Date end = new Date(curTime);
            String sEnd = ConvertDate.getDateTohh(end);
            HourSlotList.add(sStar + " To " + sEnd);

        }
        return HourSlotList;
    }

}
