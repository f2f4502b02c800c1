/*
 * Keeps one TextView overlay. The first start command creates it and adds it to the WindowManager
 * at the top-left corner; later start commands only change its text. onDestroy removes the view,
 * so it lasts exactly as long as the service, whether the service stops from a tap on the head or
 * any other way.
 */
package in.parsel.pvr.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.utils.QuantumHeadsUtil;

/**
 * Draws the quantum chat head: a small label kept over other apps while the service runs. A start
 * intent with QuantumHeadsUtil.EXTRA_MSG shows that message in the head; tapping the head removes
 * it and stops the service. The caller checks the overlay permission first.
 */
public class PopUpService extends Service {

    /**
     * Both are set together on the first start, and head is set back to null on destroy; a null
     * head means no view is attached.
     */
    private WindowManager windowManager;
    private TextView head;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops a second view being added when the service is started again while running; repeat
        // starts skip to the text update.
        if (head == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            head = new TextView(this);
            head.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            head.setTextColor(getResources().getColor(R.color.white));
            head.setPadding(24, 16, 24, 16);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // stopSelf leads to onDestroy, which removes the view.
                    stopSelf();
                }
            });
            // Uses TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE below it.
            // FLAG_NOT_FOCUSABLE lets key input go on to the app underneath while the head still
            // takes taps.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(head, params);
        }
        // A null intent, which a restart can deliver, or a missing extra falls back to the quantum
        // title.
        String msg = intent == null ? null : intent.getStringExtra(QuantumHeadsUtil.EXTRA_MSG);
        head.setText(msg == null ? getString(R.string.title_quantum) : msg);
        // START_NOT_STICKY means the system does not restart the service after killing it, so the
        // head does not return on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (head != null) {
            windowManager.removeView(head);
            head = null;
        }
        super.onDestroy();
    }
}
