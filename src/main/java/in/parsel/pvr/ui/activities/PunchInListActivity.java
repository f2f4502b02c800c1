/*
 * Shows one carrier's unassigned jobs in a paged list and punches the driver in on chosen
 * shipments. applyDefault reads the carrier id, sets up the adapter and a PagingDelegate, and
 * loads the first page. Each onPage call stores the index and posts another unassigned-jobs
 * request, and onResponse appends the returned jobs to the adapter. The button sends every
 * selected row in one request. A single row tap stores that row's id in the sIds field and asks
 * for confirmation through ConfirmationDialogActivity, whose OK result sends that list. Punch in
 * goes out through executeService with id 28 and comes back in processOutput.
 */
package in.parsel.pvr.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnPunchInInteractionListener;
import in.parsel.pvr.api.OnPunchInListener;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.PISRequest;
import in.parsel.pvr.model.input.UJRequest;
import in.parsel.pvr.model.output.PIOResponse;
import in.parsel.pvr.model.output.UJResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.PunchInRecyclerViewAdapter;
import in.parsel.pvr.ui.customcontrolls.PagingDelegate;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class PunchInListActivity extends BaseAppCompactActivity implements View.OnClickListener,Response.Listener,Response.ErrorListener, AdapterView.OnItemClickListener,OnPunchInListener,PagingDelegate.OnPageListener {

    /**
     * Start index sent with the next unassigned-jobs request. It is 0 for the first page and is
     * then set by onPage.
     */
    private int lastIndex;

    private List<ShipperJob> orders;

    private Toolbar toolbar;

    private Button punchInButton;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager mLayoutManager;

    private PunchInRecyclerViewAdapter punchInRecyclerViewAdapter;

    private OnPunchInInteractionListener mListener;

    private long carrierId;

    private ShipperJob shipperJob;

    /**
     * Holds the one shipment id from the latest row tap until the confirmation result arrives. It
     * is kept apart from the local list built in punchIn.
     */
    private List<Long> sIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_in_list);
    }

    @Override
    protected void prepareControls() {
        recyclerView = (RecyclerView)findViewById(R.id.orderRV);
        mLayoutManager = new LinearLayoutManager(PunchInListActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);

        punchInButton = (Button)findViewById(R.id.btnPunchIn);
        toolbar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void applyDefault() {
        // These calls rely on prepareControls having already set the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Orders");
        try {
            Bundle navInfo = getIntent().getBundleExtra("navigation_info");
             // The carrier id comes from the navigation_info extras under carrier_id, the key
             // PunchInActivity writes.
             carrierId = navInfo.getLong("carrier_id");
             UJResponse ujResponse = ModelUtil.deserialize(navInfo.getString("orders"),UJResponse.class);

            // The adapter is created only once and starts empty. Its rows come only from the paged
            // requests.
            if(punchInRecyclerViewAdapter == null){
                punchInRecyclerViewAdapter = new PunchInRecyclerViewAdapter(new ArrayList<ShipperJob>(),new OnPunchInInteractionListener() {
                    @Override
                    public void OnPunchInInteraction(ShipperJob item) {
                        // Same single-shipment path as both onItemClick methods: store one id,
                        // then ask for confirmation.
                        shipperJob = item;
                        if(shipperJob!=null) {
                            sIds = new ArrayList<>();
                            sIds.add(item.getShipment().getShipmentId());
                            confirmPunchIn();
                        }else{
                            Toast.makeText(PunchInListActivity.this,"Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            recyclerView.setAdapter(punchInRecyclerViewAdapter);

            PagingDelegate pagingDelegate = new PagingDelegate.Builder(punchInRecyclerViewAdapter)
            .attachTo(recyclerView)
            .listenWith(this)
            .build();
            // Loads the first page for this carrier with index 0. An exception during setup is
            // only printed.
            callPunchService();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void subscribeEvents() {
        punchInButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPunchIn:
                punchIn();
            break;
            default:
                break;
        }
    }

    private void punchIn() {
        // This local list shadows the sIds field, so sending the selected rows leaves the
        // confirmation list untouched. For example, three rows with two selected send two ids in
        // one request.
        List<Long> sIds = new ArrayList<>();
        List<ShipperJob> shipperJobs = punchInRecyclerViewAdapter.getShipperJobs();
        for (ShipperJob shipperJob:shipperJobs) {
            if(shipperJob.isSelected()) {
                sIds.add(shipperJob.getShipment().getShipmentId());
            }
        }
        if(sIds.size()>0) {
                callPunchService(sIds);
        }else{
            Toast.makeText(PunchInListActivity.this,"Items not checked", Toast.LENGTH_SHORT).show();
        }
    }

    private void callPunchService(List<Long> sIds){
        try{
            // A null or empty list shows a toast and sends nothing.
            if(sIds!=null && sIds.size()>0) {
                showProgress(PunchInListActivity.this, "", "");
                executeService(28, true, getPunchInInput(sIds));
            }else{
                Toast.makeText(PunchInListActivity.this,"Orders empty", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            dismissProgress();
            checkAndThrow(e, "Punch In");
        }
    }

    @Override
    public void processOutput(ServiceResponse response, int serviceId) {
        // Only id 28 is handled. Failures go to checkAndThrow with the label Punch In.
        switch (serviceId) {
            case 28:
                try {
                    processLoginOutput(response);
                } catch (Exception e) {
                    checkAndThrow(e, "Punch In");
                }
                break;
            default:
                break;
        }
    }

    private void processLoginOutput(ServiceResponse response) throws AppException {
        dismissProgress();
        String output = response.getOutput();
        PIOResponse processResponse = ModelUtil.deserialize(output, PIOResponse.class);
        // Code 1000 with at least one job opens LaunchActivity. Code 1000 with null or empty jobs
        // shows a toast. Any other code throws AppException, which processOutput catches.
        if (processResponse.getResponseCode().equalsIgnoreCase("1000")) {
            if(processResponse.getJobs()==null ||  processResponse.getJobs().size() <= 0){
                Toast.makeText(PunchInListActivity.this, "Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
            }else {
                setForceLogout(false);
                NavigationUtil.openActivity(PunchInListActivity.this, LaunchActivity.class, null, "punch_in");
            }
        } else {
            throw new AppException(processResponse.getErrors());
        }
    }

    private ServiceInput getPunchInInput(List<Long> sIds) {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setInput(getPunchInInputJson(sIds));
        serviceInput.setMethod(ServiceInput.POST);
        // Both punch-in paths, checked rows and a confirmed single tap, build their request here.
        serviceInput.setUrl("https://live.courier.example/pbb/drivr/punchinshipment");
        serviceInput.setLogin(true);
        return serviceInput;
    }

    private String getPunchInInputJson(List<Long> sIds) {
        PISRequest request = new PISRequest();
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        request.setsIds(sIds);
        return ModelUtil.serialize(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        checkAndThrow(error, "Punch In");
    }

    @Override
    public void onResponse(Object response) {
        // Progress is dismissed before either reply type is handled.
        dismissProgress();
        try{
            if(response instanceof PIOResponse) {
                PIOResponse processResponse = (PIOResponse) response;
                if (processResponse.getResponseCode().equalsIgnoreCase("1000")) {
                    if (processResponse.getJobs() == null || processResponse.getJobs().size() <= 0) {
                        Toast.makeText(PunchInListActivity.this, "Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
                    } else {
                        setForceLogout(false);
                        NavigationUtil.openActivity(PunchInListActivity.this, LaunchActivity.class, null, "punch_in");
                    }
                } else {
                    throw new AppException(processResponse.getErrors());
                }
            }else if(response instanceof UJResponse){
                UJResponse ujResponse = (UJResponse)response;
                if (ujResponse.getResponseCode().equalsIgnoreCase("1000")) {
                    setForceLogout(false);
                    if (ujResponse.getJobs() != null && ujResponse.getJobs().size() > 0) {
                        // The title shows the server's total count, not the rows loaded so far.
                        // For example, a count of 45 gives Orders (45) even after only 20 rows
                        // have loaded.
                        getSupportActionBar().setTitle("Orders "+"("+ujResponse.getCount()+")");
                        // Each page is appended, so the list grows page by page. A 1000 reply with
                        // no jobs leaves the list and title unchanged.
                        punchInRecyclerViewAdapter.addAll(ujResponse.getJobs());
                    }
                } else {
                    throw new AppException(ujResponse.getErrors());
                }
            }
        } catch (Exception ex) {
            checkAndThrow(ex, "Punch In");
        }
    }

    @Override
    public void onBackPressed() {
        setForceLogout(false);
        finish();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the AdapterView that sent the click, not from the recycler
        // adapter.
        ShipperJob shipperJob = (ShipperJob)parent.getItemAtPosition(position);
        if(shipperJob!=null) {
            sIds = new ArrayList<>();
            sIds.add(shipperJob.getShipment().getShipmentId());
            confirmPunchIn();
        }else{
            Toast.makeText(PunchInListActivity.this,"Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 3 is the one onActivityResult accepts. The title, message, image number 2 and
     * action are passed as extras to the dialog.
     */
    private void confirmPunchIn() {
        Intent settings = new Intent(PunchInListActivity.this, ConfirmationDialogActivity.class);
        settings.putExtra("title", getString(R.string.PunchIn));
        settings.putExtra("msg", getString(R.string.punchAlert));
        settings.putExtra("title_image", 2);
        settings.setAction("drop_package");
        setForceLogout(false);
        startActivityForResult(settings, 3);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the confirmation sends the ids, namely the sIds field set by the
        // latest row tap.
        if ((3 == requestCode) && (Activity.RESULT_OK == resultCode)) {
            callPunchService(sIds);
        }
    }

    private void callPunchService(){
        try{
                // Progress shown here is dismissed in onResponse or onErrorResponse once the
                // Volley request finishes, or in the catch below.
                showProgress(PunchInListActivity.this, "", "");
                VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest("https://live.courier.example/pbb/drivr/unassignedjobs", Request.Method.POST, UJResponse.class, new ArrayMap<String, String>()
                        , getPunchInInputJson(), this, this));
        }catch (Exception e){
            dismissProgress();
            checkAndThrow(e, "Punch In");
        }
    }

    /**
     * Page size is fixed at 20 and the index comes from lastIndex. For example, onPage(20) sends
     * index 20 with count 20.
     */
    private String getPunchInInputJson(){
        UJRequest ujRequest = new UJRequest();
        ujRequest.setCarrierId(carrierId);
        ujRequest.setIndex(lastIndex);
        ujRequest.setCount(20);
        return ModelUtil.serialize(ujRequest);
    }

    @Override
    public void onItemClick(ShipperJob shipperJob) {
        if(shipperJob!=null) {
            sIds = new ArrayList<>();
            sIds.add(shipperJob.getShipment().getShipmentId());
            confirmPunchIn();
        }else{
            Toast.makeText(PunchInListActivity.this,"Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPage(int firstItemIndex) {
        // The index must be stored before the request is built, because getPunchInInputJson reads
        // lastIndex.
        lastIndex=firstItemIndex;
        callPunchService();
    }

    @Override
    public void onDonePaging() {

    }
}
