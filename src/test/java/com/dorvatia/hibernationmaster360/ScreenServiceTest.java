/*
 * Checks the screen-off work of ScreenService and the helpers it calls. With the service created
 * and started, a screen-off broadcast must switch off locked wifi and force-stop locked apps
 * through the root shell, and screen-on must bring wifi back; after destroy the broadcasts change
 * nothing. The boot broadcast must start or stop the service by the app_running flag. WorkSettings
 * and WorkHibernation are also called directly to cover every locked radio and every locked app.
 */
package com.dorvatia.hibernationmaster360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receivers before the
     * asserts.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void lockApps(String... packageNames) {
        for (String packageName : packageNames) {
            Packages.install(packageName, packageName, 0);
            // A locked app has both keys: the bare package name for the lock and the "selector"
            // key for the mark.
            prefs.edit().putBoolean(packageName, true).putBoolean(packageName + "selector", true).commit();
        }
    }

    @Test
    public void screenOffSwitchesOffLockedRadiosAndStopsLockedAppsUntilScreenOn() {
        prefs.edit().putBoolean("Swifi", true).commit();
        wifi.setWifiEnabled(true);
        lockApps("com.example.chat");
        // create registers the screen receiver; startCommand passes flags 0 and start id 1.
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);

        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(prefs.getBoolean("wifi", false));
        // The force-stop goes through the root shell and is read back from the log.
        assertTrue(Packages.shellCommands().contains("am force-stop com.example.chat"));

        send(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());

        // destroy unregisters the receiver, so the next screen-off leaves wifi on.
        service.destroy();
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenTheAppRuns() {
        prefs.edit().putBoolean("app_running", true).commit();
        // The boot broadcast starts the service while app_running is true and stops it once the
        // flag is false.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(ScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        prefs.edit().putBoolean("app_running", false).commit();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(ScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenOffHandlesEveryLockedRadio() {
        prefs.edit().putBoolean("Swifi", true).putBoolean("Sbt", true).commit();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        bluetooth.enable();

        // Called directly, without the service, to cover wifi and bluetooth in one pass.
        WorkSettings.screenOff(app);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());

        WorkSettings.screenOn(app);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
    }

    @Test
    public void stopStopsEveryLockedAppAndOnlyThose() {
        lockApps("com.example.a", "com.example.b", "com.example.c");
        // Marked but not locked: it has the "selector" key only, so stop must leave it running.
        Packages.install("com.example.marked", "Marked", 0);
        prefs.edit().putBoolean("com.example.markedselector", true).commit();

        WorkHibernation.stop(app);

        for (String packageName : Arrays.asList("com.example.a", "com.example.b", "com.example.c"))
            assertTrue(packageName, Packages.shellCommands().contains("am force-stop " + packageName));
        assertFalse(Packages.shellCommands().contains("am force-stop com.example.marked"));
    }
}
