package in.parsel.pvr.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before, which ends
 * the process as usual.
 */
public class ParselUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ParselUncaughtException";

    private final Context context;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public ParselUncaughtExceptionHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in " + context.getPackageName() + " on " + thread.getName(), throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
