/*
 * Holds one record of the Firestore "Settings" collection, with constants for the collection and
 * key field names. The empty constructor allows creation with no arguments and filling in the
 * public fields afterwards.
 */
package com.mr.doctor;

public class Settings {
    public static final String TableName = "Settings";

    public static final String Key_UID = "UID";
    public static final String Key_NotificationMute = "NotificationMute";

    public String UID, NotificationMute, StartTime, EndTime, Sunday;

    public Settings() {
    }

    public Settings(String UID, String NotificationMute) {
        this.UID = UID;
        this.NotificationMute = NotificationMute;
    }
}
