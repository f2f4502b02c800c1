/*
 * Shows a modal confirmation with a title and message taken from intent extras, and reports the
 * caller's "type" back on OK. It cannot be dismissed by touching outside or by pressing back, so
 * only the two buttons close it.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.PVRUtil;

public class ConfirmationDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtTitle, txtValue;
    private Button btnOk, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_confirmation_dialog);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shipment_booking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void prepareControls() {

        txtTitle = (TextView) findViewById(R.id.txtPickTitle);
        txtValue = (TextView) findViewById(R.id.txtPickText);
        btnOk = (Button) findViewById(R.id.btnCODOk);
        btnCancel = (Button) findViewById(R.id.btnCODCancel);
    }

    @Override
    protected void applyDefault() {

        txtTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtValue.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnOk.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnCancel.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        String msg = getIntent().getStringExtra("msg");
        String title = getIntent().getStringExtra("title");
        int imgTitle = getIntent().getIntExtra("title_image", 0);
        // A missing or empty extra is shown as blank text rather than left at the layout's
        // default.
        txtValue.setText(PVRUtil.isEmptyString(msg) ? "" : msg);
        txtTitle.setText(PVRUtil.isEmptyString(title) ? "" : title);
    }

    @Override
    protected void subscribeEvents() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Finishing without setResult gives the caller the default RESULT_CANCELED.
            case R.id.btnCODCancel:
                setForceLogout(false);
                finish();
                break;
            case R.id.btnCODOk:

                // OK reuses the launching intent, adds a "navigation_info" bundle holding "type"
                // (0 when absent) and returns it with RESULT_OK.
                int type = getIntent().getIntExtra("type", 0);
                Intent intent = getIntent();
                Bundle extras = new Bundle();
                extras.putInt("type", type);
                intent.putExtra("navigation_info", extras);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the dialog closes only through its buttons.
    }

}
