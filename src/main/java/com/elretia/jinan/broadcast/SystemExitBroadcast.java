package com.elretia.jinan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

/**
 * Receiver that ends the whole process whenever its broadcast arrives. MobclickAgent.onKillProcess
 * has to run before System.exit(0), because nothing after exit runs.
 */
public class SystemExitBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MobclickAgent.onKillProcess(context);//保存友盟信息
        System.exit(0);//系统退出
    }


    class ThreadExit extends Thread{
        @Override
        public void run() {
            super.run();
        }
    }




}
