/*
 * Shows the wizard's carrier page, where the carrier name and OTP fields copy their text into the
 * page's data bundle under "carrier" and "otp" and call notifyDataChanged after each edit. Tapping
 * the name opens CarrierListActivity with request code 4. onActivityResult reads back the chosen
 * carrier's id, name and OTP flag, stores them, and shows or hides the OTP controls. The resend
 * button posts an OTP request for the stored "carrier_id", and this fragment is both the listener
 * and the error listener for that request. onAttach must bind the activity as
 * PageFragmentCallbacks before onCreate looks up the page by key.
 */
package in.parsel.pvr.ui.customcontrolls.wizard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.input.OTPAccessInput;
import in.parsel.pvr.model.output.OTPAccessOutput;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.customcontrolls.wizard.model.CarrierInfoPage;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

/**
 * Wizard page where the carrier is picked from a list and, if required, an OTP is entered.
 */
public class CarrierInfoFragment extends BaseFragment implements Response.Listener, Response.ErrorListener {

    /**
     * Bundle key under which create stores the page key that onCreate reads back.
     */
    private static final String ARG_KEY = "key";


    /**
     * Set in onAttach and cleared in onDetach, so it is usable only between those two calls.
     */
    private PageFragmentCallbacks mCallbacks;
    private CarrierInfoPage mPage;
    private TextView mNameView;
    private String mKey;
    private TextView mOTPView;
    private Button mOTPbtn;

    public static CarrierInfoFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        CarrierInfoFragment fragment = new CarrierInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Relies on onAttach having already set mCallbacks, and the cast assumes the key maps to a
        // CarrierInfoPage.
        mPage = (CarrierInfoPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_page_carrier_info, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());


        mNameView = ((TextView) rootView.findViewById(R.id.eTxtCarrier));
        // Restores earlier values from the page data so the fields survive the view being rebuilt;
        // these setText calls run before the watchers are added in onViewCreated, so they do not
        // write back.
        mNameView.setText(mPage.getData().getString("carrier"));
        mOTPView = ((TextView) rootView.findViewById(R.id.eTxtOTP));
        mOTPView.setText(mPage.getData().getString("otp"));
        mOTPbtn = rootView.findViewById(R.id.btnResendOTP);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every change to the text, including programmatic setText calls such as the "0" and ""
        // set elsewhere in this class, writes the field's text into page data and notifies
        // listeners.
        mOTPView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPage.getData().putString("otp",
                        (s != null) ? s.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        // Keeps "carrier" in page data in step with the name field, which onActivityResult fills
        // after a pick.
        mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPage.getData().putString("carrier",
                        (s != null) ? s.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCarrierList();
            }
        });

        mOTPbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callOTP();
            }
        });
    }

    /**
     * Launches the carrier picker with "is_punch_in" false in the "navigation_info" bundle;
     * request code 4 must match the check in onActivityResult.
     */
    private void openCarrierList() {


        Bundle extras = new Bundle();
        extras.putBoolean("is_punch_in", false);
        Intent intent = new Intent(getActivity(), CarrierListActivity.class);
        intent.putExtra("navigation_info", extras);
        intent.setAction("carrier_list");
        startActivityForResult(intent, 4);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Hide the soft keyboard when this page is no longer shown
        if (mNameView != null) {
            // mNameView is non-null only after onCreateView has run, so getView is expected to
            // have a window token by this point.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!menuVisible) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Ignores other request codes and cancelled picks; "qrcode" and "qrname" carry the carrier
        // id and name in the returned bundle.
        if (4 == requestCode && Activity.RESULT_OK == resultCode) {
            Bundle extras = data.getBundleExtra("navigation_info");
            mPage.getData().putLong("carrier_id",extras.getLong("qrcode"));
            // Prefixing "" turns a missing name into the text "null" instead of passing null, and
            // setting the text also stores it under "carrier" through the watcher.
            mNameView.setText("" + extras.getString("qrname"));

            boolean hasOTP  = extras.getBoolean("has_otp");
            mPage.getData().putBoolean("carrier_otp",hasOTP);

            // For example, has_otp true shows the field and the resend button, while false hides
            // both and fills the field with "0", which the watcher then stores as the otp value.
            if (hasOTP){
                mOTPView.setVisibility(View.VISIBLE);
                mOTPbtn.setVisibility(View.VISIBLE);
            }else{
                mOTPView.setVisibility(View.GONE);
                mOTPbtn.setVisibility(View.GONE);
                mOTPView.setText("0");
            }
        }
    }

    /**
     * The progress indicator shown before the request is queued is dismissed by onResponse or
     * onErrorResponse, or here if building or queueing the request throws.
     */
    private void callOTP(){

        try{
            showCustomProgress();
            VolleySingleton.getInstance().getRequestQueue()
                    .add(new GsonRequest<OTPAccessOutput>("https://live.carrier-app.example/pbb/sadm/generateOTP",
                            Request.Method.POST, OTPAccessOutput.class, new ArrayMap<>(),
                            getOTPAccessInputJson(mPage.getData().getLong("carrier_id")),
                            this, this));

        }catch (Exception e){
            dismissCustomProgress();
            checkAndThrow(e,"OTP Access");
        }

    }
    /**
     * Builds the JSON request body from an OTPAccessInput that has only the carrier id set.
     */
    private String getOTPAccessInputJson(long carrierId) {
        OTPAccessInput otpAccessInput = new OTPAccessInput();
        otpAccessInput.setCarrierId(carrierId);
        return ModelUtil.serialize(otpAccessInput);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        dismissCustomProgress();
        checkAndThrow(error,"OTP Access");
    }

    @Override
    public void onResponse(Object object) {
        dismissCustomProgress();
        try {

            if (object instanceof OTPAccessOutput) {
                OTPAccessOutput otpAccessOutput = (OTPAccessOutput) object;
                // A response code of "1000", compared case-insensitively, means success; the OTP
                // field is then cleared, which also clears "otp" in page data. Any other code
                // becomes an AppException built from the response errors and is passed to
                // checkAndThrow.
                if (otpAccessOutput.getResponseCode().equalsIgnoreCase("1000")) {
                    mOTPView.setText("");

                } else {
                    throw new AppException(otpAccessOutput.getErrors());
                }
            }

        }catch (Exception e){
            checkAndThrow(e,"OTP Access");
        }

    }
}
