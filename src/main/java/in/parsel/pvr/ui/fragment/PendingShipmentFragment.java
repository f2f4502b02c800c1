/*
 * Loads the driver's shipments for today from the server and shows them in an expandable list,
 * with one group per job and that job's loads as its children. A request is fired every time the
 * view is created, and again whenever the paging callback reports a new index. Each successful
 * reply rebuilds the list adapter from that reply alone. lastIndex is the only paging state and is
 * sent as the index of the next request. Request errors, a response code other than 1000 and
 * failures while building the adapter all end in checkAndThrow.
 */
package in.parsel.pvr.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnListFragmentInteractionListener;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.OngoingShipmentsInput;
import in.parsel.pvr.model.output.OngoingShipmentsOutput;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.adapters.ExpandableListAdapter;
import in.parsel.pvr.ui.customcontrolls.PagingDelegate;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class PendingShipmentFragment extends BaseFragment
        implements
        Response.Listener,
        Response.ErrorListener, OnListFragmentInteractionListener, PagingDelegate.OnPageListener {
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Read from the arguments in onCreate. It keeps 1 when there are no arguments, and getInt
     * gives 0 if the bundle lacks the key.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefereshLayout;

    /**
     * Index sent with each shipment request. It starts at 0 and onPage overwrites it.
     */
    private int lastIndex = 0;

    public PendingShipmentFragment() {
    }

    @SuppressWarnings("unused")
    public static PendingShipmentFragment newInstance(int columnCount) {
        PendingShipmentFragment fragment = new PendingShipmentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * Each onCreateView sets the list view that onResponse fills.
     */
    private ExpandableListAdapter adapter;
    private ExpandableListView expandableListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pendingshipment_list, container, false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.simple_expandable_listview);
        expandableListView.setGroupIndicator(null);
        // Because the fetch happens here, the list is requested again every time the fragment's
        // view is recreated.
        retrievePendingShipment();
        return view;
    }

    /**
     * Fetches nothing; it only ends the swipe-refresh indicator.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefereshLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Builds one page request from fixed values (last shipment id 0, type 4, page size 30) plus
     * the current lastIndex, today's date and the stored driver id.
     */
    private String getOngoingJson() {
        OngoingShipmentsInput input = new OngoingShipmentsInput();
        input.setLastShipmentId(0L);
        input.setType(4);
        input.setIndex(lastIndex);
        input.setCount(30);
        input.setDate(DateUtil.getCurrentDate());
        input.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(input);
    }

    private void retrievePendingShipment() {
        try {
            showCustomProgress();
            RequestQueue queue = VolleySingleton.getInstance()
                    .getRequestQueue();
            GsonRequest<OngoingShipmentsOutput> myReq = new GsonRequest<OngoingShipmentsOutput>(
                    "https://api.courier.example/pbb/drivr/retrievechshipments",
                    Request.Method.POST,
                    OngoingShipmentsOutput.class, new ArrayMap<String, String>(),
                    getOngoingJson(), this, this);
            queue.add(myReq);
        } catch (Exception e) {
            dismissCustomProgress();
            checkAndThrow(e, "Ongoing Shipments");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissCustomProgress();
        checkAndThrow(error, "Ongoing Shipments");
    }

    /**
     * The cast assumes only OngoingShipmentsOutput arrives here. Any other type throws inside the
     * try and goes to checkAndThrow.
     */
    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try {
            OngoingShipmentsOutput successResponse = (OngoingShipmentsOutput) response;
            if ((successResponse.getResponseCode())
                    .equalsIgnoreCase("1000")) {
                // An empty or missing job list leaves the previous adapter in place, so the rows
                // already shown stay on screen.
                if (successResponse.getJobs() != null
                        && successResponse.getJobs().size() > 0) {
                    // A new adapter replaces the old one, so the list shows only this reply's jobs
                    // and does not append them to earlier pages.
                    adapter = new ExpandableListAdapter(
                            getActivity(), successResponse.getJobs(), getLoadsMap(successResponse));
                    expandableListView.setAdapter(adapter);
                }

            } else {
                throw new AppException(
                        successResponse.getErrors());
            }
        } catch (Exception e) {
            checkAndThrow(e, "Ongoing Shipments");
        }

    }

    /**
     * Flattens the loads of every destination into one list per shipment, keyed by shipment id. A
     * job whose two destinations hold 2 and 1 loads maps to a 3-item list. Jobs with no
     * destination list or no loads get no entry, and a repeated shipment id keeps the later job's
     * loads.
     */
    private HashMap<Long, List<Load>> getLoadsMap(OngoingShipmentsOutput response) {
        HashMap<Long, List<Load>> result = new HashMap<Long, List<Load>>();
        for (ShipperJob job : response.getJobs()) {
            if (job.getShipment().getDest() != null) {
                List<Load> loads = new ArrayList<Load>();
                for (AddressLoad addressLoad : job.getShipment().getDest()) {
                    for (Load load : addressLoad.getLoads()) {
                        loads.add(load);
                    }
                }
                if (loads.size() > 0)
                    result.put(job.getShipment().getShipmentId(), loads);
            }
        }
        return result;
    }

    @Override
    protected void subscribeEvents() {}

    @Override
    public void onListFragmentInteraction(ShipperJob item) {

    }

    /**
     * Stores the index from the paging delegate and immediately requests that page with today's
     * date and the stored driver.
     */
    @Override
    public void onPage(int lastIndex) {
        this.lastIndex = lastIndex;
        retrievePendingShipment();
    }

    @Override
    public void onDonePaging() {

    }
}
