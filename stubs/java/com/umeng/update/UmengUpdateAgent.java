/* Stand-in for the Umeng update SDK's UmengUpdateAgent (not served): there is no update server, so a check
 * finds the installed version only and answers the listener (on the main thread) with status 1, "no update";
 * showUpdateDialog shows a plain dialog for a response that has an update. */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;
    private static boolean updateAutoPopup = true;

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void forceUpdate(final Context context) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        // 没有更新服务器：最新版本就是已安装的版本
        final UpdateResponse response = new UpdateResponse(false, installed, null, null);
        final UmengUpdateListener listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int status = response.hasUpdate ? STATUS_UPDATE : STATUS_NO_UPDATE;
                if (listener != null) {
                    listener.onUpdateReturned(status, response);
                }
                if (status == STATUS_UPDATE && updateAutoPopup) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        if (!response.hasUpdate) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
