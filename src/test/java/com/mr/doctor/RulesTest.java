/*
 * Unit checks of ConvertDate's conversions between date-string forms, epoch millis and Date, and
 * of TempData's fixed list of half-hour slots; no screen is opened.
 */
package com.mr.doctor;

import static org.junit.Assert.assertEquals;

import com.mr.utils.ConvertDate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;

public class RulesTest extends AppHost {

    @Test
    public void datesConvertBetweenTheirForms() {
        assertEquals("2026-01-05", ConvertDate.sameYMD("2026-1-5"));
        assertEquals("2026-01-05", ConvertDate.sameYMD("2026-01-05"));
        assertEquals("2026-01-05", ConvertDate.ddTOyy2("5-1-2026"));
        assertEquals("05-01-2026", ConvertDate.yyTOdd2("2026-01-05"));
        assertEquals("09:05 PM", ConvertDate.HHtohh("21:05:00"));

        Calendar midnight = Calendar.getInstance();
        // clear() drops the current time fields, so midnight is 00:00:00.000 local time on 5
        // January, the Date getDateFromYMD is expected to give.
        midnight.clear();
        midnight.set(2026, Calendar.JANUARY, 5);
        assertEquals(midnight.getTime(), ConvertDate.getDateFromYMD("2026-01-05"));
        String millis = "" + midnight.getTimeInMillis();
        assertEquals("2026-01-05", ConvertDate.MiliToYMD(millis));
        assertEquals("05-01-2026", ConvertDate.MiliToDMY(millis));
        assertEquals("", ConvertDate.MiliToDMY(""));
        // 09:30 PM is 21 * 60 + 30 = 1290 minutes, 77,400,000 ms past midnight.
        assertEquals(midnight.getTimeInMillis() + (21 * 60 + 30) * 60000L,
                ConvertDate.getDateFromYMDhm("2026-01-05 09:30 PM").getTime());
    }

    @Test
    public void slotsRunHalfHourlyFromEightToTen() {
        ArrayList<String> slots = TempData.getTimeSlot();
        // 08:00 to 22:00 is 14 hours, so 28 half-hours; slot 8 starts 4 hours after 08:00.
        assertEquals(28, slots.size());
        assertEquals("08:00 AM To 08:30 AM", slots.get(0));
        assertEquals("12:00 PM To 12:30 PM", slots.get(8));
        assertEquals("09:30 PM To 10:00 PM", slots.get(27));
    }
}
