package in.parsel.pvr.ui.customcontrolls;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import in.parsel.pvr.R;

/**
 * Progress screen the base classes start for a result with the text under "msg", and close with
 * finishActivity.
 */
public class CustomProgressDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_progress);
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.txtProgressMsg)).setText(getIntent().getStringExtra("msg"));
    }
}
