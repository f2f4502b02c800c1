/*
 * Lists a driver's shipments of one order type and sends each tap to the screen or server call
 * that fits the shipment's client, type and workflow flow. The list comes from a
 * retrieve-shipments service call (request code 4). For ongoing orders it also comes from local
 * widget caches, which this activity fills from those same results. Results of the three
 * foreground calls (retrieve, driver acknowledgement 23, end trip 49) arrive in processOutput,
 * which dispatches them by request code. The fields shipperJobs and appMap hold the last server
 * result, and the tap handlers read them later. Two AsyncTasks refresh the caches in the
 * background and report duplicate shipment ids.
 */
package in.parsel.pvr.ui.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonParseException;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnFKOrderInteraction;
import in.parsel.pvr.api.OnGoogleAddressInteraction;
import in.parsel.pvr.api.OnPVROrderInteraction;
import in.parsel.pvr.api.RescheduleButtonListener;
import in.parsel.pvr.cache.AmazonV2Widget;
import in.parsel.pvr.cache.AmazonWidget;
import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.cache.TouchWidget;
import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceInvoker;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.AppState;
import in.parsel.pvr.model.ShipmentStatus;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.WorkflowDetails;
import in.parsel.pvr.model.input.DriverAckRequest;
import in.parsel.pvr.model.input.RDSRequest;
import in.parsel.pvr.model.input.RSDRequest;
import in.parsel.pvr.model.input.UFKSRequest;
import in.parsel.pvr.model.output.DriverAckResponse;
import in.parsel.pvr.model.output.RSDResponse;
import in.parsel.pvr.model.output.UFKSResponse;
import in.parsel.pvr.receivers.AmazonReceiver;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.PVROrderListAdapter;
import in.parsel.pvr.ui.customcontrolls.DatePickerFragment;
import in.parsel.pvr.ui.fragment.QuantumFragment;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements the Volley listener pair: error responses close the progress dialog and go to the
 * shared error handler, while the results of this activity's own calls are handled in
 * processOutput.
 */
