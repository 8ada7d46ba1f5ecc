/*
 * A broadcast with the custom charging action enables the charging controller and starts the
 * charging manager. Any other broadcast delivered here starts KeepAliveService, unless its static
 * running flag is already set.
 */
package com.tormerio.chargingscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.chargingscreen.manager.ChargingController;
import com.tormerio.chargingscreen.manager.ChargingManager;

public class ChargingBroadcastReceiver extends BroadcastReceiver{

	/**
	 * Handles the charging broadcast and keeps the KeepAliveService running.
	 */
	@Override
	public void onReceive( Context context, Intent intent )
	{
		if (intent.getAction().equals("com.artw.charging.ac")){ 	
			ChargingController.setEnabled(true);
			ChargingManager.getInstance().start();
		}
		else if(!KeepAliveService.isRunning) {
			context.startService(new Intent(context, KeepAliveService.class));		
	    }
		
	}
}
