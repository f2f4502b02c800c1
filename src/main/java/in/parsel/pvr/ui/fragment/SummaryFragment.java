/*
 * Shows a driver's delivery summary for one chosen day: COD, prepaid and total values, plus an
 * expandable list of distributors grouped by SAP code. prepareControls finds the views in the host
 * activity and wires the date field and the date button to a date picker. applyDefaults fills in
 * DateUtil.getCurrentDate() and requests the summary for that date. Each date picked writes a
 * yyyy-MM-dd string and posts a new request through the shared Volley queue, with this fragment as
 * both the success and the error listener. onResponse fills the counters, then refills the single
 * adapter it keeps or clears it.
 */
package in.parsel.pvr.ui.fragment;

import android.app.DatePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.Distributor;
import in.parsel.pvr.model.input.DSDRequest;
import in.parsel.pvr.model.output.DSDResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.adapters.SummaryExpandableListAdapter;
import in.parsel.pvr.ui.customcontrolls.DatePickerFragment;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SummaryFragment extends BaseFragment implements View.OnClickListener, LaunchActivity.EventFire,
        Response.Listener, Response.ErrorListener {

    /**
     * Held by this fragment instance. Once created, later responses
     * refill it through clearAll/addAll instead of building a new one.
     */
    private SummaryExpandableListAdapter adapter;

    private static final String TAG = "Example Summary";

    private int mColumnCount = 1;
    private ExpandableListView expandableListView;

    private TextView txtCodLbl, txtPrepaidLbl, txttotalLbl;
    private TextView txtCodValue, txtPrepaidValue, txtTotalValue;
    private EditText eTxtDate;
    private Button btnDate;
    private DatePicker datePicker;
    private Calendar calendar;
    private int year, month, day;

    public SummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the onCreateOptionsMenu and onOptionsItemSelected callbacks below are not
        // delivered to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed by returning true with no other action; every other item goes
        // to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        return view;
    }

    //control declaration

    @Override
    protected void prepareControls() {

        // Views are looked up in the host activity, not in the view from onCreateView, so the
        // fragment layout must already be in the activity's hierarchy; an id that is not found
        // gives null, and the next call throws.
        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.simple_expandable_listview);
        // Passing null removes the default expand and collapse arrow from each group row.
        expandableListView.setGroupIndicator(null);

        txtCodLbl = (TextView) getActivity().findViewById(R.id.txtCodLbl);
        txtCodValue = (TextView) getActivity().findViewById(R.id.txtCodValue);

        txtPrepaidLbl = (TextView) getActivity().findViewById(R.id.txtPrepaidLbl);
        txtPrepaidValue = (TextView) getActivity().findViewById(R.id.txtPrepaidValue);

        txttotalLbl = (TextView) getActivity().findViewById(R.id.txtOrderCountLbl);
        txtTotalValue = (TextView) getActivity().findViewById(R.id.txtOrderCountValue);

        eTxtDate = (EditText) getActivity().findViewById(R.id.eTxtDatePicker);
        btnDate = (Button) getActivity().findViewById(R.id.btnDate);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        eTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    private void showDatePicker() {

        // The picker gets today's year, zero-based month and day under the keys year, month and
        // day, plus ondate as its callback, so the chosen date comes back in onDateSet.
        DatePickerFragment fragment = new DatePickerFragment();

        Calendar c = Calendar.getInstance();

        Bundle bundle = new Bundle();
        bundle.putInt("year",c.get(Calendar.YEAR));
        bundle.putInt("month",c.get(Calendar.MONTH));
        bundle.putInt("day",c.get(Calendar.DAY_OF_MONTH));
        fragment.setArguments(bundle);

        fragment.setCallBack(ondate);
        fragment.show(getActivity().getFragmentManager(),"Date Picker");
    }

    @Override
    protected void applyDefaults() {
        try{

            // The field and the request both use DateUtil.getCurrentDate(); any exception from
            // either goes to checkAndThrow with the Delivered Shipments label.
            eTxtDate.setText(DateUtil.getCurrentDate());
            retrieveDeliveredShipment(DateUtil.getCurrentDate());

        }catch(Exception exp){
            checkAndThrow(exp, "Delivered Shipments");
        }
    }

    // Formats the picked date as yyyy-MM-dd and reloads the summary for it
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // monthOfYear is zero-based, hence the +1, and values of nine or less get a leading
            // zero. For example, monthOfYear 2 with dayOfMonth 5 gives a text ending in -03-05,
            // while monthOfYear 11 with dayOfMonth 14 gives -12-14.
            String month = String.valueOf(monthOfYear+1);
            String day = String.valueOf(dayOfMonth);
            if(!(monthOfYear+1>9)){
                month = "0"+month;
            }

            if(!(dayOfMonth > 9)){
                day = "0"+day;
            }

            eTxtDate.setText(String.valueOf(year)+"-"+month+"-"+day);
            // The request reads the date back from the field, so the summary shown matches the
            // text the user sees.
            retrieveDeliveredShipment(eTxtDate.getText().toString());
        }
    };


    @Override
    public void onClick(View v) {

    }

    private String getDeliveredJson(String date){

        DSDRequest deliveredRequest = new DSDRequest();
        deliveredRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        deliveredRequest.setDate(date);
        return ModelUtil.serialize(deliveredRequest);
    }

    private void retrieveDeliveredShipment(String date){

        try {

            // The progress indicator is shown before enqueueing. It is dismissed in onResponse, in
            // onErrorResponse, or in the catch here if building or adding the request throws.
            showCustomProgress();
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
            // Sends a POST with an empty ArrayMap and the JSON body from getDeliveredJson. The
            // reply is parsed into DSDResponse and delivered back to this fragment.
            GsonRequest<DSDResponse> request = new GsonRequest<DSDResponse>(
                    "https://api.example/pbb/drivr/driversummary",
                    Request.Method.POST,
                    DSDResponse.class,  new ArrayMap(),
                    getDeliveredJson(date), this, this
            );
            queue.add(request);

        } catch (Exception e){
            dismissCustomProgress();
            checkAndThrow(e,"Delivered Shipments");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissCustomProgress();
        checkAndThrow(error,"Delivered Shipments");
    }

    @Override
    public void onResponse(Object response) {

        // Dismissed before any parsing, so every outcome below, including a thrown exception,
        // leaves no spinner open.
        dismissCustomProgress();

        try{
            DSDResponse deliveredResponse = (DSDResponse)response;
            // Only code 1000, compared case-insensitively, counts as success. Any other code
            // becomes an AppException carrying the response errors, and the catch below passes it
            // to checkAndThrow.
            if(deliveredResponse.getResponseCode().equalsIgnoreCase("1000")){

                txtPrepaidValue.setText(String.valueOf(deliveredResponse.getPrepaidCount()));
                txtCodValue.setText(String.valueOf(deliveredResponse.getCodCount()));
                // The total field shows getTotalCod(), not a sum of the two counts above.
                txtTotalValue.setText(String.valueOf(deliveredResponse.getTotalCod()));

                if(deliveredResponse.getDistributors()!=null && deliveredResponse.getDistributors().size() > 0){

                    // The first non-empty response creates the adapter. Later responses reuse it
                    // by clearing it and adding the new groups, and setAdapter is called again
                    // each time.
                    if(adapter == null){
                        adapter = new SummaryExpandableListAdapter(getActivity(),
                                getLoadsMap(deliveredResponse));
                    }
                    else{
                        adapter.clearAll();
                        adapter.addAll(getLoadsMap(deliveredResponse));
                    }

                    expandableListView.setAdapter(adapter);
                }
                else{
                    // With no distributors, the counters above are still updated and an existing
                    // adapter is emptied, so rows from an earlier date do not stay on screen.
                    if(adapter!=null){
                        adapter.clearAll();
                    }
                }
            }
            else{
                throw new AppException(deliveredResponse.getErrors());
            }
        }catch(Exception e){
            checkAndThrow(e, "Delivered Shipments");
        }
    }


    // Groups distributors by their SAP code
    private HashMap<String, List<Distributor>> getLoadsMap(DSDResponse response){

        // Groups by getSapCode() in one pass and keeps response order inside each list; for codes
        // A, B, A the result is {A: [first, third], B: [second]}. HashMap keeps no key order, and
        // a null code is allowed and forms its own group.
        HashMap<String, List<Distributor>> loadsMap = new HashMap<String, List<Distributor>>();
        List<Distributor> listOfLoads = new ArrayList<Distributor>();
        for(Distributor load : response.getDistributors()){
            if(loadsMap.containsKey(load.getSapCode())){
                loadsMap.get(load.getSapCode()).add(load);
            }
            else {
                List<Distributor> loadList = new ArrayList<Distributor>();
                loadList.add(load);
                loadsMap.put(load.getSapCode(), loadList);
            }
        }
        return loadsMap;
    }

    @Override
    public void onLocationChange(Location location) {

    }
}
