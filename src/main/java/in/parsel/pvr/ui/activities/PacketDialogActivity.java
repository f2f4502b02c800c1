/*
 * Collects a packet count in a dialog-style screen and hands it back to the caller. OK parses the
 * field. A positive count is put under "pack_no" in a "navigation_info" bundle on the launching
 * intent, and the screen finishes with RESULT_OK; any other value opens an error dialog and the
 * screen stays. Cancel and back finish without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.PVRUtil;

public class PacketDialogActivity extends BaseActivity implements View.OnClickListener
{
    private EditText eTxtDropCount;
    private Button btnOk;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_packet_dialog);
        super.onCreate(savedInstanceState);
        // Touches outside the window are ignored, so only OK, Cancel or the back key close this
        // screen.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void prepareControls()
    {
        eTxtDropCount = (EditText) findViewById(R.id.eTxtPacketCount);
        btnOk = (Button) findViewById(R.id.btnCODOk);
        btnCancel = (Button) findViewById(R.id.btnCODCancel);
    }

    @Override
    protected void subscribeEvents()
    {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void applyDefault()
    {
        setFont();
    }

    private void setFont()
    {
        eTxtDropCount.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnOk.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnCancel.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnCODOk:
                processCOD();
                break;
            case R.id.btnCODCancel:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no
                // extras.
                setForceLogout(false);
                finish();
                break;
            default:
                break;
        }
    }

    public void processCOD()
    {
        // An empty field becomes 0 and lands in the error branch. For input "3", count is 3 and
        // the result carries "3"; "0" or "-2" show the error dialog instead.
        int count = PVRUtil.isEmptyString(eTxtDropCount.getText().toString()) ? 0 : Integer.parseInt(eTxtDropCount.getText().toString());
        if(count > 0)
        {
            Bundle bundle = new Bundle();
            // The field is known to be non-empty here because count is positive, so the stored
            // value is the text as typed.
            bundle.putString("pack_no",PVRUtil.isEmptyString(eTxtDropCount.getText().toString()) ? "" : eTxtDropCount.getText().toString());
            Intent intentMain = getIntent();
            intentMain.putExtra("navigation_info",bundle);
            // The launching intent is sent back, so its original extras return along with the new
            // bundle.
            this.setResult(RESULT_OK,intentMain);
            setForceLogout(false);
            finish();
        }
        else
        {
            // The same message is shown for an empty field and for a zero or negative count.
            callErrorDialog("Packet Count","Packet count cannot be empty");
        }
    }

    private void callErrorDialog(String title, String msg)
    {
        Intent intent = new Intent(this, ErrorDialogActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        // This screen stays open under the error dialog so the user can correct the count.
        startActivityForResult(intent, 1909);
    }

    @Override
    public void onBackPressed()
    {
        setForceLogout(false);
        finish();
    }
}
