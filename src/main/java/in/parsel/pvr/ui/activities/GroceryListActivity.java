/*
 * Lists the pick-up stores for one shipment's group. The driver can search them, mark or unmark
 * each as a favourite, and open the pick-up list for a chosen store. applyDefault reads a
 * serialized ShipperJob from the launching intent, fills the header labels, attaches a
 * GroceryAdapter to the RecyclerView and sends one POST for the stores, which onResponse appends
 * to the adapter. Each change in the search box filters the adapter's current stores into a new
 * suggestion adapter, whose picks go through onItemClick. Favourite toggles run through
 * executeService with request code 44; when one succeeds, processOutput clears the list and
 * requests it again.
 */
package in.parsel.pvr.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnGroceryFavInteractionListener;
import in.parsel.pvr.api.OnGroceryInteractionListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.PickUpGroceryStore;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.input.FGRequest;
import in.parsel.pvr.model.input.GroceryListRequest;
import in.parsel.pvr.model.output.GPResponse;
import in.parsel.pvr.model.output.UFGResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.GroceryAdapter;
import in.parsel.pvr.ui.adapters.GrocerySuggestionAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.ui.customcontrolls.PagingDelegate;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Volley listener for the store request, the paging listener, the SearchView query
 * listener and the dropdown click listener of the search box.
 */
