/*
 * Dialog-style screen where the driver types the OTP for one shipment and sends it to the server
 * to be checked. applyDefault reads the job from the "shipper_job" string extra. The button
 * validates the input and posts the OTP with the shipment id under api code 36, and processOutput
 * hands the answer to processVerifyJioOTP. On a "1000" response the screen returns RESULT_OK with
 * the boolean extra "otp_verified" and closes; any other response becomes an AppException handled
 * by checkAndThrow.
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
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.JioOTPInput;
import in.parsel.pvr.model.output.JioOTPOutput;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

/**
 * screen for driver to enter the otp of a shipment
 */
public class VerifyOTPDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only when the "shipper_job" extra holds non-empty JSON; validateJIOOTP will not send
     * without it.
     */
    private ShipperJob shipperJob;
    private EditText txtOTP;
    private Button btnVerifyOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verify_otpdialog);
        super.onCreate(savedInstanceState);
        // Outside touches do not dismiss the dialog, so it closes only through back or a verified
        // response.
        this.setFinishOnTouchOutside(false);
    }

    @Override
    protected void prepareControls() {
        btnVerifyOTP = (Button) findViewById(R.id.btnVerifyOTP);
        btnVerifyOTP.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOTP = (EditText) findViewById(R.id.txtOTP);
        txtOTP.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    @Override
    protected void subscribeEvents() {
        btnVerifyOTP.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        String json = getIntent().getStringExtra("shipper_job");
        if (!PVRUtil.isEmptyString(json)) {
            shipperJob = ModelUtil.deserialize(json, ShipperJob.class);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnVerifyOTP) {
            validateJIOOTP();
        }
    }

    private void validateJIOOTP() {
        // Only an empty field or a missing job blocks the request, and the text is sent exactly as
        // typed.
        if (PVRUtil.isEmptyString(txtOTP.getText().toString()) || shipperJob == null) {
            callErrorDialog("JIO OTP", "Please enter 4 digit OTP code in the textbox");
        } else {
            verifyJioOTP();
        }
    }

    private void verifyJioOTP() {
        try {
            showProgress(this, "", "");
            executeService(36, true, getVerifyOTPInput());
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "JIO OTP");
        }
    }

    private ServiceInput getVerifyOTPInput() {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setLogin(false);
        serviceInput.setUrl("https://api.delivery.example/pbb/jio/verifyotp");
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setInput(getVerifyOTPJSON());
        return serviceInput;
    }

    private String getVerifyOTPJSON() {
        JioOTPInput jioOTPInput = new JioOTPInput();
        jioOTPInput.setOtp(txtOTP.getText().toString());
        jioOTPInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        return ModelUtil.serialize(jioOTPInput);
    }

    @Override
    public void processOutput(ServiceResponse serviceResponse, int apiCode) {
        // Any exception while processing, including a thrown AppException, goes to checkAndThrow
        // under the "JIO OTP" label.
        try {
            switch (apiCode) {
                case 36:
                    processVerifyJioOTP(serviceResponse);
                    break;
            }
        } catch (Exception ex) {
            checkAndThrow(ex, "JIO OTP");
        }
    }

    /**
     * process jio otp verification output
     * @param serviceResponse
     * @throws AppException
     */
    private void processVerifyJioOTP(ServiceResponse serviceResponse) throws AppException {
        dismissProgress();
        JioOTPOutput jioOTPOutput = ModelUtil.deserialize(serviceResponse.getOutput(), JioOTPOutput.class);
        if(jioOTPOutput.getResponseCode().equalsIgnoreCase("1000")){
            // The launching intent is reused as the result data, so the caller gets its own extras
            // back plus otp_verified; a false isVerified still returns RESULT_OK.
            Intent intent = this.getIntent();
            intent.putExtra("otp_verified", jioOTPOutput.isVerified());
            setForceLogout(false);
            setResult(RESULT_OK,intent);
            finish();
        }
        else{
            throw new AppException(jioOTPOutput.getErrors());
        }
    }

    private void callErrorDialog(String title, String message) {
        Intent intent = new Intent(this, ErrorDialogActivity.class);
        intent.putExtra("msg", message);
        intent.putExtra("title", title);
        // Request code 1908 only tags the error dialog; this class does not handle its result.
        startActivityForResult(intent, 1908);
    }
}
