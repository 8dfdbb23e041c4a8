/*
 * Admin home screen that shows a fixed welcome line and a set of cards, each opening another
 * screen through MyIntent.Goto with this activity as the origin. onCreate adds the activity to the
 * shared TempData.Activity_Array, binds the views and attaches one click listener to each card.
 * The back image only finishes this screen, and the settings image opens Admin_Settings.
 */
package com.mr.doctor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mr.utils.MyIntent;

public class Home_admin extends AppCompatActivity {
    CardView layMyAvailability, layAppointmentList, laySendNotification, laySendNotes, layAddMedia, layAdminList;
    ImageView imgBack, imgSettings, imgDoctor;
    TextView txtDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_admin);
        // Added to the shared TempData.Activity_Array list before any view is bound.
        TempData.Activity_Array.add(this);
        imgBack = findViewById(R.id.imgBack);
        imgSettings = findViewById(R.id.imgSettings);
        imgDoctor = findViewById(R.id.imgDoctor);
        txtDoctor = findViewById(R.id.txtDoctor);
        // The welcome text comes from a string resource, not from any user data.
        txtDoctor.setText(getString(R.string.txtWelcomeAdmin));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this activity and returns to whichever screen started it.
                finish();
            }
        });

        layMyAvailability = findViewById(R.id.layMyAvailability);
        layAppointmentList = findViewById(R.id.layAppointmentList);
        laySendNotification = findViewById(R.id.laySendNotification);
        laySendNotes = findViewById(R.id.laySendNotes);
        layAddMedia = findViewById(R.id.layAddMedia);
        layAdminList = findViewById(R.id.layAdminList);

        // The notification card is set to GONE, so it takes no space and cannot be tapped,
        // although its listener below is still attached.
        laySendNotification.setVisibility(View.GONE);

        // Each card maps to exactly one target activity, so adding a card means binding it above
        // and attaching its listener here.
        layMyAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_admin.this, MyAvailibility.class);
            }
        });
        layAdminList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_admin.this, AdminList.class);
            }
        });
        layAddMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_admin.this, AddMedia.class);
            }
        });
        laySendNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_admin.this, Send_Notes.class);
            }
        });
        laySendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_admin.this, Notification_list.class);
            }
        });
        layAppointmentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_admin.this, Appointment_List.class);
            }
        });
        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_admin.this, Admin_Settings.class);
            }
        });
    }
}
