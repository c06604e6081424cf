/* Stand-in for the Baidu auto-update SDK (not served): there is no update server, so uiUpdateAction finds no
 * newer version, shows nothing and tells the callback (posted to the main thread) that the check is complete. */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BDAutoUpdateSDK {

    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        Log.d("BDAutoUpdateSDK", "update check for " + context.getPackageName() + ": no newer version");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
