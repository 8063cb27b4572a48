package com.melrizo.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrizo.player.view.main.MainActivity;

/**
 * Starts the player when the device has booted, if autoplay is on.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Application.onCreate runs before any receiver, so getInstance() is set.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && App.getInstance().preferences.isAutoplay()) {
            // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
