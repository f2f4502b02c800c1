/*
 * Starts and stops the app's two background services with explicit Intents. The location service
 * starts only when a user is stored in preferences, the online preference is set, and the service
 * is not already running. The cache service only has to be not running. The stop methods call
 * stopService with no checks, and that call has no effect when the service is not running.
 */
package in.parsel.pvr.api;

import android.content.Context;
import android.content.Intent;

import in.parsel.pvr.service.LocationService;
import in.parsel.pvr.service.QuantumWidgetCacheeService;
import in.parsel.pvr.utils.PVRUtil;

public class ServiceHelper {

    public static void startLocationService(Context context) {

        // Checking isMyServiceRunning first means an already running service is not sent another
        // start command.
        if (PVRUtil.getUserFromPrefs() != null && PVRUtil.getOnlinePrefs() && !PVRUtil.isMyServiceRunning(LocationService.class)) {
            Intent intent = new Intent(context, LocationService.class);
            context.startService(intent);
        }
    }

    public static void stopLocationService(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        context.stopService(intent);
    }

    public static void stopQuantumCacheService(Context context) {
        Intent intent = new Intent(context, QuantumWidgetCacheeService.class);
        context.stopService(intent);
    }

    public static void startQuantumCacheService(Context context) {
        if (!PVRUtil.isMyServiceRunning(QuantumWidgetCacheeService.class)) {
            Intent intent = new Intent(context, QuantumWidgetCacheeService.class);
            context.startService(intent);
        }
    }

}
