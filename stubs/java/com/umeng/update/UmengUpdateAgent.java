/* Stand-in for the Umeng update SDK's UmengUpdateAgent (not served): there is no update server, so a check
 * finds the installed version only and answers the listener (on the main thread) with status 1, "no update";
 * showUpdateDialog shows the version of the response it is given. */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** 没有新版本可弹，只记下设置 */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        Log.d("UmengUpdateAgent", "setUpdateAutoPopup " + autoPopup);
    }

    public static void forceUpdate(Context context) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        // 没有更新服务器：最新版本就是已安装的版本
        final UpdateResponse response = new UpdateResponse(installed);
        final UmengUpdateListener listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, response);
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
