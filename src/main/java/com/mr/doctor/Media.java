/*
 * Data holder for a media item with an ID, title, URL and date-time string, plus the "Media" table
 * name and key constants, each equal to the field it names.
 */
package com.mr.doctor;

public class Media {

    public static final String TableName = "Media";
    public static final String Key_UID = "UID";
    public static final String Key_Title = "Title";
    public static final String Key_URL = "URL";
    public static final String Key_DateTime = "DateTime";

    public String UID;
    public String Title;
    public String URL;
    public String DateTime;

    public Media() {
    }

    public Media(String UID, String Title, String URL, String DateTime) {
        this.UID = UID;
        this.Title = Title;
        this.URL = URL;
        this.DateTime = DateTime;
    }
}
