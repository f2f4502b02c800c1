/*
 * Shows one delivery job for a driver and moves it through trip states, using a ShipperJob that
 * arrives serialized in the launching intent. The job fills pickup, drop, customer and cost views,
 * and the text on the trip button (START TRIP, END TRIP or REACHED) decides what the next tap
 * sends to the server. Fused location updates, connected in onStart and removed in onPause, keep
 * mCurrentLocation current and add to the travelled distance while a trip runs. Each request goes
 * out through executeService with a numeric tag, and processOutput routes the reply by that tag to
 * a handler that updates the screen or opens the next activity. A self-reposting Runnable on
 * customHandler drives the on-screen trip timer.
 */
package in.parsel.pvr.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import in.parsel.pvr.R;
import in.parsel.pvr.cache.TouchWidget;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.SOSInput;
import in.parsel.pvr.model.input.SPCRequest;
import in.parsel.pvr.model.input.UpdateShipmentStateInput;
import in.parsel.pvr.model.output.SOSOutput;
import in.parsel.pvr.model.output.SPCResponse;
import in.parsel.pvr.model.output.UpdateShipmentStateOutput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RouteToPickUpActivity extends BaseAppCompactActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Log tag used by the lifecycle and connection callbacks.
     */
    private static String TAG = "RTP";
    /**
     * The fused provider is asked for a reading every 10000 ms and accepts them as often as every
     * 5000 ms, which is half of this value.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Keys for the saved-instance Bundle. onSaveInstanceState writes under them and
     * updateValuesFromBundle reads them, so both sides must use the same strings.
     */
    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected static final String LOCATION_KEY = "location-key";
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";
    protected static final String DISTANCE_KEY = "distance-key";
    private Toolbar toolbar;
    ShipperJob shipperJob;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    /**
     * Set to true in onCreate and changed only by a restored Bundle. It gates startLocationUpdates
     * in both onResume and onConnected.
     */
    protected Boolean mRequestingLocationUpdates;
    /**
     * Stays null until getLastLocation or a live update supplies a fix. validateLocation blocks
     * the trip and PARKED actions while it is null, and the request payloads read it for
     * coordinates.
     */
    public Location mCurrentLocation;
    protected String mLastUpdateTime;
    /**
     * Epoch milliseconds from which the timer measures elapsed time. It is set to now when a trip
     * starts, or to the shipment's created date when the screen opens on a running trip.
     */
    private long startTime = 0L;
    private Handler customHandler = new android.os.Handler();
    long timeInMilliseconds = 0L;
    /**
     * Nothing in this class changes timeSwapBuff from 0, so updatedTime always equals
     * timeInMilliseconds here.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Metres travelled in the current trip, summed from Location.distanceTo. It is kept across
     * recreation through DISTANCE_KEY and shown in kilometres.
     */
    private double distance =0.0;
    private boolean isGpsEnabled;
    private boolean isStart;
    /**
     * The fix that the next distance step is measured from. It is null until onConnected or the
     * first reading in updateDistance seeds it.
     */
    private Location prevLocation;

    /**
     * Renders the elapsed trip time as HH:MM:SS and re-posts itself every 1000 ms, so one post
     * starts a chain that runs until removeCallbacks. Example: an elapsed time of 3725000 ms gives
     * 3725 seconds, which is 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            long mills = 0L;
            timeInMilliseconds = new Date().getTime() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // mills holds whole seconds here. The integer division drops any leftover
            // milliseconds.
            mills = (int) (updatedTime / 1000);
            long secs = (mills) % 60;
            long mins = (mills / 60) % 60;
            long hours = (mills /3600);
            txtTimerValue.setText(String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));
            customHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Read from the "app_id" extra with a default of 0. It is passed on to DeliverParcelActivity,
     * and the value 4 changes which ids getEndTripInputJSON sends.
     */
    private long appID;

    /**
     * Defaults are set before the Bundle is restored, so any saved values override them. The
     * client is built here but not connected until onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_to_pick_up);
        mRequestingLocationUpdates = true;
        mLastUpdateTime = "";
        updateValuesFromBundle(savedInstanceState);
        buildGoogleApiClient();
    }

    /**
     * savedInstanceState is null on a first launch. Each value is restored only if its key is
     * present, so a missing key keeps the default set in onCreate.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i(TAG, "Updating values from bundle");
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        REQUESTING_LOCATION_UPDATES_KEY);
            }
            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }
            if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
                mLastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
            }
            if (savedInstanceState.keySet().contains(DISTANCE_KEY)) {
                distance = savedInstanceState.getDouble(DISTANCE_KEY);
            }
        }
    }

    /**
     * Registers this activity for both connection callbacks and failure reports and adds the
     * LocationServices API. It also builds the LocationRequest that requestLocation later passes
     * to the provider.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Asks for high-accuracy fixes at the 10 s interval, with 5 s as the fastest delivery.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Delegates to requestLocation, which wraps the permission-checked call.
     */
    protected void startLocationUpdates() {
        requestLocation();
    }

    /**
     * Distance grows only while the trip button reads END TRIP, that is, during a started trip.
     * The distance label refreshes on every fix. Example: 2345.6 m is formatted as distance/1000
     * with one decimal, which shows "2.3 km".
     */
    private void updateUI() {
        if(mCurrentLocation!=null) {
            if (btnStartEndTrip.getText().toString().equalsIgnoreCase("END TRIP")) {
                updateDistance(mCurrentLocation);
            }
            txtDistanceValue.setText(String.format("%.1f", (distance/1000))+" km");
        }
    }

    /**
     * Detaches this listener from the fused provider. onPause calls it only while the client is
     * connected.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting is asynchronous. onConnected runs once the connection is up, and
        // onConnectionFailed runs if it cannot be made.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a resume after a pause, updates are re-requested here because onPause removed them.
        // On a first start the client is usually still connecting, so onConnected starts the
        // updates instead.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStop() {
        // Disconnecting ends the updates and the connection. onStart reconnects when the activity
        // becomes visible again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending timer run so the runnable stops re-posting and no longer writes to
        // the view after the activity is destroyed.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        if (mCurrentLocation == null) {
            getLocation();
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            prevLocation=mCurrentLocation;
            updateUI();
        }
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * If location permission is not granted, the SecurityException is caught and mCurrentLocation
     * keeps its previous value.
     */
    private void getLocation() {
        try {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }catch (SecurityException se){

        }
    }

    /**
     * If location permission is not granted, the SecurityException is caught and no updates are
     * registered, so onLocationChanged never fires.
     */
    private void requestLocation(){
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }catch(SecurityException se){

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateUI();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once. onConnected then requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the error code. There is no retry or resolution, so location stays at whatever
        // was last known.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These values are read back in updateValuesFromBundle, so an orientation change keeps the
        // last location, the distance and the updates flag.
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        savedInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
        savedInstanceState.putDouble(DISTANCE_KEY, distance);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void updateDistance(Location currentLocation){
        // onConnected seeds prevLocation from the last known location. When none was available,
        // or the location came from saved state, the first reading seeds it and nothing is added.
        if(prevLocation==null) {
            prevLocation=currentLocation;
            return;
        }
        // Adds the straight-line distance in metres between consecutive fixes. Example: two fixes
        // 120 m apart add 120.0 to distance.
        distance+=currentLocation.distanceTo(prevLocation);
        prevLocation=currentLocation;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is consumed with no action. The toolbar's navigation listener set in
        // subscribeEvents handles going back.
        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Button btnStartEndTrip;
    private TextView txtPickUpLbl;
    private TextView txtPickUpValue;
    private ImageView imgPickPin;
    private TextView txtDropLbl;
    private TextView txtDropValue;
    private ImageView imgDropPin;
    private TextView txtVehicleLbl;
    private ImageView imgViewVehicle;
    private TextView txtCostLbl;
    private TextView txtCostValue;
    private TextView txtCustomerNameLbl;
    private TextView txtCustomerNameValue;
    private TextView btnCustomerContactValue;
    private TextView txtReceipNameLbl;
    private TextView txtReceipientNameValue;
    private TextView btnReceipientContactValue;
    private TextView txtOrderIdValue;
    private Button btnNavigate;
    private Button btnSOS;
    private Button btnReschedule;
    private TextView txtDistanceValue;
    private TextView txtDistanceLbl;
    private TextView txtTimerLbl;
    private TextView txtTimerValue;
    private TextView txtGDropLbl;
    private TextView txtGDropValue;
    private LinearLayout linearRTDGDropDetails;
    private LinearLayout linearDropLayout;
    private LinearLayout linearPickLayout;

    /**
     * Caches every view this class uses. It must run before updateUI, applyDefault or
     * populateUIViews touch these fields, which are null until then.
     */
    @Override
    protected void prepareControls() {
        btnStartEndTrip = (Button) findViewById(R.id.btnRTDStartEndTrip);
        txtPickUpLbl = (TextView) findViewById(R.id.txtRTPpickUpLbl);
        txtPickUpValue = (TextView) findViewById(R.id.txtRTPPickupValue);
        imgPickPin = (ImageView) findViewById(R.id.imgRTP);
        txtDropLbl = (TextView) findViewById(R.id.txtRTDDropLbl);
        txtDropValue = (TextView) findViewById(R.id.txtRTDDropValue);
        imgDropPin = (ImageView) findViewById(R.id.imgRTD);
        txtVehicleLbl = (TextView) findViewById(R.id.txtRTDVehicleNameLbl);
        imgViewVehicle = (ImageView) findViewById(R.id.txtRTDVehicleNameValue);
        txtCostLbl = (TextView) findViewById(R.id.txtRTDCostLbl);
        txtCostValue = (TextView) findViewById(R.id.txtRTDCostValue);
        txtCustomerNameLbl = (TextView) findViewById(R.id.txtRTPCustomerNameLbl);
        txtCustomerNameValue = (TextView) findViewById(R.id.txtRTPCustomerNameValue);
        btnCustomerContactValue = (TextView) findViewById(R.id.btnRTPCustomerContactValue);
        txtReceipNameLbl = (TextView) findViewById(R.id.txtRTDReceipientNameLbl);
        txtReceipientNameValue = (TextView) findViewById(R.id.txtRTDReceipientNameValue);
        btnReceipientContactValue = (TextView) findViewById(R.id.btnRTDReceipientContactValue);
        txtOrderIdValue = (TextView) findViewById(R.id.txtRTDOrderIdValue);
        btnNavigate = (Button) findViewById(R.id.btnNavigate);
        btnSOS = (Button) findViewById(R.id.btnRTDSOS);
        btnReschedule = (Button) findViewById(R.id.btnReschedule);
        txtDistanceValue = (TextView) findViewById(R.id.txtRTDDistanceValue);
        txtDistanceLbl = (TextView) findViewById(R.id.txtRTDDistanceLbl);
        txtTimerValue = (TextView) findViewById(R.id.txtRTDTimerValue);
        txtTimerLbl = (TextView) findViewById(R.id.txtRTDTimerLbl);
        txtGDropLbl = (TextView) findViewById(R.id.txtRTDGDropLbl);
        txtGDropValue = (TextView) findViewById(R.id.txtRTDGDropValue);
        linearRTDGDropDetails = (LinearLayout)findViewById(R.id.linearRTDGDropDetails);
        linearDropLayout = (LinearLayout)findViewById(R.id.linearDropLayout);
        linearPickLayout=(LinearLayout)findViewById(R.id.linearPickLayout);

        // Set the support Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void subscribeEvents() {
        // The toolbar arrow calls the overridden onBackPressed, which opens LaunchActivity. The
        // six other views share this activity's onClick, which tells them apart by view id.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backbutton));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnStartEndTrip.setOnClickListener(this);
        btnNavigate.setOnClickListener(this);
        btnSOS.setOnClickListener(this);
        linearDropLayout.setOnClickListener(this);
        linearPickLayout.setOnClickListener(this);
        btnReschedule.setOnClickListener(this);
    }

    private void invokePhoneCall(String value){
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. The value is whatever text the contact view holds, which may be the layout's
        // default if no phone was set.
        Uri number = Uri.parse("tel:" + value);

// Create the intent and set the data for the
// intent as the phone number.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    @Override
    protected void applyDefault() {
        setFontForFields();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        Bundle bundle = getIntent().getBundleExtra("navigation_info");
        String value = bundle.getString("shipper_job");
        String orderStatus = bundle.getString("status_code");
        appID=bundle.getLong("app_id",0);
        if(!PVRUtil.isEmptyString(value)) {
            shipperJob = ModelUtil.deserialize(value, ShipperJob.class);
            // Only jobs of type "RJ" show the reschedule button at first. In that case END TRIP
            // also goes through OTP verification in OnEndTripClicked.
            if (shipperJob.getShipment() != null && !PVRUtil.isEmptyString(shipperJob.getShipment().getType()) && shipperJob.getShipment().getType().equalsIgnoreCase("RJ")) {
                btnReschedule.setVisibility(View.VISIBLE);
            }
            populateUIViews(shipperJob);
            shipperJob.getStatus().getFlow().split("-");
            // Reopening a job in status "ET" restores the running-trip state. The trip button
            // becomes END TRIP, the second button becomes PARKED, and the timer counts from the
            // shipment's created date.
            if (orderStatus.equalsIgnoreCase("ET")) {
                isStart = true;
                btnStartEndTrip.setText("END TRIP");
                btnReschedule.setText("PARKED");
                btnReschedule.setVisibility(View.VISIBLE);
                Date date = shipperJob.getShipment().getCreatedDate();
                Integer secsDiff = DateUtil.getSecsDiff(Calendar.getInstance().getTime(), date);
                long resultInSeconds = secsDiff.intValue();
                // The difference is made positive whichever order DateUtil.getSecsDiff returns it
                // in. Example: -3725 becomes 3725 and is shown as "1:2:5". This unpadded text is
                // replaced by the runnable's HH:MM:SS format on its first run.
                if (resultInSeconds < 0) {
                    resultInSeconds = resultInSeconds * -1;
                }
                long secs = (resultInSeconds) % 60;
                long mins = (resultInSeconds / 60) % 60;
                long hours = (resultInSeconds / 3600);
                txtTimerValue.setText(String.format("%d:%d:%d", hours, mins, secs));
                startTime=date.getTime();
                customHandler.postDelayed(updateTimerThread, 0);

                btnStartEndTrip.setBackgroundResource(R.drawable.btn3);
            }else if(orderStatus.equalsIgnoreCase("ST")){
                isStart=false;
                btnStartEndTrip.setText("START TRIP");
                btnNavigate.setVisibility(View.GONE);
                btnStartEndTrip.setBackgroundResource(R.drawable.btn1);
            }else if(orderStatus.equalsIgnoreCase("RC")){
                isStart=true;
                btnStartEndTrip.setText("REACHED");
                btnNavigate.setVisibility(View.GONE);
                btnStartEndTrip.setBackgroundResource(R.drawable.btn2);
            }
        }
    }

    /**
     * Queues a task in the TouchWidget cache under a fresh id. A return of -1 is only logged. For
     * seq_no 1 it repeats the trip-started screen changes, and for seq_no 2 it stops the timer and
     * opens DeliverParcelActivity. Any exception shows an error dialog.
     */
    private void moveOrdersToCache(ShipperJob shipperJob, String status_code, int seq_no){
        try{
            // UUID.randomUUID().toString() is 36 characters long. Removing its four dashes leaves
            // a 32-character hexadecimal id.
            long order_id = TouchWidget.getInstance().addTask(UUID.randomUUID().toString().replaceAll("-", ""), shipperJob.getShipment().getShipmentId(), status_code, 1, seq_no);
            if (order_id != -1) {
                if (seq_no == 1) {
                    populateUIViews(this.shipperJob);
                    startTime = new Date().getTime();
                    customHandler.postDelayed(updateTimerThread, 0);
                    btnStartEndTrip.setBackgroundResource(R.drawable.btn1);
                    btnStartEndTrip.setText("END TRIP");
                    btnReschedule.setText("PARKED");
                    btnReschedule.setVisibility(View.VISIBLE);
                } else if(seq_no==2){
                 customHandler.removeCallbacks(updateTimerThread);
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
                    bundle.putLong("app_id", appID);
                    setForceLogout(false);
                    NavigationUtil.openActivity(RouteToPickUpActivity.this, DeliverParcelActivity.class, bundle, "rtp_to_dp");
                }
            }else{
                Log.i(TAG, "Order in queue already");
            }
        }catch(Exception ex){
            callErrorDialog("PVR", "Error while processing data, Please try again!");
        }
    }

    /**
     * Fills the views from the first entry of the shipment's address and dest lists. Any
     * exception, such as a null shipment or an empty list, is caught and leaves the views partly
     * filled.
     */
    private void populateUIViews(ShipperJob shipperJob) {
        try {

            if (shipperJob.getShipment().getUser() != null ) {
                if (!PVRUtil.isEmptyString(shipperJob.getShipment().getUser().getFirstName())) {
                    txtCustomerNameValue.setText(shipperJob.getShipment().getUser().getFirstName() + " " + shipperJob.getShipment().getUser().getLastName());
                }
                if (!PVRUtil.isEmptyString(shipperJob.getShipment().getUser().getPhone())) {
                    btnCustomerContactValue.setText(shipperJob.getShipment().getUser().getPhone());
                }
            } else if(shipperJob.getShipment().getCarrier() !=null){
                if (!PVRUtil.isEmptyString(shipperJob.getShipment().getCarrier().getFirstName())) {
                    txtCustomerNameValue.setText(shipperJob.getShipment().getCarrier().getFirstName() + " " + shipperJob.getShipment().getCarrier().getLastName());
                }
                if (!PVRUtil.isEmptyString(shipperJob.getShipment().getCarrier().getPhone())) {
                    btnCustomerContactValue.setText(shipperJob.getShipment().getCarrier().getPhone());
                }
            }
            if (shipperJob.getShipment().getAddress() != null) {
                txtPickUpValue.setText(shipperJob.getShipment().getAddress().get(0).getAddress());
                if (!PVRUtil.isEmptyString(shipperJob.getShipment().getAddress().get(0).getPhone())) {
                    // The pickup address phone is set after the user or carrier phone, so when
                    // present it replaces that phone in the contact view that linearPickLayout
                    // dials.
                    btnCustomerContactValue.setText(shipperJob.getShipment().getAddress().get(0).getPhone());
                }
            } else {
                txtPickUpLbl.setVisibility(View.GONE);
                txtPickUpValue.setVisibility(View.GONE);
                imgPickPin.setVisibility(View.GONE);
            }
            if (shipperJob.getShipment().getDest() != null ) {
                String gdropValue = shipperJob.getShipment().getDest().get(0).getGaddress();
                if(PVRUtil.isEmptyString(gdropValue)){
                    btnNavigate.setVisibility(View.GONE);
                    // The navigate button shows only when both latitude and longitude are above
                    // zero. Example: 12.9 and 77.6 show it, while a 0.0 or a negative coordinate
                    // hides it.
                    if (shipperJob.getShipment().getDest().get(0).getLat() > 0.0d && shipperJob.getShipment().getDest().get(0).getLng() > 0.0d) {
                        btnNavigate.setVisibility(View.VISIBLE);
                    }
                    linearRTDGDropDetails.setVisibility(View.GONE);
                }else{
                    // The underlined address opens a geo URI in the maps app package with request
                    // code 10. Uri.encode escapes spaces and commas so the address survives in the
                    // q= query.
                    SpannableString content = new SpannableString(gdropValue);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    txtGDropValue.setText(content);
                    String uri = "geo:" + shipperJob.getShipment().getDest().get(0).getLat() + "," + shipperJob.getShipment().getDest().get(0).getLng() + "?q=" + Uri.encode(shipperJob.getShipment().getDest().get(0).getGaddress());
                    final Uri gmmIntentUri = Uri.parse(uri);
                    txtGDropValue.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            setForceLogout(false);
                            startActivityForResult(mapIntent,10);
                        }
                    });
                    if (shipperJob.getShipment().getDest().get(0).getLat() > 0.0d && shipperJob.getShipment().getDest().get(0).getLng() > 0.0d) {
                        btnNavigate.setVisibility(View.VISIBLE);
                    } else{
                        btnNavigate.setVisibility(View.GONE);
                    }
                    linearRTDGDropDetails.setVisibility(View.VISIBLE);
                }
                String value = shipperJob.getShipment().getDest().get(0).getAddress();
                if(PVRUtil.isEmptyString(value)){
                    txtDropLbl.setVisibility(View.GONE);
                    txtDropValue.setVisibility(View.GONE);
                }else{
                    txtDropLbl.setVisibility(View.VISIBLE);
                    txtDropValue.setVisibility(View.VISIBLE);
                    txtDropValue.setText(value);
                }
                if(PVRUtil.isEmptyString(shipperJob.getShipment().getDest().get(0).getPhone())){
                    // With no recipient phone the contact view is hidden, but tapping
                    // linearDropLayout still dials whatever text that view holds.
                    btnReceipientContactValue.setVisibility(View.GONE);
                }else{
                    btnReceipientContactValue.setText(shipperJob.getShipment().getDest().get(0).getPhone());
                }
                txtReceipientNameValue.setText(shipperJob.getShipment().getDest().get(0).getName());
            } else {
                linearDropLayout.setVisibility(View.GONE);
                btnNavigate.setVisibility(View.GONE);
                linearRTDGDropDetails.setVisibility(View.GONE);
                txtDropLbl.setVisibility(View.GONE);
                txtDropValue.setVisibility(View.GONE);
            }
            // The Ship ID line is made visible only for a positive id. Otherwise it keeps its
            // layout visibility.
            if (shipperJob.getShipment().getShipmentId() > 0) {
                txtOrderIdValue.setVisibility(View.VISIBLE);
                txtOrderIdValue.setText("#Ship ID : " + shipperJob.getShipment().getShipmentId());
            }
            // Concatenating with "" turns whatever type getCod returns into text for the cost
            // view.
            txtCostValue.setText(shipperJob.getShipment().getCod() + "");

            // Without saved vehicle preferences the vehicle image is left as it is. Vehicle types
            // other than 1, 2 and 3 also leave it unchanged.
            if(PVRUtil.getVehiclePrefs() == null){
                return;
            }

            switch (PVRUtil.getVehiclePrefs().getVehicleType()) {

                case 1:
                    imgViewVehicle.setImageResource(R.drawable.mapbike);
                    break;
                case 2:
                    imgViewVehicle.setImageResource(R.drawable.mapmini);
                    break;
                case 3:
                    imgViewVehicle.setImageResource(R.drawable.maptruck);
                    break;
            }

        } catch (Exception ex) {
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.linearDropLayout:
                invokePhoneCall(btnReceipientContactValue.getText().toString());
                break;

            case R.id.linearPickLayout:
                invokePhoneCall(btnCustomerContactValue.getText().toString());
                break;

            case R.id.btnReschedule:
                // The reschedule button doubles as PARKED. The case-insensitive match lets the
                // "PARKED" text set in code match "Parked". Parking needs a location fix, while
                // any other label opens the reschedule screen.
                if(btnReschedule.getText().toString().equalsIgnoreCase("Parked")){
                    if (validateLocation()) {
                        callParked();
                    }
                }else {
                    openRescheduleDialog();
                }
                break;

            case R.id.btnRTDStartEndTrip:
                // The trip button's current text is the state machine. Every action needs a
                // location fix, and a label matching none of the three branches does nothing.
                if (validateLocation()) {
                    if (btnStartEndTrip.getText().toString().equalsIgnoreCase("START TRIP")) {
                        isStart = true;
                        OnStartTripClicked();
                    } else if (btnStartEndTrip.getText().toString().equalsIgnoreCase("END TRIP")) {
                        isStart = false;
                        OnEndTripClicked();
                    }else if(btnStartEndTrip.getText().toString().equalsIgnoreCase("REACHED")){
                        isStart = false;
                        reached();
                    }
                }
                break;

            case R.id.btnNavigate:
                // Navigation needs a drop entry with a non-empty address and at least one non-zero
                // coordinate. Otherwise a toast reports empty location details.
                if(shipperJob.getShipment().getDest() != null && !PVRUtil.isEmptyString(shipperJob.getShipment().getDest().get(0).getAddress()) &&
                        (shipperJob.getShipment().getDest().get(0).getLat()!=0 || shipperJob.getShipment().getDest().get(0).getLng()!=0)) {
                    // The google.navigation URI sends the destination as "lat,lng" plus a mode
                    // parameter, and setPackage directs the intent to the maps app.
                    Uri navigationIntentUri = Uri.parse("google.navigation:q=" + shipperJob.getShipment().getDest().get(0).getLat() + "," + shipperJob.getShipment().getDest().get(0).getLng()+"&mode=d");//creating intent with latlng
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    setForceLogout(false);
                    startActivityForResult(mapIntent,10);
                }else{
                    Toast.makeText(this,"Empty location details",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnRTDSOS:
                // SOS skips validateLocation. getSOSInputJSON leaves out the coordinates when
                // there is no fix.
                callSOS();
                break;
        }
    }

    /**
     * Hands the serialized job and a "jio_ca" flag set to false to RescheduleDialogActivity
     * through NavigationUtil.
     */
    private void openRescheduleDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
        bundle.putBoolean("jio_ca",false);
        setForceLogout(false);
        NavigationUtil.openActivity(RouteToPickUpActivity.this, RescheduleDialogActivity.class, bundle, "jio_reschedule", false);
    }

    /**
     * Gate for the trip and PARKED actions. It returns false and shows a toast while no fix has
     * arrived.
     */
    private boolean validateLocation() {
        if (mCurrentLocation == null) {
            Toast.makeText(this,"Not able to fetch the location, Please check GPS is On",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sets black-weight typefaces on labels and book-weight typefaces on values and buttons, using
     * getTypeFace.
     */
    private void setFontForFields() {
        txtOrderIdValue.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtCustomerNameLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtCustomerNameValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnCustomerContactValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtPickUpLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtPickUpValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtReceipNameLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtReceipientNameValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnReceipientContactValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtDropLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtDropValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtGDropLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtGDropValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtDistanceLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtDistanceValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtVehicleLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtTimerLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtTimerValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCostLbl.setTypeface(getTypeFace(Font.AVENIR_BLACK));
        txtCostValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnNavigate.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnSOS.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnStartEndTrip.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    private void OnStartTripClicked() {
        startTrip();
    }

    /**
     * Jobs of type "RJ" must pass OTP first. VerifyOTPDialogActivity returns under request code
     * 1099, and onActivityResult calls endTrip only if "otp_verified" is true. All other jobs end
     * the trip directly.
     */
    private void OnEndTripClicked() {
        if(shipperJob.getShipment()!=null && !PVRUtil.isEmptyString(shipperJob.getShipment().getType())){
            if(shipperJob.getShipment().getType().equalsIgnoreCase("RJ")){
                Intent startVerify = new Intent(this, VerifyOTPDialogActivity.class);
                startVerify.putExtra("shipper_job", ModelUtil.serialize(shipperJob));
                setForceLogout(false);
                startActivityForResult(startVerify, 1099);
            }else {
                endTrip();
            }
        }else {
            endTrip();
        }
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        setForceLogout(false);
        NavigationUtil.openActivity(RouteToPickUpActivity.this, LaunchActivity.class, bundle, "rtp_to_parcel_list");
    }

    @Override
    public void processOutput(ServiceResponse response, int tag) {
        switch (tag){
            case 5:
                try {
                    processStartTripOutput(response);
                }catch (Exception e){
                    showProgress(false);
                    checkAndThrow(e, "TRIP");
                }
                break;

            case 6:
                try {
                    processEndTripOutput(response);
                }catch (Exception e){
                    showProgress(false);
                    checkAndThrow(e, "TRIP");
                }
                break;

            case 11:
                try{
                    processSOSOutput(response);
                }catch(Exception e){
                    showProgress(false);
                    checkAndThrow(e, "TRIP");
                }
                break;

            case 14:
                try{
                    processReachedOutput(response);
                }catch(Exception e){
                    showProgress(false);
                    checkAndThrow(e, "TRIP");
                }
                break;

            case 50:
                try{
                    processParkedOutput(response);
                }catch(Exception e){
                    showProgress(false);
                    checkAndThrow(e, "TRIP");
                }
                break;

        }
    }

    /**
     * A response code of "1000" opens CollectParcelActivity with the server's copy of this job.
     * Any other code throws the server's errors as an AppException, which processOutput handles.
     */
    private void processReachedOutput(ServiceResponse response) throws AppException{
        showProgress(false);
        UpdateShipmentStateOutput output = ModelUtil.deserialize(response.getOutput(), UpdateShipmentStateOutput.class);
        if (output.getResponseCode().equals("1000")) {
            ShipperJob job = getShipperJob(output.getJobs());
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(job));
            setForceLogout(false);
            NavigationUtil.openActivity(RouteToPickUpActivity.this, CollectParcelActivity.class, bundle, "rtp_to_cp");
        }else {
            throw new AppException(output.getErrors());
        }

    }

    /**
     * Returns the first job whose shipment id matches the current job's, or null if none matches.
     * A null is then serialized for the next screen or passed to populateUIViews, which catches
     * the failure.
     */
    private ShipperJob getShipperJob(List<ShipperJob> jobs) {
        for(ShipperJob shipperJob : jobs){
            if(shipperJob.getShipment().getShipmentId()==this.shipperJob.getShipment().getShipmentId()){
                return shipperJob;
            }
        }
        return null;
    }

    private void reached(){
        try{
            showProgress(true);
            // Tag 14 routes the response to processReachedOutput.
            executeService(14, true, getReachedInput());
        }catch(Exception e){
            showProgress(false);
            checkAndThrow(e, "TRIP");
        }
    }

    private ServiceInput getReachedInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.delivery.example/pbb/drivr/updateshipmentstate");
        input.setInput(getReachedInputJSON());
        return input;
    }

    /**
     * Moves the shipment from "AS" to "RC". The id is set only when positive, so otherwise the
     * model's default is sent.
     */
    private String getReachedInputJSON() {
        UpdateShipmentStateInput  updateShipmentStateInput = new UpdateShipmentStateInput();
        if(shipperJob.getShipment().getShipmentId()>0){
            updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        updateShipmentStateInput.setCtState("AS");
        updateShipmentStateInput.setNextState("RC");
        return ModelUtil.serialize(updateShipmentStateInput);
    }

    private void callSOS(){
        try{
            showProgress(true);
            // Tag 11 routes the response to processSOSOutput.
            executeService(11, true, getSOSInput());
        }catch(Exception e){
            showProgress(false);
            checkAndThrow(e, "Help !");
        }
    }

    private ServiceInput getSOSInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.delivery.example/pbb/drivr/sos");
        input.setInput(getSOSInputJSON());
        return input;
    }

    /**
     * The driver id comes from the user saved in preferences. The coordinates are included only
     * when a fix exists.
     */
    private String getSOSInputJSON() {
        SOSInput sosInput = new SOSInput();
        if(shipperJob.getShipment().getShipmentId()>0){
            sosInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        if(mCurrentLocation!=null) {
            sosInput.setLat(mCurrentLocation.getLatitude());
            sosInput.setLng(mCurrentLocation.getLongitude());
        }
        sosInput.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(sosInput);
    }

    private void processSOSOutput(ServiceResponse response) throws AppException{
        showProgress(false);
        SOSOutput output = ModelUtil.deserialize(response.getOutput(), SOSOutput.class);
        // Success only shows a long toast. The screen and trip state stay as they are.
        if(output.getResponseCode().equals("1000")){
            Toast.makeText(this,"SOS raised successfully, Please wait for support team to contact.",Toast.LENGTH_LONG).show();
        }else{
            throw new AppException(output.getErrors());
        }
    }

    private void callParked(){
        try{
            showProgress(true);
            // Tag 50 routes the response to processParkedOutput.
            executeService(50, true, getParkedInput());
        }catch(Exception e){
            showProgress(false);
            checkAndThrow(e, "PARKED");
        }
    }

    private ServiceInput getParkedInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.delivery.example/pbb/drivr/saveparkingcoords");
        input.setInput(getParkedInputJSON());
        return input;
    }

    private String getParkedInputJSON() {
        SPCRequest spcRequest = new SPCRequest();
        if(shipperJob.getShipment().getShipmentId()>0){
            spcRequest.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        if(mCurrentLocation!=null) {
            // Coordinates are sent as one "lat,lng" string. Example: "12.97,77.59".
            spcRequest.setCoords(mCurrentLocation.getLatitude()+","+mCurrentLocation.getLongitude());
        }
        return ModelUtil.serialize(spcRequest);
    }

    /**
     * On success it opens the maps app searching "parking" around the current fix with request
     * code 52. onActivityResult shows the saved toast when control returns. callParked is reached
     * only after validateLocation, so mCurrentLocation holds a fix here.
     */
    private void processParkedOutput(ServiceResponse response) throws AppException{
        showProgress(false);
        SPCResponse spcResponse = ModelUtil.deserialize(response.getOutput(), SPCResponse.class);
        if(spcResponse.getResponseCode().equals("1000")){
            Uri gmmIntentUri = Uri.parse("geo:" + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude()+"?q=parking");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            setForceLogout(false);
            startActivityForResult(mapIntent,52);
        }else{
            throw new AppException(spcResponse.getErrors());
        }
    }

    private void processStartTripOutput(ServiceResponse response) throws AppException{
        showProgress(false);
        UpdateShipmentStateOutput output = ModelUtil.deserialize(response.getOutput(), UpdateShipmentStateOutput.class);
        if (output.getResponseCode().equals("1000")) {
            Toast.makeText(this, "Trip Started", Toast.LENGTH_SHORT).show();
            // This local job shadows the field. The views are refilled from the server's copy, but
            // this.shipperJob keeps the original that later payloads read.
            ShipperJob shipperJob = getShipperJob(output.getJobs());
            populateUIViews(shipperJob);
            // The timer restarts from now, and the labels switch to END TRIP and PARKED so the
            // next taps end the trip or save parking.
            startTime = new Date().getTime();
            customHandler.postDelayed(updateTimerThread, 0);
            btnStartEndTrip.setBackgroundResource(R.drawable.btn1);
            btnStartEndTrip.setText("END TRIP");
            btnReschedule.setText("PARKED");
            btnReschedule.setVisibility(View.VISIBLE);
        } else{
            AppException appException = new AppException(output.getErrors());
            List<in.parsel.pvr.vault.Error> errors = output.getErrors();
            // When the first error's code is "TI.0.2.11", the screen shows "Shipment deleted" and
            // returns to LaunchActivity instead of throwing.
            if(errors!=null && errors.size()>0 && errors.get(0).getCode().equalsIgnoreCase("TI.0.2.11")){
                Toast.makeText(this,"Shipment deleted",Toast.LENGTH_LONG).show();
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            }else{
                throw new AppException(output.getErrors());
            }
        }
    }

    private void startTrip() {
        try {
            showProgress(true);
            // Tag 5 routes the response to processStartTripOutput.
            executeService(5, true, getStartTripInput());
        } catch (Exception e) {
            showProgress(false);
            checkAndThrow(e, "TRIP");
        }
    }

    private ServiceInput getStartTripInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.delivery.example/pbb/drivr/updateshipmentstate");
        input.setInput(getStartTripInputJSON());
        return input;
    }

    /**
     * The last element of the "-"-separated flow is the current state. Example: "AS-CP" splits
     * into ["AS","CP"], so "CP" is sent with both group and shipment ids. An "AS" last state sends
     * only the shipment id, and any other state sends neither id. The next state is always "ST".
     */
    private String getStartTripInputJSON() {
        String[] flows =shipperJob.getStatus().getFlow().split("-");
        UpdateShipmentStateInput updateShipmentStateInput = new UpdateShipmentStateInput();
        if(flows[flows.length-1].equalsIgnoreCase("AS")){
            updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }else if(flows[flows.length-1].equalsIgnoreCase("CP")){
            updateShipmentStateInput.setGrpId(shipperJob.getShipment().getGrpId());
            updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        updateShipmentStateInput.setCtState(flows[flows.length-1]);
        updateShipmentStateInput.setNextState("ST");
        HashMap<String, String> values = new HashMap<String, String>();
        if (mCurrentLocation != null) {
            // The start position goes in the values map under START_LOCATION as "lat,lng", and
            // only when a fix exists.
            values.put("START_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        updateShipmentStateInput.setValues(values);
        return ModelUtil.serialize(updateShipmentStateInput);
    }

    /**
     * Success stops the timer chain and opens DeliverParcelActivity with the server's copy of the
     * job and appID. The "TI.0.2.11" error goes back to LaunchActivity, and any other error is
     * thrown to processOutput.
     */
    private void processEndTripOutput(ServiceResponse response) throws AppException{
        showProgress(false);
        UpdateShipmentStateOutput output = ModelUtil.deserialize(response.getOutput(), UpdateShipmentStateOutput.class);
        if (output.getResponseCode().equals("1000")) {
            Toast.makeText(this, "Trip Ended.", Toast.LENGTH_SHORT).show();
            customHandler.removeCallbacks(updateTimerThread);
            ShipperJob job = getShipperJob(output.getJobs());
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(job));
            bundle.putLong("app_id", appID);
            setForceLogout(false);
            NavigationUtil.openActivity(RouteToPickUpActivity.this, DeliverParcelActivity.class, bundle, "rtp_to_dp");
        } else {
            AppException appException = new AppException(output.getErrors());
            List<in.parsel.pvr.vault.Error> errors = output.getErrors();
            if(errors!=null && errors.size()>0 && errors.get(0).getCode().equalsIgnoreCase("TI.0.2.11")){
                Toast.makeText(this,"Shipment deleted",Toast.LENGTH_LONG).show();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            }else{
                throw new AppException(output.getErrors());
            }
        }
    }

    /**
     * Throws the server's errors unless the response code is "1000". Otherwise it has no effect
     * beyond hiding progress.
     */
    private void processUpdateDriverLocOutput(ServiceResponse response) throws AppException{
        showProgress(false);
        BaseOutput output = ModelUtil.deserialize(response.getOutput(), BaseOutput.class);
        if (!output.getResponseCode().equals("1000")) {
            throw new AppException(output.getErrors());
        }
    }

    private void endTrip() {
        try {
            showProgress(true);
            // Tag 6 routes the response to processEndTripOutput.
            executeService(6, true, getEndTripInput());
        } catch (Exception e) {
            showProgress(false);
            checkAndThrow(e, "TRIP");
        }
    }

    private ServiceInput getEndTripInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.delivery.example/pbb/drivr/updateshipmentstate");
        input.setInput(getEndTripInputJSON());
        return input;
    }

    private String getEndTripInputJSON() {
        UpdateShipmentStateInput updateShipmentStateInput = new UpdateShipmentStateInput();
        // A group id is sent only when appID is 4 and the shipment has a non-empty group id. Every
        // other path sends just the shipment id.
        if(appID==4){
            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                updateShipmentStateInput.setGrpId(shipperJob.getShipment().getGrpId());
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            }else{
                updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
            }
        }else {
            updateShipmentStateInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        }
        updateShipmentStateInput.setCtState("ST");
        updateShipmentStateInput.setNextState("ET");
        HashMap<String, String> values = new HashMap<String, String>();
        // DISTANCE_TRAVELLED is the raw metre total, for example "2345.6". TRAVEL_TIME is derived
        // from the timer's displayed text by DateUtil.formatToMin, so it depends on what the timer
        // last rendered.
        values.put("DISTANCE_TRAVELLED", String.valueOf(distance));
        values.put("TRAVEL_TIME", String.valueOf(DateUtil.formatToMin(txtTimerValue.getText().toString())));
        if(mCurrentLocation!=null) {
            values.put("COMPLETED_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        updateShipmentStateInput.setValues(values);
        return ModelUtil.serialize(updateShipmentStateInput);
    }

    /**
     * Returns true only when both the GPS and network providers are enabled. Otherwise it shows a
     * dialog that cannot be dismissed by tapping outside or going back, and its OK button opens
     * location settings with request code 3. Showing the dialog does not block, so false is
     * returned at once.
     */
    protected boolean checkForGPS() {
        isGpsEnabled=false;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER )&& manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
            isGpsEnabled=true;
        }else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);


            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Please enable Location Services and GPS");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    setForceLogout(false);
                    RouteToPickUpActivity.this.startActivityForResult(intent, 3);
                }
            });

            Dialog alertDialog1 = alertDialog.create();
            alertDialog1.setCanceledOnTouchOutside(false);
            alertDialog1.setCancelable(false);
            alertDialog1.show();
        }
        return isGpsEnabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // Code 52 means the parking map was closed. The toast shows whatever result code came
            // back.
            if(52==requestCode){
                Toast.makeText(this,"Parked location saved successfully",Toast.LENGTH_LONG).show();
            }
            if (1099 == requestCode) {
                // Only RESULT_OK is acted on. A missing data intent throws, and the outer catch
                // prints the stack trace. Other request codes such as 3, 10 and 1910 fall through
                // with no action.
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    boolean otp_verified = bundle.getBoolean("otp_verified");
                    if (otp_verified) {
                        //call end trip service
                        endTrip();
                    } else {
                        callErrorDialog("Partner OTP", "OTP Verification failed. Please enter a valid OTP");
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens ErrorDialogActivity with "msg" and "title" extras under request code 1910, which
     * onActivityResult does not handle.
     */
    private void callErrorDialog(String title, String message) {
        Intent intent = new Intent(this, ErrorDialogActivity.class);
        intent.putExtra("msg", message);
        intent.putExtra("title", title);
        startActivityForResult(intent, 1910);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
