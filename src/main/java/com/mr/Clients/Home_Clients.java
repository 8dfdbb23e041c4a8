/*
 * Runs the client home screen: it adds itself to TempData.Activity_Array, binds four tiles and
 * loads Firebase Firestore data into MySession. onCreate fetches the Settings collection once.
 * onStart runs each time the screen becomes visible; it reruns DrawerAction.Config on this
 * activity and refreshes the note banner through checkNotes. Back presses go through
 * DrawerAction.isBack, so an open drawer is closed before the screen is left.
 */
package com.mr.Clients;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.mr.doctor.Notes_Class;
import com.mr.doctor.R;
import com.mr.doctor.Settings;
import com.mr.doctor.TempData;
import com.mr.utils.ConnectionDetector;
import com.mr.utils.MyIntent;
import com.mr.utils.MySession;

public class Home_Clients extends AppCompatActivity{
    ImageView imgSettings,imgDoctor;
    LinearLayout layAppointment,layMedia,layNotification,layChat;
    TextView txtDoctor,txtNotes;
    ConnectionDetector cn;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_clients);
        // Registering here lets DrawerAction.closeActivity finish this screen later, by name or
        // together with all the others.
        TempData.Activity_Array.add(Home_Clients.this);

        imgSettings = findViewById(R.id.imgSettings);
        imgDoctor = findViewById(R.id.imgDoctor);
        txtDoctor = findViewById(R.id.txtDoctor);
        txtNotes = findViewById(R.id.txtNotes);
        txtDoctor.setText(getString(R.string.txtWelcome)+" "+getString(R.string.app_name)+" "+getString(R.string.txtApp));
        layAppointment = findViewById(R.id.layAppointment);
        layMedia = findViewById(R.id.layMedia);
        layNotification = findViewById(R.id.layNotification);
        layChat = findViewById(R.id.layChat);

        // Both Firestore checks skip the network when this detector reports no connection, leaving
        // earlier session values as they are.
        cn=new ConnectionDetector(getApplicationContext());
        db= FirebaseFirestore.getInstance();

        layMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_Clients.this,Media_List.class);
            }
        });
        // This tile opens the app's store listing, trying the market: scheme and falling back to
        // the web page when no app handles it.
        layNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = getPackageName();
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                }
            }
        });
        layAppointment.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               MyIntent.Goto(Home_Clients.this,AddAppointment_Direct.class);
           }
        });
        // This tile shares a plain-text store link to the app through a chooser.
        layChat.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String packageName = getPackageName();
               Intent sendIntent = new Intent();
               sendIntent.setAction(Intent.ACTION_SEND);
               sendIntent.setType("text/plain");
               sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, download \"" + getString(R.string.app_name) + "\" Android App From: \nhttps://play.google.com/store/apps/details?id=" + packageName);
               sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(Intent.createChooser(sendIntent, "Share"));
           }
        });

        // Settings are fetched once per creation, unlike the notes, which onStart refreshes every
        // time the screen comes back.
        checkSettings();
    }

    /**
     * Shows the note saved by the previous fetch at once, then replaces it from the server when
     * online. An empty value or the text "null", which is also what "" + null gives for a missing
     * entry, hides the banner.
     */
    public void checkNotes(){
        String DetailsNotes=""+ MySession.get(getApplicationContext(),"DetailsNotes");
        if(DetailsNotes.equals("")||DetailsNotes.toLowerCase().equals("null")) {
            txtNotes.setText(DetailsNotes);
            txtNotes.setVisibility(View.GONE);
        }else{
            txtNotes.setText(DetailsNotes);
            txtNotes.setVisibility(View.VISIBLE);
        }
        if(cn.isConnectingToInternet()) {
            Query colRef = null;
            try{
                colRef = db.collection("Notes");
            }catch (Exception e){
                e.printStackTrace();
            }
            // Source.SERVER skips the local Firestore cache, so with no server reply the fetch
            // fails rather than returning cached data; the failure listener does nothing and the
            // note already shown stays.
            colRef.get(Source.SERVER)
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // only the first note is shown
                                for (DocumentSnapshot document : task.getResult()) {
                                    Notes_Class notes = document.toObject(Notes_Class.class);
                                    // Saves both fields before updating the view, so the next
                                    // checkNotes shows this note even before its own fetch
                                    // completes.
                                    MySession.set(getApplicationContext(),notes.DetailsNotes,"DetailsNotes");
                                    MySession.set(getApplicationContext(),notes.DateTimeNotes,"DateTimeNotes");
                                    String DetailsNotes=""+notes.DetailsNotes;
                                    if(DetailsNotes.equals("")||DetailsNotes.toLowerCase().equals("null")){
                                        txtNotes.setText(DetailsNotes);
                                        txtNotes.setVisibility(View.GONE);
                                    }else{
                                        txtNotes.setText(DetailsNotes);
                                        txtNotes.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
        }
    }

    public void checkSettings(){
        if(cn.isConnectingToInternet()) {
            Query colRef = null;
            try{
                colRef = db.collection("Settings");
            }catch (Exception e){
                e.printStackTrace();
            }
            colRef.get(Source.SERVER)
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // Every document is applied in turn, so when there are several,
                                // the UID and NotificationMute of the last one returned are the
                                // values left in the session.
                                for (DocumentSnapshot document : task.getResult()) {
                                    Settings settings = document.toObject(Settings.class);
                                    MySession.set(getApplicationContext(),settings.UID,"UID");
                                    MySession.set(getApplicationContext(),settings.NotificationMute,"NotificationMute");
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }
    }

    /**
     * Builds the same share message as the chat tile and DrawerAction.shareApp.
     */
    public void shareApp() {
        String packageName = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, download \"" + getString(R.string.app_name) + "\" Android App From: \nhttps://play.google.com/store/apps/details?id=" + packageName);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(this);
        checkNotes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the drawer's static hold on this screen once it is gone.
        if (DrawerAction.mActivity == this) {
            DrawerAction.mActivity = null;
            DrawerAction.mDrawerLayout = null;
        }
    }

    @Override
    public void onBackPressed() {
        // isBack closes an open drawer and returns false, so a press then only closes the drawer;
        // super runs only when the drawer was already closed.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }
}