public class ShipmentListActivity extends BaseAppCompactActivity implements Response.Listener,
        Response.ErrorListener {

    /**
     * Log tag used when a cache insert reports that an order is already queued.
     */
    public static final String TAG = "ShipmentListActivity";
    public static final String KEY_TEXT_REPLY = "key_text_reply";
    /**
     * Today's date parts, captured in prepareControls; showDatePicker reads a fresh Calendar
     * instead of these.
     */
    private int month, year, day;
    private SwipeRefreshLayout mSwipeRefereshLayout;
    private Calendar calendar;
    private EditText eTxtDate;
    private Button btnDate;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PVROrderListAdapter pvrOrderListAdapter;
    /**
     * Order category from the launching intent, defaulting to 1. It chooses the toolbar title, the
     * request type sent to the server, whether the floating button shows (only for 3), and how
     * taps are routed. Titles map 1 PENDING, 2 IR, 3 ONGOING, 4 COMPLETED, 5 ATTEMPTED, 6 EXPIRED,
     * 8 RETURNED and 10 CANCELLED.
     */
    private int orderType;
    /**
     * When true, ongoing lists keep only jobs that pass filterUrgentOrders. This applies to the
     * cached list, the server rows and the routing button alike.
     */
    private boolean urgent;
    /**
     * Receives the picked date from DatePickerFragment, writes it to the date field as yyyy-MM-dd
     * and reloads the list.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            try {
                // DatePicker months are zero based, hence the plus one. The string is unpadded, so
                // the third month and fifth day give year-3-5.
                String inputDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                SimpleDateFormat inputFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");

                // Parsing and then formatting with the same pattern pads the parts, turning
                // year-3-5 into year-03-05. If parsing fails, the field falls back to today's
                // date.
                Date dateInputs = inputFormat.parse(inputDate);
                String formattedDate = inputFormat.format(dateInputs);
                eTxtDate.setText(formattedDate);
            } catch (ParseException e) {
                eTxtDate.setText( DateUtil.getCurrentDate());
                e.printStackTrace();
            }
            // Runs after either branch, so every confirmed pick triggers a fresh server load with
            // a progress dialog.
            getPVROrders();
        }
    };


    /**
     * Jobs from the last successful retrieve; for ongoing lists, jobs already held by
     * AmazonV2Widget are left out. hasPending and isLastShipment search this list, so they reflect
     * that response rather than what the adapter shows.
     */
    private List<ShipperJob> shipperJobs;

    /**
     * Maps shipment id to AppState from the last retrieve. processShipment reads its first state
     * code and app id, and the quantum caching steps check for app id 6 in it. It stays null until
     * a retrieve succeeds.
     */
    private Map<Long,AppState> appMap;

    /**
     * Shown only for order type 3. Its click either searches the map near a cached quantum job or
     * opens a driving route through the cached jobs.
     */
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only inflates the layout; prepareControls looks up its views by id, so the layout must
        // be set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_list);
    }

    /**
     * Looks up every view that the other hooks use. applyDefault and subscribeEvents dereference
     * these fields, so they must run after this method.
     */
    @Override
    protected void prepareControls() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)findViewById(R.id.orderList);
        fab = findViewById(R.id.fab);
        // Tells RecyclerView that data changes never change its own size, so it can skip relayout
        // of its bounds on updates.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefereshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        eTxtDate = (EditText) findViewById(R.id.eTxtDatePicker);
        btnDate = (Button) findViewById(R.id.btnDate);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);


        // Tapping the date field opens the picker; a confirmed pick reloads the list through
        // ondate.
        eTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });


        btnDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



            }
        });

    }

    /**
     * Seeds the picker with today's year, zero-based month and day through fragment arguments. It
     * attaches ondate as the result callback and shows the picker with the framework fragment
     * manager; QuantumFragment uses the support manager instead.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Reads the launch bundle, builds the list adapter once and loads data through populateUI. The
     * navigation_info bundle must be present on the intent. Inside it, order_type defaults to 1
     * and urgent defaults to false.
     */
    @Override
    protected void applyDefault() {
        setSupportActionBar(toolbar);
        eTxtDate.setText(DateUtil.getCurrentDate());
        Bundle bundle = getIntent().getBundleExtra("navigation_info");

        orderType = bundle.getInt("order_type", 1);
        urgent = bundle.getBoolean("urgent",false);

        // Only the ongoing list offers the routing and search button.
        if(orderType == 3){
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setVisibility(View.GONE);
        }
        // The null check keeps a single adapter across repeated calls, so its callbacks are
        // created only once.
        if (pvrOrderListAdapter == null)
            pvrOrderListAdapter = new PVROrderListAdapter(this,new ArrayList<ShipperJob>(),new HashMap<String, List<ShipperJob>>(),
                    new RescheduleButtonListener() {
                @Override
                public void OnRescheduleInteraction(ShipperJob shipperJob,int tag) {
                    // Row buttons pass a tag: 1 opens rescheduling, 2 opens the pick-up and drop
                    // loads, and 3 opens the grouped shipment view. Any other tag is ignored.
                    if(tag==1)
                        openRescheduleDialog(shipperJob);
                    else if(tag==2)
                       openPickUpDropLoads(shipperJob);
                    else if(tag==3)
                        openViewOrders(shipperJob);
                }
            },orderType,
                    new OnPVROrderInteraction() {
                        @Override
                        public void onItemClick(ShipperJob order) {
                            // On the ongoing list, jobs that PVRUtil marks as FM or QUANTUM open
                            // the details screen. Every other tap goes through the status routing
                            // in onOrderClick.
                            if(orderType == 3){
                                if(PVRUtil.isFM(order)||PVRUtil.isQUANTUM(order)){
                                    showFKDetails(order);
                                }else{
                                    onOrderClick(order);
                                }
                            }else{
                                onOrderClick(order);
                            }
                        }

                    }, new OnFKOrderInteraction() {

                        @Override
                        public void onItemClick(ShipperJob job, boolean statusFlag) {
                            // A false statusFlag means a completion action. Quantum jobs get the
                            // Delivered, Attempted or Rejected chooser, which updates the local
                            // cache. Other jobs are ended on the server through callFKEndShipment.
                            if(!statusFlag){

                                if(PVRUtil.isQUANTUM(job)){
                                    openOptionDialog(job);
                                }else{
                                    callFKEndShipment(job);
                                }

                            }else{

                                // Navigation needs the first destination to have a non-empty
                                // geocoded address and coordinates that are not both exactly 0.0.
                                // A job at lat 0.0 and lng 0.0 counts as unlocated and only gets a
                                // toast.
                                if(job.getShipment().getDest()==null||PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getGaddress())
                                        ||((job.getShipment().getDest().get(0).getLat()==0.0)&&(job.getShipment().getDest().get(0).getLng()==0.0))){
                                    Toast.makeText(ShipmentListActivity.this, "Empty location details", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A google.navigation URI with mode=d starts turn-by-turn driving
                                // directions to the coordinates, for example q=1.5,2.5&mode=d.
                                String latAndLong = "google.navigation:q="+String.valueOf(job.getShipment().getDest().get(0).getLat())+","+String.valueOf(job.getShipment().getDest().get(0).getLng())+"&mode=d";
                                Uri gmmIntentUri = Uri.parse(latAndLong);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                // As before most screen launches in this file,
                                // setForceLogout(false) is called just before leaving for the maps
                                // app.
                                setForceLogout(false);
                                // Request code 10 is shared by all three map launches in these
                                // adapter callbacks.
                                startActivityForResult(mapIntent,10);

                            }
                        }
                    },new OnGoogleAddressInteraction() {
                        @Override
                        public void onAddressClick(ShipperJob job) {

                            // The address tap prefers the actual destination list and falls back
                            // to the planned one. Each list uses its own address field: getAddress
                            // for the actual destination and getGaddress for the planned one.
                            if(job.getShipment().getActualDest()!=null&&job.getShipment().getActualDest().size()>0){

                                if(job.getShipment().getActualDest()==null||PVRUtil.isEmptyString(job.getShipment().getActualDest().get(0).getAddress())
                                        ||((job.getShipment().getActualDest().get(0).getLat()==0.0)&&(job.getShipment().getActualDest().get(0).getLng()==0.0))){
                                    Toast.makeText(ShipmentListActivity.this, "Empty location details", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A geo URI centres the map on the coordinates and searches the
                                // encoded address as its label, e.g. geo:1.5,2.5?q=<encoded
                                // address>. Uri.encode stops spaces and commas in the address from
                                // breaking the query.
                                String address = "geo:"+String.valueOf(job.getShipment().getActualDest().get(0).getLat())+","+String.valueOf(job.getShipment().getActualDest().get(0).getLng())+"?q="
                                        +Uri.encode(job.getShipment().getActualDest().get(0).getAddress());
                                Uri gmmIntentUri = Uri.parse(address);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                setForceLogout(false);
                                startActivityForResult(mapIntent,10);

                            }else if(job.getShipment().getDest()!=null&&job.getShipment().getDest().size()>0){

                                // Same validity rule as the navigation tap; on failure only the
                                // toast shows and nothing is launched.
                                if((job.getShipment().getDest()==null)||PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getGaddress())
                                        ||((job.getShipment().getDest().get(0).getLat()==0.0)&&(job.getShipment().getDest().get(0).getLng()==0.0))){
                                    Toast.makeText(ShipmentListActivity.this, "Empty location details", Toast.LENGTH_SHORT).show();
                                }else{
                                    String address = "geo:"+String.valueOf(job.getShipment().getDest().get(0).getLat())+","+String.valueOf(job.getShipment().getDest().get(0).getLng())+"?q="
                                            +Uri.encode(job.getShipment().getDest().get(0).getGaddress());
                                    Uri gmmIntentUri = Uri.parse(address);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    setForceLogout(false);
                                    startActivityForResult(mapIntent,10);
                                }

                            }
                        }
                    });

        recyclerView.setAdapter(pvrOrderListAdapter);
        setCustomeFontTitle();

        // Runs after the adapter is attached because populateUI clears and refills
        // pvrOrderListAdapter.
        populateUI(orderType);

    }


    /**
     * Returns a new list of jobs whose shipment type is QT_FK and whose tag's shipment option
     * equals AMZL 111, both compared ignoring case. Input order is kept, and null or empty input
     * gives an empty list, never null.
     */
    private List<ShipperJob> filterUrgentOrders(List<ShipperJob> jobs){
        List<ShipperJob> urgentShipments = new ArrayList<>();
        if(jobs!=null&&jobs.size()>0){
            for(ShipperJob job : jobs){
                if(job.getShipment().getType().equalsIgnoreCase("QT_FK")
                        && (!PVRUtil.isEmptyString(job.getShipment().getTag().getShipmentOption())
                        && job.getShipment().getTag().getShipmentOption().equalsIgnoreCase("AMZL 111"))){
                    urgentShipments.add(job);
                }
            }
        }
        return urgentShipments;
    }


    /**
     * Drops jobs that AmazonV2Widget already holds by shipment id, so server results do not repeat
     * orders the local cache lists. Null or empty input gives an empty list.
     */
    private List<ShipperJob> filterCachedOrders(List<ShipperJob> jobs){
        List<ShipperJob> unAddedShipments = new ArrayList<>();
        if(jobs!=null&&jobs.size()>0){
            for(ShipperJob job : jobs){
                if(AmazonV2Widget.getInstance().getOrder(job.getShipment().getShipmentId())==null)
                   unAddedShipments.add(job);
            }
        }
        return unAddedShipments;
    }

    /**
     * For type 3 it first shows cached jobs: quantum ones from QuantumWidget, then AmazonV2Widget
     * ones, urgent-filtered when urgent is set. The bar is titled with their count; 2 quantum and
     * 3 cached jobs with urgent false give Ongoing(5). A non-empty cache also starts a background
     * refresh and sets the quantum flag. An empty one clears the adapter and the flag.
     */
    private void populateUI(int type){
        try{
            if(type!=3){
                PVRUtil.saveQuantumType(false);
            }else{
                List<ShipperJob> groupedJobs;
                List<ShipperJob> shipperJobs = QuantumWidget.getInstance().getJobs(0);
                if(urgent){
                    // addAll extends the list returned by QuantumWidget.getJobs(0) in place before
                    // it is shown.
                    shipperJobs.addAll(filterUrgentOrders(AmazonV2Widget.getInstance().getJobs(0)));
                }else{
                    shipperJobs.addAll(AmazonV2Widget.getInstance().getJobs(0));
                }
                groupedJobs = shipperJobs;
                getSupportActionBar().setTitle("Ongoing(" + groupedJobs.size() + ")");
                if(groupedJobs.size()>0){
                    // The background refresh only updates caches and notifications; the adapter is
                    // filled just below from the cached data.
                    fetchOrdersInBG();
                    PVRUtil.saveQuantumType(true);
                    pvrOrderListAdapter.clearAll();
                    pvrOrderListAdapter.addAll(groupPendingOrders(groupedJobs),groupPendingGOrders(groupedJobs),orderType);
                }else{
                    pvrOrderListAdapter.clearAll();
                    PVRUtil.saveQuantumType(false);
                }
            }

            // The server list is fetched only when SharedPreferenceUtil reports the quantum flag
            // off. A missing stored user, or one with id 0 or below, gets the login-again dialog
            // instead of a request.
            if(!SharedPreferenceUtil.getIsQuantumFromPrefs()){
                if (PVRUtil.getUserFromPrefs() != null) {
                    if (PVRUtil.getUserFromPrefs().getUserId() > 0) {
                        getPVROrders();
                    } else
                        callErrorDialog("Login Again","Please login again with proper credentials");
                } else
                    callErrorDialog("Login Again","Please login again with proper credentials");
            }

        }catch (Exception e){
            // Any exception in the steps above is only printed, leaving the list as it was.
            e.printStackTrace();
        }

    }

    /**
     * Repeats the retrieve request off the UI thread with no progress dialog, and does nothing
     * when offline. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of
     * queueing on the default serial executor. A rejected submission is swallowed, which simply
     * skips this refresh.
     */
    private void fetchOrdersInBG(){
        if (!Connectivity.isConnected(PVRApplication.getAppContext())) {
            return;
        }
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                new FetchOrders().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getPVROrdersInput());
            }

            else
                new FetchOrders().execute(getPVROrdersInput());
        } catch (RejectedExecutionException e) {

        }
    }

    /**
     * Dialog positions 0, 1 and 2 map to cache actions 1, 2 and 3 (Delivered, Attempted,
     * Rejected); cancelling the dialog changes nothing.
     */
    private void openOptionDialog(ShipperJob job){
        final CharSequence[] items = {"Delivered",
                "Attempted",
                "Rejected"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(ShipmentListActivity.this);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        updateAmazonCache(1,job);
                        break;
                    case 1:
                        updateAmazonCache(2,job);
                        break;
                    case 2:
                        updateAmazonCache(3,job);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Marks a cached job done locally. It loads the previous job record, if any, to chain trip
     * times, then writes the updated job through updateJob. The ongoing list is redrawn when at
     * least one row changed. Any exception, such as a null previous-job map, shows the retry
     * dialog.
     */
    private void updateAmazonCache(int action, ShipperJob job){
        try{
            ShipperJob previousJob = null;
            Map<Long,String> previousJobs = AmazonV2Widget.getInstance().getPreviousJob(job.getShipment().getShipmentId());
            // If the map has several entries, the last one iterated wins. With none, previousJob
            // stays null and no start values are copied.
            for (Map.Entry<Long,String> entry: previousJobs.entrySet()) {
                previousJob = ModelUtil.deserialize(entry.getValue(), ShipperJob.class);
            }
            if(AmazonV2Widget.getInstance().updateJob(job.getShipment().getShipmentId(),getUpdatedSJ(action,job,previousJob),action)>0){
                populateUI(3);
            }

        }catch (Exception e){
            callErrorDialog("Amazon","Error while processing data, Please try again!");
        }
    }

    /**
     * Builds the serialized job that is stored back in the cache. It changes obj's own workflow
     * map and status, so the caller's ShipperJob changes too.
     */
    private String getUpdatedSJ(int action, ShipperJob obj,ShipperJob prvObj){
        Map<String, String> wfValues = obj.getShipment().getWfDetails().getWfValues();
        wfValues.put("COMPLETED_TIME", DateUtil.getCurrentDateWithTime());
        wfValues.put("END_TRIP_TIME", DateUtil.getCurrentDateWithTime());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        // Location is kept in preferences as raw double bits. With nothing saved, the default bits
        // decode to 0.0, giving 0.0,0.0.
        double driverLat = Double.longBitsToDouble(prefs.getLong("lat", Double.doubleToLongBits(0)));
        double driverLng = Double.longBitsToDouble(prefs.getLong("lng", Double.doubleToLongBits(0)));
        wfValues.put("COMPLETED_LOCATION", (driverLat + "," + driverLng));

        // Chains legs: this job starts when and where the previous one ended, by copying its
        // END_TRIP_TIME and COMPLETED_LOCATION.
        if(prvObj!=null){
            wfValues.put("START_TRIP_TIME", prvObj.getShipment().getWfDetails().getWfValues().get("END_TRIP_TIME"));
            wfValues.put("START_LOCATION", prvObj.getShipment().getWfDetails().getWfValues().get("COMPLETED_LOCATION"));
        }

        String flow = null;
        int state = 0;
        // Action 1 gives flow ST-ET with completed 1, action 2 gives ST-TA with -1, and action 3
        // gives ST-RJ with -2. Any other action leaves flow null and completed 0.
        switch (action){
            case 1:
                flow = "ST-ET";
                state = 1;
                break;
            case 2:
                flow = "ST-TA";
                state = -1;
                break;
            case 3:
                flow = "ST-RJ";
                state = -2;
                break;
        }
        // Expired and cancelled are reset to 0 in both branches, so a reused status never keeps
        // earlier flags.
        if(obj.getStatus()!=null){
            obj.getStatus().setFlow(flow);
            obj.getStatus().setCompleted(state);
            obj.getStatus().setExpired(0);
            obj.getStatus().setCancelled(0);
        }else{
            ShipmentStatus shipmentStatus = new ShipmentStatus();
            shipmentStatus.setFlow(flow);
            shipmentStatus.setCompleted(state);
            shipmentStatus.setExpired(0);
            shipmentStatus.setCancelled(0);
            obj.setStatus(shipmentStatus);
        }

        return ModelUtil.serialize(obj);
    }
    /**
     * Refuses to end a shipment that AmazonWidget already lists as completed and asks for a reload
     * instead; otherwise it sends the end-trip request.
     */
    private void callFKEndShipment(ShipperJob obj){
        if(!AmazonWidget.getInstance().getCompletedJobs().contains(obj.getShipment().getShipmentId())){
            endTrip(obj);
        }else{
            callErrorDialog(getString(R.string.app_name),"Your trying to complete the offline order. Please reload the page");
        }

    }

    /**
     * Routes a tapped job by its completion state, and does nothing while preferences mark the
     * user offline. Completed 1 with no return items, or completed 1 with cancelled 1, shows the
     * delivered view. Completed 1 or -1 with return items reopens MM jobs in the flow screens.
     * Other non-zero combinations do nothing.
     */
    public void onOrderClick(ShipperJob obj) {

        if (!PVRUtil.getOnlinePrefs()) {
            callErrorDialog(getString(R.string.app_name),"User is offline in app. User should be in online to access the application");
            return;
        }

        if(obj.getStatus()!=null&&obj.getStatus().getCompleted()!=0){
            // Branch order matters here. A job with completed 1, cancelled 0 and 2 return items
            // fails the first two checks and lands in the third, which opens a screen only if its
            // type is MM.
            if(obj.getStatus().getCompleted()==1&& obj.getStatus().getCancelled()==0&&obj.getShipment().getReturnItems()==0){
                showDelivered(obj);
            }else if(obj.getStatus().getCompleted()==1&& obj.getStatus().getCancelled()==1){
                showDelivered(obj);
            }else if(obj.getStatus().getCompleted()==1&&obj.getShipment().getReturnItems()>0){
                if(!PVRUtil.isEmptyString(obj.getShipment().getType())&&obj.getShipment().getType().equalsIgnoreCase("MM")){
                    processAmulShipment(obj);
                }
            }else if(obj.getStatus().getCompleted()==-1&&(obj.getShipment().getReturnItems()>0&&!PVRUtil.isEmptyString(obj.getShipment().getType())
                    &&obj.getShipment().getType().equalsIgnoreCase("MM"))){

                processAmulShipment(obj);

            }
        }else{
            // Handles open jobs, those with no status or completed 0. Infi jobs use the flow-based
            // screens and RJ jobs use the app-state routing. Client id 8 goes to the quantum
            // launcher unless the quantum-ended flag is set. All others take the acknowledgement
            // path in processTouchShipment.
            if(PVRUtil.isInfi(obj)) {
                processAmulShipment(obj);
            }else{
                if (!PVRUtil.isEmptyString(obj.getShipment().getType()) && obj.getShipment().getType().equalsIgnoreCase("RJ")) {
                    processShipment(obj);
                } else if(obj.getShipment().getClientId() == 8L){//Quantum Goes Here.
                    if(!SharedPreferenceUtil.getQEndedFromPrefs()){
                        processQuantumShipment(obj);
                    }else{
                        Toast.makeText(this, "Ending the trip, please wait a few seconds.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    //TouchScreen Shipment
                    processTouchShipment(obj);
                }
            }
        }
    }

    /**
     * Shows progress and posts the end-trip request under request code 49. A failure while sending
     * hides progress and goes to checkAndThrow; the reply arrives in processEndTripOutput.
     */
    private void endTrip(ShipperJob obj){

        try {
            showProgress(this,"","");
            executeService(49, true, getEndTripInput(obj));
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "FK_ORDER");
        }

    }

    /**
     * Posts the end-trip JSON to the update-shipments service.
     */
    private ServiceInput getEndTripInput(ShipperJob obj) {
        ServiceInput input = new ServiceInput();
        input.setUrl("https://api.delivery.example/pbb/drivr/updatefkshipments");
        input.setMethod(ServiceInput.POST);
        input.setInput(getEndTripJson(obj));
        return input;
    }

    /**
     * Replaces the shipment's workflow values with a fresh map holding only the completion
     * location and two identical timestamps. Any earlier workflow entries on the object are
     * discarded. The values are sent keyed by shipment id with action CA.
     */
    private String getEndTripJson(ShipperJob obj) {
        UFKSRequest request = new UFKSRequest();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        double driverLat = Double.longBitsToDouble(prefs.getLong("lat", Double.doubleToLongBits(0)));
        double driverLng = Double.longBitsToDouble(prefs.getLong("lng", Double.doubleToLongBits(0)));
        Map<String, String> wfVAlues = new HashMap<>();
        wfVAlues.put("COMPLETED_LOCATION",(driverLat+","+driverLng));
        wfVAlues.put("COMPLETED_TIME",DateUtil.getCurrentDateWithTime());
        wfVAlues.put("END_TRIP_TIME",DateUtil.getCurrentDateWithTime());

        obj.getShipment().getWfDetails().setWfValues(wfVAlues);
        Map<Long,WorkflowDetails> finalObjForTrip = new HashMap<>();
        finalObjForTrip.put(obj.getShipment().getShipmentId(),obj.getShipment().getWfDetails());

        request.setJobDetails(finalObjForTrip);
        request.setAction("CA");
        return ModelUtil.serialize(request);
    }

    /**
     * On code 1000 it deletes each returned job from AmazonWidget. It also deletes each failed one
     * whose error code is TI.0.2.90, parsing the error data as the shipment id; a non-numeric id
     * throws and ends in checkAndThrow. It then refreshes AmazonReceiver.jobs and, for a valid
     * user, reloads the list.
     */
    private void processEndTripOutput(ServiceResponse sr) throws AppException {

        dismissProgress();
        UFKSResponse ufksResp = ModelUtil.deserialize(sr.getOutput(), UFKSResponse.class);

        if (ufksResp.getResponseCode().equalsIgnoreCase("1000")) {
            //Remove the completed jobs from the widget cache.
            if(ufksResp.getJobs()!=null&&ufksResp.getJobs().size()>0){
                for(ShipperJob job : ufksResp.getJobs()){
                   if(AmazonWidget.getInstance().deleteJob(job.getShipment().getShipmentId())==1){
                       Log.d("Delete Cache","Success");
                   };
                }
            }
            if(ufksResp.getFailed()!=null&&ufksResp.getFailed().size()>0){
                for(in.parsel.pvr.vault.Error err : ufksResp.getFailed()){
                   if(err.getCode().equalsIgnoreCase("TI.0.2.90")){
                       if(AmazonWidget.getInstance().deleteJob(Long.parseLong(err.getData()))==1){
                           Log.d("Delete Cache","Success");
                       };
                   }
                }
            }
            // AmazonReceiver.jobs is a static field, refreshed here so that later readers see the
            // list as it stands after these deletes.
            AmazonReceiver.jobs = AmazonWidget.getInstance().getPendingCompletedJobs();
            if (PVRUtil.getUserFromPrefs().getUserId() > 0) {
              getPVROrders();
            }else
                callErrorDialog("Invalid","Please logout and login again");

        } else {
            // On failure, a first error with code TI.0.2.90 is handled by reloading the list. Any
            // other error, or an empty error list, is thrown to processOutput.
            AppException ae = new AppException(ufksResp.getErrors());
            List<in.parsel.pvr.vault.Error> errors = ufksResp.getErrors();
            if(errors!=null&&errors.size()>0){
                if(errors.get(0).getCode().equalsIgnoreCase("TI.0.2.90")){
                    if (PVRUtil.getUserFromPrefs().getUserId() > 0) {
                        getPVROrders();
                    }else
                        callErrorDialog("Invalid","Please logout and login again");
                }else
                    throw new AppException(ufksResp.getErrors());
            }else
                throw new AppException(ufksResp.getErrors());
        }
    }

    /**
     * Picks the next screen from the status flow, ignoring case, and accepts both the plain and
     * the IR variant of each step. AS, AS-RC and AS-RC-IR open the grocery list, AS-RC-ST opens
     * the drop list and AS-RC-ST-ET opens the COD screen. AS-RC-ST-ET-CA or -TA open the return
     * list. Unknown or empty flows only show a toast, and a null status does nothing.
     */
    private void processAmulShipment(ShipperJob obj) {

        if (obj.getStatus() != null) {
            if (!PVRUtil.isEmptyString(obj.getStatus().getFlow())) {
                if ((obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST")
                        ||obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(obj));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, DropListActivity.class, bundle, "drop_list");
                } else if (obj.getStatus().getFlow().equalsIgnoreCase("AS")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(obj));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, GroceryListActivity.class, bundle, "grocery_list");
                } else if ((obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET")
                        || obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(obj));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, InfiCODActivity.class, bundle, "cod");
                } else if (obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET-CA")
                ||obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-CA")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(obj));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, ReturnListActivity.class, bundle, "return_list");
                }else if(obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET-TA")
                 ||obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-TA")){
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(obj));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, ReturnListActivity.class, bundle, "return_list");
                }else if(obj.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR")){
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(obj));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, GroceryListActivity.class, bundle, "grocery_list");
                }else if(obj.getStatus().getFlow().equalsIgnoreCase("AS-RC")){
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(obj));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, GroceryListActivity.class, bundle, "grocery_list");
                }else
                    Toast.makeText(this, "Shipment flow is not valid " + obj.getStatus().getFlow(), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, "Shipment flow is empty", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Jobs whose flow is AS need a driver acknowledgement before routing. If the stored
     * shipment_ack id matches this shipment, the job goes straight to processShipment. Otherwise
     * the ack service runs and its reply continues into processShipment. Jobs in any later flow
     * skip the check.
     */
    private void processTouchShipment(ShipperJob obj){
        if(PVRUtil.getOrderFlow(obj).equalsIgnoreCase("AS")){
            if (PVRUtil.getShimentIdPrefs(ShipmentListActivity.this, "shipment_ack") == obj.getShipment().getShipmentId())
                processShipment(obj);
            else
                callAckService(obj);
        }else
            processShipment(obj);
    }


    /**
     * Routes by the first state code in appMap for this shipment and passes the app id along;
     * appMap must hold the shipment or the lookup throws. Pending TouchWidget entries take
     * priority over the state code. A value of 2 opens delivery and a value of 1 reopens routing
     * with status ET; other values do nothing.
     */
    private void processShipment(ShipperJob obj) {

        String status = appMap.get(obj.getShipment().getShipmentId()).getStates().get(0).getCode();
        long appId = appMap.get(obj.getShipment().getShipmentId()).getApp().getAppId();
        if(TouchWidget.getInstance().getPendingJob(obj.getShipment().getShipmentId())!=null&&TouchWidget.getInstance().getPendingJob(obj.getShipment().getShipmentId()).size()>0){
            Map<Long,Integer> jobs = TouchWidget.getInstance().getPendingJob(obj.getShipment().getShipmentId());
             if(jobs.containsValue(2)){
                Bundle bundle = new Bundle();
                bundle.putString("shipper_job", ModelUtil.serialize(obj));
                bundle.putLong("app_id", appId);
                setForceLogout(false);
                NavigationUtil.openActivity(this, DeliverParcelActivity.class, bundle, "rtp_to_dp");
            }else if(jobs.containsValue(1)){
                 Bundle bundle = new Bundle();
                 bundle.putString("shipper_job", ModelUtil.serialize(obj));
                 bundle.putString("status_code", "ET");
                 bundle.putLong("app_id", appId);
                 setForceLogout(false);
                 NavigationUtil.openActivity(this, RouteToPickUpActivity.class, bundle, "shipment_list");
             }
        }else if (status.equalsIgnoreCase("RC")) {
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(obj));
            bundle.putString("status_code", status);
            bundle.putLong("app_id", appId);
            setForceLogout(false);
            NavigationUtil.openActivity(this, RouteToPickUpActivity.class, bundle, "shipment_list");
        } else if (status.equalsIgnoreCase("CP")) {
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(obj));
            bundle.putString("status_code", status);
            setForceLogout(false);
            NavigationUtil.openActivity(this, CollectParcelActivity.class, bundle, "rtp_to_cp");
        } else if (status.equalsIgnoreCase("ST")) {
               // For app id 4, a grouped job may start its trip only when every job in its group
               // has reached CP, and only from the final job in shipperJobs.
               if(appId==4){
                if(hasPending(obj)){
                    Toast.makeText(this, "Please collect the remaining parcels", Toast.LENGTH_LONG).show();
                    return;
                }else if(isLastShipment(obj))
                {
                    Toast.makeText(this, "Please start the trip from last shipment", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(obj));
            bundle.putString("status_code", status);
            bundle.putLong("app_id", appId);
            setForceLogout(false);
            NavigationUtil.openActivity(this, RouteToPickUpActivity.class, bundle, "shipment_list");
        } else if (status.equalsIgnoreCase("ET")) {
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(obj));
            bundle.putString("status_code", status);
            bundle.putLong("app_id", appId);
            if(appId==6){
                // App 6 shows QuantumFragment inside this activity instead of opening a new
                // screen. Arguments are set before the commit. commitAllowingStateLoss avoids an
                // exception if state was already saved, and executePendingTransactions applies the
                // replace at once.
                QuantumFragment quantumFragment = new QuantumFragment();
                String tag = getString(R.string.title_quantum);
                FragmentManager frgmgr = getSupportFragmentManager();
                FragmentTransaction trans = frgmgr.beginTransaction();
                trans.replace(R.id.container_body, quantumFragment);
                trans.addToBackStack(null);
                quantumFragment.setArguments(bundle);
                trans.commitAllowingStateLoss();
                frgmgr.executePendingTransactions();
            }else{
                setForceLogout(false);
                NavigationUtil.openActivity(this, RouteToPickUpActivity.class, bundle, "shipment_list");
            }
        } else if (status.equalsIgnoreCase("CA")) {
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(obj));
            bundle.putString("status_code", status);
            bundle.putLong("app_id", appId);
            setForceLogout(false);
            NavigationUtil.openActivity(this, DeliverParcelActivity.class, bundle, "rtp_to_dp");
        }
    }

    /**
     * Returns true when any job in shipperJobs with the same group id, ignoring case, has a flow
     * whose last dash segment is not CP. For example, AS-RC-CP counts as collected and AS-RC does
     * not. The tapped job itself is part of the scan, and jobs without a group id never match.
     */
    private boolean hasPending(ShipperJob job){

        for(ShipperJob obj : shipperJobs){
            if(!PVRUtil.isEmptyString(job.getShipment().getGrpId())&&(job.getShipment().getGrpId().equalsIgnoreCase(obj.getShipment().getGrpId()))){
                String[] flows = obj.getStatus().getFlow().split("-");
                if(!flows[flows.length-1].equalsIgnoreCase("CP")){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true, which blocks the start, when the job has a group id and is not the final
     * element of shipperJobs. With three jobs, the one at index 1 gives 1 != 2 and is blocked,
     * while index 2 passes. indexOf relies on ShipperJob equality.
     */
    private boolean isLastShipment(ShipperJob job){

        if(!PVRUtil.isEmptyString(job.getShipment().getGrpId())){
            if(shipperJobs.indexOf(job)!=shipperJobs.size()-1){
                return true;
            }
        }

        return false;
    }

    /**
     * Posts the acknowledgement under request code 23; processOutput passes the reply to
     * processDriverAckOutput.
     */
    private void callAckService(ShipperJob obj) {
        try {
            executeService(23, false, getAckServiceInput(obj));
        } catch (Exception e) {
            checkAndThrow(e, "Shipments");
        }
    }

    private ServiceInput getAckServiceInput(ShipperJob obj) {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://api.delivery.example/pbb/drivr/statusdelivery");
        input.setInput(getAckJson(obj));
        return input;
    }

    /**
     * The body names only the shipment and the state AS.
     */
    private String getAckJson(ShipperJob obj) {

        DriverAckRequest request = new DriverAckRequest();
        request.setShipmentId(obj.getShipment().getShipmentId());
        request.setState("AS");
        return ModelUtil.serialize(request);
    }

    /**
     * On code 1000 it stores the acknowledged shipment id under shipment_ack, the key name that
     * processTouchShipment compares against, so the next tap skips the ack. commit writes
     * synchronously before routing continues with the job returned by the server.
     */
    private void processDriverAckOutput(ServiceResponse sr) throws AppException {
        DriverAckResponse dacResp = ModelUtil.deserialize(sr.getOutput(), DriverAckResponse.class);
        if (dacResp.getResponseCode().equals("1000")) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ShipmentListActivity.this).edit();
            editor.putLong("shipment_ack", dacResp.getJob().getShipment().getShipmentId());
            editor.commit();
            processShipment(dacResp.getJob());
        } else {
            throw new AppException(dacResp.getErrors());
        }
    }

    /**
     * Chooses the details screen by job kind, checking Infi first, then FM, then falling back to
     * the generic delivered view.
     */
    private void showDelivered(ShipperJob obj){
      if(PVRUtil.isInfi(obj)){
          Bundle bundle = new Bundle();
          bundle.putString("shipper_job", ModelUtil.serialize(obj));
          setForceLogout(false);
          NavigationUtil.openActivity(this, InfiDeliveryDetailsActivity.class, bundle, "rtp_to_cp",false);
      }else if(PVRUtil.isFM(obj)){
          Bundle bundle = new Bundle();
          bundle.putString("shipper_job", ModelUtil.serialize(obj));
          setForceLogout(false);
          NavigationUtil.openActivity(this, FKDetailsActivity.class, bundle, "rtp_to_cp",false);
      }else{
          Bundle bundle = new Bundle();
          bundle.putString("shipper_job", ModelUtil.serialize(obj));
          setForceLogout(false);
          NavigationUtil.openActivity(this, DeliveredDetailsActivity.class, bundle, "rtp_to_cp",false);
      }
    }

    /**
     * Opens the details screen only for FM or QUANTUM jobs; any other job is ignored.
     */
    private void showFKDetails(ShipperJob obj){
        if(PVRUtil.isFM(obj)||PVRUtil.isQUANTUM(obj)) {
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(obj));
            setForceLogout(false);
            NavigationUtil.openActivity(this, FKDetailsActivity.class, bundle, "rtp_to_cp",false);
        }
    }


    /**
     * Hands the job to LaunchActivity through openQuantum.
     */
    private void processQuantumShipment(ShipperJob job){
        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(job));
        openQuantum(job);
    }


    /**
     * Swipe-to-refresh handler; it calls onItemsLoadComplete, which hides the refresh spinner.
     */
    void refreshItems() {

        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefereshLayout.setRefreshing(false);
    }




    /**
     * Sets up-navigation, the title for orderType, and a back-arrow icon whose click runs
     * onBackPressed. Order types without a case, such as 7, keep the title PENDING.
     */
    private void setCustomeFontTitle() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        String title = "PENDING";
        switch (orderType) {
            case 1:
                title = "PENDING";
                break;
            case 2:
                title = "IR";
                break;
            case 3:
                title = "ONGOING";
                break;
            case 4:
                title = "COMPLETED";
                break;
            case 5:
                title = "ATTEMPTED";
                break;
            case 6:
                title = "EXPIRED";
                break;
            case 8:
                title = "RETURNED";
                break;
            case 10:
                title = "CANCELLED";
                break;
        }
        getSupportActionBar().setTitle(title);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backbutton));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Attaches the toolbar back, swipe refresh and floating button handlers to the views found in
     * prepareControls.
     */
    @Override
    protected void subscribeEvents() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSwipeRefereshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // With quantum jobs pending, the button searches the map for restaurants near the
               // pincode of the first cached quantum job's first address, e.g.
               // geo:0,0?q=<pincode>, restaurants.
               if(QuantumWidget.getInstance().getPendingJobIds()!=null&&QuantumWidget.getInstance().getPendingJobIds().size()>0){
                   Uri mapUri = Uri.parse("geo:0,0?q="+QuantumWidget.getInstance().getJobs(0).get(0).getShipment().getAddress().get(0).getPincode()+", restaurants");
                   Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                   mapIntent.setPackage("com.google.android.apps.maps");
                   startActivity(mapIntent);
               }else{
                   // Otherwise it plans a driving route from the driver's last stored location
                   // through the cached ongoing jobs, urgent-filtered when urgent is set.
                   SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
                   double lat = Double.longBitsToDouble(pref.getLong("lat", Double.doubleToLongBits(0)));
                   double lng = Double.longBitsToDouble(pref.getLong("lng", Double.doubleToLongBits(0)));
                   List<ShipperJob> jobs;
                   if(urgent){
                       jobs = filterUrgentOrders(AmazonV2Widget.getInstance().getJobs(0));
                   }else{
                       jobs = AmazonV2Widget.getInstance().getJobs(0);
                   }
                   if(jobs!=null&&jobs.size()>0){

                       String destination = null;
                       // The last job is the route destination. It must have a non-empty address
                       // and coordinates that are not both 0.0; otherwise the route is abandoned
                       // with a toast naming its shipment id.
                       ShipperJob job = jobs.get(jobs.size()-1);
                       List<AddressLoad> address = job.getShipment().getDest();

                       if ((address != null) && (!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getAddress())) && ((job.getShipment().getDest().get(0).getLat()!=0.0) || (job.getShipment().getDest().get(0).getLng()!=(0.0)))) {
                              destination = job.getShipment().getDest().get(0).getLat() + "," + job.getShipment().getDest().get(0).getLng();
                       }else{
                           Toast.makeText(ShipmentListActivity.this, job.getShipment().getShipmentId()+" has empty destination details", Toast.LENGTH_SHORT).show();
                           return;
                       }
                       StringBuilder builder = new StringBuilder();
                       // Every job before the last becomes a waypoint, written as lat,lng followed
                       // by a pipe; invalid ones are skipped with a toast. For example, jobs A, B
                       // and C give destination C and waypoints A|B| in coordinate form.
                       if(jobs.size()>1){
                       for(int i=0;i<jobs.size()-1;i++){
                           job = jobs.get(i);
                           address = job.getShipment().getDest();
                           if ((address != null) && (!PVRUtil.isEmptyString(job.getShipment().getDest().get(0).getAddress())) && ((job.getShipment().getDest().get(0).getLat()!=0.0) || (job.getShipment().getDest().get(0).getLng()!=(0.0)))) {
                               builder.append(String.valueOf(job.getShipment().getDest().get(0).getLat())).append(",").append(String.valueOf(job.getShipment().getDest().get(0).getLng())).append("|");
                           }else{
                               Toast.makeText(ShipmentListActivity.this, job.getShipment().getShipmentId()+" has empty destination details", Toast.LENGTH_SHORT).show();
                           }
                       }
                   }


                       // optimizeWaypoints lets the maps service reorder the stops. The origin is
                       // 0.0,0.0 when no location is stored.
                       Uri mapUri = Uri.parse("https://www.google.com/maps/dir/?api=1&origin="+String.valueOf(lat)+","+String.valueOf(lng)+"&destination="+destination
                               +"&waypoints="+builder.toString()+"&optimizeWaypoints=true&travelmode=driving");
                       Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                       mapIntent.setPackage("com.google.android.apps.maps");
                       // If the maps app package is absent, the same URL is retried without a
                       // package so any handler able to view it can open it. A toast asks for a
                       // maps app only when nothing can.
                       try
                       {
                           startActivity(mapIntent);
                       }
                       catch(ActivityNotFoundException ex)
                       {
                           try
                           {
                               Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                               startActivity(unrestrictedIntent);
                           }
                           catch(ActivityNotFoundException innerEx)
                           {
                               Toast.makeText(ShipmentListActivity.this, "Please install a maps application", Toast.LENGTH_LONG).show();
                           }
                       }
                   }else{
                       Toast.makeText(ShipmentListActivity.this,"No orders to route",Toast.LENGTH_LONG).show();
                   }
               }

            }
        });
    }

    /**
     * Runs the foreground retrieve under request code 4 with a progress dialog;
     * processShipmentRetrieve handles the reply.
     */
    private void getPVROrders() {
        try {
            showProgress(this,"","");
            executeService(4, true, getPVROrdersInput());
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Shipments");
        }
    }

    private ServiceInput getPVROrdersInput() {
        ServiceInput input = new ServiceInput();
        input.setUrl("https://api.delivery.example/pbb/drivr/retrieveshipments");
        input.setMethod(3);
        input.setInput(getPVRORdersInputJson());
        return input;
    }

    /**
     * Asks for all shipments of orderType for today's date, using count and index of -1 with the
     * tag latest. The driver id is left out when no user is stored.
     */
    private String getPVRORdersInputJson() {
        RSDRequest request = new RSDRequest();
        if (PVRUtil.getUserFromPrefs() != null)
            request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        request.setType(orderType);
        request.setCount(-1);
        request.setIndex(-1);
        request.setTag("latest");
        request.setDate(DateUtil.getCurrentDate());
        return ModelUtil.serialize(request);
    }

    /**
     * On code 1000 it first checks the app version: any droidVersion other than the one coded here
     * opens the update dialog and stops. Otherwise it stores appMap and shipperJobs, retitles the
     * bar with the count and refills the adapter, then passes the jobs to the quantum and order
     * caching steps. An empty list clears the quantum flag and leaves through onBackPressed. Other
     * codes throw to processOutput.
     */
    private void processShipmentRetrieve(ServiceResponse sr) throws AppException {
        showProgress(false);
        RSDResponse rsdResp = (RSDResponse) ModelUtil.deserialize(sr.getOutput(), RSDResponse.class);
        if (rsdResp.getResponseCode().equals("1000")) {

            if(!rsdResp.getDroidVersion().equalsIgnoreCase("1.0.72")){
                    Intent errorIntent = new Intent(ShipmentListActivity.this,ErrorDialogActivity.class);
                    errorIntent.putExtra("msg","Update the latest version("+rsdResp.getDroidVersion()+") of the app from playstore to continue");
                    errorIntent.putExtra("title","APP NEEDS UPDATE");
                    startActivityForResult(errorIntent,3987);
            }else{
                appMap = rsdResp.getAppMap();
                if(rsdResp.getType() == 3){
                    // For ongoing lists, jobs already in AmazonV2Widget are left out of
                    // shipperJobs.
                    shipperJobs = filterCachedOrders(rsdResp.getJobs());
                }else{
                    shipperJobs = rsdResp.getJobs();
                }
                if (shipperJobs != null && shipperJobs.size() > 0) {
                    // Uses the same type-to-title mapping as setCustomeFontTitle, plus the count;
                    // type 4 with four jobs gives COMPLETED(4).
                    getSupportActionBar().setTitle((rsdResp.getType() == 1 ? "PENDING" :
                            (rsdResp.getType() == 2 ? "IR" : (rsdResp.getType() == 3 ? "ONGOING" :
                                    (rsdResp.getType() == 4 ? "COMPLETED" :
                                            (rsdResp.getType() == 5 ? "ATTEMPTED" :
                                                    (rsdResp.getType() == 6 ? "EXPIRED" :
                                                            (rsdResp.getType() == 10 ? "CANCELLED" :
                                                                    (rsdResp.getType() == 8 ? "RETURNED" : "PENDING")
                                                            ))))))) + "(" + shipperJobs.size() + ")");
                    pvrOrderListAdapter.clearAll();
                    // Urgent ongoing lists show only urgent jobs in the rows and the title, e.g.
                    // ONGOING (2), while the group map is still built from all jobs.
                    if(rsdResp.getType() == 3&&urgent){
                        getSupportActionBar().setTitle("ONGOING"+ " (" + filterUrgentOrders(shipperJobs).size() + ")");
                        pvrOrderListAdapter.addAll(groupPendingOrders(filterUrgentOrders(shipperJobs)),groupPendingGOrders(shipperJobs),rsdResp.getType());
                    }else {
                        pvrOrderListAdapter.addAll(groupPendingOrders(shipperJobs), groupPendingGOrders(shipperJobs), rsdResp.getType());
                    }

                    //Handle Quantum Shipments.
                    processQuantumShipments(shipperJobs,rsdResp.getType());
                    processFlipkartOrders(shipperJobs,rsdResp.getType());
                } else {
                    PVRUtil.saveQuantumType(false);
                    pvrOrderListAdapter.clearAll();
                    // onBackPressed opens LaunchActivity here, so an empty result leaves this
                    // screen.
                    onBackPressed();
                }
            }
        } else {
            throw new AppException(rsdResp.getErrors());
        }
    }


    /**
     * Caches the ongoing Flipkart and Amazon orders and updates their notification.
     */
    private void processFlipkartOrders(List<ShipperJob> list,int type) throws AppException{
       // Only ongoing lists are cached. FK jobs are added to AmazonWidget once, keyed by shipment
       // id, with their completed value as the state. An add that returns -1 shows a toast.
       if(type==3){
              for(ShipperJob ob : list){
                    if(!PVRUtil.isEmptyString(ob.getShipment().getType())){
                        if(ob.getShipment().getType().equalsIgnoreCase("FK")) {
                            if (!AmazonWidget.getInstance().containsKey(ob.getShipment().getShipmentId(), Constants.DatabaseTables.TABLE_AMAZON_WIDGET.table(), Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns()[1])) {
                                if (AmazonWidget.getInstance().addTask(ob.getShipment().getShipmentId(),
                                        ModelUtil.serialize(ob), ob.getStatus().getCompleted()) == -1) {
                                    Toast.makeText(ShipmentListActivity.this, "Widget datasource error", Toast.LENGTH_LONG).show();
                                }
                            }
                        }else if((ob.getShipment().getType().equalsIgnoreCase("QT_FK"))){
                            // For each QT_FK job it clears the UrgentCount preference, copies the
                            // whole list, whatever each job's type, into AmazonV2Widget through
                            // moveAmazonOrdersToCache, and sets the quantum flag. Later passes add
                            // nothing new, because that step skips ids already pending.
                            SharedPreferences.Editor edit = PVRUtil.getSharedPreference().edit();
                            edit.putString("UrgentCount","");
                            edit.commit();
                            moveAmazonOrdersToCache(list);
                            PVRUtil.saveQuantumType(true);
                        }
                  }
               }
               // After caching, the notification shows the first pending completed job and their
               // count, or is cancelled when none remain.
               AmazonReceiver.jobs = AmazonWidget.getInstance().getPendingCompletedJobs();
               if(AmazonReceiver.jobs!=null && AmazonReceiver.jobs.size()>0){
                   PVRUtil.notifyAMZShipment(AmazonReceiver.jobs.get(0),AmazonReceiver.jobs.size(),0);
               }else{
                   PVRUtil.cancelAMZnoti();
               }
           }
       }


    /**
     * Adds each job not yet pending in AmazonV2Widget with a fresh 32-character hex UUID (dashes
     * stripped) and state 1; a -1 from addTask is only logged. Any exception shows the retry
     * dialog and ends the loop.
     */
    private void moveAmazonOrdersToCache(List<ShipperJob> jobs){
        try{
            for(ShipperJob obj : jobs){
                if(!AmazonV2Widget.getInstance().getPendingJobIds().contains(obj.getShipment().getShipmentId())){
                    //Move to Amazon V2 Widget
                    String UUID = java.util.UUID.randomUUID().toString().replaceAll("-", "");
                    if(AmazonV2Widget.getInstance().addTask(UUID,obj.getShipment().getShipmentId(),ModelUtil.serialize(obj),1)==-1)
                        Log.i(TAG,"Order in queue already");
                }
            }
        }catch (Exception e){
            callErrorDialog("Amazon","Error while processing data, Please try again!");
        }
    }

    /**
     * Opens the shipment view for the job's group id.
     */
    private void openViewOrders(ShipperJob obj){
        Bundle bundle = new Bundle();
        bundle.putString("group_id", obj.getShipment().getGrpId());
        setForceLogout(false);
        NavigationUtil.openActivity(this, ViewShipmentActivity.class, bundle, "infi_shipment",false);

    }

    /**
     * Passes the serialized job to the pick-up and drop loads screen.
     */
    private void openPickUpDropLoads(ShipperJob obj){
        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(obj));
        setForceLogout(false);
        NavigationUtil.openActivity(this, ViewPickUpDropLoadsActivity.class, bundle, "infi_loads",false);
    }

    /**
     * Opens LaunchActivity with the serialized job and is_quantum set to true.
     */
    private void openQuantum(ShipperJob obj){
        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(obj));
        bundle.putBoolean("is_quantum",true);
        setForceLogout(false);
        NavigationUtil.openActivity(this, LaunchActivity.class, bundle, "Quantum",false);
    }

    /**
     * Opens the reschedule dialog screen with the job and jio_ca set to false.
     */
    private void openRescheduleDialog(ShipperJob obj){
        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(obj));
        bundle.putBoolean("jio_ca",false);
        setForceLogout(false);
        NavigationUtil.openActivity(this, RescheduleDialogActivity.class, bundle, "jio_reschedule",false);
    }

    /**
     * Builds a map from group id to the pending Infi jobs of that group, in list order. Jobs that
     * are not Infi, are IR or are not pending are only recorded in grpByIds. For example, X and Y
     * both pending Infi in group g1 plus a plain Z give {g1: [X, Y]}. Null or empty input returns
     * null.
     */
    private HashMap<String,List<ShipperJob>> groupPendingGOrders(List<ShipperJob> shipperJobs){
        List<ShipperJob> grpByIds = new ArrayList<>();
        HashMap<String,List<ShipperJob>> map = new HashMap<>();
        List<ShipperJob> listForId = new ArrayList<>();
        if(shipperJobs!=null&&shipperJobs.size()>0){
            for(ShipperJob job : shipperJobs){
                 // A job joins the grouping only when PVRUtil calls it Infi, its status is not IR,
                 // and isPending holds.
                 if(PVRUtil.isInfi(job)&&!PVRUtil.isStatusIR(job)&&isPending(job)){ //Group all Infi orders
                     if(grpByIds.size()>0) {
                         if (!containsId(grpByIds, job.getShipment().getGrpId())) {
                             grpByIds.add(job);
                             List<ShipperJob> jobs = new ArrayList<>();
                             jobs.add(job);
                             map.put(job.getShipment().getGrpId(),jobs);
                         } else {
                             if(containsId(grpByIds, job.getShipment().getGrpId())){
                                 if(map.containsKey(job.getShipment().getGrpId())){
                                     if(!PVRUtil.isEmptyString(job.getShipment().getGrpId()))
                                         map.get(job.getShipment().getGrpId()).add(job);
                                 }else{
                                     if(!PVRUtil.isEmptyString(job.getShipment().getGrpId())) {
                                         List<ShipperJob> jobs = new ArrayList<>();
                                         jobs.add(job);
                                         map.put(job.getShipment().getGrpId(), jobs);
                                     }
                                 }
                             }
                         }
                     }else{
                         grpByIds.add(job);
                         if(!PVRUtil.isEmptyString(job.getShipment().getGrpId())) {
                             List<ShipperJob> jobs = new ArrayList<>();
                             jobs.add(job);
                             map.put(job.getShipment().getGrpId(),jobs);
                         }
                    }
                }else{
                     grpByIds.add(job);
                 }
            }

        }else
            return null;
        return map;
    }

    /**
     * Does the same walk as groupPendingGOrders but returns the row list: the first pending Infi
     * job of each group plus every other job, in input order. With X and Y in group g1 and a plain
     * Z it returns [X, Z], so Y appears only inside the group map. Null or empty input returns
     * null.
     */
    private List<ShipperJob> groupPendingOrders(List<ShipperJob> shipperJobs){
        List<ShipperJob> grpByIds = new ArrayList<>();
        HashMap<String,List<ShipperJob>> map = new HashMap<>();
        List<ShipperJob> listForId = new ArrayList<>();
        if(shipperJobs!=null&&shipperJobs.size()>0){
            for(ShipperJob job : shipperJobs){
                 if(PVRUtil.isInfi(job)&&!PVRUtil.isStatusIR(job)&&isPending(job)){ //Group all Infi orders
                     if(grpByIds.size()>0) {
                         if (!containsId(grpByIds, job.getShipment().getGrpId())) {
                             grpByIds.add(job);
                             List<ShipperJob> jobs = new ArrayList<>();
                             jobs.add(job);
                             map.put(job.getShipment().getGrpId(),jobs);
                         } else {
                             if(containsId(grpByIds, job.getShipment().getGrpId())){
                                 if(map.containsKey(job.getShipment().getGrpId())){
                                     if(!PVRUtil.isEmptyString(job.getShipment().getGrpId()))
                                         map.get(job.getShipment().getGrpId()).add(job);
                                 }else{
                                     if(!PVRUtil.isEmptyString(job.getShipment().getGrpId())) {
                                         List<ShipperJob> jobs = new ArrayList<>();
                                         jobs.add(job);
                                         map.put(job.getShipment().getGrpId(), jobs);
                                     }
                                 }
                             }
                         }
                     }else{
                         grpByIds.add(job);
                         if(!PVRUtil.isEmptyString(job.getShipment().getGrpId())) {
                             List<ShipperJob> jobs = new ArrayList<>();
                             jobs.add(job);
                             map.put(job.getShipment().getGrpId(),jobs);
                         }
                    }
                }else{
                     grpByIds.add(job);
                 }
            }

        }else
            return null;
        return grpByIds;
    }

    /**
     * A job is pending when completed is 0 and the last dash segment of its flow is AS, RC or CP;
     * AS-RC is pending, AS-RC-ST is not. A null status is never pending.
     */
    private boolean isPending(ShipperJob job){
        if(job.getStatus()==null){
            return false;
        }else{
            String[] flows = job.getStatus().getFlow().split("-");
            if(job.getStatus().getCompleted()==0
                    &&(flows[flows.length-1].equalsIgnoreCase("AS")||flows[flows.length-1].equalsIgnoreCase("RC")||flows[flows.length-1].equalsIgnoreCase("CP"))){
                return true;
            }
        }
        return false;
    }

    /**
     * Matches group ids ignoring case. Jobs with an empty group id never match, so a null or empty
     * id returns false.
     */
    public boolean containsId(List<ShipperJob> lists,String id){
        boolean contains = false;
        for(ShipperJob job: lists){
            if(!PVRUtil.isEmptyString(job.getShipment().getGrpId())&&(job.getShipment().getGrpId().equalsIgnoreCase(id))){
                return true;
            }
        }
        return contains;
    }

    /**
     * Clears the socket preferences when any listed job has the shipment id stored under either
     * the cancelled key or the turned-away key.
     */
    private void clearShipmentIdTags(List<ShipperJob> jobs) {
        for (ShipperJob shipperJob : jobs) {
            long shipmentIdCancelled = PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "cancelled");
            long shipmentIdReturned = PVRUtil.getShimentIdPrefs(PVRApplication.getAppContext(), "The shipment has been turned away");
            if (shipperJob.getShipment().getShipmentId() == shipmentIdCancelled) {
                SharedPreferenceUtil.clearSocketPrefs();
            }
            if (shipperJob.getShipment().getShipmentId() == shipmentIdReturned) {
                SharedPreferenceUtil.clearSocketPrefs();
            }
        }

    }

    /**
     * Dispatches service results by request code: 4 is retrieve, 23 is acknowledgement and 49 is
     * end trip; other codes are ignored. Exceptions, including AppException from non-1000 replies,
     * go to checkAndThrow.
     */
    @Override
    public void processOutput(ServiceResponse sr, int requestCode) {
        try {
            switch (requestCode) {
                case 4:
                    processShipmentRetrieve(sr);
                    break;
                case 23:
                    processDriverAckOutput(sr);
                    break;

                case 49:
                    processEndTripOutput(sr);
                    break;
            }
        } catch (Exception e) {
            checkAndThrow(e, "Shipments");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shipment_booking, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows ErrorDialogActivity with the given title and message under request code 1909.
     */
    private void callErrorDialog(String title,String message){
        Intent errorIntent = new Intent(ShipmentListActivity.this,ErrorDialogActivity.class);
        errorIntent.putExtra("msg",message);
        errorIntent.putExtra("title",title);
        startActivityForResult(errorIntent,1909);
    }


    /**
     * For pending lists it runs clearShipmentIdTags. For ongoing lists it looks for a client 8 job
     * not marked QUANTUM whose app id in appMap is 6. The first such job caches all client 8, app
     * 6 jobs, posts the notification and returns. Client 8 jobs with another app id cancel
     * notification 299910, the id notifyTheShipment uses.
     */
    private void processQuantumShipments(List<ShipperJob> jobs,int typeOfShipment){
        if(typeOfShipment==1){
            if ((jobs != null) && (jobs.size() > 0)) {
                clearShipmentIdTags(jobs);
            }
        }
        if(typeOfShipment==3){
            if ((jobs != null) && (jobs.size() > 0)) {
                for(ShipperJob job : jobs){
                    if(!PVRUtil.isQUANTUM(job)&&job.getShipment().getClientId()==8L){
                        if(appMap!=null&&appMap.size()>0&&appMap.containsKey(job.getShipment().getShipmentId())){
                            if((appMap.get(job.getShipment().getShipmentId())).getApp().getAppId()==6L){

                                moveOrdersToCache(jobs);
                                notifyTheShipment();
                                return;
                            }else{
                                NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                nMgr.cancel(299910);
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Adds client 8, app 6 jobs to QuantumWidget unless the table already has the shipment id or
     * it is pending. Each entry gets a random dashless UUID, state 1 and the formatted creation
     * date. Any exception shows the quantum retry dialog.
     */
    private void moveOrdersToCache(List<ShipperJob> jobs){
        try{
            for(ShipperJob obj : jobs){
                if(obj.getShipment().getClientId()==8L){
                   if(appMap!=null&&appMap.size()>0&&appMap.containsKey(obj.getShipment().getShipmentId())){
                       if((appMap.get(obj.getShipment().getShipmentId())).getApp().getAppId()==6L
                               &&!QuantumWidget.getInstance().containsKey(obj.getShipment().getShipmentId(), Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.table(),Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns()[1])
                               &&!QuantumWidget.getInstance().getPendingJobIds().contains(obj.getShipment().getShipmentId())){
                           String UUID = java.util.UUID.randomUUID().toString().replaceAll("-", "");
                           if(QuantumWidget.getInstance().addTask(UUID,obj.getShipment().getShipmentId(),ModelUtil.serialize(obj),1,DateUtil.getFormattedDateString(obj.getShipment().getCreatedDate()))==-1)
                               Log.i(TAG,"Order in queue already");
                       }
                   }
                }
            }
        }catch (Exception e){
            callErrorDialog("Quantum","Error while processing data, Please try again!");
        }
    }

    /**
     * Posts an ongoing, high-priority notification for the first pending quantum shipment, showing
     * the pending count. Nothing is posted when the count is 0.
     */
    private void notifyTheShipment(){

        int count = QuantumWidget.getInstance().getPendingJobIds().size();
        if(count<=0)
           return;
        Long Id = QuantumWidget.getInstance().getPendingJobIds().get(0);
        Intent intent = new Intent(this, LaunchActivity.class);

        // TaskStackBuilder adds LaunchActivity's declared parent stack, so back navigation from
        // the opened screen follows the manifest hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LaunchActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // setDefaults(-1) equals DEFAULT_ALL, which turns on the default sound, vibration and
        // lights; setOngoing keeps the notification from being swiped away.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.userloc)
                .setContentTitle("Quantum")
                .setContentText("Shipment Id :" + Id + " Packet :" + count)
                .setDefaults(-1)
                .setOngoing(true)
                .setWhen(0)
                .setShowWhen(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);


        notification.setContentIntent(pendingIntent);
        if (count >= 1) {

            // Each action broadcast carries pack_count and is limited to this app's package.
            // Labels pair with actions as REJECT to DROP, ATTEMPT to TURN and DROP to END.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code.
            Bundle bundle = new Bundle();
            bundle.putInt("pack_count",count);
            Intent reject = new Intent();
            reject.putExtras(bundle);
            reject.setAction("DROP");
            reject.setPackage(PVRApplication.getAppContext().getPackageName());
            PendingIntent rejectIntent = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 12345, reject, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action rejectAction = new NotificationCompat.Action.Builder(R.drawable.clock, "REJECT", rejectIntent).build();
            notification.addAction(rejectAction);

            Intent attempt = new Intent();
            attempt.putExtras(bundle);
            attempt.setAction("TURN");
            attempt.setPackage(PVRApplication.getAppContext().getPackageName());
            PendingIntent attemptIntent = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 13345, attempt, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action attemptAction = new NotificationCompat.Action.Builder(R.drawable.clock, "ATTEMPT", attemptIntent).build();
            notification.addAction(attemptAction);

            Intent info = new Intent();
            info.putExtras(bundle);
            info.setAction("END");
            info.setPackage(PVRApplication.getAppContext().getPackageName());
            PendingIntent infoIntent = PendingIntent.getBroadcast(PVRApplication.getAppContext(), 12334, info, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action infoAction = new NotificationCompat.Action(R.drawable.info, "DROP", infoIntent);
            notification.addAction(infoAction);
        }else
            mNotifyMgr.cancel(299910);
        // Using id 299910 replaces any earlier quantum notification instead of adding another.
        mNotifyMgr.notify(299910, notification.build());

    }

    /**
     * Collects shipment ids seen more than once, using the false return of Set.add; ids [5, 7, 5,
     * 5] give [5, 5]. A non-empty result is reported to the server.
     */
    private void findDuplicate(List<ShipperJob> jobs){
        if(jobs!=null&&jobs.size()>0){
            Set<Long> set = new HashSet<Long>();
            List<Long> lst = new ArrayList<>();

            for(ShipperJob obj:jobs)
            {
                if(!set.add(obj.getShipment().getShipmentId()))
                {lst.add(obj.getShipment().getShipmentId());
                }
            }
            if(lst.size()>0){
                duplicateOrder(lst);
            }
        }
    }


    /**
     * Sends the duplicate report in the background, with the same executor choice and rejection
     * handling as fetchOrdersInBG.
     */
    private void duplicateOrder(List<Long> list){
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DuplicateUpdate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDuplicateInput(list));
            else
                new DuplicateUpdate().execute(getDuplicateInput(list));
        } catch (RejectedExecutionException e) {

        }
    }

    private ServiceInput getDuplicateInput(List<Long> list) {
        ServiceInput input = new ServiceInput();
        input.setInput(getDuplicateJSON(list));
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://api.delivery.example/pbb/drivr/removeduplicates");
        return input;
    }

    /**
     * The body carries the duplicate ids and the stored driver id.
     */
    private String getDuplicateJSON(List<Long> list) {
        RDSRequest request = new RDSRequest();
        request.setShipmentIds(list);
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(request);
    }

    /**
     * Back never returns to the previous screen; it opens LaunchActivity instead.
     */
    @Override
    public void onBackPressed() {
        setForceLogout(false);
        NavigationUtil.openActivity(ShipmentListActivity.this,  LaunchActivity.class, null, "shipmentlist_to_home");
    }

    /**
     * Volley errors close the progress dialog and go to the shared error handler.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        checkAndThrow(error, "PVR");
    }

    @Override
    public void onResponse(Object response) {

    }

    /**
     * Background retrieve used by fetchOrdersInBG; it updates caches and notifications only, never
     * the list.
     */
    private class FetchOrders extends AsyncTask<ServiceInput, Integer, ServiceResponse> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ServiceResponse doInBackground(ServiceInput... params) {
            ServiceResponse sr = new ServiceResponse();
            try {
                // Only GET and POST inputs are sent; any other method returns the empty response
                // built above.
                if (params[0].getMethod() == ServiceInput.GET)
                    return ServiceInvoker.invokeGetService(params[0].getUrl());
                else if (params[0].getMethod() == ServiceInput.POST)
                    return ServiceInvoker.invokePostService(params[0].getUrl(), params[0].getInput(), params[0].isLogin());
            } catch (JsonParseException jpe) {
                // Failures become error codes on the response instead of exceptions.
                // UnknownHostException must be caught before IOException, its superclass, or the
                // compiler rejects the catch order. AppException errors are copied as they are.
                sr.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
            } catch (UnknownHostException uhe) {
                sr.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.2"));
            } catch (IOException ie) {
                sr.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
            } catch (Exception e) {
                if (e instanceof AppException) {
                    sr.setErrors((((AppException) e).getErrors()));
                } else {
                    sr.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
                }
            }
            return sr;
        }

        @Override
        protected void onPostExecute(ServiceResponse sr) {
            try {
                // Repeats the caching steps of processShipmentRetrieve without touching the
                // adapter, title or version check. Any exception, including a non-1000 reply, is
                // swallowed, so a failed background refresh stays silent.
                RSDResponse rsdResp = ModelUtil.deserialize(sr.getOutput(), RSDResponse.class);
                if (rsdResp.getResponseCode().equals("1000")) {

                    List<ShipperJob> fjobs;
                    if(rsdResp.getType() == 3){
                        fjobs = filterCachedOrders(rsdResp.getJobs());
                    }else{
                        fjobs = rsdResp.getJobs();
                    }
                    if (fjobs != null && fjobs.size() > 0) {
                        processQuantumShipments(fjobs,rsdResp.getType());
                        processFlipkartOrders(fjobs,rsdResp.getType());
                    }
                } else {
                    throw new AppException(rsdResp.getErrors());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Posts the duplicate report directly with HttpURLConnection rather than ServiceInvoker.
     * Errors are only printed, and nothing is returned to the activity.
     */
    private class DuplicateUpdate extends AsyncTask<ServiceInput, Integer, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(ServiceInput... params) {
            try {
                if (params[0].getMethod() == ServiceInput.POST) {
                    URL obj;
                    HttpURLConnection con;
                    obj = new URL(params[0].getUrl());
                            con = (HttpURLConnection) obj.openConnection();

                    //add request header
                    con.setRequestMethod("POST");
                    con.setRequestProperty("User-Agent", "Mozilla/5.0");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    // setDoOutput enables the request body that this POST writes.
                    con.setDoOutput(true);
                    con.setUseCaches (false);
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Cache-Control", "no-cache");

                    OutputStream os = con.getOutputStream();
                    int total = 0;
                    byte[] byteArray = params[0].getInput().getBytes();
                    // Writes the body in chunks of at most 2000 bytes, so a 4500-byte body goes
                    // out as 2000, 2000 and 500.
                    while (total < byteArray.length) {
                        int nRead = byteArray.length - total;
                        if(nRead > 2000){
                            nRead = 2000;
                        }
                        os.write(params[0].getInput().getBytes(), total, nRead);
                        total += nRead;
                    }

                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
