/*
 * Reads the mode from the launch bundle while controls are set up and titles the dialog for an end
 * trip or a drop. On OK it parses and checks the fields before handing them back through
 * setResult. Cancel and back finish without setting a result, so the caller gets the default
 * RESULT_CANCELED. Every exit first clears the forced-logout flag.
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
import in.parsel.pvr.utils.PVRUtil;

/**
 * Dialog that collects the amount, the packet count and, when dropping a package, the recipient's
 * number. It is opened with a "navigation_info" bundle holding "is_end_trip" and "type", and
 * returns them in "navigation_info" with "cod", "pack_count" and "recipient_no". A drop needs a
 * packet count above 0; an empty amount counts as 0.
 */
public class CODDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtTitle;
    private EditText txtCOD, eTxtPacketCount, eTxtRecipientNo;
    private Button btnOk, btnCancel;
    /**
     * Both stay false and 0 when the launch intent has no navigation_info bundle, which gives the
     * drop form.
     */
    private boolean isEndTrip;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coddialog);
        super.onCreate(savedInstanceState);
        // A touch outside does not dismiss the dialog, so it ends through OK, Cancel or back.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void prepareControls() {
        txtTitle = (TextView) findViewById(R.id.txtPickTitle);
        txtCOD = (EditText) findViewById(R.id.txtCODText);
        eTxtPacketCount = (EditText) findViewById(R.id.eTxtPacketCount);
        eTxtRecipientNo = (EditText) findViewById(R.id.eTxtRecipientNo);
        btnOk = (Button) findViewById(R.id.btnCODOk);
        btnCancel = (Button) findViewById(R.id.btnCODCancel);
    }

    @Override
    protected void subscribeEvents() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        txtTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCOD.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        eTxtPacketCount.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        eTxtRecipientNo.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnOk.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnCancel.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        Bundle b = getIntent().getBundleExtra("navigation_info");
        if (b != null) {
            isEndTrip = b.getBoolean("is_end_trip");
            type = b.getInt("type");
        }
        txtTitle.setText(isEndTrip ? getString(R.string.vsEndTrip) : getString(R.string.vsDropNow));
        // Only a drop is handed to a recipient.
        eTxtRecipientNo.setVisibility(isEndTrip ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCODOk:
                processCOD();
                break;
            case R.id.btnCODCancel:
                setForceLogout(false);
                finish();
                break;
            default:
                break;
        }
    }

    private void processCOD() {
        // Empty fields become 0. Text that does not parse as a whole number, such as "12.5" or
        // "abc", shows the error dialog, returns nothing and leaves this dialog open.
        String amount = txtCOD.getText().toString();
        String packCount = eTxtPacketCount.getText().toString();
        long cod;
        int packets;
        try {
            cod = PVRUtil.isEmptyString(amount) ? 0 : Long.parseLong(amount);
            packets = PVRUtil.isEmptyString(packCount) ? 0 : Integer.parseInt(packCount);
        } catch (NumberFormatException e) {
            callErrorDialog("Quantum", "Please enter valid numbers");
            return;
        }
        // End trips skip this check, so 0 packets are accepted there.
        if (!isEndTrip && packets < 1) {
            callErrorDialog("Packet Count", "Packet count cannot be empty");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_end_trip", isEndTrip);
        bundle.putLong("cod", cod);
        // pack_count carries the text as typed, not the parsed number. An end trip with an empty
        // field therefore returns an empty string here, while cod comes back as 0.
        bundle.putString("pack_count", packCount);
        bundle.putInt("type", type);
        // The recipient number is returned even for an end trip, where its field is hidden, and
        // its content is not checked.
        bundle.putString("recipient_no", eTxtRecipientNo.getText().toString());
        // Reuses the launch intent, so the caller gets its other extras back, with navigation_info
        // replaced by this bundle.
        Intent intent = getIntent();
        intent.putExtra("navigation_info", bundle);
        setResult(RESULT_OK, intent);
        setForceLogout(false);
        finish();
    }

    private void callErrorDialog(String title, String msg) {
        Intent intent = new Intent(this, ErrorDialogActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        // The error dialog opens on top with request code 1909, and this dialog stays behind it
        // for another try.
        startActivityForResult(intent, 1909);
    }

    @Override
    public void onBackPressed() {
        setForceLogout(false);
        finish();
    }
}
