/*
 * Shows a one-day report for the driver stored in preferences. prepareControls binds the views
 * through the host activity, sets fonts and makes both the date field and the date button open a
 * picker; applyDefaults then puts the current date in the field and requests the report. Choosing
 * a date rewrites the field and requests again, and showSummary posts that date as both the start
 * and end of the range. onResponse writes the cod, wallet, mpos, prepaid and paylink values of the
 * first report row onto the buttons.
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
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.input.QRRequest;
import in.parsel.pvr.model.output.QRResponse;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.customcontrolls.DatePickerFragment;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeliverySummaryFragment extends BaseFragment implements View.OnClickListener,
        LaunchActivity.EventFire, Response.Listener, Response.ErrorListener {

    private static final String TAG = "Delivery Summary";
    /**
     * Receives the picker's choice and writes it as year-month-day with two-digit month and day;
     * the picker's month starts at 0, so monthOfYear 2 with dayOfMonth 5 gives "-03-05". The
     * report is then fetched again for the new date.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String smonth;
            String sday;

            int cmon = monthOfYear + 1;
            smonth = String.valueOf(cmon);
            if (cmon < 10) {
                smonth = "0" + smonth;
            }

            sday = String.valueOf(dayOfMonth);
            if (dayOfMonth < 10) {
                sday = "0" + sday;
            }
            // This text is what getQReportJSON sends as both dates, so its format is the request
            // format.
            eTxtDate.setText(String.valueOf(year) + "-" + smonth + "-"
                    + sday);
            showSummary();
        }
    };
    private EditText eTxtDate;
    private Button btnDate;
    private TextView txtPMPOS;
    private Button btnPMPOS;
    private TextView txtPCOD;
    private Button btnPCOD;
    private TextView txtPPaylink;
    private Button btnPPaylink;
    private TextView txtPPrepaid;
    private Button btnPPrepaid;
    private TextView txtPWallet;
    private Button btnPWallet;
    private Calendar calendar;
    private int year, month, day;
    private DatePicker datePicker;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected calls, including the home
        // item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The home item is consumed with no action; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates; the views are looked up later in prepareControls.
        return inflater.inflate(R.layout.fragment_delivery_sumary, container,
                false);
    }


    /**
     * The clickable views use their own listeners set in prepareControls, so this one has nothing
     * to do.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Views are found through the activity rather than this fragment's view, so the layout must
     * already be in the activity's hierarchy when this runs. The fields set here, eTxtDate above
     * all, must exist before applyDefaults or a date choice uses them.
     */
    @Override
    protected void prepareControls() {
        btnPCOD = (Button) getActivity().findViewById(R.id.btnPCOD);
        btnPCOD.setTypeface(getTypeFace(Font.BOOK));
        btnPMPOS = (Button) getActivity().findViewById(R.id.btnPMPOS);
        btnPMPOS.setTypeface(getTypeFace(Font.BOOK));
        btnPWallet = (Button) getActivity().findViewById(R.id.btnPWallet);
        btnPWallet.setTypeface(getTypeFace(Font.BOOK));
        btnPPaylink = (Button) getActivity().findViewById(R.id.btnPPaylink);
        btnPPaylink.setTypeface(getTypeFace(Font.BOOK));
        btnPPrepaid = (Button) getActivity().findViewById(R.id.btnPPrepaid);
        btnPPrepaid.setTypeface(getTypeFace(Font.BOOK));

        txtPCOD = (TextView) getActivity().findViewById(R.id.txtPCOD);
        txtPCOD.setTypeface(getTypeFace(Font.BOOK));
        txtPMPOS = (TextView) getActivity().findViewById(R.id.txtPMPOS);
        txtPMPOS.setTypeface(getTypeFace(Font.BOOK));
        txtPPaylink = (TextView) getActivity().findViewById(R.id.txtPPaylink);
        txtPPaylink.setTypeface(getTypeFace(Font.BOOK));
        txtPPrepaid = (TextView) getActivity().findViewById(R.id.txtPPrepaid);
        txtPPrepaid.setTypeface(getTypeFace(Font.BOOK));
        txtPWallet = (TextView) getActivity().findViewById(R.id.txtPWallet);
        txtPWallet.setTypeface(getTypeFace(Font.BOOK));

        eTxtDate = (EditText)getActivity().findViewById(R.id.eTxtDatePicker);
        btnDate=(Button)getActivity().findViewById(R.id.btnDate);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The field and the button open the same picker.
        eTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * The picker always starts on today's date, not on the date already in the field, and is shown
     * through the activity's framework FragmentManager; its result arrives in ondate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();

        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "Date Picker");
    }

    /**
     * Relies on prepareControls having bound eTxtDate; the first report is for the current date.
     */
    @Override
    protected void applyDefaults() {
        eTxtDate.setText(DateUtil.getCurrentDate());
        showSummary();
    }

    /**
     * The progress dialog is closed by whichever Volley callback runs; if building or queueing the
     * request throws, it is closed here and the exception goes to checkAndThrow.
     */
    private void showSummary() {
        try {
            showCustomProgress();
            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
            requestQueue.add(new GsonRequest<QRResponse>("https://api.example/pbb/drivr/quantumreport",
                    Request.Method.POST, QRResponse.class, new ArrayMap<String, String>(), getQReportJSON(),
                    this, this));
        } catch (Exception e) {
            dismissCustomProgress();
            checkAndThrow(e, "Logout");
        }
    }

    /**
     * The driver list holds only the stored user's id, and the same field text is used as from and
     * to date, so the report covers that single day.
     */
    private String getQReportJSON() {
        QRRequest objInput = new QRRequest();
        List<Long> users=new ArrayList<>();
        Long userId=PVRUtil.getUserFromPrefs().getUserId();
        users.add(userId);
        objInput.setDriverIds(users);
        objInput.setFromDate(eTxtDate.getText().toString());
        objInput.setToDate(eTxtDate.getText().toString());
        return ModelUtil.serialize(objInput);
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissCustomProgress();
        checkAndThrow(volleyError, "Delivered Shipments");
    }

    /**
     * A response code other than "1000" becomes an AppException with the server's errors. Only the
     * first report row is shown; a null or empty list leaves the buttons with their previous text.
     * Any exception here, including a failed cast, is caught and passed to checkAndThrow.
     */
    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try {
            QRResponse objOutput = (QRResponse) response;
            String responseCode = objOutput.getResponseCode();
            if (!responseCode.equalsIgnoreCase("1000")) {
                throw new AppException(objOutput.getErrors());
            }
            if (objOutput.getQdrs() != null && objOutput.getQdrs().size() > 0) {
               btnPCOD.setText(String.valueOf(objOutput.getQdrs().get(0).getCod()));
               btnPWallet.setText(String.valueOf(objOutput.getQdrs().get(0).getWallet()));
               btnPMPOS.setText(String.valueOf(objOutput.getQdrs().get(0).getMpos()));
               btnPPrepaid.setText(String.valueOf(objOutput.getQdrs().get(0).getPrepaid()));
               btnPPaylink.setText(String.valueOf(objOutput.getQdrs().get(0).getPaylink()));
            }
        }
        catch(Exception e){
            checkAndThrow(e, "Delivered Shipments");
        }
    }

    /**
     * Location updates are ignored here.
     */
    @Override
    public void onLocationChange(Location location) {

    }
}
