/*
 * Switches the governor of cpu0 between a power-saving choice and a saved default, depending on
 * the "cpuState" preference. work() is the entry point. On first use it stores the current
 * governor under the default key, then calls battery() or stock(). Both of those write a name into
 * scaling_governor through the RootTools root shell. currGov() and getGovs() read the sysfs files
 * through a plain process without root.
 */
package com.dorvatia.hibernationmaster360;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class WorkCPU {
	
	/**
	 * Preference key for the governor to restore. The value "crash" marks it as not saved yet.
	 */
	private static final String DEFAULT_GOVERNOR_KEY = "defaultGovernor";
	
	/**
	 * Reads the space-separated list of available governors and writes the first name from this
	 * fixed priority order that appears in it. If none appears, nothing is written. Matching is by
	 * substring, so with "ondemand interactive powersave" available only the last branch matches
	 * and "powersave" is set.
	 */
	public static void battery() {
		String gov = getGovs();
		if (gov.contains("conservative"))
			command("echo \"conservative\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		else if(gov.contains("wheatley"))
			command("echo \"wheatley\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		else if(gov.contains("ondemandx"))
			command("echo \"ondemandx\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		else if(gov.contains("smoothass"))
			command("echo \"smoothass\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		else if(gov.contains("lagfree"))
			command("echo \"lagfree\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		else if(gov.contains("scary"))
			command("echo \"scary\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		else if(gov.contains("smartassV2"))
			command("echo \"smartassV2\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		else if(gov.contains("powersave"))
			command("echo \"powersave\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
	}
	
	private static void command(String command) {
    	try {
    		// Queues the command on the shared root shell with id 0, and the callbacks only log.
    		// Failures to get the shell or root are printed and swallowed, so callers cannot tell
    		// whether the write happened.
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
	
    public static String currGov() {
    	return getGovernors("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
    }
	
    //Runs the command and returns what it prints; empty when the file is missing.
    private static String getGovernors(String command) {
    	StringBuilder output = new StringBuilder();
    	try {
    		// Runtime.exec splits the string on whitespace, so the trailing newline is dropped and
    		// cat runs without root. Only standard output is read.
    		BufferedReader reader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(command).getInputStream()));
    		String line;
    		// Lines are joined with no separator, so output lines "a b" and "c" come back as "a
    		// bc".
    		while ((line = reader.readLine()) != null)
    			output.append(line);
    		reader.close();
    	} catch (IOException e) {
    		// On IOException, whatever was read before the failure is returned.
    		e.printStackTrace();
    	}
    	return output.toString();
    }
    
    public static String getGovs() {
    	return getGovernors("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
    }
	
	public static void stock(Context context) {
		SharedPreferences sharedPreference = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// work() stores the real default before it calls this; if the key is absent, the marker
		// "crash" is what gets echoed.
		String defaultGov = sharedPreference.getString(DEFAULT_GOVERNOR_KEY, "crash");
		command("echo \"" + defaultGov + "\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
	}
	
	public static void work(Context context) {
		 SharedPreferences sharedPreference = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	     // True selects the power-saving governor, and a missing key means stock.
	     Boolean state = sharedPreference.getBoolean("cpuState", false);
		
	     //Check Default Value. If it doesnt exist, we change it on our current cpu gov in order to replace whatever not real value that we could get
	     String defaultGov = sharedPreference.getString(DEFAULT_GOVERNOR_KEY, "crash");
	     // The default is captured before battery() runs, so it records the governor in use before
	     // any change. Doing this after the switch would save the power-saving governor as the
	     // default.
	     if(defaultGov.equals("crash")) {
	    	 SharedPreferences.Editor editor = sharedPreference.edit();
	    	 editor.putString(DEFAULT_GOVERNOR_KEY, currGov());
	    	 // commit() writes synchronously, so stock() below reads the value just stored.
	    	 editor.commit();
	     }
	     
	     if(state) {
				battery();
				Log.e("EVENT", "MODIFIED\n");
	     } else { 
	    	 Log.e("EVENT", "STOCK\n");
	    	 stock(context);
	     }
	     // Logs the governor read back after the switch was requested.
	     Log.e("EVENT", "YOURGOV" + currGov() + "\n");
	}
}
