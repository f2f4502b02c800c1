/*
 * A dialog-style screen collects a carrier, a packet count, a bill number and a recipient number,
 * and returns them to its caller as a "navigation_info" bundle with RESULT_OK. The carrier comes
 * from a list screen or a QR scan; both report an id and a name through onActivityResult, which
 * also shows the OTP field when the carrier needs one. When that field is visible, OK posts an OTP
 * check, and the shared Volley listener calls validateCarrierId only after a success code.
 * Otherwise OK goes straight to validateCarrierId. Both the back key and the home button leave
 * through goToHome.
 */
package in.parsel.pvr.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.input.OTPAccessInput;
import in.parsel.pvr.model.input.ValidOTPInput;
import in.parsel.pvr.model.output.GACResponse;
import in.parsel.pvr.model.output.OTPAccessOutput;
import in.parsel.pvr.model.output.ValidOTPOutput;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.HashMap;

public class CarrierIdDialogActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, Response.Listener<Object>, Response.ErrorListener{

	private TextView txtErrorTxt;
	private EditText text;
	private EditText txtBillNo;

	private Button btnGoHome,btnOk,btnScanQR,btnResendOTP;

	/**
	 * Set from the list or QR result, or parsed from typed text; it is sent in both OTP requests
	 * and in the returned bundle.
	 */
	private long carrierId;

	/**
	 * The name shown right after a list or QR pick, so validateCarrierId can tell whether the user
	 * has since edited the field.
	 */
	private String carrierName;

	private TextView txtTitle;
	private EditText eTxtRecNo;
	private EditText eTxtPckNo;
	private int packCount;
	private GACResponse carrier;
	
