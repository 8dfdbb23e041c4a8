/*
 * Data holder for a notification with an ID, title, details and date-time, plus the "Notification"
 * table name and key constants; the Title, Details and DateTime strings match the keys
 * Notification_List_Adapter reads from its row maps.
 */
package com.mr.doctor;

public class Notification_Class {

    public static final String TableName = "Notification";
    public static final String Key_UID = "UID";
    public static final String Key_Title = "Title";
    public static final String Key_Details = "Details";
    public static final String Key_DateTime = "DateTime";

    public String UID;
    public String Title;
    public String Details;
    public String DateTime;

    public Notification_Class() {
    }

    public Notification_Class(String UID, String Title, String Details, String DateTime) {
        this.UID = UID;
        this.Title = Title;
        this.Details = Details;
        this.DateTime = DateTime;
    }
}
