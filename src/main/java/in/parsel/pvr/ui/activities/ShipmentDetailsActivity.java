/*
 * Shows one shipment's fields from JSON passed in by the caller. applyDefault titles the toolbar,
 * parses the job and calls populateUIViews, which writes each text view. The toolbar's back arrow
 * and the Back key both just close the screen.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import in.parsel.pvr.R;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;

/**
 * Read-only details of one shipper job, passed in as JSON under "shipper_job" inside the
 * "navigation_info" bundle. Opened from the collect and deliver screens; it returns no result.
 */
public class ShipmentDetailsActivity extends BaseAppCompactActivity {

    /**
     * Null until applyDefault parses the JSON. It stays null when no JSON was passed, and then
     * populateUIViews is never called.
     */
    private ShipperJob shipperJob;
    private Toolbar toolbar;
    private TextView txtShipmentId, txtOrderId, txtOrderNo, txtPickLocation, txtDropName, txtDropLocation, txtDropPhone, txtCod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_details);
    }

    @Override
    protected void prepareControls() {
        txtShipmentId = (TextView) findViewById(R.id.txtSDShipmentId);
        txtOrderId = (TextView) findViewById(R.id.txtSDOrderId);
        txtOrderNo = (TextView) findViewById(R.id.txtSDOrderNo);
        txtPickLocation = (TextView) findViewById(R.id.txtSDPickLocation);
        txtDropName = (TextView) findViewById(R.id.txtSDDropName);
        txtDropLocation = (TextView) findViewById(R.id.txtSDDropLocation);
        txtDropPhone = (TextView) findViewById(R.id.txtSDDropPhone);
        txtCod = (TextView) findViewById(R.id.txtSDCod);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, which the getSupportActionBar call in applyDefault
        // relies on.
        setSupportActionBar(toolbar);
    }

    @Override
    protected void subscribeEvents() {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backbutton));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the arrow and the Back key close the screen the
                // same way.
                onBackPressed();
            }
        });
    }

    @Override
    protected void applyDefault() {
        getSupportActionBar().setTitle("SHIPMENT DETAILS");
        // The "navigation_info" bundle must be present. Only "shipper_job" inside it may be
        // missing or empty.
        String json = getIntent().getBundleExtra("navigation_info").getString("shipper_job");
        if (!PVRUtil.isEmptyString(json)) {
            shipperJob = ModelUtil.deserialize(json, ShipperJob.class);
            populateUIViews();
        }
    }

    private void populateUIViews() {
        // The numeric id is turned into text because setText given an int reads it as a resource
        // id.
        txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));
        // An empty or missing order id or order number shows as "N/A".
        txtOrderId.setText(PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId()) ? "N/A" : shipperJob.getShipment().getOrderId());
        txtOrderNo.setText(PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber()) ? "N/A" : shipperJob.getShipment().getOrderNumber());
        // Only the first pick-up and drop addresses are shown, as on the trip screens.
        if (shipperJob.getShipment().getAddress() != null && shipperJob.getShipment().getAddress().size() > 0) {
            txtPickLocation.setText(shipperJob.getShipment().getAddress().get(0).getAddress());
        }
        // With no destination, the name, address and phone keep their layout text, as the pick-up
        // field does above.
        if (shipperJob.getShipment().getDest() != null && shipperJob.getShipment().getDest().size() > 0) {
            AddressLoad dest = shipperJob.getShipment().getDest().get(0);
            txtDropName.setText(dest.getName());
            txtDropLocation.setText(dest.getAddress());
            txtDropPhone.setText(dest.getPhone());
        }
        // The COD amount is rounded to a whole number and placed after the currency prefix from
        // strings. For example, a COD of 249.5 shows as the prefix followed by 250.
        txtCod.setText(getString(R.string.defaultRs) + Math.round(shipperJob.getShipment().getCod()));
    }

    @Override
    public void onBackPressed() {
        setForceLogout(false);
        finish();
    }
}
