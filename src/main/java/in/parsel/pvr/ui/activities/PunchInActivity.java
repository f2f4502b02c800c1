/*
 * Lets a driver either punch in a run sheet by its id or pick a carrier and move on to that
 * carrier's orders, with a switch choosing the mode. The switch sets which input is visible and
 * the button label, and onClick reads that label back to decide which path runs. A carrier is
 * chosen either from the autocomplete box or from CarrierListActivity through onActivityResult.
 * Typing in the autocomplete box sends a filter request, and the reply fills its suggestion
 * adapter. Both ways of choosing set carrierId and the carrier text. Run sheet punch in goes out
 * through executeService with id 28 and comes back in processOutput, while the filter request
 * comes back in onResponse or onErrorResponse.
 */
package in.parsel.pvr.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.UserPassword;
import in.parsel.pvr.model.input.FCRequest;
import in.parsel.pvr.model.input.RunSheetInput;
import in.parsel.pvr.model.output.FCResponse;
import in.parsel.pvr.model.output.RunSheetOuput;
import in.parsel.pvr.model.output.UJResponse;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.ui.adapters.CarrierSuggestionAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;

/**
 * Serves as click, switch, suggestion-pick and Volley listener for its own controls, so each
 * callback below is shared by every source registered in subscribeEvents.
 */
public class PunchInActivity extends BaseActivity implements View.OnClickListener, Response.Listener,Response.ErrorListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{

    private Button btnPunchIn ;

    private EditText eTxtOrderNo,eTxtCarrier;

    private Switch onOffSwitch;

    private AutoCompleteTextView txtCarrierSearch;

