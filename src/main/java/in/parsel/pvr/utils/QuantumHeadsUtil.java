package in.parsel.pvr.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Shared names for the quantum chat head that PopUpService draws over other apps, and the check
 * for the overlay permission it needs.
 */
public class QuantumHeadsUtil {

    public static final String LogTag = "QuantumHeads";

    /**
     * Extra of PopUpService's start intent: the message the head shows.
     */
    public static final String EXTRA_MSG = "extra_msg";

    /**
     * Before Android 6 the manifest permission is enough; from then the user grants it in
     * settings.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
