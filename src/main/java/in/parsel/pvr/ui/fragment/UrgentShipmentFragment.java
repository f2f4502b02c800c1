/*
 * Lists the driver's urgent jobs and lets them start navigation to one job or a driving route
 * through all of them. applyDefaults builds the adapter once and calls populateUI. When the
 * quantum flag is set in preferences, populateUI reads jobs from the AmazonV2Widget cache;
 * otherwise it posts a shipments request whose reply arrives in this fragment's onResponse or
 * onErrorResponse. Both paths pass jobs through filterUrgentOrders before they reach the adapter,
 * and onResponse also queues new QT_FK jobs into the cache. The floating button builds a route
 * from the stored location through the cached urgent jobs.
 */
package in.parsel.pvr.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnFKOrderInteraction;
import in.parsel.pvr.api.OnPVROrderInteraction;
import in.parsel.pvr.cache.AmazonV2Widget;
import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.RSDRequest;
import in.parsel.pvr.model.output.RSDResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.FKDetailsActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.ui.adapters.UrgentOngoingAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UrgentShipmentFragment extends BaseFragment implements Response.Listener,
        Response.ErrorListener, LaunchActivity.EventFire {

    /**
     * Argument key under which newInstance stores the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Set in onCreateView; applyDefaults uses it, so that call needs the view to exist first.
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private UrgentOngoingAdapter urgentOngoingAdapter;
    /**
     * Set in onCreateView; subscribeEvents attaches its click handler, so it also needs the view
     * to exist first.
     */
    FloatingActionButton fab;

    public static UrgentShipmentFragment newInstance(int columnCount) {
        UrgentShipmentFragment fragment = new UrgentShipmentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_urgent_ongoing, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mLayoutManager = new LinearLayoutManager(getActivity());
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        recyclerView.setLayoutManager(mLayoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shown when no logged-in user with a positive id is stored, asking the driver to log in
     * again; the dialog is started for a result with request code 1908.
     */
    private void callErrorDialog(String title, String message) {
        Intent intent = new Intent(getActivity(), ErrorDialogActivity.class);
        intent.putExtra("msg", message);
        intent.putExtra("title", title);
        startActivityForResult(intent, 1908);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void applyDefaults() {
        // The adapter is created only once and kept. Later calls re-attach the same adapter, and
        // populateUI only refreshes its contents.
        if (urgentOngoingAdapter == null) {
            // Starts with an empty list; rows arrive later from populateUI or onResponse. The
            // first callback opens the details screen, and the second starts navigation only when
            // shouldNavigate is true.
            urgentOngoingAdapter = new UrgentOngoingAdapter(getActivity(), new ArrayList<ShipperJob>(), new OnPVROrderInteraction() {
                @Override
                public void onItemClick(ShipperJob job) {
                    showFKDetails(job);
                }
            }, new OnFKOrderInteraction() {
                @Override
                public void onItemClick(ShipperJob job, boolean shouldNavigate) {
                    if (shouldNavigate) {
                        // Navigation needs a first destination with a non-blank address that is
                        // not at 0,0. Only one coordinate has to be non-zero, so lat 12.9 with lng
                        // 0.0 still passes; otherwise the tap does nothing.
                        if (job.getShipment().getDest() != null && !PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getAddress()) && (job.getShipment().getDest().get(0).getLat() != 0.0 || job.getShipment().getDest().get(0).getLng() != 0.0)) {
                            // The navigation URI with mode=d asks for driving directions to the
                            // coordinates, and setting the package limits the intent to the maps
                            // app.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + job.getShipment().getDest().get(0).getLat() + "," + job.getShipment().getDest().get(0).getLng() + "&mode=d");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            setForceLogout(false);
                            startActivityForResult(mapIntent, 10);
                        }
                    }
                }
            });
        }

        recyclerView.setAdapter(urgentOngoingAdapter);
        // The cache path in populateUI acts only for job type 3.
        populateUI(3);
    }

    @Override
    public void onLocationChange(Location location) {}

    private void populateUI(int jobType) {
        try {
            if (SharedPreferenceUtil.getIsQuantumFromPrefs()) {
                if (jobType == 3) {
                    // The adapter is cleared on both branches, so an empty filter result leaves an
                    // empty list rather than stale rows.
                    List<ShipperJob> urgentJobs = filterUrgentOrders(AmazonV2Widget.getInstance().getJobs(0));
                    if (urgentJobs.size() > 0) {
                        urgentOngoingAdapter.clearAll();
                        urgentOngoingAdapter.addAll(urgentJobs);
                    } else {
                        urgentOngoingAdapter.clearAll();
                    }
                }
            } else {
                // The network request needs a stored user with an id above 0; a missing user, or
                // an id of 0 or less, shows the login-again dialog instead.
                if (PVRUtil.getUserFromPrefs() != null) {
                    if (PVRUtil.getUserFromPrefs().getUserId() > 0) {
                        getPVROrders();
                    } else {
                        callErrorDialog("Login Again", "Please login again with proper credentials");
                    }
                } else {
                    callErrorDialog("Login Again", "Please login again with proper credentials");
                }
            }

        } catch (Exception ex) {
            // Any exception here, including one from the cache or the adapter, is only printed, so
            // the list keeps whatever it showed before.
            ex.printStackTrace();
        }
    }

    private List<ShipperJob> filterUrgentOrders(List<ShipperJob> jobs) {
        List<ShipperJob> urgentJobs = new ArrayList<>();
        if (jobs != null && jobs.size() > 0) {
            for (ShipperJob job : jobs) {
                // Keeps only jobs whose type is "QT_FK" and whose shipment option equals "AMZL
                // 111", both compared case-insensitively; a job without a type is not urgent. It
                // always returns a new list, which is empty for null or empty input.
                if ("QT_FK".equalsIgnoreCase(job.getShipment().getType())
                        && !PVRUtil.isEmptyString(job.getShipment().getTag().getShipmentOption())
                        && job.getShipment().getTag().getShipmentOption().equalsIgnoreCase("AMZL 111")) {
                    urgentJobs.add(job);
                }
            }
        }
        // Jobs keep their input order, which the route builder relies on to pick the last job as
        // the destination.
        return urgentJobs;
    }

    private void showFKDetails(ShipperJob job) {
        // Only FM or QUANTUM jobs open the details screen, and other jobs are ignored. The job is
        // passed serialized as a string under "shipper_job".
        if (PVRUtil.isFM(job) || PVRUtil.isQUANTUM(job)) {
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(job));
            setForceLogout(false);
            NavigationUtil.openActivity(getActivity(), FKDetailsActivity.class, bundle, "rtp_to_cp", false);
        }
    }

    @Override
    protected void subscribeEvents() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
                // The coordinates are stored as the raw bits of a double inside a long, so
                // longBitsToDouble restores them. With nothing stored, the default 0 becomes 0.0,
                // and the route then starts at 0.0,0.0.
                double currentLatitude = Double.longBitsToDouble(preferences.getLong("lat", 0));
                double currentLongitude = Double.longBitsToDouble(preferences.getLong("lng", 0));
                // The route is built from the cached jobs, not from the rows the adapter currently
                // shows.
                List<ShipperJob> appContextJobs = AmazonV2Widget.getInstance().getJobs(0);
                List<ShipperJob> jobs = filterUrgentOrders(appContextJobs);
                if (jobs != null && jobs.size() > 0) {
                    // The last job is the route destination, the others become waypoints
                    ShipperJob jobDest = jobs.get(jobs.size() - 1);
                    String desti = null;
                    String waypts = "";
                    // The destination must have an address and a non-zero coordinate; if it does
                    // not, the whole route is abandoned after a toast.
                    if (jobDest.getShipment().getDest() != null && !PVRUtil.isEmptyString(jobDest.getShipment().getDest().get(0).getAddress()) && (jobDest.getShipment().getDest().get(0).getLat() != 0.0 || jobDest.getShipment().getDest().get(0).getLng() != 0.0)) {
                        desti = jobDest.getShipment().getDest().get(0).getLat() + "," + jobDest.getShipment().getDest().get(0).getLng();
                    } else {
                        Toast.makeText(getActivity(), jobDest.getShipment().getShipmentId() + " has empty destination details", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (jobs.size() > 1) {
                        // With urgent jobs A, B and C in that order, C is the destination and the
                        // waypoints read "latA,lngA|latB,lngB|". A waypoint without a usable
                        // destination is left out with a toast, but the route still opens.
                        for (int k = 0; k < jobs.size() - 1; k++) {
                            ShipperJob job = jobs.get(k);
                            if (job.getShipment().getDest() != null && !PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getAddress()) && (job.getShipment().getDest().get(0).getLat() != 0.0 || job.getShipment().getDest().get(0).getLng() != 0.0)) {
                                waypts = waypts + job.getShipment().getDest().get(0).getLat() + "," + job.getShipment().getDest().get(0).getLng() + "|";
                            } else {
                                Toast.makeText(getActivity(), job.getShipment().getShipmentId() + " has empty destination details", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // With a single urgent job the waypoints parameter is an empty string, so the
                    // route goes straight from the stored location to that job.
                    Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/dir/?api=1&origin=" + String.valueOf(currentLatitude) + "," + String.valueOf(currentLongitude) + "&destination=" + desti + "&waypoints=" + waypts + "&travelmode=driving");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // The maps app is tried first. If it is missing, the same URL is opened
                    // without a package so any app that handles it can show the route; if none
                    // can, a toast asks for a maps app.
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException ex) {
                        try {
                            Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                            Toast.makeText(getActivity(), "Please install a maps application", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    //Get All Orders
    private void getPVROrders() {
        try {
            // The progress indicator shown here is dismissed by onResponse, by onErrorResponse, or
            // by the catch below if building or queuing the request fails.
            showCustomProgress();
            VolleySingleton volleySingleton = VolleySingleton.getInstance();
            RequestQueue requestQueue = volleySingleton.getRequestQueue();
            String android_id = Settings.Secure.getString(PVRApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String imei_device_info = Constants.Device.DEVICE_INFO;

            Class c = RSDResponse.class;
            HashMap m = new HashMap();
            // Posts the JSON body with an empty header map. The reply is parsed into RSDResponse
            // and delivered to this fragment, which is both the success and the error listener.
            GsonRequest gsonReq =
                    new GsonRequest("https://live.example/pbb/drivr/retrieveshipments",
                            Request.Method.POST, c, m,
                            getPVRORdersInputJson(),
                            this, this);
            requestQueue.add(gsonReq);
        } catch (Exception ex) {
            dismissCustomProgress();
            checkAndThrow(ex, "Shipments");
        }
    }

    /**
     * The driver id is set only when a user is stored. The type, the count and index of -1, the
     * tag "latest" and today's date are sent as shown.
     */
    private String getPVRORdersInputJson() {
        RSDRequest rsdReq = new RSDRequest();
        if (PVRUtil.getUserFromPrefs() != null)
            rsdReq.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        rsdReq.setType(3);
        rsdReq.setCount(-1);
        rsdReq.setIndex(-1);
        rsdReq.setTag("latest");
        rsdReq.setDate(DateUtil.getCurrentDate());
        return ModelUtil.serialize(rsdReq);
    }

    private void processFlipkartOrders(List<ShipperJob> jobs, int jobType) {
        if (jobType == 3) {
            for (ShipperJob job : jobs) {
                if (!PVRUtil.isEmptyString(job.getShipment().getType())) {
                    if (job.getShipment().getType().equalsIgnoreCase("QT_FK")) {
                        SharedPreferences preference = PVRUtil.getSharedPreference();
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putString("UrgentCount", "");
                        editor.commit();
                        moveAmazonOrdersToCache(jobs);
                        PVRUtil.saveQuantumType(true);
                        break;
                    }
                }
            }
        }
    }

    private void moveAmazonOrdersToCache(List<ShipperJob> jobs) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failure of the request ends the progress indicator and goes to checkAndThrow under
        // the "PVR" label.
        dismissCustomProgress();
        checkAndThrow(error, "PVR");

    }

    @Override
    public void onResponse(Object obj) {
        dismissCustomProgress();
        try {
            RSDResponse rsdRes = (RSDResponse) obj;
            // Only response code "1000" counts as success. Any other code throws an AppException
            // carrying the response errors, and the catch hands it to checkAndThrow along with any
            // other failure, such as a failed cast.
            if (rsdRes.getResponseCode().equals("1000")) {
                // A successful reply with a null or empty job list leaves the adapter and the
                // preferences untouched.
                if (rsdRes.getJobs() != null && rsdRes.getJobs().size() > 0) {
                    for (ShipperJob eachJob : rsdRes.getJobs()) {
                        if (!PVRUtil.isEmptyString(eachJob.getShipment().getType())
                                && eachJob.getShipment().getType().equalsIgnoreCase("QT_FK")) {
                            AmazonV2Widget aT = AmazonV2Widget.getInstance();
                            // A shipment whose id is already pending in the cache is skipped, so
                            // repeated replies do not queue it twice; addTask returning -1 is only
                            // logged.
                            if (!aT.getPendingJobIds().contains(eachJob.getShipment().getShipmentId())) {//order not in cache
                                // The task id is a random UUID with its four hyphens removed,
                                // which leaves 32 hex characters.
                                String uniq = UUID.randomUUID().toString().replaceAll("-", "");
                                if (aT.addTask(uniq, eachJob.getShipment().getShipmentId(), ModelUtil.serialize(eachJob), 1) == -1) {
                                    Log.i(ShipmentListActivity.TAG, "Order in queue already");
                                }
                            }
                        }
                    }

                    // UrgentCount is reset to an empty string on every successful reply that has
                    // jobs, whether or not any job was queued.
                    SharedPreferences preference = PVRUtil.getSharedPreference();
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("UrgentCount", "");
                    editor.commit();
                    // The adapter now shows the urgent subset of this reply, not the cache
                    // contents that the quantum path would show.
                    urgentOngoingAdapter.clearAll();
                    urgentOngoingAdapter.addAll(filterUrgentOrders(rsdRes.getJobs()));
                }
            } else {
                throw new AppException(rsdRes.getErrors());
            }
        } catch (Exception ex) {
            checkAndThrow(ex, "PVR");
        }
    }
}
