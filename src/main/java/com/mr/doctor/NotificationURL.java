/*
 * Sends push messages by posting a hand-built JSON body to URLString.pushURL, with
 * URLString.notificationKey as the Authorization key, and returns the response body as a string.
 * send targets whatever recipient key the caller passes, while sendAdmin and sendUsers build a
 * "/topics/" recipient from the TempData admin or user channel name. Beyond that, all three
 * methods run the same steps. Each one normalizes the image value, escapes the title and message,
 * builds a payload holding both a data block and a notification block, and runs the request
 * synchronously on the calling thread.
 */
package com.mr.doctor;

import android.util.Log;

import com.mr.utils.ConvertToString;
import com.mr.utils.URLString;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NotificationURL {

    /**
     * Returns the response body, or the empty string when no entity comes back or an exception is
     * thrown before the body is read.
     */
    public static String send(String mTitle, String mMessage, String mImage, String mType, String mId, String key) {
        String strResult = "";

        if (mImage.equals("") || mImage.contains("http") || mImage.contains("https")) {

        } else {
            mImage = "http://" + mImage;
        }


        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(
                    URLString.pushURL);

            // JSONObject.quote escapes the text and wraps it in quotes, and the regex strips only
            // that outer pair so the escaped text fits between the payload's own quotes; for
            // example Say "hi" becomes Say \"hi\".
            String Title = JSONObject.quote(mTitle).replaceAll("^\"|\"$", "");
            String Message = JSONObject.quote(mMessage).replaceAll("^\"|\"$", "");

            try {
                post.setHeader("Content-type", "application/json");
                post.setHeader("Authorization", "key=" + URLString.notificationKey);

                //// send data notification body

                Log.e("Header",
                        "Header");

                // Title and message go into both the data and notification blocks, and the
                // notification block also asks for the default sound; type, id and image appear
                // only in data.
                String Payload = "{"
                        + "\"to\":\"" + key + "\","
                        + "\"content_available\":true,"
                        + "\"mutable_content\":true,"
                        + "\"data\":{"
                        + "\"title\":\"" + Title
                        + "\",\"message\":\"" + Message
                        + "\",\"type\":\"" + mType
                        + "\",\"id\":\"" + mId
                        + "\",\"image\":\"" + mImage
                        + "\""
                        + "},"
                        + "\"notification\":{"
                        + "\"title\":\"" + Title
                        + "\",\"body\":\"" + Message
                        + "\",\"sound\":\"default\""
                        + "}"
                        + "}";

                Log.e("Payload",
                        "-" + Payload);

                // Encoded as UTF-8 so non-ASCII titles and messages are sent intact; the
                // Content-type header above declares JSON.
                StringEntity strData = new StringEntity(Payload, "UTF-8");

                post.setEntity(strData);
                // Blocks the calling thread until the server responds.
                HttpResponse httpResponse = client.execute(post);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    strResult = ConvertToString.convertStream(httpEntity
                            .getContent());
                }

            } catch (IOException e) {
            }
        } catch (Exception e1) {
            // Exceptions other than IOException are printed, and the method still returns
            // strResult.
            e1.printStackTrace();
        }

        return strResult;
    }

    public static String sendAdmin(String mTitle, String mMessage, String mImage, String mType, String mId) {
        // The recipient is the "/topics/" path for the admin channel in TempData rather than a
        // caller-supplied key; all remaining steps match send.
        String key = "/topics/" + TempData.NotiAdminChannale;
        String strResult = "";

        if (mImage.equals("") || mImage.contains("http") || mImage.contains("https")) {

        } else {
            mImage = "http://" + mImage;
        }


        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(
                    URLString.pushURL);
            String Title = JSONObject.quote(mTitle).replaceAll("^\"|\"$", "");
            String Message = JSONObject.quote(mMessage).replaceAll("^\"|\"$", "");

            try {
                post.setHeader("Content-type", "application/json");
                post.setHeader("Authorization", "key=" + URLString.notificationKey);

                //// send data notification body

                Log.e("Header",
                        "Header");

                String Payload = "{"
                        + "\"to\":\"" + key + "\","
                        + "\"content_available\":true,"
                        + "\"mutable_content\":true,"
                        + "\"data\":{"
                        + "\"title\":\"" + Title
                        + "\",\"message\":\"" + Message
                        + "\",\"type\":\"" + mType
                        + "\",\"id\":\"" + mId
                        + "\",\"image\":\"" + mImage
                        + "\""
                        + "},"
                        + "\"notification\":{"
                        + "\"title\":\"" + Title
                        + "\",\"body\":\"" + Message
                        + "\",\"sound\":\"default\""
                        + "}"
                        + "}";

                Log.e("Payload",
                        "-" + Payload);

                StringEntity strData = new StringEntity(Payload, "UTF-8");

                post.setEntity(strData);

                HttpResponse httpResponse = client.execute(post);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    strResult = ConvertToString.convertStream(httpEntity
                            .getContent());

                }

            } catch (IOException e) {
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return strResult;
    }

    public static String sendUsers(String mTitle, String mMessage, String mImage, String mType, String mId) {
        // Same as sendAdmin, but the topic is the user channel named in TempData.
        String key = "/topics/" + TempData.NotiUserChannale;
        String strResult = "";

        if (mImage.equals("") || mImage.contains("http") || mImage.contains("https")) {

        } else {
            mImage = "http://" + mImage;
        }


        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(
                    URLString.pushURL);
            String Title = JSONObject.quote(mTitle).replaceAll("^\"|\"$", "");
            String Message = JSONObject.quote(mMessage).replaceAll("^\"|\"$", "");

            try {
                post.setHeader("Content-type", "application/json");
                post.setHeader("Authorization", "key=" + URLString.notificationKey);

                //// send data notification body

                Log.e("Header",
                        "Header");

                String Payload = "{"
                        + "\"to\":\"" + key + "\","
                        + "\"content_available\":true,"
                        + "\"mutable_content\":true,"
                        + "\"data\":{"
                        + "\"title\":\"" + Title
                        + "\",\"message\":\"" + Message
                        + "\",\"type\":\"" + mType
                        + "\",\"id\":\"" + mId
                        + "\",\"image\":\"" + mImage
                        + "\""
                        + "},"
                        + "\"notification\":{"
                        + "\"title\":\"" + Title
                        + "\",\"body\":\"" + Message
                        + "\",\"sound\":\"default\""
                        + "}"
                        + "}";

                Log.e("Payload",
                        "-" + Payload);

                StringEntity strData = new StringEntity(Payload, "UTF-8");

                post.setEntity(strData);

                HttpResponse httpResponse = client.execute(post);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    strResult = ConvertToString.convertStream(httpEntity
                            .getContent());

                }

            } catch (IOException e) {
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return strResult;
    }

}
