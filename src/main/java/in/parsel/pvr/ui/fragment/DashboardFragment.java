/*
 * Shows a dashboard of shipment counts by status and opens the matching shipment list when a count
 * is tapped. On setup it reads the carrier id, closes any previous-day jobs left in the
 * QuantumWidget and AmazonV2Widget caches, and then either reuses the operation mode stored for
 * today or asks the user to choose one. In Quantum mode the counts come only from the two local
 * caches. Otherwise a count request goes to the server under id 47, and processOutput merges the
 * server counts with finished local jobs that have not yet been pushed. The button texts double as
 * state: onClick reads them back to skip lists whose count is "0".
 */
package in.parsel.pvr.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.parsel.pvr.R;
import in.parsel.pvr.api.ServiceHelper;
import in.parsel.pvr.cache.AmazonV2Widget;
import in.parsel.pvr.cache.AmazonWidget;
import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipmentStatus;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.DSCRequest;
import in.parsel.pvr.model.output.DSCResponse;
import in.parsel.pvr.receivers.AmazonReceiver;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Hosts the dashboard and is also the click listener for all nine count buttons, plus the
 * location-event target of LaunchActivity.
 */
public class DashboardFragment extends BaseFragment implements LaunchActivity.EventFire, View.OnClickListener {

    /**
     * Each button shows one status count; its text, not a separate field, is what onClick checks
     * before navigating.
     */
    private Button btnPending, btnOngoing, btnReturn, btnDelivered, btnCancel, btnTurnedAway, btnUnassigned, btnUOngoing, btnIR;
    private TextView txtPTitle, txtOTitle, txtRTitle, txtDTitle, txtCTitle, txtTTitle, txtUOTitle, txtUTitle, txtITitle;
    private SwipeRefreshLayout mSwipeRefereshLayout;
    /**
     * Loaded in applyDefaults and sent in the count request; it stays 0 until applyDefaults runs.
     */
    private long carrierId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates here; the views are looked up later through the activity in
        // prepareControls, not through rootView.
        View rootView = inflater.inflate(in.parsel.pvr.R.layout.fragment_shipment_list, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void prepareControls() {

        // Lookups go through getActivity(), so this view tree must already be attached to the
        // activity; an id not found returns null and the following setTypeface call throws.
        btnUnassigned = (Button) getActivity().findViewById(R.id.btnUnassigned);
        btnUnassigned.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnPending = (Button) getActivity().findViewById(R.id.btnPending);
        btnPending.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnOngoing = (Button) getActivity().findViewById(R.id.btnOngoing);
        btnOngoing.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnUOngoing = (Button) getActivity().findViewById(R.id.btnUOngoing);
        btnUOngoing.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnDelivered = (Button) getActivity().findViewById(R.id.btnDelivered);
        btnDelivered.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnTurnedAway = (Button) getActivity().findViewById(R.id.btnTurnedAway);
        btnTurnedAway.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnIR = (Button) getActivity().findViewById(R.id.btnIR);
        btnIR.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnReturn = (Button) getActivity().findViewById(R.id.btnReturn);
        btnReturn.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnCancel = (Button) getActivity().findViewById(R.id.btnCancel);
        btnCancel.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtUTitle = (TextView) getActivity().findViewById(R.id.txtUTitle);
        txtUTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtPTitle = (TextView) getActivity().findViewById(R.id.txtPTitle);
        txtPTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOTitle = (TextView) getActivity().findViewById(R.id.txtOTitle);
        txtOTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtUOTitle = (TextView) getActivity().findViewById(R.id.txtUOTitle);
        txtUOTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtDTitle = (TextView) getActivity().findViewById(R.id.txtDTitle);
        txtDTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtTTitle = (TextView) getActivity().findViewById(R.id.txtTTitle);
        txtTTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtITitle = (TextView) getActivity().findViewById(R.id.txtITitle);
        txtITitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtRTitle = (TextView) getActivity().findViewById(R.id.txtRTitle);
        txtRTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCTitle = (TextView) getActivity().findViewById(R.id.txtCTitle);
        txtCTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        // Used by subscribeEvents to hook pull-to-refresh and by onItemsLoadComplete to stop its
        // spinner.
        mSwipeRefereshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Runs the previous-day cleanup before the mode check, so stale jobs are already closed when
     * any count is taken.
     */
    @Override
    protected void applyDefaults() {

        // Read before any count request is built, because getOrderCountJSON copies this field.
        carrierId = SharedPreferenceUtil.getCarrierIdFromPrefs();

        clearPreviousDayCache();

        String onlineDate = PVRUtil.getOnlineDatePrefs();

        // The stored date is compared as text, ignoring case, so its format must match
        // DateUtil.getCurrentDate(); an empty or differing value (e.g. yesterday's) shows the
        // chooser again.
        if (!PVRUtil.isEmptyString(onlineDate) && onlineDate.equalsIgnoreCase(DateUtil.getCurrentDate())) {
            populateUI();
        } else {

            // Despite the name, holds the two operation choices; index 0 selects Quantum mode and
            // index 1 selects the other mode.
            CharSequence colors[] = new CharSequence[]{"Quantum", "Others"};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose Operation");
            // Not cancelable, so the user must pick an item; populateUI is only reached from this
            // dialog's click handler on this path.
            builder.setCancelable(false);
            builder.setItems(colors, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Both known cases save the mode flag and today's date; any other index saves
                    // nothing but still falls through to populateUI.
                    switch (which) {

                        case 0:
                            PVRUtil.saveQuantumType(true);
                            PVRUtil.saveOnlineDatePref();
                            break;
                        case 1:
                            PVRUtil.saveQuantumType(false);
                            PVRUtil.saveOnlineDatePref();
                            break;
                    }
                    // populateUI reads the mode flag just saved, so it must run after the switch.
                    populateUI();
                }
            });
            builder.show();
        }
    }

