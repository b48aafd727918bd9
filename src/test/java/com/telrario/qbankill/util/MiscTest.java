package com.telrario.qbankill.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MiscTest {

    @Test
    public void dateFunctionsOthersBuildOn() {
        assertTrue(Misc.compareTime("2024-03-01 00:00:00", "2024-02-29 23:59:59"));
        assertFalse(Misc.compareTime("2024-02-29 23:59:59", "2024-03-01 00:00:00"));
        assertFalse(Misc.compareTime("2024-03-01 10:00:00", "2024-03-01 10:00:00"));

        assertEquals(3, Misc.daysBetween("2024-02-27", "2024-03-01"));
        assertEquals(1, Misc.daysBetween("2024-02-27", "2024-02-27"));

        assertEquals("2024-3-1 23:5:9", Misc.getAddOneDayByDate("2024-02-28 23:05:09", 2));

        assertEquals("1:2:3", Misc.formatDuring(3723000L));
    }
}
