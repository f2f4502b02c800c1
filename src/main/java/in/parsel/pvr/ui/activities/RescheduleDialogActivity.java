/*
 * Lets the user pick a reason for rescheduling a shipper job and submits it. applyDefault reads
 * the job and a "jio_ca" flag from the launching intent's bundle, and the flag reveals two extra
 * reason options. Tapping the button turns the checked option into a numeric code and posts it
 * with the job's shipment id as request 37. processOutput routes that response back. Code "1000"
 * clears the socket preferences and opens LaunchActivity at the shipment list; any other code
 * raises an AppException that checkAndThrow handles.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.JioRescheduleInput;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;

public class RescheduleDialogActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * True when the intent's "jio_ca" extra is set. Only then are the Aadhaar and JWO options made
     * visible, so codes 3 and 4 can be chosen.
     */
    private boolean isCA;
    private ShipperJob shipperJob;
    private RadioGroup radioGroup;
    private RadioButton rbTimeSlot, rbUnavail, rbNoAadhaar, rbJWO;
    private EditText eTxtReason;
    private Button btnReschedule;
    private TextView txtTitle;
    /**
     * Reason code sent to the server: 1 for time slot, 2 for unavailable, 3 for no Aadhaar, 4 for
     * JWO and 0 for none. The change listener sets it, but saveReason recomputes it from the
     * buttons before each submit.
     */
    private int reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reschedule_dialog);
        super.onCreate(savedInstanceState);
        // Taps outside the dialog do not dismiss it; it closes only through a successful submit or
        // the back key.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void prepareControls() {
        radioGroup = findViewById(R.id.radioTurned);
        rbTimeSlot = findViewById(R.id.radioTimeSlot);
        rbTimeSlot.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbUnavail = findViewById(R.id.radioUnavail);
        rbUnavail.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbNoAadhaar = findViewById(R.id.radioNoAdhaar);
        rbNoAadhaar.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbJWO = findViewById(R.id.radioNoJWO);
        rbJWO.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnReschedule = findViewById(R.id.btnReschedule);
        btnReschedule.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        eTxtReason = findViewById(R.id.eTxtReason);
        eTxtReason.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(getTypeFace(Font.AVENIR_MEDIUM));
    }

    @Override
    protected void subscribeEvents() {
        btnReschedule.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void applyDefault() {
        Bundle bundle = getIntent().getBundleExtra("navigation_info");
        String jobString = bundle.getString("shipper_job");
        isCA = bundle.getBoolean("jio_ca");
        // shipperJob stays null when the job string is empty.
        if (!PVRUtil.isEmptyString(jobString))
            shipperJob = ModelUtil.deserialize(jobString, ShipperJob.class);
        if (isCA){
            rbNoAadhaar.setVisibility(View.VISIBLE);
            rbJWO.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnReschedule) {
            saveReason();
        }
    }

    private void saveReason() {
        // The first checked button wins, in the order time slot, unavailable, Aadhaar, JWO. For
        // example, with only the unavailable option checked, reason becomes 2; with none checked
        // it becomes 0 and is still submitted.
        reason = rbTimeSlot.isChecked() ? 1 : rbUnavail.isChecked() ? 2 :
                rbNoAadhaar.isChecked() ? 3 : rbJWO.isChecked() ? 4 : 0;
        reschedule();
    }

    private void processRescheduleReponse(ServiceResponse response) throws AppException {

        // Progress is hidden before parsing, so it is gone whether the call succeeds or throws.
        showProgress(false);
        BaseOutput baseOutput = ModelUtil.deserialize(response.getOutput(),
                BaseOutput.class);
        if (baseOutput.getResponseCode().equals("1000")) {
            SharedPreferenceUtil.clearSocketPrefs();
            setForceLogout(false);
            NavigationUtil.openActivity(this, LaunchActivity.class, null, "shipment_list");
        } else {
            throw new AppException(baseOutput.getErrors());
        }
    }

    private void reschedule() {
        try {
            showProgress(true);
            executeService(37, true, getRescheduleInput());
        } catch (Exception e) {
            // Hides the progress started above and hands the failure to checkAndThrow under "JIO
            // Reschedule". This includes failures raised while building the request body.
            showProgress(false);
            checkAndThrow(e, "JIO Reschedule");
        }
    }

    private ServiceInput getRescheduleInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://api.courier.example/pbb/jio/reschedule");
        input.setInput(getRescheduleJSON());

        return input;
    }

    private String getRescheduleJSON() {
        JioRescheduleInput jioRescheduleInput = new JioRescheduleInput();
        jioRescheduleInput.setReason(reason);
        // Uses the job read in applyDefault.
        jioRescheduleInput.setsId(shipperJob.getShipment().getShipmentId());

        return ModelUtil.serialize(jioRescheduleInput);
    }

    @Override
    public void processOutput(ServiceResponse response, int requestCode) {
        switch (requestCode) {
            case 37:
                try {
                    processRescheduleReponse(response);
                } catch (Exception e) {
                    checkAndThrow(e, "JIO Reschedule");
                }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Mirrors the mapping in saveReason, so reason tracks the selection as it changes.
        if (i == R.id.radioNoAdhaar)
            reason = 3;
        else if (i == R.id.radioNoJWO)
            reason = 4;
        else if (i == R.id.radioTimeSlot)
            reason = 1;
        else if (i == R.id.radioUnavail)
            reason = 2;
    }
    @Override
    public void onBackPressed() {
        // Leaves without submitting. The force-logout flag is cleared first, as on the success
        // path.
        setForceLogout(false);
        finish();
    }
}