    /**
     * Picks the count source by the saved mode: local cache counts in Quantum mode, otherwise a
     * notification refresh followed by an asynchronous server request. Both branches start the
     * cache service.
     */
    private void populateUI() {

        if (SharedPreferenceUtil.getIsQuantumFromPrefs()) {

            retrieveQuantumCacheCount();
            ServiceHelper.startQuantumCacheService(getActivity());

        } else {

            try {

                // Stores the pending jobs in the receiver's static jobs field, which other code
                // reading that field shares.
                AmazonReceiver.jobs = AmazonWidget.getInstance().getPendingCompletedJobs();
                // A non-null, non-empty list posts a notification built from its first job and its
                // size, e.g. 3 jobs gives a notification for jobs.get(0) with count 3. A null or
                // empty list cancels it.
                if (!(AmazonReceiver.jobs == null || AmazonReceiver.jobs.size() <= 0)) {

                    PVRUtil.notifyAMZShipment(AmazonReceiver.jobs.get(0), AmazonReceiver.jobs.size(), 0);

                } else {
                    PVRUtil.cancelAMZnoti();
                }

            } catch (Exception e) {
                // Failures are only printed; the cache service start and the count request below
                // still run.
                e.printStackTrace();
            }

            ServiceHelper.startQuantumCacheService(getActivity());
            retrieveItemsCount();
        }
    }

