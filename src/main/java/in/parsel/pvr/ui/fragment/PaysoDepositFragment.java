/*
 * Collects a pincode and an amount from two text fields and, when both are filled, opens
 * PaysoActivity with them passed as the string extras pincode and amount. The fields and the
 * button are found in the activity's view hierarchy and given the Avenir Book typeface, and the
 * button's click is routed to onClick. Nothing is sent over the network from this screen.
 */
package in.parsel.pvr.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.PaysoActivity;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;

/**
 * Use the {@link PaysoDepositFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class PaysoDepositFragment extends BaseFragment
        implements LaunchActivity.EventFire, View.OnClickListener {

    private EditText txtAmount;
    private EditText txtPincode;
    private Button btnDeposit;

    public static PaysoDepositFragment newInstance() {
        PaysoDepositFragment fragment = new PaysoDepositFragment();
        return fragment;
    }

    public PaysoDepositFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareControls() {
        txtPincode = (EditText) getActivity().findViewById(R.id.txtPincode);
        txtAmount = (EditText) getActivity().findViewById(R.id.txtAmount);
        btnDeposit = (Button) getActivity().findViewById(R.id.btnDeposit);
    }

    @Override
    protected void applyDefaults() {
        txtPincode.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        txtAmount.setTypeface(getTypeFace(Font.AVENIR_BOOK));
        btnDeposit.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    @Override
    protected void subscribeEvents() {
        btnDeposit.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payso_deposit,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLocationChange(Location location) {

    }

    /**
     * The else pairs with the inner check, so the Incomplete alert appears only for a
     * deposit-button click where the amount or the pincode is empty, as judged by
     * PVRUtil.isEmptyString. Filled values are passed on exactly as typed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDeposit)
        if (!PVRUtil.isEmptyString(txtAmount.getText().toString()) && !PVRUtil.isEmptyString(txtPincode.getText().toString())) {
            paynetworks(txtPincode.getText().toString(), txtAmount.getText().toString());
        } else {
            showAlert(getActivity(), "Incomplete", "Not valid input");
        }
    }

    /**
     * The values travel as strings in the bundle, so the receiving activity must read them with
     * the keys pincode and amount. setForceLogout is given false just before this screen opens the
     * activity.
     */
    private void paynetworks(String pincode, String amount) {
        Bundle args = new Bundle();
        args.putString("pincode", pincode);
        args.putString("amount", amount);
        setForceLogout(false);
        NavigationUtil.openActivity(getActivity(), PaysoActivity.class,
                args, "PaySo", false);
    }

}
