/*
 * Shows a driver's shipment list and sends a tapped shipment to the screen that matches its
 * current step. The jobs, their per-shipment app states and their groups arrive as one serialized
 * ParcebleList through newInstance, are rebuilt in onCreate and are shown through
 * ShipmentListAdapter in onActivityCreated. A row tap goes to onAdapterClick, which stores the
 * chosen job in shipperJob and picks processAmulShipment, processTouchShipment,
 * processQuantumShipment or processShipment from the job's completion flag, shipment type and app
 * id. The touch path may first post a driver acknowledgement, whose reply comes back through
 * processOutput before processShipment runs.
 */
package in.parsel.pvr.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnItemClickListener;
import in.parsel.pvr.api.RescheduleButtonListener;
import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.AppState;
import in.parsel.pvr.model.ParcebleList;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.DriverAckRequest;
import in.parsel.pvr.model.output.DriverAckResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.CollectParcelActivity;
import in.parsel.pvr.ui.activities.DeliverParcelActivity;
import in.parsel.pvr.ui.activities.DropListActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.GroceryListActivity;
import in.parsel.pvr.ui.activities.InfiCODActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.RescheduleDialogActivity;
import in.parsel.pvr.ui.activities.ReturnListActivity;
import in.parsel.pvr.ui.activities.RouteToPickUpActivity;
import in.parsel.pvr.ui.activities.ViewPickUpDropLoadsActivity;
import in.parsel.pvr.ui.activities.ViewShipmentActivity;
import in.parsel.pvr.ui.adapters.ShipmentListAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;

import java.util.List;
import java.util.Map;

public class ShipmentFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, LaunchActivity.EventFire {

    private RecyclerView recyclerView;
    private ShipmentListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Jobs in display order; adapter positions index straight into this list in onAdapterClick.
     */
    private List<ShipperJob> shipperJobs;
    /**
     * The job currently being handled; onAdapterClick or the adapter's type 4 button sets it, and
     * the process, ack and helper methods all read it instead of taking a parameter.
     */
    private ShipperJob shipperJob;

    /**
     * App state per shipment, keyed by shipment id; processShipment reads the first state's code
     * and the app id from the entry for shipperJob's shipment.
     */
    private Map<Long, AppState> appMap;
    private Map<String, List<ShipperJob>> groupJobs;


    @Override
    protected void subscribeEvents() {

    }

    @Override
    protected void applyDefaults() {

    }

    @Override
    protected void prepareControls() {

    }


