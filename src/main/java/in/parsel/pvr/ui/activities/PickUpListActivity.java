/*
 * Shows the pickup loads of one shipper job at a chosen grocery location and sends the driver's
 * pick-up, forced-start and empty-visit actions to the backend. applyDefault reads the serialized
 * job and grocery id from the launching intent, fills the header and requests the loads through
 * executeService; processOutput routes that reply by operation number to processLoadsOutput, which
 * fills the adapter. Each button or menu action first opens a confirmation dialog with
 * startActivityForResult, and onActivityResult then posts the matching request, either through
 * executeService (empty visit) or straight onto the Volley queue (update and start), whose replies
 * arrive in onResponse. The sku and type maps are shared state: they are built from the selected
 * loads before or during confirmation and read later when the request JSON is built. Every
 * successful outcome ends by opening another screen chosen from the job flows in the reply.
 */
package in.parsel.pvr.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnLoadInInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.InfiInput;
import in.parsel.pvr.model.LatLng;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.LoadsRequest;
import in.parsel.pvr.model.input.MEGRequest;
import in.parsel.pvr.model.input.UMMSRequest;
import in.parsel.pvr.model.output.LoadsResponse;
import in.parsel.pvr.model.output.MEGResponse;
import in.parsel.pvr.model.output.UMMSResponse;
import in.parsel.pvr.model.output.UMMSTResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.PickUpListAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the three buttons and as the Volley success and error
 * listener for the update and start requests, so one onResponse handles both reply types by
 * checking their class.
 */
public class PickUpListActivity extends BaseAppCompactActivity implements View.OnClickListener, Response.Listener, Response.ErrorListener {
   private  RecyclerView recyclerView;
   private  SwipeRefreshLayout mSwipeRefereshLayout;
   private  RecyclerView.LayoutManager mLayoutManager;
   private Toolbar toolbar;
   /**
    * Each value field has a matching label field; both get the same typeface in prepareControls
    * and only the value fields are filled in applyDefault.
    */
   TextView txtShipmentId, txtShipmentIdLbl, txtOrderId, txtOrderIdLbl, txtOrderNo, txtOrderNoLbl;

   private Button btnReached, btnDrop;
   private Button btnStore;
   /**
    * Deserialized from the intent in applyDefault; every request builder reads its group id,
    * status flow and shipment id, so it must be set before any request is built.
    */
   private ShipperJob shipperJob;
   private ShipperJob tmpshipperJob;
   /**
    * Keeps the last non-empty list of pick loads from the server so validateForceDrop can check
    * picked quantities without going through the adapter.
    */
   private List<Load> totalLoads;
   /**
    * Location id from the intent; read with getLong, so a missing extra gives 0, which
    * applyDefault rejects before loading.
    */
   private long grocery;

   private PickUpListAdapter pickUpListAdapter;

