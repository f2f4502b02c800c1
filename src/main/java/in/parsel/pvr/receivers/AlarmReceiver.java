/*
 * On any broadcast it receives, stops the location service and the quantum cache service through
 * ServiceHelper, ignoring the intent's contents.
 */
package in.parsel.pvr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.parsel.pvr.api.ServiceHelper;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceHelper.stopLocationService(context);
		ServiceHelper.stopQuantumCacheService(context);
	}	
}
