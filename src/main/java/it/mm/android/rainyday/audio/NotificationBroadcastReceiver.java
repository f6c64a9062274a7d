package it.mm.android.rainyday.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification's pause/play and stop actions and hands each one on to the activity's
 * NotificationReceiver, which is registered for the same actions and does the work.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(intent.getAction()));
    }
}
