/*
 * Shows a paged list of unassigned shipment jobs for the carrier id saved in preferences and lets
 * the driver punch in on them. onActivityCreated sets up the adapter and PagingDelegate and
 * fetches the first page with a Volley POST. onResponse stores the total count and appends the
 * page's jobs, and onPage asks for more pages while fewer rows than that total are loaded. A
 * punch-in starts either from a row tap, which opens a confirmation dialog and, on RESULT_OK,
 * sends the stored id, or from the punch-in button, which sends every selected job. lastIndex,
 * count and sIds are the state these callbacks share, and a punch-in response with jobs opens
 * LaunchActivity.
 */
package in.parsel.pvr.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnPunchInInteractionListener;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.PISRequest;
import in.parsel.pvr.model.input.UJRequest;
import in.parsel.pvr.model.output.PIOResponse;
import in.parsel.pvr.model.output.UJResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.adapters.PunchInRecyclerViewAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.ui.customcontrolls.PagingDelegate;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class UnassignedShipmentFragment extends BaseFragment implements Response.Listener, Response.ErrorListener, AdapterView.OnItemClickListener, PagingDelegate.OnPageListener, View.OnClickListener, LaunchActivity.EventFire {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private OnPunchInInteractionListener mListener;
    private PunchInRecyclerViewAdapter punchInRecyclerViewAdapter;
    private List<ShipperJob> orders;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Button punchInButton;
    private Toolbar toolbar;
    private TextView txtErrorValue;
    /**
     * Read from preferences in onActivityCreated. A value of zero or less is treated as no carrier
     * set: refresh is disabled and a message is shown instead of the list.
     */
    private long carrierId;
    private ShipperJob shipperJob;
    /**
     * Ids waiting for confirmation. They are set just before confirmPunchIn and read when the
     * dialog returns in onActivityResult.
     */
    private List<Long> sIds;
    /**
     * lastIndex is the row offset sent with the next request, the number of rows already loaded.
     * count is the total from the last list response, and paging requests more only while
     * lastIndex < count.
     */
    private int lastIndex, count;
    private int mColumnCount = 1;
    private SwipeRefreshLayout mSwipeRefereshLayout;

    /**
     * The column count goes into the arguments Bundle so that onCreate can read it back, including
     * when the fragment is recreated.
     */
    public static UnassignedShipmentFragment newInstance(int columnCount) {
        UnassignedShipmentFragment fragment = new UnassignedShipmentFragment();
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
        View view = inflater.inflate(R.layout.fragment_unassignedshipment_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        punchInButton = (Button) view.findViewById(R.id.btnPunchIn);
        txtErrorValue = (TextView) view.findViewById(R.id.txtErrorValue);
        punchInButton.setVisibility(View.GONE);
        mSwipeRefereshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read again each time the activity is created, so a carrier changed in settings takes
        // effect when the page is reloaded.
        carrierId = SharedPreferenceUtil.getCarrierIdFromPrefs();
        // The adapter is created once and kept when the view is rebuilt. Its rows are reloaded
        // from the first page below.
        if (punchInRecyclerViewAdapter == null) {
            // A tapped job becomes the single id to punch in, and the confirmation dialog asks
            // first. A null item only shows a toast.
            punchInRecyclerViewAdapter = new PunchInRecyclerViewAdapter(new ArrayList<ShipperJob>(), new OnPunchInInteractionListener() {
                @Override
                public void OnPunchInInteraction(ShipperJob item) {
                    shipperJob = item;
                    if (item != null) {
                        sIds = new ArrayList<>();
                        sIds.add(item.getShipment().getShipmentId());
                        confirmPunchIn();
                    } else {
                        Toast.makeText(getActivity(), "Cannot punch in this shipment", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }

        // The adapter is set before PagingDelegate attaches, because PagingDelegate is built
        // around this same adapter.
        recyclerView.setAdapter(punchInRecyclerViewAdapter);
        new PagingDelegate.Builder(punchInRecyclerViewAdapter)
                .attachTo(recyclerView)
                .listenWith(this).build();

        if (carrierId > 0) {
            mSwipeRefereshLayout.setEnabled(true);
            txtErrorValue.setVisibility(View.GONE);
            // lastIndex, count and the rows are all reset before the first request. The response
            // then appends to an empty list, and onPage cannot fire a request against a stale
            // total.
            lastIndex = 0;
            punchInRecyclerViewAdapter.clearAll();
            count = 0;
            callPunchService();
        } else {
            mSwipeRefereshLayout.setEnabled(false);
            txtErrorValue.setVisibility(View.VISIBLE);
            txtErrorValue.setText("Please set the default carrier via settings menu and reload the page");
        }
    }

    /**
     * Shows an error dialog with the given title and message, started with request code 1908,
     * which onActivityResult has no case for.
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
        mListener = null;
    }

    /**
     * Wires the punch-in button to onClick and pull-to-refresh to a full reload from the first
     * page.
     */
    @Override
    protected void subscribeEvents() {
        punchInButton.setOnClickListener(this);
        mSwipeRefereshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset matches onActivityCreated, but it uses the cached carrierId rather
                // than reading preferences again.
                lastIndex = 0;
                if (punchInRecyclerViewAdapter != null)
                    punchInRecyclerViewAdapter.clearAll();
                count = 0;
                if (carrierId > 0) {
                    mSwipeRefereshLayout.setEnabled(true);
                    txtErrorValue.setVisibility(View.GONE);
                    callPunchService();
                } else {
                    mSwipeRefereshLayout.setEnabled(false);
                    txtErrorValue.setVisibility(View.VISIBLE);
                    txtErrorValue.setText("Please set the default carrier via settings menu and reload the page");
                }
                // The swipe spinner stops right after the request is queued, not when the response
                // arrives. The custom progress shown by callPunchService covers the wait.
                refreshItems();
            }
        });
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefereshLayout.setRefreshing(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPunchIn:
                punchIn();
        }
    }


    /**
     * Collects the shipment ids of every job marked selected in the adapter. For example, five
     * rows with two selected give a list of two ids, and none selected only shows a toast.
     */
    private void punchIn() {
        List<Long> shipmentIds = new ArrayList<>();
        for (ShipperJob job : punchInRecyclerViewAdapter.getShipperJobs()) {
            if (job.isSelected()) {
                shipmentIds.add(job.getShipment().getShipmentId());
            }
        }
        if (shipmentIds.size() > 0)
            callPunchService(shipmentIds);
        else
            Toast.makeText(getActivity(), "Items not checked", Toast.LENGTH_SHORT).show();

    }


    /**
     * Sends the punch-in with service code 28, which processOutput matches to handle the result. A
     * null or empty list only shows a toast, and a failure while building the input dismisses the
     * progress before reporting.
     */
    private void callPunchService(List<Long> shipmentIds) {
        try {
            if (shipmentIds != null && shipmentIds.size() > 0) {
                showCustomProgress();
                executeService(28, true, getPunchInInput(shipmentIds));
            } else {
                Toast.makeText(getActivity(), "Orders empty", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            dismissCustomProgress();
            checkAndThrow(ex, "Punch In");
        }
    }



    /**
     * Dispatches service results by code. Only code 28, the punch-in, is handled here.
     */
    @Override
    public void processOutput(ServiceResponse response, int serviceCode) {
        switch (serviceCode) {
            case 28:
                try {
                    processPunchInOutput(response);
                } catch (Exception ex) {
                    checkAndThrow(ex, "Punch In");
                }
                break;
        }
    }

    /**
     * Only a response code of "1000" continues. Any other code throws an AppException carrying the
     * server errors, which processOutput passes to checkAndThrow.
     */
    private void processPunchInOutput(ServiceResponse response)
            throws AppException {

        dismissCustomProgress();
        PIOResponse pioResponse = ModelUtil.deserialize(response.getOutput(), PIOResponse.class);
        if (pioResponse.getResponseCode().equalsIgnoreCase("1000")) {
            if (pioResponse.getJobs() != null && pioResponse.getJobs().size() > 0) {
                this.setForceLogout(false);
                NavigationUtil.openActivity(getActivity(),
                        LaunchActivity.class, null, "punch_in");
            } else {
                Toast.makeText(getActivity(), "Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
            }
        } else
            throw new AppException(pioResponse.getErrors());
    }


    /**
     * Builds a POST input with the login flag set, carrying the JSON from the overload below.
     */
    private ServiceInput getPunchInInput(List<Long> shipmentIds) {
        ServiceInput si = new ServiceInput();
        si.setInput(getPunchInInputJson(shipmentIds));
        si.setMethod(ServiceInput.POST);
        si.setUrl("https://api.courier.example/pbb/drivr/punchinshipment");
        si.setLogin(true);
        return si;
    }

    /**
     * The driver id comes from the user stored in preferences, paired with the chosen shipment
     * ids.
     */
    private String getPunchInInputJson(List<Long> shipmentIds) {
        PISRequest pisRequest = new PISRequest();
        pisRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        pisRequest.setsIds(shipmentIds);
        return ModelUtil.serialize(pisRequest);
    }

    /**
     * Network errors from the list request end here, so the progress opened by callPunchService is
     * dismissed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissCustomProgress();
        checkAndThrow(error, "Punch In");
    }

    /**
     * Handles both response types. The PIOResponse branch follows the same steps as
     * processPunchInOutput, while the UJResponse branch appends a page of the list.
     */
    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try {
            if (response instanceof PIOResponse) {
                PIOResponse pioResponse = (PIOResponse) response;
                if (pioResponse.getResponseCode().equalsIgnoreCase("1000")) {

                    if (pioResponse.getJobs() != null && pioResponse.getJobs().size() > 0) {
                        this.setForceLogout(false);
                        NavigationUtil.openActivity(getActivity(),
                                LaunchActivity.class, null, "punch_in");
                    } else {
                        Toast.makeText(getActivity(), "Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    throw new AppException(pioResponse.getErrors());
                }
            } else if (response instanceof UJResponse) {
                UJResponse ujResponse = (UJResponse) response;
                if (ujResponse.getResponseCode().equalsIgnoreCase("1000")) {
                    this.setForceLogout(false);
                    // count is replaced on each page response and bounds the paging in onPage. The
                    // punch-in button shows only when the total is above one: a count of 1 hides
                    // it, and a count of 5 shows it.
                    count = ujResponse.getCount();
                    if (ujResponse.getCount() > 1)
                        punchInButton.setVisibility(View.VISIBLE);
                    else
                        punchInButton.setVisibility(View.GONE);
                    if (ujResponse.getJobs() != null && ujResponse.getJobs().size() > 0) {
                        // Jobs are appended, not replaced, so pages build up. Only a reset from
                        // onActivityCreated or refresh clears them.
                        punchInRecyclerViewAdapter.addAll(ujResponse.getJobs());
                    }
                } else {
                    throw new AppException(ujResponse.getErrors());
                }
            }
        } catch (Exception ex) {
            // AppExceptions thrown for codes other than "1000" above are caught here as well,
            // along with any other failure.
            checkAndThrow(ex, "Punch In");
        }
    }

    @Override
    public void onLocationChange(Location location) {

    }

    @Override
    protected void applyDefaults() {

    }

    /**
     * Same flow as the adapter's row listener, but this path does not record the job in
     * shipperJob.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShipperJob shipmentOrder = (ShipperJob) parent.getItemAtPosition(position);
        if (shipmentOrder != null) {
            sIds = new ArrayList<>();
            sIds.add(shipmentOrder.getShipment().getShipmentId());
            confirmPunchIn();
        } else {
            Toast.makeText(getActivity(), "Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Request code 3 links this dialog to the case in onActivityResult that sends sIds.
     */
    private void confirmPunchIn() {
        Intent in = new Intent(getActivity(), ConfirmationDialogActivity.class);
        in.putExtra("title", getString(R.string.PunchIn));
        in.putExtra("msg", getString(R.string.punchAlert));
        in.putExtra("title_image", 2);
        in.setAction("drop_package");
        this.setForceLogout(false);
        startActivityForResult(in, 3);
    }


    @Override
    public void onDonePaging() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 3:
                // -1 is Activity.RESULT_OK
                if (-1 == resultCode) {
                    // Sends whatever sIds the most recent row tap stored. If none was stored, the
                    // overload finds the list null and only shows the "Orders empty" toast.
                    callPunchService(sIds);
                }
                break;
        }
    }

    /**
     * Requests one page of unassigned jobs as a POST with an empty header map and a JSON body.
     * This fragment receives both success and error callbacks.
     */
    private void callPunchService() {
        try {
            showCustomProgress();
            RequestQueue mQueue = VolleySingleton.getInstance().getRequestQueue();
            String url = "https://api.courier.example/pbb/drivr/unassignedjobs";
            GsonRequest<UJResponse> gsonObjRequest = new GsonRequest<UJResponse>(url, Request.Method.POST,
                    UJResponse.class, new ArrayMap<String, String>(), getPunchInInputJson(), this, this);
            mQueue.add(gsonObjRequest);
        } catch (Exception ex) {
            dismissCustomProgress();
            checkAndThrow(ex, "Punch In");
        }
    }

    /**
     * Builds the list request from the saved carrier id and the current lastIndex, so lastIndex
     * must be set before callPunchService runs.
     */
    private String getPunchInInputJson() {
        UJRequest ujRequest = new UJRequest();
        ujRequest.setCarrierId(carrierId);
        ujRequest.setIndex(lastIndex);
        // Page size. The index sent above is the row offset from PagingDelegate, the number of rows
        // already loaded.
        ujRequest.setCount(30);
        return ModelUtil.serialize(ujRequest);
    }

    @Override
    public void onPage(int loaded) {
        // The number of rows already loaded is stored even when no request follows. Before the
        // first response, count is 0, so paging triggers nothing.
        lastIndex = loaded;
        if (lastIndex < count)
            callPunchService();
    }
}
