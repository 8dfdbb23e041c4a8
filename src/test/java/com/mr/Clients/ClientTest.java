/*
 * Robolectric tests for the client side: launch routing, the home screen's note and settings, the
 * navigation drawer and its actions, the media list and the availability calendar. Each test seeds
 * documents with put, opens screens with open, and reads started activities and toasts through the
 * AppHost helpers. settle drives the drawer's slide to its end before its state is read.
 */
package com.mr.Clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mr.doctor.Admin_Login;
import com.mr.doctor.AppHost;
import com.mr.doctor.MainActivity;
import com.mr.doctor.R;
import com.mr.utils.MySession;
import com.mr.utils.URLString;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.List;

public class ClientTest extends AppHost {

    @Test
    public void mainActivityOpensHomeAndCloses() throws Exception {
        MainActivity main = open(MainActivity.class);
        // MainActivity sets the push server key as it starts.
        assertEquals("YOUR_FCM_SERVER_KEY", URLString.notificationKey);
        assertEquals(Home_Clients.class, started(main));
        // MainActivity finishes itself after launching Home_Clients, so Back from home does not
        // return to it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsTheNoteAndReadsSettings() {
        put("Notes", "1", "UIDNotes", "1", "DetailsNotes", "Closed on Friday", "DateTimeNotes", "x");
        // The home screen copies the note and the mute flag into MySession as well as showing the
        // note.
        put("Settings", "123", "UID", "123", "NotificationMute", "1");
        Home_Clients home = open(Home_Clients.class);
        TextView txtDoctor = home.findViewById(R.id.txtDoctor), txtNotes = home.findViewById(R.id.txtNotes);
        assertEquals("Welcome to Doctor Appointment App", txtDoctor.getText().toString());
        assertEquals("Closed on Friday", txtNotes.getText().toString());
        assertEquals(View.VISIBLE, txtNotes.getVisibility());
        assertEquals("Closed on Friday", MySession.get(home, "DetailsNotes"));
        assertEquals("1", MySession.get(home, "NotificationMute"));
    }

    @Test
    public void homeHidesAnEmptyNote() {
        Home_Clients home = open(Home_Clients.class);
        // With no Notes document the note view is hidden rather than shown empty.
        assertEquals(View.GONE, home.findViewById(R.id.txtNotes).getVisibility());
    }

