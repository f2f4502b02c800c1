/*
 * Shows the loads for the first address of a shipper job and lets the driver mark that parcel as
 * collected. applyDefault rebuilds the job from the serialized "shipper_job" string inside the
 * "navigation_info" bundle. It stores the job in the shipperJob field and fills the list and
 * amount label from it. The button sends a POST under request id 13 that moves the shipment from
 * "RC" to "CP". processOutput routes the reply for id 13 to processCollectParcelOutput, which
 * picks the next screen. The views found in prepareControls are used by subscribeEvents and
 * applyDefault, so they must be looked up before either runs.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import in.parsel.pvr.R;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.UpdateShipmentStateInput;
import in.parsel.pvr.model.output.UpdateShipmentStateOutput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.LoadListAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.List;

public class CollectParcelActivity extends BaseAppCompactActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Set only in applyDefault; openShipmentDetails, getShipperJob and getCollectParcelInputJSON
     * all read its shipment, so they rely on the "shipper_job" extra having been non-empty.
     */
    private ShipperJob shipperJob;
    private ListView loadListView;
    private Button btnCP;
    private TextView txtAmountToGive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_parcel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collect_parcel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            openShipmentDetails();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openShipmentDetails() {

        Bundle extras = new Bundle();
        // Passes the job on under the same "shipper_job" and "navigation_info" keys this activity
        // reads, with request code 1009.
        extras.putString("shipper_job", ModelUtil.serialize(shipperJob));
        Intent intent = new Intent(this,ShipmentDetailsActivity.class);
        intent.putExtra("navigation_info", extras);
        startActivityForResult(intent,1009);
    }

    @Override
    protected void prepareControls() {
        loadListView = (ListView) findViewById(R.id.loadListview);
        btnCP = (Button) findViewById(R.id.btnCP);
        txtAmountToGive = (TextView) findViewById(R.id.txtAmountToGive);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void subscribeEvents() {

        loadListView.setOnItemClickListener(this);

        btnCP.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.titleCollectParsel));
        // The key pair matches the one written by openShipmentDetails, so the same bundle shape
        // travels between these screens.
        Bundle extras = getIntent().getBundleExtra("navigation_info");
        String str = extras.getString("shipper_job");
        if (!PVRUtil.isEmptyString(str)) {
            shipperJob = ModelUtil.deserialize(str, ShipperJob.class);

            // Only address index 0 is used; with loads present the list and the amount are shown,
            // for example amount 250 gives "Amount Rs250", otherwise only a toast appears and the
            // amount label is left untouched.
            if(shipperJob.getShipment().getAddress().get(0).getLoads() != null && shipperJob.getShipment().getAddress().get(0).getLoads().size() > 0) {
                LoadListAdapter listAdapter = new LoadListAdapter(this, android.R.layout.simple_list_item_1, shipperJob.getShipment().getAddress().get(0).getLoads());
                loadListView.setAdapter(listAdapter);
                txtAmountToGive.setText("Amount Rs" + shipperJob.getShipment().getAddress().get(0).getAmount());
            } else {
                Toast.makeText(this,"No Items found",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Load load = (Load) loadListView.getAdapter().getItem(position);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnCP:
                collectParcel();
                break;
        }
    }

    @Override
    public void processOutput(ServiceResponse oResponse, int requestId) {
        // Id 13 is the one collectParcel passes to executeService; replies for other ids fall
        // through unhandled.
        switch (requestId) {
            case 13:
                try {
                    processCollectParcelOutput(oResponse);
                } catch (Exception e) {
                    showProgress(false);
                    checkAndThrow(e, "Parcel Collect");
                }
                break;
        }
    }

    private void processCollectParcelOutput(ServiceResponse oResponse) throws AppException {

        showProgress(false);
        UpdateShipmentStateOutput stateOutput = ModelUtil.deserialize(oResponse.getOutput(), UpdateShipmentStateOutput.class);
        // "1000" is treated as success; any other code turns the reply's errors into an
        // AppException for processOutput to report.
        if (stateOutput.getResponseCode().equals("1000")) {

            // When getLast is 1, the updated job is matched from the returned list and sent to
            // RouteToPickUpActivity with status "ST". Otherwise control returns to LaunchActivity
            // with no extras.
            if (stateOutput.getLast() == 1) {

                ShipperJob shipperJob = getShipperJob(stateOutput.getJobs());
                Bundle extras = new Bundle();
                extras.putString("shipper_job", ModelUtil.serialize(shipperJob));
                extras.putString("status_code", "ST");
                setForceLogout(false);
                NavigationUtil.openActivity(this, RouteToPickUpActivity.class, extras, "shipment_list");
            } else {

                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "menu_to_shipment_list");
            }



        } else
            throw new AppException(stateOutput.getErrors());
    }

    /**
     * Matches on shipment id against the current field and returns the first hit; an empty list or
     * no match returns null.
     */
    private ShipperJob getShipperJob(List<ShipperJob> jobs) {

        for (ShipperJob job : jobs) {

            if (job.getShipment().getShipmentId() == shipperJob.getShipment().getShipmentId())
                return job;
        }
        return null;
    }


    /**
     * Progress is shown before the call and hidden again only if building or starting the request
     * throws, in which case the error is reported under "TRIP".
     */
    private void collectParcel() {

        try {

            showProgress(true);

            executeService(13, true, getCollectParcelInput());

        }catch (Exception e) {
            showProgress(false);
            checkAndThrow(e, "TRIP");
        }
    }

    private ServiceInput getCollectParcelInput() {

        ServiceInput sInput = new ServiceInput();
        sInput.setMethod(ServiceInput.POST);
        sInput.setUrl("https://live.courier.example/pbb/drivr/updateshipmentstate");
        sInput.setInput(getCollectParcelInputJSON());
        return sInput;
    }

    private String getCollectParcelInputJSON() {

        UpdateShipmentStateInput input = new UpdateShipmentStateInput();
        // The shipment id is copied only when positive; otherwise the input keeps its own default.
        if (shipperJob.getShipment().getShipmentId() > 0)
            input.setShipmentId(shipperJob.getShipment().getShipmentId());
        // The request carries the current state "RC" and the next state "CP".
        input.setCtState("RC");
        input.setNextState("CP");
        return ModelUtil.serialize(input);
    }
}
