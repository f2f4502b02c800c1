/*
 * Shows the loads of one shipment group for pick-up and reports what the driver picked.
 * applyDefault reads a serialized ShipperJob and a location id from the launching intent, then
 * requests the group's loads under request code 41. processLoadsOutput fills an expandable list
 * adapter and keeps the list in totalLoads. The pick-up button gathers the selected loads into the
 * shared sku and type maps, asks for confirmation, and sends an RC action (code 32). The drop
 * button confirms and sends an ST action (code 34). processOutput routes each reply by its code,
 * and both update replies use the same job-status check to open either the drop list or the
 * grocery list.
 */
package in.parsel.pvr.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.InfiInput;
import in.parsel.pvr.model.LatLng;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.ShipmentGroupLoad;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.LoadsRequest;
import in.parsel.pvr.model.input.UMMSRequest;
import in.parsel.pvr.model.output.GroupLoadResponse;
import in.parsel.pvr.model.output.UMMSResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.LoadsExpandableListAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfiPickUpActivity extends BaseAppCompactActivity implements
		View.OnClickListener {

	private static final String TAG = "Retailer PickUp";
	/**
	 * Deserialized in applyDefault. Its group id goes into every request built here, and
	 * openGrocery passes it on serialized.
	 */
	private ShipperJob shipperJob;
	private Toolbar toolbar;
	private Button btnReached, btnDrop;
	private int mColumnCount = 1;
	private ExpandableListView expandableListView;
	private LoadsExpandableListAdapter adapter;
	/**
	 * Set only when a load reply is successful and non-empty. validateForceDrop reads it, so a
	 * later empty reply clears the adapter but leaves the earlier list here.
	 */
	private List<ShipmentGroupLoad> totalLoads;
	/**
	 * sku and type are rebuilt by callUpdateAPI and callStartAPI before the confirmation dialog
	 * opens. The JSON builders read them after the dialog returns, so they carry the selection
	 * across that round trip.
	 */
	private Map<String, Object> sku;
	private Map<String, String> type;
	/**
	 * Location id read with getLong, which gives 0 when the extra is absent. It is sent as
	 * locationId in both the RC and ST requests.
	 */
	private long grocery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infi_pick_up);
	}

	@Override
	protected void prepareControls() {
		expandableListView = (ExpandableListView) findViewById(R.id.simple_expandable_listview);
		expandableListView.setGroupIndicator(null);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		btnReached = (Button) findViewById(R.id.btnPickUp);
		btnReached.setTypeface(getTypeFace(Font.AVENIR_BOOK));
		btnDrop = (Button) findViewById(R.id.btnDrop);
		btnDrop.setTypeface(getTypeFace(Font.AVENIR_BOOK));

	}

	@Override
	protected void subscribeEvents() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnDrop.setOnClickListener(this);
		btnReached.setOnClickListener(this);
	}

	@Override
	protected void applyDefault() {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle("Pick Up Orders");
			// All setup sits in one try. A missing navigation bundle or a job string that cannot
			// be parsed is only printed, and the screen stays empty without a load request.
			Bundle bundle = getIntent().getBundleExtra("navigation_info");
			String shipJob = bundle.getString("shipper_job");
			grocery = bundle.getLong("grocery");
			if (!PVRUtil.isEmptyString(shipJob)) {
				shipperJob = ModelUtil.deserialize(shipJob,
						ShipperJob.class);
				getLoads();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void getLoads() {
		try {
			// The progress shown here is dismissed by processLoadsOutput when the reply arrives,
			// or by the catch below if the request cannot be started.
			showProgress(this, "", "");
			ServiceInput input = getLoadsInput();
			// processOutput matches code 41 to send the reply to processLoadsOutput.
			executeService(41, true, input);
		} catch (Exception ex) {
			dismissProgress();
			checkAndThrow(ex, "Loads");
		}
	}

	private ServiceInput getLoadsInput() {
		ServiceInput input = new ServiceInput();
		input.setUrl("https://live.example/pbb//adm/getshipmentloads");
		input.setMethod(ServiceInput.POST);
		String loadJson = getLoadsJson();
		input.setInput(loadJson);
		return input;
	}

	private String getLoadsJson() {
		LoadsRequest loadsRequest = new LoadsRequest();
		loadsRequest.setGroupId(shipperJob.getShipment().getGrpId());
		return ModelUtil.serialize(loadsRequest);
	}

	private void processLoadsOutput(ServiceResponse serviceResponse)
			throws AppException {
		dismissProgress();
		GroupLoadResponse groupLoadResponse = ModelUtil.deserialize(serviceResponse.getOutput(), GroupLoadResponse.class);
		// Only a response code of 1000, compared ignoring case, counts as success. Any other code
		// throws the server's errors, and processOutput hands them to checkAndThrow.
		if (groupLoadResponse.getResponseCode().equalsIgnoreCase("1000")) {
			if (groupLoadResponse.getGroupLoads() != null
					&& groupLoadResponse.getGroupLoads().size() > 0) {
				totalLoads = groupLoadResponse.getGroupLoads();
				// The adapter is kept for this screen and refilled instead of recreated. An empty
				// result clears its rows but leaves it on the list.
				if (adapter == null) {
					adapter = new LoadsExpandableListAdapter(this, groupLoadResponse.getGroupLoads());
				} else {
					adapter.clearAll();
					adapter.addAll(groupLoadResponse.getGroupLoads());
				}
				// The adapter is set again on each successful reply, so the list redraws from the
				// refilled data.
				expandableListView.setAdapter(adapter);
			} else if (adapter != null) {
				adapter.clearAll();
			}
		} else {
			throw new AppException(groupLoadResponse.getErrors());
		}
	}
	private void confirmPickUp() {
		Intent errorIntent = new Intent(this, ConfirmationDialogActivity.class);
		errorIntent.putExtra("title", getString(R.string.pickUpOrder));
		errorIntent.putExtra("msg", getString(R.string.pickupAlert));
		errorIntent.putExtra("title_image", 2);
		errorIntent.setAction("pick_up_list");
		setForceLogout(false);
		// Request code 8 returns the dialog's result to onActivityResult, which sends the RC
		// update only on RESULT_OK.
		startActivityForResult(errorIntent, 8);
	}
	@Override
	public void onClick(View v) {
		// Maps each button id to its action. The pick-up button confirms selected loads, and the
		// drop button asks before forcing the end of the pick-up.
		switch (v.getId()) {
		case R.id.btnStore:
			openGrocery();
			break;
		case R.id.btnPickUp:
			callUpdateAPI();
			break;
		case R.id.btnDrop:
			confirmForceEnd();
			break;
		}
	}

	private void confirmForceEnd() {
		Intent errorIntent = new Intent(this, ConfirmationDialogActivity.class);
		errorIntent.putExtra("title", getString(R.string.forcedrop));
		errorIntent.putExtra("msg", getString(R.string.forcepickAlert));
		errorIntent.putExtra("title_image", 2);
		errorIntent.setAction("drop_list");
		setForceLogout(false);
		// Request code 7 tells onActivityResult to decide how strictly the ST call checks the
		// selection.
		startActivityForResult(errorIntent, 7);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent dataValues) {
		if (7 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {

				// If any load was already picked, callStartAPI(false) sends ST without needing a
				// selection. Otherwise callStartAPI(true) requires at least one selected load. For
				// example, one load with a picked quantity of 2 makes validateForceDrop true, so
				// ST is sent even if nothing is ticked.
				boolean isOpen = validateForceDrop();
				if (isOpen) {
					callStartAPI(false);
				} else {
					callStartAPI(true);
				}
			}
		}else if (8 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				updateShipment();
			}
		}
	}


	/**
	 * Returns true at the first pick load, in any group, whose picked quantity is above zero. A
	 * null or empty totalLoads, or no load above zero, gives false.
	 */
	private boolean validateForceDrop() {
		if (totalLoads != null && totalLoads.size() > 0) {
			for (ShipmentGroupLoad load : totalLoads) {
				for (Load pickLoad : load.getPickLoads()) {
					if (pickLoad.getPickedQuantity() > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void openDrop() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ongoing", true);
		setForceLogout(false);
		NavigationUtil.openActivity(InfiPickUpActivity.this,
				LaunchActivity.class, bundle, "shipment_list");
	}

	private void openGrocery() {
		Bundle bundle = new Bundle();
		bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
		setForceLogout(false);
		NavigationUtil.openActivity(InfiPickUpActivity.this,
				GroceryListActivity.class, bundle, "grocery_list");
	}

	private void callUpdateAPI() {
		// Reads loads from the adapter, where selection and temporary quantities are edited, not
		// from totalLoads. Before any adapter exists the loop runs over an empty list and the
		// error dialog follows.
		List<ShipmentGroupLoad> groups = adapter != null ? adapter.getLoads() : new ArrayList<ShipmentGroupLoad>();
		List<Load> loadList = new ArrayList<>();
		sku = new HashMap<>();
		type = new HashMap<>();
		for (ShipmentGroupLoad loadGroup : groups) {
			for (Load load : loadGroup.getPickLoads()) {
				if (load.isSelected()) {
					// The amount sent per SKU is the newly picked quantity: temporary picked minus
					// already picked, for example 5 - 2 = 3. Keys are load names, so a later
					// selected load with the same name overwrites the earlier entry in both maps.
					sku.put(load.getName(), (load.getTmppickedQuantity() - load.getPickedQuantity()));
					type.put(load.getName(), load.getType());
					loadList.add(load);
				}
			}
		}
		// At least one selected load is needed before the confirmation dialog opens. With none,
		// only the error dialog shows and nothing is sent.
		if (loadList.size() > 0) {
			confirmPickUp();
		} else {
			callErrorDialog("PVR", "Please select some loads before performing actions");
		}
	}

	private void updateShipment() {
		try {
			showProgress(this, "", "");
			ServiceInput input = getUpdateInput();
			// 32 routes the reply to processUpdateReponse.
			executeService(32, true, input);
		} catch (Exception e) {
			dismissProgress();
			checkAndThrow(e, "RETAILER");
		}
	}

	private ServiceInput getUpdateInput() {
		ServiceInput input = new ServiceInput();
		input.setUrl("https://live.example/pbb/drivr/updatemmshipment");
		input.setMethod(ServiceInput.POST);
		input.setLogin(false);
		String updateJson = getUpdateJSON();
		input.setInput(updateJson);
		return input;
	}

	private String getUpdateJSON() {
		UMMSRequest shipmentRequest = new UMMSRequest();
		InfiInput sm = new InfiInput();
		sm.setGrpId(shipperJob.getShipment().getGrpId());
		sm.setLocationId(grocery);
		sm.setSku(sku);
		sm.setType(type);
		// RC marks this update as the pick-up report. The payload differs from getStartJSON only
		// in this action code.
		shipmentRequest.setAction("RC");
		shipmentRequest.setSku(sm);
		// Coordinates are stored as the raw long bits of the double values
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
		// When no location was saved, getLong returns 0, and those bits decode to 0.0, so the
		// request carries 0.0, 0.0.
		double lattitude = Double.longBitsToDouble(pref.getLong("lat", 0));
		double longitude = Double.longBitsToDouble(pref.getLong("lng", 0));
		LatLng ll = new LatLng(lattitude, longitude);
		shipmentRequest.setLl(ll);
		return ModelUtil.serialize(shipmentRequest);
	}

	private void startShipment() {
		try {
			showProgress(this, "", "");
			ServiceInput input = getStartInput();
			// 34 routes the reply to processStartReponse.
			executeService(34, true, input);
		} catch (Exception e) {
			dismissProgress();
			checkAndThrow(e, "RETAILER");
		}
	}
	private void callStartAPI(boolean isValidate) {
		List<ShipmentGroupLoad> groups = adapter != null ? adapter.getLoads() : new ArrayList<ShipmentGroupLoad>();
		List<Load> loadList = new ArrayList<>();
		sku = new HashMap<>();
		type = new HashMap<>();
		for (ShipmentGroupLoad loadGroup : groups) {
			for (Load load : loadGroup.getPickLoads()) {
				if(load.isSelected()) {
					sku.put(load.getName(),(load.getTmppickedQuantity() - load.getPickedQuantity()));
					type.put(load.getName(), load.getType());
					loadList.add(load);
				}
			}
		}
		// isValidate decides whether an empty selection is rejected. With false, ST is sent even
		// when the sku and type maps are empty.
		if(isValidate){
			if(loadList.size()>0){
				startShipment();
			}else{
				callErrorDialog(
						"PVR",
						"Please select some loads before performing actions");
			}
		}else{
			startShipment();
		}

	}

	private ServiceInput getStartInput() {
		ServiceInput input = new ServiceInput();
		input.setUrl("https://live.example/pbb/drivr/updatemmshipment");
		input.setMethod(ServiceInput.POST);
		input.setLogin(false);
		String startJson = getStartJSON();
		input.setInput(startJson);
		return input;
	}

	private String getStartJSON() {
		UMMSRequest shipmentRequest = new UMMSRequest();
		InfiInput sm = new InfiInput();
		sm.setGrpId(shipperJob.getShipment().getGrpId());
		sm.setLocationId(grocery);
		sm.setSku(sku);
		sm.setType(type);
		// ST is the only difference from the RC payload. It reuses the same group id, location,
		// maps and stored coordinates.
		shipmentRequest.setAction("ST");
		shipmentRequest.setSku(sm);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(PVRApplication.getAppContext());
		double lattitude = Double.longBitsToDouble(pref.getLong(
				"lat", 0));
		double longitude = Double.longBitsToDouble(pref.getLong(
				"lng", 0));
		LatLng ll = new LatLng(lattitude, longitude);
		shipmentRequest.setLl(ll);
		return ModelUtil.serialize(shipmentRequest);
	}

	@Override
	public void processOutput(ServiceResponse serviceResponse, int requestCode) {
		try  {
			// Any code other than the three listed is ignored. Every exception here, including the
			// AppException for a code other than 1000, dismisses progress and goes to
			// checkAndThrow.
			switch (requestCode) {
				case 32:
					processUpdateReponse(serviceResponse);
					break;
				case 41:
					processLoadsOutput(serviceResponse);
					break;
				case 34:
					processStartReponse(serviceResponse);
					break;
			}
		} catch (Exception e) {
			dismissProgress();
			checkAndThrow(e, "RETAILER");
		}
	}

	private void processUpdateReponse(ServiceResponse serviceResponse) throws AppException {
		dismissProgress();
		UMMSResponse ummsResponse = ModelUtil.deserialize(serviceResponse.getOutput(), UMMSResponse.class);
		if (ummsResponse.getResponseCode().equalsIgnoreCase("1000")) {
			if (ummsResponse.getJobs() != null
					&& ummsResponse.getJobs().size() > 0) {
				boolean isValid = true;
				boolean isIr = false;
				// Every returned job is scanned. A flow of AS-RC (ignoring case) clears isValid,
				// and AS-RC-IR sets isIr. Any IR job sends the driver to the drop list even when
				// another job is AS-RC. For example, flows [AS-RC] open the grocery list, while
				// [AS-RC, AS-RC-IR] open the drop list. Jobs with no status or an empty flow
				// change neither flag.
				for(ShipperJob job : ummsResponse.getJobs()) {
							if (job.getStatus() != null && !PVRUtil.isEmptyString(job.getStatus().getFlow())) {
								if (job.getStatus().getFlow().equalsIgnoreCase("AS-RC")) {
									isValid = false;
								} else if(job.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR")){
									isIr = true;
								}
							}
				}
				if(isValid || isIr){
					openDrop();
				}else{
					openGrocery();
				}

			} else{
				// A successful reply with no jobs also goes to the drop list.
				openDrop();
			}
		} else {
			throw new AppException(ummsResponse.getErrors());
		}

	}

	private void processStartReponse(ServiceResponse serviceResponse) throws AppException {
		dismissProgress();
		UMMSResponse ummsResponse = ModelUtil.deserialize(serviceResponse.getOutput(), UMMSResponse.class);
		if (ummsResponse.getResponseCode().equalsIgnoreCase("1000")) {
			if (ummsResponse.getJobs() != null
					&& ummsResponse.getJobs().size() > 0) {
				boolean isValid = true;
				boolean isIr = false;
				// Uses the same job-status routing as processUpdateReponse, so the RC and ST
				// replies reach the same screens for the same flows.
				for(ShipperJob job : ummsResponse.getJobs()) {
					if (job.getStatus() != null && !PVRUtil.isEmptyString(job.getStatus().getFlow())) {
						if (job.getStatus().getFlow().equalsIgnoreCase("AS-RC")) {
							isValid = false;
						} else if(job.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR")){
							isIr = true;
						}
					}
				}
				if(isValid || isIr){
					openDrop();
				}else{
					openGrocery();
				}
			} else{
				openDrop();
			}
		} else {
			throw new AppException(ummsResponse.getErrors());
		}

	}

	private void callErrorDialog(String title, String msg) {
		Intent i = new Intent(this, ErrorDialogActivity.class);
		i.putExtra("msg", msg);
		i.putExtra("title", title);
		// onActivityResult handles only codes 7 and 8, so this dialog's result is not acted on.
		startActivityForResult(i, 1909);
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so back never just finishes this screen. It always opens the
		// shipment list with the pending flag set.
		Bundle bundle = new Bundle();
		bundle.putBoolean("pending", true);
		setForceLogout(false);
		NavigationUtil.openActivity(InfiPickUpActivity.this,
				LaunchActivity.class, bundle, "shipment_list");
	}

}
