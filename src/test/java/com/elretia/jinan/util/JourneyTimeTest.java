/*
 * Checks the journey time helpers with the default time zone set to Asia/Shanghai and put back
 * after each test. L_TimeUtil converts between Dates and epoch-second strings and gives the local
 * day of a time; TimeUtil builds the local day's bounds and formats dates. Asia/Shanghai has no
 * daylight saving, so every day there is exactly 86,400 seconds long.
 */
package com.elretia.jinan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elretia.commonlibrary.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

/** Journey times: epoch-second strings (L_TimeUtil) and the day bounds of TimeUtil, in the phone's time zone. */
public class JourneyTimeTest {

    private static final long FEB17 = 1771257600L; // 2026-02-17 00:00 in China
    private TimeZone saved;

    @Before
    public void china() {
        // Kept so the zone change does not outlast this test.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void secondsAndDates() {
        // The 999 ms are dropped, since the result is whole seconds.
        assertEquals(FEB17, L_TimeUtil.getSecond(new Date(FEB17 * 1000 + 999)));
        assertEquals("1771257600", L_TimeUtil.getSecond_string(new Date(FEB17 * 1000)));
        assertEquals(FEB17 * 1000, L_TimeUtil.getSecondToDate("1771257600").getTime());
        // the calendar's key of a journey is its local day, not its UTC day
        assertEquals("2026-02-17", L_TimeUtil.getStrintToDateTime(String.valueOf(FEB17)).toString());
        // One second before local midnight belongs to the day before.
        assertEquals("2026-02-16", L_TimeUtil.getStrintToDateTime(String.valueOf(FEB17 - 1)).toString());
        // 8 hours 30 minutes after local midnight, e.g. FEB17 + 30600 seconds, prints as 08:30.
        assertEquals("2026/02/17 08:30", TimeUtil.dateToString(new Date((FEB17 + 8 * 3600 + 1800) * 1000), "yyyy/MM/dd HH:mm"));
    }

    @Test
    public void dayBounds() {
        // The month counts from zero, so 1 here is FEB17's month.
        assertEquals(FEB17 * 1000, TimeUtil.getPointDayTimeMillions(2026, 1, 17, 0, 0, 0));
        // Hour 24 rolls over to the next midnight, FEB17 + 86400 seconds.
        assertEquals((FEB17 + 86400) * 1000, TimeUtil.getPointDayTimeMillions(2026, 1, 17, 24, 0, 0));
        assertEquals(1798732800000L, TimeUtil.getPointDayTimeMillions(2026, 11, 31, 24, 0, 0));
        long start = TimeUtil.getTimeMillions(0, 0);
        long now = System.currentTimeMillis();
        assertTrue(start <= now && now < TimeUtil.getTimeMillions(24, 0));
        // Today's bounds are one full day apart, 86,400,000 ms.
        assertEquals(86400000L, TimeUtil.getTimeMillions(24, 0) - start);
        assertEquals("00:00", TimeUtil.dateToString(new Date(start), "HH:mm"));
    }
}
