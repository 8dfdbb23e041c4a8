/*
 * Data holder for one record of the Firestore "Appointment" collection, with key constants used
 * for map-based access such as the list adapter's row maps.
 */
package com.mr.doctor;

public class Appointment {

    // Firebase Table Name ...
    public static final String TableName = "Appointment";

    // Firebase Table Key Name ...
    public static final String Key_UID = "UID";
    public static final String Key_Name = "Name";
    public static final String Key_Details = "Details";
    public static final String Key_Mobile = "Mobile";
    public static final String Key_Date = "Date";
    public static final String Key_Time = "Time";
    public static final String Key_DateTime = "DateTime";
    public static final String Key_AccessToken = "AccessToken";
    /**
     * Each of these keys matches a field name below except Key_MainUID, which has no field in this
     * class.
     */
    public static final String Key_IsAllow = "IsAllow";
    public static final String Key_MainUID = "MainUID";

    public String UID;
    public String Name;
    public String Details;
    public String Mobile;
    public String Date;
    public String Time;
    public String DateTime;
    public String AccessToken;
    public String IsAllow;

    // 1. Default Constructor
    public Appointment() {
    }

    // 2. Parameterized Constructor
    public Appointment(String UID,String Name,String Details,String Mobile,String Date,String Time,String DateTime,String AccessToken,String IsAllow) {
        this.UID = UID;
        this.Name = Name;
        this.Details = Details;
        this.Mobile = Mobile;
        this.Date = Date;
        this.Time = Time;
        this.DateTime = DateTime;
        this.AccessToken = AccessToken;
        this.IsAllow = IsAllow;
    }
}
