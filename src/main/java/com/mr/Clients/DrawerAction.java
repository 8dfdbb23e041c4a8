/*
 * Wires the left navigation drawer of whichever activity calls Config and keeps that activity and
 * its DrawerLayout in static fields that the other methods read. Config turns the back icon into a
 * drawer toggle and attaches admin, share and rate actions, each of which closes the drawer first.
 * close and isBack let callers use a back press to close an open drawer. closeActivity,
 * isCallActivity and sendToEmail work with TempData's activity list or the stored activity.
 */
package com.mr.Clients;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mr.doctor.R;
import com.mr.doctor.TempData;

import java.util.ArrayList;

/**
 * Static drawer helper: Config must run before close, isBack or the click handlers, which all use
 * mDrawerLayout and mActivity. Home_Clients clears both when it is destroyed.
 */
public class DrawerAction {
    public static DrawerLayout mDrawerLayout;
    public static Activity mActivity;

    /**
     * Looks up every view through the window's decor view, so these IDs must exist in the calling
     * activity's content; a later call replaces the stored activity and drawer.
     */
    public static void Config(final Activity activity) {
        mActivity=activity;
        View view = activity.getWindow().getDecorView();
        final ImageView BackIcon = view.findViewById(R.id.imgBack);

        // The toggle reads mDrawerLayout when it is clicked, so it works even though the field is
        // assigned after the listener is set.
        if(BackIcon!=null){
            BackIcon.setImageResource(R.drawable.menuicon);
            BackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });
        }

        mDrawerLayout = view.findViewById(R.id.drawer_layout);
        TextView txtAppVersion = view.findViewById(R.id.txtAppVersion);
        ImageView imgApp = view.findViewById(R.id.imgApp);
        TextView txtApp = view.findViewById(R.id.txtApp);
        txtApp.setText(activity.getString(R.string.app_name));
        LinearLayout layAdminArea = view.findViewById(R.id.layAdminArea);
        LinearLayout layShareApp = view.findViewById(R.id.layMShareApp);
        LinearLayout layRateApp = view.findViewById(R.id.layMRateApp);
        PackageInfo pinfo = null;
        try {
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;
        // Shows the txtAppVer string followed directly by the package's versionName.
        txtAppVersion.setText(activity.getString(R.string.txtAppVer) + versionName);

        layAdminArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                TempData.checkLogin(mActivity);
            }
        });

        layShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               close();
               shareApp();
            }
        });

        layRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                rateApp();
            }
        });
    }

    public static void shareApp() {
        String packageName = mActivity.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, download \"" + mActivity.getString(R.string.app_name) + "\" Android App From: \nhttps://play.google.com/store/apps/details?id=" + packageName);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Tries the market: scheme first; if no installed app handles it, startActivity throws
     * ActivityNotFoundException and the same listing opens as a web page instead.
     */
    public static void rateApp() {
        String packageName = mActivity.getPackageName();
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(goToMarket);
        }
    }

    /**
     * Returns false when it has just closed an open drawer and true when the drawer was already
     * closed; the click handlers in Config ignore the result.
     */
    public static boolean close(){
        boolean isBackTrue = false;
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return isBackTrue;
        }
        return !isBackTrue;
    }

    /**
     * Gives the same result as close: false means this press was used to close the drawer, true
     * means the caller may go on with its normal back action, as Home_Clients.onBackPressed does.
     */
    public static boolean isBack(){
        boolean isBackTrue = false;
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            isBackTrue = !isBackTrue;
        }
        return !isBackTrue;
    }

    /**
     * Finishes activities recorded in TempData.Activity_Array, and overridePendingTransition(0, 0)
     * skips the exit animation. With isAll every entry is finished and the list is replaced by an
     * empty one. Otherwise only entries whose local class name contains name as a substring are
     * finished, so "Home" also matches a name like Home_Clients, and the finished entries stay in
     * the list.
     */
    public static void closeActivity(String name, boolean isAll) {
        for (int i = 0; i < TempData.Activity_Array.size(); i++) {
                Activity activity = TempData.Activity_Array.get(i);
                if (isAll) {
                    // Each finish has its own try, so one failing activity does not stop the loop.
                    try {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Log.e("Class 1", "-" + name);
                        Log.e("Class 2", "-" + activity.getLocalClassName());
                        if (activity.getLocalClassName().contains(name)) {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                            Log.e("Class 3", "-" + activity.getLocalClassName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
        }
        if (isAll) {
            TempData.Activity_Array = new ArrayList<>();
        }
    }

    /**
     * Returns true when the stored activity's local class name does not contain name, so it
     * returns false for "Home_Clients" while Home_Clients is the stored activity.
     */
    public static boolean isCallActivity(String name) {
        String sActivity = "" + mActivity.getLocalClassName();
        return (sActivity.contains(name) == false);
    }

    /**
     * Addresses the message to the single given recipient with a subject built from the app name
     * and an empty body, and lets the user pick the mail app through a chooser.
     */
    public static void sendToEmail(String to) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setType("vnd.android.cursor.item/email");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        i.putExtra(Intent.EXTRA_SUBJECT, "From " + mActivity.getResources().getString(R.string.app_name) + " Android App");
        i.putExtra(Intent.EXTRA_TEXT, "");
        mActivity.startActivity(Intent.createChooser(i, "Send mail using..."));
    }
}
