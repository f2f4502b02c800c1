/*
 * Shows a list of carriers, lets the user pick one, and hands the choice back to the launching
 * screen through setResult before finishing. The list comes from CarrierListCache when the cached
 * version matches the stored current version. Otherwise it is fetched from the server, written to
 * the cache, and the server's version is saved. Every network call goes through the shared Volley
 * queue with this activity as both listener and error listener, and onResponse sorts the replies
 * by their runtime type. Flags in the launching intent choose the path: quantum (carrier plus
 * package number), punch-in (return at once), or an OTP request.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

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
import in.parsel.pvr.api.OnCarrierListFragmentInteractionListener;
import in.parsel.pvr.api.OnItemClickListener;
import in.parsel.pvr.cache.CarrierListCache;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.User;
import in.parsel.pvr.model.UserPassword;
import in.parsel.pvr.model.input.AllCarrierRequest;
import in.parsel.pvr.model.input.FCRequest;
import in.parsel.pvr.model.input.ManageOnlineInput;
import in.parsel.pvr.model.input.OTPAccessInput;
import in.parsel.pvr.model.output.AllCarrierOutput;
import in.parsel.pvr.model.output.FCResponse;
import in.parsel.pvr.model.output.GACResponse;
import in.parsel.pvr.model.output.ManageOnlineOutput;
import in.parsel.pvr.model.output.OTPAccessOutput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.CarrierListAdapter;
import in.parsel.pvr.ui.adapters.CarrierSuggestionAdapter;
import in.parsel.pvr.ui.adapters.CarriersRecyclerViewAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Because the activity is its own Response.Listener and ErrorListener, every GsonRequest built
 * here passes this twice. Every reply, whatever endpoint it came from, ends up in the single
 * onResponse or onErrorResponse.
 */
