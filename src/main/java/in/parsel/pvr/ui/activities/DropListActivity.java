/*
 * Shows the first drop address of a serialized shipper job passed in the launching intent, along
 * with each load that has any picked or cancelled quantity in the shipment history, and offers
 * deliver, turn-away, unassign and navigate actions. Deliver, turn-away and unassign first open a
 * confirmation screen under request codes 5, 6 and 7, and onActivityResult maps an OK result on to
 * the next step. Deliver builds SKU and type maps from the selected adapter loads and hands an
 * end-trip JSON to the COD screen. Unassign posts the shipment id as service 43, and processOutput
 * routes the reply. The shipperJob field, set in applyDefault, is read by the list, navigation and
 * request builders.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnLoadInInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.Address;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.InfiInput;
import in.parsel.pvr.model.LatLng;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipmentHistory;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.IRInput;
import in.parsel.pvr.model.input.UMMSRequest;
import in.parsel.pvr.model.output.IROutput;
import in.parsel.pvr.model.output.UMMSResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.DropListAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DropListActivity extends BaseAppCompactActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DropListAdapter dropListAdapter;
    private Toolbar toolbar;
    private ShipperJob shipperJob;
    private Button btnDeliver;
    private Button btnTurnAway;
    private Button btnNavigate;
    private Button btnIR;
    private TextView txtDropPoint;
    /**
     * Id of the first destination address, recorded by getLoadList when it reads that address.
     */
    private long addressId;
    /**
     * Maps load name to the quantity to deliver. callEndTripAPI rebuilds it from the selected
     * loads and getEndTripJSON sends it, so loads that share a name overwrite each other's entry.
     */
    private HashMap<String, Object> sku;
    /**
     * Maps load name to load type. It is filled in the same loop as sku and keyed the same way.
     */
    private HashMap<String, String> type;
    private long cod;
    TextView txtShipmentId;
    TextView txtShipmentIdLbl;
    TextView txtOrderId;
    TextView txtOrderIdLbl;
    TextView txtOrderNo;
    TextView txtOrderNoLbl;
    TextView txtDropLbl;
    TextView txtExactDropPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_list);
    }

    @Override
    protected void prepareControls() {
        // recyclerView
        recyclerView = findViewById(R.id.loadsRV);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        btnDeliver = (Button) findViewById(R.id.btnDeliver);
        btnDeliver.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnTurnAway = (Button) findViewById(R.id.btnTurnAway);
        btnTurnAway.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnIR = (Button) findViewById(R.id.btnIR);
        btnIR.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtDropLbl = (TextView) findViewById(R.id.txtRTDDropLbl);
        txtDropLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtDropPoint = (TextView) findViewById(R.id.txtDropLocation);
        txtDropPoint.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtExactDropPoint = (TextView) findViewById(R.id.txtDropExactLocation);
        txtExactDropPoint.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        btnNavigate = (Button) findViewById(R.id.btnNavigate);
        btnNavigate.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtShipmentId = (TextView) findViewById(R.id.txtShipmentId);

        txtShipmentId.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtShipmentIdLbl= (TextView) findViewById(R.id.txtShipmentIdLbl);
        txtShipmentIdLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtOrderId = (TextView) findViewById(R.id.txtOrderId);

        txtOrderId.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtOrderIdLbl= (TextView) findViewById(R.id.txtOrderIdLbl);
        txtOrderIdLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);

        txtOrderNo.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtOrderNoLbl= (TextView) findViewById(R.id.txtOrderNoLbl);
        txtOrderNoLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    @Override
    protected void subscribeEvents() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnDeliver.setOnClickListener(this);
        btnTurnAway.setOnClickListener(this);
        btnNavigate.setOnClickListener(this);
        btnIR.setOnClickListener(this);
    }


    private void setCustomeFontTitle() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Deliver Orders");
    }

    @Override
    protected void applyDefault() {

        setCustomeFontTitle();
        try {
            // Without a navigation_info bundle this throws a NullPointerException, which the catch
            // below only prints, leaving shipperJob null so that no list is built.
            Bundle bundle = getIntent().getBundleExtra("navigation_info");
            String data = bundle.getString("shipper_job");
            // An empty or missing payload leaves the header texts untouched and shipperJob null,
            // so getLoadList then does nothing.
            if (!PVRUtil.isEmptyString(data)) {
                shipperJob = ModelUtil.deserialize(data, ShipperJob.class);
                txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));
                // A blank order number or order id is shown as N/A rather than as an empty field.
                if(PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber())){
                    txtOrderNo.setText("N/A");
                } else{
                    txtOrderNo.setText(shipperJob.getShipment().getOrderNumber());
                }
                if(PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId())){
                    txtOrderId.setText("N/A");
                } else{
                    txtOrderId.setText(shipperJob.getShipment().getOrderId());
                }
            }
            // The adapter is created only once, with an empty list and a listener that ignores
            // interactions; getLoadList fills it afterwards.
            if (dropListAdapter == null) {
                dropListAdapter = new DropListAdapter(new ArrayList<Load>(),
                        new OnLoadInInteractionListener() {
                            @Override
                            public void OnLoadInteraction(Load mLoad, int value) {
                            }
                        });
            }
            recyclerView.setAdapter(dropListAdapter);
            getLoadList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_drop_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_turnaway) {
            confirmTurnAway();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the drop list from shipperJob. Only the first destination is read, and a load is
     * listed only when history shows some quantity picked or cancelled for it. The method also
     * decides whether btnIR and the deliver button are shown.
     */
    private void getLoadList() {
        double count = 0;
        try {
            if (shipperJob != null && shipperJob.getShipment().getDest() != null) {

                List<Load> list = new ArrayList<>();
                // Only the first drop address is shown
                Iterator<AddressLoad> iterator = shipperJob.getShipment()
                        .getDest().iterator();
                if (iterator.hasNext()) {
                    final AddressLoad aLoad = iterator.next();
                    addressId = aLoad.getAddressId();

                    if (!PVRUtil.isEmptyString(aLoad.getGaddress())) {
                        // The address is underlined to show it can be tapped. Tapping opens a geo:
                        // URI that carries the coordinates and the URL-encoded address as its
                        // query, aimed at the maps app package.
                        SpannableString content = new SpannableString(
                                aLoad.getGaddress());
                        content.setSpan(new UnderlineSpan(), 0,
                                content.length(), 0);
                        txtDropPoint.setText(content);
                        txtDropPoint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri gmmIntentUri = Uri.parse("geo:"+aLoad.getLat() +","+aLoad.getLng()+"?q="+Uri.encode(aLoad.getGaddress()));
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                setForceLogout(false);
                                // Request code 10 has no branch in onActivityResult, so the return
                                // from the map is ignored.
                                startActivityForResult(mapIntent, 10);
                            }
                        });
                    }

                    if (!PVRUtil.isEmptyString(aLoad.getAddress())) {
                        txtExactDropPoint.setText("Exact Address :"+aLoad.getAddress());
                    }

                    int val = 0;
                    // count sums the ordered quantity over every load of the address, while val
                    // sums the picked quantity from history. For example, loads of 3 and 2 with 3
                    // and 1 picked give count 5 and val 4, so btnIR stays visible.
                    for (final Load load : aLoad.getLoads()) {
                        count += load.getQuantity();
                        int picked = 0, cancelled = 0;
                        for (final ShipmentHistory history : this.shipperJob
                                .getShipment().getHistory()) {
                            // History rows are matched by load id, and quantities from several
                            // rows for the same load are summed.
                            if (history.getLoadId() == load.getLoadId()) {
                                picked = picked + history.getPickupQuantity();
                                cancelled = cancelled
                                        + history.getCancelledQuantity();
                            }
                        }

                        // A load with nothing picked or cancelled still adds to count but is left
                        // out of the list.
                        if (picked > 0 || cancelled > 0) {
                            load.setPickedQuantity(picked);
                            load.setCancelQuantity(cancelled);
                            list.add(load);
                        }

                        val = val + picked;
                    }

                    // btnIR is hidden only when the total picked equals the total ordered; the
                    // double count is compared with the int val.
                    if (count == val) {
                        btnIR.setVisibility(View.GONE);
                    } else {
                        btnIR.setVisibility(View.VISIBLE);
                    }

                }

                // An empty destination list, or no load with a picked or cancelled quantity, hides
                // the deliver button and shows a toast. A null destination list skips this whole
                // block.
                if (list.size() > 0) {

                    btnDeliver.setVisibility(View.VISIBLE);

                    if (dropListAdapter != null) {
                        // Old rows are cleared before the new list is added, so calling this again
                        // after an update replaces the rows rather than appending to them.
                        dropListAdapter.clearAll();
                        dropListAdapter.notifyDataSetChanged();
                        dropListAdapter.addAll(list);
                    }

                } else {
                    btnDeliver.setVisibility(View.GONE);
                    Toast.makeText(DropListActivity.this,
                            "No items picked for the shipment",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Deliver, turn-away and unassign pass through a confirmation screen first; navigate opens
        // the map directly.
        switch (v.getId()) {
            case R.id.btnTurnAway:
                confirmTurnAway();
                break;
            case R.id.btnIR:
                confirmUnassign();
                break;
            case R.id.btnDeliver:
                confirmDeliver();
                break;
            case R.id.btnNavigate:
                openGMap();
                break;
        }
    }

    private void openGMap() {

        double lat = 0, lng = 0;
        // Prefers the first actual destination and falls back to the first planned destination. A
        // point counts only when both lat and lng are positive, so a negative latitude or
        // longitude is treated as missing.
        if(shipperJob.getShipment().getActualDest()!=null && shipperJob.getShipment().getActualDest().size()>0 &&
                shipperJob.getShipment().getActualDest().get(0).getLat() > 0 && shipperJob.getShipment().getActualDest().get(0).getLng() > 0){
            lat = shipperJob.getShipment().getActualDest().get(0).getLat();
            lng = shipperJob.getShipment().getActualDest().get(0).getLng();
        } else if(shipperJob.getShipment().getDest()!=null && shipperJob.getShipment().getDest().size()>0 &&
                shipperJob.getShipment().getDest().get(0).getLat() > 0 && shipperJob.getShipment().getDest().get(0).getLng() > 0){
            lat = shipperJob.getShipment().getDest().get(0).getLat();
            lng = shipperJob.getShipment().getDest().get(0).getLng();
        }

        // Both values stay 0 when neither candidate qualifies, which leads to the empty-location
        // toast.
        if(lat!=0 && lng!=0) {

            // The navigation URI asks for driving mode through mode=d.
            String url = "google.navigation:q="+lat+","+lng+"&mode=d";

            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setPackage("com.google.android.apps.maps");
            setForceLogout(false);
            startActivityForResult(intent, 10);
        } else{
            Toast.makeText(this, "Empty location details", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * With flag 1 this returns getGaddress, and with flag 2 it returns getAddress. Any other flag,
     * or a blank value in the chosen field, yields an empty string.
     */
    private String getAddress(Address address, int flag) {

        if (!PVRUtil.isEmptyString(address.getGaddress()) && flag == 1) {
            return address.getGaddress();
        } else if (!PVRUtil.isEmptyString(address.getAddress()) && flag == 2) {
            return address.getAddress();
        }

        return "";
    }

    /**
     * The three confirm methods differ only in title, message and request code, and each sets the
     * drop_list action on its intent.
     */
    private void confirmDeliver() {

        Intent intent = new Intent(this, ConfirmationDialogActivity.class);
        intent.putExtra("title", getString(R.string.deliverorder));
        intent.putExtra("msg", getString(R.string.deliverAlert));
        intent.putExtra("title_image", 2);
        intent.setAction("drop_list");
        setForceLogout(false);
        // Request code 5 leads to callEndTripAPI when the confirmation returns RESULT_OK.
        startActivityForResult(intent, 5);
    }

    private void confirmTurnAway() {

        Intent intent = new Intent(this, ConfirmationDialogActivity.class);
        intent.putExtra("title", getString(R.string.turnaway));
        intent.putExtra("msg", getString(R.string.turnAwayAlert));
        intent.putExtra("title_image", 2);
        intent.setAction("drop_list");
        setForceLogout(false);
        // Request code 6 leads to openTurnAwayDialog on RESULT_OK.
        startActivityForResult(intent, 6);
    }

    private void confirmUnassign() {

        Intent intent = new Intent(this, ConfirmationDialogActivity.class);
        intent.putExtra("title", getString(R.string.forcequit));
        intent.putExtra("msg", getString(R.string.exitAlert));
        intent.putExtra("title_image", 2);
        intent.setAction("drop_list");
        setForceLogout(false);
        // Request code 7 leads to callReturnAPI on RESULT_OK.
        startActivityForResult(intent, 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, and request codes 10 and 1910, fall through with no action.
        if (7 == requestCode && RESULT_OK == resultCode) {
            callReturnAPI();
        } else if (6 == requestCode && RESULT_OK == resultCode) {
            openTurnAwayDialog();
        } else if (5 == requestCode && RESULT_OK == resultCode) {
            callEndTripAPI();
        }
    }

    /**
     * Passes the current job, serialized, to the return list screen.
     */
    private void openReturnShipment() {

        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
        setForceLogout(false);
        NavigationUtil.openActivity(this, ReturnListActivity.class, bundle,
                "grocery_list");
    }

    /**
     * Passes the current job, serialized, to the turn-away screen.
     */
    private void openTurnAwayDialog() {

        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
        setForceLogout(false);
        NavigationUtil.openActivity(this, InfiTurnAwayDialogActivity.class, bundle,
                "rtp_to_dp", false);
    }

    /**
     * Relies on dropListAdapter having been set in applyDefault. For each selected load, a
     * positive temporary dispatched quantity wins over the picked quantity: picked 4 with 3
     * temporarily dispatched sends 3, while a temporary value of 0 sends 4.
     */
    private void callEndTripAPI() {
        List<Load> loads = dropListAdapter.getLoads();

        List<Load> pickedloads = new ArrayList<>();
        List<Load> nonpickedLoads = new ArrayList<>();
        sku = new java.util.HashMap<>();
        type = new java.util.HashMap<>();
        for (Load load : loads) {
            if (load.isSelected()) {
                if(load.getTmpdispatchedQuantity()>0) {
                    sku.put(load.getName(), load.getTmpdispatchedQuantity());
                } else {
                    sku.put(load.getName(), load.getPickedQuantity());
                }
                type.put(load.getName(), load.getType());
                pickedloads.add(load);
            } else if(!load.isSelected()) {
                nonpickedLoads.add(load);
            }
        }

        // One selected load is enough to continue. With none selected, an error dialog opens under
        // request code 1910.
        if (pickedloads.size() > 0) {
            endTripShipment();
        } else {
            callErrorDialog("PVR", "Please select all loads before performing actions");
        }
    }
    private void endTripShipment() {
        Bundle bundle = new Bundle();
        bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
        // The end-trip JSON reads the sku and type maps filled by callEndTripAPI's loop, so this
        // must run after that loop.
        bundle.putString("end_trip_input", getEndTripJSON());
        setForceLogout(false);
        NavigationUtil.openActivity(this, InfiCODActivity.class, bundle,
                "grocery_list", false);
    }

    private ServiceInput getEndTripInput() {
        ServiceInput input = new ServiceInput();
        input.setUrl("https://live.courier.example/pbb/drivr/updatemmshipment");
        input.setMethod(ServiceInput.POST);
        input.setLogin(false);
        input.setInput(getEndTripJSON());
        return input;
    }

    /**
     * Builds an ET action request from the shipment id, the sku and type maps, and the last stored
     * location.
     */
    private String getEndTripJSON() {
        UMMSRequest request = new UMMSRequest();
        InfiInput infiInput = new InfiInput();
        infiInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        infiInput.setSku(sku);
        infiInput.setType(type);
        request.setAction("ET");
        request.setSku(infiInput);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        // Each coordinate is stored as the raw long bits of a double and decoded with
        // longBitsToDouble. A missing key gives bits 0, which decodes to 0.0.
        double lat= Double.longBitsToDouble(sharedPreferences.getLong("lat",0));
        double lng= Double.longBitsToDouble(sharedPreferences.getLong("lng",0));
        LatLng lt=new LatLng(lat,lng);
        request.setLl(lt);
        return ModelUtil.serialize(request);
    }

    private void callReturnAPI() {

        try {
            // Progress is dismissed here only if the call itself throws; otherwise processOutput
            // dismisses it.
            showProgress(this, "", "");
            // Service id 43 ties this request to the matching branch in processOutput.
            executeService(43, true, getIRInput());
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "ACME SHOP");
        }
    }

    private ServiceInput getIRInput() {
        ServiceInput input = new ServiceInput();
        input.setUrl("https://live.courier.example/pbb/drivr/irunassign");
        input.setMethod(ServiceInput.POST);
        input.setLogin(false);
        input.setInput(getIRJSON());
        return input;
    }

    private String getIRJSON() {
        IRInput irInput = new IRInput();
        irInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        return ModelUtil.serialize(irInput);
    }

    @Override
    public void processOutput(ServiceResponse response, int serviceId) {
        // Each branch dismisses progress and passes any failure to checkAndThrow; other service
        // ids are ignored.
        switch (serviceId) {
            case 43:
                try {
                    processIRReponse(response);
                } catch (Exception e) {
                    dismissProgress();
                    checkAndThrow(e, "ACME SHOP");
                }
                break;
            case 6:
                try {
                    processUpdateReponse(response);
                } catch (Exception e) {
                    dismissProgress();
                    checkAndThrow(e, "ACME SHOP");
                }
                break;
        }
    }
    private void processUpdateReponse(ServiceResponse response) throws AppException {

        dismissProgress();
        UMMSResponse updateResponse = ModelUtil.deserialize(response
                .getOutput(), UMMSResponse.class);
        // Response code 1000 is the only success value. On success the first job replaces
        // shipperJob, the list is rebuilt, and the updated job goes to the COD screen. An empty
        // jobs list makes get(0) throw, and processOutput catches that.
        if (updateResponse.getResponseCode().equalsIgnoreCase("1000")) {
            shipperJob = updateResponse.getJobs().get(0);
            getLoadList();
            Bundle bundle = new Bundle();
            bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
            setForceLogout(false);
            NavigationUtil.openActivity(this, InfiCODActivity.class, bundle, "grocery_list");
        } else {
            // Any other code becomes an AppException carrying the server errors, which
            // processOutput's catch then reports.
            throw new AppException(updateResponse.getErrors());
        }
    }
    private void processIRReponse(ServiceResponse response)
            throws AppException {

        dismissProgress();
        IROutput irResponse = ModelUtil.deserialize(response
                .getOutput(), IROutput.class);
        // On success the app opens LaunchActivity with no bundle.
        if (irResponse.getResponseCode().equalsIgnoreCase("1000")) {
            setForceLogout(false);
            NavigationUtil.openActivity(this, LaunchActivity.class, null,
                    "grocery_list");
        } else {
            throw new AppException(irResponse.getErrors());
        }
    }

    private void callErrorDialog(String title, String msg) {
        Intent intent = new Intent(this, ErrorDialogActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        // Request code 1910 has no branch in onActivityResult, so closing the dialog triggers
        // nothing here.
        startActivityForResult(intent, 1910);
    }

    /**
     * Back, including the toolbar arrow, opens the shipment list with ongoing set to true and
     * order type 3 instead of calling super.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ongoing", true);
        bundle.putInt("order_type", 3);
        setForceLogout(false);
        NavigationUtil.openActivity(this, ShipmentListActivity.class, bundle, "pick_up_list");
    }
}
