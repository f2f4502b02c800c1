/*
 * On first creation it builds the drawer rows and routes the launch intent's action and
 * navigation_info bundle, either to a fragment in container_body or to another activity; a
 * recreated screen keeps whatever fragment the manager restored. Drawer taps are matched back to
 * rows by their title strings. Each branch either swaps in a new fragment and sets the toolbar
 * title or opens an activity. Location fixes arrive by broadcast only between onStart and onStop.
 * The logout row posts to the backend and, on a success code, stops the location service, clears
 * the stored user and opens login.
 */
package in.parsel.pvr.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.api.ServiceHelper;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.NavDrawerItem;
import in.parsel.pvr.model.input.LogoutInput;
import in.parsel.pvr.model.output.LogoutOutput;
import in.parsel.pvr.service.LocationService;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.NavigationDrawerAdapter;
import in.parsel.pvr.ui.customcontrolls.wizard.model.CarrierInfoPage;
import in.parsel.pvr.ui.customcontrolls.wizard.model.CarrierListPage;
import in.parsel.pvr.ui.customcontrolls.wizard.model.Page;
import in.parsel.pvr.ui.customcontrolls.wizard.ui.CarrierInfoFragment;
import in.parsel.pvr.ui.customcontrolls.wizard.ui.CarrierListFragment;
import in.parsel.pvr.ui.customcontrolls.wizard.ui.PageFragmentCallbacks;
import in.parsel.pvr.ui.fragment.DashboardFragment;
import in.parsel.pvr.ui.fragment.DeliveredShipmentFragment;
import in.parsel.pvr.ui.fragment.DeliverySummaryFragment;
import in.parsel.pvr.ui.fragment.EarningFragment;
import in.parsel.pvr.ui.fragment.PaysoFragment;
import in.parsel.pvr.ui.fragment.PendingShipmentFragment;
import in.parsel.pvr.ui.fragment.QuantumFragment;
import in.parsel.pvr.ui.fragment.SKUSummaryFragment;
import in.parsel.pvr.ui.fragment.SettingFragment;
import in.parsel.pvr.ui.fragment.ShipmentTabsFragment;
import in.parsel.pvr.ui.fragment.SummaryFragment;
import in.parsel.pvr.ui.fragment.SupportFragment;
import in.parsel.pvr.ui.fragment.TurnedAwayShipmentFragment;
import in.parsel.pvr.ui.fragment.UnassignedShipmentFragment;
import in.parsel.pvr.ui.fragment.UrgentShipmentFragment;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen every flow returns to: a toolbar, and a drawer beside the container where the
 * screens' fragments go. The action it is opened with says which screen the caller means; the
 * drawer opens the screens nothing else opens. It hosts the carrier wizard's pages and hands each
 * location fix to the fragment shown.
 */