public class CarrierListActivity extends BaseAppCompactActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        Response.Listener,
        Response.ErrorListener,
        SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener {
    /**
     * Log tag, used when a carrier is already present in the cache.
     */
    private static String TAG = CarrierListActivity.class.getName();

    private RecyclerView recyclerView;

    /**
     * Row adapter for GACResponse results; it is created and filled only in that branch of
     * onResponse, and onAdapterClick reads its items.
     */
    private CarrierListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private OnCarrierListFragmentInteractionListener mListener;
    /**
     * Carrier most recently chosen. closeCarrierList, goBackToQuantum and the OTPAccessOutput
     * branch all read it, so it must be set before any of them runs.
     */
    private User user;
    private Toolbar toolbar;
    private AutoCompleteTextView txtCarrierSearch;
    /**
     * Read from the launching intent in applyDefault; when true, choosing a carrier and pressing
     * back both follow the quantum path instead of the OTP or punch-in path.
     */
    private boolean isQuantum;
    /**
     * Main list adapter, created once in applyDefault; filter and the AllCarrierOutput branch both
     * refill it.
     */
    private CarriersRecyclerViewAdapter carriersRecyclerViewAdapter;



    private int lastIndex;
    private int count;
    /**
     * When true, a carrier picked from the main list is returned at once without requesting an
     * OTP.
     */
    private boolean isPunchIn;
    /**
     * Package number returned by the packet dialog and sent back by goBackToQuantum; it stays null
     * when that dialog was never shown.
     */
    private String m_Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_list);


    }


    /**
     * Each keystroke in the toolbar search reaches onQueryTextChange, which queries the server,
     * and the results become suggestions for txtCarrierSearch.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_carrier_list, menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void prepareControls() {
        // setSupportActionBar must run here before applyDefault calls getSupportActionBar, and the
        // views looked up here are the ones applyDefault and subscribeEvents use.
        recyclerView = findViewById(R.id.driverRV);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        toolbar = findViewById(R.id.toolbar);
        txtCarrierSearch = findViewById(R.id.txtCarrierSearch);
        setSupportActionBar(toolbar);


    }


    @Override
    protected void applyDefault() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Carriers");
        Intent a = getIntent();
        // The caller must supply a navigation_info bundle; these reads sit outside the try block
        // below, so its absence is not caught there.
        Bundle carInfo = a.getBundleExtra("navigation_info");
        isPunchIn = carInfo.getBoolean("is_punch_in", false);
        isQuantum = carInfo.getBoolean("is_quantum", false);


        try {

            // The null check keeps a single adapter across repeated calls. Its click callback
            // returns the carrier directly in quantum mode. Otherwise it saves the carrier to
            // preferences and then either closes (punch-in) or requests an OTP.
            if (carriersRecyclerViewAdapter == null) {
                carriersRecyclerViewAdapter = new CarriersRecyclerViewAdapter(new ArrayList<UserPassword>(), new OnCarrierListFragmentInteractionListener() {
                    @Override
                    public void onCarrierListFragmentInteraction(final UserPassword item) {
                        user = item;
                        if (isQuantum) {
                            goBackToQuantum();
                        } else {
                            PVRUtil.saveCarrierDetails(user);
                            if (!isPunchIn)
                                sendOTP(item.getUserId());
                            else
                                closeCarrierList();
                        }
                    }
                });
            }
            recyclerView.setAdapter(carriersRecyclerViewAdapter);
            // With equal versions and a non-empty cache, the cached list is shown and counted in
            // the title, so 25 cached carriers give "Carriers (25)". With equal versions but an
            // empty cache, the list is fetched. With differing versions, the cache is cleared
            // first so stale rows cannot mix with the new list. Any exception in this block ends
            // in the reinstall dialog rather than a crash.
            if (PVRUtil.getCarrierCurrentVersionFromPrefs().equalsIgnoreCase(PVRUtil.getCarrierVersionFromPrefs())) {
                if( CarrierListCache.getInstance().getAllCarriers() != null  && CarrierListCache.getInstance().getAllCarriers().size() > 0){
                    getSupportActionBar().setTitle("Carriers (" + CarrierListCache.getInstance().getAllCarriers().size() + ")");
                    carriersRecyclerViewAdapter.clearAll();
                    carriersRecyclerViewAdapter.addAll(CarrierListCache.getInstance().getAllCarriers());
                }else {
                    getCarrierList();
                }
            }
            else{
                CarrierListCache.getInstance().clearTable();
                getCarrierList();
            }

        } catch (Exception e) {
            callErrorDialog("Install App", "Please uninstall the current app and install the latest version from playstore.");
        }

    }

    /**
     * Opens PacketDialogActivity with an empty navigation_info bundle and the drop_package action.
     * Its result comes back to onActivityResult under request code 12909.
     */
    private void getPacketCount() {
        Bundle carInfo = new Bundle();
        final Intent i = new Intent(this, PacketDialogActivity.class);
        i.putExtra("navigation_info", carInfo);
        i.setAction("drop_package");
        startActivityForResult(i, 12909);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the packet dialog continues. The pack_no it returns is kept in
        // m_Text, then goOffline(1) sends the online-state request, whose ManageOnlineOutput reply
        // finishes through goBackToQuantum. Missing result data throws and shows the retry dialog.
        if (12909 == requestCode) {
            if (RESULT_OK == resultCode) {
                try {
                    Bundle carInfo = null;

                    carInfo = data.getBundleExtra("navigation_info");
                    m_Text = carInfo.getString("pack_no");
                    goOffline(1);

                } catch (Exception ex) {
                    callErrorDialog("Error occured", "Please try again");
                }
            }
        }
    }

    /**
     * Reuses the launching intent as the result. The name is first and last name joined with no
     * separator, so "Ann" and "Lee" give "AnnLee". setForceLogout(false) is called before finish,
     * as on each exit path in this class.
     */
    private void closeCarrierList() {
        Bundle carInfo = new Bundle();
        carInfo.putLong("qrcode", user.getUserId());
        carInfo.putString("qrname", user.getFirstName() + user.getLastName());
        Intent a = getIntent();
        a.putExtra("navigation_info", carInfo);
        super.setForceLogout(false);
        this.setResult(RESULT_OK, a);
        finish();
    }

    /**
     * The OTPAccessOutput reply needs user, which the list callback sets before calling here. Any
     * failure while building or queuing the request closes the progress dialog and goes to
     * checkAndThrow.
     */
    private void sendOTP(long id) {
        try {
            showProgress(this, "OTP Access", "");
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<>("https://api.carrier-hub.example/pbb/sadm/generateOTP", Request.Method.POST, OTPAccessOutput.class, new ArrayMap<String, String>(), getOTPAccessInputJson(id), this, this)
            );
        } catch (Exception ex) {
            dismissProgress();
            checkAndThrow(ex, "OTP Access");
        }

    }

    /**
     * Also called from onRefresh. The AllCarrierOutput reply replaces the list, fills the cache
     * and saves the version.
     */
    private void getCarrierList() {
        try {
            showProgress(this, "Carriers", "");
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<>("https://api.carrier-hub.example/pbb/drivr/allcarriers", Request.Method.POST, AllCarrierOutput.class, new ArrayMap<String, String>(), getCarrierListInputJson(), this, this)
            );
        } catch (Exception ex) {
            dismissProgress();
            checkAndThrow(ex, "Carrier");
        }

    }


    /**
     * Sends the currently stored carrier version and the logged-in user's locality along with the
     * fixed app id, count and index values.
     */
    private String getCarrierListInputJson() {

        final AllCarrierRequest input = new AllCarrierRequest();
        input.setAppId(0L);
        input.setCount(-1);
        input.setVersion(PVRUtil.getCarrierCurrentVersionFromPrefs());
        input.setLocality(PVRUtil.getUserFromPrefs().getLocality());
        input.setIndex(-1);
        return ModelUtil.serialize(input);
    }


    /**
     * Row click for CarrierListAdapter. user is set before the request so the OTP reply can build
     * the result from it.
     */
    public void onAdapterClick(View view, int position) {
        try {
            showProgress(this, "OTP Access", "");
            user = mAdapter.getItem(position);
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<>("https://api.carrier-hub.example/pbb/sadm/generateOTP", Request.Method.POST, OTPAccessOutput.class, new ArrayMap<String, String>(), getOTPAccessInputJson(user.getUserId()), this, this)
            );
        } catch (Exception ex) {
            dismissProgress();
            checkAndThrow(ex, "OTP Access");
        }
    }

    /**
     * The OTP request carries only the carrier id.
     */
    private String getOTPAccessInputJson(long id) {
        final OTPAccessInput input = new OTPAccessInput();
        input.setCarrierId(id);
        return ModelUtil.serialize(input);
    }

    /**
     * There are two searches. The text field filters the local cache on every change, while the
     * toolbar SearchView queries the server and fills this field's suggestion dropdown. The
     * toolbar's up arrow behaves exactly like back.
     */
    @Override
    protected void subscribeEvents() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtCarrierSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Reads the field again instead of using charSequence. The text is the same,
                // trimmed here and lower-cased inside filter.
                filter(txtCarrierSearch.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtCarrierSearch.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dropdown adapter is only ever set in the FCResponse branch, so the suggestion being
        // clicked always comes from a CarrierSuggestionAdapter.
        UserPassword item = ((CarrierSuggestionAdapter) txtCarrierSearch.getAdapter()).getItem(position);
        PVRUtil.saveCarrierDetails(item);
        // In quantum mode the carrier is kept and a package number is requested before returning.
        // Otherwise the result is returned at once, with has_otp true only when otpAccess is 1, so
        // 0 or 2 give false.
        if (isQuantum){
            user=item;
            getPacketCount();
        } else {
            Bundle carInfo = new Bundle();
            carInfo.putLong("qrcode", item.getUserId());
            carInfo.putString("qrname", item.getFirstName() + item.getLastName());
            carInfo.putBoolean("has_otp", item.getOtpAccess() == 1);
            Intent a = getIntent();
            a.putExtra("navigation_info", carInfo);
            super.setForceLogout(false);
            this.setResult(RESULT_OK, a);
            finish();
        }
    }

    /**
     * A swipe refresh ignores the cache and fetches the whole list again.
     */
    @Override
    public void onRefresh() {
        getCarrierList();
    }

    @Override
    public void onBackPressed() {
        // In quantum mode, back does not simply finish. It hands off to NavigationUtil to open
        // LaunchActivity with the menu_to_shipment_list action.
        if (isQuantum) {
            openQuantum();
        } else {
            super.setForceLogout(false);
            finish();
        }
    }

    private void openQuantum() {
        Bundle b = new Bundle();
        super.setForceLogout(false);

        NavigationUtil.openActivity(this, LaunchActivity.class, b, "menu_to_shipment_list", false);
    }

    /**
     * Request code 1909 is not checked in onActivityResult, so whatever the error dialog returns
     * is not acted on here.
     */
    private void callErrorDialog(String title, String msg) {
        Intent i = new Intent(this, ErrorDialogActivity.class);
        i.putExtra("msg", msg);
        i.putExtra("title", title);
        this.startActivityForResult(i, 1909);
    }

    /**
     * Receives failures from every request in this class, not just OTP.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissProgress();
        checkAndThrow(volleyError, "OTP Access");
    }

    /**
     * The progress dialog is closed first for every reply, including filter replies that never
     * opened one. In each branch "1000" means success. Any other code throws AppException carrying
     * the server's errors, which the catch at the bottom passes to checkAndThrow.
     */
    @Override
    public void onResponse(Object response) {
        dismissProgress();
        try {
            if (response instanceof OTPAccessOutput) {
                final OTPAccessOutput output = (OTPAccessOutput) response;
                // The result carries the carrier and the server's OTP flag as has_otp.
                if (output.getResponseCode().equalsIgnoreCase("1000")) {

                    Bundle carInfo = new Bundle();
                    carInfo.putLong("qrcode", user.getUserId());
                    carInfo.putString("qrname", user.getFirstName() + user.getLastName());
                    carInfo.putBoolean("has_otp", output.getOTPAccess());
                    Intent intent = getIntent();
                    intent.putExtra("navigation_info", carInfo);
                    super.setForceLogout(false);
                    this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    throw new AppException(output.getErrors());
                }
            } else if (response instanceof GACResponse) {
                final GACResponse output = (GACResponse) response;
                if (output.getResponseCode().equals("1000")) {
                    // The adapter is created lazily and then cleared and refilled, so repeated
                    // replies replace rather than append rows. An empty user list leaves the
                    // screen unchanged.
                    if (output.getUsers() != null && output.getUsers().size() > 0) {
                        if (mAdapter == null) {
                            mAdapter = new CarrierListAdapter(this, output.getUsers());
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    onAdapterClick(view, position);
                                }
                            });
                        }
                        mAdapter.clear();
                        mAdapter.addAll(output.getUsers());
                        recyclerView.setAdapter(mAdapter);
                    }


                } else {
                    throw new AppException(output.getErrors());
                }

            } else if (response instanceof AllCarrierOutput) {
                final AllCarrierOutput output = (AllCarrierOutput) response;
                if (output.getResponseCode().equals("1000")) {
                    // The list is cleared even when the reply holds no carriers, leaving it empty.
                    // In that case the cache and the saved version are not touched, so the next
                    // launch fetches again.
                    if (carriersRecyclerViewAdapter != null) {
                        carriersRecyclerViewAdapter.clearAll();
                    }
                    if (output.getCarriers() != null && output.getCarriers().size() > 0) {
                        getSupportActionBar().setTitle("Carriers (" + output.getCarriers().size() + ")");
                        carriersRecyclerViewAdapter.addAll(output.getCarriers());
                        moveCarrierToCache(output.getCarriers());
                        PVRUtil.saveCarrierCurrentVersionPref(output.getVersion());
                    }

                } else {
                    throw new AppException(output.getErrors());
                }

            } else if (response instanceof FCResponse) {
                final FCResponse output = (FCResponse) response;
                if (output.getResponseCode().equals("1000")) {
                    if (output.getCarriers() != null && output.getCarriers().size() > 0) {


                        // Server search results are copied into a new list and become the text
                        // field's dropdown, whose clicks arrive at onItemClick.
                        final CarrierSuggestionAdapter adapter = new CarrierSuggestionAdapter(getBaseContext(), R.layout.layout_carrier, new ArrayList(output.getCarriers()));
                        txtCarrierSearch.setAdapter(adapter);
                    }
                } else {
                    throw new AppException(output.getErrors());
                }
            } else if (response instanceof ManageOnlineOutput) {
                final ManageOnlineOutput output = (ManageOnlineOutput) response;
                if (output.getResponseCode().equals("1000")) {
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
                    final SharedPreferences.Editor editor = pref.edit();
                    // State 0 stores online false and state 1 stores true. Any other value leaves
                    // the preference as it was but still returns. commit writes synchronously, so
                    // the value is saved before goBackToQuantum finishes the activity.
                    if (output.getState() == 0) {
                        editor.putBoolean("online", false);
                    } else if (output.getState() == 1) {
                        editor.putBoolean("online", true);
                    }
                    editor.commit();
                    goBackToQuantum();

                } else {
                    throw new AppException(output.getErrors());
                }

            }
        } catch (Exception ex) {
            checkAndThrow(ex, "OTP Access");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Every change in the query sends a new server request. Returning false leaves the
     * SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        getFilteredCarriers(newText);
        return false;
    }


    /**
     * Matches are prefix matches on the id, names, email or phone. Names are lower-cased, but
     * email and phone are compared as stored. For example, "98" matches id 9812 or phone 98765.
     * Blank text restores the full cached list instead of filtering.
     */
    void filter(String text) {
        List<UserPassword> temp = new ArrayList();
        text = text.toString().toLowerCase().trim();
        if (PVRUtil.isEmptyString(text)) {
            if (carriersRecyclerViewAdapter != null) {
                carriersRecyclerViewAdapter.clearAll();
                carriersRecyclerViewAdapter.addAll(CarrierListCache.getInstance().getAllCarriers());
            }
            return;
        }
        for (UserPassword item : CarrierListCache.getInstance().getAllCarriers()) {
            String itemId = String.valueOf(item.getUserId());
            String itemFN = item.getFirstName() == null ? "" : item.getFirstName().toLowerCase().trim();
            String itemLN = item.getLastName() == null ? "" : item.getLastName().toLowerCase().trim();
            String itemEmail = item.getEmail() == null ? "" : item.getEmail();
            String itemPhone = item.getPhone() == null ? "" : item.getPhone();

            if (itemId.startsWith(text)
                    || itemFN.startsWith(text)
                    || itemLN.startsWith(text)
                    || itemEmail.startsWith(text)
                    || itemPhone.startsWith(text)
            ) {
                temp.add(item);
            }

        }
        //update recyclerview
        carriersRecyclerViewAdapter.updateList(temp);
    }

    /**
     * Unlike the other requests, no progress dialog is shown, and a failure to queue the request
     * is silently dropped.
     */
    private void getFilteredCarriers(String newText) {
        try {
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<>("https://api.carrier-hub.example/pbb/sadm/filtercarriers", Request.Method.POST, FCResponse.class, new ArrayMap<String, String>(), getFilterCarrierJson(newText), this, this)
            );
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * The filter string is whatever the user typed, sent together with the user's locality.
     */
    private String getFilterCarrierJson(String mobileEmail) {

        final FCRequest input = new FCRequest();
        input.setFilterString(mobileEmail);
        input.setLocality(PVRUtil.getUserFromPrefs().getLocality());
        return ModelUtil.serialize(input);
    }

    /**
     * An addTask result of -1 is treated as the carrier already being in the cache and only
     * logged. An exception stops the loop and shows a retry dialog; carriers added before it stay
     * cached.
     */
    private void moveCarrierToCache(List<UserPassword> items) {
        try {
            for (UserPassword item : items) {
                long result = CarrierListCache.getInstance().addTask(ModelUtil.serialize(item), item.getUserId(), item.getOrder());
                if (result == -1) {
                    Log.i(TAG, "Carrier in queue already");
                }
            }
        } catch (Exception e) {
            callErrorDialog("Carrier Cache", "Error while processing data, Please try again!");
        }
    }

    /**
     * Uses the keys carrier_id, carrier_name and pack_no, unlike the qrcode and qrname keys of the
     * other exits. The caller must read the matching set. pack_no is null when the carrier came
     * straight from the list callback.
     */
    private void goBackToQuantum() {
        Bundle carInfo = new Bundle();
        carInfo.putLong("carrier_id", user.getUserId());
        carInfo.putString("carrier_name", user.getFirstName() + user.getLastName());
        carInfo.putString("pack_no", m_Text);
        Intent a = getIntent();
        a.putExtra("navigation_info", carInfo);
        super.setForceLogout(false);
        this.setResult(RESULT_OK, a);
        finish();
    }


    /**
     * Sends the driver's online state. The reply arrives in the ManageOnlineOutput branch of
     * onResponse.
     */
    private void goOffline(int status) {
        try {
            showProgress(this, "App Online", "");
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<>("https://api.carrier-hub.example/pbb/drivr/manageonline", Request.Method.POST, ManageOnlineOutput.class, new ArrayMap<String, String>(), getGoOfflineInputJSON(status), this, this)
            );
        } catch (Exception ex) {
            dismissProgress();
            checkAndThrow(ex, this.getString(R.string.app_name));
        }
    }

    private String getGoOfflineInputJSON(int status) {
        final ManageOnlineInput input = new ManageOnlineInput();
        // The driver id is the logged-in user's id from preferences, not the chosen carrier's id.
        input.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        input.setState(status);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        // Coordinates are stored as the raw bits of a double
        long latitude = pref.getLong("lat", 0);
        // A missing key yields bits 0, which Double.longBitsToDouble turns into 0.0.
        long longitude = pref.getLong("lng", 0);
        double lat = Double.longBitsToDouble(latitude);
        double lng = Double.longBitsToDouble(longitude);
        input.setLat(lat);
        input.setLng(lng);
        return ModelUtil.serialize(input);
    }
}
