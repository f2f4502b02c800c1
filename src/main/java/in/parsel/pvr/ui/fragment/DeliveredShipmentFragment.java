/*
 * Loads shipments for the driver stored in preferences from the server ten at a time and appends
 * them to a list. onCreateView keeps one adapter across view rebuilds, hooks a PagingDelegate to
 * it, resets the page index and requests the first page; later pages come through onPage.
 * retrievePendingShipment posts the JSON built by getOngoingJson on the shared Volley queue, and
 * onResponse or onErrorResponse close the progress dialog and either append the jobs or report the
 * error. Tapping a row opens DeliveredDetailsActivity with the serialized job.
 */
package in.parsel.pvr.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnListFragmentInteractionListener;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.OngoingShipmentsInput;
import in.parsel.pvr.model.output.OngoingShipmentsOutput;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.DeliveredDetailsActivity;
import in.parsel.pvr.ui.adapters.DeliveredShipmentRecyclerViewAdapter;
import in.parsel.pvr.ui.customcontrolls.PagingDelegate;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public class DeliveredShipmentFragment extends BaseFragment
        implements Response.Listener, Response.ErrorListener, PagingDelegate.OnPageListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private RecyclerView recyclerView;
    private DeliveredShipmentRecyclerViewAdapter deliveredShipmentAdapter;
    /**
     * Index sent with each request; reset to 0 when the view is built and then set to whatever
     * onPage last received.
     */
    private int lastIndex;
    /**
     * Stays 1 unless the arguments carry a column count.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    public static DeliveredShipmentFragment newInstance(int columnCount) {
        DeliveredShipmentFragment fragment = new DeliveredShipmentFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deliveredshipment_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Created once with an empty list; rows arrive only through onResponse.
            if (deliveredShipmentAdapter == null) {
                deliveredShipmentAdapter = new DeliveredShipmentRecyclerViewAdapter(
                        new ArrayList<ShipperJob>(), new OnListFragmentInteractionListener() {
                    @Override
                    public void onListFragmentInteraction(ShipperJob job) {
                        Bundle args = new Bundle();
                        args.putString("shipper_job", ModelUtil.serialize(job));
                        setForceLogout(false);
                        NavigationUtil.openActivity(getActivity(), DeliveredDetailsActivity.class, args, "rtp_to_cp", false);
                    }
                });
            }
            recyclerView.setAdapter(deliveredShipmentAdapter);

            // Registers this fragment as the page listener, so the delegate's onPage and
            // onDonePaging calls drive further loading.
            new PagingDelegate.Builder(deliveredShipmentAdapter)
                    .attachTo(recyclerView)
                    .listenWith(this)
                    .build();

            // A rebuilt view, such as on a return from the back stack, keeps the adapter, so its
            // rows are dropped and the list reloads from the first page.
            lastIndex = 0;
            deliveredShipmentAdapter.clearAll();
            retrievePendingShipment();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Drops the listener reference when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Each request asks for 10 jobs starting at lastIndex, with last shipment id fixed at 0 and
     * type 1, for the driver id held in the stored user.
     */
    private String getOngoingJson() {
        OngoingShipmentsInput input = new OngoingShipmentsInput();
        input.setLastShipmentId(0L);
        input.setType(1);
        input.setIndex(lastIndex);
        input.setCount(10);
        input.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(input);
    }

    /**
     * The progress dialog shown here is closed by whichever callback Volley invokes; if building
     * or queueing the request throws, it is closed here and the exception goes to checkAndThrow
     * instead.
     */
    private void retrievePendingShipment() {
        try {
            showCustomProgress();
            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
            // This fragment is both the success and the error listener, and GsonRequest is given
            // OngoingShipmentsOutput as the type to parse into.
            requestQueue.add(new GsonRequest<OngoingShipmentsOutput>("https://api.example/pbb/drivr/retrievechshipments",
                    Request.Method.POST, OngoingShipmentsOutput.class, new ArrayMap<String, String>(), getOngoingJson(),
                    this, this));
        } catch (Exception e) {
            dismissCustomProgress();
            checkAndThrow(e, "Pending Shipments");
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissCustomProgress();
        checkAndThrow(volleyError, "Pending Shipments");
    }

    /**
     * Any response code other than "1000" becomes an AppException with the server's errors and is
     * reported through checkAndThrow. A null or empty job list adds nothing, and jobs are appended
     * rather than replacing rows, so pages build up in order of arrival.
     */
    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try {
            OngoingShipmentsOutput objOutput = (OngoingShipmentsOutput) response;
            String responseCode = objOutput.getResponseCode();
            if (!responseCode.equalsIgnoreCase("1000")) {
                throw new AppException(objOutput.getErrors());
            }
            if (objOutput.getJobs() != null && objOutput.getJobs().size() > 0) {
                deliveredShipmentAdapter.addAll(objOutput.getJobs());
            }
        } catch (AppException appException) {
            checkAndThrow(appException, "Delivered Shipments");
        }
    }

    /**
     * Storing the index before the request matters because getOngoingJson reads lastIndex when it
     * builds the body.
     */
    @Override
    public void onPage(int index) {
        lastIndex = index;
        retrievePendingShipment();
    }

    /**
     * Nothing happens once paging ends.
     */
    @Override
    public void onDonePaging() {

    }
}
