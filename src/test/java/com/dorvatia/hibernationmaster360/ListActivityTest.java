/*
 * Checks the app chooser screen of ListActivity. Two apps are installed through Packages, one of
 * them flagged as a system app; after the list loads, the test expects user apps under the
 * installed-apps divider, then system apps under the system divider, and the app itself left out.
 * It then clicks the row button of one app twice and expects its "<package>selector" preference
 * and drawable to flip on and back off.
 */
package com.dorvatia.hibernationmaster360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void chooserListsUserThenSystemAppsAndFlipsTheirMark() throws InterruptedException {
        Packages.install("com.example.notes", "Notes", 0);
        // FLAG_SYSTEM is what puts this app in the section after the system-apps divider.
        Packages.install("com.example.settings", "System Settings", ApplicationInfo.FLAG_SYSTEM);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        View bar = activity.findViewById(R.id.marker_progress);
        // Sleeping in real time lets work on other threads finish, and idle() runs what it posted
        // to the main looper; the loop ends once the bar is GONE or after 250 rounds of 20 ms,
        // about 5 s.
        for (int i = 0; i < 250 && bar.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
        // Runs tasks queued after the bar was hidden before the ad view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.adView));

        ListView list = (ListView) activity.findViewById(R.id.list);
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 1);
        List<String> labels = new ArrayList<String>();
        List<String> packages = new ArrayList<String>();
        // Reads the adapter rather than the visible rows, so entries scrolled off screen are
        // counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((Apps) list.getAdapter().getItem(i)).text);
            packages.add(((Apps) list.getAdapter().getItem(i)).packageName);
        }
        assertFalse(packages.contains(activity.getPackageName()));
        // Divider entries carry their heading behind the "my_divider" prefix.
        assertEquals("my_divider" + activity.getString(R.string.instal_apps), labels.get(0));
        int systemDivider = labels.indexOf("my_divider" + activity.getString(R.string.system_apps));
        assertTrue(0 < labels.indexOf("Notes") && labels.indexOf("Notes") < systemDivider);
        assertTrue(systemDivider < labels.indexOf("System Settings"));

        int notes = labels.indexOf("Notes");
        // getView with a null convertView builds a fresh row for that position, so the click goes
        // to that row's own button.
        ImageButton button = (ImageButton) list.getAdapter().getView(notes, null, list).findViewById(R.id.button);
        button.performClick();
        SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);
        assertTrue(prefs.getBoolean("com.example.notesselector", false));
        assertEquals(R.drawable.on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // A default of true makes this pass only when false was actually stored.
        assertFalse(prefs.getBoolean("com.example.notesselector", true));
    }
}
