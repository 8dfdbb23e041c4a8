package com.mr.utils;

/**
 * Mutable statics shared across the whole process, so a change made by any caller stays in effect
 * for later ones.
 */
public class URLString {

    /**
     * Server key sent with every push; MainActivity sets it.
     */
    public static String notificationKey = "";

    /**
     * Where NotificationURL posts its pushes.
     */
    public static String pushURL = "https://fcm.googleapis.com/fcm/send";
}
