/*
 * Translates screen-on, user-present, screen-off and date-changed broadcasts into calls on the
 * ScreenEventListener given at construction. Any other action is ignored.
 */
package com.tormerio.actiontrigger.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStatesReceiver extends BroadcastReceiver{

	private ScreenEventListener listener;
	
	public PhoneStatesReceiver() {

		
	}
	
	public PhoneStatesReceiver(ScreenEventListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        
		// Each action is checked in turn and only the first match fires. The listener is called
		// synchronously from onReceive.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			listener.onScreenOn();
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			listener.onUserPresent();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			listener.onScreenOff();
		}
		else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
			listener.onDateChanged();
		}
		
	}	

	public interface ScreenEventListener {
		public void onScreenOn();
		public void onUserPresent();
		public void onDateChanged();
		public void onScreenOff();
	}
	
}
