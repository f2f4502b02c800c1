/*
 * Shows one shipper job, passed in as JSON through the launching intent, and lets the driver
 * navigate to the drop point, raise an SOS, or open a parking menu. prepareControls binds the
 * views that populataUIView and subscribeEvents then use. applyDefault deserializes the job into
 * shipperJob, which every click handler reads afterwards. Both network calls go through the shared
 * Volley queue with this activity as success and error listener, and onResponse tells them apart
 * by the response type. The current position is read from default shared preferences, where
 * latitude and longitude are kept as the raw bits of doubles stored in longs.
 */
package in.parsel.pvr.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.SOSInput;
import in.parsel.pvr.model.input.SPCRequest;
import in.parsel.pvr.model.output.SOSOutput;
import in.parsel.pvr.model.output.SPCResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.HashMap;

/**
 * Implements the raw Response.Listener so that one onResponse receives both the SPCResponse and
 * the SOSOutput results.
 */
public class FKDetailsActivity extends BaseAppCompactActivity implements View.OnClickListener, Response.Listener,Response.ErrorListener {

    /* Local Vars */
    private ShipperJob shipperJob;

    /* Views */
    private TextView txtShipId;
    private TextView txtOrderId;
    private TextView txtOrderNo;
    private TextView txtCustomerName;
    private TextView txtCustomerNo;
    private TextView txtDropLoc;
    private TextView txtPickLoc;
    private TextView txtCod;
    private TextView txtAmountPaid;
    private TextView txtStatus;

    private Toolbar   toolbar;

