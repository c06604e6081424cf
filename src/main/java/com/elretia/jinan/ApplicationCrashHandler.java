/*
 * Catches uncaught exceptions app-wide, reports them to Umeng analytics, shows an error toast and
 * then kills the process. init must run first: it saves the previous default handler, installs
 * this one and stores the context that the reporting thread dereferences.
 */
package com.elretia.jinan;

import android.content.Context;
import android.os.Looper;

import com.elretia.commonlibrary.utils.ToastTools;
import com.umeng.analytics.MobclickAgent;

/**
 * Crash 上报使用友盟统计
 *
 */
public class ApplicationCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtExceptionHandler";
    private static ApplicationCrashHandler reportCrashBug = null;
    
    public static ApplicationCrashHandler getInstance(){
        if( reportCrashBug == null ){
            reportCrashBug = new ApplicationCrashHandler();
        }
        return reportCrashBug;
    }
    
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context context;

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // handleException always returns true, so the previous handler is never called and the
        // delayed kill below always runs.
        if (! handleException(throwable) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives handleException's report and toast time to finish before the process ends.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    afterDealCrash(throwable);
                }
            }).start();
        }
    }

    private synchronized void afterDealCrash( Throwable throwable ) {
        // Gives the analytics SDK its kill notification before the process is ended.
        MobclickAgent.onKillProcess(context);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
        System.gc();
    }

    /**
     * 挂掉前的处理
     * @param ex
     * @return
     */
    private boolean handleException(final Throwable ex) {
        // A null throwable skips reporting but is still treated as handled.
        if (ex != null) {
            ex.getLocalizedMessage();
            new Thread(){
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread, so this thread prepares one and
                    // then loops to keep itself alive while the toast shows, until the process
                    // kill ends it.
                    Looper.prepare();
                    MobclickAgent.reportError(context, ex);
                    ToastTools.showToast(context.getApplicationContext(),context.getResources().getString(R.string.error));
                    Looper.loop();
                }
            }.start();
        }
        return true;
    }

    public void init(Context context){
        this.context = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
