package com.elretia.jinan.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The lunar date shown under the calendar, against dates of the published Chinese calendar. */
public class LunarCalendarTest {

    private static String lunar(int year, int month, int day) {
        LunarCalendar calendar = new LunarCalendar();
        String lunarDay = calendar.getLunarDate(year, month, day, true);
        return calendar.getLunarMonth() + lunarDay;
    }

    @Test
    public void knownDates() {
        assertEquals("正月初一", lunar(2026, 2, 17)); // 春节
        assertEquals("腊月廿九", lunar(2026, 2, 16)); // 除夕 of a 29-day 腊月
        assertEquals("正月三十", lunar(2026, 3, 18));
        assertEquals("正月初一", lunar(1900, 1, 31)); // the table's first day
        assertEquals("正月初十", lunar(2024, 2, 19));
        assertEquals("正月二十", lunar(2024, 2, 29));
        assertEquals("五月初五", lunar(2025, 5, 31)); // 端午
        assertEquals("八月十五", lunar(2025, 10, 6)); // 中秋
        assertEquals("冬月初九", lunar(2026, 12, 17));
    }

    @Test
    public void leapMonthFollowsItsMonth() {
        assertEquals("二月三十", lunar(2023, 3, 21));
        assertEquals("闰二月初一", lunar(2023, 3, 22));
        assertEquals("三月初一", lunar(2023, 4, 20));
        assertEquals("闰四月初一", lunar(2020, 5, 23));
        assertEquals("闰六月初一", lunar(2025, 7, 25));
        // the grid form names the month on its first day, and the day otherwise
        assertEquals("闰二月", new LunarCalendar().getLunarDate(2023, 3, 22, false));
        assertEquals("十五", new LunarCalendar().getLunarDate(2025, 10, 6, false));
    }
}
