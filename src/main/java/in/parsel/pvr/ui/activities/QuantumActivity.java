/*
 * Runs one driver trip on a map screen: it starts a trip, drops packages one at a time along the
 * way, and ends the trip. A carrier dialog collects the carrier, packet count, bill and recipient,
 * and a POST then starts the trip. Location broadcasts store the driver's position, move a vehicle
 * marker and geocode an address line. DROP and END TRIP go through confirmation and COD dialogs,
 * whose results in onActivityResult send update requests; onResponse then tells the three response
 * types apart by class. The button label, the saved quantum prefs and fields such as shipperJob,
 * packNo, cod and mCurrentLocation hold the trip state between these callbacks.
 */
package in.parsel.pvr.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.CQSRequest;
import in.parsel.pvr.model.input.UpdateShipmentStateInput;
import in.parsel.pvr.model.output.CQSResponse;
import in.parsel.pvr.model.output.DropPackageResponse;
import in.parsel.pvr.model.output.UpdateShipmentStateOutput;
import in.parsel.pvr.service.LocationService;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * The activity is the Volley listener and error listener for every request it sends, so one
 * onResponse handles start, drop and end replies and tells them apart by response class.
 */
public class QuantumActivity extends BaseAppCompactActivity implements
        OnMapReadyCallback, View.OnClickListener, Response.Listener<Object>,
        Response.ErrorListener {

    /* X -------- View objects -------- X */
    private TextView txtPackLbl, txtPackValue, txtAddressLbl, txtAddressValue,
            txtTimerLbl, txtTimerValue, txtVehicleLbl;

    /**
     * imgViewVehicle shows the vehicle type image chosen in populateDefaultUI; imgMyLocation
     * recentres the camera when clicked.
     */
    private ImageView imgViewVehicle, imgMyLocation;

    private Button btnDropPck;

    /**
     * The label "START TRIP" or "END TRIP" on this button acts as the trip state: applyDefault and
     * onClick compare the label text to decide what to do.
     */
    protected Button btnStartTrip;

    private GoogleMap mMap;

    private SupportMapFragment mapFragment;

    /* X ---- Other Variables ------X */

    private String recipientNo, packNo, billNo;

    /**
     * Amount returned by the COD dialog under "cod"; it is sent as the AMOUNT_COLLECTED value in
     * drop and end requests.
     */
    private long cod;

    /**
     * Set from the carrier dialog (request 1008) or from a restored job's shipment, and sent by
     * createShipmentJSON.
     */
    private long carrierId;

    /**
     * Set from the COD dialog result; true leads to endTrip and false to dropPackage.
     */
    private boolean isEndTrip;

    /**
     * Assigned only by the location receiver, and only when both coordinates are nonzero; it stays
     * null until the first such broadcast, which makes validateLocation reject trip actions until
     * then.
     */
    private Location mCurrentLocation;

    /**
     * Current job, restored in checkTripStatus or taken as the first job of a start or drop
     * response; its group and shipment ids are copied into the update requests.
     */
    private ShipperJob shipperJob;

    /**
     * Keyed by the logged-in user's id, so it holds at most one marker, the driver's own. It is
     * created in onMapReady and stays null before then.
     */
    private HashMap<Long, Marker> availableMArkers;

    /* -------- Timer view objects --------- */

    private long startTime = 0L;

    /**
     * Bound to the thread that creates the activity, so updateTimerThread runs on the UI thread
     * and can write to txtTimerValue.
     */
    private Handler customHandler = new Handler();

    /**
     * The timer writes timeInMilliseconds (now minus startTime) and updatedTime (timeSwapBuff plus
     * elapsed) on every tick.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;

    /*  ---------- Overriden methods -------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up in prepareControls.
        setContentView(R.layout.activity_quantum);
    }

    @Override
    protected void prepareControls() {
        txtPackLbl = findViewById(R.id.txtQTMPackLbl);
        txtPackValue = findViewById(R.id.txtQTMPackValue);
        txtAddressLbl = findViewById(R.id.txtQTMAddressLbl);
        txtAddressValue = findViewById(R.id.txtQTMAddressValue);
        txtTimerLbl = findViewById(R.id.txtQTMTimerLbl);
        txtTimerValue = findViewById(R.id.txtQTMTimerValue);
        txtVehicleLbl = findViewById(R.id.txtQTMVehicleNameLbl);
        imgViewVehicle = findViewById(R.id.txtQTMVehicleNameValue);

        btnDropPck = findViewById(R.id.btnDropPackage);
        btnStartTrip = findViewById(R.id.btnStartEndTrip);
        imgMyLocation = findViewById(R.id.imgMyLocation);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so mMap and availableMArkers are null until then;
        // the receiver checks mMap before any marker work.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void applyDefault() {
        // With no saved vehicle, the method returns before fonts, defaults, trip restore or the
        // carrier dialog.
        if (PVRUtil.getVehiclePrefs() == null) {
            return;
        }
        setFont();
        populateDefaultUI();
        // This must run before the label test below, because restoring a pending trip switches the
        // label to "END TRIP" and so suppresses the carrier dialog.
        checkTripStatus();
        // With no trip to restore, the carrier and packets are asked first, as QuantumFragment does.
        if (btnStartTrip.getText().toString().equalsIgnoreCase("START TRIP")) {
            showInputDialog();
        }
    }

    private void showInputDialog() {
        Intent intent = new Intent(this, CarrierIdDialogActivity.class);
        intent.putExtra("navigation_info", new Bundle());
        intent.setAction("carrierid");
        setForceLogout(false);
        // The result comes back to onActivityResult under request code 1008 with the carrier id,
        // packet, bill and recipient values.
        startActivityForResult(intent, 1008);
    }

    @Override
    protected void subscribeEvents() {
        // All three views share onClick, which switches on the view id.
        btnStartTrip.setOnClickListener(this);
        btnDropPck.setOnClickListener(this);
        imgMyLocation.setOnClickListener(this);
    }

	/*  ---------- Private methods -------------------- */

    private void setFont() {
        txtPackLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtPackValue.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtAddressLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtAddressValue.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTimerLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTimerValue.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtVehicleLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnDropPck.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnStartTrip.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
    }

    private void populateDefaultUI() {
        // Placeholder strings for packets and timer until a trip is restored or started.
        txtPackValue.setText(getString(R.string.packetValue));
        txtTimerValue.setText(getString(R.string.timerValue));
        // Types 1, 2 and 3 pick the bike, mini and truck drawables; any other value leaves the
        // image as the layout set it.
        int type = PVRUtil.getVehiclePrefs().getVehicleType();
        switch (type) {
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
    }

    private void loadAddress() {
        try {
            // mCurrentLocation must be non-null here. The receiver calls this only after setting
            // it, and the trip responses can only follow a validateLocation check.
            if (isNetworkConnected()) {
                // On API 11 and up the lookup runs on the shared thread pool, so several lookups
                // can run in parallel instead of queuing on the serial executor.
                if (Build.VERSION.SDK_INT >= 11) {
                    new GetLocationAsync(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude(), true)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GetLocationAsync(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude(), true).execute();
                }
            } else {
                Toast.makeText(this, "Network not availbale to fetch address",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (RejectedExecutionException e) {
            // executor is full; the address lookup is skipped
        }
    }

    private void checkTripStatus() {
        try {
            // A positive PQSID in prefs means a trip was saved by saveQuantumDetails, so the trip
            // is restored from prefs; otherwise the "navigation_info" extras from the launching
            // intent are used.
            if (PVRUtil.getPQSIDPrefs() > 0) {
                String jobStr = PVRUtil.getShipperJobPrefs();
                String statusCode = PVRUtil.getStatusCodePrefs();
                int packCount = PVRUtil.getShipmentCountPrefs();
                if (!PVRUtil.isEmptyString(jobStr)) {
                    shipperJob = ModelUtil.deserialize(jobStr, ShipperJob.class);
                    // Only status "ET" restores the trip screen. A packet count of 3 sets the text
                    // to "3" and shows the drop button; a count of 1 hides it; a count of 0 leaves
                    // the placeholder text.
                    if (statusCode.equalsIgnoreCase("ET")) {
                        if (packCount > 0) {
                            txtPackValue.setText(packCount + "");
                            btnDropPck.setVisibility(packCount > 1 ? View.VISIBLE
                                    : View.GONE);
                        }

                        populatePendingShipment(shipperJob);
                    }

                }
            } else {
                Bundle data = getIntent().getBundleExtra("navigation_info");
                if (data != null) {
                    String jobStr = data.getString("shipper_job");
                    String statusCode = data.getString("status_code");
                    // A missing "shipper_jobs" extra reads as 0, so the packet text stays at its
                    // placeholder.
                    int packCount = data.getInt("shipper_jobs");
                    if (!PVRUtil.isEmptyString(jobStr)) {
                        shipperJob = ModelUtil.deserialize(jobStr,
                                ShipperJob.class);
                        if (statusCode.equalsIgnoreCase("ET")) {
                            if (packCount > 0) {
                                txtPackValue.setText(packCount + "");
                                btnDropPck.setVisibility(packCount > 1 ? View.VISIBLE
                                        : View.GONE);
                            }
                            populatePendingShipment(shipperJob);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during restore, such as a missing status code or a job that won't
            // deserialize, is printed and the screen stays in its start state.
            e.printStackTrace();
        }

    }

    private void populatePendingShipment(ShipperJob job) {
        isEndTrip = false;
        // The first address of the shipment fills the address line and is the only address read.
        txtAddressValue.setText(job.getShipment().getAddress().get(0).getAddress());
        carrierId = job.getShipment().getCarrierId();
        btnStartTrip.setText("END TRIP");

        Date date = job.getShipment().getCreatedDate();
        // Seconds between now and the job's creation; the sign is flipped below, so the order of
        // the two dates doesn't matter.
        long totalSecs = DateUtil.getSecsDiff(Calendar.getInstance().getTime(), date).intValue();
        if (totalSecs < 0) {
            totalSecs = totalSecs * -1;
        }
        long hours = totalSecs / 3600;
        long minutes = (totalSecs / 60) % 60;
        long seconds = totalSecs % 60;
        // 3725 seconds gives 1 h, 2 min, 5 s and the text "1:2:5", unpadded. The timer posted
        // below replaces it at once with the padded "01:02:05".
        txtTimerValue.setText(String.format("%d:%d:%d", hours, minutes, seconds));

        // Counting from the creation date keeps a restored trip's elapsed time continuous, whereas
        // populateEndScreen starts from the current time.
        startTime = date.getTime();
        customHandler.postDelayed(updateTimerThread, 0);

        Location loc = new Location("");
        loc.setLatitude(job.getShipment().getAddress().get(0).getLat());
        loc.setLongitude(job.getShipment().getAddress().get(0).getLng());
    }

    /**
     * Shows elapsed time since startTime as zero-padded HH:MM:SS. It keeps re-posting itself until
     * populateStartScreen or onDestroy removes it from customHandler.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            // For example, 3725000 ms gives secs 3725, then mins 62 and secs 5, then hours 1 and
            // mins 2, shown as "01:02:05". Hours don't wrap, so 90000 s shows "25:00:00".
            timeInMilliseconds = (new Date()).getTime() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            int hours = mins / 60;
            mins = mins % 60;

            txtTimerValue.setText(""
                    + String.format("%02d", hours) + ":"
                    + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));

            // The runnable re-posts itself every second, so removeCallbacks(updateTimerThread) is
            // the only way to stop it. Posting it twice adds a second loop.
            customHandler.postDelayed(this, 1000);
        }

    };

    /**
     * Called with isEnd true and type 4 for END TRIP, or with isEnd false and the confirmation
     * dialog's type for a drop. The reply comes back under request code 1010.
     */
    protected void showCodDialog(boolean isEnd, int type) {

        Bundle data = new Bundle();
        data.putBoolean("is_end_trip", isEnd);
        data.putInt("type", type);

        Intent codDialog = new Intent(this, CODDialogActivity.class);
        codDialog.putExtra("navigation_info", data);
        codDialog.setAction("cod");
        startActivityForResult(codDialog, 1010);
    }

    /**
     * When a marker already exists, it is rotated toward the new fix using the bearing from its
     * current position and then slid there. Otherwise the first marker is created at the fix.
     */
    private void populateMarker() {
        if (mCurrentLocation == null) {
            availableMArkers.clear();
            mMap.clear();
        } else {

            if (availableMArkers != null && availableMArkers.size() > 0) {
                // The key is the current user's id, the same one addMarker stores under, so this
                // returns the driver's single marker.
                Marker pckMat = availableMArkers.get(PVRUtil
                        .getUserFromPrefs().getUserId());
                pckMat.setRotation(PVRUtil.convertToLoc(pckMat.getPosition())
                        .bearingTo(mCurrentLocation));
                animateMarker(pckMat, PVRUtil.convertLocToLatLng(mCurrentLocation), false);
            } else {
                addOriginalMarker(SharedPreferenceUtil
                        .getVehicleFromPrefs().getVehicleType());
            }
        }
    }

    private void addOriginalMarker(int vehicleType) {

        // Only vehicle types 1 to 3 add a marker. For any other type nothing is added, and the
        // next update tries again.
        switch (vehicleType) {
            case 1:
                addMarker(new LatLng(mCurrentLocation.getLatitude(),
                                mCurrentLocation.getLongitude()), "", "",
                        BitmapDescriptorFactory
                                .fromResource(R.drawable.mapbike));
                break;
            case 2:
                addMarker(new LatLng(mCurrentLocation.getLatitude(),
                                mCurrentLocation.getLongitude()), "", "",
                        BitmapDescriptorFactory
                                .fromResource(R.drawable.mapmini));
                break;
            case 3:
                addMarker(new LatLng(mCurrentLocation.getLatitude(),
                                mCurrentLocation.getLongitude()), "", "",
                        BitmapDescriptorFactory
                                .fromResource(R.drawable.maptruck));
                break;
        }
    }

    /**
     * Moves the marker in a straight line in latitude and longitude over 1000 ms, stepping on a
     * new main-looper handler, and at the end shows or hides it according to hideMarker.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start point is the marker position converted to a screen point and back through the
        // current map projection.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Math.min caps the fraction at 1, so the last frame lands exactly on toPosition.
                // At 500 ms elapsed t is 0.5 and the marker sits at the midpoint of start and
                // target.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Steps of 16 ms give about 60 frames per second. The loop ends on the first frame
                // where t reaches 1.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Several locations are fitted into a 400 by 400 pixel box with 10 pixels of padding; a single
     * location is centred at zoom 17. The receiver always passes one location.
     */
    private void setMapFocusWithZoom(Location... locations) {
        CameraUpdate cu = null;

        if (locations != null && locations.length != 0 && mMap != null) {

            if (locations.length > 1) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (Location location : locations) {
                    builder.include(new LatLng(location.getLatitude(), location
                            .getLongitude()));
                }
                LatLngBounds bounds = builder.build();
                int width = 400;
                int height = 400;
                int padding = 10;

                cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height,
                        padding);
            } else {
                Location location = locations[0];
                if (location != null) {
                    cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location
                            .getLatitude(), location.getLongitude()), 17);
                }
            }

            // The same update is applied twice, first as an immediate move and then as an
            // animation.
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
        }
    }

    private Marker addMarker(LatLng point, String source, String destination,
                             BitmapDescriptor icon) {
        Marker marker = mMap.addMarker(new MarkerOptions().position(point)
                .title(source).snippet(destination).icon(icon));

        // put replaces any earlier entry for this user id, so the map lookup in populateMarker
        // always finds the latest marker.
        availableMArkers.put(PVRUtil.getUserFromPrefs().getUserId(), marker);
        return marker;
    }

    /*  ---------- Sub Classes -------------------- */

    private class GetLocationAsync extends AsyncTask<String, Void, String> {

        /**
         * x is the latitude and y the longitude given to the geocoder.
         */
        double x, y;
        List<Address> addresses;
        boolean isStart;

        public GetLocationAsync(double latitude, double longitude, boolean isStart) {
            x = latitude;
            y = longitude;
            this.isStart = isStart;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Geocoder geocoder;
            // Locale.ENGLISH makes the geocoder return address lines in English, whatever the
            // device locale is.
            geocoder = new Geocoder(PVRApplication.getAppContext(), Locale.ENGLISH);
            try {
                // At most one result is asked for. On IOException the error is logged and
                // addresses stays null, so onPostExecute leaves the address text unchanged.
                addresses = geocoder.getFromLocation(x, y, 1);

            } catch (IOException ioException) {
                Log.e("tag", ioException.getMessage());

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (addresses != null && addresses.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    // getMaxAddressLineIndex is the last valid index, hence the <= comparison. The
                    // lines of the first result are joined with spaces, and a trailing space is
                    // left.
                    for (int i = 0; i <= addresses.get(0)
                            .getMaxAddressLineIndex(); i++)
                        sb.append(addresses.get(0).getAddressLine(i) + " ");
                    txtAddressValue.setText(sb.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*  ---------- Overriden Listeners -------------------- */

    @Override
    public void onMapReady(GoogleMap map) {
        // The marker map is created together with the map, so marker code can rely on both being
        // present once mMap is set.
        mMap = map;
        availableMArkers = new HashMap<Long, Marker>();
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationService.LOCATION_UPDATE_ACTION);
        // Registered in onStart and removed in onStop, so only the visible activity gets location
        // updates. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, receiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The timer is cleared only here and in populateStartScreen, so it keeps ticking while the
        // activity is stopped.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A fix is ignored when either coordinate is exactly 0, the same rule validateLocation
            // applies.
            if (intent.getExtras().getDouble("lat", 0) != 0 && intent.getExtras().getDouble("lng", 0) != 0) {
                mCurrentLocation = new Location("");
                mCurrentLocation.setLatitude(intent.getDoubleExtra("lat", 0));
                mCurrentLocation.setLongitude(intent.getDoubleExtra("lng", 0));

                // The camera recentres at zoom 17 on every accepted fix, even when no vehicle is
                // saved.
                setMapFocusWithZoom(mCurrentLocation);
                if (SharedPreferenceUtil.getVehicleFromPrefs() != null) {
                    if (mMap != null) {
                        // Each accepted fix starts a new geocoder lookup and a marker move, but
                        // only once a vehicle is saved and the map is ready.
                        loadAddress();
                        populateMarker();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnStartEndTrip:
                // A missing or zero location blocks both actions and shows a toast.
                if (validateLocation()) {
                if (btnStartTrip.getText().toString().equalsIgnoreCase("START TRIP")) {
                    if (validateLocation()) {
                        if (isNetworkConnected()) {
                            startTrip();
                        } else {
                            callErrorDialog("Start Trip", "Not able to process currently. Please try again when network resumes.");
                        }
                    }
                } else if (btnStartTrip.getText().toString().equalsIgnoreCase("END TRIP")) {
                    // Ending a trip first asks for the COD amount and packet count; endTrip is
                    // then sent from onActivityResult under request code 1010.
                    showCodDialog(true, 4);
                }
            }
                break;

            case R.id.btnDropPackage:
                confirmDropPackage();
                break;

            case R.id.imgMyLocation:
                getMyLocation();
                break;
        }
    }

    private void getMyLocation() {
        if (mCurrentLocation != null && mMap != null) {
            CameraUpdate cu;
            // Zoom 18 is one step closer than the zoom 17 used on automatic updates.
            cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation
                    .getLatitude(), mCurrentLocation.getLongitude()), 18);

            mMap.animateCamera(cu);
        }
    }

    // XXX - Confirmation Popup for Drop Package
    private void confirmDropPackage() {

        // XXX - Invoking Confirmation Alert Box activity
        Intent i = new Intent(this, ConfirmationDialogActivity.class);
        // The reply comes back under request code 3. It opens the COD dialog with isEnd false, and
        // that dialog's result under 1010 sends dropPackage.
        i.putExtra("title", getString(R.string.vsDropNow));
        i.putExtra("msg", getString(R.string.dropAlert));
        i.putExtra("type", 1);
        i.putExtra("title_image", 3);
        i.setAction("drop_package");
        startActivityForResult(i, 3);
    }

    /**
     * Returns false and shows a toast when there is no fix or either coordinate is exactly 0.
     */
    private boolean validateLocation() {
        if (mCurrentLocation == null || mCurrentLocation.getLatitude() == 0
                || mCurrentLocation.getLongitude() == 0) {
            Toast.makeText(
                    QuantumActivity.this,
                    "Not able to fecth the location, Please check GPS is On",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void callErrorDialog(String title, String msg) {
        Intent i = new Intent(this, ErrorDialogActivity.class);
        i.putExtra("msg", msg);
        i.putExtra("title", title);
        // Request code 1908 has no case in onActivityResult, so the dialog's result is ignored.
        startActivityForResult(i, 1908);
    }

    private void startTrip() {
        try {
            showProgress(this, "", "");
            Response.Listener<Object> listener = this;
            String url = "https://live.courier.example/pbb/drivr/createquantum";
            RequestQueue mQueue = VolleySingleton.getInstance().getRequestQueue();
            // The body is built here, on the calling thread, so an exception such as a non-numeric
            // packNo goes to the catch below instead of to onErrorResponse.
            GsonRequest orderRequest = new GsonRequest(url,
                    Method.POST, CQSResponse.class, new ArrayMap<String, String>(),
                    createShipmentJSON(), listener, this);
            mQueue.add(orderRequest);

        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Quantum");
        }
    }

    private String createShipmentJSON() {

        CQSRequest request = new CQSRequest();
        request.setCarrierId(carrierId);

        if (mCurrentLocation != null) {
            request.setLng(mCurrentLocation.getLongitude());
            request.setLat(mCurrentLocation.getLatitude());
        }

        // An empty packNo sends 0 packets; "5" sends 5.
        request.setPackets(PVRUtil.isEmptyString(packNo) ? 0 : Integer
                .parseInt(packNo));

        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());

        return ModelUtil.serialize(request);
    }

    private void dropPackage() {

        try {
            showProgress(this, "", "");
            Response.Listener<Object> listener = this;
            String url = "https://live.courier.example/pbb/drivr/updateshipmentstate";
            RequestQueue mQueue = VolleySingleton.getInstance()
                    .getRequestQueue();
            // This request posts to the same endpoint as endTrip, but asks for
            // DropPackageResponse, so onResponse tells the two apart by class.
            GsonRequest orderRequest = new GsonRequest(url,
                    Method.POST, DropPackageResponse.class,
                    new ArrayMap<String, String>(), dropShipmentJSON(), listener,
                    this);
            mQueue.add(orderRequest);

        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Quantum");
        }
    }

    private String dropShipmentJSON() {
        UpdateShipmentStateInput request = new UpdateShipmentStateInput();

        // With a group id, both the group id and the shipment id are sent. Without one, the
        // shipment id is sent only when it is positive. With no job, neither is sent.
        if (shipperJob != null) {
            if (!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                request.setGrpId(shipperJob.getShipment().getGrpId());
                request.setShipmentId(shipperJob.getShipment().getShipmentId());
            } else if (shipperJob.getShipment().getShipmentId() > 0) {
                request.setShipmentId(shipperJob.getShipment().getShipmentId());
            }

        }

        // packNo must hold a number here; an empty or null value throws, and the exception is
        // caught in dropPackage.
        request.setPackets(Integer.parseInt(packNo));
        request.setRecipientNumber(recipientNo);
        request.setCtState("ST");
        request.setNextState("DP");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AMOUNT_COLLECTED", String.valueOf(cod));
        // The travel time is derived from the text the timer last displayed, not from startTime.
        map.put("TRAVEL_TIME",
                String.valueOf(DateUtil.getMins(txtTimerValue.getText()
                        .toString())));
        if (mCurrentLocation != null) {
            // Written as "latitude,longitude", for example "12.5,77.6".
            map.put("COMPLETED_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        request.setValues(map);
        return ModelUtil.serialize(request);
    }

    private void endTrip() {
        try {
            showProgress(this, "", "");
            Response.Listener<Object> listener = this;
            String url = "https://live.courier.example/pbb/drivr/updateshipmentstate";
            RequestQueue mQueue = VolleySingleton.getInstance()
                    .getRequestQueue();
            GsonRequest orderRequest = new GsonRequest(url,
                    Method.POST, UpdateShipmentStateOutput.class,
                    new ArrayMap<String, String>(), endShipmentJSON(), listener,
                    this);
            mQueue.add(orderRequest);

        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Quantum");
        }
    }

    /**
     * Built the same way as dropShipmentJSON but with next state "ET" and no recipient, and an
     * empty packNo sends 0 packets.
     */
    private String endShipmentJSON() {
        UpdateShipmentStateInput request = new UpdateShipmentStateInput();
        if (shipperJob != null) {
            if (!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                request.setGrpId(shipperJob.getShipment().getGrpId());
                request.setShipmentId(shipperJob.getShipment().getShipmentId());
            } else if (shipperJob.getShipment().getShipmentId() > 0) {
                request.setShipmentId(shipperJob.getShipment().getShipmentId());
            }
        }

        request.setPackets(PVRUtil.isEmptyString(packNo) ? 0 : Integer.parseInt(packNo));
        request.setCtState("ST");
        request.setNextState("ET");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AMOUNT_COLLECTED", String.valueOf(cod));
        map.put("TRAVEL_TIME",
                String.valueOf(DateUtil.getMins(txtTimerValue.getText()
                        .toString())));
        if (mCurrentLocation != null) {
            map.put("COMPLETED_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        request.setValues(map);

        return ModelUtil.serialize(request);
    }

    /*  ---------- Response Listeners -------------------- */

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        // All three requests share this error path: the progress dialog is closed and the error
        // goes to checkAndThrow.
        checkAndThrow(error, "Quantum");
    }

    @Override
    public void onResponse(Object response) {
        dismissProgress();
        try {
            if (response instanceof CQSResponse) {
                CQSResponse data = (CQSResponse) response;
                // Only response code "1000" is handled as a result. Any other code throws
                // AppException with the server's errors, which the catch at the bottom passes to
                // checkAndThrow.
                if (data.getResponseCode().equalsIgnoreCase("1000")) {
                    if (data.getJobs() != null && data.getJobs().size() > 0) {
                        // The first job is kept as the current one, and the number of jobs is
                        // shown as the packet count. The drop button appears only when there are
                        // two or more jobs.
                        shipperJob = data.getJobs().get(0);
                        txtPackValue.setText(data.getJobs().size() + "");
                        if (data.getJobs().size() > 1) {
                            btnDropPck.setVisibility(View.VISIBLE);
                        }

                        populateEndScreen();
                        // Saving the job and count lets checkTripStatus restore this trip when the
                        // activity is created again.
                        PVRUtil.saveQuantumDetails(data.getJobs().get(0), data.getJobs().size());
                        loadAddress();
                    } else {
                        Toast.makeText(this,
                                "Not able to process. Please try again",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    throw new AppException(data.getErrors());
                }
            } else if (response instanceof UpdateShipmentStateOutput) {
                UpdateShipmentStateOutput data = (UpdateShipmentStateOutput) response;
                if (data.getResponseCode().equalsIgnoreCase("1000")) {
                    if (data.getJobs() != null && data.getJobs().size() > 0) {
                        // Ending the trip resets the screen and clears the saved trip prefs.
                        populateStartScreen();
                        loadAddress();
                    } else {
                        Toast.makeText(this,
                                "Not able to process. Please try again",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    throw new AppException(data.getErrors());
                }
            } else if (response instanceof DropPackageResponse) {
                DropPackageResponse data = (DropPackageResponse) response;
                if (data.getResponseCode().equalsIgnoreCase("1000")) {
                    if (data.getJobs() != null && data.getJobs().size() > 0) {

                        shipperJob = data.getJobs().get(0);
                        // A remaining count of 2 or more keeps the drop button; a count of 1 hides
                        // it, leaving END TRIP as the action.
                        if (data.getRemaining() > 1) {
                            btnDropPck.setVisibility(View.VISIBLE);
                        } else {
                            btnDropPck.setVisibility(View.GONE);
                        }
                        txtPackValue.setText(data.getRemaining() + "");
                        loadAddress();
                    } else {
                        Toast.makeText(this,
                                "Not able to process. Please try again",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    throw new AppException(data.getErrors());
                }
            }

        } catch (Exception e) {
            checkAndThrow(e, "Quantum");
        }

    }

    /**
     * Stops the timer loop, clears the entered values and removes the saved trip so that it isn't
     * restored on the next launch.
     */
    private void populateStartScreen() {
        btnStartTrip.setText("START TRIP");
        txtAddressValue.setText("");
        txtTimerValue.setText(getString(R.string.timerValue));
        txtPackValue.setText(getString(R.string.packetValue));
        customHandler.removeCallbacks(updateTimerThread);
        btnDropPck.setVisibility(View.GONE);
        isEndTrip = false;
        packNo = "";
        recipientNo = "";
        billNo = "";
        PVRUtil.clearQuantumPrefs();
    }

    private void populateEndScreen() {
        // A new trip's timer counts from now. The restore path counts from the job's creation date
        // instead.
        startTime = (new Date()).getTime();
        customHandler.postDelayed(updateTimerThread, 0);
        btnStartTrip.setText("END TRIP");
    }

	/*  ---------- Intent Listeners -------------------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 1010:

                    // Nothing is sent when there is no location yet; the dialog's result is
                    // dropped without a message.
                    if (RESULT_OK == resultCode) {
                        Bundle mainData = data
                                .getBundleExtra("navigation_info");
                        // is_end_trip from the COD dialog decides between ending the trip and
                        // dropping one package.
                        isEndTrip = mainData.getBoolean("is_end_trip");
                        if (mCurrentLocation != null) {
                            if (isEndTrip) {
                                cod = mainData.getLong("cod");
                                packNo = mainData.getString("pack_count");
                                if (validateLocation()) {
                                    if (isNetworkConnected()) {
                                        endTrip();
                                    } else {
                                        callErrorDialog("End Trip", "Not able to process currently. Please try again when network resumes.");
                                    }
                                }
                            } else {
                                cod = mainData.getLong("cod");
                                int type = mainData.getInt("type");
                                recipientNo = mainData.getString("recipient_no");
                                packNo = mainData.getString("pack_count");

                                if (validateLocation()) {
                                    if (isNetworkConnected()) {
                                        dropPackage();
                                    } else {
                                        callErrorDialog("Drop Package", "Not able to process currently. Please try again when network resumes.");
                                    }
                                }
                            }
                        }
                    }
                    break;

                // The carrier id dialog's carrier, packets, bill and recipient go with START TRIP.
                case 1008:
                    // Stores the carrier dialog's values for the start request. A cancelled dialog
                    // leaves the earlier values as they were.
                    if (RESULT_OK == resultCode) {
                        Bundle mainData = data.getBundleExtra("navigation_info");
                        carrierId = mainData.getLong("carrier_id");
                        packNo = mainData.getString("pack_no");
                        billNo = mainData.getString("bill_no");
                        recipientNo = mainData.getString("recipient_no");
                    }
                    break;

                // The drop confirmation passes its type on to the COD dialog as a drop (isEnd
                // false).
                case 3:
                    if (RESULT_OK == resultCode) {
                        Bundle mainData = data
                                .getBundleExtra("navigation_info");
                        int type = mainData.getInt("type");
                        showCodDialog(false, type);
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Any exception here, such as a missing "navigation_info" bundle, ends in a generic
            // error dialog.
            callErrorDialog("Error occured", "Please try again");
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; NavigationUtil.openActivity opens PVRMainActivity
        // instead.
        setForceLogout(false);
        NavigationUtil.openActivity(QuantumActivity.this,
                PVRMainActivity.class, null, "Quantum");
    }
}
