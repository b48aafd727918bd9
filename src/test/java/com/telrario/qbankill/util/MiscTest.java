/*
 * Tests Misc's date, duration and unique-id helpers against fixed dates. Tests that change the
 * default time zone rely on @After to restore it.
 */
package com.telrario.qbankill.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class MiscTest {

    /**
     * JUnit builds a new instance for each test, so this holds the zone the test started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dateFunctionsOthersBuildOn() {
        assertTrue(Misc.compareTime("2024-03-01 00:00:00", "2024-02-29 23:59:59"));
        assertFalse(Misc.compareTime("2024-02-29 23:59:59", "2024-03-01 00:00:00"));
        // The comparison is strict: equal times give false.
        assertFalse(Misc.compareTime("2024-03-01 10:00:00", "2024-03-01 10:00:00"));

        assertEquals(3, Misc.daysBetween("2024-02-27", "2024-03-01"));
        // The same date counts as 1, and 27 Feb to 1 Mar 2024 counts as 3.
        assertEquals(1, Misc.daysBetween("2024-02-27", "2024-02-27"));

        // Adding 2 days passes through 29 Feb 2024. The fields come out without zero padding.
        assertEquals("2024-3-1 23:5:9", Misc.getAddOneDayByDate("2024-02-28 23:05:09", 2));

        assertEquals("1:2:3", Misc.formatDuring(3723000L));
    }

    @Test
    public void dayCountsSpanningDaylightSavingChanges() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The clock changes fall inside these spans, so one day is 23 or 25 hours long, yet both
        // count 2.
        assertEquals(2, Misc.getDaysBetween("2024-03-09", "2024-03-11"));
        assertEquals(2, Misc.daysBetween("2024-03-09", "2024-03-11"));
        assertEquals(2, Misc.getDaysBetweenMax("2024-11-02", "2024-11-04"));
    }

    @Test
    public void afternoonTimeWithoutDashesIsOnThe24HourClock() {
        // A zone where it is now 15:xx local time.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Sets the default zone to an offset that puts local time in the 15:00 hour. If the UTC
        // hour is 3: (15-3+33)%24-9 = 12, giving UTC+12. If it is 20: (15-20+33)%24-9 = -5, giving
        // UTC-5. Offsets stay between -9 and +14 hours.
        TimeZone.setDefault(new SimpleTimeZone(((15 - utcHour + 33) % 24 - 9) * 3600000, "afternoon"));
        // Characters 8 and 9 are read as the hour, which must not appear as 03 on a 12-hour clock.
        assertTrue(Integer.parseInt(Misc.getFormatSystemDateTimeNoHeng().substring(8, 10)) >= 15);
    }

    @Test
    public void uniqStringsDifferWithinOneMillisecond() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            ids.add(Misc.getUniqString("a").toString());
        }
        assertEquals(1000, ids.size());
    }
}
