/*
 * Data holder for an availability record: a UID, a date and a list of time strings, stored under
 * the "Availibility" collection name.
 */
package com.mr.doctor;

import java.util.ArrayList;

public class Availibility_Class {

    // Firebase Table Name ...
    public static final String TableName = "Availibility";

    // Firebase Table Key Name ...
    public static final String Key_UID = "UID";
    public static final String Key_Date = "Date";
    public static final String Key_Time = "Time";

    public String UID;
    public String Date;
    /**
     * Starts empty so that the default constructor leaves a non-null list; the other constructor
     * keeps whatever list it is given.
     */
    public ArrayList<String> Time = new ArrayList<String>();

    // 1. Default Constructor
    public Availibility_Class() {
    }

    // 2. Parameterized Constructor
    public Availibility_Class(String UID,String Date,ArrayList<String> Time) {
        this.UID = UID;
        this.Date = Date;
        this.Time = Time;
    }
}
