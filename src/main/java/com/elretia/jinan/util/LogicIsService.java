/*
 * Checks in two steps whether one of this app's services is running. First it resolves the action
 * to a service class declared in this package, then it looks for that component among the running
 * services.
 */
package com.elretia.jinan.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 判断本应用中响应某个 action 的后台服务是否正在运行
 */
public class LogicIsService {

    public static boolean isServiceRunning(Context context, String action) {
        String packageName = context.getPackageName();
        String className = null;
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(new Intent(action), 0);
        if (resolveInfos != null) {
            for (ResolveInfo info : resolveInfos) {
                if (packageName.equals(info.serviceInfo.packageName)) {
                    // Only the first matching service in this package is checked.
                    className = info.serviceInfo.name;
                    break;
                }
            }
        }
        if (className == null) {
            // No service in this package answers the action, so there is nothing to find running.
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName component = new ComponentName(packageName, className);
        // Integer.MAX_VALUE asks for every running service instead of a capped list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (component.equals(service.service)) {
                return true;
            }
        }
        return false;
    }
}
