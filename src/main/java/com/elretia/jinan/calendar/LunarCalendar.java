/*
 * Converts a Gregorian date into Chinese lunar day and month text. It counts days since the base
 * day, then walks forward through whole lunar years and then months, taking their lengths from the
 * per-year table. A year's length is its 12 regular months of 29 or 30 days plus the leap month
 * when there is one. getLunarDate stores the month name in an instance field that getLunarMonth
 * returns, so on one instance the two must be called in that order.
 */
package com.elretia.jinan.calendar;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历（1900-01-31 即农历1900年正月初一 至 2100年）
 */
public class LunarCalendar {

    /**
     * 1900-2100 每年的农历信息：
     * 低4位 = 闰月月份（0 为无闰月）；第5-16位（0x8000 起往右）= 1-12 月是否大月（30天）；
     * 第17位（0x10000）= 闰月是否大月。
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
            0x0d520                                                                                   // 2100
    };

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * toEpochDay divides by this; the result is exact because every calendar it builds sits at UTC
     * midnight.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** 1900-01-31，农历1900年正月初一 */
    private static final long BASE_DAY = toEpochDay(1900, 1, 31);

    /**
     * Starts empty, so getLunarMonth returns "" until getLunarDate has run once.
     */
    private String lunarMonth = "";

    /**
     * @param year  公历年
     * @param month 公历月（1-12）
     * @param day   公历日
     * @param isDay true 始终返回农历日（如"初一"）；false 时逢初一返回月名（如"正月"），用于日历格子
     * @return 农历日文字；之后 getLunarMonth() 返回同一天的农历月
     */
    public String getLunarDate(int year, int month, int day, boolean isDay) {
        // Days since lunar 1900 New Year, e.g. 1900-01-31 gives 0 and 1900-02-01 gives 1; the date
        // must be on or after the base day and its lunar year inside the table, which is indexed
        // by year - 1900.
        int offset = (int) (toEpochDay(year, month, day) - BASE_DAY);
        int lunarYear = 1900;
        int yearDays;
        // Whole lunar years are subtracted while the remainder still covers one, leaving offset as
        // the 0-based day within lunarYear.
        while (offset >= (yearDays = yearDays(lunarYear))) {
            offset -= yearDays;
            lunarYear++;
        }
        int leap = leapMonth(lunarYear);
        int lunarMonthNum = 1;
        boolean isLeap = false;
        while (true) {
            // The leap month follows its same-numbered month, so with leap = 4 the order is 1, 2,
            // 3, 4, leap 4, 5 and so on; leapDays is only read when isLeap is set, which needs
            // leap != 0.
            int monthDays = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonthNum);
            if (offset < monthDays) {
                break;
            }
            offset -= monthDays;
            // 闰月紧跟在同名的月份之后
            if (!isLeap && lunarMonthNum == leap) {
                isLeap = true;
            } else {
                isLeap = false;
                lunarMonthNum++;
            }
        }
        // offset is now the 0-based day within the month, so this gives 1 to 30.
        int lunarDay = offset + 1;
        // MONTH_NAMES is 0-based, so lunar month 11 gives 冬 and month 12 gives 腊.
        lunarMonth = (isLeap ? "闰" : "") + MONTH_NAMES[lunarMonthNum - 1] + "月";
        // With isDay false, the first day of a month shows the month name instead of 初一.
        if (!isDay && lunarDay == 1) {
            return lunarMonth;
        }
        return getChinaDayString(lunarDay);
    }

    /**
     * 最近一次 getLunarDate 那天的农历月，如"正月"、"闰四月"、"腊月"
     */
    public String getLunarMonth() {
        return lunarMonth;
    }

    private static String getChinaDayString(int day) {
        // 10, 20 and 30 need their own text because day % 10 - 1 would be -1.
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        String[] tens = {"初", "十", "廿"};
        // The prefix is chosen by day / 10: 3 gives 初三, 15 gives 十五 and 21 gives 廿一.
        return tens[day / 10] + DAY_UNITS[day % 10 - 1];
    }

    private static long toEpochDay(int year, int month, int day) {
        // A UTC calendar with cleared fields puts every date at midnight, so the difference
        // between two epoch days is an exact day count with no zone or daylight-saving shift.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / DAY_MILLIS;
    }

    private static int yearDays(int year) {
        int sum = 0;
        // Adds the 12 regular months, each 29 or 30 days.
        for (int month = 1; month <= 12; month++) {
            sum += monthDays(year, month);
        }
        return sum + leapDays(year);
    }

    private static int leapMonth(int year) {
        // The low 4 bits hold the month that the leap month follows; 0 means the year has no leap
        // month.
        return LUNAR_INFO[year - 1900] & 0xf;
    }

    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        // Bit 0x10000 gives the leap month's length and is only read when a leap month exists.
        return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        // Month 1 tests 0x8000 and month 12 tests 0x10; a set bit means 30 days.
        return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }
}
