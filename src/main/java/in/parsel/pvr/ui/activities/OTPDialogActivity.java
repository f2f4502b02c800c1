/*
 * Shows a dialog-style screen where the user requests a one-time password and submits it for
 * checking. The resend button posts a generation request and the OK button posts the typed code
 * for validation. Both requests go through the shared Volley queue and come back to the single
 * onResponse/onErrorResponse pair, which tells them apart by response type. A validation answered
 * with code "1000" hands the typed OTP back to the caller as the activity result and closes the
 * screen. Back presses and outside touches are ignored, so the buttons are the only way out.
 */
package in.parsel.pvr.ui.activities;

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
import com.android.volley.RequestQueue;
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

public class OTPDialogActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		Response.Listener<Object>, Response.ErrorListener {

	private EditText eTxtOTP;
	private TextView txtErrorTxt;
	private Button btnResendOTP, btnOK, btnGoHome;
	private int packCount;
	private GACResponse carrier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_carrier_id_dialog);
		super.onCreate(savedInstanceState);
		// Touches outside the dialog window leave it open; together with the empty onBackPressed,
		// this keeps the screen up until a button is used.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onBackPressed() {
		// back navigation is disabled for this dialog
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_carrier_id_dialog, menu);
		// Returning false keeps the inflated menu from being shown at all.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void prepareControls() {
		txtErrorTxt = (TextView) findViewById(R.id.txtErrorValue);
		btnResendOTP = (Button) findViewById(R.id.btnResendOTP);
		eTxtOTP = (EditText) findViewById(R.id.eTxtOTP);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnGoHome = (Button) findViewById(R.id.btnGoHome);
	}

	@Override
	protected void subscribeEvents() {
		btnResendOTP.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnGoHome.setOnClickListener(this);
	}

	@Override
	protected void applyDefault() {
		setFont();
		eTxtOTP.setVisibility(View.VISIBLE);
		btnResendOTP.setVisibility(View.VISIBLE);
	}

	private void setFont() {
		txtErrorTxt.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		btnResendOTP.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
		eTxtOTP.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnResendOTP) {
			callOTP();
		} else if (v.getId() == R.id.btnOK) {
			validateOTP();
		} else if (v.getId() == R.id.btnGoHome) {
			goToHome();
		}
	}

	/**
	 * Clears the force-logout flag before leaving, as validateCarrierId also does, then opens
	 * LaunchActivity with an empty bundle under the "login" tag.
	 */
	public void goToHome() {
		Bundle args = new Bundle();
		this.setForceLogout(false);
		NavigationUtil.openActivity(this, LaunchActivity.class, args, "login");

	}

	/**
	 * Returns the entered OTP to the calling activity and closes the dialog.
	 */
	public void validateCarrierId() {

		Bundle args = new Bundle();
		// The caller reads the OTP from the "navigation_info" bundle under "valid_otp" as the raw
		// typed text, not as the parsed number sent to the server.
		args.putString("valid_otp", eTxtOTP.getText().toString());
		// The launching intent is reused as the result intent, so the caller gets back its own
		// extras plus the added bundle.
		Intent in = getIntent();
		in.putExtra("navigation_info", args);
		this.setResult(RESULT_OK, in);
		this.setForceLogout(false);
		finish();
	}

	private void callErrorDialog(String title, String message) {
		Intent in = new Intent(this, ErrorDialogActivity.class);
		in.putExtra("msg", message);
		in.putExtra("title", title);
		// Request code 1910 identifies this dialog's result when it returns through
		// onActivityResult.
		startActivityForResult(in, 1910);

	}

	// OTP Generation

	private void callOTP() {
		try {
			showProgress(true);
			final RequestQueue mQueue = VolleySingleton.getInstance()
					.getRequestQueue();

			// The generation body carries carrier id 0, and the reply reaches onResponse as an
			// OTPAccessOutput.
			GsonRequest<OTPAccessOutput> request = new GsonRequest(
					"https://live.backend.example/pbb/sadm/generateOTP", Request.Method.POST,
					OTPAccessOutput.class, new ArrayMap<String, String>(),
					getOTPAccessInputJson(0), OTPDialogActivity.this,
					OTPDialogActivity.this);
			mQueue.add(request);
		} catch (Exception e) {
			// A failure while building or queuing the request means no Volley callback will
			// arrive, so progress is hidden here before the error is reported.
			showProgress(false);
			checkAndThrow(e, "OTP Access");
		}

	}

	private String getOTPAccessInputJson(long locationId) {
		OTPAccessInput input = new OTPAccessInput();
		input.setCarrierId(locationId);
		return ModelUtil.serialize(input);
	}

	private void validateOTP() {
		try {
			showProgress(true);
			final RequestQueue mQueue = VolleySingleton.getInstance()
					.getRequestQueue();

			GsonRequest<ValidOTPOutput> request = new GsonRequest(
					"https://live.backend.example/pbb/sadm/validateOTP", Request.Method.POST,
					ValidOTPOutput.class, new ArrayMap<String, String>(),
					getOTPValidInputJson(0), OTPDialogActivity.this, OTPDialogActivity.this);
			mQueue.add(request);
		} catch (Exception e) {
			showProgress(false);
			checkAndThrow(e, "OTP Access");
		}

	}

	private String getOTPValidInputJson(long locationId) {
		ValidOTPInput input = new ValidOTPInput();
		input.setCarrierId(locationId);
		// Empty text is sent as 0 and anything else is parsed as a long, so input such as "12a"
		// throws NumberFormatException; validateOTP catches it, hides progress and reports it.
		input.setOtp(PVRUtil.isEmptyString(eTxtOTP.getText().toString())?0:Long.parseLong(eTxtOTP.getText().toString()));
		return ModelUtil.serialize(input);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Progress is hidden for a failure of either request before the error is reported.
		showProgress(false);
		checkAndThrow(error, "OTP Access");
	}

	@Override
	public void onResponse(Object response) {
		showProgress(false);
		try {
			if (response instanceof OTPAccessOutput) {
				OTPAccessOutput output = (OTPAccessOutput) response;
				// For a generation reply, code "1000" leads to no further action and any other
				// code raises AppException with the server's errors.
				if (output.getResponseCode().equalsIgnoreCase("1000"))
					;
				else
					throw new AppException(output.getErrors());

			} else if (response instanceof ValidOTPOutput) {
				ValidOTPOutput output = (ValidOTPOutput) response;
				// Only a successful validation closes the dialog; a missing response code throws
				// inside the try and is reported the same way as a server error.
				if (output.getResponseCode().equalsIgnoreCase("1000")) {
					this.validateCarrierId();
				} else {
					throw new AppException(output.getErrors());
				}

			}
		} catch (Exception e) {
			checkAndThrow(e, "OTP Access");
		}
	}
}