    @Test
    public void menuIconTogglesTheDrawerAndBackClosesItFirst() {
        Home_Clients home = open(Home_Clients.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(home, R.id.imgBack);
        // The drawer animates, so its state is checked only after settle.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        click(home, R.id.imgBack);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The drawer is opened without animation; the first Back only closes it, and the second
        // finishes home.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        settle(drawer);
        assertFalse(home.isFinishing());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A destroyed home screen is no longer held by the drawer.
        Robolectric.buildActivity(Home_Clients.class).setup().pause().stop().destroy();
        // DrawerAction holds the activity in a static field, which destroy must clear so the
        // destroyed screen can be collected.
        assertNull(DrawerAction.mActivity);
    }

    /**
     * Runs the drawer's slide to its end, as the frames of a real screen would.
     */
    static void settle(DrawerLayout drawer) {
        // Each round lets queued work run and then moves the drawer's scroller one step with
        // computeScroll; the tests rely on 40 rounds to reach the end of the slide.
        for (int i = 0; i < 40; i++) {
            idle();
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerShowsTheAppAndItsActions() throws Exception {
        Home_Clients home = open(Home_Clients.class);
        // The drawer header shows the app name and its version.
        assertEquals("Doctor Appointment", ((TextView) home.findViewById(R.id.txtApp)).getText().toString());
        assertEquals("Version 1.0.14", ((TextView) home.findViewById(R.id.txtAppVersion)).getText().toString());

        click(home, R.id.layMShareApp);
        // Share goes through a chooser whose wrapped send intent carries text naming the app's
        // package.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.mr.doctor"));

        click(home, R.id.layMRateApp);
        // Rate opens the app's store page through the market scheme.
        assertEquals("market://details?id=com.mr.doctor", shadowOf(home).getNextStartedActivity().getDataString());

        click(home, R.id.layAdminArea);
        assertEquals(Admin_Login.class, started(home));
    }

    @Test
    public void rateFallsBackToTheWebWithoutAStore() {
        Home_Clients home = open(Home_Clients.class);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent. Only
        // the web page intent is registered, so the market intent fails and rateApp falls back to
        // the web page.
        shadowOf(home.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.mr.doctor"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        // rateApp takes no arguments, yet its intent is started from home, the screen DrawerAction
        // holds.
        DrawerAction.rateApp();
        assertEquals(web.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeCardsOpenTheirScreens() throws Exception {
        Home_Clients home = open(Home_Clients.class);
        click(home, R.id.layAppointment);
        assertEquals(AddAppointment_Direct.class, started(home));
        click(home, R.id.layMedia);
        assertEquals(Media_List.class, started(home));
        click(home, R.id.layNotification);
        // The notification card opens the same store page as the rate action.
        assertEquals("market://details?id=com.mr.doctor", shadowOf(home).getNextStartedActivity().getDataString());
        click(home, R.id.layChat);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chat card also goes through a chooser, wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void mediaListShowsTheVideosAndOpensOne() {
        put("Media", "1", "UID", "1", "Title", "Healthy heart", "URL", "https://youtu.be/abc123", "DateTime", "x");
        Media_List media = open(Media_List.class);
        ListView list = media.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Healthy heart", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        // Tapping a row opens its stored URL with ACTION_VIEW.
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://youtu.be/abc123", view.getDataString());
    }

    @Test
    public void clientCalendarTogglesDaysAndPagesMonths() {
        MyAvailibility_Clients calendar = open(MyAvailibility_Clients.class);
        android.widget.GridView grid = calendar.findViewById(R.id.calendarView);
        int first = 0;
        // Only a cell whose Key_DayType is "2" is tapped, and the scan takes the first such cell
        // in the grid.
        while (!"2".equals(calendar.CalendarArray.get(first).get(MyAvailibility_Clients.Key_DayType))) {
            first++;
        }
        String date = calendar.CalendarArray.get(first).get(MyAvailibility_Clients.Key_Date);
        shadowOf(grid).performItemClick(first);
        // A tap adds the cell's date to ScheduleDateArray, sets Key_Events to "1" and gives the
        // cell the curv_main background; a second tap removes the date.
        assertTrue(calendar.ScheduleDateArray.contains(date));
        assertEquals("1", calendar.CalendarArray.get(first).get(MyAvailibility_Clients.Key_Events));
        View cell = grid.getAdapter().getView(first, null, grid);
        assertEquals(R.drawable.curv_main, shadowOf(cell.findViewById(R.id.layDay).getBackground()).getCreatedFromResId());
        shadowOf(grid).performItemClick(first);
        assertFalse(calendar.ScheduleDateArray.contains(date));

        String month = ((TextView) calendar.findViewById(R.id.txtCalanderMonth)).getText().toString();
        // holdTasks keeps the background work queued, so the next month is still being built when
        // the day is tapped.
        List<Runnable> held = holdTasks();
        click(calendar, R.id.imgNextMonth);
        // A tap while the next month is built toggles the day still shown.
        shadowOf(grid).performItemClick(first);
        assertTrue(calendar.ScheduleDateArray.contains(date));
        // Once the held work runs, the month label changes, and the previous-month arrow restores
        // the first label.
        runTasks(held);
        assertFalse(month.equals(((TextView) calendar.findViewById(R.id.txtCalanderMonth)).getText().toString()));
        click(calendar, R.id.imgPrevMonth);
        assertEquals(month, ((TextView) calendar.findViewById(R.id.txtCalanderMonth)).getText().toString());

        // Today as 31 January 2027: the next page is February.
        calendar.currentCalendar.set(2027, Calendar.JANUARY, 31);
        // month and year are set to match a calendar whose day field is 31. A lenient Calendar
        // rolls day 31 of February over into March, so the label shows that the step does not keep
        // that day.
        calendar.month = 1;
        calendar.year = 2027;
        click(calendar, R.id.imgNextMonth);
        assertEquals("February", ((TextView) calendar.findViewById(R.id.txtCalanderMonth)).getText().toString());
    }
}
