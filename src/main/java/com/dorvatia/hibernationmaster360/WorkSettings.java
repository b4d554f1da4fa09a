/*
 * Turns Wi-Fi, Bluetooth, mobile data and master sync off when the screen goes off, and back on
 * afterwards. A toggle key "S<name>" says whether a radio is managed. screenOff() records under
 * "<name>" whether the radio was on before switching it off. screenOn() re-enables only those that
 * were on and are still managed, so screenOff() must run first. Mobile data is read and set by
 * reflection on ConnectivityManager and on its private mService object.
 */
package com.dorvatia.hibernationmaster360;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WorkSettings {
	
	//Return if Mobile Data is enabled
	private static boolean alternativeDataEnabled(Context c)  {
    	ConnectivityManager conexion = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    	Method dataMtd = null;
    	try {
    		// getMethod finds only public methods, including inherited ones.
    		dataMtd = conexion.getClass().getMethod("getMobileDataEnabled");
    		return (Boolean) dataMtd.invoke(conexion);
    	} catch (NoSuchMethodException e) {
    		// Each reflection failure below is reported as data being off.
    		e.printStackTrace();
    		return false;
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    		return false;
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    		return false;
    	} catch (InvocationTargetException e) {
    		e.printStackTrace();
    		return false;
    	} 
	}
	
	//Get Bluetooth Status
	public static boolean btEnabled() {
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (mBluetoothAdapter != null ) {
		    // Only STATE_ON counts, so a radio that is turning on or off reports false.
		    if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
		        return true;
		    else 
		    	return false;
	    }
	    // A null adapter means the device has no Bluetooth.
	    return false;
	}
	
	//Get Mobile Data Status. Use the other mtd if it fails.
	public static boolean dataEnabled(Context c) {
		ConnectivityManager connectivity = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method dataMtd;
		try {
			// getDeclaredMethod looks only at the runtime class itself, but it also finds
			// non-public methods, which setAccessible then opens.
			dataMtd = Class.forName(connectivity.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
			dataMtd.setAccessible(true);
			return (Boolean) dataMtd.invoke(connectivity);
		} catch (Exception e) {
			// Any failure, including a missing method, falls back to the public lookup, which also
			// searches superclasses.
			return alternativeDataEnabled(c);
		}
		
		
	}
	
	//Set if Bt should be either enable or disable
	public static void enableBt (boolean enabled) {
		Log.e("EVENT", "bt:" + enabled + "\n");
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter this does nothing. enable() and disable() return before the state has
		// changed.
		if(mBluetoothAdapter != null) {
			if(enabled)
				mBluetoothAdapter.enable();
			else mBluetoothAdapter.disable();
		}
	}
	
	//Set if Data should be either enable or disable
	public static void  enableData (Context c, boolean enabled) {
		Log.e("EVENT", "data:" + enabled + "\n");
	    final ConnectivityManager conman = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    try {
			Class<?> conmanClass = Class.forName(conman.getClass().getName());
	    	// The setter is called on the object held in mService, not on the manager itself.
	    	Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
	    	iConnectivityManagerField.setAccessible(true);
	    	Object iConnectivityManager = iConnectivityManagerField.get(conman);
	    	Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
	    	Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	    	setMobileDataEnabledMethod.setAccessible(true);
	    	setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} catch (ClassNotFoundException e) {
			// Each reflection failure is printed, and the data state is left as it was.
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} 
	}
	
	//Set if Sync should be either enable or disable
	public static void enableSync (boolean enabled) {
		Log.e("EVENT", "sync:" + enabled + "\n");
	    // This is the device-wide switch for all accounts, not a per-account setting.
	    ContentResolver.setMasterSyncAutomatically(enabled);
	}

	//Set if Wi-Fi should be either enable or disable
	public static void enableWifi (Context c, boolean enabled) {
		Log.e("EVENT", "wifi:" + enabled + "\n");
		WifiManager mWifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
        if (enabled) 
        	mWifiManager.setWifiEnabled(true);
        else mWifiManager.setWifiEnabled(false);
	}
	
	/**
	 * For each enabled toggle, it records whether the radio was on and switches it off. The saved
	 * states of disabled toggles keep their earlier values.
	 */
	public static void screenOff(Context c) {
	    SharedPreferences sharedPreference = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	    // One editor gathers every record and is committed once at the end.
	    SharedPreferences.Editor editor = sharedPreference.edit();
	    
	    if(sharedPreference.getBoolean("Swifi",false)) {
	        // The state is recorded before the radio is switched off, so screenOn() knows to
	        // restore it. For example, with Swifi true and Wi-Fi on, "wifi" becomes true and Wi-Fi
	        // goes off.
	        if(wifiEnabled(c)) {
	            editor.putBoolean("wifi", true);
	            enableWifi(c, false);
	        } else {
	            editor.putBoolean("wifi", false);
	        }
	    }
	    if(sharedPreference.getBoolean("Sbt",false)) {
	        if(  btEnabled()) {
	            editor.putBoolean("bt", true);
	            enableBt ( false);
	        } else {
	            editor.putBoolean("bt",false);
	        }
	    }
	    if(sharedPreference.getBoolean("Sdata",false)) {
	        if(dataEnabled (c)) {
	            editor.putBoolean("data", true);
	            enableData (c, false);
	        } else editor.putBoolean("data",false);
	    }
	    if(sharedPreference.getBoolean("Ssync",false)) {
	        if(syncEnabled(c)) {
	            editor.putBoolean("sync", true);
	            enableSync (false);
	        } else editor.putBoolean("sync",false);
	    }
	    
	    // commit() writes synchronously, so screenOn() sees these records.
	    editor.commit();
	}
	
	public static void screenOn (Context c) {
		SharedPreferences sharedPreference=c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	    // Both the record and the toggle must be true, so if Swifi is cleared between screen off
	    // and on, Wi-Fi stays off. The records are not cleared here, so a second call enables the
	    // same radios again.
	    if (sharedPreference.getBoolean("wifi",false) && sharedPreference.getBoolean("Swifi",false)) {
	        enableWifi(c, true);
	    }
	    
	    if (sharedPreference.getBoolean("bt",false) && sharedPreference.getBoolean("Sbt",false)) {
	        enableBt(true);
	    }
	    
	    if (sharedPreference.getBoolean("data",false) && sharedPreference.getBoolean("Sdata",false))
	        enableData(c, true);
	    
	    if (sharedPreference.getBoolean("sync",false) && sharedPreference.getBoolean("Ssync",false)) {
	        enableSync(true);
	    }
	}
	
	//Get Sync Status
	 public static boolean syncEnabled(Context c) {
	        // The context is not used, because master sync is a device-wide setting.
	        return ContentResolver.getMasterSyncAutomatically();
	}
	 
	 //Get Wi-Fi Status
	public static boolean wifiEnabled(Context c) {
		final WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
        // Returns true only in the enabled state, not while Wi-Fi is still turning on.
        return wifiManager.isWifiEnabled();
	}
}
