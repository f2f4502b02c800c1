/*
 * Shows a driver's earnings and assigned manager, and opens the dialer when a contact row is
 * tapped. applyDefaults sends two POST requests through executeService, tagged with request codes
 * 51 and 53. processOutput later routes each response by that code to its parser, which fills the
 * views. Both requests use the user id read from prefs. The views are found through the activity's
 * view hierarchy, so the fields are usable only after prepareControls has run.
 */
package in.parsel.pvr.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.input.GMRequest;
import in.parsel.pvr.model.input.RDRRequest;
import in.parsel.pvr.model.output.GMResponse;
import in.parsel.pvr.model.output.RDRResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

public class EarningFragment extends BaseFragment implements View.OnClickListener,LaunchActivity.EventFire {
    private TextView txtEarningLbl;
    private TextView txtEarningValue;
    private TextView txtCallUsLbl;
    /**
     * Declared as a TextView although its id names a button; onClick reads its text as the number
     * to dial.
     */
    private TextView btnCallUsValue;
    private LinearLayout linearCallUs;
    private TextView txtVisitUsLbl;
    private Button btnVisitUsValue;
    private Button btnVisitUs1Value;
    private TextView txtCopyRights;
    private LinearLayout linearManager;
    private TextView txtManagerLbl;
    private TextView txtManagerValue;
    private TextView txtManagerContactLbl;
    private TextView txtManagerContactValue;
    private LinearLayout linearCallManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // attachToRoot is false because the fragment machinery adds the returned view to the
         // container itself.
         return inflater.inflate(R.layout.fragment_earning, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void prepareControls() {
        // Views are looked up on the activity rather than on the fragment's own root, so these ids
        // must be unique across the whole activity layout.
        txtEarningLbl = (TextView)getActivity().findViewById(R.id.txtEarningLbl);
        txtEarningValue = (TextView)getActivity().findViewById(R.id.txtEarningValue);

        txtCallUsLbl = (TextView)getActivity().findViewById(R.id.txtCallUsLbl);
        btnCallUsValue = (TextView)getActivity().findViewById(R.id.btnCallUsValue);
        linearCallUs = (LinearLayout)getActivity().findViewById(R.id.linearCallUs);
        linearCallManager = (LinearLayout)getActivity().findViewById(R.id.linearCallManager);

        txtVisitUsLbl = (TextView)getActivity().findViewById(R.id.txtVisitUsLbl);
        btnVisitUsValue = (Button)getActivity().findViewById(R.id.btnVisitUsValue);
        btnVisitUs1Value = (Button)getActivity().findViewById(R.id.btnVisitUs1Value);

        txtCopyRights = (TextView)getActivity().findViewById(R.id.txtCopyRights);

        //Manager
        txtManagerLbl = (TextView)getActivity().findViewById(R.id.txtManagerLbl);
        txtManagerValue = (TextView)getActivity().findViewById(R.id.txtManagerName);
        txtManagerContactLbl = (TextView)getActivity().findViewById(R.id.txtCallManagerLbl);
        txtManagerContactValue = (TextView)getActivity().findViewById(R.id.btnManagerContact);
        linearManager = (LinearLayout)getActivity().findViewById(R.id.linearManager);
    }

    @Override
    protected void subscribeEvents() {
        // Listeners go on the enclosing rows, not the number views, so a tap anywhere in a row
        // reaches onClick with the row's id.
        linearCallManager.setOnClickListener(this);
        linearCallUs.setOnClickListener(this);
    }

    @Override
    protected void applyDefaults() {
        txtEarningLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtEarningValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCallUsLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnCallUsValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtVisitUsLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnVisitUsValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnVisitUs1Value.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtCopyRights.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        //Manager
        txtManagerLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtManagerValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtManagerContactLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtManagerContactValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        // Both requests start after the typefaces are applied and each calls showProgress(true).
        // Each response parser hides progress when its own result arrives.
        callGetManagers();
        getEarnings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linearCallUs:
                // The dialed number is whatever the view currently shows. For the manager row,
                // that is an empty string when the response had no phone, which yields the URI
                // "tel:".
                call(btnCallUsValue.getText().toString());
                break;
            case R.id.linearCallManager:
                call(txtManagerContactValue.getText().toString());
                break;
        }
    }

    protected void sendEmail() {
        Log.i("Send email", "");

        String[] TO = {"info@company.example"};
        String[] CC = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // setType is called after setData, and on an Intent each of these calls clears the other,
        // so only the "text/plain" type remains.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            setForceLogout(false);
            // The chooser lets the user pick among every app that handles ACTION_SEND.
            // ActivityNotFoundException is raised only when no app matches.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            Log.i("Finished sending email...", "");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLocationChange(Location location) {

    }

