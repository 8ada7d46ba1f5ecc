/*
 * Restarts the HSActionTrigger service at most once every ten minutes while the action config is
 * enabled, and stores each restart time in the default preferences. Once the config reads
 * disabled, the receiver turns its own component off so it stops getting broadcasts.
 */
package com.tormerio.actiontrigger.components;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tormerio.actiontrigger.HSActionTrigger;
import com.tormerio.commons.config.ConfigReader;
import com.tormerio.commons.preferences.PreferenceHelper;

public class StartSelfReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		

    	PreferenceHelper launcherPrefs = PreferenceHelper.getDefault();
    	// This is the number of milliseconds since the last recorded restart. With no stored value
    	// the default 0 makes it the whole current epoch time, so the first enabled broadcast
    	// passes the check.
    	long time = System.currentTimeMillis()-launcherPrefs.getLong("last_restart_service", 0L);
    	if (ConfigReader.getBoolean(false, new String[]{"Application", "ActionConfig", "GeneralConfig",  "Enable"})) {
    		// The threshold is 10*60*1000 = 600000 ms. For example, a broadcast that arrives 5
    		// minutes after the last restart does nothing.
    		if(time > 10*60*1000) {    			
    			//restart service
    			context.startService(new Intent(context, HSActionTrigger.class));
    			launcherPrefs.putLong("last_restart_service", System.currentTimeMillis());
    		}
    	} else {
    		// DONT_KILL_APP disables the receiver without stopping the running process.
    		ComponentName componentName = new ComponentName(context, StartSelfReceiver.class);
    		context.getPackageManager().setComponentEnabledSetting(componentName, 
    				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    	}
    	
    	
	}

}
