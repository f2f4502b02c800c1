/*
 * Lists a shipment's return items grouped by return store and records their return. applyDefault
 * reads the job from the intent and requests the store list as request 39. The response fills a
 * spinner, and each selection shows that store's address and loads its items into the RecyclerView
 * adapter. The return button gathers the selected items into the sku map, and if the chosen store
 * is not yet verified, a QR scan (request 1011) must match its id first. The shipment update
 * (request 40) then either leaves for the shipment list when no return items remain or reloads the
 * stores, with groceryId, verfiedGrocery, sku and shipperJob carrying state between these
 * callbacks.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnReturnLoadInInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.GroceryStore;
import in.parsel.pvr.model.InfiInput;
import in.parsel.pvr.model.ReturnGroceryStore;
import in.parsel.pvr.model.ReturnItem;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.ReturnLoadListInput;
import in.parsel.pvr.model.input.UMMSRequest;
import in.parsel.pvr.model.output.ReturnGroceryListOutput;
import in.parsel.pvr.model.output.UMMSResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.GrocerySpinnerAdapter;
import in.parsel.pvr.ui.adapters.ReturnListAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnListActivity extends BaseAppCompactActivity implements View.OnClickListener {
    private ReturnListAdapter returnListAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ShipperJob shipperJob;
    private Button btnReturn;
    /**
     * Set only after a scanned QR code matches groceryId, and cleared whenever a spinner store is
     * selected. Switching stores therefore forces a new scan before returning.
     */
    private boolean verfiedGrocery;
    /**
     * Maps item name to return quantity for the selected rows. It is rebuilt on every return tap
     * and sent as the update's sku.
     */
    private Map<String, Object> sku;
    private Spinner grocerySpinner;
    private EditText eTxtReason;
    private TextView txtShipmentId, txtOrderNo, txtOrderId, txtShipmentIdLbl, txtOrderNoLbl, txtOrderIdLbl;
    private Toolbar toolbar;

    /**
     * Id of the store chosen in the spinner, parsed from the row's id text. It stays 0 until a row
     * is selected.
     */
    private long groceryId;


    TextView txtSelectGroceryTitle;
    GrocerySpinnerAdapter adapter;
    private TextView txtDropPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_list);

    }

    @Override
    protected void prepareControls() {
        recyclerView = findViewById(R.id.loadsRV);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtDropPoint = findViewById(R.id.txtDropLocation);
        txtDropPoint.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtSelectGroceryTitle = findViewById(R.id.txtSelectGroceryTitle);
        txtSelectGroceryTitle.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        grocerySpinner = findViewById(R.id.spinner);
        eTxtReason = findViewById(R.id.eTxtReason);
        eTxtReason.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtShipmentId = findViewById(R.id.txtShipmentId);
        txtShipmentId.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtShipmentIdLbl = findViewById(R.id.txtShipmentIdLbl);
        txtShipmentIdLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderId = findViewById(R.id.txtOrderId);
        txtOrderId.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderIdLbl = findViewById(R.id.txtOrderIdLbl);
        txtOrderIdLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderNo = findViewById(R.id.txtOrderNo);
        txtOrderNo.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtOrderNoLbl = findViewById(R.id.txtOrderNoLbl);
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
        btnReturn.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        // Relies on prepareControls having installed the toolbar as the action bar; without that,
        // getSupportActionBar returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Return Orders");
        // Any exception in this setup is only printed and is not shown to the user.
        try {
            Intent mIntent = getIntent();
            Bundle b = mIntent.getBundleExtra("navigation_info");
            String jobString = b.getString("shipper_job");
            if (!PVRUtil.isEmptyString(jobString)) {
                shipperJob = ModelUtil.deserialize(jobString, ShipperJob.class);
                // The order number and order id fall back to "N/A" when empty, while the shipment
                // id is always shown.
                txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));
                if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber()))
                    txtOrderNo.setText("N/A");
                else
                    txtOrderNo.setText(shipperJob.getShipment().getOrderNumber());


                if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId()))
                    txtOrderId.setText("N/A");
                else
                    txtOrderId.setText(shipperJob.getShipment().getOrderId());

            }
            // The adapter is made once with an empty list and reused across reloads. Its item
            // callback does nothing, so selection is read back from the items returned by
            // getLoads.
            if (returnListAdapter == null) {
                returnListAdapter = new ReturnListAdapter(new ArrayList<>(),
                        new OnReturnLoadInInteractionListener() {
                            @Override
                            public void OnReturnInteraction(ReturnItem item, int checkedId) {


                            }
                        });
            }
            recyclerView.setAdapter(returnListAdapter);

            // Needs shipperJob. If the intent carried no job, building the request fails inside
            // getReturnLoadList and the error goes to checkAndThrow.
            getReturnLoadList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReturnLoadList() {
        try {
            showProgress(this, "", "");
            executeService(39, true, this.getReturnLoadListInput());
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Grocery Item");
        }
    }

    private ServiceInput getReturnLoadListInput() {
        ServiceInput input = new ServiceInput();
        input.setUrl("https://api.courier.example/pbb/adm/returngrocery");
        input.setMethod(ServiceInput.POST);
        input.setInput(getReturnLoadListInputJson());

        return input;
    }

    private String getReturnLoadListInputJson() {
        ReturnLoadListInput returnLoadListInput = new ReturnLoadListInput();
        returnLoadListInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        returnLoadListInput.setCount(-1);
        returnLoadListInput.setIndex(-1);
        return ModelUtil.serialize(returnLoadListInput);
    }

    @Override
    public void processOutput(ServiceResponse response, int requestCode) {
        switch (requestCode) {
            case 39:
                try {
                    processReturnGroceryList(response);
                } catch (Exception e) {
                    checkAndThrow(e, "Grocery Item");
                }
                break;
            case 40:
                try {
                    processUpdateReponse(response);
                } catch (Exception e) {
                    checkAndThrow(e, "Grocery Item");
                }
        }
    }

    private void processReturnGroceryList(ServiceResponse response) throws AppException {
        // Progress is dismissed before parsing, so it closes on both outcomes.
        dismissProgress();
        ReturnGroceryListOutput returnGroceryListOutput = ModelUtil.deserialize(response.getOutput(),
                ReturnGroceryListOutput.class);
        if (returnGroceryListOutput.getResponseCode().equalsIgnoreCase("1000")) {
            // A null or empty store list leaves the spinner as it was and shows no message.
            if (returnGroceryListOutput.getReturnGrocerys() != null && returnGroceryListOutput.getReturnGrocerys().size() > 0) {


                // The spinner gets a copy of the store list, while the selection listener below
                // keeps searching the response's own list.
                adapter = new GrocerySpinnerAdapter(ReturnListActivity.this,
                        R.layout.layout_spinner_rows,
                        new ArrayList<>(returnGroceryListOutput.getReturnGrocerys()));
                grocerySpinner.setAdapter(adapter);
                // Each selection looks up the store again by id and swaps the adapter's items for
                // that store's return loads.
                grocerySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            ((TextView) view.findViewById(R.id.txtGroceryName)).getText().toString();
                            // The id comes from the row's id text view. For example, "42" gives
                            // groceryId 42, which is then matched against getGroceryId. Text that
                            // is not a number throws before verfiedGrocery is reset, and the error
                            // is only printed below.
                            String gId = ((TextView) view.findViewById(R.id.txtGroceryId)).getText().toString();
                            groceryId = Long.parseLong(gId);
                            verfiedGrocery = false;
                            // The first store with a matching id wins, and the break stops the
                            // search there.
                            for (ReturnGroceryStore returnGroceryStore : returnGroceryListOutput.getReturnGrocerys()) {
                                if (returnGroceryStore.getGroceryId() == groceryId) {
                                    txtDropPoint.setText(returnGroceryStore.getAddress());
                                    if (returnGroceryStore.getReturnLoads() != null && returnGroceryStore.getReturnLoads().size() > 0) {

                                        if (returnListAdapter != null) {
                                            // Old rows are cleared and the change announced before
                                            // the new loads are added.
                                            returnListAdapter.clearAll();
                                            returnListAdapter.notifyDataSetChanged();
                                            returnListAdapter.addAll(returnGroceryStore.getReturnLoads());
                                        }
                                    } else {
                                        // A store with no loads empties the list and shows an
                                        // error dialog, but it stays selected as groceryId.
                                        if (returnListAdapter != null) {
                                            returnListAdapter.clearAll();
                                            returnListAdapter.notifyDataSetChanged();
                                        }
                                        callErrorDialog("GROCERY STORE", "No items mapped to the grocery");
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // Failures while switching stores are only printed.
                            e.printStackTrace();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        return;
                    }
                });
            }

        } else {
            // The AppException carries the ServiceResponse's errors, not those parsed from the
            // output.
            throw new AppException(response.getErrors());
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnReturn) {
            callReturnGrocery();
        }

    }

    /**
     * Request code 1011 routes the scan result back to onActivityResult.
     */
    private void verifyQR() {
        setForceLogout(false);
        Intent intent = new Intent(this, QRCodeReaderActivity.class);
        intent.setAction("drop_list");
        NavigationUtil.openActivityForResult(this, intent, 1011, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1011: grocery QR scan, -1: RESULT_OK
        if (1011 == requestCode && -1 == resultCode) {
            try {
                // Missing data or extras throw here and land in the catch, which shows the generic
                // QR failure message.
                String groceryString = data.getExtras().getString("qr_text");
                if (!PVRUtil.isEmptyString(groceryString)) {


                    GroceryStore groceryStore = ModelUtil.deserialize(groceryString, GroceryStore.class);

                    // The scanned store must match the spinner choice. With groceryId 42, a QR for
                    // store 42 marks the store verified and sends the update at once; a QR for
                    // store 17 shows an error and leaves it unverified.
                    if (groceryStore != null && groceryStore.getGroceryId() == this.groceryId) {
                        verfiedGrocery = true;
                        //Call Shipment Update API from here
                        updateShipment();
                    } else {
                        callErrorDialog("GROCERY STORE", "The grocery does not belong to this store");
                    }
                } else {
                    callErrorDialog("GROCERY STORE", "QR validation failed contact admin");
                }

            } catch (Exception e) {
                callErrorDialog("GROCERY STORE", "QR validation failed contact admin");
            }
        }
    }


    private void callReturnGrocery() {
        // Requires the adapter built in applyDefault.
        List<ReturnItem> loads = returnListAdapter.getLoads();
        List<ReturnItem> necessaryLoads = new ArrayList<>();
        // A new map is made on each tap, so rows deselected since an earlier attempt are not sent.
        sku = new HashMap<>();
        for (ReturnItem load : loads) {
            if (load.isSelected()) {
                // Keyed by item name, so two selected rows with the same name keep only the later
                // quantity.
                sku.put(load.getName(), load.getReturnQuantity());
                necessaryLoads.add(load);
            }
        }

        if (necessaryLoads.size() > 0) {
            // Once a scan has verified the store, further returns skip the scanner until a spinner
            // selection clears the flag.
            if (!verfiedGrocery) {
                verifyQR();
            } else {
                updateShipment();
            }
        } else {
            // With nothing selected, neither a request nor a scan starts.
            callErrorDialog("PVR", "Please select some loads before performing actions");
        }
    }


    private void updateShipment() {
        try {
            showProgress(this, "", "");
            executeService(40, true, getUpdateInput());
        } catch (Exception e) {
            // A failure while building the request dismisses the progress and goes to
            // checkAndThrow.
            dismissProgress();
            checkAndThrow(e, "INFI BEAM");
        }
    }

    private ServiceInput getUpdateInput() {
        ServiceInput input = new ServiceInput();
        input.setUrl("https://api.courier.example/pbb/drivr/updatemmshipment");
        input.setMethod(ServiceInput.POST);
        input.setLogin(false);
        input.setInput(getUpdateJSON());
        return input;
    }


    private String getUpdateJSON() {
        UMMSRequest ummsRequest = new UMMSRequest();
        InfiInput infiInput = new InfiInput();
        infiInput.setShipmentId(shipperJob.getShipment().getShipmentId());
        // This is the spinner's store, which a QR scan has matched by this point on both paths
        // that reach here, from callReturnGrocery and from onActivityResult.
        infiInput.setLocationId(groceryId);
        infiInput.setSku(sku);
        // Free-text remarks; an empty field sends an empty string.
        infiInput.setRemarks(eTxtReason.getText().toString());
        // "RT" is the fixed action this screen sends for returns.
        ummsRequest.setAction("RT");
        ummsRequest.setSku(infiInput);
        return ModelUtil.serialize(ummsRequest);
    }


    private void processUpdateReponse(ServiceResponse response) throws AppException {
        dismissProgress();
        UMMSResponse ummsResponse = ModelUtil.deserialize(response.getOutput(),
                UMMSResponse.class);
        if (ummsResponse.getResponseCode().equalsIgnoreCase("1000")) {

            // The first returned job replaces shipperJob, so the next list load and update use its
            // state. An empty job list throws here and is handled by checkAndThrow in
            // processOutput.
            shipperJob = ummsResponse.getJobs().get(0);
            // When no return items remain, for example after all 3 of 3 were returned, the screen
            // leaves for the shipment list. Otherwise it reloads the stores for what is left.
            if (shipperJob.getShipment().getReturnItems() == 0) {
                setForceLogout(false);
                NavigationUtil.openActivity(this, LaunchActivity.class, null, "shipment_list");
            } else {
                getReturnLoadList();
            }
        } else {
            throw new AppException(ummsResponse.getErrors());
        }
    }

    private void callErrorDialog(String title, String msg) {
        // onActivityResult acts only on 1011 and ignores request code 1910, so closing the dialog
        // triggers nothing here.
        Intent intent = new Intent(ReturnListActivity.this, ErrorDialogActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        startActivityForResult(intent, 1910);
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish; it clears the force-logout flag and opens LaunchActivity at
        // the pick-up list.
        setForceLogout(false);
        NavigationUtil.openActivity(this, LaunchActivity.class, null, "pick_up_list");
    }
}
