/*
 * On receiving its broadcast, it stops the location service and then starts the quantum cache
 * service, both through ServiceHelper.
 */
package in.parsel.pvr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.parsel.pvr.api.ServiceHelper;

public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ServiceHelper.stopLocationService(context);
        ServiceHelper.startQuantumCacheService(context);
    }

}