    /**
     * Packs the three collections into a ParcebleList and stores it as one serialized string under
     * "shipperjob", the same key onCreate reads back. The position argument is not stored.
     */
    public static ShipmentFragment newInstance(int poistion, List<ShipperJob> shipperJobs, Map<String, List<ShipperJob>> groupJobs, Map<Long, AppState> appMap) {

        ShipmentFragment fragment = new ShipmentFragment();

        Bundle args = new Bundle();
        ParcebleList parcebleList = new ParcebleList();
        parcebleList.setJobs(shipperJobs);
        parcebleList.setAppMap(appMap);
        parcebleList.setGroupJobs(groupJobs);
        args.putString("shipperjob", ModelUtil.serialize(parcebleList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the arguments are missing or the string cannot be deserialized, the exception is
            // only printed and shipperJobs, appMap and groupJobs stay null.
            ParcebleList parcebleList = ModelUtil.deserialize(getArguments().getString("shipperjob"), ParcebleList.class);
            shipperJobs = parcebleList.getJobs();
            appMap = parcebleList.getAppMap();
            groupJobs = parcebleList.getGroupJobs();
        }catch(Exception exp){
               exp.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built only once per fragment instance, but it is cleared and refilled
        // from shipperJobs on every call, so a recreated activity shows the current list without
        // duplicating rows.
        if (mAdapter == null) {
            mAdapter = new ShipmentListAdapter(getActivity(), shipperJobs,groupJobs,(new RescheduleButtonListener() {
                @Override
                public void OnRescheduleInteraction(ShipperJob item, int type) {
                    // Row buttons report a type code: 1 opens rescheduling, 2 the pickup and drop
                    // loads, 3 the group's orders, 4 the same flow routing that a tap on an "MM"
                    // shipment gets.
                    if(type == 1) {
                        openRescheduleDialog(item);
                    }else if(type == 2){
                        openPickUpDropLoads(item);
                    }else if(type == 3){
                        openViewOrders(item);
                    }else if(type == 4){
                        // processAmulShipment reads the field, not a parameter, so the button's
                        // job has to be stored here before the call.
                        ShipmentFragment.this.shipperJob = item;
                        processAmulShipment();
                    }



                }
            }));
        }
        mAdapter.clear();
        mAdapter.addAll(shipperJobs);
        recyclerView.setAdapter(mAdapter);

        // The item click listener is set again each time after setAdapter, so row taps always
        // reach onAdapterClick on this instance.
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                onAdapterClick(view, position);
            }
        });


    }

    /**
     * Passes only the shipment's group id, so the opened screen works on the whole group rather
     * than on one job.
     */
    private void openViewOrders(ShipperJob item) {

        Bundle bundle= new Bundle();
        bundle.putString("group_id",item.getShipment().getGrpId());
        setForceLogout(false);
        NavigationUtil.openActivity(getActivity(), ViewShipmentActivity.class, bundle, "infi_shipment", false);
    }

    private void openPickUpDropLoads(ShipperJob item) {

        Bundle bundle= new Bundle();
        bundle.putString("shipper_job",ModelUtil.serialize(item));
        setForceLogout(false);
        NavigationUtil.openActivity(getActivity(),ViewPickUpDropLoadsActivity.class, bundle,"infi_loads",false);
    }

    private void openRescheduleDialog(ShipperJob item) {
        Bundle bundle= new Bundle();
        bundle.putString("shipper_job",ModelUtil.serialize(item));
        bundle.putBoolean("jio_ca",false);
        setForceLogout(false);
        NavigationUtil.openActivity(getActivity(), RescheduleDialogActivity.class, bundle,"jio_reschedule",false);
    }

    /**
     * Opens ErrorDialogActivity with the given title and message as extras, started for a result
     * with request code 1908.
     */
    private void callErrorDialog(String title, String msg) {

        Intent intent = new Intent(getActivity(), ErrorDialogActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        startActivityForResult(intent, 1908);
    }

    /**
     * Does nothing but show the error dialog while the online preference is false. For completed
     * == 0 the shipment type decides: "MM" uses the flow routing, "RJ" goes straight to
     * processShipment, and any other type needs a non-empty appMap. There, app id 6 opens the
     * quantum screen unless the prefs say it already ended offline, and every other app id, 5
     * included, takes the touch path. Completed jobs with return items (completed 1 or -1) reopen
     * only for "MM"; any other mix of flag and return count does nothing.
     */
    public void onAdapterClick(View view, int position) {

        if(!PVRUtil.getOnlinePrefs()){
            callErrorDialog(getString(R.string.app_name), "User is offline in app. User should be in online to access the application");
            return;
        }
        shipperJob = shipperJobs.get(position);

        if (shipperJob.getStatus().getCompleted()==0) {

            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getType()) && shipperJob.getShipment().getType().equalsIgnoreCase("MM")){

                processAmulShipment();

            }else if(!PVRUtil.isEmptyString(shipperJob.getShipment().getType()) && shipperJob.getShipment().getType().equalsIgnoreCase("RJ")){

                processShipment();

            }else {

                if(appMap != null && appMap.size()>0) {

                    // Assumes appMap holds an entry for this shipment id; the lookup result is
                    // used without a null check.
                    long appId = appMap.get(shipperJob.getShipment().getShipmentId()).getApp().getAppId();

                    // The flow is a dash-joined list of step codes, for example "AS-RC-ST" splits
                    // into {"AS","RC","ST"}; processTouchShipment only looks at the last element.
                    final String[] flowArr = shipperJob.getStatus().getFlow().split("-");
                    if(appId==5){
                        processTouchShipment(flowArr);
                    }else if(appId==6){
                        if (!SharedPreferenceUtil.getQEndedFromPrefs())
                            processQuantumShipment();
                        else
                            Toast.makeText(getActivity(), "Shipment is already ended in offline" , Toast.LENGTH_LONG).show();


                    }else{
                        processTouchShipment(flowArr);
                    }
                }else{
                    Toast.makeText(getActivity(), "No shipment is available for processing" , Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(shipperJob.getStatus().getCompleted()==1 && shipperJob.getShipment().getReturnItems()==0){
            Toast.makeText(getActivity(), "Shipment is already completed", Toast.LENGTH_LONG).show();
        }else if(shipperJob.getStatus().getCompleted()==1 && shipperJob.getShipment().getReturnItems()>0){

            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getType()) && shipperJob.getShipment().getType().equalsIgnoreCase("MM")){

                processAmulShipment();
            }
        }else if(shipperJob.getStatus().getCompleted()==-1 && shipperJob.getShipment().getReturnItems()>0){

            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getType()) && shipperJob.getShipment().getType().equalsIgnoreCase("MM")){

                processAmulShipment();
            }
        }
    }

    /**
     * Maps the whole flow string, compared ignoring case, to a screen: "AS", "AS-RC" and
     * "AS-RC-IR" open the grocery list; the "...-ST" forms open the drop list; "...-ST-ET" opens
     * COD; "...-ET-CA" and "...-ET-TA" open the return list. Each route has a variant with and
     * without the "IR" step. A null status does nothing, and an empty or unmatched flow only shows
     * a toast.
     */
    private void processAmulShipment() {

        if(shipperJob.getStatus() != null){

            if(!PVRUtil.isEmptyString(shipperJob.getStatus().getFlow())) {

                // For example a flow of "as-rc-ir-st" matches here because equalsIgnoreCase
                // ignores case, and opens DropListActivity.
                if(shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST") || shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST")){

                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));

                    setForceLogout(false);
                    NavigationUtil.openActivity(getActivity(), DropListActivity.class, bundle, "drop_list");
                }else if(shipperJob.getStatus().getFlow().equalsIgnoreCase("AS")){

                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));

                    setForceLogout(false);
                    NavigationUtil.openActivity(getActivity(), GroceryListActivity.class, bundle, "grocery_list");

                }else if(shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET") || shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));

                    setForceLogout(false);
                    NavigationUtil.openActivity(getActivity(), InfiCODActivity.class, bundle, "cod");
                }else if(shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET-CA") || shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-CA")){
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));

                    setForceLogout(false);
                    NavigationUtil.openActivity(getActivity(), ReturnListActivity.class, bundle, "return_list");
                }else if(shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-ST-ET-TA") || shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR-ST-ET-TA")) {

                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));

                    setForceLogout(false);
                    NavigationUtil.openActivity(getActivity(), ReturnListActivity.class, bundle, "return_list");
                }else if(shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));

                    setForceLogout(false);
                    NavigationUtil.openActivity(getActivity(), GroceryListActivity.class, bundle, "grocery_list");
                }else if(shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));

                    setForceLogout(false);
                    NavigationUtil.openActivity(getActivity(), GroceryListActivity.class, bundle, "grocery_list");
                }else{
                    Toast.makeText(getActivity(), "Shipment flow is not valid " + shipperJob.getStatus().getFlow(), Toast.LENGTH_LONG).show();
                }

            }else{

                Toast.makeText(getActivity(), "Shipment flow is empty" , Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * When the latest step is "AS", the acknowledgement is posted only if the shipment id saved
     * under "shipment_ack" differs from this shipment's, so each shipment is acknowledged once and
     * later taps go straight to processShipment. Example: flow "AS" gives flowArr {"AS"}, saved id
     * 0 and shipment id 42 lead to callAckService.
     */
    private void processTouchShipment(String[] flowArr) {

        if(flowArr[flowArr.length-1].equalsIgnoreCase("AS")){

            if(PVRUtil.getShimentIdPrefs(getActivity(),"shipment_ack") != shipperJob.getShipment().getShipmentId()){

                callAckService();
            }else{
                processShipment();
            }

        }else {
            processShipment();
        }
    }

    /**
     * Passes a row position derived from the QuantumWidget row count: with 10 jobs and 3 rows it
     * is 10 - 3 = 7, and with 0 rows it is the full size, 10.
     */
    private void processQuantumShipment() {

        Bundle bundle = new Bundle();

        int qRc = QuantumWidget.getInstance().getRowCount();
        int size = shipperJobs.size();
        int poistion = (qRc > 0 ? size - qRc : size);

        bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
        bundle.putInt("shipper_jobs", poistion);
        bundle.putString("status_code", "ET");

        // The arguments are set after replace but before the commit, which is still in time
        // because the transaction has not run yet; executePendingTransactions then runs it at
        // once.
        QuantumFragment fragment = new QuantumFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container_body, fragment);
        ft.addToBackStack(null);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // the transaction may then be lost on restore.
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

    }

    /**
     * Chooses the screen from the code of the first state in this shipment's app state: "RC" and
     * "ST" open the route screen, "CP" the collect screen, "ET" the quantum fragment for app id 6
     * or the route screen otherwise, and "CA" the deliver screen. Any other code does nothing.
     * Assumes appMap has an entry for the shipment and its state list is not empty.
     */
    private void processShipment() {

        String statusCode = appMap.get(shipperJob.getShipment().getShipmentId()).getStates().get(0).getCode();

        long appId = appMap.get(shipperJob.getShipment().getShipmentId()).getApp().getAppId();

        if(statusCode.equalsIgnoreCase("RC")){

            Bundle bundle= new Bundle();
            bundle.putString("shipper_job",ModelUtil.serialize(shipperJob));
            bundle.putString("status_code", statusCode);
            bundle.putLong("app_id", appId);
            setForceLogout(false);
            NavigationUtil.openActivity(getActivity(),RouteToPickUpActivity.class, bundle,"shipment_list");

        }else if(statusCode.equalsIgnoreCase("CP")){
            Bundle bundle= new Bundle();
            bundle.putString("shipper_job",ModelUtil.serialize(shipperJob));
            bundle.putString("status_code", statusCode);
            setForceLogout(false);
            NavigationUtil.openActivity(getActivity(),CollectParcelActivity.class, bundle,"rtp_to_cp");
        }else if(statusCode.equalsIgnoreCase("ST")){

            // For app id 4 the trip start is blocked with a toast while hasPending or
            // isLastShipment returns true for the selected job.
            if(appId==4) {
                if(hasPending(shipperJob)) {
                    Toast.makeText(getActivity(), "Please collect the remaining parcels", Toast.LENGTH_LONG).show();
                    return;
                } else if(isLastShipment(shipperJob)){
                    Toast.makeText(getActivity(), "Please start the trip from last shipment", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            Bundle bundle= new Bundle();
            bundle.putString("shipper_job",ModelUtil.serialize(shipperJob));
            bundle.putString("status_code", statusCode);
            bundle.putLong("app_id", appId);
            setForceLogout(false);
            NavigationUtil.openActivity(getActivity(),RouteToPickUpActivity.class, bundle,"shipment_list");
        }else if(statusCode.equalsIgnoreCase("ET")){

            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
            bundle.putString("status_code", statusCode);
            bundle.putLong("app_id", appId);

            if(appId == 6) {
                QuantumFragment fragment = new QuantumFragment();
                String title = getString(R.string.title_quantum);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container_body, fragment);
                ft.addToBackStack(null);
                fragment.setArguments(bundle);
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }else {

                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), RouteToPickUpActivity.class, bundle, "shipment_list");
            }

        }else if(statusCode.equalsIgnoreCase("CA")){

            Bundle bundle= new Bundle();
            bundle.putString("shipper_job",ModelUtil.serialize(shipperJob));
            bundle.putString("status_code", statusCode);
            bundle.putLong("app_id", appId);
            setForceLogout(false);
            NavigationUtil.openActivity(getActivity(),DeliverParcelActivity.class, bundle,"rtp_to_dp");
        }

    }

    private void callAckService() {

        try {
            // 23 identifies the driver acknowledgement call in processOutput
            executeService(23, false, getAckServiceInput());
        } catch (Exception ex) {
            // Failures while sending are handed to checkAndThrow with "Shipments" as the context,
            // and no navigation happens in that case.
            checkAndThrow(ex, "Shipments");
        }
    }

    private ServiceInput getAckServiceInput() {

        // Sends the acknowledgement JSON as a POST body; the reply is delivered to processOutput
        // with the flag given in callAckService.
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setUrl("https://api.courier.example/pbb/drivr/statusdelivery");
        serviceInput.setInput(getAckJson());

        return serviceInput;
    }

    private String getAckJson() {

        DriverAckRequest driverAckRequest = new DriverAckRequest();
        driverAckRequest.setShipmentId(shipperJob.getShipment().getShipmentId());
        // The state sent is always "AS", matching the step that made processTouchShipment ask for
        // the acknowledgement.
        driverAckRequest.setState("AS");

        return  ModelUtil.serialize(driverAckRequest);
    }

    @Override
    public void processOutput(ServiceResponse serviceResponse, int flag) {
        if(flag== 23) {
            try{
                processDriverAckOutput(serviceResponse);

            }catch (Exception ex){
                processShipment();
            }
        }
    }

    private void processDriverAckOutput(ServiceResponse serviceResponse) throws AppException {

        DriverAckResponse driverack =  ModelUtil.deserialize(serviceResponse.getOutput(),
                DriverAckResponse.class);

        // Only response code "1000" counts as success; any other code throws AppException carrying
        // the response's errors, which processOutput catches.
        if(!driverack.getResponseCode().equals("1000"))
            throw new AppException(driverack.getErrors());

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        SharedPreferences.Editor editor = defaultPrefs.edit();
        // Saves the acknowledged shipment id under the key that processTouchShipment passes to
        // PVRUtil.getShimentIdPrefs; commit writes synchronously, so the value is in place before
        // processShipment navigates away.
        editor.putLong("shipment_ack", shipperJob.getShipment().getShipmentId());
        editor.commit();

        processShipment();
    }

    /**
     * Returns true if any job in the list that shares the given job's group id, the given job
     * included, has a flow whose last step is not "CP". Example: group "G1" with flows "AS-RC-CP"
     * and "AS-RC" gives true because the second ends in "RC". A job without a group id always
     * gives false.
     */
    private boolean hasPending(ShipperJob shipperJob) {

        for (ShipperJob p : shipperJobs) {

            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())
                    && shipperJob.getShipment().getGrpId().equalsIgnoreCase(p.getShipment().getGrpId())){

                // Assumes every job in the same group has a non-null flow; split on a flow with no
                // dash gives a single element, so the last-step check still works.
                final String[] flowArr = p.getStatus().getFlow().split("-");

                if(!flowArr[flowArr.length-1].equalsIgnoreCase("CP"))
                    return true;
            }
        }

        return false;
    }

    private boolean isLastShipment(ShipperJob shipperJob) {

        if(PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) return false;
        else {
            return shipperJobs.indexOf(shipperJob) != (shipperJobs.size() - 1);
        }
    }

    /**
     * Returning false lets the SearchView carry out its default action for a submitted query.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLocationChange(Location location) {

    }

}
