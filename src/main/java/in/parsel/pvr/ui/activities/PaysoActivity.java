/*
 * Looks up PaySo networks for a cash amount and confirms a deposit at one of them. applyDefault
 * reads "pincode" and "amount" from the launching intent's "navigation_info" bundle and posts a
 * cash-collection request. A success reply fills the PaySo id, the amount and a network list.
 * Tapping a list item posts a confirm-deposit request, and tapping an item's navigate button opens
 * its address in a maps app. Both requests use this activity as listener, so onResponse tells the
 * replies apart by type. The confirm request reuses the stored amount and the id shown on screen.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.NavigateButtonListener;
import in.parsel.pvr.api.OnPaySoNetworkListener;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.PaysoNetwork;
import in.parsel.pvr.model.input.CDRequest;
import in.parsel.pvr.model.input.PCRequest;
import in.parsel.pvr.model.output.CDResponse;
import in.parsel.pvr.model.output.PCResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.PaysoNetworkListAdapter;
import in.parsel.pvr.ui.customcontrolls.DividerItemDecoration;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.List;

public class PaysoActivity extends BaseAppCompactActivity implements Response.Listener,Response.ErrorListener
{

    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private PaysoNetworkListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView txtAmount;
    private TextView txtPaysoIdLbl;
    private TextView txtPaysoIdValue;
    private List<PaysoNetwork> networks;
    /**
     * The amount string from the launching bundle; the confirm request sends this value rather
     * than the amount in the reply.
     */
    private String amount;
    /**
     * The label's original layout text, read once before it is overwritten, so later amounts are
     * formatted with the same pattern.
     */
    private String amountPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payso);
    }

    @Override
    protected void prepareControls()
    {
        txtAmount = (TextView)findViewById(R.id.txtAmount);
        txtAmount.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtPaysoIdLbl = (TextView)findViewById(R.id.txtPaysoIdLbl);
        txtPaysoIdLbl.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        txtPaysoIdValue = (TextView)findViewById(R.id.txtPaysoIdValue);
        txtPaysoIdValue.setTypeface(getTypeFace(Font.AVENIR_BOOK));

        recyclerView = (RecyclerView)findViewById(R.id.networklist);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void applyDefault()
    {
        setCustomeFontTitle();

        Bundle bundle = getIntent().getBundleExtra("navigation_info");
        String pincode = bundle.getString("pincode");
        amount = bundle.getString("amount");
        // This must run before setText below, because reading the label afterwards would return
        // the formatted text and lose the pattern.
        amountPattern = txtAmount.getText().toString();
        // The pattern receives a String here and a Double in onResponse, so its placeholder must
        // accept both, as %s does. With "%s" and amount "500", the label reads "500".
        String amountTxt = String.format(amountPattern,amount);
        txtAmount.setText(amountTxt);
        callPaysoAPI(pincode,amount);
    }

    private void callPaysoAPI(String pincode,String amount)
    {
        try
        {
            // Progress stays up until onResponse or onErrorResponse dismisses it; the catch
            // dismisses it when building or queuing the request fails.
            showProgress(this, "", "");
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
            GsonRequest<PCResponse> req = new GsonRequest("https://live.courier.example/pbb/payso/cashcollection", Request.Method.POST, PCResponse.class, new ArrayMap<String, String>(), getPaysoInputJSON(pincode,amount), this, this);
            queue.add(req);
        }
        catch (Exception ex)
        {
            dismissProgress();
            checkAndThrow(ex,"INFI BEAM");
        }
    }

    private String getPaysoInputJSON(String pincode,String amount)
    {
        PCRequest request = new PCRequest();
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        // The amount is sent as a whole number here, while the confirm request sends it as a
        // double.
        request.setAmount(Long.parseLong(amount));
        request.setPincode(pincode);
        return ModelUtil.serialize(request);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        dismissProgress();
        checkAndThrow(error,"PVR");
    }

    @Override
    public void onResponse(Object response)
    {
        dismissProgress();
        try
        {
            if(response instanceof PCResponse)
            {
                PCResponse output = (PCResponse)response;
                // Only code "1000" with message "success" updates the screen. Code "1000" with any
                // other message shows the PaySo reply in an alert, and any other code throws
                // AppException into the catch below.
                if(output.getResponseCode().equalsIgnoreCase("1000"))
                {
                    if(output.getResponseMessage().equalsIgnoreCase("success"))
                    {
                        txtPaysoIdValue.setText(output.getPaysoId());
                        // The reply's amount is converted to a Double before formatting, so the
                        // label shows the server's figure, not the one passed in.
                        String amount = String.format(amountPattern,Double.valueOf(output.getAmount()));
                        txtAmount.setText(amount);

                        // The adapter and its two listeners are built on the first success only;
                        // later replies reuse it and reload its items.
                        if(mAdapter == null)
                        {
                            mAdapter = new PaysoNetworkListAdapter(this, output.getNetworkList(), new NavigateButtonListener() {
                                @Override
                                public void OnNavigateButtonClicked(String address) {
                                    // An empty address shows a toast and opens nothing.
                                    if (PVRUtil.isEmptyString(address)) {
                                        Toast.makeText(PaysoActivity.this, "Empty location details", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Intent intent = PVRUtil.viewOnMap(address);
                                    intent.setPackage("com.google.android.apps.maps");
                                    // This is called before leaving for the maps app, as it is
                                    // before each exit in these activities.
                                    setForceLogout(false);
                                    startActivityForResult(intent, 10);
                                }
                            }, new OnPaySoNetworkListener() {
                                @Override
                                public void onPaysoItemClick(PaysoNetwork paysoNetwork) {
                                    // Selecting a network starts the confirm-deposit request, and
                                    // its reply comes back through onResponse as a CDResponse.
                                    callConfirmAPI(paysoNetwork);
                                }
                            });

                        }
                        mAdapter.clear();
                        mAdapter.addAll(output.getNetworkList());
                        recyclerView.setAdapter(mAdapter);
                    }
                    else
                    {
                        showAlert(this,output.getPaysoResponse(),"PaySo");
                    }
                }
                else
                    throw new AppException(output.getErrors());
            }
            else if(response instanceof CDResponse)
            {
                CDResponse output = (CDResponse)response;
                // Any other code becomes an AppException and reaches checkAndThrow through the catch
                // below.
                if(output.getResponseCode().equalsIgnoreCase("1000"))
                {
                    // A successful deposit closes this screen.
                    Toast.makeText(this,"Cash deposited successfully",Toast.LENGTH_LONG).show();
                    setForceLogout(false);
                    finish();
                }
                else
                    throw new AppException(output.getErrors());
            }
        }
        catch(Exception ex)
        {
            // This also catches failures while handling the reply itself, for example a null
            // response code or message.
            checkAndThrow(ex,"PVR");
        }
    }

    private void callConfirmAPI(PaysoNetwork paysoNetwork)
    {
        try
        {
            showProgress(this, "", "");
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
            GsonRequest<CDResponse> req = new GsonRequest("https://live.courier.example/pbb/payso/confirmdeposit", Request.Method.POST, CDResponse.class, new ArrayMap<String, String>(), getConfirmInputJSON(paysoNetwork), this, this);
            queue.add(req);
        }
        catch (Exception ex)
        {
            dismissProgress();
            checkAndThrow(ex,"INFI BEAM");
        }
    }

    private String getConfirmInputJSON(PaysoNetwork paysoNetwork)
    {
        CDRequest request = new CDRequest();
        request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        request.setAmount(Double.parseDouble(amount));
        // List items exist only after a success reply, which also filled this label, so the id
        // sent is the one from that reply.
        request.setPaysoId(txtPaysoIdValue.getText().toString());
        request.setPaysoNetworkId(paysoNetwork.getPaysoNetworkId());
        return ModelUtil.serialize(request);
    }

    @Override
    protected void subscribeEvents()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
            }
        });
    }

    private void setCustomeFontTitle()
    {
        // Shows the up arrow that subscribeEvents wires to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("PAYSO NETWORKS");
    }
}