    private void call(String phoneNumer)	{
        try {
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission. Without it
            // startActivity throws SecurityException, which is handled below the same way as a
            // missing dialer.
            Uri number = Uri.parse("tel:" + phoneNumer);
            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
            setForceLogout(false);
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    "Please try later", Toast.LENGTH_SHORT).show();
        } catch (SecurityException ex) {
            Toast.makeText(getActivity(),
                    "Please try later", Toast.LENGTH_SHORT).show();
        }
    }

    //<editor-fold desc="Get Manager">
    private void callGetManagers()	{
        try {
            showProgress(true);
            // Request code 51 must match the case in processOutput that parses the reply. Failures
            // while sending are passed to checkAndThrow with the "MANAGER" tag.
            executeService(51,true,getManagerInput());
        } catch (Exception e) {
            showProgress(false);
            checkAndThrow(e,"MANAGER");
        }
    }

    private ServiceInput getManagerInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.company.example/pbb/drivr/getmanager");
        input.setInput(getManagerInputJSON());
        return input;
    }

    private String getManagerInputJSON(){
        GMRequest getManagerRequest = new GMRequest();
        // The body is a serialized GMRequest that carries only the driver id.
        getManagerRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(getManagerRequest);
    }

    private void processManagerOutput(ServiceResponse response) throws AppException {
        showProgress(false);
        GMResponse getMangerResponse = ModelUtil.deserialize(response.getOutput(), GMResponse.class);
        // Only the response code "1000" is handled as success; any other code raises AppException
        // with the server's errors.
        if(getMangerResponse.getResponseCode().equals("1000")){
            // A successful reply with no manager hides both manager rows, so neither an empty name
            // nor the call row is shown.
            if(getMangerResponse.getManager() != null) {
                linearManager.setVisibility(View.VISIBLE);
                linearCallManager.setVisibility(View.VISIBLE);
                // Empty parts become "", and a space always joins them. A missing last name
                // therefore leaves a trailing space, and both missing gives a single space.
                txtManagerValue.setText(
                        (PVRUtil.isEmptyString(getMangerResponse.getManager().getFirstName()) ? "" : getMangerResponse.getManager().getFirstName()) + " " +
                        (PVRUtil.isEmptyString(getMangerResponse.getManager().getLastName()) ? "" : getMangerResponse.getManager().getLastName())
                );
                txtManagerContactValue.setText(PVRUtil.isEmptyString(getMangerResponse.getManager().getPhone()) ? "" : getMangerResponse.getManager().getPhone());
            }else{
                linearManager.setVisibility(View.GONE);
                linearCallManager.setVisibility(View.GONE);
            }
        }else{
            // processOutput catches this and hands it to checkAndThrow with the "PVR" tag.
            throw new AppException(getMangerResponse.getErrors());
        }
    }
    //</editor-fold>

    //<editor-fold desc="Get Earning">
    private void getEarnings()	{
        try {
            showProgress(true);
            // Request code 53 routes the reply to processEarningOutput.
            executeService(53,true,getEarningInput() );
        } catch (Exception e) {
            showProgress(false);
            checkAndThrow(e,"Earning");
        }
    }

    private ServiceInput getEarningInput() {
        ServiceInput input = new ServiceInput();
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://live.company.example/pbb/drivr/retrievearnings");
        input.setInput(getEarningInputJSON());
        return input;
    }

    private String getEarningInputJSON(){
        RDRRequest earningRequest = new RDRRequest();
        earningRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        // The request carries the current date from DateUtil along with the driver id, so the
        // shown figure depends on the day it is fetched.
        earningRequest.setDate(DateUtil.getCurrentDate());
        return ModelUtil.serialize(earningRequest);
    }

    private void processEarningOutput(ServiceResponse response) throws AppException {
        showProgress(false);
        RDRResponse rdrResponse = ModelUtil.deserialize(response.getOutput(), RDRResponse.class);
        if(rdrResponse.getResponseCode().equals("1000")){
            // Shows the Rs string resource, a space, and then the result of applying + to the two
            // earnings values.
            txtEarningValue.setText(
                    getString(R.string.Rs) + " " + (rdrResponse.getEcomEarnings() + rdrResponse.getOtherEarnings())
            );
        }else{
            throw new AppException(rdrResponse.getErrors());
        }
    }
    //</editor-fold>

    @Override
    public void processOutput(ServiceResponse response, int serviceReqCode) {
        // Codes other than 51 and 53 fall through with no action. Each case wraps its parser so
        // that a failed parse or an AppException goes to checkAndThrow instead of escaping this
        // callback.
        switch (serviceReqCode){
            case 51:
                try{
                    processManagerOutput(response);
                }catch(Exception e){
                    checkAndThrow(e,"PVR");
                }
                break;
            case 53:
                try{
                    processEarningOutput(response);
                }catch(Exception e){
                    checkAndThrow(e,"PVR");
                }
                break;
        }
    }
}
