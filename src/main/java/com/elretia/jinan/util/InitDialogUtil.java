/*
 * A non-cancelable horizontal progress dialog and one shared callback tie the per-month requests
 * together. Each returned month raises a counter, and the last one stores a per-user flag and
 * closes the dialog. isInited reads that flag, so callers check it before calling showProgressBar.
 */
package com.elretia.jinan.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.task.GetJourneyListTask;
import com.elretia.jinan.task.IGetInformationProgress;

import java.util.Calendar;

/**
 * 用户在本机第一次进入主界面时的初始化: 逐月下载服务器上的行程存入本地库 (当前月及前后各 MONTHS_AROUND 个月),
 * 进度条显示已返回的月数; 全部返回后记下该用户已初始化, 再回调 finishInitTask.
 */
public class InitDialogUtil {

    /**
     * With 6, total is 6 * 2 + 1 = 13 requests: six months back, the current month, and six months
     * ahead.
     */
    private static final int MONTHS_AROUND = 6;

    private Context mContext;
    private GlobalApplication globalApplication;

    public interface FinishInitTask {
        void finishInitTask();
    }

    public InitDialogUtil(Context mContext, GlobalApplication globalApplication) {
        this.mContext = mContext;
        this.globalApplication = globalApplication;
    }

    private String getInitKey() {
        // The key is built from the uid so each account on the device is initialized once; a
        // logged-in user must be set in globalApplication.
        return "journeyInited_" + globalApplication.getUserInfo().getUid();
    }

    public boolean isInited() {
        return PreferencesUtils.getBoolean(mContext, getInitKey());
    }

    public void showProgressBar(final FinishInitTask finishInitTask) {
        final int total = MONTHS_AROUND * 2 + 1;
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(mContext.getString(R.string.init_journey_sync));
        dialog.setMax(total);
        dialog.setCancelable(false);
        dialog.show();

        // GetJourneyListTask.updateUI 在主线程回调, 每返回一个月进度加一
        IGetInformationProgress progress = new IGetInformationProgress() {
            // One counter is shared by all 13 requests; requesttype is not read, so any returned
            // request counts.
            private int finished = 0;

            @Override
            public void dealUi(int requesttype) {
                finished++;
                dialog.setProgress(finished);
                // The flag is written only after every month has returned; the dialog cannot be
                // cancelled, so it stays open until then.
                if (finished == total) {
                    PreferencesUtils.putBoolean(mContext, getInitKey(), true);
                    dialog.dismiss();
                    finishInitTask.finishInitTask();
                }
            }
        };
        Calendar month = Calendar.getInstance();
        // Moving to day 1 before adding months keeps every step on the 1st; from Aug 31, going
        // back 6 months would clamp to Feb 28, and every later month would then stay on the 28th.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -MONTHS_AROUND);
        for (int i = 0; i < total; i++) {
            new ServiceTask(new GetJourneyListTask(month.getTime(), mContext, globalApplication, progress));
            month.add(Calendar.MONTH, 1);
        }
    }
}
