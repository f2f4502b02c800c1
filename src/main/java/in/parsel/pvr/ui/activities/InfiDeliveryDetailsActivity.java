/*
 * Sets up the toolbar and an empty list adapter, then reads the shipment JSON from the launch
 * bundle and, when it is there, fills the views once. Each text view is set only when its source
 * data exists, so a missing field keeps what the layout shows. Delivered items are built from the
 * shipment's history and loaded into the adapter in one replace. Back and the toolbar's up arrow
 * both clear the forced-logout flag and finish.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.DeliveredItem;
import in.parsel.pvr.model.ShipmentHistory;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.CODListAdapter;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the details of a completed grocery (MM) shipment: ids, store and drop, times, bill and
 * amount collected, and the items delivered. The shipment is passed as JSON under "shipper_job"
 * inside the "navigation_info" bundle extra, by the shipment list and the delivered tab.
 */
public class InfiDeliveryDetailsActivity extends BaseAppCompactActivity
{
    /**
     * Assigned only when the extra holds JSON; populateUI is called only after that assignment.
     */
    private ShipperJob shipperJob;
    private Toolbar toolbar;
    private TextView txtShipmentId, txtOrderId, txtGroupId, txtStatus;
    private TextView txtPickLocation, txtDropLocation, txtPickTime, txtDropTime;
    private TextView txtTotalBill, txtTotalPaid;
    private RecyclerView recyclerView;
    private CODListAdapter codListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infi_delivery_details);
    }

    @Override
    protected void prepareControls()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtShipmentId = (TextView) findViewById(R.id.txtShipmentId);
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        txtGroupId = (TextView) findViewById(R.id.txtGroupId);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtPickLocation = (TextView) findViewById(R.id.txtPickLocation);
        txtDropLocation = (TextView) findViewById(R.id.txtDropLocation);
        txtPickTime = (TextView) findViewById(R.id.txtPickTime);
        txtDropTime = (TextView) findViewById(R.id.txtDropTime);
        txtTotalBill = (TextView) findViewById(R.id.txtTotalBill);
        txtTotalPaid = (TextView) findViewById(R.id.txtTotalPaid);
        recyclerView = (RecyclerView) findViewById(R.id.loadsRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void applyDefault()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("ORDER DETAILS");
        // Built once; a later applyDefault reuses the same adapter, and populateUI replaces its
        // rows.
        if (codListAdapter == null)
            codListAdapter = new CODListAdapter(new ArrayList<DeliveredItem>());
        recyclerView.setAdapter(codListAdapter);

        Bundle navigationInfo = getIntent().getBundleExtra("navigation_info");
        String strJson = navigationInfo == null ? null : navigationInfo.getString("shipper_job");
        // With no bundle, or an empty string, the screen keeps an empty list and the layout's own
        // texts.
        if (PVRUtil.isEmptyString(strJson))
            return;
        shipperJob = ModelUtil.deserialize(strJson, ShipperJob.class);
        populateUI();
    }

    private void populateUI()
    {
        txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));
        // Empty or missing order and group ids show as N/A.
        txtOrderId.setText(PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId()) ? "N/A" : shipperJob.getShipment().getOrderId());
        txtGroupId.setText(PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId()) ? "N/A" : shipperJob.getShipment().getGrpId());
        // Shows CANCELLED only when a status exists and its cancelled value is 1; a missing status
        // or any other value shows COMPLETED.
        txtStatus.setText(shipperJob.getStatus() != null && shipperJob.getStatus().getCancelled() == 1 ? "CANCELLED" : "COMPLETED");

        // The store is the first pick-up address; the drop prefers the actual destination.
        if (shipperJob.getShipment().getAddress() != null && shipperJob.getShipment().getAddress().size() > 0)
            txtPickLocation.setText(getName(shipperJob.getShipment().getAddress().get(0)));
        // Only the first entry of each list is shown, and when both destination lists are empty or
        // null the drop text is left as it is.
        if (shipperJob.getShipment().getActualDest() != null && shipperJob.getShipment().getActualDest().size() > 0)
            txtDropLocation.setText(getName(shipperJob.getShipment().getActualDest().get(0)));
        else if (shipperJob.getShipment().getDest() != null && shipperJob.getShipment().getDest().size() > 0)
            txtDropLocation.setText(getName(shipperJob.getShipment().getDest().get(0)));

        // Without a created date the pick time keeps the layout's text.
        if (shipperJob.getShipment().getCreatedDate() != null)
            txtPickTime.setText(DateUtil.getFormattedDateWithTime(shipperJob.getShipment().getCreatedDate()));
        // The bill is the currency string with the shipment's cod value appended as Java prints
        // it, with no other formatting.
        txtTotalBill.setText(getString(R.string.defaultRs) + shipperJob.getShipment().getCod());

        if (shipperJob.getShipment().getWfDetails() != null && shipperJob.getShipment().getWfDetails().getWfValues() != null)
        {
            Map<String, String> wfValues = shipperJob.getShipment().getWfDetails().getWfValues();
            // END_TRIP_TIME is read with the pattern yyyy-MM-dd HH:mm:ss, and AMOUNT_COLLECTED is
            // shown as stored after the currency string; each is skipped when missing or empty.
            if (!PVRUtil.isEmptyString(wfValues.get("END_TRIP_TIME")))
                txtDropTime.setText(DateUtil.parseDate(wfValues.get("END_TRIP_TIME"), "yyyy-MM-dd HH:mm:ss"));
            if (!PVRUtil.isEmptyString(wfValues.get("AMOUNT_COLLECTED")))
                txtTotalPaid.setText(getString(R.string.defaultRs) + wfValues.get("AMOUNT_COLLECTED"));
        }

        // One row per delivered SKU of the history, priced at its unit price.
        List<DeliveredItem> items = new ArrayList<>();
        if (shipperJob.getShipment().getHistory() != null)
        {
            for (ShipmentHistory history : shipperJob.getShipment().getHistory())
            {
                // History lines with nothing delivered are left out, so a SKU with quantity 0 gets
                // no row.
                if (history.getDeliveredQuantity() > 0)
                {
                    DeliveredItem item = new DeliveredItem();
                    item.setName(history.getSku());
                    item.setDeliveredQuantity(history.getDeliveredQuantity());
                    item.setUnitprice(history.getUnitPrice());
                    // Line total: for example, a unit price of 40 with 3 delivered gives 120.
                    item.setCod(history.getUnitPrice() * history.getDeliveredQuantity());
                    items.add(item);
                }
            }
        }
        // Clearing before adding means a second call replaces the rows instead of appending to
        // them.
        codListAdapter.clearAll();
        codListAdapter.addAll(items);
    }

    private String getName(AddressLoad address)
    {
        // Joins name and address with a line break. A name "Store" with an empty address gives
        // "Store\n", an address alone gives just the address, and both empty give an empty string.
        String text = PVRUtil.isEmptyString(address.getName()) ? "" : address.getName() + "\n";
        return text + (PVRUtil.isEmptyString(address.getAddress()) ? "" : address.getAddress());
    }

    @Override
    protected void subscribeEvents()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the up arrow through onBackPressed so both exits behave the same way.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        setForceLogout(false);
        finish();
    }
}
