/*
 * Shows a blocking alert with Try again and Sign out buttons. Touches outside do not close it and
 * back does nothing, so only the buttons act. Try again returns RESULT_OK to the caller and
 * finishes; Sign out clears the stored user.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.PVRUtil;

public class INetworkAlertActivity extends BaseAppCompactActivity
        implements View.OnClickListener {

    private Button btTryAgain;
    private Button btsignOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_alert);
        setFinishOnTouchOutside(false);
        setForceLogout(false);
    }

    @Override
    protected void prepareControls() {
        btsignOut = (Button) findViewById(R.id.btSignOut);
        btTryAgain = (Button) findViewById(R.id.btTryAgain);
    }

    @Override
    protected void applyDefault() {
        btsignOut.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btTryAgain.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
    }

    @Override
    protected void subscribeEvents() {
        btTryAgain.setOnClickListener(this);
        btsignOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSignOut:
                // This branch does not finish the activity; it only clears the stored user.
                setForceLogout(false);
                signOut();
                break;
            case R.id.btTryAgain:
                Bundle bundle = new Bundle();
                // The launching intent is returned as the result and keeps its extras, with
                // navigation_info replaced by an empty bundle.
                Intent data = getIntent();

                data.putExtra("navigation_info", bundle);
                setResult(RESULT_OK, data);
                setForceLogout(false);
                INetworkAlertActivity.this.finish();

                break;
        }
    }

    private void signOut() {
       PVRUtil.clearUserFromPrefs();
    }

    @Override
    public void onBackPressed() {
        // Back is disabled while the alert is shown.
    }
}
