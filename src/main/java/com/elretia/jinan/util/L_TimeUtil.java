package com.elretia.jinan.util;

import java.util.Date;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * 服务器和本地库里的时间 (start_time, end_time, clock, addtime) 都是秒数字符串, 这里负责与 Date 互转.
 */
public class L_TimeUtil {

    public static long getSecond(Date date) {
        return date.getTime() / 1000L;
    }

    public static String getSecond_string(Date date) {
        return String.valueOf(getSecond(date));
    }

    public static Date getSecondToDate(String second) {
        return new Date(Long.parseLong(second) * 1000L);
    }

    /**
     * 秒数转成只到"天"的 DateTime, toString 为 "YYYY-MM-DD", 与日历格子的 key 一致.
     */
    public static DateTime getStrintToDateTime(String second) {
        return DateTime.forInstant(Long.parseLong(second) * 1000L, TimeZone.getDefault())
                .truncate(DateTime.Unit.DAY);
    }
}
