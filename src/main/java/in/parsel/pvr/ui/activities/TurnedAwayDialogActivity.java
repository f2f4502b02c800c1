/*
 * Dialog-style screen where the driver records why a shipment was turned away. It reads the
 * shipment job JSON and an app id from the "navigation_info" bundle. Save then sends one of two
 * POST requests, chosen by the checked radio button: a state update to TA for Other or
 * Unavailable, or a cancellation for Refused. executeService tags each request with api code 9 or
 * 30, and processOutput uses that code to pick the handler. On success the handlers clear the
 * matching stored shipment id and return to LaunchActivity; on error code "TI.0.2.11" they open
 * the shipment list.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import in.parsel.pvr.R;
import in.parsel.pvr.cache.TouchWidget;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.CancelShipmentRequest;
import in.parsel.pvr.model.input.UpdateShipmentStateInput;
import in.parsel.pvr.model.output.CancelShipmentResponse;
import in.parsel.pvr.model.output.UpdateShipmentStateOutput;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TurnedAwayDialogActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static String TAG = TurnedAwayDialogActivity.class.getName();
    private RadioGroup radioGroup;
    private RadioButton rbOther,rbRefuse,rbUnavail;
    private Button btnSave;
    private EditText eTxtReason;
    /**
     * Set only when the bundle carries job JSON; every request builder and result handler reads
     * it.
     */
    private ShipperJob shipperJob;
    /**
     * Read from the navigation bundle; a value of 4 lets getTurnAwayJSON send the shipment's group
     * id.
     */
    private long appID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before setContentView adds content, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_turned_away_dialog);
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it, so the screen ends only through back or a
        // finished request.
        setFinishOnTouchOutside(false);

    }


    @Override
    protected void prepareControls() {
        radioGroup = (RadioGroup)findViewById(R.id.radioTurned);
        rbOther = (RadioButton)findViewById(R.id.radioOthr);
        rbRefuse  = (RadioButton)findViewById(R.id.radioRefused);
        rbUnavail = (RadioButton)findViewById(R.id.radioUnavail);
        btnSave = (Button)findViewById(R.id.btnSaveRsn);
        eTxtReason = (EditText)findViewById(R.id.eTxtReason);
    }

    @Override
    protected void subscribeEvents() {
        btnSave.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void applyDefault() {
        // The launching intent must carry the "navigation_info" bundle, since it is read without a
        // null check.
        Bundle bundle = getIntent().getBundleExtra("navigation_info");
        String shipperJobJson = bundle.getString("shipper_job");
        appID = bundle.getLong("app_id");
        // Job JSON that PVRUtil.isEmptyString treats as empty leaves shipperJob null.
        if (!PVRUtil.isEmptyString(shipperJobJson))
            shipperJob = ModelUtil.deserialize(shipperJobJson,ShipperJob.class);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSaveRsn:
                saveReason();
                break;
        }
    }

    private void saveReason(){
        // Other and Unavailable both mark the shipment turned away, while Refused cancels it; with
        // no option checked, Save does nothing.
        if (rbOther.isChecked())
        {
            turnAway();
        }
        else if(rbRefuse.isChecked())
        {
             cancelShipment();
        }
        else if(rbUnavail.isChecked()){
            turnAway();
        }

    }

    /**
     * process turn away output
     * @param serviceResponse
     * @throws AppException
     */
    private void processTurnAway(ServiceResponse serviceResponse) throws AppException {
        // Turns off the progress started by turnAway before the result is read.
        showProgress(false);
        UpdateShipmentStateOutput updateShipmentStateOutput = ModelUtil.deserialize(serviceResponse.getOutput(),UpdateShipmentStateOutput.class);
        if(updateShipmentStateOutput.getResponseCode().equals("1000")){
            // The stored shipment id is cleared only when it equals this shipment's id, so a
            // different job kept in preferences stays.
            if(PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away")==shipperJob.getShipment().getShipmentId())
            {
                PVRUtil.clearShipIdFromPrefs(this);
            }
            Bundle bundle = new Bundle();
            setForceLogout(false);
            NavigationUtil.openActivity(this, LaunchActivity.class, bundle, "menu_to_dj");
        }
        else{
            AppException appException = new AppException(updateShipmentStateOutput.getErrors());
            List<in.parsel.pvr.vault.Error> errorsList = updateShipmentStateOutput.getErrors();
            // Only the first error's code is checked; "TI.0.2.11" leads to a toast and the
            // shipment list instead of an exception.
            if (errorsList != null && errorsList.size() > 0 && errorsList.get(0).getCode().equalsIgnoreCase("TI.0.2.11")) {
                Toast.makeText(this, "Shipment deleted", Toast.LENGTH_LONG).show();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            } else {
                // Any other failure is thrown and reaches checkAndThrow through processOutput.
                throw new AppException(updateShipmentStateOutput.getErrors());
            }
        }

    }

    /**
     * call update api to mark shipment as turned away
     */
    private void turnAway(){
        try {
            showProgress(true);
            // Api code 9 brings the response back through processOutput to processTurnAway.
            executeService(9, true, getTurnAwayInput());
        } catch (Exception e) {
            // If the call cannot be started, progress is turned off so the dialog can be used
            // again.
            showProgress(false);
            checkAndThrow(e, "Turn Away");
        }
    }

    private ServiceInput getTurnAwayInput() {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setUrl("https://api.delivery.example/pbb/drivr/updateshipmentstate");
        serviceInput.setInput(getTurnAwayJSON());
        return serviceInput;
    }

    private String getTurnAwayJSON() {
        UpdateShipmentStateInput updateShipmentStateInput = new UpdateShipmentStateInput();
        // For app id 4 the group id goes along with the shipment id when the shipment has one;
        // every other case sends the shipment id alone.
        if(appID == 4){
            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                updateShipmentStateInput.setGrpId(shipperJob.getShipment().getGrpId());
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            } else {
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            }
        }
        else{
            updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        // Asks for the move from state ET to TA, with the typed reason stored under the REMARK
        // key.
        updateShipmentStateInput.setCtState("ET");
        updateShipmentStateInput.setNextState("TA");
        HashMap<String,String> values = new HashMap<>();
        values.put("REMARK",eTxtReason.getText().toString());
        updateShipmentStateInput.setValues(values);
        return ModelUtil.serialize(updateShipmentStateInput);
    }

    private void moveOrdersToCache(ShipperJob job,String remark, int actionType) {
        try {
                // Queues the action in the TouchWidget cache under a new id: a random UUID with
                // its dashes removed, 32 hex characters.
                long val = TouchWidget.getInstance().addTask(UUID.randomUUID().toString().replaceAll("-",""),
                        job.getShipment().getShipmentId(), remark, 1,
                        actionType);
                // A return of -1 is logged as an order already in the queue, and no navigation
                // happens.
                if (val != -1) {
                    // Only action type 4 clears the matching stored shipment id and returns to
                    // LaunchActivity; other types are only queued.
                    if(actionType==4){
                        if(PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away")==shipperJob.getShipment().getShipmentId())
                        {
                            PVRUtil.clearShipIdFromPrefs(this);
                        }
                        Bundle bundle = new Bundle();
                        setForceLogout(false);
                        NavigationUtil.openActivity(this, LaunchActivity.class, bundle, "menu_to_dj");
                    }

                } else {
                    Log.i(TAG, "Order in queue already");
                }
            } catch (Exception ex) {
                // Any exception while queuing is shown to the driver as a retry alert rather than
                // rethrown.
                showAlert(this, "PVR", "Error while processing data, Please try again!");
            }
        }

    /**
     * call api to cancell the shipment
     */
    private void cancelShipment() {
        try {
            showProgress(true);
            // Api code 30 routes the result to processCancelShipment.
            executeService(30, true, getCancelShipmentInput());
        } catch (Exception e) {
            showProgress(false);
            checkAndThrow(e, "CANCEL");
        }
    }

    private ServiceInput getCancelShipmentInput() {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setUrl("https://api.delivery.example/pbb/adm/cancelshipment");
        serviceInput.setInput(cancelShipmentJSON());
        return serviceInput;
    }

    private String cancelShipmentJSON() {
        CancelShipmentRequest cancelShipmentRequest = new CancelShipmentRequest();
        // The cancellation carries the shipment id and the typed reason as remarks.
        cancelShipmentRequest.setShipmentId(shipperJob.getShipment().getShipmentId());
        cancelShipmentRequest.setRemarks(eTxtReason.getText().toString());
        return ModelUtil.serialize(cancelShipmentRequest);
    }


    private void processCancelShipment(ServiceResponse serviceResponse) throws AppException {
        showProgress(false);
        CancelShipmentResponse cancelShipmentResponse = ModelUtil.deserialize(serviceResponse.getOutput(), CancelShipmentResponse.class);
        if(cancelShipmentResponse.getResponseCode().equals("1000")){
            // A "1000" response can still report isCancelled false, which keeps the dialog open
            // and shows a toast.
            if (cancelShipmentResponse.isCancelled()) {
                if(PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away")==shipperJob.getShipment().getShipmentId())
                {
                    PVRUtil.clearShipIdFromPrefs(this);
                }
                Bundle bundle = new Bundle();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, bundle, "menu_to_dj");
            } else {
                Toast.makeText(this, "Cancelling failed", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            AppException appException = new AppException(cancelShipmentResponse.getErrors());
            List<in.parsel.pvr.vault.Error> errorsList = cancelShipmentResponse.getErrors();
            if (errorsList != null && errorsList.size() > 0 && errorsList.get(0).getCode().equalsIgnoreCase("TI.0.2.11")) {
                Toast.makeText(this, "Shipment deleted", Toast.LENGTH_LONG).show();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            } else {
                throw new AppException(cancelShipmentResponse.getErrors());
            }
        }
    }

    @Override
    public void processOutput(ServiceResponse serviceResponse, int apiCode) {
        // Exceptions from either handler, including the AppExceptions they throw, go to
        // checkAndThrow; other api codes are ignored.
        switch (apiCode) {
            case 9:
                try {
                    processTurnAway(serviceResponse);
                } catch (Exception ex) {
                    checkAndThrow(ex, "Collect Amount");
                }
                break;
            case 30:
                try {
                    processCancelShipment(serviceResponse);
                } catch (Exception ex) {
                    checkAndThrow(ex, "Collect Amount");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog without sending a request or setting a result.
        setForceLogout(false);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }
}
