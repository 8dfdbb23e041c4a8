/*
 * Entry screen that registers itself in TempData and sets the shared key that NotificationURL
 * sends in its Authorization header. It then opens Home_Clients and finishes at once, with no
 * transition animation.
 */
package com.mr.doctor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.mr.Clients.Home_Clients;
import com.mr.utils.MyIntent;
import com.mr.utils.URLString;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TempData.Activity_Array.add(this);

        Log.e("BuildConfig.FLAVOR", "-TestApp");
        URLString.notificationKey = "YOUR_FCM_SERVER_KEY";

        MyIntent.Goto(MainActivity.this, Home_Clients.class);
        finish();
        overridePendingTransition(0, 0);
    }
}