    /**
     * Id of the chosen carrier; it stays 0 until a suggestion or the carrier list supplies one,
     * and punchInOrder refuses to go on while it is 0 or less.
     */
    private long carrierId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts window feature requests before content is set, so this has to come
        // before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_punch_in);
        super.onCreate(savedInstanceState);
        // A touch outside the window does not finish this activity.
        setFinishOnTouchOutside(false);
    }


    @Override
    protected void prepareControls() {
        eTxtOrderNo = (EditText)findViewById(R.id.eTxtOrderNo);
        eTxtCarrier = (EditText)findViewById(R.id.eTxtCarrierInput);
        btnPunchIn = (Button)findViewById(R.id.btnPunch);
        txtCarrierSearch = (AutoCompleteTextView)findViewById(R.id.txtCarrierSearch);
        onOffSwitch = (Switch) findViewById(R.id.btnSwitchType);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // Checked means run sheet mode. The two label strings set here must match, ignoring case,
        // the strings onClick compares against, or the button does nothing.
        if(isChecked){
            eTxtOrderNo.setVisibility(View.VISIBLE);
            eTxtCarrier.setVisibility(View.GONE);
            btnPunchIn.setText("PUNCH IN");
        }else{
            eTxtOrderNo.setVisibility(View.GONE);
            eTxtCarrier.setVisibility(View.VISIBLE);
            btnPunchIn.setText("FIND ORDERS");
        }
    }


    @Override
    protected void subscribeEvents() {
        btnPunchIn.setOnClickListener(this);
        eTxtCarrier.setOnClickListener(this);
        onOffSwitch.setOnCheckedChangeListener(this);
        // Each change in the search text can send a request, so the suggestions follow the latest
        // reply that arrives.
        txtCarrierSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text sends nothing. Any other change sends one filter
                // request with the trimmed text, read from the view rather than from s.
                if ("".equals(txtCarrierSearch.getText().toString().trim())) {
                    // Nothing to do
                } else {
                    getFilteredCarriers(txtCarrierSearch.getText().toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtCarrierSearch.setOnItemClickListener(this);
    }

    private void getFilteredCarriers(String filterString) {
        try {
            // Queues the filter request on the shared Volley queue with an empty header map. An
            // FCResponse reply goes to onResponse and a failure goes to onErrorResponse.
            VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest("https://live.courier.example/pbb/sadm/filtercarriers", Request.Method.POST, FCResponse.class, new ArrayMap<String, String>()
                    , getFilterCarrierJson(filterString), this, this));
        }
        catch (Exception ex){
        }
    }

    /**
     * The body combines the typed filter with the locality of the user stored in prefs.
     */
    private String getFilterCarrierJson(String filterString) {
        FCRequest request = new FCRequest();
        request.setFilterString(filterString);
        request.setLocality(PVRUtil.getUserFromPrefs().getLocality());
        return ModelUtil.serialize(request);
    }

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes whichever adapter onResponse set last. For example, tapping the third
        // row reads item 2 of the latest carrier list.
        CarrierSuggestionAdapter adapter = (CarrierSuggestionAdapter) txtCarrierSearch.getAdapter();
        UserPassword userPassword = adapter.getItem(position);
        carrierId = userPassword.getUserId();
        // The shown name is the first name and last name joined exactly as returned.
        eTxtCarrier.setText(userPassword.getFirstName()+userPassword.getLastName());
    }

    @Override
    protected void applyDefault() {
        // Puts the switch in the checked, run sheet position when the screen starts.
        onOffSwitch.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPunch:
                // The label decides the path. FIND ORDERS needs a chosen carrier, and PUNCH IN
                // needs a non-empty run sheet id.
                if (btnPunchIn.getText().toString().equalsIgnoreCase("find orders")) {
                    punchInOrder();
                }else if(btnPunchIn.getText().toString().equalsIgnoreCase("punch in")){
                        if (!PVRUtil.isEmptyString(eTxtOrderNo.getText().toString())) {
                            callPunchService();
                        } else {
                            Toast.makeText(PunchInActivity.this, "Enter the RunSheet Id", Toast.LENGTH_SHORT).show();

                        }
                }
                break;

            // A tap on the carrier field opens the full carrier list instead of editing the text.
            case R.id.eTxtCarrierInput:
                openCarrierList();
                break;
            default:
                break;
        }
    }


    private void openCarrierList() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_punch_in", true);
        setForceLogout(false);
        Intent carrierList = new Intent(PunchInActivity.this, CarrierListActivity.class);
        carrierList.putExtra("navigation_info", bundle);
        carrierList.setAction("carrier_list");
        // Request code 4 is the one onActivityResult accepts.
        startActivityForResult(carrierList, 4);
    }


    private void punchInOrder() {
        // This blocks when the carrier text is empty or no id was chosen, so typed text with
        // carrierId still 0 does not go ahead.
        if (PVRUtil.isEmptyString(eTxtCarrier.getText().toString()) || carrierId <= 0) {
            Toast.makeText(PunchInActivity.this, "Choose a carrier first", Toast.LENGTH_SHORT).show();

        } else {
            Bundle bundle = new Bundle();
            // The key carrier_id is the one PunchInListActivity reads back.
            bundle.putLong("carrier_id", carrierId);
            NavigationUtil.openActivity(PunchInActivity.this, PunchInListActivity.class, bundle, "punch_in");
        }
    }


    private void callPunchService() {
        try {
            // The progress dialog is dismissed here only if building or starting the call throws;
            // otherwise processRunSheetOutput dismisses it.
            showProgress(PunchInActivity.this, "", "");
            executeService(28, true, getPunchInInput());
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Punch In");
        }
    }

    /* Build the run sheet punch in request */
    private ServiceInput getPunchInInput() {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setInput(getPunchInInputJson());
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setUrl("https://live.courier.example/pbb/drivr/punchinrunsheet");
        serviceInput.setLogin(true);
        return serviceInput;
    }

    private String getPunchInInputJson() {
        RunSheetInput request = new RunSheetInput();
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        // The run sheet id is sent as the raw text of the order field, without trimming.
        request.setRunsheetId(eTxtOrderNo.getText().toString());
        return ModelUtil.serialize(request);
    }


    @Override
    public void processOutput(ServiceResponse response, int serviceId) {
        // Only id 28, the one callPunchService uses, is handled. Any exception while handling the
        // reply goes to checkAndThrow with the label Punch In.
        switch (serviceId) {
            case 28:
                try {
                    processRunSheetOutput(response);
                } catch (Exception e) {
                    checkAndThrow(e, "Punch In");
                }
                break;
            default:
                break;
        }
    }

    /* Handle the run sheet punch in result */
    private void processRunSheetOutput(ServiceResponse response) throws AppException {
        dismissProgress();
        String output = response.getOutput();
        RunSheetOuput processResponse = ModelUtil.deserialize(output, RunSheetOuput.class);
        // Code 1000 with at least one job opens LaunchActivity. Code 1000 with null or empty jobs
        // only shows a toast. Any other code throws AppException with the server errors, which
        // processOutput catches.
        if (processResponse.getResponseCode().equalsIgnoreCase("1000")) {
            if(processResponse.getJobs()==null ||  processResponse.getJobs().size() <= 0){
                Toast.makeText(PunchInActivity.this, "Cannot punch in this shipment", Toast.LENGTH_SHORT).show();
            }else {
                setForceLogout(false);
                NavigationUtil.openActivity(PunchInActivity.this, LaunchActivity.class, null, "punch_in");
            }
        } else {
            throw new AppException(processResponse.getErrors());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        checkAndThrow(error, "Punch In");
    }

    @Override
    public void onResponse(Object response) {
        // Dismisses progress on every reply, including filter replies, which show none.
        dismissProgress();
        try{
            if(response instanceof UJResponse) {
                UJResponse ujResponse = (UJResponse) response;
                if (ujResponse.getResponseCode().equalsIgnoreCase("1000")) {
                    setForceLogout(false);
                    if (ujResponse.getJobs() != null && ujResponse.getJobs().size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("carrier_id", carrierId);
                        bundle.putString("orders", ModelUtil.serialize(ujResponse));
                        NavigationUtil.openActivity(PunchInActivity.this, PunchInListActivity.class, bundle, "punch_in");
                    } else {
                        Toast.makeText(PunchInActivity.this, "No Shipments found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    throw new AppException(ujResponse.getErrors());
                }
            }else if(response instanceof FCResponse){
                FCResponse fcResponse = (FCResponse)response;
                // Here the code is compared with equals, so case matters, unlike the UJResponse
                // branch above.
                if (fcResponse.getResponseCode().equals("1000")) {
                    // A 1000 reply with no carriers keeps the previous suggestion adapter in
                    // place.
                    if (fcResponse.getCarriers() != null && fcResponse.getCarriers().size() > 0) {
                        CarrierSuggestionAdapter carrierSuggestionAdapter =  new CarrierSuggestionAdapter(getBaseContext(), R.layout.layout_carrier, new ArrayList(fcResponse.getCarriers()));
                        txtCarrierSearch.setAdapter(carrierSuggestionAdapter);
                    }
                }else{
                    throw new AppException(fcResponse.getErrors());
                }
            }
        }catch (Exception ex){
            checkAndThrow(ex, "Punch In");
        }
    }

    /* Carrier selection */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the carrier list (request 4) returning RESULT_OK is used. The id is read from the
        // qrcode key and the name from the qrname key of the navigation_info bundle.
        if ((4 == requestCode) && (Activity.RESULT_OK == resultCode)) {
            Bundle navigationInfo = data.getBundleExtra("navigation_info");
            carrierId = navigationInfo.getLong("qrcode");
            // Concatenating with an empty string turns a missing name into the text null rather
            // than throwing.
            eTxtCarrier.setText("" + navigationInfo.getString("qrname"));
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the force-logout flag and then finishes this screen.
        setForceLogout(false);
        finish();
    }
}
