/* Stand-in for the JPush Android SDK's BasicPushNotificationBuilder (not served): holds the notification
 * settings the app fills in (status bar icon, flags, defaults) for JPushInterface.setPushNotificationBuilder. */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
