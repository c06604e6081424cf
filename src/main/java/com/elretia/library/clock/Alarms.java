/*
 * Keeps at most one alarm in the private "clock" preferences, under three keys. saveAlarm
 * overwrites all three. getAlarm treats the presence of the time key as "an alarm is set".
 * clearAlarm wipes the whole file. commit is synchronous, so the data is written when each call
 * returns.
 */
package com.elretia.library.clock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 把当前设定的闹钟存在 SharedPreferences "clock" 中（开机时 ReBootBroadcast 清空的就是它）
 */
public class Alarms {

    private static final String PREFS_NAME = "clock";
    private static final String KEY_TIME = "alarm_time";
    private static final String KEY_TITLE = "alarm_time_title";
    private static final String KEY_ID = "alarm_time_id";

    /**
     * @return 当前设定的闹钟，没有时返回 null
     */
    public static AlarmBean getAlarm(Context context) {
        SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only the time key is checked, so the title and id may still come back null.
        if (!share.contains(KEY_TIME)) {
            return null;
        }
        return new AlarmBean(share.getLong(KEY_TIME, 0), share.getString(KEY_TITLE, null), share.getString(KEY_ID, null));
    }

    public static void saveAlarm(Context context, AlarmBean bean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_TIME, bean.time)
                .putString(KEY_TITLE, bean.title)
                .putString(KEY_ID, bean.id)
                .commit();
    }

    public static void clearAlarm(Context context) {
        // clear() removes every key in this preferences file, not only the three alarm keys.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