	private HashMap<Long, String> users;
	private EditText eTxtOTP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this call
		// must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_carrier_id_dialog);
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_carrier_id_dialog, menu);
		// Returning false means the inflated menu is never shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void prepareControls() {

		txtErrorTxt=(TextView)findViewById(R.id.txtErrorValue);
		text=(EditText)findViewById(R.id.editTextDialogUserInput);
		txtBillNo=(EditText)findViewById(R.id.eTxtBillNo);
		btnGoHome=(Button)findViewById(R.id.btnGoHome);
		btnOk=(Button)findViewById(R.id.btnOK);
		btnScanQR = (Button)findViewById(R.id.btnScanQR);
		btnResendOTP = (Button)findViewById(R.id.btnResendOTP);

		txtTitle=(TextView)findViewById(R.id.txtCarrierIdLbl);
		
		eTxtRecNo=(EditText)findViewById(R.id.eTxtRecipientNo);
		eTxtPckNo=(EditText)findViewById(R.id.eTxtPacketNo);
		eTxtOTP = (EditText)findViewById(R.id.eTxtOTP);


	}

	@Override
	protected void subscribeEvents() {
		btnOk.setOnClickListener(this);
		btnGoHome.setOnClickListener(this);
		btnScanQR.setOnClickListener(this);
		btnResendOTP.setOnClickListener(this);

		// The carrier field opens the carrier list when tapped instead of being edited directly.
		text.setOnClickListener(this);
	}

	@Override
	protected void applyDefault() {
		setFont();
	}

	@SuppressWarnings("deprecation")
	private void setFont() {
		txtErrorTxt.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		text.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		txtBillNo.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		btnGoHome.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		btnOk.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		btnResendOTP.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		btnScanQR.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		txtTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		eTxtRecNo.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		eTxtPckNo.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		eTxtOTP.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnGoHome:
				goToHome();
				break;
			case R.id.btnOK:
				// An OTP field is shown only for carriers that require OTP validation
				if(eTxtOTP.getVisibility()==View.VISIBLE) {
					validateOTP();
				} else {
					validateCarrierId();
				}
				break;
			case R.id.editTextDialogUserInput:
				openCarrierList();
				break;
			case R.id.btnScanQR:
				goToScanQR();
				break;
			case R.id.btnResendOTP:
				callOTP();
				break;
			default:
				break;
		}
	}
	
	

	private void openCarrierList() {
		Bundle bundle = new Bundle();
		setForceLogout(false);
		Intent intent = new Intent(this, CarrierListActivity.class);
		intent.putExtra("navigation_info", bundle);
		intent.setAction("carrier_list");
		// Request code 4 and the QR code 1011 below are both handled the same way in
		// onActivityResult.
		startActivityForResult(intent, 4);
	}

	private void goToScanQR() {
		Bundle bundle = new Bundle();
		setForceLogout(false);
		Intent intent = new Intent(CarrierIdDialogActivity.this, QRCodeReaderActivity.class);
		intent.putExtra("navigation_info", bundle);
		intent.setAction("qrcode");
		startActivityForResult(intent, 1011);
	}

	public void goToHome(){
		Bundle bundle = new Bundle();
		// The "pending" flag travels to the launch screen together with the "login" action.
		bundle.putBoolean("pending", true);
		setForceLogout(false);

		NavigationUtil.openActivity(CarrierIdDialogActivity.this,LaunchActivity.class,bundle,"login");
	}

	/**
	 * Builds the result from the form and closes the screen, taking the id in one of three ways: 0
	 * for the literal "appadmin", the picked or typed id, or 0 when the field is empty but its
	 * hint is set. Each successful branch marks "valid_otp" true. It runs either from OK directly
	 * or after a successful OTP check.
	 */
	public void validateCarrierId(){
		if(!PVRUtil.isEmptyString(eTxtPckNo.getText().toString()))
			packCount=Integer.parseInt(eTxtPckNo.getText().toString());
		else
			packCount=0;

		// An empty field counts as 0, so both "" and "0" open the error dialog and nothing is
		// returned; "3" passes with packCount 3.
		if(packCount<=0) {
			callErrorDialog("Packet Count","Packet count cannot be 0");
			return;
		}
		if(!PVRUtil.isEmptyString(text.getText().toString())){
			if(text.getText().toString().equalsIgnoreCase("appadmin")){
				carrierId=0;
				Bundle bundle = new Bundle();
				bundle.putLong("carrier_id", carrierId);
				bundle.putString("carrier_name", text.getText().toString());
				bundle.putString("bill_no", txtBillNo.getText().toString());
				bundle.putString("recipient_no", eTxtRecNo.getText().toString());
				bundle.putString("pack_no", eTxtPckNo.getText().toString());
				bundle.putBoolean("valid_otp", true);
				Intent intent = getIntent();
				intent.putExtra("navigation_info", bundle);
				setResult(Activity.RESULT_OK, intent);
				setForceLogout(false);
				finish();
			} else {
				try {

					// The stored id is kept only when it is positive and the text still matches
					// the picked name. For example, picking a carrier named "Acme" with id 42
					// keeps 42, while typing "57" parses to 57.
					if(carrierId<=0 || !text.getText().toString().equals(carrierName))
						carrierId=Long.parseLong(text.getText().toString());

					Bundle bundle = new Bundle();
					bundle.putLong("carrier_id", carrierId);
					bundle.putString("carrier_name", text.getText().toString());
					bundle.putString("bill_no", txtBillNo.getText().toString());
					bundle.putString("recipient_no", eTxtRecNo.getText().toString());
					bundle.putString("pack_no", eTxtPckNo.getText().toString());
					bundle.putBoolean("valid_otp", true);
					Intent intent = getIntent();
					intent.putExtra("navigation_info", bundle);
					setResult(Activity.RESULT_OK, intent);
					setForceLogout(false);
					finish();


				} catch (Exception e) {
					// Typed text that does not parse as a long, such as "abc", ends here and the
					// screen stays open.
					txtErrorTxt.setText("Invalid value");
				}
			}
		} else if(!PVRUtil.isEmptyString(text.getHint().toString())) {
			carrierId=0;
			Bundle bundle = new Bundle();
			bundle.putLong("carrier_id", carrierId);
			bundle.putString("carrier_name", text.getText().toString());
			bundle.putString("bill_no", txtBillNo.getText().toString());
			bundle.putString("recipient_no", eTxtRecNo.getText().toString());
			bundle.putString("pack_no", eTxtPckNo.getText().toString());
			bundle.putBoolean("valid_otp", true);
			Intent intent = getIntent();
			intent.putExtra("navigation_info", bundle);
			setResult(Activity.RESULT_OK, intent);
			setForceLogout(false);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The list and the QR scanner both return the id under "qrcode" and the display name under
		// "qrname".
		if (1011 == requestCode || 4 == requestCode){
			if (Activity.RESULT_OK == resultCode) {
				Bundle bundle = data.getBundleExtra("navigation_info");
				carrierId = bundle.getLong("qrcode");
				text.setText(""+bundle.getString("qrname"));
				// Remembering the shown name lets validateCarrierId keep this id unless the user
				// changes the text.
				carrierName = text.getText().toString();
				// Showing or hiding these views decides which path the OK button takes.
				if(bundle.getBoolean("has_otp")){
					eTxtOTP.setVisibility(View.VISIBLE);
					btnResendOTP.setVisibility(View.VISIBLE);
				} else {
					eTxtOTP.setVisibility(View.GONE);
					btnResendOTP.setVisibility(View.GONE);
				}


			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {}

	@Override
	public void onBackPressed(){
		// Back leaves through the same path as the home button instead of simply finishing.
		goToHome();
	}

	private void callErrorDialog(String title, String msg){
		Intent intent = new Intent(CarrierIdDialogActivity.this, ErrorDialogActivity.class);
		intent.putExtra("msg", msg);
		intent.putExtra("title", title);
		// The request code 1910 is not handled in onActivityResult, so closing the error dialog
		// changes nothing here.
		startActivityForResult(intent, 1910);
	}

	/**
	 * Asks the server to generate an OTP for the current carrierId. The reply arrives in
	 * onResponse as OTPAccessOutput, and the progress indicator stays on until that reply or
	 * onErrorResponse.
	 */
	private void callOTP() {
		try {
			showProgress(true);
			VolleySingleton.getInstance().getRequestQueue().add(
					new GsonRequest("https://live.carrier-service.example/pbb/sadm/generateOTP", Request.Method.POST,
							OTPAccessOutput.class, new ArrayMap<String, String>(), getOTPAccessInputJson(carrierId),
							this, this));
		} catch (Exception e) {
			// A failure while building or queuing the request turns the progress off here, because
			// no callback will arrive.
			showProgress(false);
			checkAndThrow(e, "OTP Access");
		}
	}

	private String getOTPAccessInputJson(long carrierId) {
		OTPAccessInput input = new OTPAccessInput();
		input.setCarrierId(carrierId);
		return ModelUtil.serialize(input);
	}


	/**
	 * Posts the typed OTP with the carrier id. A ValidOTPOutput reply with a success code
	 * continues to validateCarrierId.
	 */
	private void validateOTP() {
		try {
			showProgress(true);
			VolleySingleton.getInstance().getRequestQueue().add(
					new GsonRequest("https://live.carrier-service.example/pbb/sadm/validateOTP", Request.Method.POST,
							ValidOTPOutput.class, new ArrayMap<String, String>(),
							getOTPValidInputJson(carrierId),
							this, this));
		} catch (Exception e) {
			showProgress(false);
			checkAndThrow(e, "OTP Access");
		}
	}

	private String getOTPValidInputJson(long carrierId) {
		ValidOTPInput input = new ValidOTPInput();
		input.setCarrierId(carrierId);
		// An empty OTP field is sent as 0; "123456" is sent as 123456.
		input.setOtp(PVRUtil.isEmptyString(eTxtOTP.getText().toString())?0l:Long.parseLong(eTxtOTP.getText().toString()));
		return ModelUtil.serialize(input);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		showProgress(false);
		checkAndThrow(volleyError, "OTP Access");
	}

	/**
	 * Both OTP requests share this listener, so the reply's runtime type tells which request it
	 * answers.
	 */
	@Override
	public void onResponse(Object response) {
		showProgress(false);
		try {
			if(response instanceof OTPAccessOutput) {
				OTPAccessOutput objOutput = (OTPAccessOutput)response;
				// Any code other than "1000" is raised as an AppException carrying the server's
				// errors and reported through checkAndThrow.
				if(!objOutput.getResponseCode().equalsIgnoreCase("1000")) {
					throw new AppException(objOutput.getErrors());
				}
			} else if(response instanceof ValidOTPOutput) {
				ValidOTPOutput objOutput = (ValidOTPOutput)response;
				if(!objOutput.getResponseCode().equalsIgnoreCase("1000")) {
					throw new AppException(objOutput.getErrors());
				}
				// validateCarrierId still checks the packet count here, so a verified OTP with a
				// count of 0 shows the error dialog and does not close the screen.
				validateCarrierId();
			}
		} catch (Exception e) {
			checkAndThrow(e, "OTP Access");
		}
	}
}