    private void clearPreviousDayCache() {

        // Both caches share one try, so an exception while handling the first cache skips the
        // second cache's cleanup entirely.
        try {

            QuantumWidget.getInstance().clearPreviousDayJobs();
            updateQuantumCache();

            AmazonV2Widget.getInstance().clearPreviousDayJobs();
            updateAmazonCache();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For each old job, the stored JSON is deserialized, its completion and end-trip times are
     * stamped with the current time, and its status is set to flow "ST-RJ" with completed -2 and
     * expired and cancelled 0. It is then serialized and written back with 3 as the last argument.
     * The result is only logged; a return of 0 or less does not stop the loop.
     */
    private void updateQuantumCache() throws AppException {

        if (QuantumWidget.getInstance().getOldJobs().size() > 0) {

            for (Map.Entry<Long, String> oldJob : QuantumWidget.getInstance().getOldJobs().entrySet()) {

                ShipperJob job = ModelUtil.deserialize(oldJob.getValue(), ShipperJob.class);

                // The map is changed in place on the deserialized job, and the later serialize
                // call is what persists these values. The shipment and its workflow details must
                // be non-null.
                Map<String, String> wfValues = job.getShipment().getWfDetails().getWfValues();

                // The two timestamps come from separate calls, so they can differ if the clock
                // ticks between them.
                wfValues.put("COMPLETED_TIME", DateUtil.getCurrentDateWithTime());
                wfValues.put("END_TRIP_TIME", DateUtil.getCurrentDateWithTime());

                // A missing status is created with the same four values, so every rewritten job
                // ends up with a status.
                if (job.getStatus() != null) {

                    job.getStatus().setFlow("ST-RJ");
                    job.getStatus().setCompleted(-2);
                    job.getStatus().setExpired(0);
                    job.getStatus().setCancelled(0);

                } else {

                    ShipmentStatus status = new ShipmentStatus();
                    status.setFlow("ST-RJ");
                    status.setCompleted(-2);
                    status.setExpired(0);
                    status.setCancelled(0);
                    job.setStatus(status);
                }

                // The update key is the shipment id inside the JSON, not the map entry's key.
                long updateJob = QuantumWidget.getInstance().updateJob(job.getShipment().getShipmentId(), ModelUtil.serialize(job), 3);
                if (updateJob > 0) {
                    Log.d(getActivity().getClass().getName(), "Previous day cache updated");
                } else {
                    Log.d(getActivity().getClass().getName(), "Previous day cache not updated");
                }
            }
        }
    }

    /**
     * Mirrors updateQuantumCache for the AmazonV2Widget cache; any change to the status values
     * should be made in both methods.
     */
    private void updateAmazonCache() throws AppException {

        if (AmazonV2Widget.getInstance().getOldJobs().size() > 0) {

            for (Map.Entry<Long, String> oldJob : AmazonV2Widget.getInstance().getOldJobs().entrySet()) {

                ShipperJob job = ModelUtil.deserialize(oldJob.getValue(), ShipperJob.class);
                Map<String, String> wfValues = job.getShipment().getWfDetails().getWfValues();

                wfValues.put("COMPLETED_TIME", DateUtil.getCurrentDateWithTime());
                wfValues.put("END_TRIP_TIME", DateUtil.getCurrentDateWithTime());

                if (job.getStatus() != null) {

                    job.getStatus().setFlow("ST-RJ");
                    job.getStatus().setCompleted(-2);
                    job.getStatus().setExpired(0);
                    job.getStatus().setCancelled(0);

                } else {

                    ShipmentStatus status = new ShipmentStatus();
                    status.setFlow("ST-RJ");
                    status.setCompleted(-2);
                    status.setExpired(0);
                    status.setCancelled(0);
                    job.setStatus(status);
                }

                long updateJob = AmazonV2Widget.getInstance().updateJob(job.getShipment().getShipmentId(), ModelUtil.serialize(job), 3);

                if (updateJob > 0) {
                    Log.d(getActivity().getClass().getName(), "Previous day cache updated");
                } else {
                    Log.d(getActivity().getClass().getName(), "Previous day cache not updated");
                }
            }
        }
    }

    /**
     * Fills only four buttons, pairing job indexes 0 to 3 with ongoing, delivered, turned away and
     * cancelled, and summing both caches. For example, 2 ongoing in one and 3 in the other shows
     * 5. Pending, return, IR and unassigned keep their previous text.
     */
    private void retrieveQuantumCacheCount() {

        int quantumOngoing = QuantumWidget.getInstance().getJobs(0).size();
        int amazonOngoing = AmazonV2Widget.getInstance().getJobs(0).size();
        // The urgent count is taken from the AmazonV2Widget cache only.
        int urgentAmazonOngoing = filterUrgentOrders(AmazonV2Widget.getInstance().getJobs(0)).size();
        int quantumDelivered = QuantumWidget.getInstance().getJobs(1).size();
        int amazonDelivered = AmazonV2Widget.getInstance().getJobs(1).size();
        int quantumTurnedAway = QuantumWidget.getInstance().getJobs(2).size();
        int amazonTurnedAway = AmazonV2Widget.getInstance().getJobs(2).size();
        int quantumCancelled = QuantumWidget.getInstance().getJobs(3).size();
        int amazonCancelled = AmazonV2Widget.getInstance().getJobs(3).size();

        btnOngoing.setText(String.valueOf(quantumOngoing + amazonOngoing));
        btnDelivered.setText(String.valueOf(quantumDelivered + amazonDelivered));
        btnTurnedAway.setText(String.valueOf(quantumTurnedAway + amazonTurnedAway));
        btnCancel.setText(String.valueOf(quantumCancelled + amazonCancelled));
        btnUOngoing.setText(String.valueOf(urgentAmazonOngoing));

    }

    /**
     * Always returns a new list and never null; null or empty input gives an empty list. A job is
     * kept when its shipment type equals "QT_FK" and its tag's shipment option matches one
     * specific value, both ignoring case. A job with a null type throws.
     */
    private List<ShipperJob> filterUrgentOrders(List<ShipperJob> jobs) {

        List<ShipperJob> localJobs = new ArrayList<>();

        if (jobs != null && jobs.size() > 0) {

            for (ShipperJob job : jobs) {

                if (job.getShipment().getType().equalsIgnoreCase("QT_FK") && !PVRUtil.isEmptyString(job.getShipment().getTag().getShipmentOption())) {

                    if (job.getShipment().getTag().getShipmentOption().equalsIgnoreCase("AMZL 111")) {

                        localJobs.add(job);
                    }
                }
            }
        }

        return localJobs;
    }


    /**
     * Must run after prepareControls, since every field used here is set there.
     */
    @Override
    protected void subscribeEvents() {

        btnPending.setOnClickListener(this);
        btnUnassigned.setOnClickListener(this);
        btnOngoing.setOnClickListener(this);
        btnUOngoing.setOnClickListener(this);
        btnDelivered.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        btnIR.setOnClickListener(this);
        btnTurnedAway.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        mSwipeRefereshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The refresh recomputes with the same mode split as populateUI but without
                // restarting the cache service.
                if (SharedPreferenceUtil.getIsQuantumFromPrefs()) {
                    retrieveQuantumCacheCount();
                } else {
                    retrieveItemsCount();
                }
                // Stops the spinner immediately; in server mode the request is still running and
                // shows its own progress dialog.
                refreshItems();
            }
        });
    }


    /**
     * Only ends the refresh animation; no data is loaded here.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefereshLayout.setRefreshing(false);
    }

    /**
     * Shows progress before sending; on success the dialog is dismissed in processOrderCount, and
     * on a send failure it is dismissed here before checkAndThrow.
     */
    private void retrieveItemsCount() {

        try {

            showCustomProgress();
            // The id 47 passed here is the value processOutput matches to route the response.
            executeService(47, true, getOrderCountInput());

        } catch (Exception e) {
            dismissCustomProgress();
            checkAndThrow(e, "Shipments");
        }
    }

    private ServiceInput getOrderCountInput() {

        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.courier-app.example/pbb/drivr/drivershipmentcount");
        // The body is the JSON built from the current carrier, user and date.
        input.setInput(getOrderCountJSON());
        return input;
    }

    private String getOrderCountJSON() {

        DSCRequest request = new DSCRequest();

        // The driver id is set only when a user is stored; otherwise the request goes without one.
        if (PVRUtil.getUserFromPrefs() != null) {
            request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        }

        request.setCarrierId(carrierId);
        // From and to dates are both today, so the server counts cover a single day.
        request.setFromDate(DateUtil.getFormattedDate(Calendar.getInstance()));
        request.setToDate(DateUtil.getFormattedDate(Calendar.getInstance()));
        return ModelUtil.serialize(request);
    }


    @Override
    public void processOutput(ServiceResponse response, int id) {

        // Any other response id is ignored.
        if (id == 47) {

            try {

                processOrderCount(response);

            } catch (Exception e) {
                // Deserialization errors and the AppException for a failed response code are both
                // passed to convertAndThrow.
                convertAndThrow(e, "Shipments");
            }
        }
    }

    private void processOrderCount(ServiceResponse response) throws AppException {

        // Dismissed first, so the dialog closes even when the response code check below throws.
        dismissCustomProgress();
        DSCResponse dscResponse = ModelUtil.deserialize(response.getOutput(), DSCResponse.class);

        // Any code other than "1000" throws with the response's errors, and no button changes.
        if (dscResponse.getResponseCode().equals("1000")) {

            // These counts include only local jobs not yet pushed to the server, so they add to
            // the server figures rather than double-count them.
            int quantumOngoing = QuantumWidget.getInstance().getNotPushedJobs(0).size();
            int amazonOngoing = AmazonV2Widget.getInstance().getNotPushedJobs(0).size();
            int urgentAmazonOngoing = filterUrgentOrders(AmazonV2Widget.getInstance().getNotPushedJobs(0)).size();

            int quantumDelivered = QuantumWidget.getInstance().getNotPushedJobs(1).size();
            int amazonDelivered = AmazonV2Widget.getInstance().getNotPushedJobs(1).size();

            int quantumTurnedAway = QuantumWidget.getInstance().getNotPushedJobs(2).size();
            int amazonTurnedAway = AmazonV2Widget.getInstance().getNotPushedJobs(2).size();

            int quantumCancelled = QuantumWidget.getInstance().getNotPushedJobs(3).size();
            int amazonCancelled = AmazonV2Widget.getInstance().getNotPushedJobs(3).size();

            // Locally finished jobs not yet pushed to the server are moved out of the ongoing count
            btnPending.setText(String.valueOf(dscResponse.getPendingCount()));
            // Example: a server ongoing count of 10 with 2 delivered, 1 turned away and 1
            // cancelled locally shows 6, while a server completed count of 5 becomes 7 delivered.
            btnOngoing.setText(String.valueOf(dscResponse.getOnGoingCount() - (quantumDelivered + amazonDelivered + quantumTurnedAway + amazonTurnedAway + quantumCancelled + amazonCancelled)));
            btnDelivered.setText(String.valueOf(dscResponse.getCompletedCount() + quantumDelivered + amazonDelivered));
            btnTurnedAway.setText(String.valueOf(dscResponse.getTurnAwayCount() + quantumTurnedAway + amazonTurnedAway));
            btnIR.setText(String.valueOf(dscResponse.getIrCount()));
            btnReturn.setText(String.valueOf(dscResponse.getReturnCount()));
            btnUnassigned.setText(String.valueOf(dscResponse.getUnassignedCount()));
            // Combines server cancelled and rejected counts with local cancelled jobs; e.g. 1 + 2
            // + 1 shows 4.
            btnCancel.setText(String.valueOf(dscResponse.getCancelledCount() + dscResponse.getRejectedCount() + quantumCancelled + amazonCancelled));
            // The urgent button takes the server count only.
            btnUOngoing.setText(String.valueOf(dscResponse.getUrgentCount()));

            // commit() writes synchronously, storing the urgent count as a string under
            // "UrgentCount".
            SharedPreferences.Editor editor = PVRUtil.getSharedPreference().edit();
            editor.putString("UrgentCount", "" + dscResponse.getUrgentCount());
            editor.commit();

        } else {
            throw new AppException(dscResponse.getErrors());
        }
    }

    @Override
    public void onClick(View v) {

        // The offline check applies only outside Quantum mode; Quantum users can open lists while
        // offline.
        boolean isQuantum = SharedPreferenceUtil.getIsQuantumFromPrefs();

        if (!PVRUtil.getOnlinePrefs() && !isQuantum) {
            showAlert(getActivity(), getString(R.string.app_name), "User is offline in app. User should be in online to access the application");
            return;
        }

        Bundle mBundle = new Bundle();

        // Each case returns early when its button reads "0". The list cases pass an order_type
        // value: 1 pending, 3 ongoing, 4 delivered, 8 return, 5 turned away, 2 IR, 10 cancel.
        switch (v.getId()) {

            case R.id.btnUnassigned:

                if (btnUnassigned.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }
                // Unassigned replaces the fragment in container_body instead of opening an
                // activity, and skips the setForceLogout call the other cases make.
                final UnassignedShipmentFragment unassignedShipmentFragment = new UnassignedShipmentFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container_body, unassignedShipmentFragment);
                // commitAllowingStateLoss lets the transaction run even after state is saved, and
                // executePendingTransactions applies it at once.
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                break;

            case R.id.btnPending:

                if (btnPending.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                mBundle.putInt("order_type", 1);
                // Every case that opens an activity sets force logout to false just before
                // navigating.
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;

            case R.id.btnOngoing:

                if (btnOngoing.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                mBundle.putInt("order_type", 3);
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;

            case R.id.btnUOngoing:

                if (btnUOngoing.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                // Shares order_type 3 with ongoing; only the "urgent" flag set next tells the list
                // to show urgent jobs.
                mBundle.putInt("order_type", 3);
                mBundle.putBoolean("urgent", true);
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;

            case R.id.btnDelivered:

                if (btnDelivered.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                mBundle.putInt("order_type", 4);
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;

            case R.id.btnReturn:

                if (btnReturn.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                mBundle.putInt("order_type", 8);
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;

            case R.id.btnTurnedAway:

                if (btnTurnedAway.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                mBundle.putInt("order_type", 5);
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;


            case R.id.btnIR:

                if (btnIR.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                mBundle.putInt("order_type", 2);
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;

            case R.id.btnCancel:

                if (btnCancel.getText().toString().equalsIgnoreCase("0")) {
                    return;
                }

                mBundle.putInt("order_type", 10);
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), ShipmentListActivity.class, mBundle, "shipment_list");
                break;
        }
    }

    @Override
    public void onLocationChange(Location location) {

    }
}