public class GroceryListActivity extends BaseAppCompactActivity
        implements Response.Listener, Response.ErrorListener, PagingDelegate.OnPageListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    private RecyclerView recyclerView;
    TextView txtShipmentId, txtOrderNo, txtOrderId;
    private AutoCompleteTextView txtCarrierSearch;
    private Toolbar toolbar;
    private SwipeRefreshLayout mSwipeRefereshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private GroceryAdapter groceryAdapter;
    /**
     * Set to the count PagingDelegate reports through onPage, and reset to 0 whenever the adapter
     * is cleared before a reload.
     */
    private int lastIndex;
    /**
     * Parsed from the launching intent in applyDefault. Its group id goes into every store
     * request, and it is serialized again when a store is opened, so both need it set.
     */
    private ShipperJob shipperJob;
    /**
     * The store picked last, from the list or the dropdown, stored just before navigating away.
     */
    private PickUpGroceryStore grocery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_list);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_grocery_list, menu);
        // Binds the toolbar search view to this activity's searchable configuration; both query
        // callbacks below return false, which leaves queries to the SearchView's default handling.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button navigates back.
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed is overridden below to open LaunchActivity, so the Up button leads
            // there too; the item is still passed on to the superclass.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void prepareControls() {
        // prepareControls must run before applyDefault, which sets the adapter on this view and
        // fills the header labels found here.
        recyclerView = (RecyclerView) findViewById(R.id.loadRV);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, 1));
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSwipeRefereshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        txtShipmentId = (TextView) findViewById(R.id.txtShipmentId);
        txtShipmentId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        txtOrderId.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        txtOrderNo.setTypeface(PVRApplication.getTypeFace(Font.AVENIR_BOOK));
        txtCarrierSearch = (AutoCompleteTextView) findViewById(R.id.txtGrocerySearch);
        txtCarrierSearch.setTypeface(getTypeFace(Font.AVENIR_BOOK));
    }

    @Override
    protected void subscribeEvents() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSwipeRefereshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh rebuilds the list from scratch: the paging count is reset and
                // the adapter emptied first, since onResponse appends rather than replaces.
                lastIndex = 0;
                if (groceryAdapter != null)
                    groceryAdapter.clearAll();
                getGroceryListService();
                // The refresh spinner is stopped right after the request is queued, not when its
                // response arrives.
                refreshItems();
            }
        });

        txtCarrierSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Blank or whitespace-only text builds no new adapter, so the dropdown keeps its
                // previous suggestions.
                if (!("").equals(txtCarrierSearch.getText().toString().trim())) {
                    if (groceryAdapter != null) {
                        // Matches only among stores already in the list adapter; no request is
                        // sent while typing.
                        List<PickUpGroceryStore> groceryStores = filter(groceryAdapter.getGroceries(), txtCarrierSearch.getText().toString().trim());
                        // A new dropdown adapter, built on each text change from a copy of the
                        // matches.
                        GrocerySuggestionAdapter suggestionAdapter = new GrocerySuggestionAdapter(getBaseContext(),
                                R.layout.layout_grocery, new ArrayList<PickUpGroceryStore>(groceryStores),
                                new OnGroceryInteractionListener() {
                                    @Override
                                    public void OnGroceryInteraction(PickUpGroceryStore grocery) {
                                        if (grocery != null) {
                                            GroceryListActivity.this.grocery = grocery;
                                            getGroceryFromStore(grocery);
                                        } else
                                            Toast.makeText(GroceryListActivity.this, "Grocery not found or Visted already", Toast.LENGTH_SHORT).show();
                                    }
                                },
                                new OnGroceryFavInteractionListener() {
                                    @Override
                                    public void OnGroceryInteraction(PickUpGroceryStore grocery) {
                                        callFavService(grocery);
                                    }
                                });
                        // onItemClick relies on this: it reads the clicked item from whichever
                        // suggestion adapter was set last.
                        txtCarrierSearch.setAdapter(suggestionAdapter);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        txtCarrierSearch.setOnItemClickListener(this);
    }

    void refreshItems() {
        // Load complete
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefereshLayout.setRefreshing(false);
    }

    private void setCustomeFontTitle() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Replaced by the store count once a non-empty list arrives in onResponse.
        getSupportActionBar().setTitle("Grocery");
    }

    @Override
    protected void applyDefault() {
        setCustomeFontTitle();
        try {
            // A missing navigation_info bundle throws here, and the catch below only prints it, so
            // no adapter is attached and no request is sent.
            Bundle bundle = getIntent().getBundleExtra("navigation_info");
            String shipperInput = bundle.getString("shipper_job");
            // An empty shipper_job skips the header, but the store request still needs shipperJob
            // because getGroceryInputJson reads the group id from it.
            if (!PVRUtil.isEmptyString(shipperInput)) {
                shipperJob = ModelUtil.deserialize(shipperInput, ShipperJob.class);
                txtShipmentId.setText(String.valueOf(shipperJob.getShipment().getShipmentId()));

                // A missing order number or order id shows "N/A" rather than an empty label.
                if(PVRUtil.isEmptyString(shipperJob.getShipment().getOrderNumber()))
                    txtOrderNo.setText("N/A");
                else
                    txtOrderNo.setText(shipperJob.getShipment().getOrderNumber());

                if(PVRUtil.isEmptyString(shipperJob.getShipment().getOrderId()))
                    txtOrderId.setText("N/A");
                else
                    txtOrderId.setText(shipperJob.getShipment().getOrderId());

            }
            // The adapter is created only once, so a later applyDefault keeps the stores already
            // loaded. Its tap handler mirrors the dropdown's and shows a toast when the tapped
            // store is null.
            if (groceryAdapter == null)
                groceryAdapter = new GroceryAdapter(new ArrayList<PickUpGroceryStore>(), new OnGroceryInteractionListener() {
                    @Override
                    public void OnGroceryInteraction(PickUpGroceryStore grocery) {
                        if (grocery != null) {
                            GroceryListActivity.this.grocery = grocery;
                            getGroceryFromStore(grocery);
                        } else
                            Toast.makeText(GroceryListActivity.this, "Grocery not found or Visted already", Toast.LENGTH_SHORT).show();
                    }
                }, new OnGroceryFavInteractionListener() {
                    @Override
                    public void OnGroceryInteraction(PickUpGroceryStore grocery) {
                        callFavService(grocery);
                    }
                });

            recyclerView.setAdapter(groceryAdapter);
            // Initialize PagingDelegate and attach it to the list
            new PagingDelegate.Builder(groceryAdapter)
                    .attachTo(recyclerView)
                    .listenWith(this)
                    .build();
            // Loads the stores once the adapter and paging are attached; onResponse appends the
            // result to this adapter.
            getGroceryListService();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void getGroceryFromStore(PickUpGroceryStore grocery) {
        Bundle bundle = new Bundle();
        // The next screen receives the store id and the same shipper job this screen was opened
        // with, serialized again.
        bundle.putLong("grocery", grocery.getGroceryId());
        bundle.putString("shipper_job", ModelUtil.serialize(shipperJob));
        // setForceLogout(false) precedes every navigation away in these activities, including
        // onBackPressed.
        setForceLogout(false);
        NavigationUtil.openActivity(this, PickUpListActivity.class, bundle, "pick_up_list");

    }

    private void getGroceryListService() {
        try {
            showProgress(this, "", "");
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
            // Posts the JSON from getGroceryInputJson with no extra headers. This activity is both
            // the success and the error listener, so results land in onResponse or
            // onErrorResponse.
            GsonRequest<GPResponse> pvrPickUpGroceryStoreReq = new GsonRequest("https://api.courier.example/pbb/adm/pickupgrocery", Request.Method.POST,
                    GPResponse.class, new ArrayMap<String, String>(), getGroceryInputJson(),
                    this, this);
            queue.add(pvrPickUpGroceryStoreReq);
        } catch (Exception except) {
            // Failures while building or queuing the request, such as a null shipperJob, close the
            // progress shown above before they are reported.
            dismissProgress();
            checkAndThrow(except, "GROCERY STORES");
        }
    }

    private String getGroceryInputJson() {
        GroceryListRequest groceryListRequest = new GroceryListRequest();
        // Index and count are both fixed at -1, so every call sends the same body for a given
        // group and driver.
        groceryListRequest.setIndex(-1);
        groceryListRequest.setCount(-1);
        groceryListRequest.setGroupId(shipperJob.getShipment().getGrpId());
        groceryListRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(groceryListRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        checkAndThrow(error, "GROCERY STORES");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the box holds the suggestion adapter set in the text watcher; position
        // indexes that adapter's copy of the matches.
        final PickUpGroceryStore grocery = ((GrocerySuggestionAdapter) txtCarrierSearch.getAdapter()).getItem(position);
        if (grocery != null) {
            this.grocery = grocery;
            getGroceryFromStore(grocery);
        } else
            Toast.makeText(GroceryListActivity.this, "Grocery not found or Visted already", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onResponse(Object response) {
        // Progress is dismissed first so that it closes on every path, including those that throw.
        dismissProgress();
        try {
            // Responses of any other type are ignored.
            if (response instanceof GPResponse) {
                GPResponse pvrGroceryStoresListResponse = (GPResponse) response;
                // Only response code 1000 takes the success path. Any other code, or a null code
                // that throws, ends in checkAndThrow.
                if (pvrGroceryStoresListResponse.getResponseCode().equalsIgnoreCase("1000")) {
                        setForceLogout(false);
                        if (pvrGroceryStoresListResponse.getPgStores()!= null
                                && pvrGroceryStoresListResponse.getPgStores().size() > 0) {
                            // The count shown is this response's size; for example, seven stores
                            // give "Groceries (7)".
                            getSupportActionBar().setTitle("Groceries (" + pvrGroceryStoresListResponse.getPgStores().size() + ")");
                            // Appends to whatever the adapter already holds, which is why callers
                            // that reload clear it first.
                            groceryAdapter.addAll(pvrGroceryStoresListResponse.getPgStores());
                        } else
                            Toast.makeText(this, "No Groceries found", Toast.LENGTH_SHORT).show();

                } else {
                    // The server's errors are wrapped in AppException and reported under the same
                    // GROCERY STORES label as transport errors.
                    AppException exp = new AppException(pvrGroceryStoresListResponse.getErrors());
                    checkAndThrow(exp, "GROCERY STORES");
                }
            }
        } catch (Exception exp) {
            checkAndThrow(exp, "GROCERY STORES");
        }

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets the SearchView run its default submit action.
        return false;
    }

    /**
     * Keeps, in their original order, the stores whose name, address, pincode or id contains the
     * query, ignoring case. For the query "Main", a store at "12 Main Rd" is kept through its
     * address; the query "15" keeps a store with id 1503.
     */
    private static List<PickUpGroceryStore> filter(List<PickUpGroceryStore> groceries, String query) {
        query = query.toLowerCase();
        final List<PickUpGroceryStore> filteredModelList = new ArrayList<>();
        for (PickUpGroceryStore model : groceries) {
            // An empty name, address or pincode becomes "" so it cannot throw, and it never
            // matches the non-empty queries the text watcher sends.
            final String text = PVRUtil.isEmptyString(model.getName()) ? "" : model.getName().toLowerCase();
            final String address = PVRUtil.isEmptyString(model.getAddress()) ? "" : model.getAddress().toLowerCase();
            final String pincode = PVRUtil.isEmptyString(model.getPincode()) ? "" : model.getPincode().toLowerCase();
            // The numeric id is compared as decimal text, so any run of its digits matches.
            final String groceryId = String.valueOf(model.getGroceryId());
            if (text.contains(query) || address.contains(query)
                    || pincode.contains(query) || groceryId.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public void onPage(int loaded) {
        // Only records the loaded count; no request is triggered here.
        lastIndex = loaded;
    }

    @Override
    public void onDonePaging() {
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back always opens LaunchActivity with the shipment_list
        // tag and no extras instead of simply finishing.
        Bundle bundle = new Bundle();
        bundle.putBoolean("pending", true);
        setForceLogout(false);
        NavigationUtil.openActivity(this, LaunchActivity.class, null, "shipment_list");
    }

    private void callFavService(PickUpGroceryStore grocery) {
        try {
            showProgress(this, "", "");
            // Request code 44 is the one processOutput checks, which ties this call to its result.
            executeService(44, true, getFavInput(grocery));
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "INFI BEAM");
        }
    }

    private ServiceInput getFavInput(PickUpGroceryStore grocery) {
        ServiceInput serviceInput = new ServiceInput();
        // A favourite value of 0 sends the favourite request and any other value sends the
        // unfavourite one, so each tap flips the state.
        if (grocery.getFavourite() == 0)
            serviceInput.setUrl("https://api.courier.example/pbb/drivr/favgrocery");
        else
            serviceInput.setUrl("https://api.courier.example/pbb/drivr/unfavgrocery");
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setLogin(false);
        serviceInput.setInput(getFavInputJSON(grocery));
        return serviceInput;
    }

    private String getFavInputJSON(PickUpGroceryStore grocery) {
        FGRequest fgRequest = new FGRequest();
        fgRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        fgRequest.setGroceryId(grocery.getGroceryId());
        return ModelUtil.serialize(fgRequest);
    }

    @Override
    public void processOutput(ServiceResponse serviceResponse, int requestCode) {
        // Other request codes are ignored here.
        if (requestCode == 44) {
            try {
                processUpdateReponse(serviceResponse);
            } catch (Exception e) {
                dismissProgress();
                checkAndThrow(e, "INFI BEAM");
            }
        }
    }

    private void processUpdateReponse(ServiceResponse serviceResponse) throws AppException {
        // The raw output is deserialized into UFGResponse. On code 1000 the list is cleared and
        // fetched again, so the favourite marks shown come from the server.
        dismissProgress();
        UFGResponse updateResponse =
                ModelUtil.deserialize(serviceResponse.getOutput(),
                        UFGResponse.class);

        if (updateResponse.getResponseCode().equalsIgnoreCase("1000")) {
            lastIndex =0;
            if(groceryAdapter!=null)
                groceryAdapter.clearAll();
            getGroceryListService();
        } else {
            // A rejected toggle reports the server errors and leaves the list as it was.
            AppException exp = new AppException(updateResponse.getErrors());
            checkAndThrow(exp, "INFI BEAM");
        }
    }
}
