/*
 * Fetches the driver's summary for the current date in one POST when applyDefault runs. It writes
 * the prepaid, COD and total figures into labels and shows the returned distributors grouped by
 * SAP code in an expandable list. prepareControls must bind the views before the response arrives,
 * since onResponse writes to them. This activity is both Volley listeners, so the result arrives
 * in onResponse or onErrorResponse.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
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
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.SummaryExpandableListAdapter;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrocerySummaryActivity extends BaseAppCompactActivity
        implements Response.Listener, Response.ErrorListener{

    private static final String TAG = "Infibeam Summary";
    private int mColumnCount = 1;
    /**
     * These fields belong to this instance. Each prepareControls and each
     * successful response overwrites them.
     */
    private ExpandableListView simpleExpandableListView;
    private SummaryExpandableListAdapter adapter;

    private TextView txtCodLbl, txtCodValue, txtPrepaidLbl, txtPrepaidValue, txttotalLbl, txtTotalValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infibeam_summary);
    }

    @Override
    protected void prepareControls() {
        simpleExpandableListView = (ExpandableListView) findViewById(R.id.simple_expandable_listview);
        simpleExpandableListView.setGroupIndicator(null);
        txtCodLbl = (TextView)findViewById(R.id.txtCodLbl);
        txtCodValue = (TextView)findViewById(R.id.txtCodValue);
        txtPrepaidLbl = (TextView)findViewById(R.id.txtPrepaidLbl);
        txtPrepaidValue = (TextView)findViewById(R.id.txtPrepaidValue);
        txttotalLbl = (TextView)findViewById(R.id.txtOrderCountLbl);
        txtTotalValue = (TextView)findViewById(R.id.txtOrderCountValue);
    }

    @Override
    protected void subscribeEvents() {
    }

    /**
     * The body carries the driver id from stored preferences and DateUtil's current date, so the
     * summary covers that day only.
     */
    private String getDeliveredJson() {
        DSDRequest deliveredShipmentsRequest = new DSDRequest();
        deliveredShipmentsRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        deliveredShipmentsRequest.setDate(DateUtil.getCurrentDate());
        deliveredShipmentsRequest.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        return ModelUtil.serialize(deliveredShipmentsRequest);
    }

    private void retrieveDeliveredShipment() {
        try {
            showProgress(this, "", "");
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
            // No extra headers are sent.
            GsonRequest<DSDResponse> deliveredShipmentsRequest = new GsonRequest("https://api.courier.example/pbb/drivr/driversummary", Request.Method.POST,
                    DSDResponse.class, new ArrayMap<String, String>(), getDeliveredJson(),
                    this, this);
            queue.add(deliveredShipmentsRequest);
        } catch (Exception except) {
            dismissProgress();
            checkAndThrow(except, "Delivered Shipments");
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        checkAndThrow(error, "Delivered Shipments");

    }


    @Override
    public void onResponse(Object response) {
        // Progress closes before parsing, so it is dismissed on every path.
        dismissProgress();
        try {
            // Any response that is not a DSDResponse throws here and is reported by the catch
            // below.
            DSDResponse deliveredShipmentListResponse = (DSDResponse) response;
            if (deliveredShipmentListResponse.getResponseCode().equalsIgnoreCase("1000")) {
                txtPrepaidValue.setText(String.valueOf(deliveredShipmentListResponse.getPrepaidCount()));
                txtCodValue.setText(String.valueOf(deliveredShipmentListResponse.getCodCount()));
                // The total label shows getTotalCod from the response.
                txtTotalValue.setText(String.valueOf(deliveredShipmentListResponse.getTotalCod()));
                // A null or empty distributor list keeps the previous adapter, while the count
                // labels above are still updated.
                if (deliveredShipmentListResponse.getDistributors() != null
                        && deliveredShipmentListResponse.getDistributors().size() > 0) {
                    adapter = new SummaryExpandableListAdapter(this, getLoadsMap
                            (deliveredShipmentListResponse));
                    simpleExpandableListView.setAdapter(adapter);
                }
            } else {
                AppException exp = new AppException(deliveredShipmentListResponse.getErrors());
                checkAndThrow(exp, "Ongoing Shipments");
            }
        } catch (Exception exp) {
            checkAndThrow(exp, "Ongoing Shipments");
        }

    }

    /**
     * Groups distributors by SAP code and keeps response order inside each group: for d1 with code
     * A, d2 with B and d3 with A, the map is {A=[d1,d3], B=[d2]}. The HashMap leaves the order of
     * codes undefined, and a null code forms its own group.
     */
    private HashMap<String, List<Distributor>> getLoadsMap(DSDResponse deliveredShipmentListResponse) {
        HashMap<String, List<Distributor>> loadsMap = new HashMap<String, List<Distributor>>();
        final List<String> loads = new ArrayList<String>();
        for (Distributor distributor : deliveredShipmentListResponse.getDistributors()) {
            if (loadsMap.containsKey(distributor.getSapCode())) {
                // append the value
                loadsMap.get(distributor.getSapCode()).add(distributor);
            } else {
                // add new
                List<Distributor> distributors = new ArrayList<>();
                distributors.add(distributor);
                loadsMap.put(distributor.getSapCode(), distributors);
            }
        }
        return loadsMap;

    }


    @Override
    protected void applyDefault() {
        // The request is sent each time applyDefault runs; this screen has no pull to refresh.
        retrieveDeliveredShipment();

    }

    @Override
    public void onBackPressed() {
        setForceLogout(false);
        // Back always goes to LaunchActivity with the return_list tag instead of finishing.
        NavigationUtil.openActivity(this, LaunchActivity.class, null, "return_list");
    }
}
