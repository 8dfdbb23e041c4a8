/*
 * Holds one admin record as five public string fields, set by the full constructor or left null by
 * the empty one, plus constants naming the table and its keys.
 */
package com.mr.doctor;

public class Admin {

    public String UID, Username, Password, IsActive, AccessToken;

    public static final String TableName = "Admin";
    public static final String Key_UID = "UID";
    public static final String Key_Username = "Username";
    public static final String Key_Password = "Password";
    public static final String Key_IsActive = "IsActive";
    public static final String Key_AccessToken = "AccessToken";
    /**
     * No field of this class corresponds to this key.
     */
    public static final String Key_StayLogin = "StayLogin";


    public Admin(String UID, String Username, String Password, String IsActive, String AccessToken) {
        this.UID = UID;
        this.Username = Username;
        this.Password = Password;
        this.IsActive = IsActive;
        this.AccessToken = AccessToken;
    }

    public Admin() {
    }

}
