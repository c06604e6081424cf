package com.elretia.commonlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化和时间点计算
 */
public class TimeUtil {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 格式化成 "yyyy-MM-dd"
     */
    public static String dateToStringDD(Date date) throws ParseException {
        return dateToString(date, "yyyy-MM-dd");
    }

    /**
     * 今天 hour:minute 的毫秒数; hour 为 24 时是明天零点.
     */
    public static long getTimeMillions(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 指定时间点的毫秒数, month 从 0 开始.
     */
    public static long getPointDayTimeMillions(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }
}
