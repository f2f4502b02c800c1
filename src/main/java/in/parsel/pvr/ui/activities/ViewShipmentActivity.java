/*
 * Lists the orders, as shipper jobs, that belong to a group whose id arrives in the
 * "navigation_info" extras. applyDefault attaches the adapter. When the group id is non-empty,
 * retrieveShipmentList posts that id under request code 42. processOutput routes the response to
 * processShipmentRetrieve, which either fills the adapter or opens an error dialog when no jobs
 * come back. groupId and the adapter are the state these steps share.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.InfiOrdersInput;
import in.parsel.pvr.model.output.InfiOrdersOutput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.ViewShipmentListAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.List;

public class ViewShipmentActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private ViewShipmentListAdapter viewShipmentListAdapter;

    /**
     * Read from the "group_id" extra in applyDefault; a missing or empty value means no request is
     * sent and the list stays empty.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_shipment);
    }

    @Override
    protected void prepareControls() {

        recyclerView = findViewById(R.id.loadRV);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }

    @Override
    protected void applyDefault() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Orders");

        try {

            // A missing bundle makes the next line throw, which the catch below only prints,
            // leaving the adapter unattached.
            Bundle bundle = getIntent().getBundleExtra("navigation_info");

            groupId = bundle.getString("group_id");

            // An existing adapter is reused, so a repeated applyDefault keeps one adapter
            // instance.
            if (viewShipmentListAdapter == null) viewShipmentListAdapter = new ViewShipmentListAdapter(new ArrayList<>());

            recyclerView.setAdapter(viewShipmentListAdapter);

            if(!PVRUtil.isEmptyString(groupId)) retrieveShipmentList();

        } catch (Exception e) {
            e.printStackTrace();
        }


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

    private void retrieveShipmentList() {
        try {

            // Progress shown here is hidden in the catch if the call cannot start, or on the first
            // line of processShipmentRetrieve once a response arrives.
            showProgress(true);
            // 42 is the request code for the group shipments call
            executeService(42, true, getRetrieveParcelInput());

        } catch (Exception e) {

            showProgress(false);

            checkAndThrow(e, "Shipments");
        }
    }

    private ServiceInput getRetrieveParcelInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.logistics.example/pbb/adm/getgroupshipments");
        input.setInput(getRetrieveParcelJSON());
        return input;
    }

    private String getRetrieveParcelJSON() {
        InfiOrdersInput infiOrdersInput = new InfiOrdersInput();
        infiOrdersInput.setGroupId(groupId);
        return ModelUtil.serialize(infiOrdersInput);
    }

    @Override
    public void processOutput(ServiceResponse response, int requestCode) {

        // Only request code 42, as sent by retrieveShipmentList, is handled. An AppException from
        // a non-success code, or a parse failure, goes to checkAndThrow, and progress has already
        // been hidden by that point.
        if (requestCode == 42) {

            try {
                processShipmentRetrieve(response);
            } catch (Exception e) {
                checkAndThrow(e, "Shipments");
            }

        }

    }

    private void processShipmentRetrieve(ServiceResponse response) throws AppException {

        showProgress(false);

        InfiOrdersOutput infiOrdersOutput = ModelUtil.deserialize(response.getOutput(), InfiOrdersOutput.class);

        // Here "1000" is matched with case-sensitive equals. A null or empty job list still counts
        // as success, but it opens a "Not Available" dialog instead of showing an empty list.
        if (infiOrdersOutput.getResponseCode().equals("1000")) {
            if (infiOrdersOutput.getJobs() != null && infiOrdersOutput.getJobs().size() > 0) {
                populateShipmentList(infiOrdersOutput.getJobs());
            } else {
                callErrorDialog("Orders", "Not Available");
            }
        } else {
            throw new AppException(infiOrdersOutput.getErrors());
        }

    }

    private void callErrorDialog(String title, String message) {
        Intent appIntent = new Intent(this, ErrorDialogActivity.class);
        appIntent.putExtra("msg", message);
        appIntent.putExtra("title", title);
        // The dialog gets its text through the "msg" and "title" extras and is started for a
        // result under code 1909.
        startActivityForResult(appIntent, 1909);
    }

    private void populateShipmentList(List<ShipperJob> shipperJobList) {
        // Does nothing until applyDefault creates the adapter; each successful response replaces
        // the list instead of appending to it.
        if (viewShipmentListAdapter != null) {
            viewShipmentListAdapter.clearAll();
            viewShipmentListAdapter.addAll(shipperJobList);
            viewShipmentListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Passes false to setForceLogout before finishing; the toolbar arrow also ends here.
        setForceLogout(false);
        finish();
    }

}
