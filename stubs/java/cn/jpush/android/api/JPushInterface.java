/* Stand-in for the JPush Android SDK's JPushInterface (the Android client is not served): init, the debug
 * switch and notification builders are logged; setAliasAndTags answers its callback afterwards (posted to the
 * main thread) with code 0 and the alias and tags it was given. No connection is made. */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName() + (debugMode ? " (debug)" : ""));
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        Log.d(TAG, "notification builder " + builderId + ": icon " + builder.statusBarDrawable
                + ", flags " + builder.notificationFlags + ", defaults " + builder.notificationDefaults);
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (debugMode) {
            Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
