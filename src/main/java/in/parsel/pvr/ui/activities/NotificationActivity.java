/*
 * Fills a title and message from the launching intent and closes on OK. prepareControls finds the
 * three views, and applyDefault sets their font and fills them from the intent. OK closes the
 * screen without setting a result.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.PVRUtil;

/**
 * Shows a message handed to the driver, as SmsIntentReceiver sends it: a "push" bundle with the
 * text under "notification_xml", and "requestCode" 15 for a newly assigned shipment or 18 for a
 * cancelled one. OK closes it.
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtTitle, txtMessage;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification);
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void prepareControls() {
        txtTitle = (TextView) findViewById(R.id.txtNotificationTitle);
        txtMessage = (TextView) findViewById(R.id.txtNotificationMsg);
        btnOk = (Button) findViewById(R.id.btnNotificationOk);
    }

    @Override
    protected void subscribeEvents() {
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        txtTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtMessage.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnOk.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        Bundle push = getIntent().getBundleExtra("push");
        // A missing bundle or a missing key leaves msg null, which shows as an empty message.
        String msg = push == null ? null : push.getString("notification_xml");
        // Only 18 gives the cancelled title. 15, any other code, or a missing extra (read as 0)
        // shows "New Parsel".
        txtTitle.setText(getIntent().getIntExtra("requestCode", 0) == 18 ? "Shipment Cancelled" : "New Parsel");
        txtMessage.setText(PVRUtil.isEmptyString(msg) ? "" : msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNotificationOk:
                setForceLogout(false);
                finish();
                break;
        }
    }
}
