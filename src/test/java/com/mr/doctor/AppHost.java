/*
 * Base class for the app's Robolectric tests. Before each test it empties the in-memory database
 * and starts one push server for the whole process, pointing the app's push URL at it. It also
 * makes AsyncTask work run on the calling thread and registers Picasso's content provider. Its
 * static helpers open activities, click views, answer date pickers and drive the slot dialog's
 * chip cloud. Each helper then advances the main looper a second, so posted work has run before
 * the test asserts. put and all write and read documents through the same Firestore calls the app
 * makes.
 */
package com.mr.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.TestDb;
import com.mr.utils.ConvertDate;
import com.mr.utils.URLString;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fcm.PushServer;

/**
 * The host's part for the tests: an empty database, the push stand-in on 127.0.0.1, Picasso's
 * provider, AsyncTasks run in place; and the few moves every job test makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Static so one server lives across every test class in the process; host() creates it only on
     * first use and after that only clears the messages it has recorded.
     */
    public static PushServer push;
    public final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void host() throws IOException {
        TestDb.clear();
        if (push == null) {
            push = new PushServer();
        }
        push.messages.clear();
        // Pointing the app's push URL at the local server each time keeps every push the app sends
        // inside the test, where push.messages holds it for assertions.
        URLString.pushURL = push.url();
        URLString.notificationKey = "";
        // With the executor running each task inline, an AsyncTask's background work finishes
        // inside execute(); holdTasks swaps this out and runTasks puts it back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mr.doctor.com.squareup.picasso");
        // TempData.Activity_Array is static, so it would carry over from the previous test unless
        // cleared here.
        TempData.Activity_Array.clear();
    }

    /**
     * Advancing the paused main looper by one second runs everything already posted plus anything
     * delayed up to a second, so toasts, dialogs and database callbacks are in place afterwards.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static <T extends Activity> T open(Class<T> type) {
        // setup() drives the activity through create, start and resume, and makes it visible; idle
        // then lets work posted during those steps finish.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * The class of the activity that this one started last, or null.
     */
    public static Class<?> started(Activity activity) throws ClassNotFoundException {
        // getNextStartedActivity consumes the recorded intent, so asking again does not return the
        // same one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /**
     * keysAndValues alternates keys and values: put("Leave", "x", "Date", "123") stores {Date=123}
     * under id x. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
     * non-String key throws ClassCastException; set replaces any document already under that id.
     */
    public void put(String collection, String id, Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        db.collection(collection).document(id).set(map);
    }

    public <T> List<T> all(String collection, Class<T> type) {
        List<T> list = new ArrayList<>();
        // getResult() is read at once, which relies on get() handing back an already completed
        // task.
        for (DocumentSnapshot document : db.collection(collection).get().getResult()) {
            list.add(document.toObject(type));
        }
        return list;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * "yyyy-MM-dd" of today plus days.
     */
    public static String day(int days) {
        // day(0) is today, day(1) tomorrow and day(-1) yesterday; Calendar rolls the month and
        // year over, so adding 1 on 31 January gives 1 February.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return ConvertDate.getDateToYMD(calendar.getTime());
    }

    public static String millis(String ymd) {
        // The date as epoch milliseconds in text, the form the Date fields of the documents seeded
        // in these tests take.
        return "" + ConvertDate.getDateFromYMD(ymd).getTime();
    }

    /**
     * Answers the date picker now showing with today plus days; what that starts waits for idle().
     */
    public static void answerPicker(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // MONTH is passed zero-based, the way DatePickerDialog reports it, and the view argument
        // is null since the listener is called directly. A latest dialog that is not a date picker
        // throws ClassCastException.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static void pickDay(int days) {
        answerPicker(days);
        idle();
    }

    /**
     * Holds back the background work of the AsyncTasks started from now on, as a busy pool would.
     */
    public static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        // Each task's background Runnable is added to the returned list instead of run, and
        // nothing runs until runTasks.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    public static void runTasks(List<Runnable> held) {
        // Restoring inline execution first makes tasks started by the held ones run at once.
        // Otherwise they would be added to the list being iterated and throw
        // ConcurrentModificationException.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : held) {
            task.run();
        }
        idle();
    }

    /**
     * The last slot dialog shown (a progress dialog may have come after it).
     */
    public static Dialog slotDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walking back from the newest shown dialog, the first one holding a chip cloud is
        // returned, skipping a progress dialog opened on top. With none, null is returned and
        // chips() throws NullPointerException.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.chip_cloud) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static ChipCloud chips() {
        return slotDialog().findViewById(R.id.chip_cloud);
    }

    public static List<String> chipTexts() {
        List<String> texts = new ArrayList<>();
        ChipCloud cloud = chips();
        for (int i = 0; i < cloud.getChildCount(); i++) {
            // The cast relies on every child being a TextView, which holds for chips made by
            // addChip.
            texts.add(((android.widget.TextView) cloud.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    public static void tapChip(int index) {
        View chip = chips().getChildAt(index);
        chip.performClick();
        idle();
    }
}
