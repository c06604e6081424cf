/*
 * Reschedules the alarm for the nearest journey. After a boot it first wipes the "clock"
 * preferences; then, for any intent received, it asks JourneyBeanDao for the most recent journey
 * and converts its clock value to epoch millis with L_TimeUtil.getSecondToDate. If Alarms.getAlarm
 * reports an existing alarm and that time has already passed, nothing is scheduled. Otherwise an
 * ALARM_ALERT request carrying AlarmService.ACTION_SET, the time, a title and the journey id is
 * sent to the service in this app's own package that handles that action.
 */
package com.elretia.jinan.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.util.L_TimeUtil;
import com.elretia.library.clock.AlarmBean;
import com.elretia.library.clock.AlarmService;
import com.elretia.library.clock.Alarms;

import java.util.List;

public class ReBootBroadcast extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent mAlarmSender;
    private JourneyBean journeyMode;
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {   //开机自启广播接收到
            // Clears every entry in the private "clock" preferences file on boot. commit() writes
            // synchronously before the journey lookup below runs.
            SharedPreferences share = context.getSharedPreferences("clock",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = share.edit();
            edit.clear();
            edit.commit();
        } else if (action.equals("com.elretia.nextclock.broadcast")) {   //闹钟到时广播
        }

        //根据行程表查询出最近的那个行程
        JourneyBeanDao journeyDao = JourneyBeanDao.getInstance(context);
        // This lookup runs for every action, not only boot. It also runs after the empty branch
        // for the custom clock broadcast.
        final JourneyBean  journeyModel = journeyDao.queryRecentJourneyBean();
        // Returns without starting any service when there is no journey or its clock string is
        // null or empty.
        if (journeyModel == null || journeyModel.getClock() == null || journeyModel.getClock().length() == 0){
            return;
        }
        boolean isGreat = false;
        // The past-time check only applies when a stored alarm exists. Example: a clock 10 s in
        // the past gives times = -10000, so isGreat becomes true and the method returns. With no
        // stored alarm, the time is sent to the service even if it has passed.
        AlarmBean bean = Alarms.getAlarm(context);
        if(bean != null) {
            long times = L_TimeUtil.getSecondToDate(journeyModel.getClock()).getTime() - System.currentTimeMillis();
            if (times < 0) {
                isGreat = true;
            }
            if(isGreat) {
                return;
            }
        }
        // Returns null when no service in this package handles the action, in which case nothing
        // is started.
        final Intent explicitIapIntent = getExplicitIapIntent("com.elretia.library.clock.ALARM_ALERT", context);
        if (explicitIapIntent != null){
            explicitIapIntent.putExtra("clock_action",AlarmService.ACTION_SET);
            explicitIapIntent.putExtra("alarm_time",L_TimeUtil.getSecondToDate(journeyModel.getClock()).getTime());
            // Title is the journey start time formatted as "HH:mm", a space, then the journey
            // title, for example "08:30 Meeting".
            explicitIapIntent.putExtra("alarm_time_title",
                    TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyModel.getStart_time()),"HH:mm")+" "+journeyModel.getTitle());
            explicitIapIntent.putExtra("alarm_time_id",journeyModel.getId());
            // Delivers the ACTION_SET request and its extras to the resolved alarm service.
            context.startService(explicitIapIntent);

        }
    }


    // 将隐式 action 解析为本应用内对应服务的显式 Intent，找不到时返回 null
    private  Intent getExplicitIapIntent(String actionString, Context context) {
        Intent explicitIapIntent = null;
        PackageManager pm =  context.getPackageManager();
        Intent implicitIntent = new Intent(actionString);
        // Flags 0 means no extra filtering; every service whose intent filter matches the action
        // is returned.
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent,0);
        // Returns null when nothing matches, so the caller can skip startService.
        if (resolveInfos == null || resolveInfos.size() == 0){
            return explicitIapIntent;
        }

        // Takes the first matching service whose package is this application's own package and
        // ignores matches from other apps. break stops at that first match.
        for (ResolveInfo serviceInfo : resolveInfos){
            String packageName = serviceInfo.serviceInfo.packageName;
            if (packageName.equals(context.getApplicationInfo().packageName)){
                String className = serviceInfo.serviceInfo.name;
                ComponentName componentName = new ComponentName(packageName,className);
                explicitIapIntent = new Intent();
                explicitIapIntent.setComponent(componentName);
                break;
            }
        }

        return explicitIapIntent;
    }

}
