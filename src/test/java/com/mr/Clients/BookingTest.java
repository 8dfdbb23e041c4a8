/*
 * Robolectric tests for the two booking screens. Each booking picks a day, taps a slot chip and
 * fills in the name and mobile, then checks the stored Appointment, the single admin push and the
 * layout changes. Leave and Appointment documents seeded with put decide which slots appear, and
 * fill and assertBooked are shared by both screens.
 */
package com.mr.Clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mr.doctor.AppHost;
import com.mr.doctor.Appointment;
import com.mr.doctor.MainActivity;
import com.mr.doctor.R;
import com.mr.utils.ConvertDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookingTest extends AppHost {

    /**
     * This is the slot that tapChip(2) selects on a free day, and the Time every booking test
     * expects to find stored.
     */
    static final String NINE = "09:00 AM To 09:30 AM";

    /**
     * Takes a Window so the same fields can be filled either in the direct screen's own window or
     * in the booking dialog's window.
     */
    static void fill(Window window, String name, String mobile) {
        ((EditText) window.findViewById(R.id.edName)).setText(name);
        ((EditText) window.findViewById(R.id.edMobile)).setText(mobile);
    }

    /**
     * Requires exactly one appointment and one push. Date must be the day's millis, DateTime the
     * epoch millis of the slot's start, and the push body the day as dd-MM-yyyy, two spaces, then
     * the slot.
     */
    void assertBooked(int days) {
        List<Appointment> booked = all("Appointment", Appointment.class);
        assertEquals(1, booked.size());
        Appointment appointment = booked.get(0);
        assertEquals(NINE, appointment.Time);
        assertEquals("Asha", appointment.Name);
        assertEquals(millis(day(days)), appointment.Date);
        assertEquals("" + ConvertDate.getDateFromYMDhm(day(days) + " 09:00 AM").getTime(), appointment.DateTime);
        assertEquals(1, push.messages.size());
        assertEquals("/topics/AdminNotification", push.messages.get(0).to);
        assertEquals("Appointment Added", push.messages.get(0).title);
        assertEquals(ConvertDate.yyTOdd2(day(days)) + "  " + NINE, push.messages.get(0).body);
    }

    @Test
    public void directBookingWritesPushesAndShowsTheAppointment() {
        // MainActivity runs first so that it has set URLString.notificationKey before the booking
        // sends its push.
        open(MainActivity.class);
        AddAppointment_Direct screen = open(AddAppointment_Direct.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layAddApp).getVisibility());
        click(screen, R.id.layDate);
        pickDay(1);
        // A free day with no leave and no bookings offers 28 slots.
        assertEquals(28, chipTexts().size());
        tapChip(2);
        fill(screen.getWindow(), "Asha", "9876543210");
        click(screen, R.id.layAdd);

        assertBooked(1);
        // After saving, the form is swapped for the booked details, and layUpdate swaps the form
        // back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layData).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layAddApp).getVisibility());
        assertEquals("Asha", ((TextView) screen.findViewById(R.id.txtName)).getText().toString());
        click(screen, R.id.layUpdate);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layAddApp).getVisibility());
    }

    @Test
    public void partialLeaveOffersOnlyItsSlotsLessThoseBooked() {
        // Partial leave lists only the open slots, here out of clock order; with 10:00 taken by
        // another UID, the offer is 09:00 then 10:30, sorted by time.
        put("Leave", millis(day(3)), "UID", millis(day(3)), "Date", millis(day(3)),
                "Time", new ArrayList<>(Arrays.asList("10:30 AM To 11:00 AM", NINE, "10:00 AM To 10:30 AM")));
        put("Appointment", "1_x", "UID", "x", "Date", millis(day(3)), "Time", "10:00 AM To 10:30 AM");
        AddAppointment_Direct screen = open(AddAppointment_Direct.class);
        click(screen, R.id.layDate);
        pickDay(3);
        assertEquals(Arrays.asList(NINE, "10:30 AM To 11:00 AM"), chipTexts());
    }

    @Test
    public void fullDayLeavePastDaysAndLeavingOfferNoSlot() {
        // An empty Time list marks the whole day as leave.
        put("Leave", millis(day(2)), "UID", millis(day(2)), "Date", millis(day(2)), "Time", new ArrayList<String>());
        AddAppointment_Direct screen = open(AddAppointment_Direct.class);
        click(screen, R.id.layDate);
        pickDay(2);
        assertEquals(screen.getString(R.string.txtNoappAvail), toast());
        // No slot dialog with a chip cloud is opened for that day.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.chip_cloud));
        click(screen, R.id.layDate);
        pickDay(-1);
        assertEquals(screen.getString(R.string.txtCannotAllowOlderDate), toast());

        // The user leaves while the slots of a free day are still being looked up.
        click(screen, R.id.layDate);
        answerPicker(1);
        screen.finish();
        idle();
        // No slot dialog may appear after finish and idle, because the lookup's answer arrives for
        // a screen that is already gone.
        assertNull(slotDialog());
    }

    @Test
    public void bookingChecksNameMobileAndSlot() {
        AddAppointment_Direct screen = open(AddAppointment_Direct.class);
        // The checks run in the order name, mobile, slot, and each failure stops the booking: a
        // five-digit mobile is refused, and nothing is stored.
        EditText edName = screen.findViewById(R.id.edName), edMobile = screen.findViewById(R.id.edMobile);
        fill(screen.getWindow(), "", "9876543210");
        click(screen, R.id.layAdd);
        assertEquals(screen.getString(R.string.eYourName), edName.getError().toString());
        fill(screen.getWindow(), "Asha", "98765");
        click(screen, R.id.layAdd);
        assertEquals(screen.getString(R.string.eEnterMoblie), edMobile.getError().toString());
        fill(screen.getWindow(), "Asha", "9876543210");
        click(screen, R.id.layAdd);
        assertEquals(screen.getString(R.string.txtNoTimeSelect), toast());
        assertTrue(all("Appointment", Appointment.class).isEmpty());
    }

    @Test
    public void listBookingAddsOneUpcomingAppointment() {
        open(MainActivity.class);
        AddAppointment screen = open(AddAppointment.class);
        // The intro shows while the list is still empty.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layIntro).getVisibility());
        click(screen, R.id.fabAdd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.layDate);
        pickDay(1);
        tapChip(2);
        fill(dialog.getWindow(), "Asha", "9876543210");
        click(dialog, R.id.layAdd);

        assertBooked(1);
        assertEquals(1, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.layIntro).getVisibility());
        // With an upcoming appointment already listed, a second add is refused with a toast.
        click(screen, R.id.fabAdd);
        assertEquals(screen.getString(R.string.txtCannotadd), toast());
    }
}