   /**
    * Load name to quantity newly picked in this action (temporary picked minus already picked),
    * rebuilt by callUpdateAPI and callStartAPI and serialized later by getUpdateJSON and
    * getStartJSON; loads sharing a name overwrite each other.
    */
   private Map<String, Object> sku;
   /**
    * Load name to load type, filled in the same loop and under the same keys as sku so the two
    * maps stay aligned.
    */
   private Map<String, String> type;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_pick_up_list);
   }

   @Override
   protected void prepareControls() {
      // Binds every view used later; subscribeEvents and applyDefault dereference these fields, so
      // they stay null until this has run.
      recyclerView = (RecyclerView) findViewById(R.id.loadsRV);
      recyclerView.setHasFixedSize(true);
      mLayoutManager = new LinearLayoutManager(PickUpListActivity.this);
      recyclerView.setLayoutManager(mLayoutManager);
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      btnReached = findViewById(R.id.btnPickUp);
      btnReached.setTypeface(getTypeFace(Font.AVENIR_BOOK));
      btnDrop = findViewById(R.id.btnDrop);
      btnDrop.setTypeface(getTypeFace(Font.AVENIR_BOOK));
      btnStore = findViewById(R.id.btnStore);
      mSwipeRefereshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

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
      // Toolbar back arrow goes through the overridden onBackPressed, so it navigates to the
      // shipment list rather than just finishing.
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onBackPressed();
         }
      });
      btnDrop.setOnClickListener(this);
      btnReached.setOnClickListener(this);
      btnStore.setOnClickListener(this);
      mSwipeRefereshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            refreshItems();
         }
      });
   }

   /**
    * Pull-to-refresh does not reload the loads; it only ends the spinner straight away.
    */
   void refreshItems() {
      onItemsLoadComplete();
   }

   void onItemsLoadComplete() {
      // Stop refresh animation
      mSwipeRefereshLayout.setRefreshing(false);
   }

   private void setCustomeFontTitle() {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setTitle("Pick Up Orders");
   }

   @Override
   protected void applyDefault() {
      setCustomeFontTitle();
      try {
         // A missing bundle or job string throws here and is only printed by the catch below,
         // leaving the screen empty.
         Bundle bundle = getIntent().getBundleExtra("navigation_info");
         String sJob = bundle.getString("shipper_job");
         grocery = bundle.getLong("grocery");

         // With an empty job string shipperJob stays null, and the header fields keep their layout
         // text.
         if (!PVRUtil.isEmptyString(sJob)) {
            shipperJob = ModelUtil.deserialize(sJob, ShipperJob.class);
            txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));
            // Order number and order id fall back to "N/A" when empty, so the header never shows a
            // blank value.
            if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber())) {
               txtOrderNo.setText("N/A");
            } else {
               txtOrderNo.setText(shipperJob.getShipment().getOrderNumber());
            }
            if (PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId())) {
               txtOrderId.setText("N/A");
            } else {
               txtOrderId.setText(shipperJob.getShipment().getOrderId());
            }
         }

         // The adapter starts empty and is created only once; populateLoadList later replaces its
         // contents in place.
         if (pickUpListAdapter == null) {
            pickUpListAdapter = new PickUpListAdapter(new ArrayList<Load>(), new OnLoadInInteractionListener() {
               @Override
               public void OnLoadInteraction(Load load, int selectedPos) {
               }
            });
         }
         // The adapter is attached before the loads request starts so the reply only has to refill
         // it.
         recyclerView.setAdapter(pickUpListAdapter);

         // A grocery id of 0 or below never reaches the server; the user gets an error dialog
         // instead.
         if (grocery > 0) {
            getLoads();
         } else {
            callErrorDialog("Invalid Grocery Store", "Please go back and reselect the grocery store");
         }

      } catch (Exception e) {
         // Any failure while reading the intent or building the request is swallowed here after
         // printing.
         e.printStackTrace();
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu_drop_list, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();

      // The only menu action handled here is the turn-away item, which asks for confirmation of an
      // empty visit.
      if (id == R.id.action_turnaway) {
         confirmEmptyVisit();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   private void getLoads() {
      try {
         // The progress dialog stays up until processLoadsOutput dismisses it, or is dismissed
         // here when building or sending the request fails.
         showProgress(this, "", "");
         ServiceInput serviceInput = getLoadsInput();
         // Operation 41 is the key processOutput uses to route this reply to processLoadsOutput.
         executeService(41, true, serviceInput);
      } catch (Exception e) {
         dismissProgress();
         checkAndThrow(e, "Loads");
      }
   }

   private ServiceInput getLoadsInput() {
      ServiceInput serviceInput = new ServiceInput();
      serviceInput.setUrl("https://api.courier.example/pbb/adm/getloads");
      serviceInput.setMethod(ServiceInput.POST);
      serviceInput.setInput(getLoadsJson());
      return serviceInput;
   }

   private String getLoadsJson() {
      LoadsRequest request = new LoadsRequest();
      request.setGroupId(shipperJob.getShipment().getGrpId());
      // The shipment id is added only when the job's status flow contains "IR"; otherwise the
      // loads are requested by group id alone.
      if (shipperJob.getStatus() !=null && !PVRUtil.isEmptyString(shipperJob.getStatus().getFlow()) && shipperJob.getStatus().getFlow().contains("IR")) {
         request.setShipmentId(String.valueOf(shipperJob.getShipment().getShipmentId()));
      }
      return ModelUtil.serialize(request);
   }
   
   private void processLoadsOutput(ServiceResponse response) throws AppException {
      dismissProgress();
      LoadsResponse loadsResponse = ModelUtil.deserialize(response.getOutput(), LoadsResponse.class);
      // Any response code other than "1000" becomes an AppException, which processOutput catches
      // and passes to checkAndThrow.
      if (!loadsResponse.getResponseCode().equalsIgnoreCase("1000")) {
         throw new AppException(loadsResponse.getErrors());
      }
      // A successful reply with no pick loads leaves the screen through onBackPressed, back to the
      // shipment list.
      if (loadsResponse.getPickLoads() != null && loadsResponse.getPickLoads().size() > 0) {
         totalLoads = loadsResponse.getPickLoads();
         populateLoadList(loadsResponse.getPickLoads());
      } else {
         onBackPressed();
      }
   }

   private void populateLoadList(List<Load> loads) {
      for(Load load:loads) {
         // Cancelled units are taken off the quantity first, so a load of 10 with 3 cancelled
         // becomes 7, and picking 7 then marks it collected.
         if (load.getCancelQuantity() > 0) {
            load.setQuantity(load.getQuantity() - load.getCancelQuantity());
         }
         // The comparison uses the quantity after cancellation; a load already picked at or above
         // it is flagged collected.
         if (load.getPickedQuantity() >= load.getQuantity()) {
            load.setCollected(true);
         }
      }
      // The loads are modified in place above, so the same objects end up both in totalLoads and
      // in the adapter.
      if (pickUpListAdapter != null) {
         pickUpListAdapter.clearAll();
         pickUpListAdapter.addAll(loads);
         pickUpListAdapter.notifyDataSetChanged();
      }
   }

   private void confirmPickUp() {
      Intent intent = new Intent(PickUpListActivity.this, ConfirmationDialogActivity.class);
      intent.putExtra("title", getString(R.string.pickUpOrder));
      intent.putExtra("msg", getString(R.string.pickupAlert));
      intent.putExtra("title_image", 2);
      intent.setAction("pick_up_list");
      setForceLogout(false);
      // Request code 8 makes onActivityResult call updateShipment once the user confirms.
      startActivityForResult(intent, 8);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         // btnPickUp is stored in the btnReached field; it validates the selection before asking
         // for confirmation.
         case R.id.btnPickUp:
            callUpdateAPI();
            break;
         case R.id.btnDrop:
            confirmForceEnd();
            break;
         case R.id.btnStore:
            openGrocery();
            break;
      }
   }

   /**
    * Request code 7 leads, on confirmation, to validateForceDrop and callStartAPI.
    */
   private void confirmForceEnd() {
      Intent intent = new Intent(PickUpListActivity.this, ConfirmationDialogActivity.class);
      intent.putExtra("title", getString(R.string.forcedrop));
      intent.putExtra("msg", getString(R.string.forcepickAlert));
      intent.putExtra("title_image", 2);
      intent.setAction("drop_list");
      setForceLogout(false);
      startActivityForResult(intent, 7);
   }

   private void confirmEmptyVisit() {
      Intent intent = new Intent(PickUpListActivity.this, ConfirmationDialogActivity.class);
      intent.putExtra("title", getString(R.string.emptyVisit));
      intent.putExtra("msg", getString(R.string.emptyVisitAlert));
      intent.putExtra("title_image", 2);
      // Uses the same action string as the forced-end dialog; onActivityResult tells the two apart
      // only by request code.
      intent.setAction("drop_list");
      setForceLogout(false);
      // Request code 20098 triggers emptyVisit on confirmation.
      startActivityForResult(intent, 20098);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 7: force end, 8: pick up, 20098: empty visit
      if (7 == requestCode && Activity.RESULT_OK == resultCode) {
         // When any load already has picked units, the start request goes out without requiring a
         // selection; otherwise at least one load must be selected.
         boolean shouldShow = validateForceDrop();
         if (shouldShow) {
            callStartAPI(false);
         } else {
            callStartAPI(true);
         }
      } else if (8 == requestCode && Activity.RESULT_OK == resultCode) {
         // updateShipment serializes the sku and type maps that callUpdateAPI built just before
         // the confirmation was shown.
         updateShipment();
      } else if (20098 == requestCode && Activity.RESULT_OK == resultCode) {
         emptyVisit();
      }
   }

   // #################### EMPTY VISIT ######################
   private void emptyVisit() {
      // Operation 48 is routed by processOutput to processEmptyVisitOutput, which dismisses this
      // progress dialog.
      try {
         showProgress(this, "", "");
         ServiceInput serviceInput = getEmptyVisitInput();
         executeService(48, true, serviceInput);
      } catch (Exception e) {
         dismissProgress();
         checkAndThrow(e, "EMPTY_VISIT");
      }
   }

   private ServiceInput getEmptyVisitInput() {
      ServiceInput serviceInput = new ServiceInput();
      serviceInput.setUrl("https://api.courier.example/pbb/drivr/markemptygrocery");
      serviceInput.setMethod(ServiceInput.POST);
      serviceInput.setInput(getEmptyVisitInputJson());
      return serviceInput;
   }

   private String getEmptyVisitInputJson() {
      MEGRequest request = new MEGRequest();
      // Only the group id and the grocery location are sent for an empty visit; no load quantities
      // are included.
      request.setGroupId(shipperJob.getShipment().getGrpId());
      request.setLocationId(grocery);
      return ModelUtil.serialize(request);
   }

   private void processEmptyVisitOutput(ServiceResponse response) throws AppException {
      dismissProgress();
      MEGResponse megResponse = ModelUtil.deserialize(response.getOutput(), MEGResponse.class);
      // A code other than "1000" throws, so the screen stays put and checkAndThrow reports the
      // errors.
      if (!megResponse.getResponseCode().equalsIgnoreCase("1000")) {
         throw new AppException(megResponse.getErrors());
      }
      // After a recorded empty visit the driver goes back to the grocery list for the same job.
      openGrocery();
   }
   //##################### EMPTY VISIT #########################

   private boolean validateForceDrop() {
      // Returns true as soon as one load has picked quantity above zero; a null or empty
      // totalLoads gives false.
      if (totalLoads != null && totalLoads.size() > 0) {
         for (Load load : totalLoads) {
            if (load.getPickedQuantity() > 0) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Opens the shipment list with the ongoing flag and order type 3.
    */
   private void openDrop() {
      Bundle bundle = new Bundle();
      bundle.putBoolean("ongoing", true);
      bundle.putInt("order_type", 3);
      setForceLogout(false);
      NavigationUtil.openActivity(this, ShipmentListActivity.class, bundle, "shipment_list");
   }

   /**
    * Opens the shipment list in pending mode with order type 1, the same arguments onBackPressed
    * uses for non-"IR" jobs.
    */
   private void openPending() {
      Bundle args = new Bundle();
      args.putBoolean("pending", true);
      args.putInt("order_type", 1);
      setForceLogout(false);
      NavigationUtil.openActivity(this, ShipmentListActivity.class, args, "shipment_list");
   }

   /**
    * Same as openPending but with order type 2, matching the back target for jobs whose flow
    * contains "IR".
    */
   private void openIR() {
      Bundle args = new Bundle();
      args.putBoolean("pending", true);
      args.putInt("order_type", 2);
      setForceLogout(false);
      NavigationUtil.openActivity(this, ShipmentListActivity.class, args, "shipment_list");
   }

   private void openGrocery() {
      Bundle bundle = new Bundle();
      // The current job is passed on serialized, so the grocery list receives the same job this
      // screen was opened with.
      bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
      setForceLogout(false);
      NavigationUtil.openActivity(this, GroceryListActivity.class, bundle, "grocery_list");
   }

   /**
    * Rebuilds sku and type from the selected loads, then shows an error or the confirmation; the
    * maps are filled even when validation fails.
    */
   private void callUpdateAPI() {
      List<Load> loads = pickUpListAdapter.getLoads();
      List<Load> selectedLoads = new ArrayList<>();
      sku = new HashMap<>();
      type = new HashMap<>();

      List<Load> invalidLoads = new ArrayList<>();
      for (Load load : loads) {
         if (load.isSelected()) {
            // Sends only the increase: picked 2 with temporary picked 4 puts 2 under the load's
            // name.
            sku.put(load.getName(), load.getTmppickedQuantity() - load.getPickedQuantity());
            type.put(load.getName(), load.getType());
            selectedLoads.add(load);
            // A load is invalid if its new count exceeds its quantity or does not rise above what
            // was already picked; with quantity 5 and picked 2, a new count of 4 passes while 2 or
            // 6 fail.
            if (load.getTmppickedQuantity() > load.getQuantity() || !(load.getTmppickedQuantity() > load.getPickedQuantity())) {
               invalidLoads.add(load);
            }
         }
      }
      // No selection and invalid quantities each show an error dialog; the confirmation opens only
      // when every selected load is valid.
      if (selectedLoads.size() > 0) {
         if (invalidLoads.size() > 0) {
            callErrorDialog("PVR", "Loads have invalid quantity value");
         } else {
            confirmPickUp();
         }
      } else {
         callErrorDialog("PVR", "Please select some loads before performing actions");
      }
   }

   private void updateShipment() {
      try {
         showProgress(this, "", "");
         // Posted directly to the Volley queue with this activity as both listeners, so the
         // UMMSResponse reply is handled in onResponse, not processOutput.
         VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest("https://api.courier.example/pbb/drivr/updatemmshipment", Request.Method.POST, UMMSResponse.class
                 , new ArrayMap<String, String>(), getUpdateJSON(),
                 this, this));
      } catch (Exception e) {
         dismissProgress();
         checkAndThrow(e, "INFI BEAM");
      }

   }

   private ServiceInput getUpdateInput() {
      ServiceInput serviceInput = new ServiceInput();
      serviceInput.setUrl("https://api.courier.example/pbb/drivr/updatemmshipment");
      serviceInput.setMethod(ServiceInput.POST);
      serviceInput.setLogin(false);
      serviceInput.setInput(getUpdateJSON());
      return serviceInput;
   }

   /**
    * Builds the "RC" request from the current sku and type fields, so callUpdateAPI must have run
    * first.
    */
   private String getUpdateJSON() {
      UMMSRequest request = new UMMSRequest();
      InfiInput sku = new InfiInput();
      sku.setGrpId(shipperJob.getShipment().getGrpId());
      // As in the loads request, the shipment id is included only for jobs whose status flow
      // contains "IR".
      if (shipperJob.getStatus() != null && !PVRUtil.isEmptyString(shipperJob.getStatus().getFlow()) && shipperJob.getStatus().getFlow().contains("IR")) {
         sku.setShipmentId(shipperJob.getShipment().getShipmentId());
      }
      sku.setLocationId(grocery);
      // this.sku is the field map; the local InfiInput named sku shadows it inside this method.
      sku.setSku(this.sku);
      sku.setType(this.type);
      request.setAction("RC");
      request.setSku(sku);

      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
      // Coordinates are read as longs and decoded with longBitsToDouble, so they must have been
      // stored as the raw bits of a double.
      LatLng ll = new LatLng(Double.longBitsToDouble(pref.getLong("lat", 0)), Double.longBitsToDouble(pref.getLong("lng", 0)));
      request.setLl(ll);

      return ModelUtil.serialize(request);
   }

   private void startShipment() {
      try {
         showProgress(this, "", "");
         // Uses the same endpoint as updateShipment but expects UMMSTResponse, which is how
         // onResponse tells a start reply from an update reply.
         VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest("https://api.courier.example/pbb/drivr/updatemmshipment", Request.Method.POST, UMMSTResponse.class
                 , new ArrayMap<String, String>(), getStartJSON(),
                 this, this));
      } catch (Exception e) {
         dismissProgress();
         checkAndThrow(e, "INFI BEAM");
      }
   }

   /**
    * Collects the selected loads into sku and type without any quantity check, unlike
    * callUpdateAPI.
    */
   private void callStartAPI(boolean shouldShow) {
      List<Load> loads = pickUpListAdapter.getLoads();
      List<Load> selectedLoads = new ArrayList<>();
      sku = new HashMap<>();
      type = new HashMap<>();

      for (Load load : loads) {
         if (load.isSelected()) {
            // A selected load whose temporary picked count equals its picked count is still sent,
            // with a 0 delta.
            sku.put(load.getName(), load.getTmppickedQuantity() - load.getPickedQuantity());
            type.put(load.getName(), load.getType());
            selectedLoads.add(load);
         }
      }

      // Only when shouldShow is true must at least one load be selected; otherwise the start
      // request is sent even with empty maps.
      if (shouldShow) {
         if (selectedLoads.size() > 0) {
            startShipment();
         } else {
            callErrorDialog("PVR", "Please select some loads before performing actions");
         }
      } else {
         startShipment();
      }
   }

   private ServiceInput getStartInput() {
      ServiceInput serviceInput = new ServiceInput();
      serviceInput.setUrl("https://api.courier.example/pbb/drivr/updatemmshipment");
      serviceInput.setMethod(ServiceInput.POST);
      serviceInput.setLogin(false);
      serviceInput.setInput(getStartJSON());
      return serviceInput;
   }

   /**
    * Same payload as getUpdateJSON except the action is "ST" instead of "RC".
    */
   private String getStartJSON() {
      UMMSRequest request = new UMMSRequest();
      InfiInput sku = new InfiInput();
      sku.setGrpId(shipperJob.getShipment().getGrpId());
      if (shipperJob.getStatus() != null && !PVRUtil.isEmptyString(shipperJob.getStatus().getFlow()) && shipperJob.getStatus().getFlow().contains("IR")) {
         sku.setShipmentId(shipperJob.getShipment().getShipmentId());
      }
      sku.setLocationId(grocery);
      sku.setSku(this.sku);
      sku.setType(this.type);
      request.setAction("ST");
      request.setSku(sku);
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
      LatLng ll = new LatLng(Double.longBitsToDouble(pref.getLong("lat", 0)), Double.longBitsToDouble(pref.getLong("lng", 0)));
      request.setLl(ll);
      return ModelUtil.serialize(request);
   }

   /**
    * Dispatches replies from executeService by operation number; any exception from a handler
    * dismisses progress and goes to checkAndThrow.
    */
   @Override
   public void processOutput(ServiceResponse response, int serviceOperation) {
      try {
         // Operation numbers with no case here are ignored without any feedback.
         switch (serviceOperation) {
            case 34: // start shipment
               processStartReponse(response);
               break;
            case 32: // update shipment
               processUpdateReponse(response);
               break;
            case 48: // empty visit
               processEmptyVisitOutput(response);
               break;
            case 41: // loads
               processLoadsOutput(response);
               break;
         }
      } catch (Exception e) {
         dismissProgress();
         checkAndThrow(e, "INFI BEAM");
      }
   }

   /**
    * Picks the next screen from the returned jobs; the last job with a recognised flow decides,
    * since each match sets one flag and clears the other.
    */
   private void processUpdateReponse(ServiceResponse response) throws AppException {
      dismissProgress();
      UMMSResponse updateResponse = ModelUtil.deserialize(response.getOutput(), UMMSResponse.class);
      if (!updateResponse.getResponseCode().equalsIgnoreCase("1000")) {
         throw new AppException(updateResponse.getErrors());
      }
      if (updateResponse.getJobs() != null && updateResponse.getJobs().size() > 0) {
         boolean shouldSt = false;
         boolean shouldIr = false;
         // Jobs with a null status or empty flow are skipped and leave the flags as they were.
         for (ShipperJob job : updateResponse.getJobs()) {
            if (job.getStatus() !=null && !PVRUtil.isEmptyString(job.getStatus().getFlow())) {
               if (PVRUtil.isStatusST(job)) {
                  shouldSt = true;
                  shouldIr = false;
               } else {
                  if (PVRUtil.isStatusIR(job)) {
                     shouldIr = true;
                     shouldSt = false;
                  }
               }
            }
         }
         // Only an ST result opens the drop list; IR and unrecognised flows both go to the grocery
         // list, and an empty job list goes to pending.
         if (shouldSt) {
            openDrop();
         } else if (shouldIr) {
            openGrocery();
         } else {
            openGrocery();
         }
      } else {
         openPending();
      }
   }

   /**
    * Unlike the update handler, ST is detected with a plain contains("ST") check on the flow and
    * IR takes priority when choosing the screen.
    */
   private void processStartReponse(ServiceResponse response) throws AppException {
      dismissProgress();
      UMMSResponse startResponse = ModelUtil.deserialize(response.getOutput(), UMMSResponse.class);
      if (!startResponse.getResponseCode().equalsIgnoreCase("1000")) {
         throw new AppException(startResponse.getErrors());
      }
      if (startResponse.getJobs() != null && startResponse.getJobs().size() > 0) {
         boolean shouldSt = false;
         boolean shouldIr = false;
         for (ShipperJob job : startResponse.getJobs()) {
            if (job.getStatus() !=null && !PVRUtil.isEmptyString(job.getStatus().getFlow())) {
               // Because the last matching job wins, jobs flowing ST then IR leave shouldIr true
               // and open the IR list.
               if (job.getStatus().getFlow().contains("ST")) {
                  shouldSt = true;
                  shouldIr = false;
               } else {
                  if (PVRUtil.isStatusIR(job)) {
                     shouldIr = true;
                     shouldSt = false;
                  }
               }
            }
         }
         // IR opens the pending list with order type 2, ST opens the drop list, and anything else
         // returns to the grocery list.
         if (shouldIr) {
            openIR();
         } else if (shouldSt) {
            openDrop();
         } else {
            openGrocery();
         }
      } else {
         openPending();
      }
   }

   /**
    * Shows a title and message in ErrorDialogActivity; request code 1909 matches no branch in
    * onActivityResult, so its result is ignored.
    */
   private void callErrorDialog(String title, String message) {
      Intent intent = new Intent(this, ErrorDialogActivity.class);
      intent.putExtra("msg", message);
      intent.putExtra("title", title);
      startActivityForResult(intent, 1909);
   }

   /**
    * Does not call super, so Back never just finishes this screen; it always opens the shipment
    * list instead.
    */
   @Override
   public void onBackPressed() {
      Bundle args = new Bundle();
      args.putBoolean("pending", true);
      args.putInt("order_type", 1);
      // Jobs whose flow contains "IR" return to order type 2, all others to order type 1.
      if (shipperJob != null && shipperJob.getStatus() != null && !PVRUtil.isEmptyString(shipperJob.getStatus().getFlow()) && shipperJob.getStatus().getFlow().contains("IR")) {
         args.putInt("order_type", 2);
      }
      setForceLogout(false);
      NavigationUtil.openActivity(this, ShipmentListActivity.class, args, "shipment_list");
   }

   /**
    * Volley failures for the update and start requests arrive here; executeService requests do not
    * use this listener.
    */
   @Override
   public void onErrorResponse(VolleyError error) {
      dismissProgress();
      checkAndThrow(error, "PVR");
   }

   /**
    * Progress is dismissed before the type check, so it closes even for replies of other types,
    * which are otherwise ignored.
    */
   @Override
   public void onResponse(Object result) {
      dismissProgress();
      try {
         // An update reply: ST opens the drop list, IR or no recognised flow opens the grocery
         // list, and no jobs opens the pending list.
         if (result instanceof UMMSResponse) {
            UMMSResponse updateResponse = (UMMSResponse) result;
            if (!updateResponse.getResponseCode().equalsIgnoreCase("1000")) {
               throw new AppException(updateResponse.getErrors());
            }
            if (updateResponse.getJobs() != null && updateResponse.getJobs().size() > 0) {
               boolean shouldSt = false;
               boolean shouldIr = false;
               // The last job with a non-empty flow that is ST or IR decides; a job matching
               // neither leaves both flags unchanged.
               for (ShipperJob job : updateResponse.getJobs()) {
                  if (job.getStatus()!=null && !PVRUtil.isEmptyString(job.getStatus().getFlow())) {
                     if (PVRUtil.isStatusST(job)) {
                        shouldSt = true;
                        shouldIr = false;
                     } else {
                        if (PVRUtil.isStatusIR(job)) {
                           shouldIr = true;
                           shouldSt = false;
                        }
                     }
                  }
               }
               if (shouldSt) {
                  openDrop();
               } else if (shouldIr) {
                  openGrocery();
               } else {
                  openGrocery();
               }
            } else {
               openPending();
            }
         } else if (result instanceof UMMSTResponse) {
            // A start reply, checked with the same response-code rule before the jobs are read.
            UMMSTResponse startResponse = (UMMSTResponse) result;
            if (!startResponse.getResponseCode().equalsIgnoreCase("1000")) {
               throw new AppException(startResponse.getErrors());
            }
            if (startResponse.getJobs() != null && startResponse.getJobs().size() > 0) {
               boolean shouldSt = false;
               boolean shouldIr = false;
               for (ShipperJob job : startResponse.getJobs()) {
                  if (job.getStatus() !=null && !PVRUtil.isEmptyString(job.getStatus().getFlow())) {
                     // The flow is tested with contains("ST") rather than PVRUtil.isStatusST, as
                     // in processStartReponse.
                     if (job.getStatus().getFlow().contains("ST")) {
                        shouldSt = true;
                        shouldIr = false;
                     } else {
                        if (PVRUtil.isStatusIR(job)) {
                           shouldIr = true;
                           shouldSt = false;
                        }
                     }
                  }
               }
               // IR wins over ST here, so jobs ending in an IR flow open the IR list even if an
               // earlier one was ST.
               if (shouldIr) {
                  openIR();
               } else if (shouldSt) {
                  openDrop();
               } else {
                  openGrocery();
               }
            } else {
               openPending();
            }
         }
      } catch (Exception e) {
         // A response code other than "1000" and any other failure while reading the reply end up
         // in checkAndThrow.
         checkAndThrow(e, "PVR");
      }
   }
}
