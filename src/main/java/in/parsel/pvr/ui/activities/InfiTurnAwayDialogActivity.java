/*
 * Shows a dialog that records why a shipment was turned away and reports it with a TA action.
 * applyDefault reads the serialized ShipperJob and an app id from the intent. The save button
 * builds a request from the shipment id and the checked reason button and sends it under request
 * code 35. On a success reply the first returned job decides the next screen: the return list when
 * it has return items, otherwise the shipment list.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import in.parsel.pvr.R;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.InfiInput;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.UMMSRequest;
import in.parsel.pvr.model.output.UMMSResponse;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

public class InfiTurnAwayDialogActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private long appID;
	private RadioGroup radioGroup;
	private RadioButton rbService, rbProduct, rbCustomerCancel, rbCSReach, rbStockIsuue,
			rbDelayCancel, rbStockPartial, rbCustomerAvail, rbProductQual;
	private RadioButton rbCustomer;
	private EditText eTxtReason;
	private Button btnSave;
	private ShipperJob shipperJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before setContentView adds content, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infi_turn_away_dialog);
		super.onCreate(savedInstanceState);
		// Touches outside the dialog do not close it. It leaves only through the save navigation
		// or the back button.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void prepareControls() {
		radioGroup = (RadioGroup)findViewById(R.id.radioTurned);
		rbService = (RadioButton)findViewById(R.id.radioService);
		rbProduct = (RadioButton)findViewById(R.id.radioProduct);
		rbCustomer = (RadioButton)findViewById(R.id.radioCustomer);
		rbCustomerCancel = (RadioButton)findViewById(R.id.radioCustomerCancel);
		rbCSReach = (RadioButton)findViewById(R.id.radioCSReachable);
		rbDelayCancel = (RadioButton)findViewById(R.id.radioDelayCancel);
		rbStockIsuue = (RadioButton)findViewById(R.id.radioStockIssue);
		rbStockPartial = (RadioButton)findViewById(R.id.radioStockPartial);
		rbCustomerAvail = (RadioButton)findViewById(R.id.radioCustomerAvail);
		rbProductQual = (RadioButton)findViewById(R.id.radioProductQual);
		btnSave = (Button) findViewById(R.id.btnSaveRsn);
		eTxtReason = (EditText) findViewById(R.id.eTxtReason);
	}

	@Override
	protected void subscribeEvents() {
		btnSave.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void applyDefault() {
		// A missing or empty job string leaves shipperJob null, and getTurnAwayJSON reads its
		// shipment on save.
		Bundle bundle = getIntent().getBundleExtra("navigation_info");
		String shipJob = bundle.getString("shipper_job");
		appID = bundle.getLong("app_id");
		if (!PVRUtil.isEmptyString(shipJob)) {
			shipperJob = ModelUtil.deserialize(shipJob,
					ShipperJob.class);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSaveRsn:
				saveReason();
				break;
		}
	}

	/**
	 * Saving runs straight through callTurnAwayAPI to turnAwayShipment, with no check that a
	 * reason is checked or that the text field is filled.
	 */
	private void saveReason() {
		callTurnAwayAPI();
	}

	private void callTurnAwayAPI() {
			turnAwayShipment();

	}

	private void turnAwayShipment() {
		try {
			showProgress(this, "", "");
			ServiceInput input = getTurnAwayInput();
			// processOutput matches code 35 to send the reply to processUpdateReponse.
			executeService(35, true, input);
		} catch (Exception e) {
			dismissProgress();
			checkAndThrow(e, "RETAILER");
		}
	}

	private ServiceInput getTurnAwayInput() {
		ServiceInput input = new ServiceInput();
		input.setUrl("https://live.example/pbb/drivr/updatemmshipment");
		input.setMethod(ServiceInput.POST);
		input.setLogin(false);
		String turnAwayJSON = getTurnAwayJSON();
		input.setInput(turnAwayJSON);
		return input;
	}

	private String getTurnAwayJSON() {
		UMMSRequest shipmentRequest = new UMMSRequest();
		InfiInput sm = new InfiInput();
		sm.setShipmentId(shipperJob.getShipment().getShipmentId());
		// The chain checks the buttons in a fixed order and takes the first checked one. With none
		// checked, the final fallback text is sent. The eTxtReason field is not read here.
		sm.setRemarks(rbService.isChecked() ? "Service Issue" :
				rbCustomer.isChecked() ? "Customer Issue" :
						rbProduct.isChecked() ? "Product Issue" :
						rbCustomerCancel.isChecked() ? "Customer requested to cancel" :
									rbCSReach.isChecked() ? "CS not reachable" :
									rbDelayCancel.isChecked() ? "Delay cancellation" :
									rbStockIsuue.isChecked() ? "Stock issue" :
									rbStockPartial.isChecked() ? "Stock issue partial" :
									rbCustomerAvail.isChecked() ? "Customer is not available at location" :
									rbProductQual.isChecked() ? "Wrong product/bad quality product" :
									"CustomerIssue");
		// TA carries only the shipment id and the remark. Unlike the pick-up requests, it has no
		// group, location, SKU maps or coordinates.
		shipmentRequest.setAction("TA");
		shipmentRequest.setSku(sm);
		return ModelUtil.serialize(shipmentRequest);
	}

	@Override
	public void processOutput(ServiceResponse serviceResponse, int requestCode) {
		// Only code 35 is handled. Failures, including the AppException for a response code other
		// than 1000, dismiss progress and go to checkAndThrow.
		switch (requestCode) {
			case 35:
				try {
					processUpdateReponse(serviceResponse);
				} catch (Exception e) {
					dismissProgress();
					checkAndThrow(e, "RETAILER");
				}
				break;
			default:
				break;
		}
	}

	private void processUpdateReponse(ServiceResponse serviceResponse) throws AppException {
		dismissProgress();
		UMMSResponse ummsResponse = ModelUtil.deserialize(serviceResponse.getOutput(), UMMSResponse.class);
		if (ummsResponse.getResponseCode().equalsIgnoreCase("1000")) {
			// The first returned job replaces the one from the intent. It is what gets passed,
			// serialized, to the return list.
			shipperJob = ummsResponse.getJobs().get(0);
			// More than zero return items opens the return list. Exactly zero opens the shipment
			// list with no extras.
			if(shipperJob.getShipment().getReturnItems() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
				setForceLogout(false);
				NavigationUtil.openActivity(InfiTurnAwayDialogActivity.this, ReturnListActivity.class, bundle,
						"return_list");
			}else if(shipperJob.getShipment().getReturnItems() == 0){
				setForceLogout(false);
				NavigationUtil.openActivity(InfiTurnAwayDialogActivity.this, LaunchActivity.class, null,
						"shipment_list");
			}
		} else {
			throw new AppException(ummsResponse.getErrors());
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	@Override
	public void onBackPressed() {
		// Back closes the dialog without sending a reason, so the shipment stays as it was.
		setForceLogout(false);
		finish();
	}

}
