/*
 * Whenever it receives any broadcast, starts a Timer that sends an explicit broadcast to
 * PT_CheckRunningApplicationReceiver at once and then every 1000 ms. Each broadcast it receives
 * creates another repeating timer, and none of them is cancelled here.
 */
package com.brarivan.automaticclicker.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PT_StartupReceiver extends BroadcastReceiver {
    final int startupID = 1111111;
    static final String TAG = "SR";
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Timer timer = new Timer();
            final TimerTask asyncTask = new TimerTask() {
                @Override
                public void run() {
                    Intent myIntent =new Intent(context, PT_CheckRunningApplicationReceiver.class);
                    context.sendBroadcast(myIntent);
                }
            };

            // There is no delay before the first check, and the period is 1000 ms; fixed-rate
            // scheduling runs missed checks in a burst after a stall.
            timer.scheduleAtFixedRate(asyncTask, 0, 1000);
        } catch (Exception e) {
            // Scheduling failures are only logged, so no polling starts for that broadcast.
            Log.i(TAG, "Exception : " + e);
        }
    }
}
