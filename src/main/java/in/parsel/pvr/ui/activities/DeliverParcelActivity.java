/*
 * Runs the delivery screen for a single shipment, where the driver records the cash collected,
 * turns the parcel away, reschedules it or raises an SOS. The shipment arrives as JSON under
 * "shipper_job" inside the "navigation_info" bundle, together with an app id, and is kept in
 * shipperJob for every later request and screen hand-off. Delivery goes through a confirmation
 * dialog, then a POST that moves the shipment state from "ET" to "CA". The SOS button posts the
 * cached location. Server replies come back through processOutput, keyed by the request code given
 * to executeService (8 for amount, 11 for SOS, 9 for turn away), and each handler either returns
 * to LaunchActivity or raises an AppException.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import in.parsel.pvr.R;
import in.parsel.pvr.cache.TouchWidget;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.SOSInput;
import in.parsel.pvr.model.input.UpdateShipmentStateInput;
import in.parsel.pvr.model.output.SOSOutput;
import in.parsel.pvr.model.output.UpdateShipmentStateOutput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Bound to R.layout.activity_deliver_parcel; prepareControls must run before applyDefault and
 * subscribeEvents, since both dereference the views it looks up.
 */
public class DeliverParcelActivity extends BaseAppCompactActivity implements View.OnClickListener {
    private Button btnDeliverParcel;
    private LinearLayout linearCollectAmount;
    private TextView txtCRATile, txtCRTValue;
    private EditText eTxtAmountCollected;
    ShipperJob shipperJob;
    TextView txtShipmentIdLbl, txtOrderIdLbl, txtShipmentId, txtOrderId, txtOrderNoLbl, txtOrderNo;
    private Toolbar toolbar;
    private long appID;
    private Button btDPTurnaway, btnDeliverSOS, btnReschedule;
    private TextView txtCALbl;
    /**
     * Filled only from the saved "lat"/"lng" preferences by getLocation; it is not updated from a
     * live location source in this class.
     */
    public Location mCurrentLocation;
    TextView txtDropLbl;
    private static String TAG = "DELIVER SHIPMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_parcel);
    }

    /**
     * Looks up every view and sets the Avenir typeface on the ID and order labels, then installs
     * the toolbar so that getSupportActionBar in applyDefault is non-null.
     */
    @Override
    protected void prepareControls() {
        btnDeliverParcel = (Button) findViewById(R.id.btDPDeliver);
        linearCollectAmount = (LinearLayout) findViewById(R.id.linearCollectAmount);
        txtCRATile = (TextView) findViewById(R.id.txtRACTitle);
        txtCRTValue = (TextView) findViewById(R.id.txtRAValue);
        eTxtAmountCollected = (EditText) findViewById(R.id.eTxtAmountCollected);
        btDPTurnaway = (Button) findViewById(R.id.btDPTurnaway);
        btnDeliverSOS = (Button) findViewById(R.id.btDPSOS);
        txtCALbl = (TextView) findViewById(R.id.txtCALbl);
        btnReschedule = (Button) findViewById(R.id.btnReschedule);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtShipmentId = (TextView) findViewById(R.id.txtShipmentId);
        txtShipmentId.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtShipmentIdLbl = (TextView) findViewById(R.id.txtShipmentIdLbl);
        txtShipmentIdLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        txtOrderId.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderIdLbl = (TextView) findViewById(R.id.txtOrderIdLbl);
        txtOrderIdLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        txtOrderNo.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderNoLbl = (TextView) findViewById(R.id.txtOrderNoLbl);
        txtOrderNoLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        setSupportActionBar(toolbar);
    }

    @Override
    protected void applyDefault() {
        setFontsField();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.titleDeliverParsel));
        // Assumes the launching intent always carries a "navigation_info" bundle; without it
        // currentState is null and the next line throws.
        Bundle currentState = getIntent().getBundleExtra("navigation_info");
        String shipperJobJson = currentState.getString("shipper_job");
        appID = currentState.getLong("app_id");
        // When the JSON is empty, shipperJob stays null and the screen shows no shipment data, yet
        // later actions still read shipperJob.
        if (!PVRUtil.isEmptyString(shipperJobJson)) {
            shipperJob = ModelUtil.deserialize(shipperJobJson, ShipperJob.class);
            txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));

            // An empty order number or order id is shown as "N/A" rather than a blank field.
            if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber())) {
                txtOrderNo.setText("N/A");
            } else {
                txtOrderNo.setText(shipperJob.getShipment().getOrderNumber());
            }
            if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId())) {
                txtOrderId.setText("N/A");
            } else {
                txtOrderId.setText(shipperJob.getShipment().getOrderId());
            }
            // For shipments of type "RJ" (case-insensitive), reschedule replaces turn away, so
            // only one of the two buttons is offered.
            if ((shipperJob.getShipment() != null) && (!PVRUtil.isEmptyString(shipperJob.getShipment().getType()))
                    && (shipperJob.getShipment().getType().equalsIgnoreCase("RJ"))) {
                btnReschedule.setVisibility(View.VISIBLE);
                btDPTurnaway.setVisibility(View.GONE);
            }
            linearCollectAmount.setVisibility(View.VISIBLE);
            // The COD value is rounded to a whole number before display: a COD of 149.6 shows as
            // the Rs string followed by 150, and 149.4 shows 149.
            txtCRTValue.setText(getString(R.string.Rs) + String.valueOf(Math.round(shipperJob.getShipment().getCod())));
            // Loads the cached location now so that mCurrentLocation is already set when the SOS
            // button is validated.
            getLocation();
        }
    }

    /**
     * Rebuilds a Location from coordinates saved as raw double bits in the default shared
     * preferences and stores it in mCurrentLocation.
     */
    private Location getLocation() {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
            // A missing key falls back to the long 0, whose bits decode to 0.0, which
            // validateLocation then treats as no location.
            double RecentLatitude = Double.longBitsToDouble(sharedPref.getLong("lat", 0));
            double RecentLongitude = Double.longBitsToDouble(sharedPref.getLong("lng", 0));
            // The provider name is left empty because only the latitude and longitude are used
            // downstream.
            mCurrentLocation = new Location("");
            mCurrentLocation.setLatitude(RecentLatitude);
            mCurrentLocation.setLongitude(RecentLongitude);
        } catch (Exception e) {
        }
        return mCurrentLocation;
    }
    /**
     * Applies the Gotham typeface to the action buttons and amount labels; the reschedule button
     * keeps its layout font.
     */
    private void setFontsField() {
        btnDeliverParcel.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtCRATile.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtCRTValue.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btDPTurnaway.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnDeliverSOS.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtCALbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
    }

    /**
     * All four buttons share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    @Override
    protected void subscribeEvents() {
        btnDeliverParcel.setOnClickListener(this);
        btDPTurnaway.setOnClickListener(this);
        btnDeliverSOS.setOnClickListener(this);
        btnReschedule.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collect_parcel, menu);
        return true;
    }

    /**
     * Search opens the shipment details and sign opens the signature screen; any other item,
     * including the home arrow, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            openShipmentDetails();
            return true;
        }
        if (id == R.id.action_sign) {
            openSignatureScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both this screen and the signature screen are started with request code 1009, and
     * onActivityResult takes no action on that code.
     */
    private void openShipmentDetails() {
        Bundle currentState = new Bundle();
        currentState.putString("shipper_job", ModelUtil.serialize(shipperJob));
        Intent openShipmentDetails = new Intent(this, ShipmentDetailsActivity.class);
        openShipmentDetails.putExtra("navigation_info", currentState);
        // setForceLogout(false) is called before every hand-off to another screen in this class,
        // so leaving through navigation is not treated like a logout.
        setForceLogout(false);
        startActivityForResult(openShipmentDetails, 1009);
    }

    private void openSignatureScreen() {
        Bundle currentState = new Bundle();
        currentState.putString("shipper_job", ModelUtil.serialize(shipperJob));
        Intent openShipmentDetails = new Intent(this, SignatureActivity.class);
        openShipmentDetails.putExtra("navigation_info", currentState);
        setForceLogout(false);
        startActivityForResult(openShipmentDetails, 1009);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btDPDeliver:
                // Only an empty field is rejected here; non-numeric or negative input is caught
                // after the confirmation dialog, in onCollectRemainingAmount and amountCollected.
                if (!PVRUtil.isEmptyString(eTxtAmountCollected.getText().toString())) {
                    confirmCollectAmount();
                } else {
                    Toast.makeText(this, "Enter the actual amount collected", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btDPTurnaway:
                turnAway();
                break;
            case R.id.btDPSOS:
                // The check uses the location read in applyDefault; getLocation runs again after a
                // pass so the request carries the latest saved coordinates.
                if (validateLocation()) {
                    getLocation();
                    callSOS();
                }
                break;
            case R.id.btnReschedule:
                openRescheduleDialog();
                break;
            case R.id.imgEdit:
                openAdditionInfoScreen();
                break;
        }
    }

    /**
     * Passes the serialized job with the "jio_ca" flag set and leaves the launch through
     * NavigationUtil under the "jio_reschedule" action.
     */
    private void openRescheduleDialog() {
        Bundle currentState = new Bundle();
        currentState.putString("shipper_job", ModelUtil.serialize(shipperJob));
        currentState.putBoolean("jio_ca", true);
        setForceLogout(false);
        NavigationUtil.openActivity(this, RescheduleDialogActivity.class, currentState, "jio_reschedule", false);
    }

    /**
     * Treats a null location, or a latitude or longitude of exactly 0, as unavailable, so a fix
     * lying exactly on the equator or the prime meridian is rejected as well.
     */
    private boolean validateLocation() {
        if ((mCurrentLocation == null) || mCurrentLocation.getLatitude() == 0 || mCurrentLocation.getLongitude() == 0) {
            Toast.makeText(this, "Not able to fetch the location, Please check GPS is On", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens shipment details with the "menu_to_dj" action for request code 2, whose result is not
     * handled in onActivityResult.
     */
    private void openAdditionInfoScreen() {
        Bundle currentState = new Bundle();
        currentState.putString("shipper_job", ModelUtil.serialize(shipperJob));
        setForceLogout(false);
        Intent openActivity = new Intent(this, ShipmentDetailsActivity.class);
        openActivity.putExtra("navigation_info", currentState);
        openActivity.setAction("menu_to_dj");
        setForceLogout(false);
        NavigationUtil.openActivityForResult(this, openActivity, 2);
    }

    /**
     * The progress dialog is closed either here on a synchronous failure or in processSOSOutput
     * once the response for request code 11 arrives.
     */
    private void callSOS() {
        try {
            showProgress(this, "", "");
            executeService(11, true, getSOSInput());
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Help !");
        }
    }

    private ServiceInput getSOSInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.courier-host.example/pbb/drivr/sos");
        input.setInput(getSOSInputJSON());
        return input;
    }

    /**
     * The shipment id is sent only when positive, and the coordinates only when a location object
     * exists; the driver id always comes from the stored user.
     */
    private String getSOSInputJSON() {
        SOSInput sosInput = new SOSInput();
        if (shipperJob.getShipment().getShipmentId() > 0) {
            sosInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        if (mCurrentLocation != null) {
            sosInput.setLat(mCurrentLocation.getLatitude());
            sosInput.setLng(mCurrentLocation.getLongitude());
        }
        sosInput.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(sosInput);
    }

    /**
     * Any reply whose response code is not "1000" is either handled as a deleted shipment or
     * rethrown as an AppException built from the server errors.
     */
    private void processSOSOutput(ServiceResponse serviceResponse) throws AppException {
        dismissProgress();
        SOSOutput sosOutput = ModelUtil.deserialize(serviceResponse.getOutput(), SOSOutput.class);
        if (sosOutput.getResponseCode().equals("1000")) {
            Toast.makeText(this, "SOS raised to admin", Toast.LENGTH_LONG).show();
        } else {
            AppException appException = new AppException(sosOutput.getErrors());
            List<in.parsel.pvr.vault.Error> error = sosOutput.getErrors();
            // TI.0.2.11: the shipment no longer exists on the server
            if ((error != null) && (error.size() > 0) && (error.get(0).getCode().equalsIgnoreCase("TI.0.2.11"))) {
                Toast.makeText(this, "Shipment deleted", Toast.LENGTH_LONG).show();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            } else {
                throw new AppException(sosOutput.getErrors());
            }
        }
    }

    /**
     * Runs only after the confirmation dialog returns OK. The text is parsed again here because
     * the click handler only checked it was non-empty: "abc" raises NumberFormatException and
     * shows the toast, while "12.50" becomes 12.5.
     */
    private void onCollectRemainingAmount() {
        double amountReceived;
        try {
            amountReceived = Double.parseDouble(eTxtAmountCollected.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter the actual amount collected", Toast.LENGTH_LONG).show();
            return;
        }
        amountCollected(amountReceived);
    }

    /**
     * Asks the driver to confirm the collected amount; the reply arrives in onActivityResult as
     * request code 3.
     */
    private void confirmCollectAmount() {
        Intent vsConfirmation = new Intent(this, ConfirmationDialogActivity.class);
        vsConfirmation.putExtra("title", getString(R.string.vsCA));
        vsConfirmation.putExtra("msg", getString(R.string.caAlert));
        vsConfirmation.putExtra("title_image", 2);
        vsConfirmation.setAction("drop_package");
        setForceLogout(false);
        startActivityForResult(vsConfirmation, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 3 leads on to the state update; a cancelled dialog
        // leaves the screen unchanged.
        if (3 == requestCode && RESULT_OK == resultCode) {
            onCollectRemainingAmount();
        }
    }

    /**
     * On response code "1000" it clears the saved turned-away shipment id when it matches this
     * shipment, then returns to LaunchActivity with the "menu_to_dj" action.
     */
    private void processAmountCollected(ServiceResponse serviceResponse) throws AppException {
        dismissProgress();
        UpdateShipmentStateOutput shipmentStateOutput = ModelUtil.deserialize(serviceResponse.getOutput(), UpdateShipmentStateOutput.class);
        if (shipmentStateOutput.getResponseCode().equals("1000")) {
            if (PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away") == shipperJob.getShipment().getShipmentId()) {
                PVRUtil.clearShipIdFromPrefs(this);
            }
            Bundle currentState = new Bundle();
            setForceLogout(false);
            NavigationUtil.openActivity(this, LaunchActivity.class, currentState, "menu_to_dj");
        } else {
            AppException appException = new AppException(shipmentStateOutput.getErrors());
            List<in.parsel.pvr.vault.Error> error = shipmentStateOutput.getErrors();
            if ((error != null) && (error.size() > 0) && (error.get(0).getCode().equalsIgnoreCase("TI.0.2.11"))) {
                Toast.makeText(this, "Shipment deleted", Toast.LENGTH_LONG).show();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            } else {
                throw new AppException(shipmentStateOutput.getErrors());
            }
        }
    }

    /**
     * Queues the shipment in the local TouchWidget task store under a random 32-character hex id
     * (a UUID without hyphens) with the given process type and status.
     */
    private void moveOrdersToCache(ShipperJob job, String processType, int status) {
        try {
            long recordId = TouchWidget.getInstance().addTask(UUID.randomUUID().toString().replaceAll("-", ""), job.getShipment().getShipmentId(), processType, 1, status);
            // A record id of -1 means the task was not added, which is logged as already queued
            // and leaves the screen as it is.
            if (recordId != -1) {
                // Only status 3 completes the delivery flow here, clearing the matching saved
                // shipment id and returning to LaunchActivity.
                if (status == 3) {
                    if (PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away") == shipperJob.getShipment().getShipmentId()) {
                        PVRUtil.clearShipIdFromPrefs(this);
                    }
                    Bundle currentState = new Bundle();
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, LaunchActivity.class, currentState, "menu_to_dj");
                }
            } else {
                Log.i(TAG, "Order in queue already");
            }
        } catch (Exception ex) {
            // Any failure while queuing is reported with a generic alert, and the driver stays on
            // this screen.
            showAlert(this, "PVR", "Error while processing data, Please try again!");
        }
    }

    /**
     * Rejects negative amounts, so -5 shows a toast; zero and positive values start the update as
     * request code 8, whose reply goes to processAmountCollected.
     */
    private void amountCollected(double amountReceived) {
        if (amountReceived < 0) {
            Toast.makeText(this, "Amount to be collected is less", Toast.LENGTH_LONG).show();
        } else {
            try {
                showProgress(this, "", "");
                executeService(8, true, getAmountCollectedInput(amountReceived));
            } catch (Exception e) {
                dismissProgress();
                checkAndThrow(e, "Collect Amount");
            }
        }
    }

    private ServiceInput getAmountCollectedInput(double amountReceived) {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.courier-host.example/pbb/drivr/updateshipmentstate");
        input.setInput(getAmountCollectedJSON(amountReceived));
        return input;
    }

    /**
     * Builds the "ET" to "CA" state change. For app id 4 with a non-empty group id, the group id
     * is sent together with the shipment id; every other case sends the shipment id alone.
     */
    private String getAmountCollectedJSON(double amountReceived) {
        UpdateShipmentStateInput updateShipmentStateInput = new UpdateShipmentStateInput();
        if (appID == 4L) {
            if (!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                updateShipmentStateInput.setGrpId(shipperJob.getShipment().getGrpId());
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            } else {
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            }
        } else {
            updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        updateShipmentStateInput.setCtState("ET");
        updateShipmentStateInput.setNextState("CA");
        HashMap<String, String> inputHashMap = new HashMap<String, String>();
        // The value sent is the raw field text, not the parsed double, so "12.50" goes out as
        // "12.50" rather than "12.5".
        inputHashMap.put("AMOUNT_COLLECTED", eTxtAmountCollected.getText().toString());
        updateShipmentStateInput.setValues(inputHashMap);
        return ModelUtil.serialize(updateShipmentStateInput);
    }

    /**
     * Handles request code 9 in the same way processAmountCollected handles its request: on "1000"
     * it clears the matching saved shipment id and returns home, otherwise it handles a deleted
     * shipment or rethrows.
     */
    private void processTurnAway(ServiceResponse serviceResponse) throws AppException {
        dismissProgress();
        UpdateShipmentStateOutput shipmentStateOutput = ModelUtil.deserialize(serviceResponse.getOutput(), UpdateShipmentStateOutput.class);
        if (shipmentStateOutput.getResponseCode().equals("1000")) {
            if (PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away") == shipperJob.getShipment().getShipmentId()) {
                PVRUtil.clearShipIdFromPrefs(this);
            }
            Bundle currentState = new Bundle();
            setForceLogout(false);
            NavigationUtil.openActivity(this, LaunchActivity.class, currentState, "menu_to_dj");
        } else {
            AppException appException = new AppException(shipmentStateOutput.getErrors());
            List<in.parsel.pvr.vault.Error> error = shipmentStateOutput.getErrors();
            if ((error != null) && (error.size() > 0) && (error.get(0).getCode().equalsIgnoreCase("TI.0.2.11"))) {
                Toast.makeText(this, "Shipment deleted", Toast.LENGTH_LONG).show();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            } else {
                throw new AppException(shipmentStateOutput.getErrors());
            }
        }
    }

    /**
     * Turn away goes to TurnedAwayDialogActivity with the job and app id; this method sends
     * nothing to the server.
     */
    private void turnAway() {
        Bundle currentState = new Bundle();
        currentState.putString("shipper_job", ModelUtil.serialize(shipperJob));
        currentState.putLong("app_id", appID);
        setForceLogout(false);
        NavigationUtil.openActivity(this, TurnedAwayDialogActivity.class, currentState, "rtp_to_dp", false);
    }

    /**
     * Builds a POST to the same state endpoint as the amount update, with a body from
     * getTurnAwayJSON.
     */
    private ServiceInput getTurnAwayInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.courier-host.example/pbb/drivr/updateshipmentstate");
        input.setInput(getTurnAwayJSON());
        return input;
    }

    /**
     * Same id and group rules as getAmountCollectedJSON, but moves the state from "ET" to "TA" and
     * sends no values map.
     */
    private String getTurnAwayJSON() {
        UpdateShipmentStateInput updateShipmentStateInput = new UpdateShipmentStateInput();
        if (appID == 4L) {
            if (!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                updateShipmentStateInput.setGrpId(shipperJob.getShipment().getGrpId());
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            } else {
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            }
        } else {
            updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        updateShipmentStateInput.setCtState("ET");
        updateShipmentStateInput.setNextState("TA");
        return ModelUtil.serialize(updateShipmentStateInput);
    }

    /**
     * Routes each reply by the request code passed to executeService; every handler's exception,
     * including the SOS one, goes to checkAndThrow labelled "Collect Amount", and other codes are
     * ignored.
     */
    @Override
    public void processOutput(ServiceResponse serviceResponse, int requestCode) {
        switch (requestCode) {
            case 8:
                try {
                    processAmountCollected(serviceResponse);
                } catch (Exception e) {
                    checkAndThrow(e, "Collect Amount");
                }
                break;
            case 11:
                try {
                    processSOSOutput(serviceResponse);
                } catch (Exception e) {
                    checkAndThrow(e, "Collect Amount");
                }
                break;
            case 9:
                try {
                    processTurnAway(serviceResponse);
                } catch (Exception e) {
                    checkAndThrow(e, "Collect Amount");
                }
                break;
        }
    }

    /**
     * Blocks the back key, so the driver leaves only through one of this screen's actions or the
     * toolbar menu.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Not allowed to perform this action", Toast.LENGTH_LONG).show();
    }
}
