/* Stand-in for the Umeng push SDK's Xiaomi channel (MiPushRegistar, not served): checkDevice answers from the
 * device maker (true only on Xiaomi), register logs the app id it was given; no connection is made. */
package com.umeng.message;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class MiPushRegistar {

    public static boolean checkDevice(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String appId, String appKey) {
        Log.d("MiPushRegistar", "register " + context.getPackageName() + " with MiPush app id " + appId);
    }
}
