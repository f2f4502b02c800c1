/*
 * Lists the SKUs for a chosen date and delivery slot and sends the picked quantities of the ticked
 * rows back to the backend. applyDefaults puts today's date on the date button, attaches an empty
 * list adapter and fetches the slots. Filling the slot spinner normally selects its first slot,
 * and each selection fetches that slot's SKUs for the date on the button. All three POST requests
 * use this fragment as both listeners, and onResponse branches on the response class. An update
 * first needs an OK from a confirmation activity, and a successful update reloads the SKU list.
 */
package in.parsel.pvr.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.OnLoadInInteractionListener;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.DriverSku;
import in.parsel.pvr.model.Load;
import in.parsel.pvr.model.Slot;
import in.parsel.pvr.model.input.DSKRequest;
import in.parsel.pvr.model.input.USKRequest;
import in.parsel.pvr.model.input.USLRequest;
import in.parsel.pvr.model.output.DSKResponse;
import in.parsel.pvr.model.output.USKResponse;
import in.parsel.pvr.model.output.USLResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.adapters.InfiSKUListAdapter;
import in.parsel.pvr.ui.adapters.SlotSpinnerAdapter;
import in.parsel.pvr.ui.customcontrolls.DatePickerFragment;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SKUSummaryFragment extends BaseFragment implements View.OnClickListener, LaunchActivity.EventFire, Response.Listener, Response.ErrorListener ,AdapterView.OnItemSelectedListener {

    private static final String TAG = "Retailer SKU Summary";

    private int mColumnCount = 1;


    private RecyclerView.LayoutManager mLayoutManager;

    private SwipeRefreshLayout mSwipeRefereshLayout;

    private RecyclerView recyclerView;


    private InfiSKUListAdapter skuListAdapter;
    private Spinner slotSpinner;
    private Button btnDate, btnUpdate;
    private DatePicker datePicker;
    private Calendar calendar;
    private int year, month, day;
    /**
     * Slot last picked in the spinner, stored by onItemSelected; stays null until the first
     * selection, and both the update request and the reload after an update read it.
     */
    private Slot item;



    /**
     * setHasOptionsMenu(true) is what lets this fragment receive onCreateOptionsMenu and
     * onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    /**
     * The Up/home item is consumed and does nothing; every other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only inflates; the views are looked up later through the activity in prepareControls, not
     * from this root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_sku_summary, container, false);

        return rootView;
    }


    /**
     * Views are found with getActivity().findViewById, so the inflated layout must already be
     * attached to the activity when this runs, or the lookups return null.
     */
    @Override
    protected void prepareControls() {

        slotSpinner = (Spinner) getActivity().findViewById(R.id.spinner);
        btnDate = (Button) getActivity().findViewById(R.id.btnDate);
        btnUpdate = (Button) getActivity().findViewById(R.id.btnUpdate);


        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.loadsRV);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefereshLayout =
                (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
    }


    /**
     * Dereferences the views found in prepareControls, so it must run after it.
     */
    @Override
    protected void subscribeEvents() {

        slotSpinner.setOnItemSelectedListener(this);

        mSwipeRefereshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the slots; the new spinner adapter then reselects a slot, which
                // reloads the SKUs.
                retrieveSlot();
                // refreshItems only hides the pull indicator, right away; it does not wait for the
                // request started by retrieveSlot.
                refreshItems();
            }
        });

        btnUpdate.setOnClickListener(this);
    }


    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefereshLayout.setRefreshing(false);
    }

    /**
     * The dialog always opens on today's date, not on the date already shown on the button.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "Date Picker");
    }

    /**
     * Writes the picked date on the button as year-month-day with two-digit month and day;
     * monthOfYear is zero-based, so monthOfYear 2 and dayOfMonth 5 become "03" and "05".
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String mnth = String.valueOf(monthOfYear +1);
            String dayOfMnth = String.valueOf(dayOfMonth);
            String mn = (monthOfYear+1<10)?  "0"+mnth: mnth;
            String dt = (dayOfMonth<10)?  "0"+dayOfMnth: dayOfMnth;

            btnDate.setText(String.valueOf(year) + "-"
                    + mn + "-" + dt);

            // Reloads slots rather than SKUs; the SKU fetch that follows the new selection reads
            // the updated button text.
            retrieveSlot();
        }
    };


    /**
     * The adapter is created only once and then reused when this runs again; its row-interaction
     * callback does nothing.
     */
    @Override
    protected void applyDefaults() {
        try{
            btnDate.setText(DateUtil.getCurrentDate());

            if (skuListAdapter == null) {
                skuListAdapter = new InfiSKUListAdapter(new ArrayList<DriverSku>(), new OnLoadInInteractionListener() {
                    @Override
                    public void OnLoadInteraction(Load load, int position) {

                    }
                });
            }
            recyclerView.setAdapter(skuListAdapter);

            retrieveSlot();

        }catch (Exception e){
            checkAndThrow(e,"PICKED UP");
        }
    }



    /**
     * Builds a one-day query, with the same date as start and end, for the logged-in user's id, a
     * fixed carrier id and the given slot's id. A null slot throws here, inside retrieveSlotSKU's
     * try block, so checkAndThrow gets the exception.
     */
    private String getSlotSKUJson(String date, Slot slot){

        DSKRequest request = new DSKRequest();
        request.setdId(PVRUtil.getUserFromPrefs().getUserId());

        request.setcId(5011L);
        request.setFrmDt(date);
        request.setToDt(date);
        request.setsId(slot.getSlotId());
        request.setSkuShipmentMap(false);

        return ModelUtil.serialize(request);
    }


    /**
     * The progress shown here is dismissed by onResponse or onErrorResponse, or in the catch block
     * if building or queueing the request fails.
     */
    private void retrieveSlotSKU(String date,Slot item){
        try{
            showCustomProgress();
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<DSKResponse>("https://live.backend.example/pbb/adm/driverskus",Request.Method.POST,
                            DSKResponse.class,new ArrayMap<String, String>(),getSlotSKUJson(date, item),this,this));

        }catch (Exception e){
            dismissCustomProgress();
            checkAndThrow(e,"PICKED UP");
        }
    }

    /**
     * The slot query carries only the fixed carrier id.
     */
    private String getSlotJson(){

        USLRequest request = new USLRequest();

        request.setCarrierId(5011L);


        return ModelUtil.serialize(request);
    }

    private void retrieveSlot(){
        try{
            showCustomProgress();
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<USLResponse>("https://live.backend.example/pbb/adm/userslots",Request.Method.POST,
                            USLResponse.class,new ArrayMap<String, String>(),getSlotJson(),this,this));

        }catch (Exception e){
            dismissCustomProgress();
            checkAndThrow(e,"PICKED UP");
        }
    }


    /**
     * A failure of any of the three requests arrives here, since all of them register this
     * fragment as error listener.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissCustomProgress();
        checkAndThrow(volleyError,"PICKED UP");
    }

    /**
     * Progress is dismissed before the response type is checked, so it closes for every successful
     * response.
     */
    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try{
            if(response instanceof DSKResponse){

                DSKResponse resp = (DSKResponse)response;

                // Only the response code "1000" (ignoring case) takes the success path; any other
                // code throws AppException with the server errors, which the catch block passes to
                // checkAndThrow.
                if(resp.getResponseCode().equalsIgnoreCase("1000")) {

                    if (skuListAdapter != null) {
                        // The list is replaced wholesale: cleared, refilled with the returned
                        // SKUs, then redrawn.
                        skuListAdapter.clearAll();

                        skuListAdapter.addAll(resp.getSkus());

                        skuListAdapter.notifyDataSetChanged();
                    }
                }else{

                    throw new AppException(resp.getErrors());

                }


            }else if(response instanceof USLResponse){

                USLResponse resp = (USLResponse)response;

                // Success hands the slots to a new spinner adapter, which in turn triggers the SKU
                // fetch.
                if(resp.getResponseCode().equalsIgnoreCase("1000")) {

                    populateSlotSpinner(resp.getSlots());

                }else{

                    throw new AppException(resp.getErrors());

                }

            }else if(response instanceof USKResponse){

                USKResponse resp = (USKResponse)response;

                if(resp.getResponseCode().equalsIgnoreCase("1000")) {

                    // A successful update with no returned error map reloads the SKUs for the
                    // current date and slot; if an error map is present, nothing further happens.
                    if(resp.getReturnedErrorMap() == null){
                        retrieveSlotSKU(btnDate.getText().toString(),item);
                    }

                }else{

                    throw new AppException(resp.getErrors());

                }

            }

        }catch (Exception e){
            checkAndThrow(e,"PICKED UP");
        }
    }

    /**
     * Only btnUpdate is wired to this listener; the date button has its own anonymous listener.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()){
            case R.id.btnUpdate:
                confirmEmptyVisit();
                break;
        }
    }


    /**
     * Asks for confirmation in a separate activity; request code 12908 is the value
     * onActivityResult checks before sending the update.
     */
    private void confirmEmptyVisit(){
        Intent intent = new Intent(getActivity(),ConfirmationDialogActivity.class);
        intent.putExtra("title",getString(R.string.updateQuantity));
        intent.putExtra("msg",getString(R.string.updateQuantityAlert));
        intent.putExtra("title_image",2);
        setForceLogout(false);
        startActivityForResult(intent,12908);
    }

    /**
     * A result other than OK, or a different request code, leaves the list untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(12908 == requestCode
                && Activity.RESULT_OK == resultCode){

            callUpdateAPI();
        }
    }

    /**
     * For each ticked row, copies its temporary picked quantity into its picked value, then sends
     * only those rows. With none ticked, a toast is shown and no request is made.
     */
    private void callUpdateAPI(){
        List<DriverSku> driverSkus = skuListAdapter.getLoads();

        List<DriverSku> selectedLoads = new ArrayList<>();
        List<DriverSku> invalidloads = new ArrayList<>();
        for (DriverSku load : driverSkus) {
            if (load.isSelected()) {
                load.setPicked(load.getTmpPickedQuantity());
                selectedLoads.add(load);
            }
        }
        if (selectedLoads.size() > 0) {
            if (invalidloads.size() > 0) {
                //show error and return back
                Toast.makeText(getActivity(), "Select valid sku", Toast.LENGTH_LONG).show();
                return;
            }

            //Call API for update
            updateShipment(selectedLoads);

        } else {

            Toast.makeText(getActivity(), "Please select some sku before performing actions "+item, Toast.LENGTH_LONG).show();

        }
    }

    private void updateShipment(List<DriverSku> driverSkus){

        try{
            showCustomProgress();
            VolleySingleton.getInstance().getRequestQueue().add(
                    new GsonRequest<USKResponse>("https://live.backend.example/pbb/adm/updatedriversku",Request.Method.POST,
                            USKResponse.class,new ArrayMap<String, String>(),getUpdateJSON(driverSkus),this,this));
        }catch (Exception e){
            dismissCustomProgress();
            checkAndThrow(e, "RETAILER");
        }
    }

    /**
     * The date range is the button's text used as both start and end; dId takes the user id cast
     * to int, key takes the same id as text, and the slot id comes from item.
     */
    private String getUpdateJSON(List<DriverSku> driverSkus){

        USKRequest request = new USKRequest();

        request.setFrmDt(btnDate.getText().toString());
        request.setToDt(btnDate.getText().toString());

        request.setSkus(driverSkus);
        request.setdId((int)PVRUtil.getUserFromPrefs().getUserId());
        request.setcId(5011);
        request.setsId(item.getSlotId());

        request.setKey(String.valueOf(PVRUtil.getUserFromPrefs().getUserId()));



        return ModelUtil.serialize(request);
    }

    /**
     * Copies the slots into an ArrayList for the adapter and sets a new adapter on each call, so
     * earlier slots are dropped.
     */
    private void populateSlotSpinner(List<Slot> slots){

        ArrayList<Slot> allSlot = new ArrayList<>(slots);

        SlotSpinnerAdapter slotSpinnerAdapter = new SlotSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item,allSlot);

        slotSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        slotSpinner.setAdapter(slotSpinnerAdapter);
    }

    @Override
    public void onLocationChange(Location location) {

    }

    /**
     * Stores the chosen slot, then loads its SKUs for the date currently shown on the button.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        item=(Slot)adapterView.getItemAtPosition(position);
        retrieveSlotSKU(btnDate.getText().toString(),item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Nothing to do here
    }
}
