/*
 * Picks installed apps to stop and stops them. setFirstTime() marks candidate packages with a
 * "<package>selector" preference. getApps() returns packages whose plain "<package>" flag and
 * selector flag are both true. stop() walks that list from the static index curr, force-stopping
 * each app through the root shell when root is granted and otherwise asking ActivityManager to
 * kill its background processes.
 */
package com.dorvatia.hibernationmaster360;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class WorkHibernation{
    
    /**
     * Start index for stop(). It is static, so it lasts for the life of the process and is shared
     * by every call.
     */
    private static int curr=0;
    private static final int MAX=3;
    
    //Run a command in a root shell.
    private static void command(String command) {
    	try {
    		// The callbacks only log. Root and shell failures are printed and swallowed, so stop()
    		// goes on to the next app.
    		RootTools.getShell(true).add(new Command(0, new String[] { command }){

    			@Override
    			public void commandTerminated(int id, String reason) {
    				Log.e("EVENT", "terminated" + reason + "\n");
    			}

    			@Override
    			public void commandOutput(int id, String line) {
    				Log.e("EVENT", "output" + line + "\n");
    			}

    			@Override
    			public void commandCompleted(int id, int exitCode) {
    				Log.e("EVENT", "sucess" + command + "\n");
    			}}
    		);
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (TimeoutException e) {
    		e.printStackTrace();
    	} catch (RootDeniedException e) {
    		e.printStackTrace();
    	}
	}
    
    public static List<String> getApps(Context context) {//Return the marked apps
        SharedPreferences sharedPreference=context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        PackageManager pkm=context.getPackageManager();
        // The result follows PackageManager's order. Preference entries for packages that are no
        // longer installed are never returned.
        List<ApplicationInfo> packages =pkm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<String> apps=new ArrayList<String>();
        for(ApplicationInfo appInfo : packages) {
            // Both flags must be true, and a missing key counts as false. An app with only the
            // selector flag set by setFirstTime() is therefore left out.
            if(sharedPreference.getBoolean(appInfo.packageName, false) && sharedPreference.getBoolean(appInfo.packageName + "selector", false))
                apps.add(appInfo.packageName);
        }
        return apps;
    }
    
    //Check if can Receive Push Notifications. Used and Prioritary for Setup
    public static boolean hasPermission(String pname, PackageManager pm) {
        // The C2DM receive permission is the one held by apps that take push messages.
        int p = pm.checkPermission("com.google.android.c2dm.permission.RECEIVE", pname);
        return p == PackageManager.PERMISSION_GRANTED;
    }
    
    //Check if an App is running a service. Setup
    private static boolean isRunningService(String processName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 500 running services are scanned, and a match on process name is enough.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(500)) {
          if (service.process.equals(processName)) {
            return true;
          }
        }
        return false;
      }
    
    //Setup. Marks all the safe apps.
    public static void setFirstTime(Context context) {
        PackageManager pkm=context.getPackageManager();
        List<ApplicationInfo> packages =pkm.getInstalledApplications(PackageManager.GET_META_DATA);
        
        for(ApplicationInfo appInfo : packages) {
            // An app is marked if it is not a system app and is either another app with a running
            // service or holds the push permission. For example, a user app with no running
            // service but the push permission is marked, while a system app never is.
            if ((!((appInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0) && !appInfo.packageName.equals(context.getPackageName()) && WorkHibernation.isRunningService(appInfo.processName, context))
                || (hasPermission(appInfo.packageName, pkm) && !((appInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0))) {
                  SharedPreferences sharedPreference=context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor=sharedPreference.edit();
                  editor.putBoolean(appInfo.packageName+"selector",true);
                  // Each match is committed on its own. Selector flags are only ever set to true
                  // here, never cleared.
                  editor.commit();
            }
        }
    }
    
    public static void stop(Context c) {
        List<String> apps=getApps(c);
        ActivityManager mgr= (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
        // Wraps the start index when it lies past the end. With curr 5 and 3 apps it becomes 0.
        // With an empty list, size-1 is -1, curr becomes 0 and the loop does not run.
        if(curr>apps.size()-1) 
            curr=0;
        int i=curr;
        int count=0;
        
        for(; i<apps.size() ;i++) {
        	// Root access is checked for each app, so the choice between force-stop and
        	// killBackgroundProcesses is made per app.
        	if(!RootTools.isAccessGiven())
        		mgr.killBackgroundProcesses(apps.get(i));
        	else 
        		command("am force-stop " + apps.get(i));
        	Log.e("EVENT", "count:"+ count + ", i:" + ", size:" + apps.size() + ", curr" + curr + "\n");
                
            // When curr is the last index it is reset to 0, and the walk goes on to the last app.
            if(curr== apps.size() -1)
                curr=0;
            
            // Counts the apps handled in this call, and the count is only logged.
            count++;
        }
    }
}
