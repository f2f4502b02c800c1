/*
 * Builds a support screen with email, call and visit entries and, when the server returns one, the
 * driver's manager's name and phone. applyDefaults sets the Avenir Book typeface on the views that
 * prepareControls found in the host activity, then requests the manager through executeService
 * with request code 51. The result comes back through processOutput, which passes code 51 to
 * processManagerOutput to fill or hide the manager rows. Taps on the email button and on the two
 * call rows all reach onClick, which opens an email chooser or places a phone call.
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
import in.parsel.pvr.model.output.GMResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

public class SupportFragment extends BaseFragment implements View.OnClickListener, LaunchActivity.EventFire {

    private LinearLayout linearCallManager;
    private LinearLayout linearManager;

    private TextView txtEmailUsLbl, txtCallUsLbl, txtVisitUsLbl;

    private TextView txtManagerLbl, txtManagerContactLbl;

    private TextView txtManagerValue, txtManagerContactValue;

    private Button btnEmailUsValue, btnVisitUsValue, btnVisitUs1Value;

    private TextView  btnCallUsValue;

    private TextView txtCopyRights;

    private LinearLayout linearCallUs;

    public SupportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View views = inflater.inflate(R.layout.fragment_support, container, false);

        return views;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //control declarations
    @Override
    protected void prepareControls() {

        txtEmailUsLbl = (TextView)getActivity().findViewById(R.id.txtEmailUsLbl);
        btnEmailUsValue = (Button)getActivity().findViewById(R.id.btnEmailUsValue);

        txtCallUsLbl = (TextView)getActivity().findViewById(R.id.txtCallUsLbl);
        // Declared as a TextView; its text is the number dialled when the Call us row is tapped.
        btnCallUsValue = (TextView)getActivity().findViewById(R.id.btnCallUsValue);
        linearCallUs = (LinearLayout) getActivity().findViewById(R.id.linearCallUs);
        linearCallManager = (LinearLayout) getActivity().findViewById(R.id.linearCallManager);

        txtVisitUsLbl = (TextView)getActivity().findViewById(R.id.txtVisitUsLbl);
        btnVisitUsValue = (Button)getActivity().findViewById(R.id.btnVisitUsValue);
        btnVisitUs1Value = (Button)getActivity().findViewById(R.id.btnVisitUs1Value);
        txtCopyRights = (TextView)getActivity().findViewById(R.id.txtCopyRights);

        txtManagerLbl = (TextView)getActivity().findViewById(R.id.txtManagerLbl);
        txtManagerValue = (TextView)getActivity().findViewById(R.id.txtManagerName);
        txtManagerContactLbl = (TextView)getActivity().findViewById(R.id.txtCallManagerLbl);
        // Filled from the manager response; its text is the number dialled by the call-manager
        // row.
        txtManagerContactValue = (TextView)getActivity().findViewById(R.id.btnManagerContact);
        linearManager = (LinearLayout) getActivity().findViewById(R.id.linearManager);

    }

    @Override
    protected void subscribeEvents() {
        // The email button and the two call rows are registered here. All route to onClick below.
        btnEmailUsValue.setOnClickListener(this);
        linearCallManager.setOnClickListener(this);
        linearCallUs.setOnClickListener(this);
    }

    // default controls settings

    @Override
    protected void applyDefaults() {

        txtEmailUsLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnEmailUsValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtCallUsLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnCallUsValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtVisitUsLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnVisitUsValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnVisitUs1Value.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtCopyRights.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtManagerLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtManagerValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtManagerContactLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtManagerContactValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        // The manager request is sent each time applyDefaults runs, after the views have their
        // typefaces.
        callGetManagers();
    }

    @Override
    public void onClick(View v) {

        // The call rows dial whatever text the number views hold at the moment of the tap.
        switch (v.getId()){

            case R.id.btnEmailUsValue :
                sendEmail();
                break;
            case R.id.linearCallUs :
                call(btnCallUsValue.getText().toString());
                break;
            case R.id.linearCallManager :
                call(txtManagerContactValue.getText().toString());
        }
    }

    protected void sendEmail() {
        Log.i("Send email", "");

        // The recipient is fixed, CC holds one empty string, and the subject and body are empty.
        // Intent.setType clears any data set before it, so the intent ends up carrying only the
        // text/plain type.
        String[] TO = {"info@support.example"};
        String[] CC = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");


        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            // setForceLogout(false) is called before handing off to another app's activity; call
            // does the same.
            setForceLogout(false);
            // If no activity can handle the chooser, the resulting ActivityNotFoundException is
            // shown as a short toast.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            Log.i("Finished sending email...", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }



    private void call(String number){
        try {
            // The number is appended to tel: as it is, so an empty number gives just tel:.
            // ACTION_CALL dials directly and needs the CALL_PHONE permission. Without that
            // permission startActivity throws SecurityException, which shows the same Please try
            // later toast as a missing dialer.
            Uri number_to_call = Uri.parse("tel:" + number);
            Intent dial = new Intent(Intent.ACTION_CALL, number_to_call);
            setForceLogout(false);

            startActivity(dial);
        }catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Please try later", Toast.LENGTH_SHORT).show();
        }catch (SecurityException ex) {
            Toast.makeText(getActivity(), "Please try later", Toast.LENGTH_SHORT).show();
        }
    }

    private void callGetManagers(){

        try {
            // Progress is hidden in processManagerOutput, or here if executeService throws. The
            // code 51 must match the case in processOutput.
            showProgress(true);
            executeService(51
                    , true,
                    getManagerInput());

        }catch (Exception e){
            showProgress(false);
            checkAndThrow(e, "MANAGER");
        }

    }

    private ServiceInput getManagerInput(){

        ServiceInput input = new ServiceInput();
        // Sends a POST whose JSON body holds only the driver id read from preferences.
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://api.example/pbb/drivr/getmanager");
        input.setInput(getManagerInputJSON());

        return input;
    }

    private String getManagerInputJSON(){

        GMRequest request = new GMRequest();
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(request);

    }

    private void processManagerOutput(ServiceResponse output) throws AppException{

        // Hidden first, so the spinner closes on every path, including the exception thrown below.
        // Only the exact, case-sensitive code 1000 counts as success.
        showProgress(false);
        GMResponse response = ModelUtil.deserialize(output.getOutput(), GMResponse.class);
        if(response.getResponseCode().equals("1000")){

            if(response.getManager()!=null){

                linearManager.setVisibility(View.VISIBLE);
                linearCallManager.setVisibility(View.VISIBLE);
                // Null or empty name parts become empty strings, so a manager with only a first
                // name X shows as X followed by a space. A missing phone leaves the contact text
                // empty while the call row stays visible.
                String firstName = (PVRUtil.isEmptyString(response.getManager().getFirstName())) ? "" : response.getManager().getFirstName();
                String lastName = (PVRUtil.isEmptyString(response.getManager().getLastName())) ? "" : response.getManager().getLastName();

                txtManagerValue.setText(firstName + " " + lastName);

                String phone = (PVRUtil.isEmptyString(response.getManager().getPhone())) ? "" : response.getManager().getPhone();

                txtManagerContactValue.setText(phone);

            }else{

                // With no manager, both the name row and the call row are hidden, so the
                // call-manager tap cannot happen.
                linearManager.setVisibility(View.GONE);
                linearCallManager.setVisibility(View.GONE);

            }

        }
        else{
            // Thrown up to processOutput, whose catch passes it to checkAndThrow with the PVR
            // label.
            throw new AppException(response.getErrors());
        }
    }


    @Override
    public void processOutput(ServiceResponse output, int requestCode) {

        // Only request code 51 is handled and other codes are ignored; any exception raised while
        // processing goes to checkAndThrow.
        switch (requestCode){
            case 51:

                try{
                    processManagerOutput(output);
                }catch(Exception e){
                    checkAndThrow(e, "PVR");
                }
        }
    }

    @Override
    public void onLocationChange(Location location) {

    }
}
