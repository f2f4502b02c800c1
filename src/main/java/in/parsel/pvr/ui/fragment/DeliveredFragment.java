/*
 * Shows a given list of shipper jobs and opens a details screen when a completed job is tapped.
 * newInstance serializes the jobs and a Long-keyed AppState map into one ParcebleList string
 * argument, and onCreate deserializes it. onCreateView builds the RecyclerView with a divider,
 * fonts and a linear layout, and onActivityCreated fills the adapter. Taps go from the adapter's
 * listener to onAdapterClick, which picks the activity by shipment type. Refresh, search, location
 * and the base-class setup hooks do nothing here.
 */
package in.parsel.pvr.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnDeliveredItemClickListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.model.AppState;
import in.parsel.pvr.model.ParcebleList;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.DeliveredDetailsActivity;
import in.parsel.pvr.ui.activities.InfiDeliveryDetailsActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.adapters.DeliveredListAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;
import java.util.Map;

public class DeliveredFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener,
        LaunchActivity.EventFire {

    // RecyclerView instance
    private RecyclerView recyclerView;
    // Layout manager
    private LinearLayoutManager mLayoutManager;
    // RecyclerView list adapter
    private DeliveredListAdapter mAdapter;
    /**
     * Restored from the arguments in onCreate; the adapter is refilled from this list every time
     * onActivityCreated runs.
     */
    private List<ShipperJob> shipperJobs;
    private Map<Long, AppState> appMap;
    private TextView txtShipTitle;
    private TextView txtShipperName;
    private TextView txtDistance;

    /**
     * Both collections travel as one ParcebleList serialized to a string under "shipperjob", the
     * key onCreate reads back, so a fragment recreated from its arguments gets the same data.
     */
    public static DeliveredFragment newInstance(int click, List<ShipperJob> shipperJobs, Map<Long, AppState> appMap) {
        DeliveredFragment ongoingFragment = new DeliveredFragment();
        Bundle args = new Bundle();
        ParcebleList plist = new ParcebleList();
        plist.setJobs(shipperJobs);
        plist.setAppMap(appMap);
        args.putString("shipperjob", ModelUtil.serialize(plist));
        ongoingFragment.setArguments(args);
        return ongoingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments written by newInstance; the key here must match the one used there.
        ParcebleList plist = ModelUtil.deserialize(getArguments().getString("shipperjob"), ParcebleList.class);
        this.shipperJobs = plist.getJobs();
        this.appMap = plist.getAppMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(in.parsel.pvr.R.layout.fragment_delivered_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(in.parsel.pvr.R.id.dellist);
        DividerItemDecoration decor = new DividerItemDecoration(getActivity()
                , 1);

        recyclerView.addItemDecoration(decor);

        txtShipTitle = (TextView) view.findViewById(R.id.txtDLShipmentId);
        txtShipTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtShipperName = (TextView) view.findViewById(R.id.txtDLCarrierName);
        txtShipperName.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtDistance = (TextView) view.findViewById(R.id.txtDLDistance);
        txtDistance.setTypeface(getTypeFace(Font.GOTHAM_BOOK));

        // Init Layout Manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives the view, so it is built only once; clearing it before addAll keeps
        // a rebuilt view from showing each job twice.
        if (mAdapter == null) {
            mAdapter = new DeliveredListAdapter(getActivity(), shipperJobs, new OnDeliveredItemClickListener() {
                @Override
                public void onItemClick(ShipperJob item) {
                    onAdapterClick(item);
                }
            });
        }
        mAdapter.clear();
        mAdapter.addAll(shipperJobs);
        // The RecyclerView is new for every inflated view, so the kept adapter must be attached
        // again.
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Only jobs whose status completed value is 1 open anything; other taps are ignored. A
     * shipment type of "MM", compared without case so "mm" matches too, opens
     * InfiDeliveryDetailsActivity; an empty or other type opens DeliveredDetailsActivity. Both
     * branches pass the serialized job under "shipper_job" and call setForceLogout(false) before
     * navigating.
     */
    public void onAdapterClick(ShipperJob item) {
        int completed = item.getStatus().getCompleted();
        if (completed == 1){
            // The empty check sends a shipment with no type to the else branch before any
            // comparison is made.
            if(!PVRUtil.isEmptyString(item.getShipment().getType ())
                    && item.getShipment().getType().equalsIgnoreCase("MM")) {
                Bundle args = new Bundle();
                args.putString("shipper_job", ModelUtil.serialize(item));
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), InfiDeliveryDetailsActivity.class, args, "rtp_to_cp", false);
            }
            else {
                Bundle args = new Bundle();
                args.putString("shipper_job", ModelUtil.serialize(item));
                setForceLogout(false);
                NavigationUtil.openActivity(getActivity(), DeliveredDetailsActivity.class, args, "rtp_to_cp", false);
            }
        }
    }

    /**
     * Swipe refresh has no effect; the list changes only when onActivityCreated refills it.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Returning false lets the SearchView handle the query itself; nothing is filtered.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public void onLocationChange(Location location) {

    }

    /**
     * Setup happens in onCreateView and onActivityCreated, so the base-class hooks stay empty.
     */
    @Override
    protected void applyDefaults() {

    }

    @Override
    protected void subscribeEvents() {

    }

    @Override
    protected void prepareControls() {

    }
}
