/*
 * Data holder for one leave entry: an ID, a date and a list of time strings, with table and key
 * constants equal to the field names.
 */
package com.mr.doctor;

import java.util.ArrayList;

public class Leave {

    public static final String TableName = "Leave";
    public static final String Key_UID = "UID";
    public static final String Key_Date = "Date";
    public static final String Key_Time = "Time";

    public String UID;
    public String Date;
    /**
     * Starts as an empty list, so the no-argument constructor never leaves it null; the full
     * constructor stores the caller's list reference.
     */
    public ArrayList<String> Time = new ArrayList<>();

    public Leave() {
    }

    public Leave(String UID, String Date, ArrayList<String> Time) {
        this.UID = UID;
        this.Date = Date;
        this.Time = Time;
    }
}
