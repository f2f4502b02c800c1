/*
 * Lists carriers for a wizard page and records the one the user taps. A swipe refresh posts a
 * carrier-list request. When the reply has response code "1000" and at least one user, the adapter
 * is created on first use and its items are replaced. Tapping a row stores that user's id as
 * "carrier_id" in page data and posts an OTP access request, and a successful reply stores the OTP
 * flag as "carrier_otp". Both requests use this fragment as listener and error listener, so
 * onResponse dispatches on the reply's type. onAttach must bind the activity as
 * PageFragmentCallbacks before onCreate fetches the page by key.
 */
package in.parsel.pvr.ui.customcontrolls.wizard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnItemClickListener;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.User;
import in.parsel.pvr.model.input.GACRequest;
import in.parsel.pvr.model.input.OTPAccessInput;
import in.parsel.pvr.model.output.GACResponse;
import in.parsel.pvr.model.output.OTPAccessOutput;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.adapters.CarrierListAdapter;
import in.parsel.pvr.ui.customcontrolls.wizard.model.CarrierListPage;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

/**
 * Wizard page that lists the available carriers and requests OTP access for the selected one.
 */
public class CarrierListFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, Response.Listener,
        Response.ErrorListener {

    /**
     * Bundle key for the page key, written by create and read in onCreate.
     */
    private static final String ARG_KEY = "key";


    /**
     * Valid only between onAttach and onDetach.
     */
    private PageFragmentCallbacks mCallbacks;
    private CarrierListPage mPage;


    private String mKey;


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private Toolbar toolbar;
    /**
     * Built from the first non-empty carrier list and reused afterwards; it stays null until then.
     */
    private CarrierListAdapter mAdapter;

    /**
     * Layout Components
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Last tapped carrier, whose user id is sent in the OTP request.
     */
    private User user;

    public static CarrierListFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        CarrierListFragment fragment = new CarrierListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Depends on onAttach having set mCallbacks; the cast assumes the key maps to a
        // CarrierListPage.
        mPage = (CarrierListPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_page_carrier_info, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        // The list gets a vertical linear layout manager now, but the adapter is attached only
        // once a carrier-list reply arrives.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.driverRV);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);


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

    }

    /**
     * Starts CarrierListActivity with an empty navigation bundle under request code 4.
     */
    private void openCarrierList() {


        Bundle extras = new Bundle();

        Intent intent = new Intent(getActivity(), CarrierListActivity.class);
        intent.putExtra("navigation_info", extras);
        intent.setAction("carrier_list");
        startActivityForResult(intent, 4);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    protected void subscribeEvents() {
        // Registers this fragment as the refresh listener, so a pull gesture calls onRefresh and
        // reloads the list.
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Both branches hand the text to the adapter's filter; text that PVRUtil.isEmptyString
        // reports as empty is replaced by "". Returning true marks the change as handled.
        if (!PVRUtil.isEmptyString(newText))
            mAdapter.getFilter().filter(newText);
        else
            mAdapter.getFilter().filter("");
        return true;
    }

    @Override
    public void onRefresh() {
        getCarrierList();
    }

    /**
     * POSTs the GACRequest body. The reply reaches onResponse or onErrorResponse, and both dismiss
     * the progress indicator and stop the refresh spinner.
     */
    private void getCarrierList() {

        try {
            showCustomProgress();
            VolleySingleton.getInstance().getRequestQueue()
                    .add(new GsonRequest<GACResponse>("https://live.carrier-app.example/pbb/sadm/allcarriers",
                            Request.Method.POST, GACResponse.class, new ArrayMap<>(), getCarrierListInputJson(),
                            this, this));

        } catch (Exception e) {
            dismissCustomProgress();
            checkAndThrow(e, "Carrier");
        }

    }

    /**
     * Applies the same checks as the GACResponse branch of onResponse, but first deserializes the
     * output of a ServiceResponse. A code other than "1000" raises AppException to the caller, and
     * the refresh spinner is stopped only when the list is non-empty.
     */
    private void processCarrierListResponse(ServiceResponse response) throws AppException {
        dismissCustomProgress();

        GACResponse gacResponse = ModelUtil.deserialize(response.getOutput(), GACResponse.class);
        if (gacResponse.getResponseCode().equals("1000")) {
            if (gacResponse.getUsers() != null && gacResponse.getUsers().size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new CarrierListAdapter(getActivity(), gacResponse.getUsers());
                    mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            onAdapterClick(view, position);
                        }
                    });
                }
                // Clears and refills the adapter even when it was just built from the same list,
                // so its items end up as exactly the reply's users.
                mAdapter.clear();
                mAdapter.addAll(gacResponse.getUsers());
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setAdapter(mAdapter);

            } else {
                Toast.makeText(getActivity(), "No Users Available", Toast.LENGTH_LONG).show();
            }

        } else throw new AppException(gacResponse.getErrors());
    }

    /**
     * Request body for the carrier list: the app id is set to 0 before serializing.
     */
    private String getCarrierListInputJson() {
        GACRequest gacRequest = new GACRequest();
        gacRequest.setAppId(0L);
        return ModelUtil.serialize(gacRequest);
    }

    /**
     * For example, tapping position 2 stores the third row's user id under "carrier_id" before the
     * OTP request is sent, so the id stays in page data even if that request fails.
     */
    public void onAdapterClick(View view, int position) {
        try{

            showCustomProgress();
            user = mAdapter.getItem(position);
            mPage.getData().putLong("carrier_id",user.getUserId());
            VolleySingleton.getInstance().getRequestQueue()
                    .add(new GsonRequest<OTPAccessOutput>("https://live.carrier-app.example/pbb/sadm/generateOTP",
                                    Request.Method.POST, OTPAccessOutput.class, new ArrayMap<>(),
                                    getOTPAccessInputJson(user.getUserId()),
                                    this, this));

        }catch (Exception e){
            dismissCustomProgress();
            checkAndThrow(e,"OTP Access");
        }
    }

    /**
     * Serializes an OTPAccessInput with only the carrier id set.
     */
    private String getOTPAccessInputJson(long carrierId) {
        OTPAccessInput otpAccessInput = new OTPAccessInput();
        otpAccessInput.setCarrierId(carrierId);
        return ModelUtil.serialize(otpAccessInput);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Stops both the progress dialog and the refresh spinner, because the failed call may be
        // either the list request or the OTP request; both are reported under the "OTP Access"
        // label.
        dismissCustomProgress();
        swipeRefreshLayout.setRefreshing(false);
        checkAndThrow(error,"OTP Access");
    }

    @Override
    public void onResponse(Object object) {
        dismissCustomProgress();
        swipeRefreshLayout.setRefreshing(false);
        try {

            if (object instanceof OTPAccessOutput) {
                OTPAccessOutput otpAccessOutput = (OTPAccessOutput) object;
                if (otpAccessOutput.getResponseCode().equalsIgnoreCase("1000")) {
                    // On success the server's OTP access flag is stored under "carrier_otp". Other
                    // codes, compared case-insensitively, become an AppException built from the
                    // response errors.
                    mPage.getData().putBoolean("carrier_otp",otpAccessOutput.getOTPAccess());

                } else {
                    throw new AppException(otpAccessOutput.getErrors());
                }
            } else if (object instanceof GACResponse) {
                GACResponse gacResponse = (GACResponse) object;
                // Unlike the OTP branch, this code compare is case-sensitive. A null or empty user
                // list only shows a toast and leaves any current items on screen.
                if (gacResponse.getResponseCode().equals("1000")) {
                    if (gacResponse.getUsers() != null && gacResponse.getUsers().size() > 0) {
                        if (mAdapter == null) {
                            mAdapter = new CarrierListAdapter(getActivity(), gacResponse.getUsers());
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    onAdapterClick(view, position);
                                }
                            });
                        }
                        mAdapter.clear();
                        mAdapter.addAll(gacResponse.getUsers());
                        recyclerView.setAdapter(mAdapter);

                    } else {
                        Toast.makeText(getActivity(), "No Users Available", Toast.LENGTH_LONG).show();
                    }

                } else throw new AppException(gacResponse.getErrors());
            }
        }catch (Exception e){
            // Exceptions from both branches, including the AppException thrown for failing codes,
            // go to checkAndThrow under one label.
            checkAndThrow(e,"OTP Access");
        }

    }
}
