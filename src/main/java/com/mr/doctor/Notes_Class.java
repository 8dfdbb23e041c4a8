/*
 * Data holder for a note with table name "Notes"; its keys and fields carry a Notes suffix, and
 * each key constant equals its field name.
 */
package com.mr.doctor;

public class Notes_Class {

    public static final String TableName = "Notes";
    public static final String Key_UID = "UIDNotes";
    public static final String Key_Details = "DetailsNotes";
    public static final String Key_DateTime = "DateTimeNotes";

    public String UIDNotes;
    public String DetailsNotes;
    public String DateTimeNotes;

    public Notes_Class() {
    }

    /**
     * The parameters use the short names but fill the suffixed fields.
     */
    public Notes_Class(String UID, String Details, String DateTime) {
        this.UIDNotes = UID;
        this.DetailsNotes = Details;
        this.DateTimeNotes = DateTime;
    }
}
