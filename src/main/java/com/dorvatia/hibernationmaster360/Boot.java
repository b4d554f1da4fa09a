/*
 * Reacts to a broadcast by starting or stopping ScreenService according to the saved app_running
 * flag in the private prefs file, passing a first extra set to true either way.
 */
package com.dorvatia.hibernationmaster360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Boot extends BroadcastReceiver {
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs=context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Defaults to false, so with no saved flag the service is stopped rather than started.
        if (prefs.getBoolean("app_running", false)) {
            context.startService( new Intent( context, ScreenService.class )
                    .setAction("com.root.battery.saver.ScreenService")
                    .putExtra("first", true));
        } else {
            context.stopService( new Intent( context, ScreenService.class )
                    .setAction("com.root.battery.saver.ScreenService")
                    .putExtra("first", true));
        }
    }
}
