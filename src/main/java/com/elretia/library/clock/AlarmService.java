/*
 * Handles start commands only, in two passes. With action 1 it stores the bean through Alarms and
 * schedules an RTC_WAKEUP alarm that restarts this service with action 2. With action 2 it reads
 * the stored bean, notifies and opens the detail screen, clears the store and broadcasts the
 * next-clock action inside the package. The stored state in Alarms links the two passes, because
 * the alert intent carries no data of its own.
 */
package com.elretia.library.clock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elretia.jinan.R;
import com.elretia.jinan.activity.JournerDetailActivity;

/**
 * 行程提醒服务（action com.elretia.library.clock.ALARM_ALERT）。
 * clock_action 为 1 时按 alarm_time 设定闹钟（同一时刻只有一个，新的替换旧的）；
 * 闹钟到时以 clock_action 2 回到本服务：通知并震动提醒，打开行程详情，清除闹钟后发出
 * com.elretia.nextclock.broadcast，由 ReBootBroadcast 设定下一个提醒。
 */
public class AlarmService extends Service {

    public static final int ACTION_SET = 1;
    public static final int ACTION_ALERT = 2;
    public static final String NEXT_CLOCK_ACTION = "com.elretia.nextclock.broadcast";
    /**
     * A fixed id, so a new alert replaces an earlier notification that is still showing.
     */
    private static final int NOTIFY_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing or unknown action reads as 0 here; it schedules nothing and just stops the
        // service.
        int action = intent.getIntExtra("clock_action", 0);
        if (action == ACTION_SET) {
            // If alarm_time is absent it defaults to 0, a time in the past, so AlarmManager fires
            // at once.
            AlarmBean bean = new AlarmBean(intent.getLongExtra("alarm_time", 0),
                    intent.getStringExtra("alarm_time_title"), intent.getStringExtra("alarm_time_id"));
            Alarms.saveAlarm(this, bean);
            Intent alert = new Intent(this, AlarmService.class);
            alert.putExtra("clock_action", ACTION_ALERT);
            // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent each time, so
            // a new set replaces the pending alarm instead of adding a second one.
            PendingIntent sender = PendingIntent.getService(this, 0, alert, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, bean.time, sender);
        } else if (action == ACTION_ALERT) {
            // Null means the alarm was cleared after it was scheduled; nothing is shown and no
            // broadcast is sent.
            AlarmBean bean = Alarms.getAlarm(this);
            if (bean != null) {
                alert(bean);
                // Cleared before the broadcast, so the receiver finds no current alarm and can
                // store the next one.
                Alarms.clearAlarm(this);
                Intent next = new Intent(NEXT_CLOCK_ACTION);
                // Limited to this app's package, so only its own receivers get the broadcast.
                next.setPackage(getPackageName());
                sendBroadcast(next);
            }
        }
        // stopSelf(startId) stops the service only if no newer start command has arrived since.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * 通知栏提醒并震动，同时打开该行程的详情
     */
    private void alert(AlarmBean bean) {
        // The same intent opens the detail screen now and backs a later tap on the notification.
        Intent detail = new Intent(this, JournerDetailActivity.class);
        detail.putExtra("alarm_id", bean.id);
        detail.putExtra("intent.extra.alarm", bean);
        detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, detail, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.clock_alert_title))
                .setContentText(bean.title)
                .setWhen(bean.time)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        // Sound and vibration defaults are added to the notification after it is built.
        n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        nm.notify(NOTIFY_ID, n);
        startActivity(detail);
    }
}