public class LaunchActivity extends BaseAppCompactActivity implements Response.Listener, Response.ErrorListener,
        PageFragmentCallbacks {

    /**
     * Fragments that follow the driver's location implement this; the screen hands each fix on.
     */
    public interface EventFire {
        /**
         * Only latitude and longitude are set on the Location passed; its provider is empty and
         * every other field keeps its default.
         */
        void onLocationChange(Location mLocation);
    }

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    /**
     * The adapter shows rows in this list's order, so a tapped position indexes straight into it.
     */
    private List<NavDrawerItem> drawerItems;
    /**
     * Holds one Page per wizard key for the life of this activity, so returning to a wizard screen
     * gets the same Page object.
     */
    private Map<String, Page> pages = new HashMap<String, Page>();

    /**
     * LocationService sends each fix; the fragment on screen gets it if it follows the location.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container_body);
            // If the container is empty, or its fragment does not implement EventFire, the fix is
            // not passed on.
            if (shown instanceof EventFire) {
                Location location = new Location("");
                // A fix without the lat or lng extra comes through as 0 for that coordinate.
                location.setLatitude(intent.getDoubleExtra("lat", 0));
                location.setLongitude(intent.getDoubleExtra("lng", 0));
                ((EventFire) shown).onLocationChange(location);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected void prepareControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (RecyclerView) findViewById(R.id.drawerList);
    }

    @Override
    protected void applyDefault() {
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is open.
        toggle.syncState();
        drawerItems = new ArrayList<NavDrawerItem>();
        // Eighteen rows share the info icon; logout, added last with its own icon, makes nineteen.
        // Dispatch matches on these titles, so they must stay distinct.
        for (int title : new int[]{R.string.nav_home, R.string.nav_unassigned, R.string.nav_shipments,
                R.string.nav_pending_shipments, R.string.nav_delivered_shipments, R.string.nav_turned_away,
                R.string.nav_urgent, R.string.nav_summary,
                R.string.nav_delivery_summary, R.string.nav_sku_summary, R.string.nav_grocery_summary,
                R.string.nav_earnings, R.string.nav_payso,
                R.string.nav_support, R.string.nav_settings, R.string.nav_map,
                R.string.nav_carriers, R.string.nav_carrier_otp}) {
            drawerItems.add(drawerItem(getString(title), R.drawable.info));
        }
        drawerItems.add(drawerItem(getString(R.string.nav_logout), R.drawable.backbutton));
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new NavigationDrawerAdapter(this, drawerItems));
        // Routes only when the container is empty, so a recreated activity keeps its restored
        // fragment instead of routing again.
        if (getSupportFragmentManager().findFragmentById(R.id.container_body) == null) {
            route(getIntent().getAction(), getIntent().getBundleExtra("navigation_info"));
        }
    }

    /**
     * Lands on the screen the caller's action means. Lists of shipments open ShipmentListActivity
     * with the order type their flags name; the rest show in this screen.
     */
    private void route(String action, Bundle info) {
        // A missing bundle becomes an empty one, so the flag reads below give false.
        if (info == null) {
            info = new Bundle();
        }
        // Branch order matters: shipment_list with unassigned true is caught here, before the
        // general shipment_list branch, which would otherwise open ShipmentListActivity.
        if ("Quantum".equals(action)) {
            show(new QuantumFragment(), info, getString(R.string.title_quantum));
        } else if ("shipment_list".equals(action) && info.getBoolean("unassigned")) {
            show(new UnassignedShipmentFragment(), null, getString(R.string.nav_unassigned));
        } else if ("punch_in".equals(action)) {
            setForceLogout(false);
            // Opens PunchInActivity and also puts home into this screen's container.
            NavigationUtil.openActivity(this, PunchInActivity.class, null, "punch_in", false);
            showHome();
        } else if ("shipment_list".equals(action) || "menu_to_shipment_list".equals(action)
                || "rtp_to_parcel_list".equals(action) || "pick_up_list".equals(action)) {
            // With ongoing true the order type is 3, otherwise 1; for example, pick_up_list
            // without the flag opens type 1.
            openShipmentList(info.getBoolean("ongoing") ? 3 : 1);
        } else if ("drop_list".equals(action)) {
            openShipmentList(3);
        } else if ("grocery_list".equals(action)) {
            openShipmentList(2);
        } else if ("return_list".equals(action)) {
            openShipmentList(8);
        } else {
            // login, shipmentlist_to_home, menu_to_dj and a start with no action land on home.
            showHome();
        }
    }

    /**
     * The new bundle holds only order_type, so no other values from the caller's bundle reach
     * ShipmentListActivity.
     */
    private void openShipmentList(int orderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("order_type", orderType);
        setForceLogout(false);
        NavigationUtil.openActivity(this, ShipmentListActivity.class, bundle, "shipment_list");
    }

    private void showHome() {
        show(new DashboardFragment(), null, getString(R.string.nav_home));
    }

    private void show(Fragment fragment, Bundle args, String title) {
        // A null args leaves the fragment without arguments. The fragment in container_body is
        // replaced, not stacked, since no back-stack entry is added. commitAllowingStateLoss lets
        // the swap happen even after state is saved, at the cost of losing it if the activity is
        // then restored.
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commitAllowingStateLoss();
        getSupportActionBar().setTitle(title);
    }

    /**
     * The wizard's fragments pass the key they were created with: the title of their drawer row.
     */
    @Override
    public Page onGetPage(String key) {
        // The carriers title creates a CarrierListPage and any other key a CarrierInfoPage, each
        // built with null as its first argument and the key as its second.
        if (!pages.containsKey(key)) {
            pages.put(key, key.equals(getString(R.string.nav_carriers)) ? new CarrierListPage(null, key)
                    : new CarrierInfoPage(null, key));
        }
        return pages.get(key);
    }

    @Override
    protected void onStart() {
        // Not exported, so only this app's broadcasts reach it. Each registration here is matched
        // by the unregister in onStop.
        ContextCompat.registerReceiver(this, locationReceiver, new IntentFilter(LocationService.LOCATION_UPDATE_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(locationReceiver);
        super.onStop();
    }

    private NavDrawerItem drawerItem(String title, int icon) {
        NavDrawerItem item = new NavDrawerItem();
        item.setTitle(title);
        item.setImage(icon);
        return item;
    }

    @Override
    protected void subscribeEvents() {
        // Returning true from onSingleTapUp makes onTouchEvent report true for the up event that
        // ends a single tap, so scrolls and long presses are not treated as taps.
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        drawerList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Only a tap on a row is claimed; returning true keeps the list from handling that
                // event itself.
                if (row != null && tapDetector.onTouchEvent(e)) {
                    // The adapter position indexes drawerItems, the same list the adapter was
                    // given.
                    onDrawerItem(drawerItems.get(recyclerView.getChildAdapterPosition(row)).getTitle());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens what the drawer row names, then closes the drawer.
     */
    private void onDrawerItem(String title) {
        // Cleared before any branch runs, including logout and the rows that open activities.
        setForceLogout(false);
        if (title.equals(getString(R.string.nav_home))) {
            showHome();
        } else if (title.equals(getString(R.string.nav_unassigned))) {
            show(new UnassignedShipmentFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_shipments))) {
            show(new ShipmentTabsFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_pending_shipments))) {
            show(new PendingShipmentFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_delivered_shipments))) {
            show(new DeliveredShipmentFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_turned_away))) {
            show(new TurnedAwayShipmentFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_urgent))) {
            show(new UrgentShipmentFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_summary))) {
            show(new SummaryFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_delivery_summary))) {
            show(new DeliverySummaryFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_sku_summary))) {
            show(new SKUSummaryFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_grocery_summary))) {
            NavigationUtil.openActivity(this, GrocerySummaryActivity.class, null, "menu", false);
        } else if (title.equals(getString(R.string.nav_earnings))) {
            show(new EarningFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_payso))) {
            show(new PaysoFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_support))) {
            show(new SupportFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_settings))) {
            show(new SettingFragment(), null, title);
        } else if (title.equals(getString(R.string.nav_map))) {
            NavigationUtil.openActivity(this, PVRMainActivity.class, null, "menu", false);
        } else if (title.equals(getString(R.string.nav_carriers))) {
            // The wizard fragments come with their own arguments, which show sets back unchanged;
            // the title also serves as the key onGetPage receives.
            Fragment page = CarrierListFragment.create(title);
            show(page, page.getArguments(), title);
        } else if (title.equals(getString(R.string.nav_carrier_otp))) {
            Fragment page = CarrierInfoFragment.create(title);
            show(page, page.getArguments(), title);
        } else if (title.equals(getString(R.string.nav_logout))) {
            logout();
        }
        // Runs after every branch, including logout while its request is still in flight.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void logout() {
        try {
            // The progress screen stays until a response, an error, or an exception before queuing
            // closes it.
            showProgress(this, "", "");
            LogoutInput input = new LogoutInput();
            // Reads the stored user. If this or any later step here throws, the catch closes the
            // progress screen and reports the error under Logout.
            input.setUserId(PVRUtil.getUserFromPrefs().getUserId());
            VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest<LogoutOutput>(
                    "https://live.backend.example/pbb/sec/logout", Request.Method.POST,
                    LogoutOutput.class, new ArrayMap<String, String>(), ModelUtil.serialize(input), this, this));
        } catch (Exception e) {
            dismissProgress();
            checkAndThrow(e, "Logout");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On a network or server error only the progress screen closes; the user stays signed in.
        dismissProgress();
        checkAndThrow(error, "Logout");
    }

    @Override
    public void onResponse(Object response) {
        dismissProgress();
        try {
            // Responses of any other type only close the progress screen.
            if (response instanceof LogoutOutput) {
                LogoutOutput output = (LogoutOutput) response;
                // Any code other than 1000 raises the response's errors as an AppException, so
                // nothing is cleared and the user stays signed in.
                if (!output.getResponseCode().equals("1000")) {
                    throw new AppException(output.getErrors());
                }
                // On success the teardown runs in this order: location updates stop, the stored
                // user is removed, then login opens with the to_logout action.
                ServiceHelper.stopLocationService(this);
                PVRUtil.clearUserFromPrefs();
                setForceLogout(false);
                NavigationUtil.openActivity(this, LoginActivity.class, null, "to_logout");
            }
        } catch (Exception e) {
            checkAndThrow(e, "Logout");
        }
    }
}
