/*
 * Settings screen for picking a carrier and turning a quantum mode on or off, with both values
 * kept through SharedPreferenceUtil and PVRUtil. applyDefaults checks each switch when its stored
 * value says so. Turning the type switch on with no stored carrier id opens the carrier list, and
 * turning it off clears the stored settings. A carrier chosen there comes back through
 * onActivityResult, which labels the button and then opens the shipment list in LaunchActivity.
 */
package in.parsel.pvr.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LaunchActivity.EventFire{


    private TextView txtCarrierName,txtQuantum,txtHint;

    private Button btnCarrier;

    private Switch mSwitch;
    private Switch mSwitchquantum;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public SettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_settings, container, false);


        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Views are looked up through the activity, so the inflated layout must already be attached
     * when this runs.
     */
    @Override
    protected void prepareControls() {

        btnCarrier = (Button) getActivity().findViewById(R.id.btnCarrier);
        txtCarrierName = (TextView) getActivity().findViewById(R.id.txtCarrierName);
        txtHint = (TextView) getActivity().findViewById(R.id.txtHint);
        mSwitch=(Switch) getActivity().findViewById(R.id.btnSwitchType);

        mSwitchquantum=(Switch) getActivity().findViewById(R.id.btnSwitchQuantum);


    }

    @Override
    protected void subscribeEvents() {

        btnCarrier.setOnClickListener(this);
        txtHint.setOnClickListener(this);
        mSwitch.setOnCheckedChangeListener(this);
        mSwitchquantum.setOnCheckedChangeListener(this);
    }

    /**
     * Switches are only ever checked here, never unchecked, so their layout defaults stand
     * otherwise. If listeners are already attached, each setChecked(true) fires onCheckedChanged.
     */
    @Override
    protected void applyDefaults() {
        String carrierName =  SharedPreferenceUtil.getCarrierNameFromPrefs();
        if(!PVRUtil.isEmptyString(carrierName)){
            btnCarrier.setText("Carrier : " + carrierName);
            mSwitch.setChecked(true);
        }

        boolean isQuantum = SharedPreferenceUtil.getIsQuantumFromPrefs();

        if(isQuantum){
            mSwitchquantum.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {

        // The button and the hint text do the same thing.
        switch (v.getId()){
            case R.id.btnCarrier:
                openCarrierList();
                break;
            case R.id.txtHint:
                openCarrierList();
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.btnSwitchType) {
            if (isChecked) {
               // Opens the list only when the stored carrier id is zero or less; a positive stored
               // id is kept.
               if(SharedPreferenceUtil.getCarrierIdFromPrefs() <= 0){
                   openCarrierList();
               }
            }else{
                // Clears stored settings through SharedPreferenceUtil and restores the default
                // button label.
                SharedPreferenceUtil.clearSettingsFromPrefs();
                btnCarrier.setText(getString(R.string.pref_carriername));
            }
        }else if (compoundButton.getId() == R.id.btnSwitchQuantum) {
             // Saves the new switch state, true or false, on every change.
             if(!isChecked){
                 PVRUtil.saveQuantumType(false);
             }else{
                 PVRUtil.saveQuantumType(true);
             }
        }
    }

    /**
     * Sends an empty navigation_info bundle with the action carrier_list; request code 4 is what
     * onActivityResult checks.
     */
    private void openCarrierList(){
        Bundle bundle = new Bundle();
        setForceLogout(false);
        Intent intent = new Intent(getActivity(), CarrierListActivity.class);
        intent.putExtra("navigation_info", bundle);
        intent.setAction("carrier_list");
        startActivityForResult(intent,4);
    }

    /**
     * On OK, the result must carry a navigation_info bundle holding qrname, or the lookups here
     * throw. A fresh bundle flagged unassigned then opens the shipment list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(4 == requestCode
                && Activity.RESULT_OK == resultCode){

            Bundle bundle =  data.getBundleExtra("navigation_info");

            btnCarrier.setText("Carrier : " + bundle.getString("qrname"));

            //launch shipment list
            bundle = new Bundle();
            bundle.putBoolean("unassigned", true);
            setForceLogout(false);
            NavigationUtil.openActivity(getActivity(), LaunchActivity.class, bundle,"shipment_list");

        }
    }

    /**
     * Location updates from LaunchActivity are ignored here.
     */
    @Override
    public void onLocationChange(Location location) {

    }

}
