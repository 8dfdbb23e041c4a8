/*
 * Smoke run of the app's two entry screens under Robolectric. For each launcher, follow replays
 * every intent the activity starts as a fresh activity until none is started. print then walks the
 * final window's view tree, writing each visible non-empty text. A local push server is started
 * first and stopped after both launchers. Since the class does not extend AppHost, nothing clears
 * the database or changes AsyncTask execution before it runs.
 */
package com.mr.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mr.utils.URLString;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fcm.PushServer;

/**
 * The start: does the host's part (push stand-in on 127.0.0.1, Picasso's provider), then opens
 * each launcher activity, follows the activities it starts as Android would, and prints the
 * screen now showing with its visible texts. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PushServer push = new PushServer();
        URLString.pushURL = push.url();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mr.doctor.com.squareup.picasso");
        for (Class<? extends Activity> launcher : new Class[]{MainActivity.class, AdminSplash.class}) {
            Activity showing = follow(Robolectric.buildActivity(launcher).setup().get());
            System.out.println("\n" + launcher.getSimpleName() + " -> " + showing.getClass().getSimpleName() + ":");
            print(showing.getWindow().getDecorView(), "  ");
        }
        push.stop();
    }

    /**
     * Each activity that the one before started, until one starts nothing more.
     */
    static Activity follow(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component, an implicit one, ends the walk since there is no class to
        // build, and the last activity built is returned.
        while (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Building with the intent lets the new activity read its extras as it would on a
                // device.
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // idle() without a duration runs only what is due now, not work posted with a delay.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    static void print(View view, String indent) {
        // An invisible or gone view is skipped with its whole subtree, so hidden texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the output is a flat list rather than a nested
                // tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
