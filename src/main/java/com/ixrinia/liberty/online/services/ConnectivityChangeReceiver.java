/*
 * Broadcast receiver that takes each intent it receives, points it at InternetService in this
 * app's package, and starts that service with it, so the service handles the broadcast.
 */
package com.ixrinia.liberty.online.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	public ConnectivityChangeReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp =new ComponentName(context .getPackageName(),InternetService.class.getName());
		context.startService(intent.setComponent(comp));
	}
}
