/*
 * Drives MainActivity in Robolectric: the three lock panels, the percent total, each panel's
 * toggles, paging of marked apps, the rate and about dialogs and the limit toast. Test and app
 * share the "prefs" preferences file, and root-shell commands are read back through Packages.
 * Panel state kept in static fields survives between tests, so resetPanels clears it first.
 */
package com.dorvatia.hibernationmaster360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);

    /**
     * Only the applications panel's opt is cleared; aToggleThatWouldPassTheLimitIsRefused sets it
     * by hand.
     */
    @Before
    public void resetPanels() {
        // The panels keep their state in static fields, which outlive a test.
        viewHibernation.opt = 0;
    }

    /**
     * Each launch runs onCreate, which calls Dialog.show and sets app_running, so several launches
     * in one test add up, as the rate dialog test relies on.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The list holds cpu, divider, settings, divider, hibernate.
    private static View panel(Activity activity, int position) {
        // getChildAt indexes the laid-out rows, not adapter positions, so this needs all five rows
        // on screen at the @Config size.
        return ((ListView) activity.findViewById(R.id.list)).getChildAt(position);
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static int image(View panel, int id) {
        // getCreatedFromResId gives the resource the drawable was made from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageButton) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String percent(Activity activity) {
        // The percent view sits outside the list, so it is looked up from the window's decor view.
        return text(activity.getWindow().getDecorView(), R.id.percent);
    }

    @Test
    public void firstLaunchShowsThePanelsMarksPushAppsAndStartsTheService() {
        // Only Chat is granted the push permission, and only Chat is expected to be marked after
        // the first launch.
        Packages.install("com.example.chat", "Chat", 0, Packages.PUSH);
        Packages.install("com.example.notes", "Notes", 0);

        MainActivity activity = launch();

        assertEquals("0%", percent(activity));
        assertEquals("CPU HIBERNATION LOCK", text(panel(activity, 0), R.id.header));
        assertEquals("SETTINGS HIBERNATION LOCK", text(panel(activity, 2), R.id.header));
        assertEquals("APPLICATIONS HIBERNATION LOCK", text(panel(activity, 4), R.id.header));
        // Position 1 is a divider row; its text view must be shown.
        assertEquals(View.VISIBLE, panel(activity, 1).findViewById(R.id.text).getVisibility());
        assertTrue(prefs.getBoolean("com.example.chatselector", false));
        assertFalse(prefs.getBoolean("com.example.notesselector", false));
        assertEquals("Chat", text(panel(activity, 4), R.id.tv1));
        assertTrue(prefs.getBoolean("app_running", false));
        // getNextStartedService returns the first recorded service start.
        assertEquals(ScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cpuLockTogglesWritesTheGovernorAndRefreshesTheFrequency() {
        MainActivity activity = launch();
        View cpu = panel(activity, 0);

        // b3 turns the lock on and b2 turns it off; the CPU lock alone gives 33%, the most one
        // panel adds.
        cpu.findViewById(R.id.b3).performClick();
        assertTrue(prefs.getBoolean("cpuState", false));
        assertEquals(R.drawable.cpu_on1, image(cpu, R.id.b1));
        assertEquals(R.drawable.on_btn, image(cpu, R.id.b3));
        assertEquals("33%", percent(activity));

        cpu.findViewById(R.id.b2).performClick();
        assertFalse(prefs.getBoolean("cpuState", false));
        assertEquals(R.drawable.cpu_off1, image(cpu, R.id.b1));
        assertEquals("0%", percent(activity));
        // The default "crash" can never match the logged command, so the assert fails if no
        // governor was stored.
        String stock = "echo \"" + prefs.getString("defaultGovernor", "crash")
                + "\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
        assertTrue(Packages.shellCommands().contains(stock));

        // Advancing the looper one second runs the due refresh, after which b2 shows a frequency
        // ending in " Mhz".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(cpu, R.id.b2).endsWith(" Mhz"));

        String description = app.getResources().getStringArray(R.array.array)[2];
        // tt flips between the full third entry of R.array.array and its first 17 characters:
        // first click full, second click short.
        cpu.findViewById(R.id.tt).performClick();
        assertEquals(description, text(cpu, R.id.tt));
        cpu.findViewById(R.id.tt).performClick();
        assertEquals(description.substring(0, 17), text(cpu, R.id.tt));
    }

    @Test
    public void cpuWorkStoresTheGovernorThatTheFileHolds() throws Exception {
        File governor = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
        // Reads the governor file of the machine running the tests; when it is absent, work must
        // store an empty string.
        String current = governor.exists() ? new String(Files.readAllBytes(governor.toPath())).trim() : "";

        WorkCPU.work(app);

        assertEquals(current, prefs.getString("defaultGovernor", "crash"));
    }

    @Test
    public void settingsLockStoresEachToggle() {
        MainActivity activity = launch();
        View settings = panel(activity, 2);
        // The settings panel hides its third button.
        assertEquals(View.GONE, settings.findViewById(R.id.b3).getVisibility());

        settings.findViewById(R.id.b1).performClick();
        settings.findViewById(R.id.b4).performClick();

        assertTrue(prefs.getBoolean("Swifi", false));
        assertTrue(prefs.getBoolean("Ssync", false));
        assertFalse(prefs.getBoolean("Sbt", false));
        assertEquals(R.drawable.wifi_on, image(settings, R.id.b1));
        assertEquals(R.drawable.bt_off, image(settings, R.id.b2));
        assertEquals(R.drawable.sync_on, image(settings, R.id.b4));
        // Each settings toggle adds 8: wifi and sync on give 16%, and turning wifi off again
        // leaves 8%.
        assertEquals("16%", percent(activity));

        settings.findViewById(R.id.b1).performClick();
        assertFalse(prefs.getBoolean("Swifi", false));
        assertEquals("8%", percent(activity));
    }

    private void markApps(int count) {
        // A count of 1 keeps the next launch short of the count of 3 at which the rate dialog
        // shows on launch.
        prefs.edit().putInt("dialogCount", 1).commit();
        for (int i = 1; i <= count; i++) {
            Packages.install("com.example.app" + i, "App " + i, 0);
            // The "selector" key marks an app for the applications panel; the bare package key
            // holds its lock.
            prefs.edit().putBoolean("com.example.app" + i + "selector", true).commit();
        }
    }

    @Test
    public void applicationsLockPagesTheMarkedAppsAndLocksThem() {
        markApps(5);
        MainActivity activity = launch();
        View apps = panel(activity, 4);
        // Slots l1 to l4 make four apps a page, so five marked apps give two pages of 4 and 1.
        assertEquals("1/2", text(apps, R.id.currText));
        String first = text(apps, R.id.tv1);

        apps.findViewById(R.id.b1).performClick();
        // The package is rebuilt from the label "App N", since the test does not fix which app
        // lands in the first slot.
        String locked = "com.example.app" + first.substring("App ".length());
        assertTrue(prefs.getBoolean(locked, false));
        assertEquals(R.drawable.toggle_on, image(apps, R.id.b1));
        assertEquals(R.drawable.toggle_off, image(apps, R.id.b2));
        // Locking one app adds 8 to the total.
        assertEquals("8%", percent(activity));

        // Page 2 holds only the fifth app: l1 shown, l2 hidden.
        apps.findViewById(R.id.right).performClick();
        assertEquals("2/2", text(apps, R.id.currText));
        assertEquals(View.VISIBLE, apps.findViewById(R.id.l1).getVisibility());
        assertEquals(View.GONE, apps.findViewById(R.id.l2).getVisibility());

        apps.findViewById(R.id.settings).performClick();
        assertEquals(ListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagingWrapsAroundAFullLastPage() {
        // Eight apps fill both pages; left from page 1 wraps to 2/2 with l4 shown, and right from
        // there wraps back to 1/2.
        markApps(8);
        View apps = panel(launch(), 4);

        apps.findViewById(R.id.left).performClick();
        assertEquals("2/2", text(apps, R.id.currText));
        assertEquals(View.VISIBLE, apps.findViewById(R.id.l4).getVisibility());
        apps.findViewById(R.id.right).performClick();
        assertEquals("1/2", text(apps, R.id.currText));
    }

    @Test
    public void applicationsLockWithNoMarkedAppShowsAMessage() {
        View apps = panel(launch(), 4);

        // With no marked app only this message shows, and the slots and paging arrows are hidden.
        assertEquals("You have no battery drainging apps. installed", text(apps, R.id.pomText));
        assertEquals(View.GONE, apps.findViewById(R.id.l1).getVisibility());
        assertEquals(View.GONE, apps.findViewById(R.id.right).getVisibility());
    }

    @Test
    public void rateDialogShowsFromTheFourthLaunchUntilDeclined() {
        // Three launches stay below the threshold; the fourth shows the dialog.
        for (int i = 0; i < 3; i++)
            launch();
        assertNull(ShadowDialog.getLatestDialog());

        launch();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Declining stores 333 in dialogCount, after which a launch opens no new dialog and the
        // latest one stays the same.
        rate.findViewById(me.drakeet.materialdialog.R.id.btn_n).performClick();
        assertFalse(rate.isShowing());
        assertEquals(333, prefs.getInt("dialogCount", 0));

        launch();
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogYesOpensTheStorePage() {
        // A count of 3 makes this launch show the dialog.
        prefs.edit().putInt("dialogCount", 3).commit();
        MainActivity activity = launch();

        ShadowDialog.getLatestDialog().findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();

        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Agreeing also stores 333, so the dialog is not offered again.
        assertEquals(333, prefs.getInt("dialogCount", 0));
    }

    @Test
    public void aboutDialogOffersTheSupportEmail() {
        MainActivity activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        // A RoboMenu filled by hand lets the title be read; clickMenuItem then goes through
        // onOptionsItemSelected.
        activity.onCreateOptionsMenu(menu);
        assertEquals(app.getString(R.string.about), menu.getItem(0).getTitle());

        shadowOf(activity).clickMenuItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.problem).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser wrapping the SENDTO intent in EXTRA_INTENT; the mail
        // address is the data's scheme-specific part.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void aToggleThatWouldPassTheLimitIsRefused() {
        MainActivity activity = launch();
        // The panels together reach at most 99, so the total is set near the limit by hand.
        viewHibernation.opt = MainActivity.MAX - 5;

        // Wifi would add 8 to 95, making 103 above MAX of 100, so the toggle is refused: the key
        // stays false and the limit toast shows.
        panel(activity, 2).findViewById(R.id.b1).performClick();

        assertFalse(prefs.getBoolean("Swifi", false));
        assertEquals(app.getString(R.string.limit), ShadowToast.getTextOfLatestToast());
    }
}
