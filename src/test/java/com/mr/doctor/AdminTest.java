/*
 * Robolectric tests for the admin screens: splash routing by the stored login, login checks, the
 * home cards, notes, media, the admin list, notifications and settings. Small helpers read list
 * rows through the adapter, press an alert's positive button, and find and set a TimePicker in the
 * latest dialog. Data is seeded with put and read back with all or through db.
 */
package com.mr.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.firestore.DocumentSnapshot;
import com.mr.Clients.Home_Clients;
import com.mr.utils.MySession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AdminTest extends AppHost {

    /**
     * The cast fails if the latest dialog is not an AlertDialog; idle() then runs the work the
     * button started before the caller asserts.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Builds a new row view from the adapter on each call, as no convertView is passed, so two
     * calls give two separate views.
     */
    static View row(android.app.Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(android.app.Activity screen) {
        return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void splashRoutesByTheStoredLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdminSplash splash = open(AdminSplash.class);
        // With no stored login, the splash goes to Admin_Login and finishes.
        assertEquals(Admin_Login.class, started(splash));
        assertTrue(splash.isFinishing());
        MySession.set(app, "7", "UID");
        MySession.set(app, "1", "StayLogin");
        // A UID with StayLogin "1" skips login, while StayLogin "0" sends the user back to login
        // even though the UID is kept.
        assertEquals(Home_admin.class, started(open(AdminSplash.class)));
        MySession.set(app, "0", "StayLogin");
        assertEquals(Admin_Login.class, started(open(AdminSplash.class)));
    }

    @Test
    public void loginChecksFieldsAccountAndActiveFlag() throws Exception {
        // Two accounts share a password: one is active, the other has IsActive "0".
        put("Admin", "7", "UID", "7", "Username", "doc", "Password", "pw", "IsActive", "1", "AccessToken", "tok");
        put("Admin", "8", "UID", "8", "Username", "old", "Password", "pw", "IsActive", "0", "AccessToken", "");
        Admin_Login login = open(Admin_Login.class);
        // The checks run in the order empty username, empty password, wrong password, inactive
        // account; an inactive account gets its own toast and stays on the login screen.
        click(login, R.id.layLogin);
        assertEquals(login.getString(R.string.eUsername), "" + ((EditText) login.findViewById(R.id.edUsername)).getError());
        ((EditText) login.findViewById(R.id.edUsername)).setText("doc");
        click(login, R.id.layLogin);
        assertEquals(login.getString(R.string.ePassword), "" + ((EditText) login.findViewById(R.id.edPassword)).getError());
        ((EditText) login.findViewById(R.id.edPassword)).setText("wrong");
        click(login, R.id.layLogin);
        assertEquals(login.getString(R.string.txtLoginFailed), toast());
        ((EditText) login.findViewById(R.id.edUsername)).setText("old");
        ((EditText) login.findViewById(R.id.edPassword)).setText("pw");
        click(login, R.id.layLogin);
        assertEquals(login.getString(R.string.txtNotActive), toast());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.edUsername)).setText("doc");
        ((CheckBox) login.findViewById(R.id.chkStayLogin)).setChecked(true);
        // A valid, active login stores the UID, the account's AccessToken and, because the box is
        // ticked, StayLogin "1", then finishes.
        click(login, R.id.layLogin);
        assertEquals(Home_admin.class, started(login));
        assertTrue(login.isFinishing());
        assertEquals("7", MySession.get(login, "UID"));
        assertEquals("tok", MySession.getAccessToken(login));
        assertEquals("1", MySession.get(login, "StayLogin"));
    }

    @Test
    public void homeAdminCardsOpenTheirScreens() throws Exception {
        Home_admin home = open(Home_admin.class);
        assertEquals("Welcome, Doctor", ((TextView) home.findViewById(R.id.txtDoctor)).getText().toString());
        // The send-notification card is hidden, yet clicking it still opens Notification_list.
        assertEquals(View.GONE, home.findViewById(R.id.laySendNotification).getVisibility());
        int[] cards = {R.id.layMyAvailability, R.id.layAppointmentList, R.id.laySendNotes, R.id.layAddMedia,
                R.id.layAdminList, R.id.laySendNotification, R.id.imgSettings};
        Class<?>[] screens = {MyAvailibility.class, Appointment_List.class, Send_Notes.class, AddMedia.class,
                AdminList.class, Notification_list.class, Admin_Settings.class};
        // Each card in cards opens the screen at the same index in screens.
        for (int i = 0; i < cards.length; i++) {
            click(home, cards[i]);
            assertEquals(screens[i], started(home));
        }
        click(home, R.id.imgBack);
        // imgBack finishes home rather than opening another screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void noteIsWrittenOnceAndShownToClients() {
        Send_Notes notes = open(Send_Notes.class);
        click(notes, R.id.laySend);
        // An empty note is refused with an error on the field.
        assertEquals(notes.getString(R.string.eNotiDetails), "" + ((EditText) notes.findViewById(R.id.edDetails)).getError());
        ((EditText) notes.findViewById(R.id.edDetails)).setText("Old note");
        click(notes, R.id.laySend);
        // A second note sent from a new screen replaces the first: one Notes document remains, and
        // it holds the newer text.
        notes = open(Send_Notes.class);
        ((EditText) notes.findViewById(R.id.edDetails)).setText("Closed on Friday");
        click(notes, R.id.laySend);
        // The screen finishes after a successful send.
        assertTrue(notes.isFinishing());
        List<Notes_Class> all = all("Notes", Notes_Class.class);
        assertEquals(1, all.size());
        assertEquals("Closed on Friday", all.get(0).DetailsNotes);
        Home_Clients home = open(Home_Clients.class);
        assertEquals("Closed on Friday", ((TextView) home.findViewById(R.id.txtNotes)).getText().toString());
    }

    @Test
    public void mediaIsAddedEditedAndDeleted() {
        AddMedia media = open(AddMedia.class);
        click(media, R.id.imgRight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.layAdd);
        // The title is checked first, then the URL, which the dialog takes in edDetails.
        assertEquals(media.getString(R.string.eNotiTitle), "" + ((EditText) dialog.findViewById(R.id.edTitle)).getError());
        ((EditText) dialog.findViewById(R.id.edTitle)).setText("Healthy heart");
        click(dialog, R.id.layAdd);
        assertEquals(media.getString(R.string.eURL), "" + ((EditText) dialog.findViewById(R.id.edDetails)).getError());
        ((EditText) dialog.findViewById(R.id.edDetails)).setText("https://youtu.be/abc123");
        click(dialog, R.id.layAdd);
        // A saved entry shows a success toast and appears as the first row.
        assertEquals(media.getString(R.string.txtSuccAddedd), toast());
        assertEquals(1, rows(media));
        assertEquals("Healthy heart", text(row(media, 0), R.id.txtTitle));

        row(media, 0).findViewById(R.id.imgEdit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Editing reopens the dialog already filled with the stored URL.
        assertEquals("https://youtu.be/abc123", ((EditText) dialog.findViewById(R.id.edDetails)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edTitle)).setText("Strong heart");
        click(dialog, R.id.layAdd);
        List<Media> all = all("Media", Media.class);
        // Saving the edit updates the same document instead of adding a new one.
        assertEquals(1, all.size());
        assertEquals("Strong heart", all.get(0).Title);
        assertEquals(media.getString(R.string.txtSuccessfullyUpdated), toast());

        row(media, 0).findViewById(R.id.imgDelete).performClick();
        // Delete asks first; after confirming, both the document and its row are gone.
        confirm();
        assertTrue(all("Media", Media.class).isEmpty());
        assertEquals(0, rows(media));
    }

    @Test
    public void adminsAreListedAndAdded() {
        put("Admin", "7", "UID", "7", "Username", "doc", "Password", "pw", "IsActive", "1", "AccessToken", "");
        AdminList admins = open(AdminList.class);
        assertEquals(1, rows(admins));
        // Each admin row shows its username in android.R.id.text1.
        assertEquals("doc", text(row(admins, 0), android.R.id.text1));
        click(admins, R.id.imgRight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edTitle)).setText("nurse");
        // Only the username is filled; the add dialog reuses edTitle for the username and
        // edDetails for the password, so the password error is expected.
        click(dialog, R.id.layAdd);
        assertEquals(admins.getString(R.string.ePassword), "" + ((EditText) dialog.findViewById(R.id.edDetails)).getError());
        ((EditText) dialog.findViewById(R.id.edDetails)).setText("secret");
        click(dialog, R.id.layAdd);
        assertEquals(2, rows(admins));
        DocumentSnapshot nurse = db.collection("Admin").whereEqualTo("Username", "nurse").get().getResult().iterator().next();
        // A new admin starts active, and its UID matches the id of its own document.
        assertEquals("1", nurse.toObject(Admin.class).IsActive);
        assertEquals(nurse.getId(), nurse.toObject(Admin.class).UID);
    }

    @Test
    public void notificationsListNewestFirstAndAreDeleted() throws Exception {
        // The ids and UIDs are epoch millis; 1800000000000 is later than 1700000000000, so "New"
        // is listed first.
        put("Notification", "1700000000000", "UID", "1700000000000", "Title", "Old", "Details", "a", "DateTime", "x");
        put("Notification", "1800000000000", "UID", "1800000000000", "Title", "New", "Details", "b", "DateTime", "y");
        Notification_list list = open(Notification_list.class);
        assertEquals("New", text(row(list, 0), R.id.txtTitle));
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        confirm();
        // Deleting the top row with confirm leaves only "Old".
        assertEquals(1, rows(list));
        assertEquals("Old", all("Notification", Notification_Class.class).get(0).Title);
        click(list, R.id.imgRight);
        assertEquals(Send_Notification.class, started(list));
    }

    @Test
    public void notificationIsStoredThenPushedToUsers() {
        open(AdminSplash.class);
        Send_Notification send = open(Send_Notification.class);
        click(send, R.id.laySend);
        assertEquals(send.getString(R.string.eNotiTitle), "" + ((EditText) send.findViewById(R.id.edTitle)).getError());
        ((EditText) send.findViewById(R.id.edTitle)).setText("Holiday \\o/");
        click(send, R.id.laySend);
        assertEquals(send.getString(R.string.eNotiDetails), "" + ((EditText) send.findViewById(R.id.edDetails)).getError());
        shadowOf(send).setCurrentFocus(((EditText) send.findViewById(R.id.edDetails)));
        ((EditText) send.findViewById(R.id.edDetails)).setText("Closed on Friday\nशुक्रवार को बंद");
        // The title's backslash and the details' newline and non-Latin text must all reach the
        // push unchanged, so the request body has to escape them.
        click(send, R.id.laySend);
        // The notification is stored, then exactly one push goes to the user topic and the screen
        // finishes.
        assertEquals("Holiday \\o/", all("Notification", Notification_Class.class).get(0).Title);
        assertEquals(1, push.messages.size());
        assertEquals("/topics/UserNotification", push.messages.get(0).to);
        assertEquals("Holiday \\o/", push.messages.get(0).title);
        assertEquals("Closed on Friday\nशुक्रवार को बंद", push.messages.get(0).body);
        assertTrue(send.isFinishing());
    }

    @Test
    public void failedPushShowsOops() {
        open(AdminSplash.class);
        // The push address now points at a local port where the connection fails, so the post
        // fails, the screen shows txtOops and it stays open.
        com.mr.utils.URLString.pushURL = "http://127.0.0.1:1/fcm/send";
        Send_Notification send = open(Send_Notification.class);
        ((EditText) send.findViewById(R.id.edTitle)).setText("Holiday");
        shadowOf(send).setCurrentFocus(((EditText) send.findViewById(R.id.edDetails)));
        shadowOf(send).setCurrentFocus(((EditText) send.findViewById(R.id.edDetails)));
        ((EditText) send.findViewById(R.id.edDetails)).setText("Closed on Friday");
        click(send, R.id.laySend);
        assertEquals(send.getString(R.string.txtOops), toast());
        assertFalse(send.isFinishing());
    }

    /**
     * Searches the view tree depth-first for the first TimePicker and returns null when there is
     * none.
     */
    static TimePicker timePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = timePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The hour is on the 24-hour clock, so 21 means 9 PM; minutes are set to 0 and the choice is
     * confirmed with the positive button.
     */
    static void pickTime(int hour) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = timePicker(dialog.getWindow().getDecorView());
        picker.setHour(hour);
        picker.setMinute(0);
        confirm();
    }

    @Test
    public void settingsLoadSaveMuteAndKeepTimesInOrder() {
        // A stored NotificationMute of "1" shows as a ticked box.
        put("Settings", "123", "UID", "123", "NotificationMute", "1");
        Admin_Settings settings = open(Admin_Settings.class);
        CheckBox mute = settings.findViewById(R.id.chkNotification);
        assertTrue(mute.isChecked());
        // With no stored hours, the opening time shows 09:00 AM.
        assertEquals("09:00 AM", ((TextView) settings.findViewById(R.id.txtOpenTime)).getText().toString());
        mute.performClick();
        idle();
        // Unticking writes "0" both to the Settings document and to MySession.
        assertEquals("0", all("Settings", Settings.class).get(0).NotificationMute);
        assertEquals("0", MySession.get(settings, "NotificationMute"));

        click(settings, R.id.layOpenTime);
        // 21 as the opening hour is refused with txtStartLesEnd, and 8 as the closing hour with
        // txtEndGreaterStart, each compared against the other saved time.
        pickTime(21);
        assertEquals(settings.getString(R.string.txtStartLesEnd), toast());
        click(settings, R.id.layCloseTime);
        pickTime(8);
        assertEquals(settings.getString(R.string.txtEndGreaterStart), toast());
        click(settings, R.id.layOpenTime);
        pickTime(10);
        // 10 as the opening hour is accepted and shown as 10:00 AM.
        assertEquals("10:00 AM", ((TextView) settings.findViewById(R.id.txtOpenTime)).getText().toString());
        click(settings, R.id.chkSunday);
        // A new screen reloads the saved opening time and the Sunday box, which shows that both
        // were stored.
        settings = open(Admin_Settings.class);
        assertEquals("10:00 AM", ((TextView) settings.findViewById(R.id.txtOpenTime)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.chkSunday)).isChecked());
    }

    @Test
    public void logoutClearsTheSessionAndRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MySession.set(app, "7", "UID");
        // The session starts as an admin who chose to stay logged in.
        MySession.set(app, "1", "StayLogin");
        Home_admin home = open(Home_admin.class);
        Admin_Settings settings = open(Admin_Settings.class);
        click(settings, R.id.imgRight);
        // Confirming logout leaves UID and StayLogin reading as empty, finishes both open admin
        // screens and starts MainActivity.
        confirm();
        assertEquals("", MySession.get(app, "UID"));
        assertEquals("", MySession.get(app, "StayLogin"));
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class, started(settings));
    }
}
