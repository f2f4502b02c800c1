/*
 * Collects a free-text reason and returns it to the caller. prepareControls finds the title, the
 * reason field and the two buttons, and subscribeEvents sends both buttons to onClick. onClick
 * either packs the result into the launching intent or just finishes.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.ui.BaseActivity;

/**
 * Dialog where the driver gives the reason a quantum package was turned away. Save returns
 * RESULT_OK with "navigation_info" holding "title" and the typed reason as "msg"; Cancel and Back
 * return nothing.
 */
public class QuantumTurnedAwayDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtTitle;
    private EditText eTxtReason;
    private Button btnSave, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quantum_turned_away_dialog);
        super.onCreate(savedInstanceState);
        // Tapping outside does not dismiss the dialog, so the driver must choose Save, Cancel or
        // Back.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void prepareControls() {
        txtTitle = (TextView) findViewById(R.id.txtPickTitle);
        eTxtReason = (EditText) findViewById(R.id.eTxtReason);
        btnSave = (Button) findViewById(R.id.btnSaveRsn);
        btnCancel = (Button) findViewById(R.id.btnCODCancel);
    }

    @Override
    protected void subscribeEvents() {
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        txtTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        eTxtReason.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnSave.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnCancel.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveRsn:
                Bundle bundle = new Bundle();
                // The title is whatever the layout shows, since nothing here sets it.
                bundle.putString("title", txtTitle.getText().toString());
                // The reason is not checked, so an empty field returns an empty "msg".
                bundle.putString("msg", eTxtReason.getText().toString());
                // The launching intent is reused as the result, so the caller's own extras come
                // back with it.
                Intent intent = getIntent();
                intent.putExtra("navigation_info", bundle);
                setResult(RESULT_OK, intent);
                setForceLogout(false);
                finish();
                break;
            case R.id.btnCODCancel:
                // No setResult is called, so the caller gets RESULT_CANCELED with no data.
                setForceLogout(false);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like Cancel: no result is set.
        setForceLogout(false);
        finish();
    }
}
