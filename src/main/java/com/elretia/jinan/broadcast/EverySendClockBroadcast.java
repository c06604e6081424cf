/*
 * Broadcast receiver whose onReceive takes no action on any intent it receives.
 */
package com.elretia.jinan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EverySendClockBroadcast extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
