/*
 * Shows the loads of one shipper job, which arrives as JSON, in a list under the shipment id,
 * order number and order id. applyDefault decodes the job, fills the header and then picks where
 * the loads come from. With a group id it posts a loads request under request code 41, and that
 * response travels through processOutput and processLoadsOutput into the adapter. Without a group
 * id it flattens the loads already carried by the shipment's destinations. The views set in
 * prepareControls, the adapter and shipperJob are shared state that these steps rely on.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.LoadsRequest;
import in.parsel.pvr.model.output.LoadsResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.ViewPickUpDropListAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.List;

public class ViewPickUpDropLoadsActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private ViewPickUpDropListAdapter loadsAdapter;

    /**
     * Decoded from the "shipper_job" extra in applyDefault; it stays null when that extra is
     * empty, and then no loads are loaded from either source.
     */
    private ShipperJob shipperJob;

    TextView txtShipmentId;

    TextView txtOrderId;

    TextView txtOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pick_up_drop_loads);
    }

    @Override
    protected void prepareControls() {

        recyclerView = findViewById(R.id.loadRV);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtShipmentId = findViewById(R.id.txtShipmentId);
        txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtOrderId = findViewById(R.id.txtOrderId);
        txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtOrderNo = findViewById(R.id.txtOrderNo);
        txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));

    }

    @Override
    protected void subscribeEvents() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void getLoads() {

        try {

            // Progress shown here is dismissed in the catch below if the call cannot start, or
            // otherwise at the start of processLoadsOutput.
            showProgress(this, "", "");

            // 41 is the request code for the loads call
            executeService(41, true, getLoadsInput());

        } catch (Exception e) {

            // Hiding progress before checkAndThrow keeps the spinner from staying up when the
            // request fails to start.
            dismissProgress();

            checkAndThrow(e, "Loads");

        }

    }

    private ServiceInput getLoadsInput() {
        ServiceInput input = new ServiceInput();
        input.setUrl("https://live.logistics.example/pbb/adm/getloads");
        input.setMethod(ServiceInput.POST);
        input.setInput(getLoadsJson());
        return input;
    }

    private String getLoadsJson() {
        LoadsRequest loadsRequest = new LoadsRequest();
        // Needs shipperJob to be non-null, which applyDefault checks before it reaches getLoads.
        loadsRequest.setGroupId(shipperJob.getShipment().getGrpId());
        return ModelUtil.serialize(loadsRequest);
    }

    private void processLoadsOutput(ServiceResponse response) throws AppException {

        dismissProgress();

        LoadsResponse loadsResponse = ModelUtil.deserialize(response.getOutput(), LoadsResponse.class);

        // The code "1000" marks success and is matched ignoring case; any other code turns the
        // response's errors into an AppException, which processOutput passes to checkAndThrow.
        if (loadsResponse.getResponseCode().equalsIgnoreCase("1000")) {
            if (loadsResponse.getPickLoads() != null && loadsResponse.getPickLoads().size() > 0) {
                populateLoadList(loadsResponse.getPickLoads());
            } else {
                // A null or empty pick list closes the screen instead of showing an empty list.
                onBackPressed();
            }
        } else {
            throw new AppException(loadsResponse.getErrors());
        }

    }

    private void populateLoadList(List<Load> loads) {
        // Does nothing until applyDefault has created the adapter; the list is replaced, not
        // appended to.
        if (loadsAdapter != null) {
            loadsAdapter.clearAll();
            loadsAdapter.addAll(loads);
            loadsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void applyDefault() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pick Up Orders");

        try {

            // If "navigation_info" is missing, getBundleExtra returns null, so the next line
            // throws and the catch at the end only prints the stack trace.
            Bundle bundle = getIntent().getBundleExtra("navigation_info");

            String shipJob = bundle.getString("shipper_job");

            if (!PVRUtil.isEmptyString(shipJob)) {

                shipperJob = ModelUtil.deserialize(shipJob, ShipperJob.class);

                txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));

                // A blank order number or order id is shown as "N/A".
                if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber())) txtOrderNo.setText("N/A");
                else txtOrderNo.setText(shipperJob.getShipment().getOrderNumber());

                if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId())) txtOrderId.setText("N/A");
                else txtOrderId.setText(shipperJob.getShipment().getOrderId());

            }

            // An existing adapter is reused, so calling applyDefault again keeps a single adapter
            // instance.
            if (loadsAdapter == null) loadsAdapter = new ViewPickUpDropListAdapter(new ArrayList<>());

            recyclerView.setAdapter(loadsAdapter);

            if(shipperJob != null) {

                // Without a group id the loads come from the shipment's destinations
                if (PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId()))  {
                    getLoadList();
                } else {
                    getLoads();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void processOutput(ServiceResponse response, int requestCode) {

        // Only responses tagged 41, as sent by getLoads, are handled here; other request codes are
        // ignored.
        if (requestCode == 41) {

            try {
                processLoadsOutput(response);
            } catch (Exception e) {
                dismissProgress();
                checkAndThrow(e, "INFI BEAM");
            }

        }

    }

    private void getLoadList() {

        if(shipperJob != null && shipperJob.getShipment().getDest() != null) {
            List<Load> loadList = new ArrayList<>();

            // Loads are gathered in destination order; for example, two destinations holding 2 and
            // 3 loads give 5 rows, and the first two come from the first destination.
            for (AddressLoad addressLoad : shipperJob.getShipment().getDest()) {
                for (Load load : addressLoad.getLoads()) {
                    loadList.add(load);
                }
            }

            if (loadsAdapter != null) {
                loadsAdapter.clearAll();
                loadsAdapter.notifyDataSetChanged();
                loadsAdapter.addAll(loadList);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Passes false to setForceLogout before finishing; the toolbar arrow and the empty-result
        // path both end here.
        setForceLogout(false);
        finish();
    }

}