    private Button btnParked;
    private Button btnSOS;
    private Button btnNavigate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fkdetails);
    }

    @Override
    protected void prepareControls() {
        txtShipId = (TextView) findViewById(R.id.txtShipmentId);
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
        txtCustomerNo = (TextView) findViewById(R.id.txtCustomerPhone);
        txtDropLoc = (TextView) findViewById(R.id.txtDropLocation);
        txtPickLoc = (TextView) findViewById(R.id.txtPickLocation);
        txtCod = (TextView) findViewById(R.id.txtTotalBill);
        txtAmountPaid = (TextView) findViewById(R.id.txtTotalPaid);
        txtStatus = (TextView) findViewById(R.id.txtStatus);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar as the support action bar is what makes the getSupportActionBar
        // calls in applyDefault configure this toolbar.
        setSupportActionBar(toolbar);

        btnParked = (Button) findViewById(R.id.btnParked);
        btnSOS = (Button) findViewById(R.id.btnSOS);
        btnNavigate = (Button) findViewById(R.id.btnNavigate);
    }

    @Override
    protected void applyDefault() {
        /* Configure the action bar */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("RIDE DETAILS");

        // The job arrives as a JSON string under "shipper_job" inside the "navigation_info" bundle
        // extra. When that string is empty, shipperJob stays null, only a toast is shown, and the
        // views keep their layout text.
        String inputJSON = getIntent().getBundleExtra("navigation_info").getString("shipper_job");
        if (!PVRUtil.isEmptyString(inputJSON)) {
            shipperJob = ModelUtil.deserialize(inputJSON, ShipperJob.class);
            populataUIView();
        } else {
            Toast.makeText(FKDetailsActivity.this, "Order details incomplete", Toast.LENGTH_LONG).show();
        }
    }

    /* Populate UI according to the selection */
    public void populataUIView() {
        HashMap<String, String> varMap = new HashMap<>();

        txtShipId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));

        // The runsheet id from the shipment tag fills the order-number field, and "N/A" stands in
        // when it is empty.
        if (PVRUtil.isEmptyString(shipperJob.getShipment().getTag().getRunsheetId())) {
            txtOrderNo.setText("N/A");
        } else {
            txtOrderNo.setText(shipperJob.getShipment().getTag().getRunsheetId());
        }

        if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId())) {
            txtOrderId.setText("N/A");
        } else {
            txtOrderId.setText(shipperJob.getShipment().getOrderId());
        }

        // Only the first destination entry is shown: its address, name and phone fill the drop and
        // customer fields. When the dest list is null, these fields keep their layout text.
        if (shipperJob.getShipment().getDest() != null) {
            txtDropLoc.setText(shipperJob.getShipment().getDest().get(0).getAddress());
            txtCustomerName.setText(shipperJob.getShipment().getDest().get(0).getName());
            txtCustomerNo.setText(shipperJob.getShipment().getDest().get(0).getPhone());
        }
        // The pick location likewise comes from the first entry of the shipment's address list.
        if (shipperJob.getShipment().getAddress() != null) {
            txtPickLoc.setText(shipperJob.getShipment().getAddress().get(0).getAddress());
        }
        // COD is printed with two decimals after the currency prefix string, so a cod of 150.5
        // shows as the prefix followed by "150.50".
        txtCod.setText(getString(R.string.defaultRs)+String.format("%.2f", shipperJob.getShipment().getCod()));

        // Amount paid is set only when the workflow values map exists and holds a non-empty
        // AMOUNT_COLLECTED entry. The raw string is appended as is, without number formatting.
        if (shipperJob.getShipment().getWfDetails().getWfValues() != null
                && !PVRUtil.isEmptyString(shipperJob.getShipment().getWfDetails().getWfValues().get("AMOUNT_COLLECTED"))) {
            txtAmountPaid.setText(getString(R.string.defaultRs)+shipperJob.getShipment().getWfDetails().getWfValues().get("AMOUNT_COLLECTED"));
        }

        // Status defaults to ONGOING in purple. It changes only when the flow string contains "CA"
        // and completed is 1: cancelled 1 gives CANCELLED in red, and cancelled 0 gives DELIVERED
        // in green. Any other mix, such as completed 0, stays ONGOING.
        txtStatus.setText("ONGOING");
        txtStatus.setTextColor(getResources().getColor(R.color.dashpurple));

        if (shipperJob.getStatus()!=null 
                && !PVRUtil.isEmptyString(shipperJob.getStatus().getFlow())
                && shipperJob.getStatus().getFlow().contains("CA")) {
            if (shipperJob.getStatus().getCancelled()==1 && shipperJob.getStatus().getCompleted()==1) {
                txtStatus.setText("CANCELLED");
                txtStatus.setTextColor(getResources().getColor(R.color.red));
            } else if (shipperJob.getStatus().getCancelled()==0 && shipperJob.getStatus().getCompleted()==1) {
                txtStatus.setText("DELIVERED");
                txtStatus.setTextColor(getResources().getColor(R.color.green));
            }
        }
    }

    @Override
    protected void subscribeEvents() {

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backbutton));
        // The toolbar back arrow routes through onBackPressed, so both ways out share the same
        // exit steps.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnNavigate.setOnClickListener(this);
        btnSOS.setOnClickListener(this);
        btnParked.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Passes false to setForceLogout before finishing, as gotoGoogleMap also does before
        // leaving for the map app.
        setForceLogout(false);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Navigate and SOS act at once, while Parked first opens the option dialog.
        switch (view.getId()) {
            case R.id.btnNavigate:
                navigate();
                break;
            case R.id.btnSOS:
                callSOS();
                break;
            case R.id.btnParked:
                openOptionDialog();
                break;
        }
    }

    /* Save current location as the parked location */
    private void saveParkedLocation() {
        try {

            // The progress indicator shown here is dismissed in onResponse or onErrorResponse once
            // the queued request finishes.
            showProgress(this, "", "");

            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

            // POST with an empty header map and the body from getParkedInputJSON; this activity is
            // passed as both the success and the error listener.
            GsonRequest<SPCResponse> spcRequest = new GsonRequest<>("https://api.example/pbb/drivr/saveparkingcoords", Request.Method.POST, SPCResponse.class,
                    new HashMap<String, String>(), getParkedInputJSON(), this, this);

            requestQueue.add(spcRequest);

        } catch (Exception e) {
            showProgress(false);
            checkAndThrow(e, "PARKED");
        }
    }

    /* Open dialog to choose option*/
    private void openOptionDialog() {
        // Index 0, "Help", opens a map search for parking near the driver; index 1, "Mark", saves
        // the current position as the parked spot.
        final CharSequence[] options = {"Help", "Mark"};
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(true);

        builder1.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int indexClicked) {
                switch (indexClicked) {
                    case 0:
                    /* Open Google Maps Application*/
                        gotoGoogleMap();
                        break;
                    case 1:
                    /* Capture current location and set it as parked */
                        saveParkedLocation();
                        break;
                }
            }
        });

        builder1.show();
    }

    // Open Google Map application with current location co-ordinates
    private void gotoGoogleMap() {

        /* Capture location */
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        // A missing "lat" or "lng" key reads as 0L, which converts to 0.0.
        double curLatitude = Double.longBitsToDouble(sharedPreferences.getLong("lat", 0));
        double curLongitude = Double.longBitsToDouble(sharedPreferences.getLong("lng", 0));

        // Centres the map on the current position and searches for "parking". For example, lat
        // 12.5 and lng 77.25 give "geo:12.5,77.25?q=parking".
        Uri gmmIntentUri = Uri.parse("geo:" + curLatitude + "," + curLongitude + "?q=parking");

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // setPackage limits the intent to the maps app package instead of offering any app that
        // handles the URI.
        mapIntent.setPackage("com.google.android.apps.maps");
        setForceLogout(false);
        startActivityForResult(mapIntent, 52);
    }

    // Navigate to customer location
    private void navigate() {

        // Navigation starts only when the first destination has a non-empty address and at least
        // one non-zero coordinate. A point at exactly 0.0,0.0 counts as no location and gets the
        // toast.
        if (shipperJob.getShipment().getDest() != null && !PVRUtil.isEmptyString(shipperJob.getShipment().getDest().get(0).getAddress())
                && (shipperJob.getShipment().getDest().get(0).getLat() != 0.0 || shipperJob.getShipment().getDest().get(0).getLng() != 0.0)) {

            // For example, a destination at 12.9, 77.6 builds
            // "google.navigation:q=12.9,77.6&mode=d".
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + shipperJob.getShipment().getDest().get(0).getLat() +
                    "," + shipperJob.getShipment().getDest().get(0).getLng() + "&mode=d");

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivityForResult(mapIntent, 10);

        } else {
            Toast.makeText(this,"Empty location details",Toast.LENGTH_SHORT).show();
        }
    }

    // Prepare JSON for Park location
    private String getParkedInputJSON() {
        SPCRequest spcRequest = new SPCRequest();
        // The shipment id is set only when it is positive; otherwise SPCRequest keeps its own
        // default.
        if (shipperJob.getShipment().getShipmentId()>0) {
            spcRequest.setShipmentId(shipperJob.getShipment().getShipmentId());
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        double curLatitude = Double.longBitsToDouble(sharedPreferences.getLong("lat", 0));
        double curLongitude = Double.longBitsToDouble(sharedPreferences.getLong("lng", 0));

        // Coordinates travel as a single "lat,lng" string, for example "12.5,77.25".
        spcRequest.setCoords(curLatitude + "," + curLongitude);

        return ModelUtil.serialize(spcRequest);
    }

    /* Call SOS API to obtain help */
    private void callSOS() {
        try {
            showProgress(this, "", "");

            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

            GsonRequest<SOSOutput> sosRequest = new GsonRequest<SOSOutput>("https://api.example/pbb/drivr/sos", Request.Method.POST, SOSOutput.class,
                    new HashMap<String, String>(), getSOSInputJSON(), this, this);

            requestQueue.add(sosRequest);

        } catch (Exception e) {
            // On a failure before queuing, progress is dismissed and the error is reported under
            // the title "Help !".
            dismissProgress();
            checkAndThrow(e, "Help !");
        }
    }

    private String getSOSInputJSON() {
        SOSInput sosInput = new SOSInput();
        // Unlike the parking request, the shipment id is sent without a check, the coordinates go
        // as separate numbers, and the driver id of the stored user is added.
        sosInput.setShipmentId(shipperJob.getShipment().getShipmentId());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        double curLatitude = Double.longBitsToDouble(sharedPreferences.getLong("lat", 0));
        double curLongitude = Double.longBitsToDouble(sharedPreferences.getLong("lng", 0));
        sosInput.setLat(curLatitude);
        sosInput.setLng(curLongitude);
        sosInput.setDriverId(PVRUtil.getUserFromPrefs().getUserId());

        return ModelUtil.serialize(sosInput);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Both requests share this handler, so a failed parking save is also reported under the
        // title "Help !".
        dismissProgress();
        checkAndThrow(error, "Help !");
    }

    @Override
    public void onResponse(Object output) {

        // Progress is dismissed first, whatever type of response arrives.
        dismissProgress();

        try {
            if (output instanceof SOSOutput) {
                SOSOutput sosOutput = (SOSOutput) output;
                // The SOS result counts as success on "1000" compared ignoring case, while the
                // parking result below compares exactly. Any other code becomes an AppException
                // carrying the server errors, which the catch passes to checkAndThrow under "PVR".
                if (sosOutput.getResponseCode().equalsIgnoreCase("1000")) {
                    showAlert(this, "SOS Raised! Contact your manager from using support option", "SOS");
                } else {
                    throw new AppException(sosOutput.getErrors());
                }
            } else
            if (output instanceof SPCResponse) {
                SPCResponse spcResponse = (SPCResponse) output;

                if (spcResponse.getResponseCode().equals("1000")) {
                    Toast.makeText(this, "Parked location saved successfully", Toast.LENGTH_LONG).show();
                } else {
                    throw new AppException(spcResponse.getErrors());
                }
            }
        } catch (Exception e) {
            checkAndThrow(e, "PVR");
        }
    }
}
