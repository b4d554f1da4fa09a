/*
 * Test helpers for the Robolectric phone. install registers a package with a label, flags and
 * permissions all marked granted in the shadow package manager and gives it a gray icon.
 * shellCommands reads back, from the Robolectric log, the commands the root shell reported, so
 * tests can check what reached it.
 */
package com.dorvatia.hibernationmaster360;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Installs apps on the Robolectric phone and reads what the root shell was given. */
class Packages {

    /**
     * Permission to receive cloud push messages; MainActivityTest grants it to one app to see push
     * apps marked.
     */
    static final String PUSH = "com.google.android.c2dm.permission.RECEIVE";

    static void install(String packageName, String label, int flags, String... grantedPermissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.requestedPermissions = grantedPermissions;
        // One flag per requested permission, each set to granted, so both arrays stay the same
        // length.
        info.requestedPermissionsFlags = new int[grantedPermissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
    }

    /** The lines that the root shell reported as completed, in order. */
    static List<String> shellCommands() {
        List<String> commands = new ArrayList<String>();
        // Keeps entries under tag "EVENT" that start with the prefix and cuts it off with the
        // spaces around it, leaving a command such as "am force-stop com.example.chat".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EVENT"))
            if (item.msg.startsWith("sucess"))
                commands.add(item.msg.substring("sucess".length()).trim());
        return commands;
    }
}
