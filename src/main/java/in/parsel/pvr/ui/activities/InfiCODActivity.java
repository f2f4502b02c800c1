/*
 * Collects a cash-on-delivery amount for one shipment. The caller passes a serialized job, an
 * optional end-trip request in JSON and an address id in a "navigation_info" bundle. From these
 * the screen builds a per-SKU list of delivered items priced from the first destination's loads,
 * and shows the item total, the shipping charge and the grand total. When the entered amount
 * equals the grand total rounded to two decimals, the collection is posted through Volley. If an
 * end-trip request is pending, it is first sent via executeService(6) and the check is re-run once
 * its "1000" reply arrives. A successful collection reply for a completed job opens the return
 * list or the drop list.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.AddressLoad;
import in.parsel.pvr.model.DeliveredItem;
import in.parsel.pvr.model.InfiInput;
import in.parsel.pvr.model.LatLng;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipmentHistory;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.UMMSRequest;
import in.parsel.pvr.model.output.UMMSResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.CODListAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InfiCODActivity extends BaseAppCompactActivity implements View.OnClickListener,
        Response.Listener,Response.ErrorListener{
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private EditText txtCOD;
    private Button btnOk;
    private Button btnCancel;
    private ShipperJob shipperJob;
    private TextView txtTitle, txtheader;
    private ImageView addSign;
    private EditText txtReasons;
    /**
     * Written only by processCOD, which parses the field as a whole number; empty text gives 0.
     */
    private long cod;
    private CODListAdapter codListAdapter;
    private Toolbar toolbar;
    /**
     * Sum of unit price times delivered quantity, computed by populateUI; callUpdateAPI adds the
     * shipping charge to it before comparing.
     */
    private double total;
    TextView txtShipmentId,txtOrderId,txtOrderNo;
    private long addressId;
    /**
     * Serialized UMMSRequest JSON from the caller. When non-empty it is the source of the SKU and
     * type maps, and it is sent to the server before the collection is posted.
     */
    private String endTripInput;
    /**
     * Set only after the end-trip reply returns "1000", so the repeated callUpdateAPI posts the
     * collection instead of ending the trip again.
     */
    private boolean tripEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infi_cod);
    }

    @Override
    protected void prepareControls() {
        // Every view used by subscribeEvents and applyDefault is looked up here, so those methods
        // depend on this one having run.
        recyclerView = (RecyclerView) findViewById(R.id.loadsRV);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        txtCOD = (EditText) findViewById(R.id.txtCODText);
        btnOk = (Button) findViewById(R.id.btnCODOk);
        btnCancel = (Button) findViewById(R.id.btnCODCancel);
        txtTitle = (TextView) findViewById(R.id.txtTextBoxTitle);
        txtTitle.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtheader = (TextView) findViewById(R.id.txtPickTitle);
        txtheader.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        addSign = (ImageView) findViewById(R.id.addSign);
        txtReasons = (EditText) findViewById(R.id.eTxtReason);
        txtReasons.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtShipmentId=findViewById(R.id.txtShipmentId);
        txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtOrderId=findViewById(R.id.txtOrderId);
        txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtOrderNo=findViewById(R.id.txtOrderNo);
        txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
    }

    @Override
    protected void subscribeEvents() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        addSign.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtCOD.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Either the custom action id or the keyboard's Done action submits the amount,
                // the same as the OK button.
                if (actionId == R.id.cod || actionId == EditorInfo.IME_ACTION_DONE) {
                    callUpdateAPI();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void applyDefault() {

        setFont();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Collect Amount");
        // Without the bundle or a non-empty job string, shipperJob stays null: the list stays
        // empty and any submit shows the "Please enter the COD" dialog.
        Bundle navInfo = getIntent().getBundleExtra("navigation_info");
        if (navInfo != null) {
            String shipperJobStr = navInfo.getString("shipper_job", "");
            endTripInput = navInfo.getString("end_trip_input", "");
            addressId = navInfo.getLong("address_id");
            if (!PVRUtil.isEmptyString(shipperJobStr)) {
                this.shipperJob = ModelUtil.deserialize(shipperJobStr, ShipperJob.class);
                txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));
                // A blank order number or order id is shown as "N/A" rather than an empty field.
                if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber())){
                    txtOrderNo.setText("N/A");
                }else{
                    txtOrderNo.setText(shipperJob.getShipment().getOrderNumber());}
                if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId())){
                    txtOrderId.setText("N/A");
                }else{
                    txtOrderId.setText(shipperJob.getShipment().getOrderId());}
                // The adapter is created only once; if this method runs again, the existing
                // adapter is reused and refilled by populateUI.
                if (codListAdapter == null) {
                    this.codListAdapter = new CODListAdapter(new ArrayList<DeliveredItem>());
                }
                recyclerView.setAdapter(codListAdapter);
                populateUI();
            }
        }
    }

    /**
     * Returns a map from SKU to delivered quantity. If endTripInput is set, the map comes from
     * that request. Otherwise it is built from the job history, keeping the first entry per SKU
     * with a positive delivered quantity: for example, history A:2, A:3, B:0 gives {A=2.0}.
     * Returns null when neither source exists.
     */
    private Map<String, Object> getSku(){
        Map<String, Object> sku = null;
        if (!PVRUtil.isEmptyString(endTripInput)){
            UMMSRequest request = ModelUtil.deserialize(endTripInput, UMMSRequest.class);
            sku = request.getSku().getSku();
        }else if (shipperJob != null && shipperJob.getShipment().getHistory() != null){
            sku = new HashMap<>();
            for (ShipmentHistory deliveredItem : shipperJob.getShipment().getHistory()) {
                if (deliveredItem.getDeliveredQuantity() > 0 && !sku.containsKey(deliveredItem.getSku())) {
                    sku.put(deliveredItem.getSku(), (double)deliveredItem.getDeliveredQuantity());
                }
            }
        }
        return sku;
    }

    /**
     * Same sourcing as getSku, but maps each SKU to the first non-empty type found in the history.
     * Entries with a blank type are skipped, and later duplicates of a SKU are ignored.
     */
    private Map<String, String> getType(){
        Map<String, String> type = null;
        if (!PVRUtil.isEmptyString(endTripInput)){
            UMMSRequest request = ModelUtil.deserialize(endTripInput, UMMSRequest.class);
            type = request.getSku().getType();
        }else if (shipperJob != null && shipperJob.getShipment().getHistory() != null){
            type = new HashMap<>();
            for (ShipmentHistory deliveredItem : shipperJob.getShipment().getHistory()) {
                if (!PVRUtil.isEmptyString(deliveredItem.getType()) && !type.containsKey(deliveredItem.getSku())) {
                    type.put(deliveredItem.getSku(), deliveredItem.getType());
                }
            }
        }
        return type;
    }

    /**
     * For each load of the first destination whose name is a key in the SKU map, adds an item
     * worth price times quantity. For example, a load priced 50 with quantity 2 gives a COD of
     * 100, which is added to total. Items are keyed by load id, so two loads sharing an id leave
     * only the later one in the list.
     */
    private double populateUI(){
        Map<Long, DeliveredItem> invMap = new HashMap<>();
        invMap.clear();
        Map<String, Object> sku = getSku();
        total = 0;
        if (shipperJob != null && shipperJob.getShipment().getDest() != null) {
            // Only the loads of the first destination are listed
            Iterator<AddressLoad> addressIterator = shipperJob.getShipment().getDest().iterator();
            if (addressIterator.hasNext()) {
                for (Load invItem : addressIterator.next().getLoads()) {
                    if (sku != null && sku.size() > 0 && sku.containsKey(invItem.getName())) {
                        DeliveredItem newItem = new DeliveredItem();
                        double count;
                        // Quantities built locally are Double. Values from the deserialized
                        // end-trip request may be boxed as Integer, which fails this cast and
                        // falls back to the int cast below. Any other boxed type still throws.
                        try{
                            count = (double)sku.get(invItem.getName());
                        }catch (Exception e){
                            count = (int)sku.get(invItem.getName());
                        }
                        total = total + (invItem.getPrice()*count);
                        newItem.setCod(invItem.getPrice() * count);
                        newItem.setName(invItem.getName());
                        // The shown quantity is truncated to an int, while the COD and the total
                        // above use the unrounded count: 2.7 at price 10 shows quantity 2 with a
                        // COD of 27.
                        newItem.setDeliveredQuantity((int)count);
                        newItem.setUnitprice(invItem.getPrice());
                        invMap.put(invItem.getLoadId(), newItem);
                    }
                }
            }
            // The title's current text is used as the format pattern, filled with the item total,
            // the shipping charge and the grand total. The two-decimal values use the default
            // locale, unlike the Locale.US check in callUpdateAPI.
            txtTitle.setText(String.format(txtTitle.getText().toString(),
                    String.format("%.2f", total),
                    String.valueOf(shipperJob.getShipment().getShippingCharge()),
                    String.format("%.2f", (total + shipperJob.getShipment().getShippingCharge()))));
            List<DeliveredItem> items = new ArrayList<>();
            items.addAll(invMap.values());
            // The adapter is emptied before the new items are added, so repeated calls do not
            // duplicate rows.
            if (this.codListAdapter != null) {
                this.codListAdapter.clearAll();
                this.codListAdapter.notifyDataSetChanged();
                this.codListAdapter.addAll(items);
            }
        }
        return total;
    }

    /**
     * Returns the unit price of the first job-history entry whose SKU matches name, ignoring case.
     * Returns 0 when data is null or nothing matches.
     */
    private double getunitCodPrice(List<ShipmentHistory> data, String name) {
        double val = 0;
        if (data != null) {
            for (ShipmentHistory invItem : shipperJob.getShipment().getHistory()) {
                if (invItem.getSku().equalsIgnoreCase(name)) {
                    return invItem.getUnitPrice();
                }
            }
        }
        return val;
    }

    /**
     * Requires non-empty text and a loaded job. A value that does not parse as a number, or that
     * differs from the order amount, shows the "Entered amount is wrong." dialog and sends
     * nothing.
     */
    private void callUpdateAPI() {
        if (!PVRUtil.isEmptyString(txtCOD.getText().toString()) && shipperJob != null) {
            Double orderAmount = total + shipperJob.getShipment().getShippingCharge();
            double enteredAmount;
            try {
                enteredAmount = Double.parseDouble(txtCOD.getText().toString());
            } catch (NumberFormatException e) {
                callErrorDialog("PVR", "Entered amount is wrong.");
                return;
            }
            // The order amount is rounded to two decimals in Locale.US and parsed back, then
            // compared for exact equality. For example, a total of 99.999 plus shipping of 40.5
            // gives 140.499, formatted as "140.50", so both "140.5" and "140.50" are accepted but
            // "140.49" is not.
            if (enteredAmount == Double.parseDouble(String.format(Locale.US, "%.2f", orderAmount))) {
                // The end-trip request handed on by the drop list goes to the server first; its
                // reply (service 6) comes back here to post the collection.
                if (PVRUtil.isEmptyString(endTripInput) || tripEnded) {
                    updateShipment();
                } else {
                    endTrip();
                }
            } else {
                callErrorDialog("PVR", "Entered amount is wrong.");
            }
        } else
            callErrorDialog("PVR", "Please enter the COD before performing actions");
    }

    private void setFont() {
        txtCOD.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnOk.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnCancel.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCODOk:
                callUpdateAPI();
                break;
            case R.id.btnCODCancel:
                onBackPressed();
                break;
            case R.id.addSign:
                openSignatureScreen();
                break;

        }
    }

    /**
     * Passes the current job, serialized, to the signature screen under the same "navigation_info"
     * key this screen reads, using request code 1.
     */
    private void openSignatureScreen() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, SignatureActivity.class);
        bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
        intent.putExtra("navigation_info", bundle);
        setForceLogout(false);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns the entered COD to the launching activity under "navigation_info", replacing that
     * extra on the intent that started this screen. Because Long.parseLong is used, text with a
     * decimal point such as "12.50" throws.
     */
    public void processCOD() {
        if (!PVRUtil.isEmptyString(txtCOD.getText().toString()))
            cod = Long.parseLong(txtCOD.getText().toString());
        else {
            cod = 0;
        }
        Bundle navInfo = new Bundle();
        navInfo.putLong("cod", cod);
        Intent resultIntent = getIntent();
        resultIntent.putExtra("navigation_info", navInfo);
        setResult(RESULT_OK, resultIntent);
        setForceLogout(false);
        finish();
    }

    /**
     * Shows the message on a separate dialog activity started with request code 1909. This screen
     * stays open underneath.
     */
    private void callErrorDialog(String title, String msg) {
        Intent i = new Intent(this, ErrorDialogActivity.class);
        i.putExtra("msg", msg);
        i.putExtra("title", title);
        startActivityForResult(i, 1909);
    }

    /**
     * Posts the collection JSON with an empty header map. This activity is both the success and
     * the error listener, so the reply arrives in onResponse or onErrorResponse. A failure while
     * building the request dismisses the progress indicator before checkAndThrow reports it.
     */
    private void updateShipment() {
        try {
            showProgress(this, "", "");
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
            GsonRequest<UMMSResponse> request = new GsonRequest("https://api.delivery.example/pbb/drivr/updatemmshipment",
                    Request.Method.POST,
                    UMMSResponse.class,
                    new ArrayMap<String, String>(),
                    getUpdateJSON(), InfiCODActivity.this,
                    InfiCODActivity.this);
            queue.add(request);
        }catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "INFI BEAM");
        }
    }

    /**
     * Goes through the base class's executeService with type 6, so the reply comes back through
     * processOutput to processEndTripReponse rather than through the Volley listeners.
     */
    private void endTrip() {
        try {
            showProgress(this, "", "");
            executeService(6, true, getEndTripInput());
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "INFI BEAM");
        }
    }

    /**
     * Sends the stored end-trip JSON unchanged, to the same endpoint that the collection is later
     * posted to.
     */
    private ServiceInput getEndTripInput() {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setUrl("https://api.delivery.example/pbb/drivr/updatemmshipment");
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setLogin(false);
        serviceInput.setInput(endTripInput);
        return serviceInput;
    }

    /**
     * Wraps the collection payload for executeService. processOutput routes type 33 replies to
     * processUpdateReponse.
     */
    private ServiceInput getUpdateInput() {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setUrl("https://api.delivery.example/pbb/drivr/updatemmshipment");
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setLogin(false);
        serviceInput.setInput(getUpdateJSON());
        return serviceInput;
    }

    /**
     * Builds the collection request with action "CA" and payment mode "COD". The amount comes from
     * the text field, or 0 when it is empty, and the SKU and type maps come from the same source
     * as the displayed list. getSku and getType may return null when no source exists.
     */
    private String getUpdateJSON() {
        UMMSRequest request = new UMMSRequest();
        InfiInput sku = new InfiInput();
        sku.setShipmentId(shipperJob.getShipment().getShipmentId());
        sku.setAmount(PVRUtil.isEmptyString(txtCOD.getText().toString()) ? 0 :
                Double.parseDouble(txtCOD.getText().toString()));
        sku.setRemarks("");
        sku.setSku(getSku());
        sku.setType(getType());
        request.setAction("CA");
        request.setSku(sku);
        request.setPaymentMode("COD");
        request.setPaymentRemarks("");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        // Coordinates are kept in preferences as raw long bits because SharedPreferences has no
        // double type. If they were never stored, the default bits decode to 0.0.
        double lat = Double.longBitsToDouble(pref.getLong("lat", Double.doubleToLongBits(0)));
        double lng = Double.longBitsToDouble(pref.getLong("lng", Double.doubleToLongBits(0)));
        request.setLl(new LatLng(lat, lng));
        return ModelUtil.serialize(request);
    }

    /**
     * Request types other than 6 and 33 are ignored. Exceptions from either handler, including the
     * AppException for a non-"1000" code, dismiss progress and go to checkAndThrow.
     */
    @Override
    public void processOutput(ServiceResponse response, int requestedType) {
        switch (requestedType) {
            case 6:
                try {
                    processEndTripReponse(response);
                } catch (Exception e) {
                    dismissProgress();
                    checkAndThrow(e, "INFI BEAM");
                }
                break;
            case 33:
                try {
                    processUpdateReponse(response);
                } catch (Exception e) {
                    dismissProgress();
                    checkAndThrow(e, "INFI BEAM");
                }
                break;
        }
    }

    /**
     * A "1000" code marks the trip as ended and re-runs callUpdateAPI. That call re-validates the
     * amount field and, with tripEnded now set, posts the collection. Any other code throws with
     * the server's errors.
     */
    private void processEndTripReponse(ServiceResponse response) throws AppException {
        dismissProgress();
        UMMSResponse ummsResponse = ModelUtil.deserialize(response.getOutput(), UMMSResponse.class);
        if (ummsResponse.getResponseCode().equalsIgnoreCase("1000")) {
            tripEnded = true;
            callUpdateAPI();
        } else {
            throw new AppException(ummsResponse.getErrors());
        }
    }

    /**
     * Replaces the job with the first one in the reply; an empty jobs list throws inside
     * processOutput's catch. Navigation happens only when the job is marked completed (1);
     * otherwise the screen stays open with no message.
     */
    private void processUpdateReponse(ServiceResponse response) throws AppException {
        dismissProgress();
        UMMSResponse ummsResponse = ModelUtil.deserialize(response.getOutput(), UMMSResponse.class);
        if (ummsResponse.getResponseCode().equalsIgnoreCase("1000")) {
            this.shipperJob = ummsResponse.getJobs().get(0);
            if (shipperJob.getStatus().getCompleted() == 1) {
                if (shipperJob.getShipment().getReturnItems() > 0) {
                    Bundle navInfo = new Bundle();
                    navInfo.putString("shipper_job", ModelUtil.serialize(shipperJob));
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, ReturnListActivity.class, navInfo, "return_list");
                } else{
                    setForceLogout(false);
                    NavigationUtil.openActivity(this, LaunchActivity.class, null, "drop_list");
                }
            }
        } else {
            throw new AppException(ummsResponse.getErrors());
        }
    }

    @Override
    public void onBackPressed() {
        setForceLogout(false);
        finish();
    }

    /**
     * Volley failures of the collection request end here: progress is dismissed and the error is
     * passed to checkAndThrow.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        checkAndThrow(error, "PVR");
    }

    /**
     * Handles the Volley reply to updateShipment with the same rules as processUpdateReponse.
     * Replies that are not UMMSResponse are ignored, and errors inside the handling, including a
     * non-"1000" code, go to checkAndThrow.
     */
    @Override
    public void onResponse(Object response) {
        dismissProgress();
        try {
            if (response instanceof UMMSResponse) {
                UMMSResponse ummsResponse = (UMMSResponse) response;
                if (ummsResponse.getResponseCode().equalsIgnoreCase("1000")) {
                    this.shipperJob = ummsResponse.getJobs().get(0);
                    if (shipperJob.getStatus().getCompleted() == 1) {
                        if (shipperJob.getShipment().getReturnItems() > 0) {
                            Bundle navInfo = new Bundle();
                            navInfo.putString("shipper_job", ModelUtil.serialize(shipperJob));
                            setForceLogout(false);
                            NavigationUtil.openActivity(this, ReturnListActivity.class, navInfo, "return_list");
                        } else{
                            setForceLogout(false);
                            NavigationUtil.openActivity(this, LaunchActivity.class, null, "drop_list");
                        }
                    }
                } else {
                    throw new AppException(ummsResponse.getErrors());
                }
            }
        } catch (Exception e) {
            checkAndThrow(e, "PVR");
        }
    }
}
