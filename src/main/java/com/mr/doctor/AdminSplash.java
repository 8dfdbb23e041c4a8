package com.mr.doctor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mr.utils.URLString;

public class AdminSplash extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_splash);
        // The admin side's own launcher entry needs the push key as much as MainActivity does.
        URLString.notificationKey = "YOUR_FCM_SERVER_KEY";

        // Splash shows no screen of its own; it only routes via the login check and then closes
        // itself.
        TempData.checkLogin(AdminSplash.this);
        finish();
    }
}
