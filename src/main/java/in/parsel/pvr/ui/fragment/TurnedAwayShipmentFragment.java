/*
 * Loads one page of shipments for the signed-in driver and shows them in a vertical RecyclerView.
 * onCreateView inflates the list layout and, only when the list view is a RecyclerView, installs a
 * LinearLayoutManager and posts the request through the shared Volley queue. This fragment
 * receives both the response and the error. A successful, non-empty response sets a new
 * UnassignedShipmentRecyclerViewAdapter built from the returned jobs.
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
import in.parsel.pvr.model.input.OngoingShipmentsInput;
import in.parsel.pvr.model.output.OngoingShipmentsOutput;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

public class TurnedAwayShipmentFragment extends BaseFragment implements Response.Listener,
        Response.ErrorListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    private RecyclerView recyclerView;

    public TurnedAwayShipmentFragment() {
    }

    /**
     * Stores the column count in the arguments; onCreate reads it back into mColumnCount, which
     * otherwise stays 1.
     */
    @SuppressWarnings("unused")
    public static TurnedAwayShipmentFragment newInstance(int columnCount) {
        TurnedAwayShipmentFragment fragment = new TurnedAwayShipmentFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewA  = inflater.inflate(R.layout.fragment_unassignedshipment_list, container, false);
        View listView = viewA.findViewById(R.id.list);

        // check that application is of type recycler view
        if (listView instanceof RecyclerView) {

            Context context = viewA.getContext();
            recyclerView = (RecyclerView) listView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // The request is sent on every view creation, so a recreated view fetches again.
            retrievePendingShipment();
        }
        return viewA;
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
     * Asks for the first page: lastShipmentId 0, index 0, count 10, type 2, for the driver id from
     * preferences.
     */
    private String getOngoingJson(){

        OngoingShipmentsInput ongoingShipmentsInput = new OngoingShipmentsInput();
        ongoingShipmentsInput.setLastShipmentId(0L);
        ongoingShipmentsInput.setType(2);
        ongoingShipmentsInput.setIndex(0);
        ongoingShipmentsInput.setCount(10);
        ongoingShipmentsInput.setDriverId(PVRUtil.getUserFromPrefs().getUserId());

        return ModelUtil.serialize(ongoingShipmentsInput);
    }

    private void retrievePendingShipment(){

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();


        // No progress indicator is shown, and nothing here catches an exception raised while
        // building or enqueueing, so such an exception leaves onCreateView.
        GsonRequest<OngoingShipmentsOutput> request = new GsonRequest<OngoingShipmentsOutput>(
                "https://api.example/pbb/drivr/retrievechshipments",
                Request.Method.POST,
                OngoingShipmentsOutput.class,  new ArrayMap(),
                getOngoingJson(), this, this
        );

        queue.add(request);
    }

    @Override
    public void onResponse(Object response) {

        try{
            OngoingShipmentsOutput shipmentsOutput = (OngoingShipmentsOutput)response;
            // Code 1000, compared case-insensitively, is success; with no jobs, the current
            // adapter is left as it is. Other codes throw an AppException with the response
            // errors, and the catch below handles it. Only AppException is caught, so any other
            // exception leaves this method.
            if(shipmentsOutput.getResponseCode().equalsIgnoreCase("1000")){

                if(shipmentsOutput.getJobs()!=null && shipmentsOutput.getJobs().size() > 0){
                    // A new adapter is built for each response and receives mListener as it is;
                    // onDetach sets it to null.
                    recyclerView.setAdapter(new UnassignedShipmentRecyclerViewAdapter(shipmentsOutput.getJobs(),mListener));
                }
            }
            else{
                throw new AppException(shipmentsOutput.getErrors());
            }
        }catch(AppException e){
            checkAndThrow(e,"Ongoing Shipments");
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley failures go straight to checkAndThrow with the Ongoing Shipments label.
        checkAndThrow(error, "Ongoing Shipments");
    }
}
