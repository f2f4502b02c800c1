/*
 * Shows a title and message passed as intent extras on a dialog-styled screen that closes only
 * through its OK button, since touches outside and the back key do nothing. Controls are looked up
 * in prepareControls, filled and given fonts in applyDefault, and wired in subscribeEvents.
 */
package in.parsel.pvr.ui.activities;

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

public class ErrorDialogActivity extends BaseActivity implements View.OnClickListener {
private Button btnOk;
private TextView txtMessage, txtTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView; requesting it after
        // content is set throws.
        this.getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_error_dialog);
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coddialog, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void prepareControls() {
        txtTitle = (TextView) findViewById(R.id.Tv1);
        txtMessage = (TextView) findViewById(R.id.Tv2);
        btnOk = (Button) findViewById(R.id.Btn1);

    }

    @Override
    protected void applyDefault() {
        txtTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtMessage.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnOk.setTypeface(getTypeFace(Font.GOTHAM_BOOK));

        String msg=getIntent().getStringExtra("msg");
        String title=getIntent().getStringExtra("title");
        // A missing or empty extra shows as empty text instead of null.
        txtMessage.setText(PVRUtil.isEmptyString(msg)? "":msg);
        txtTitle.setText(PVRUtil.isEmptyString(title)? "":title);
    }

    @Override
    protected void subscribeEvents() {
        btnOk.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn1:
                // OK is the only way to finish this screen.
                setForceLogout(false);
                finish();
                break;
        }
    }

    // Back press is ignored so the dialog is closed only through the OK button
    @Override
    public void onBackPressed() {

    }
}
