/*
 * Runs the trip screen for a driver who delivers a batch of packages for one carrier. The driver
 * picks a carrier and a packet count and starts a trip, which posts a request and stores the
 * returned jobs in the QuantumWidget cache. Each package is then recorded as delivered with a
 * payment mode, turned away or rejected. Each recorded outcome rewrites that job in the cache,
 * lowers the shown count and refreshes an ongoing notification. When the count reaches zero, the
 * screen resets and the carrier picker opens again. Dialog activities answer through
 * onActivityResult by request code, and a "WIDGET" broadcast pushes the remaining count back into
 * the screen.
 */
package in.parsel.pvr.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapsInitializer;

import in.parsel.pvr.R;
import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipmentStatus;
import in.parsel.pvr.model.ShipmentTag;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.XSDValues;
import in.parsel.pvr.model.input.CQSRequest;
import in.parsel.pvr.model.input.UpdateShipmentStateInput;
import in.parsel.pvr.model.output.CQSResponse;
import in.parsel.pvr.model.output.ManageOnlineOutput;
import in.parsel.pvr.model.output.UpdateShipmentStateOutput;
import in.parsel.pvr.service.PopUpService;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.CODDialogActivity;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.QuantumTurnedAwayDialogActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.QuantumHeadsUtil;
import in.parsel.pvr.vault.AppException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class QuantumFragment extends BaseFragment implements View.OnClickListener,
        LaunchActivity.EventFire, Response.Listener, Response.ErrorListener, CompoundButton.OnCheckedChangeListener {

    protected ImageButton btnStart;
    protected Button btnEnd;
    private Button btnDropPck;
    /**
     * Geocoder results. GetLocationAsync writes this on a background thread and reads it on the
     * main thread. A failed lookup leaves the earlier result in place.
     */
    private List<Address> addresses;
    private TextView txtTitle;
    private EditText txtCOD, txtFlatno;
    /**
     * Request code for the overlay-permission settings screen. onActivityResult matches it, checks
     * the permission again and starts the chat head once it is granted.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE_CHATHEAD = 1234;
    private LinearLayout linearDropDetails, linearStartDetails, linearOrder;
    private TextView txtShipId, txtCarrierLbl, txtCarrierValue;
    private Button btnTurnAway, btnPickPackage;
    private TextView txtPackValue, txtPickUpPoint, txtDropPoint, txtTimer;
    private ImageView imgViewVehicle;
    private EditText txtName, txtPhoneNo, txtPacketCount, txtPincode;
    private RadioButton rbDelivery, rbReturn, rbDelivered, rbTurnAway, rbRejected, rbCOD, rbC2D, rbMPOS, rbPayLink, rbPrepaid;
    /**
     * Zero means no carrier has been chosen, and Start then opens the carrier picker instead of
     * posting. It is set from the picker result or from a pending cached job, and
     * populateStartScreen resets it to zero.
     */
    private long carrierId;
    private String billNo;
    /**
     * Last known position. It is sent with the start request and written into job values as
     * "lat,lng". When both coordinates are zero, validateLocation treats it as unknown.
     */
    private Location mCurrentLocation;
    /**
     * Confirmation type from the last request-3 result: 1 drop, 2 turn away, 3 pick, 4 end.
     */
    private int type;
    private BroadcastReceiver receiver;
    private WidgetReceiver widgetReceiver;
    private RadioGroup rgAction, rgPayment;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 10000;
    private String TAG = "Quantum";

    /**
     * Epoch milliseconds the ticker counts from: the trip start in populateEndScreen, or the
     * cached shipment's creation time in populatePendingShipment.
     */
    private long startTime = 0L;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. The
     * ticker's text updates rely on that being the main thread.
     */
    private Handler customHandler = new Handler();

    long timeInMilliseconds = 0L;
    /**
     * This is added to the elapsed time, but nothing in this class changes it from 0, so the shown
     * time is simply now minus startTime.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;

    public static int OVERLAY_PERMISSION_REQ_CODE_CHATHEAD_MSG = 5678;

    /**
     * Elapsed-time ticker. It counts from startTime and reposts itself every second until
     * populateStartScreen or onDestroy removes it. Example: 3,723,000 ms
     * gives 3723 s, which shows as "01:02:03". Hours do not wrap at 24.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            // Elapsed time is worked out from the wall clock on each tick, not by counting ticks,
            // so a late tick does not make the display drift.
            timeInMilliseconds = new Date().getTime() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60 % 60;
            int hours = secs / 3600;
            secs = secs % 60;

            txtTimer.setText(String.format("%02d", (long) hours) + ":" + String.format("%02d", (long) mins) + ":" + String.format("%02d", (long) secs));

            // Reposting keeps the loop alive. The loop stops only when removeCallbacks runs on
            // this same Runnable.
            customHandler.postDelayed(this, 1000);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quantum, container, false);
        // Initialises the Maps library before any map code in the hosting screen uses it.
        MapsInitializer.initialize(getActivity());

        // The position comes from the "clat" and "clng" arguments. With no arguments it is 0,0,
        // which makes validateLocation fall back to the coordinates saved in preferences.
        mCurrentLocation = new Location("");
        mCurrentLocation.setLatitude(getArguments() == null ? 0 : getArguments().getDouble("clat"));
        mCurrentLocation.setLongitude(getArguments() == null ? 0 : getArguments().getDouble("clng"));
        return view;
    }

    @Override
    protected void prepareControls() {
        // Views are found through the hosting activity, not the fragment's own view, so they
        // resolve only once this fragment's layout is attached to the activity's view tree.
        btnStart = (ImageButton) getActivity().findViewById(R.id.btnStart);
        btnEnd = (Button) getActivity().findViewById(R.id.btnEndTrip);
        txtPackValue = (TextView) getActivity().findViewById(R.id.txtQTMPackValue);
        txtPickUpPoint = (TextView) getActivity().findViewById(R.id.txtQTMPickupValue);
        txtDropPoint = (TextView) getActivity().findViewById(R.id.txtQTMDropValue);
        txtTimer = (TextView) getActivity().findViewById(R.id.txtQTMTimerValue);
        imgViewVehicle = (ImageView) getActivity().findViewById(R.id.txtQTMVehicleNameValue);
        btnDropPck = (Button) getActivity().findViewById(R.id.btnDropPackage);
        btnPickPackage = (Button) getActivity().findViewById(R.id.btnPickPackage);
        linearDropDetails = (LinearLayout) getActivity().findViewById(R.id.linearDropDetails);
        txtName = (EditText) getActivity().findViewById(R.id.eTxtName);
        txtPhoneNo = (EditText) getActivity().findViewById(R.id.eTxtRecipientNo);
        txtCOD = (EditText) getActivity().findViewById(R.id.txtCODText);
        txtFlatno = (EditText) getActivity().findViewById(R.id.eTxtFlatNo);
        txtShipId = (TextView) getActivity().findViewById(R.id.txtShipId);
        btnTurnAway = (Button) getActivity().findViewById(R.id.btnTurnAwayPackage);
        txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtCarrierLbl = (TextView) getActivity().findViewById(R.id.txtCarrierNameLbl);
        txtCarrierValue = (TextView) getActivity().findViewById(R.id.txtCarrierNameValue);
        linearOrder = (LinearLayout) getActivity().findViewById(R.id.linearOrder);
        txtPacketCount = (EditText) getActivity().findViewById(R.id.eTxtPacketNo);
        txtPincode = (EditText) getActivity().findViewById(R.id.eTxtPincode);
        rbDelivery = (RadioButton) getActivity().findViewById(R.id.rbDelivery);
        rbReturn = (RadioButton) getActivity().findViewById(R.id.rbReturn);
        rbDelivered = (RadioButton) getActivity().findViewById(R.id.rbDelivered);
        rbTurnAway = (RadioButton) getActivity().findViewById(R.id.rbTurned);
        rbRejected = (RadioButton) getActivity().findViewById(R.id.rbRejected);
        rbCOD = (RadioButton) getActivity().findViewById(R.id.rbCOD);
        rbC2D = (RadioButton) getActivity().findViewById(R.id.rbC2D);
        rbMPOS = (RadioButton) getActivity().findViewById(R.id.rbMPOS);
        rbPayLink = (RadioButton) getActivity().findViewById(R.id.rbPayLink);
        rbPrepaid = (RadioButton) getActivity().findViewById(R.id.rbPrepaid);
        rgAction = (RadioGroup) getActivity().findViewById(R.id.rgAction);
        rgPayment = (RadioGroup) getActivity().findViewById(R.id.rgPayment);
        linearStartDetails = (LinearLayout) getActivity().findViewById(R.id.linearStartDetails);
    }


    @Override
    protected void applyDefaults() {
        // Without vehicle preferences only the error dialog appears. Fonts, defaults and the trip
        // check are skipped, so the screen stays as inflated.
        if(PVRUtil.getVehiclePrefs() == null){
            callErrorDialog("No Vehicle", "Please contact admin to configure the vehicle details!");
        }else{
            setFont();
            populateDefaultUI();
            // This runs after populateDefaultUI so that, when jobs are pending, their count and
            // timer replace the default "0" and "00:00:00".
            checkTripStatus();
        }
    }

    private void setFont() {
        txtPickUpPoint.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtDropPoint.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtTimer.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnDropPck.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnPickPackage.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnTurnAway.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnEnd.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtName.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtPhoneNo.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtFlatno.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCOD.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtShipId.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCarrierLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCarrierValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtPincode.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtPacketCount.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbPrepaid.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbPayLink.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbMPOS.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbC2D.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbCOD.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbRejected.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbTurnAway.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbDelivered.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbDelivery.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        rbReturn.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    private void populateDefaultUI() {
        txtPackValue.setText("0");
        txtTimer.setText("00:00:00");
        // Vehicle types 1, 2 and 3 each pick their own icon. Any other value leaves the image set
        // in the layout.
        switch (PVRUtil.getVehiclePrefs().getVehicleType()) {
            case 1:
                imgViewVehicle.setImageResource(R.drawable.scooter_icon);
                break;
            case 2:
                imgViewVehicle.setImageResource(R.drawable.mapmini);
                break;
            case 3:
                imgViewVehicle.setImageResource(R.drawable.maptruck);
                break;
        }
    }

    /**
     * Resumes a trip left in the cache. Example: pending ids [41, 42, 43] show a count of "3" and
     * shipment 41, with the drop button visible and the end button hidden; a single pending id
     * shows the end button instead. With no pending ids the carrier picker opens. Any exception
     * ends in the generic error dialog.
     */
    private void checkTripStatus() {
        try {
            int jobCount = QuantumWidget.getInstance().getPendingJobIds().size();
            if (jobCount > 0) {
                long jobs = QuantumWidget.getInstance().getPendingJobIds().get(0);
                txtPackValue.setText("" + jobCount);
                btnDropPck.setVisibility(jobCount > 1 ? View.VISIBLE : View.GONE);
                btnEnd.setVisibility(jobCount > 1 ? View.GONE : View.VISIBLE);
                txtShipId.setText("" + jobs);
                populatePendingShipment(jobs);
            } else {
                showInputDialog();
            }
        } catch (Exception e) {
            callErrorDialog("Quantum", "Error while processing data, Please try again!");
        }
    }

    /**
     * Switches to the in-trip layout for the cached job with this id. It takes the carrier and
     * creation time from the job, so the timer shows time since the shipment was created, not
     * since the screen reopened.
     */
    private void populatePendingShipment(long posId) {
        btnStart.setVisibility(View.GONE);
        linearOrder.setVisibility(View.VISIBLE);
        linearStartDetails.setVisibility(View.GONE);
        btnTurnAway.setVisibility(View.VISIBLE);
        linearDropDetails.setVisibility(View.VISIBLE);
        rgPayment.setVisibility(View.GONE);
        for (Map.Entry<Long, String> entry : QuantumWidget.getInstance().getPendingJob(posId).entrySet()) {
            ShipperJob job = ModelUtil.deserialize(entry.getValue(), ShipperJob.class);
            Date d = job.getShipment().getCreatedDate();
            Date d1 = Calendar.getInstance().getTime();
            carrierId = job.getShipment().getCarrierId();
            if(job.getShipment().getCarrier() != null){
                txtCarrierValue.setText(job.getShipment().getCarrier().getFirstName() + " " + job.getShipment().getCarrier().getLastName());
            }
            // The sign of the difference depends on argument order, so it is made absolute.
            // Example: -3725 becomes 3725 s and briefly shows "1:2:5", until the ticker, posted
            // with no delay, rewrites it as "01:02:05".
            long secs = DateUtil.getSecsDiff(d1, d).intValue();
            if(secs < 0){
                secs = secs * -1;
            }
            long hours = secs / 3600;
            long minutes = (secs / 60) % 60;
            secs = secs % 60;
            txtTimer.setText(String.format("%d:%d:%d", hours, minutes, secs));
            // Each job entry sets startTime, so with several entries the last one processed
            // decides what the ticker counts from.
            startTime = d.getTime();
            customHandler.postDelayed(updateTimerThread, 0);
            btnPickPackage.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the carrier picker with the is_quantum flag under request 1008. An OK result there
     * fills carrierId, the carrier name and the packet count in onActivityResult.
     */
    protected void showInputDialog() {
        Bundle b = new Bundle();
        b.putBoolean("is_quantum", true);
        Intent intent = new Intent(getActivity(), CarrierListActivity.class);
        intent.putExtra("navigation_info", b);
        intent.setAction("carrierid");
        startActivityForResult(intent, 1008);

    }

    /**
     * The COD dialog answers under request 1010, and onActivityResult has no branch for that code.
     */
    protected void showCodDialog(boolean isEndTrip, int type) {
        Bundle b = new Bundle();
        b.putBoolean("is_end_trip", isEndTrip);
        b.putInt("type", 1);
        Intent intent = new Intent(getActivity(), CODDialogActivity.class);
        intent.putExtra("navigation_info", b);
        intent.setAction("cod");
        startActivityForResult(intent, 1010);
    }

    @Override
    protected void subscribeEvents() {
        // The fragment itself handles every click in onClick and every radio change in
        // onCheckedChanged, telling them apart by view id.
        btnStart.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
        btnDropPck.setOnClickListener(this);
        btnPickPackage.setOnClickListener(this);
        btnTurnAway.setOnClickListener(this);
        rbDelivery.setOnCheckedChangeListener(this);
        rbReturn.setOnCheckedChangeListener(this);
        rbDelivered.setOnCheckedChangeListener(this);
        rbTurnAway.setOnCheckedChangeListener(this);
        rbRejected.setOnCheckedChangeListener(this);
        rbCOD.setOnCheckedChangeListener(this);
        rbC2D.setOnCheckedChangeListener(this);
        rbMPOS.setOnCheckedChangeListener(this);
        rbPayLink.setOnCheckedChangeListener(this);
        rbPrepaid.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                // Start checks, in this order, location, network, a non-empty packet count, a
                // count of at least 1, and then a chosen carrier. The first failure shows its
                // message and stops. Example: a count of "0" shows "Packet count < 1".
                if (validateLocation()) {
                    if (isNetworkConnected()) {
                        if(PVRUtil.isEmptyString(txtPacketCount.getText().toString())){
                            callErrorDialog("Quantum", "Packet count cannot be empty");
                        }else if(Integer.parseInt(txtPacketCount.getText().toString()) < 1){
                            callErrorDialog("Quantum", "Packet count < 1");
                        }else{
                            // With no carrier yet, the picker opens instead. After choosing, the
                            // driver taps Start again to post.
                            if (carrierId != 0){
                                startTrip();
                            }else{
                                showInputDialog();
                            }
                        }

                    } else {
                        callErrorDialog("Start Trip", "Not able to process currently. Please try again when network resumes.");
                    }
                }
                break;
            // The other buttons ask for confirmation first; the answer returns under request
            // code 3 with the type given here (1 drop, 2 turn away, 3 pick, 4 end).
            case R.id.btnDropPackage:
                confirmDropPackage(1);
                break;
            case R.id.btnTurnAwayPackage:
                confirmDropPackage(2);
                break;
            case R.id.btnPickPackage:
                confirmDropPackage(3);
                break;
            case R.id.btnEndTrip:
                confirmDropPackage(4);
                break;
        }
    }

    /**
     * Builds the confirmation dialog for an action. Types other than 1, 2 and 3 get the end-trip
     * texts. onActivityResult reads the type back from the result's navigation_info bundle to
     * decide what to record.
     */
    private void confirmDropPackage(int type) {
        Intent errorIntent = new Intent(getActivity(), ConfirmationDialogActivity.class);
        if (type == 1) {
            errorIntent.putExtra("title", getString(R.string.vsDropNow));
            errorIntent.putExtra("msg", getString(R.string.dropAlert));
            errorIntent.putExtra("type", type);
        } else if (type == 2) {
            errorIntent.putExtra("title", getString(R.string.vsTurnAway));
            errorIntent.putExtra("msg", getString(R.string.turnawayAlert));
            errorIntent.putExtra("type", type);
        } else if (type == 3) {
            errorIntent.putExtra("title", getString(R.string.vsPickNow));
            errorIntent.putExtra("msg", getString(R.string.pickupAlert));
            errorIntent.putExtra("type", type);
        } else {
            errorIntent.putExtra("title", getString(R.string.vsEndTrip));
            errorIntent.putExtra("msg", getString(R.string.endAlert));
            errorIntent.putExtra("type", type);
        }
        errorIntent.putExtra("title_image", 3);
        errorIntent.setAction("drop_package");
        startActivityForResult(errorIntent, 3);

    }

    /**
     * Opens the turned-away dialog under request 4. An OK result there calls callTurnAwayService
     * with type 2.
     */
    private void openTurnAwayDialog(int type) {

        Intent errorIntent = new Intent(getActivity(), QuantumTurnedAwayDialogActivity.class);
        errorIntent.setAction("turn_package");
        startActivityForResult(errorIntent, 4);
    }

    private boolean validateLocation() {
        // The live fix is used only when both coordinates are non-zero. Otherwise the saved
        // "lat"/"lng" preferences are tried.
        if (mCurrentLocation != null && mCurrentLocation.getLatitude() != 0 && mCurrentLocation.getLongitude() != 0) {
            return true;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
            // Coordinates are saved as raw long bits of doubles and decoded here. A missing key
            // gives 0L, which decodes to 0.0.
            double lat = Double.longBitsToDouble(prefs.getLong("lat", 0));
            double lng = Double.longBitsToDouble(prefs.getLong("lng", 0));
            // Only both saved coordinates being zero is refused. If either one is non-zero, they
            // are copied into mCurrentLocation and the check passes.
            if (lat == 0 && lng == 0) {
                Toast.makeText(getActivity(), "Not able to fecth the location, Please check GPS is On", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                mCurrentLocation.setLatitude(lat);
                mCurrentLocation.setLongitude(lng);
                return true;
            }
        }
    }

    private void processStartTripOutput(ServiceResponse response) throws AppException {
        // The progress indicator is hidden first, so it closes on every path below, including the
        // thrown errors.
        showProgress(false);
        CQSResponse output = ModelUtil.deserialize(response.getOutput(), CQSResponse.class);
        // Success needs response code "1000" and at least one job. "1000" with an empty job list
        // only shows a retry toast and changes nothing else.
        if (output.getResponseCode().equalsIgnoreCase("1000")) {
            if (output.getJobs() != null && output.getJobs().size() > 0) {
                Toast.makeText(getActivity(), "Your attendance has been marked for today", Toast.LENGTH_LONG).show();
                moveOrdersToCache(output.getJobs());
                PVRUtil.saveQuantumType(true);
                PVRUtil.saveOnlinePref(true);
                txtPackValue.setText("" + output.getJobs().size());
                txtShipId.setText("" + output.getJobs().get(0).getShipment().getShipmentId());
                // populateEndScreen hides the end button. notifyTheShipment, through
                // modifyPacketCount, then shows the end or drop button for the job count, so these
                // two calls must stay in this order.
                if(output.getJobs().size() > 1){
                    btnDropPck.setVisibility(View.VISIBLE);
                    btnEnd.setVisibility(View.GONE);
                }
                populateEndScreen();
                notifyTheShipment(output.getJobs().size());
            } else {
                Toast.makeText(getActivity(), "Not able to process. Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            new AppException(output.getErrors());
            List<in.parsel.pvr.vault.Error> errors = output.getErrors();
            // Only the first error's code is checked. On this code the driver gets a toast and is
            // sent to LaunchActivity with the force-logout flag cleared. Any other error, or an
            // empty error list, is thrown and reaches processOutput's convertAndThrow.
            if (errors != null && errors.size() > 0 && errors.get(0).getCode().equalsIgnoreCase("TI.0.2.11")) {
                Toast.makeText(getActivity(), "Shipment deleted", Toast.LENGTH_LONG).show();
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), LaunchActivity.class, null, "menu_to_shipment_list");
            } else {
                throw new AppException(output.getErrors());
            }
        }
    }


    /**
     * Starts PopUpService directly when overlays are allowed. Otherwise it opens the settings
     * screen under OVERLAY_PERMISSION_REQ_CODE_CHATHEAD, and onActivityResult takes over from
     * there.
     */
    private void getChatHeadPermission() {
        Log.d(QuantumHeadsUtil.LogTag, "lst_StartService -> Utils.canDrawOverlays(Main.this): " + QuantumHeadsUtil.canDrawOverlays(getActivity()));
        if (QuantumHeadsUtil.canDrawOverlays(getActivity())) {
            startChatHead();
        } else {
            requestPermission(OVERLAY_PERMISSION_REQ_CODE_CHATHEAD);
        }
    }

    /**
     * Adds each job to the cache under a fresh key (a random UUID with its dashes removed, 32 hex
     * characters), together with its shipment id, its JSON and the value 1.
     */
    private void moveOrdersToCache(List<ShipperJob> jobs) {
        try {
            for (ShipperJob job : jobs) {

                long res = QuantumWidget.getInstance().addTask(UUID.randomUUID().toString().replaceAll("-", ""), job.getShipment().getShipmentId(),
                        ModelUtil.serialize(job), 1);
                // A result of -1 is only logged, and the loop goes on with the next job.
                if (res == -1) {
                    Log.i(ShipmentListActivity.TAG, "Order in queue already");
                }
            }
        } catch (Exception e) {
            // An exception stops the loop. Jobs already added stay in the cache, and the error
            // dialog is shown.
            callErrorDialog("Quantum", "Error while processing data, Please try again!");
        }
    }

    /**
     * Stores a snapshot of the first job in default preferences under keys that
     * populateStartScreen later removes. The job list must be non-empty. Any other output type
     * writes only status_code. commit writes synchronously before returning.
     */
    private void saveShipment(Object output) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        if (output instanceof CQSResponse){
            CQSResponse cqsReponse=(CQSResponse)output;
            editor.putLong("pqsid", cqsReponse.getJobs().get(0).getShipment().getShipmentId());
            editor.putString("shipper_job", ModelUtil.serialize(cqsReponse.getJobs().get(0)));
            editor.putInt("shipper_jobs", cqsReponse.getJobs().size());
        }else if(output instanceof UpdateShipmentStateOutput){
            UpdateShipmentStateOutput update=(UpdateShipmentStateOutput)output;
            editor.putLong("pqsid", update.getJobs().get(0).getShipment().getShipmentId());
            editor.putString("shipper_job", ModelUtil.serialize(update.getJobs().get(0)));
            editor.putInt("shipper_jobs", update.getJobs().size());
        }

        editor.putString("status_code", "ET");
        editor.commit();
    }

    private void startTrip() {
        try {
            showProgress(true);
            // Service type 5 makes the response come back through processOutput's case 5.
            executeService(5, true, getStartTripInput());
        } catch (Exception e) {
            // A request that fails to start hides the progress indicator before the error is
            // reported.
            showProgress(false);
            checkAndThrow(e, "TRIP");
        }
    }

    private ServiceInput getStartTripInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://api.relay.example/pbb/drivr/createquantum");
        input.setInput(getStartTripInputJSON());
        return input;
    }

    private String getStartTripInputJSON() {
        CQSRequest request = new CQSRequest();
        request.setCarrierId(carrierId);
        // Coordinates are added only when a location object exists.
        if (mCurrentLocation != null) {
            request.setLng(mCurrentLocation.getLongitude());
            request.setLat(mCurrentLocation.getLatitude());
        }
        request.setPincode(txtPincode.getText().toString());
        // The packet count is parsed without a guard here, because the Start click has already
        // checked that it is a whole number of at least 1.
        request.setPackets(Integer.parseInt(txtPacketCount.getText().toString()));
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        // Any state other than Delivery checked, including neither radio checked, sends "RETURN".
        request.setType(rbDelivery.isChecked() ? "DELIVERY" : "RETURN");
        return ModelUtil.serialize(request);
    }

    @Override
    public void processOutput(ServiceResponse response, int serviceType) {
        // Only service type 5, the trip start, is handled. Any other type is ignored.
        switch (serviceType) {
            case 5:
                try {
                    processStartTripOutput(response);
                } catch (Exception e) {
                    convertAndThrow(e, "TRIP");
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The progress indicator is dismissed before the error is reported, so it never stays on
        // screen after a network failure.
        dismissCustomProgress();
        checkAndThrow(volleyError, "Quantum");
    }

    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try {
            // Only ManageOnlineOutput is acted on. States other than 0 and 1 leave the online
            // preference as it was. A code other than "1000" throws, and the catch below reports
            // it.
            if (response instanceof ManageOnlineOutput) {
                ManageOnlineOutput output = (ManageOnlineOutput) response;
                if (output.getResponseCode().equals("1000")) {
                    if (output.getState() == 0) {
                        PVRUtil.saveOnlinePref(false);
                    } else if (output.getState() == 1) {
                        PVRUtil.saveOnlinePref(true);
                    }
                } else {
                    throw new AppException(output.getErrors());
                }
            }
        } catch (Exception e) {
            checkAndThrow(e, "App Online");
        }
    }

    /**
     * Builds an update request that moves the shipment in txtShipId from "ST" to "DP", using the
     * cached job and the form fields.
     */
    private String getDropPackageInputJSON() {
        UpdateShipmentStateInput input = new UpdateShipmentStateInput();
        ShipperJob posDB = null;
        for (Map.Entry<Long, String> entry : QuantumWidget.getInstance().getPendingJob(Long.parseLong(txtShipId.getText().toString())).entrySet()) {
            posDB = ModelUtil.deserialize(entry.getValue(), ShipperJob.class);
            if (posDB != null) {
                // A cached job with a group id passes that id along as well as its shipment id.
                if (!PVRUtil.isEmptyString(posDB.getShipment().getGrpId())) {
                    input.setGrpId(posDB.getShipment().getGrpId());
                    input.setShipmentId(posDB.getShipment().getShipmentId());
                } else {
                    if(posDB.getShipment().getShipmentId() > 0){
                        input.setShipmentId(posDB.getShipment().getShipmentId());
                    }
                }
            }
        }
        // Whatever the loop set, the shipment id sent is the number in txtShipId, which must hold
        // a number or parseLong throws.
        input.setShipmentId(Long.parseLong(txtShipId.getText().toString()));
        input.setPackets(1);
        input.setRecipientName(txtName.getText().toString());
        input.setRecipientFlatNo(txtFlatno.getText().toString());
        input.setRecipientNumber(txtPhoneNo.getText().toString());
        input.setCtState("ST");
        input.setNextState("DP");
        HashMap values = new HashMap<String, String>();
        // Distance is always sent as 0. The collected amount is the raw COD text. Travel time is
        // the minutes that DateUtil reads from the timer text.
        values.put("DISTANCE_TRAVELLED", String.valueOf(0));
        values.put("AMOUNT_COLLECTED", txtCOD.getText().toString());
        values.put("TRAVEL_TIME", String.valueOf(DateUtil.getMins(txtTimer.getText().toString())));
        if (mCurrentLocation != null) {
            values.put("COMPLETED_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        input.setValues(values);
        return ModelUtil.serialize(input);
    }

    /**
     * Same build as the drop request, except that the next state is "TA".
     */
    private String getTurnAwayPackageInputJSON() {
        UpdateShipmentStateInput input = new UpdateShipmentStateInput();
        ShipperJob posDB = null;
        for (Map.Entry<Long, String> entry : QuantumWidget.getInstance().getPendingJob(Long.parseLong(txtShipId.getText().toString())).entrySet()) {
            posDB = ModelUtil.deserialize(entry.getValue(), ShipperJob.class);
            if (posDB != null) {
                if (!PVRUtil.isEmptyString(posDB.getShipment().getGrpId())) {
                    input.setGrpId(posDB.getShipment().getGrpId());
                    input.setShipmentId(posDB.getShipment().getShipmentId());
                } else {
                    if(posDB.getShipment().getShipmentId() > 0){
                        input.setShipmentId(posDB.getShipment().getShipmentId());
                    }
                }
            }
        }
        input.setShipmentId(Long.parseLong(txtShipId.getText().toString()));
        input.setPackets(1);
        input.setRecipientName(txtName.getText().toString());
        input.setRecipientFlatNo(txtFlatno.getText().toString());
        input.setRecipientNumber(txtPhoneNo.getText().toString());
        input.setCtState("ST");
        input.setNextState("TA");
        HashMap values = new HashMap<String, String>();
        values.put("DISTANCE_TRAVELLED", String.valueOf(0));
        values.put("AMOUNT_COLLECTED", txtCOD.getText().toString());
        values.put("TRAVEL_TIME", String.valueOf(DateUtil.getMins(txtTimer.getText().toString())));
        if (mCurrentLocation != null) {
            values.put("COMPLETED_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        input.setValues(values);
        return ModelUtil.serialize(input);
    }

    /**
     * Same build again with next state "ET". The values map is set on the request directly.
     */
    private String getEndTripInputJSON() {
        UpdateShipmentStateInput input = new UpdateShipmentStateInput();
        ShipperJob posDB = null;
        for (Map.Entry<Long, String> entry : QuantumWidget.getInstance().getPendingJob(Long.parseLong(txtShipId.getText().toString())).entrySet()) {
            posDB = ModelUtil.deserialize(entry.getValue(), ShipperJob.class);
            if (posDB != null) {
                if (!PVRUtil.isEmptyString(posDB.getShipment().getGrpId())) {
                    input.setGrpId(posDB.getShipment().getGrpId());
                    input.setShipmentId(posDB.getShipment().getShipmentId());
                } else {
                    if(posDB.getShipment().getShipmentId() > 0){
                        input.setShipmentId(posDB.getShipment().getShipmentId());
                    }

                }
            }
        }
        input.setShipmentId(Long.parseLong(txtShipId.getText().toString()));
        input.setPackets(1);
        input.setCtState("ST");
        input.setNextState("ET");
        input.setRecipientName(txtName.getText().toString());
        input.setRecipientFlatNo(txtFlatno.getText().toString());
        input.setRecipientNumber(txtPhoneNo.getText().toString());
        HashMap values = new HashMap<String, String>();
        values.put("DISTANCE_TRAVELLED", String.valueOf(0));
        values.put("AMOUNT_COLLECTED", txtCOD.getText().toString());
        values.put("TRAVEL_TIME", String.valueOf(DateUtil.getMins(txtTimer.getText().toString())));
        if (mCurrentLocation != null) {
            values.put("COMPLETED_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        XSDValues valuesXsd = new XSDValues();
        valuesXsd.setValues(values);
        input.setValues(values);
        return ModelUtil.serialize(input);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Only checks are acted on. The unchecks caused by clearCheck and setChecked(false) also
        // reach this listener with false, so they do not trigger another update.
        if(isChecked) {
            // A failed location check shows its toast and records nothing.
            if (!validateLocation()) {
                return;
            }
            switch (id) {
                case R.id.rbDelivered:
                    // Payment mode
                    rgPayment.setVisibility(View.VISIBLE);
                    // Delivered swaps the action group for the payment group. Nothing is recorded
                    // until a payment mode is chosen.
                    rgAction.setVisibility(View.GONE);
                    rgAction.clearCheck();
                    rgPayment.clearCheck();
                    break;
                case R.id.rbC2D:
                    // The radio's visible label is stored as the job's payment type.
                    updateQuantumCache(1, rbC2D.getText().toString());
                    break;
                case R.id.rbCOD:
                    updateQuantumCache(1, rbCOD.getText().toString());
                    break;
                case R.id.rbMPOS:
                    updateQuantumCache(1, rbMPOS.getText().toString());
                    break;
                case R.id.rbPayLink:
                    updateQuantumCache(1, rbPayLink.getText().toString());
                    break;
                case R.id.rbPrepaid:
                    updateQuantumCache(1, rbPrepaid.getText().toString());
                    break;
                case R.id.rbTurned:
                    // Turned records type 2 and is then unchecked, so it can be chosen again for
                    // the next package.
                    updateQuantumCache(2, null);
                    rbTurnAway.setChecked(false);
                    break;
                case R.id.rbRejected:
                    // Rejected records type 3, the "ST-RJ" flow, and is then unchecked.
                    updateQuantumCache(3, null);
                    rbRejected.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Rewrites the cached job for an outcome. It changes the job's workflow values map and status
     * in place and returns the job as JSON. The job must have workflow details, or the caller's
     * catch shows the error dialog.
     */
    private String getUpdatedSJ(int deliveryType, String paymentType, ShipperJob shipper, ShipperJob previousShipper) {
        Map xsdvalues = shipper.getShipment().getWfDetails().getWfValues();
        xsdvalues.put("TRAVEL_TIME", String.valueOf(DateUtil.getMins(txtTimer.getText().toString())));
        xsdvalues.put("COMPLETED_TIME", DateUtil.getCurrentDateWithTime());
        xsdvalues.put("END_TRIP_TIME", DateUtil.getCurrentDateWithTime());
        if (mCurrentLocation != null) {
            xsdvalues.put("COMPLETED_LOCATION", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
        }
        // Chains consecutive legs: this job starts where and when the previous completed job
        // ended. Example: if the previous job ended with COMPLETED_LOCATION "a,b", this job's
        // START_LOCATION becomes "a,b".
        if(previousShipper != null){
            xsdvalues.put("START_TRIP_TIME", previousShipper.getShipment().getWfDetails().getWfValues().get("END_TRIP_TIME"));
            xsdvalues.put("START_LOCATION", previousShipper.getShipment().getWfDetails().getWfValues().get("COMPLETED_LOCATION"));
        }
        String flow = null;
        int state = 0;
        // The delivery type sets the flow and completed value: 1 gives "ST-ET" and 1, 2 gives
        // "ST-TA" and -1, 3 gives "ST-RJ" and -2. Any other type leaves a null flow and 0. Only
        // type 1 writes a payment type, creating a tag if the job has none.
        switch (deliveryType) {
            case 1:
                if(shipper.getShipment().getTag() != null){
                    shipper.getShipment().getTag().setPaymentType(paymentType);
                }else{
                    ShipmentTag tag = new ShipmentTag();
                    tag.setPaymentType(paymentType);
                    shipper.getShipment().setTag(tag);
                }
                flow = "ST-ET";
                state = 1;
                break;
            case 3:
                flow = "ST-RJ";
                state = -2;
                break;
            case 2:
                flow = "ST-TA";
                state = -1;
                break;
            default:
                break;
        }
        // Expired and cancelled are reset to 0 whether the status already existed or is created
        // here.
        if (shipper.getStatus() != null) {
            shipper.getStatus().setFlow(flow);
            shipper.getStatus().setCompleted(state);
            shipper.getStatus().setExpired(0);
            shipper.getStatus().setCancelled(0);
        } else {
            ShipmentStatus d = new ShipmentStatus();
            d.setFlow(flow);
            d.setCompleted(state);
            d.setExpired(0);
            d.setCancelled(0);
            shipper.setStatus(d);
        }
        return ModelUtil.serialize(shipper);
    }

    /**
     * Records the outcome for the job shown in txtShipId and moves on to the next one. Example: a
     * count of "3" becomes notifyTheShipment(2). A result of 0 or less changes nothing on screen.
     * An exception clears both radio groups and shows the error dialog.
     */
    private void updateQuantumCache(int deliveryType, String paymentMode) {
        try {
            ShipperJob previousJob = null;
            ShipperJob shipper = null;
            // The previous job is the first entry among the cached completed jobs.
            if(QuantumWidget.getInstance().getPreviousCompletedJobs().size() > 0){
                Iterator it = QuantumWidget.getInstance().getPreviousCompletedJobs().entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<Long, String> pair = (Map.Entry) it.next();
                    previousJob = ModelUtil.deserialize(pair.getValue(), ShipperJob.class);
                    // A previous job whose status flow is still "ST" is dropped, so its values are
                    // not used as this job's start time and location.
                    if(previousJob.getStatus() != null && previousJob.getStatus().getFlow().equalsIgnoreCase("ST")){
                        previousJob = null;
                    }
                }
            }
            QuantumWidget.getInstance().getPreviousJob(Long.parseLong(txtShipId.getText().toString()));
            QuantumWidget.getInstance().getNextJob(Long.parseLong(txtShipId.getText().toString()));
            if (QuantumWidget.getInstance().getPendingJobIds().size() > 0) {
                // The current job is the first entry the cache returns for the id shown.
                Iterator it = QuantumWidget.getInstance().getPendingJob(Long.parseLong(txtShipId.getText().toString())).entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<Long, String> pair = (Map.Entry) it.next();
                    shipper = ModelUtil.deserialize(pair.getValue(), ShipperJob.class);
                }
            }

            long shipId = Long.parseLong(txtShipId.getText().toString());
            String updatedSJ = getUpdatedSJ(deliveryType, paymentMode, shipper, previousJob);
            long res = QuantumWidget.getInstance().updateJob(shipId, updatedSJ, deliveryType);
            if (res > 0) {
                rgPayment.setVisibility(View.GONE);
                rgAction.setVisibility(View.VISIBLE);
                rgAction.clearCheck();
                rgPayment.clearCheck();
                // The form is cleared before notifyTheShipment because modifyPacketCount then
                // fills txtShipId with the next pending id, which the notification text reads.
                clearFields();
                notifyTheShipment(Integer.parseInt(txtPackValue.getText().toString()) - 1);
            }
        } catch (Exception e) {
            rgAction.clearCheck();
            rgPayment.clearCheck();
            callErrorDialog("Quantum", "Error while processing data, Please try again!");
        }
    }

    @Override
    public void onLocationChange(Location location) {
        // The newest fix replaces the stored one whichever branch runs.
        if (mCurrentLocation != null
                && (mCurrentLocation.getLongitude() != 0 || mCurrentLocation.getLatitude() != 0)) {
            mCurrentLocation = location;
        } else {
            mCurrentLocation = location;
        }
    }


    /**
     * Background reverse-geocode of one coordinate pair into a readable address. For a start
     * lookup, the result is shown as the pickup point.
     */
    private class GetLocationAsync extends AsyncTask<String, Void, String> {
        double x, y;
        boolean isStart;

        public GetLocationAsync(double x, double y, boolean isStart) {
            this.x = x;
            this.y = y;
            this.isStart = isStart;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Geocoder geocoder = new Geocoder(PVRApplication.getAppContext(), Locale.ENGLISH);
                // x is used as latitude and y as longitude, and at most one address is requested.
                addresses = geocoder.getFromLocation(x, y, 1);
            } catch (IOException ex) {
                // Only an IOException is caught. addresses keeps its earlier value, so
                // onPostExecute may show the previous address.
                Log.e("tag", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (addresses == null || addresses.size() == 0) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    sb.append(addresses.get(0).getAddressLine(i) + " ");
                }

                // Only start lookups write the pickup text. Other lookups build the string and
                // discard it.
                if (isStart) {
                    txtPickUpPoint.setText(sb.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // A carrier picked under request 1008 sets the carrier id, the carrier name and the
            // packet count. Any result other than OK leaves them unchanged.
            if (1008 == requestCode && Activity.RESULT_OK == resultCode) {
                Bundle b = data.getBundleExtra("navigation_info");
                carrierId = b.getLong("carrier_id");
                String carrierName = b.getString("carrier_name");
                txtCarrierValue.setText(carrierName);
                String packNo = b.getString("pack_no");
                txtPackValue.setText(packNo);
            } else if (3 == requestCode && Activity.RESULT_OK == resultCode) {
                Bundle b = data.getBundleExtra("navigation_info");
                int type = b.getInt("type");
                this.type = type;
                if (type == 2) {
                    openTurnAwayDialog(2);
                } else {
                    callQuantumService(type, null);
                }


            } else if (4 == requestCode && Activity.RESULT_OK == resultCode) {
                Bundle b = data.getBundleExtra("navigation_info");
                b.getString("title");
                b.getString("msg");
                callTurnAwayService(2);
            } else if (requestCode == OVERLAY_PERMISSION_REQ_CODE_CHATHEAD) {
                if (!QuantumHeadsUtil.canDrawOverlays(getActivity())) {
                    needPermissionDialog(requestCode);
                } else {
                    startChatHead();
                }
            } else if (requestCode == OVERLAY_PERMISSION_REQ_CODE_CHATHEAD_MSG) {
                if (!QuantumHeadsUtil.canDrawOverlays(getActivity())) {
                    needPermissionDialog(requestCode);
                } else {
                    showChatHeadMsg();
                }
            }

        } catch (Exception ex) {
            // Any failure in these branches, such as a result without a navigation_info bundle,
            // ends in this generic dialog.
            callErrorDialog("Error occured", "Please try again");
        }
    }

    private void callTurnAwayService(int type) {
        try {
            // Acts only for type 2 with a location object present. Otherwise it does nothing,
            // without any message.
            if (mCurrentLocation != null && type == 2) {
                if (validateLocation()){
                    // Stored as the turned-away ShipperJob, the form the cache's readers expect, under
                    // state 2, which the Turned choice and the dashboard use for turned away.
                    long shipId = Long.parseLong(txtShipId.getText().toString());
                    long res = QuantumWidget.getInstance().updateJob(shipId, getUpdatedSJ(2, null, ModelUtil.deserialize(
                            QuantumWidget.getInstance().getPendingJob(shipId).get(shipId), ShipperJob.class), null), 2);
                    if (res > 0) {
                        clearFields();
                        // With the last job handled, notifyTheShipment resets the screen and opens the
                        // carrier picker once.
                        notifyTheShipment(Integer.parseInt(txtPackValue.getText().toString()) - 1);
                    }
                } else {
                    callErrorDialog("Return Package", "Please check the GPS and the packets collected");
                }
            }
        } catch (Exception e) {
            callErrorDialog("Quantum", "Error while processing data, Please try again!");
        }
    }

    /**
     * Records the current job as completed (type 1) with no payment mode, so the job's tag gets a
     * null payment type.
     */
    private void saveEndTrip() {
        try {
            // The cache holds ShipperJob JSON (the upload and the next outcome read it so), so the
            // ended job is stored in that form.
            long shipId = Long.parseLong(txtShipId.getText().toString());
            long res = QuantumWidget.getInstance().updateJob(shipId, getUpdatedSJ(1, null, ModelUtil.deserialize(
                    QuantumWidget.getInstance().getPendingJob(shipId).get(shipId), ShipperJob.class), null), 1);
            if (res > 0) {
                clearFields();
                // notifyTheShipment(0) resets the screen and opens the carrier picker once.
                notifyTheShipment(Integer.parseInt(txtPackValue.getText().toString()) - 1);
            }
        } catch (Exception e) {
            callErrorDialog("Quantum", "Error while processing data, Please try again!");
        }
    }

    /**
     * A confirmed drop records the current package as delivered, as the Delivered choice does,
     * and a confirmed end does the same for the last one and closes the trip.
     */
    private void callQuantumService(int currentRadio, String payMode) {
        // Only types 1 and 4 do anything. A confirmed pick (type 3) reaches neither branch.
        if (currentRadio == 1) {
            updateQuantumCache(1, payMode);
        } else if (currentRadio == 4) {
            saveEndTrip();
        }
    }

    /**
     * This also blanks txtShipId. Callers read the shipment id before calling it.
     */
    private void clearFields() {
        txtFlatno.setText("");
        txtCOD.setText("");
        txtPhoneNo.setText("");
        txtName.setText("");
        txtShipId.setText("");
        txtPacketCount.setText("");
        txtPincode.setText("");
    }

    /**
     * Returns the screen to its pre-trip state. It stops the ticker and zeroes carrierId, so the
     * next Start opens the picker. It also removes the snapshot keys written by saveShipment along
     * with "uId" and "QSID", committing each removal synchronously.
     */
    private void populateStartScreen() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        btnStart.setVisibility(View.VISIBLE);
        linearStartDetails.setVisibility(View.VISIBLE);
        txtShipId.setText("0");
        txtCarrierValue.setText("");
        btnEnd.setVisibility(View.GONE);
        btnTurnAway.setVisibility(View.GONE);
        linearDropDetails.setVisibility(View.GONE);
        rgPayment.setVisibility(View.GONE);
        rgAction.setVisibility(View.VISIBLE);
        linearOrder.setVisibility(View.GONE);
        txtPickUpPoint.setText("");
        clearFields();
        txtTimer.setText("00:00:00");
        txtPackValue.setText("0");
        customHandler.removeCallbacks(updateTimerThread);
        btnDropPck.setVisibility(View.GONE);
        btnPickPackage.setVisibility(View.GONE);
        billNo = "";
        carrierId = 0;
        preferences.edit().remove("uId").commit();
        preferences.edit().remove("QSID").commit();
        preferences.edit().remove("pqsid").commit();
        preferences.edit().remove("shipper_job").commit();
        preferences.edit().remove("shipper_jobs").commit();
        preferences.edit().remove("status_code").commit();
    }

    private void populateEndScreen() {
        // The ticker restarts from now. The end and drop buttons are left for modifyPacketCount to
        // set from the job count.
        startTime = new Date().getTime();
        customHandler.postDelayed(updateTimerThread, 0);
        btnStart.setVisibility(View.GONE);
        btnEnd.setVisibility(View.GONE);
        btnTurnAway.setVisibility(View.VISIBLE);
        linearDropDetails.setVisibility(View.VISIBLE);
        rgPayment.setVisibility(View.GONE);
        rgAction.setVisibility(View.VISIBLE);
        linearOrder.setVisibility(View.VISIBLE);
        linearStartDetails.setVisibility(View.GONE);
        btnPickPackage.setVisibility(View.GONE);
    }


    private void callErrorDialog(String tag, String msg) {
        Intent errorIntent = new Intent(getActivity(), ErrorDialogActivity.class);
        errorIntent.putExtra("msg", msg);
        errorIntent.putExtra("title", tag);
        // Request 1908 has no branch in onActivityResult, so the dialog's result is ignored.
        startActivityForResult(errorIntent, 1908);
    }

    private boolean isPlayServiceAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        // Any result other than SUCCESS returns false. A fixable problem shows the Play services
        // dialog under request 10000; otherwise a toast appears.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getActivity(), "Device not supported", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered once; onDestroy removes it.
        if (widgetReceiver == null) registerWidgetReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the ticker keeps it from writing to the timer view after the fragment is gone.
        // The widget receiver is unregistered here as well.
        customHandler.removeCallbacks(updateTimerThread);
        getActivity().unregisterReceiver(widgetReceiver);
    }

    /**
     * Handles "WIDGET" broadcasts. The count first shows the number of cached pending jobs and is
     * then replaced by pack_count when it is positive. A missing or zero pack_count resets the
     * screen and opens the carrier picker.
     */
    public class WidgetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("WIDGET")) {
                intent.getExtras();
                int packNo = intent.getIntExtra("pack_count", 0);
                txtPackValue.setText(String.valueOf(QuantumWidget.getInstance().getPendingJobIds().size()));
                if (packNo > 0) {
                    modifyPacketCount(packNo);
                } else {
                    populateStartScreen();
                    showInputDialog();
                }
            }
        }

    }

    private void registerWidgetReceiver() {
        widgetReceiver = new WidgetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WIDGET");
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        ContextCompat.registerReceiver(getActivity(), widgetReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Keeps the trip notification in step with the remaining packet count. It always uses the same
     * id, so each call replaces the earlier notification. Example: packet 2 updates the screen to
     * two packages and posts "Shipment Id :<next id> Packet :2". A packet value of zero or less
     * resets the screen, opens the picker and cancels the notification.
     */
    private void notifyTheShipment(int packet) {
        if (packet > 0) {
            modifyPacketCount(packet);
        }
        NotificationManager mNotifyMgr =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        int mNotificationId = 299910;
        Intent startActivityIntent = new Intent(getActivity(), LaunchActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(LaunchActivity.class);
        stackBuilder.addNextIntent(startActivityIntent);
        // Tapping the notification opens LaunchActivity with its parent stack. FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent on each call.
        PendingIntent startQuantumPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.userloc)
                        .setContentTitle("Quantum")
                        .setContentText("Shipment Id :" + txtShipId.getText().toString() + " Packet :" + packet)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setOngoing(true)
                        .setWhen(0)
                        .setShowWhen(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);


        mBuilder.setContentIntent(startQuantumPendingIntent);
        // Adds three broadcast buttons, each carrying pack_count: "REJECT" sends action "DROP",
        // "ATTEMPT" sends "TURN" and "DROP" sends "END". Each has its own request code, so the
        // three PendingIntents stay separate, and FLAG_UPDATE_CURRENT refreshes their pack_count
        // on each call. Setting the package keeps these broadcasts inside this app.
        if (packet >= 1) {
            Bundle b = new Bundle();
            b.putInt("pack_count", packet);
            Intent iDrop = new Intent();
            iDrop.putExtras(b);
            iDrop.setAction("DROP");
            iDrop.setPackage(PVRApplication.getAppContext().getPackageName());
            PendingIntent pIntentDrop = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 12345, iDrop, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                    R.drawable.clock, "REJECT", pIntentDrop).build();
            mBuilder.addAction(action);

            Intent iTurn = new Intent();
            iTurn.putExtras(b);
            iTurn.setAction("TURN");
            iTurn.setPackage(PVRApplication.getAppContext().getPackageName());
            PendingIntent pIntentTurn = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 13345, iTurn, PendingIntent.FLAG_UPDATE_CURRENT);
            action = new NotificationCompat.Action.Builder(
                    R.drawable.clock, "ATTEMPT", pIntentTurn).build();
            mBuilder.addAction(action);

            Intent iEnd = new Intent();
            iEnd.putExtras(b);
            iEnd.setAction("END");
            iEnd.setPackage(PVRApplication.getAppContext().getPackageName());
            PendingIntent pIntentEnd = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 12334, iEnd, PendingIntent.FLAG_UPDATE_CURRENT);
            action = new NotificationCompat.Action(
                    R.drawable.info, "DROP", pIntentEnd);
            mBuilder.addAction(action);
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        } else {
            populateStartScreen();
            showInputDialog();
            mNotifyMgr.cancel(mNotificationId);
        }
    }

    /**
     * Sets the buttons for the remaining count. Example: 2 shows the drop button and hides the end
     * button, and 1 does the reverse. When the count is positive, the shipment id comes from the
     * first cached pending id, so the cache must not be empty. A count of zero or less only shows
     * the end button.
     */
    private void modifyPacketCount(int packet) {
        rgAction.clearCheck();
        rgPayment.clearCheck();
        if (packet > 0) {
            txtPackValue.setText(String.valueOf(packet));
            txtShipId.setText("" + String.valueOf(QuantumWidget.getInstance().getPendingJobIds().get(0)));
            btnDropPck.setVisibility(packet > 1 ? View.VISIBLE : View.GONE);
            btnEnd.setVisibility(packet > 1 ? View.GONE : View.VISIBLE);
        } else {
            btnDropPck.setVisibility(View.GONE);
            btnEnd.setVisibility(View.VISIBLE);
        }
    }

    private void startChatHead() {
        // Starts PopUpService with no message extra.
        Intent startQuantumIntent = new Intent(getActivity(), PopUpService.class);
        getActivity().startService(startQuantumIntent);
    }

    private void showChatHeadMsg() {
        Date currentTime = new Date();
        // The message carries the current time in yyyy-MM-dd HH:mm:ss form, formatted in the
        // default locale.
        String myString = "Relay Quanum" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime);
        Intent closeQuantumIntent = new Intent(getActivity(), PopUpService.class);
        closeQuantumIntent.putExtra(QuantumHeadsUtil.EXTRA_MSG, myString);
        getActivity().startService(closeQuantumIntent);
    }

    /**
     * OK opens the settings screen again under the same request code, so onActivityResult checks
     * once more. This repeats until permission is granted or Cancel is pressed. The dialog cannot
     * be dismissed by back or an outside tap.
     */
    private void needPermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("You need to allow permission");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(requestCode);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Opens the overlay-permission settings page for this app. The request code sends the result
     * back to the matching onActivityResult branch.
     */
    private void requestPermission(int request) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, request);
    }
}
