/*
 * Lets a driver pick a date, loads the PaySo ids recorded for that driver on that date into a
 * spinner, and asks for the collection status of the chosen id. Both network calls are POSTs on
 * the shared Volley queue, and both report back to this fragment, whose onResponse tells them
 * apart by the response class. The date button's text is the shared state. It starts as the
 * current date, the picker callback rewrites it, and every id request reads it as its date field.
 * The status button only sends a request once the spinner holds a non-empty selection.
 */
package in.parsel.pvr.ui.fragment;

import android.app.DatePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.input.GPIDRequest;
import in.parsel.pvr.model.input.StatusEnquiryRequest;
import in.parsel.pvr.model.output.GPIDResponse;
import in.parsel.pvr.model.output.StatusEnquiryResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.adapters.PaysoSpinnerAdapter;
import in.parsel.pvr.ui.customcontrolls.DatePickerFragment;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Use the {@link PaysoCheckStatusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class PaysoCheckStatusFragment extends BaseFragment
        implements LaunchActivity.EventFire,
        Response.Listener,
        Response.ErrorListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Spinner grocerySpinner;
    private Button btnDate;
    private Button btnCheckStatus;
    PaysoSpinnerAdapter adapter;
    private String item;

    public static PaysoCheckStatusFragment newInstance() {
        PaysoCheckStatusFragment fragment = new PaysoCheckStatusFragment();
        return fragment;
    }

    public PaysoCheckStatusFragment() {
    }

    @Override
    protected void applyDefaults() {

    }

    /**
     * Picker callback that writes the chosen date onto the date button as year-MM-DD and then
     * reloads the ids for that date at once, so the spinner follows the date shown.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(android.widget.DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            // DatePicker months are zero-based, so one is added first. Values below 10 then get a
            // leading zero: monthOfYear 2 and dayOfMonth 7 give the suffix -03-07.
            monthOfYear += 1;
            String month = String.valueOf(monthOfYear);
            month = monthOfYear < 10 ? "0" + month : month;
            String day = String.valueOf(dayOfMonth);
            day = dayOfMonth < 10 ? "0" + day : day;
            btnDate.setText(String.valueOf(year) + "-"
                    + month + "-" + day);
            retrievePIds();
        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareControls() {
        // Views are looked up in the activity's hierarchy, not in the view returned by
        // onCreateView, so this needs the fragment layout to be already attached to the activity.
        grocerySpinner = (Spinner) getActivity().findViewById(R.id.spinner);
        btnDate = (Button) getActivity().findViewById(R.id.btnDate);
        btnCheckStatus = (Button) getActivity().findViewById(R.id.btnStatus);
        // Seeds the date so that the first id request has a date to send.
        btnDate.setText(DateUtil.getCurrentDate());
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        // The picker opens on today's date, not on the date currently shown on the button. The
        // month is Calendar's zero-based value, the same base that onDateSet receives.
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

    boolean idsLoaded = false;

    /**
     * Each time the framework marks this fragment as visible to the user, the ids are fetched
     * again for the date shown on the button.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            retrievePIds();
            idsLoaded = true;
        }
    }

    @Override
    protected void subscribeEvents() {
        grocerySpinner.setOnItemSelectedListener(this);
        btnCheckStatus.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payso_checkstatus,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the progress overlay, then queues a POST with no extra headers and the driver/date
     * JSON as the body. The overlay is dismissed in onResponse or onErrorResponse, or right here
     * if building or queueing the request throws.
     */
    private void retrievePIds() {
        try {
            showCustomProgress();
            RequestQueue queue = VolleySingleton.getInstance()
                    .getRequestQueue();
            GsonRequest<GPIDResponse> myReq = new GsonRequest<GPIDResponse>(
                    "https://api.courier.example/pbb/payso/getpaysoids",
                    Request.Method.POST,
                    GPIDResponse.class, new ArrayMap<String, String>(), getGPIDJson(),
                    this, this);
            queue.add(myReq);
        } catch (Exception e) {
            dismissCustomProgress();
            checkAndThrow(e, "PaySo");
        }
    }

    /**
     * The driver id comes from the stored user. The date is whatever text the date button shows,
     * in year-MM-DD form.
     */
    private String getGPIDJson() {
        GPIDRequest request = new GPIDRequest();
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        request.setDate(btnDate.getText().toString());
        return ModelUtil.serialize(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissCustomProgress();
        checkAndThrow(error, "PaySo");
    }

    /**
     * Both request types share this listener, so the branch is chosen by the runtime class of the
     * parsed response.
     */
    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try {
            if (response instanceof GPIDResponse) {
                GPIDResponse successResponse = (GPIDResponse) response;
                // Any response code other than 1000 becomes an AppException carrying the server's
                // errors. The catch below hands it to checkAndThrow instead of filling the
                // spinner.
                if (!successResponse.getResponseCode().equalsIgnoreCase("1000")) {
                    throw new AppException(
                            successResponse.getErrors());
                }
                populatePIdSpinner(successResponse.getPaysoIds());
            } else if (response instanceof StatusEnquiryResponse) {
                StatusEnquiryResponse statusResponse = (StatusEnquiryResponse) response;
                if (!statusResponse.getResponseCode().equalsIgnoreCase("1000")) {
                    throw new AppException(
                            statusResponse.getErrors());
                }
                // An empty receipt number is shown as CASH. The alert reads the receipt number or
                // CASH, then a space, then the collection status.
                showAlert(getActivity(), "PaySo Satus", (PVRUtil.isEmptyString(statusResponse.getReceiptNumber()) ? "CASH" : statusResponse.getReceiptNumber())
                        + " " + statusResponse.getCollectionStatus());
            }

        } catch (Exception e) {
            checkAndThrow(e, "PaySo");
        }
    }

    /**
     * Copies the ids into a new list and installs a fresh adapter, so each load replaces the
     * previous entries and the selection starts again at the first id.
     */
    private void populatePIdSpinner(List<String> values) {
        ArrayList<String> ids = new ArrayList<>(values);
        PaysoSpinnerAdapter adapter = new PaysoSpinnerAdapter(
                getActivity(), android.R.layout.simple_spinner_item,
                ids);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        grocerySpinner.setAdapter(adapter);
    }


    @Override
    public void onLocationChange(Location location) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        item = (String) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Uses the same progress and error handling as retrievePIds, but the body carries only the
     * selected PaySo id.
     */
    private void checkStatus(String paysoId) {
        try {
            showCustomProgress();
            RequestQueue queue = VolleySingleton.getInstance()
                    .getRequestQueue();
            GsonRequest<StatusEnquiryResponse> myReq = new GsonRequest<StatusEnquiryResponse>(
                    "https://api.courier.example/pbb/payso/statusenquiry",
                    Request.Method.POST,
                    StatusEnquiryResponse.class, new ArrayMap<String, String>(), getRequestJson(paysoId),
                    this, this);
            queue.add(myReq);
        } catch (Exception e) {
            dismissCustomProgress();
            checkAndThrow(e, "PaySo");
        }
    }

    private String getRequestJson(String paysoId) {
        StatusEnquiryRequest request = new StatusEnquiryRequest();
        request.setPaysoId(paysoId);
        return ModelUtil.serialize(request);
    }


    /**
     * Clicks from other views are ignored. If the spinner has no adapter, an empty list or a blank
     * selected id, nothing is sent and no message is shown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStatus) {
            if (grocerySpinner.getSelectedItem() != null
                    && !PVRUtil.isEmptyString(grocerySpinner.getSelectedItem().toString())) {
                checkStatus(grocerySpinner.getSelectedItem().toString());
            }
        }
    }
}
