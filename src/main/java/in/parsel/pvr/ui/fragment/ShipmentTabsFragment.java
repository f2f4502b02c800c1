/*
 * Loads the logged-in driver's shipments in one POST and, on success, builds the tabbed pager from
 * the reply. onCreateView keeps the pager and tab strip. applyDefaults sends the request with the
 * progress shown, and onResponse or onErrorResponse later dismisses it; Volley delivers both on
 * the main thread. A reply code other than "1000", a failed cast and a network error all end in
 * checkAndThrow under the "Shipments" label.
 */
package in.parsel.pvr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;

import in.parsel.pvr.R;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.input.RSDRequest;
import in.parsel.pvr.model.output.RetrieveShipmentListOutput;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.adapters.ShipmentFragmentPagerAdapter;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

/**
 * Hosts the shipment tabs of ShipmentFragmentPagerAdapter. The driver's shipments come in one
 * request that names no list type and answers every list at once; the tabs are built from it.
 */
public class ShipmentTabsFragment extends BaseFragment implements Response.Listener, Response.ErrorListener {

    /**
     * Kept from onCreateView so onResponse can attach the adapter built from the reply.
     */
    private ViewPager pager;
    private TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipment_tabs, container, false);
        pager = (ViewPager) view.findViewById(R.id.shipmentPager);
        tabs = (TabLayout) view.findViewById(R.id.shipmentTabs);
        return view;
    }

    @Override
    protected void applyDefaults() {
        try {
            // The progress is shown before anything that can throw, so each exit path (the catch
            // here, onErrorResponse, onResponse) has one to dismiss.
            showCustomProgress();
            RSDRequest request = new RSDRequest();
            request.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
            request.setCount(-1);
            request.setIndex(-1);
            request.setDate(DateUtil.getCurrentDate());
            // Both listeners are this fragment. When the request runs, the queue's rewriter
            // replaces the URL's scheme and host with the pvr.server setting.
            VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest<RetrieveShipmentListOutput>(
                    "https://live.example/pbb/drivr/retrieveshipments", Request.Method.POST,
                    RetrieveShipmentListOutput.class, new ArrayMap<String, String>(), ModelUtil.serialize(request), this, this));
        } catch (Exception e) {
            // Dismissed here because no Volley callback will come for a request that was never
            // queued.
            dismissCustomProgress();
            checkAndThrow(e, "Shipments");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissCustomProgress();
        checkAndThrow(error, "Shipments");
    }

    @Override
    public void onResponse(Object response) {
        dismissCustomProgress();
        try {
            RetrieveShipmentListOutput output = (RetrieveShipmentListOutput) response;
            // Only "1000" counts as success. Any other code becomes an AppException holding the
            // server's errors, which the catch below handles like any other failure.
            if (!output.getResponseCode().equals("1000")) {
                throw new AppException(output.getErrors());
            }
            // A new adapter is made for each reply, on the child fragment manager, since the tab
            // pages are fragments nested in this one.
            ShipmentFragmentPagerAdapter pagerAdapter = new ShipmentFragmentPagerAdapter(getChildFragmentManager(), getActivity());
            pagerAdapter.setItems(output);
            pager.setAdapter(pagerAdapter);
            // Called after setAdapter so the tab strip reads the pages and titles of the adapter
            // just set.
            tabs.setupWithViewPager(pager);
        } catch (Exception e) {
            checkAndThrow(e, "Shipments");
        }
    }
}
