/*
 * Robolectric tests of two screens on the shared database: the leave calendar MyAvailibility and
 * the appointment list Appointment_List. The calendar tests tap grid cells and read the state the
 * screen keeps in CalendarArray. They check the Leave documents written for full-day and partial
 * leave, for cancelling it, and the refusal of past days. The list tests seed Appointment
 * documents through appointment(), then check the date range, search, an edit with its validation
 * and push message, and deletion. Row, text and confirm helpers come from AdminTest.
 */
package com.mr.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mr.utils.ConvertDate;
import com.mr.utils.MySession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarAndListTest extends AppHost {

    static int firstDayOfMonth(MyAvailibility screen) {
        // Leading cells before day 1 have no Key_Date, so the first cell with one is day 1 of the
        // shown month; if no cell has a date, get runs off the end and throws.
        int position = 0;
        while (screen.CalendarArray.get(position).get(MyAvailibility.Key_Date) == null) {
            position++;
        }
        return position;
    }

    static HashMap<String, String> tapDay(MyAvailibility screen, int position) {
        // The shadow's item click calls the grid's item click listener; the same cell's map is
        // returned after idle so the caller sees its updated state.
        shadowOf((GridView) screen.findViewById(R.id.calendarView)).performItemClick(position);
        idle();
        return screen.CalendarArray.get(position);
    }

    @Test
    public void leaveCalendarSavesFullAndPartialLeaveAndCancelsIt() {
        MyAvailibility screen = open(MyAvailibility.class);
        String month = ((TextView) screen.findViewById(R.id.txtCalanderMonth)).getText().toString();
        click(screen, R.id.imgNextMonth);
        assertFalse(month.equals(((TextView) screen.findViewById(R.id.txtCalanderMonth)).getText().toString()));
        int first = firstDayOfMonth(screen);
        String date = screen.CalendarArray.get(first).get(MyAvailibility.Key_Date);

        tapDay(screen, first);
        // 28 chips, one per half-hour slot of TempData.getTimeSlot.
        assertEquals(28, chipTexts().size());
        click(slotDialog(), R.id.layFulDayLeave);
        List<Leave> leave = all("Leave", Leave.class);
        assertEquals(1, leave.size());
        // Full-day leave stores the date as millis with an empty Time list, and Key_IsFullDay "1"
        // marks the cell.
        assertEquals(millis(date), leave.get(0).Date);
        assertTrue(leave.get(0).Time.isEmpty());
        assertEquals("1", screen.CalendarArray.get(first).get(MyAvailibility.Key_IsFullDay));

        // Tapping a day already on full leave asks to cancel it; confirming deletes the document
        // and sets Key_Leave back to "0".
        tapDay(screen, first);
        AdminTest.confirm();
        assertTrue(all("Leave", Leave.class).isEmpty());
        assertEquals("0", screen.CalendarArray.get(first).get(MyAvailibility.Key_Leave));

        tapDay(screen, first + 1);
        Dialog slots = slotDialog();
        tapChip(0);
        // Tapping chip 0 leaves 27 slots in Time without the first one, and Key_IsFullDay "2"
        // marks a partial day.
        click(slots, R.id.layPartialLeave);
        ArrayList<String> open = all("Leave", Leave.class).get(0).Time;
        assertEquals(27, open.size());
        assertFalse(open.contains(TempData.getTimeSlot().get(0)));
        assertEquals("2", screen.CalendarArray.get(first + 1).get(MyAvailibility.Key_IsFullDay));

        // Unpicking every slot and then cancelling changes nothing.
        tapDay(screen, first + 1);
        for (int i = 1; i < 28; i++) {
            tapChip(i);
        }
        // cancel() dismisses without saving; paging away and back reloads the month, which must
        // still show the partial leave.
        slotDialog().cancel();
        click(screen, R.id.imgNextMonth);
        click(screen, R.id.imgPrevMonth);
        assertEquals("2", screen.CalendarArray.get(first + 1).get(MyAvailibility.Key_IsFullDay));

        // A fresh screen loads from the database, so this shows the partial leave was stored and
        // not only held in memory.
        screen = open(MyAvailibility.class);
        click(screen, R.id.imgNextMonth);
        assertEquals("2", screen.CalendarArray.get(first + 1).get(MyAvailibility.Key_IsFullDay));
    }

    @Test
    public void leaveCalendarRefusesPastDaysAndPagesFromThe31st() {
        MyAvailibility screen = open(MyAvailibility.class);
        // Day 1 of last month is in the past, so the tap gives the refusal toast instead of a slot
        // dialog.
        click(screen, R.id.imgPrevMonth);
        tapDay(screen, firstDayOfMonth(screen));
        assertEquals(screen.getString(R.string.txtDonotAllowPrevious), toast());

        // Today as 31 January 2027: the next page is February.
        screen._calendar.set(2027, Calendar.JANUARY, 31);
        // month is 1 here while Calendar.JANUARY is 0, so the screen counts months from 1.
        screen.month = 1;
        screen.year = 2027;
        click(screen, R.id.imgNextMonth);
        assertEquals("February", ((TextView) screen.findViewById(R.id.txtCalanderMonth)).getText().toString());
        // 1 February 2027 is a Monday: cell 0 is January's 31st, which opens nothing.
        Dialog shown = ShadowDialog.getLatestDialog();
        tapDay(screen, 0);
        // Comparing the latest dialog before and after the tap is how opening nothing is checked.
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    void appointment(String id, int days, String time, String name, String token) {
        // DateTime is the slot's start on that day in millis: "11:00 AM To 11:30 AM" on day(0)
        // parses "<day> 11:00 AM". UID and AccessToken both take token, so a push can be traced to
        // its appointment.
        String dateTime = "" + ConvertDate.getDateFromYMDhm(day(days) + " " + time.split(" To ")[0]).getTime();
        put("Appointment", id, "UID", token, "Name", name, "Details", "", "Mobile", "9876543210", "Time", time,
                "Date", millis(day(days)), "DateTime", dateTime, "AccessToken", token, "IsAllow", "1");
    }

    static String name(Appointment_List screen, int row) {
        return AdminTest.text(AdminTest.row(screen, row), R.id.txtName);
    }

    @Test
    public void appointmentListShowsTheRangeAndSearches() {
        appointment("a", 0, "11:00 AM To 11:30 AM", "Ravi", "tokA");
        appointment("b", 0, "09:00 AM To 09:30 AM", "Asha", "tokB");
        appointment("c", 1, "09:00 AM To 09:30 AM", "Mina", "tokC");
        Appointment_List list = open(Appointment_List.class);
        // Only today's two appointments show at first, and Asha's 09:00 comes before Ravi's 11:00
        // though Ravi's id a sorts first, so rows are not in id order.
        assertEquals(2, AdminTest.rows(list));
        assertEquals("Asha", name(list, 0));

        ((EditText) list.findViewById(R.id.edSearch)).setText("ra vi");
        idle();
        assertEquals(1, AdminTest.rows(list));
        assertEquals("Ravi", name(list, 0));
        ((EditText) list.findViewById(R.id.edSearch)).setText("");
        idle();

        click(list, R.id.layStartDate);
        // A start after the end (today) and an end before the start are each refused with a toast;
        // moving the end to tomorrow brings in all three.
        pickDay(1);
        assertEquals(list.getString(R.string.txtStartLesEnd), toast());
        click(list, R.id.layEndDate);
        pickDay(-1);
        assertEquals(list.getString(R.string.txtEndGreaterStart), toast());
        click(list, R.id.layEndDate);
        pickDay(1);
        assertEquals(3, AdminTest.rows(list));
    }

    @Test
    public void appointmentIsEditedWithChecksAndPushedThenDeleted() {
        open(AdminSplash.class);
        appointment("a", 0, "11:00 AM To 11:30 AM", "Ravi", "tokA");
        appointment("b", 0, "12:00 PM To 12:30 PM", "Ravi", "tokA");
        appointment("c", 1, "11:00 AM To 11:30 AM", "Mina", "tokC");
        Appointment_List list = open(Appointment_List.class);
        MySession.set(list, "tok-admin", Admin.Key_AccessToken);
        AdminTest.row(list, 0).findViewById(R.id.imgEdit).performClick();
        idle();
        // Moved to tomorrow, Ravi may not take Mina's 11:00.
        click(ShadowDialog.getLatestDialog(), R.id.layDate);
        pickDay(1);
        assertFalse(chipTexts().contains("11:00 AM To 11:30 AM"));
        AdminTest.row(list, 0).findViewById(R.id.imgEdit).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText edMobile = edit.findViewById(R.id.edMobile);
        edMobile.setText("12345");
        click(edit, R.id.layAdd);
        // A five-digit mobile is refused with the error set on the field itself.
        assertEquals(list.getString(R.string.eEnterMoblie), "" + edMobile.getError());
        edMobile.setText("9876500000");
        ((EditText) edit.findViewById(R.id.edName)).setText("Ravi K");
        // The push's task runs only after the reload has emptied the list shown.
        List<Runnable> held = holdTasks();
        // Holding the tasks lets the reload empty and refill the list before the push task runs.
        // The message goes to the appointment's own token tokA, not the admin's.
        click(edit, R.id.layAdd);
        runTasks(held);
        // get(0) is appointment a, since a query without orderBy lists documents by id.
        Appointment saved = all("Appointment", Appointment.class).get(0);
        assertEquals("Ravi K", saved.Name);
        assertEquals("9876500000", saved.Mobile);
        assertEquals("11:00 AM To 11:30 AM", saved.Time);
        assertEquals("tokA", saved.AccessToken);
        assertEquals("tokA", push.messages.get(0).to);
        assertEquals("Appointment Updated", push.messages.get(0).title);
        assertEquals("Ravi K", name(list, 0));

        // Row 1 is Ravi's 12:00 appointment; deleting it leaves a and c, and the search "ravi"
        // then finds only the edited "Ravi K", so the search ignores case.
        AdminTest.row(list, 1).findViewById(R.id.imgDelete).performClick();
        AdminTest.confirm();
        assertEquals(2, all("Appointment", Appointment.class).size());
        ((EditText) list.findViewById(R.id.edSearch)).setText("ravi");
        idle();
        assertEquals(1, AdminTest.rows(list));
        assertEquals("Ravi K", name(list, 0));
    }
}
