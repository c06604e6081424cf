/* Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served in this form): accepts the encryption
 * switch the app sets and logs it; nothing is sent anywhere. */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
        Log.d("AnalyticsConfig", "enableEncrypt " + enable);
    }
}
