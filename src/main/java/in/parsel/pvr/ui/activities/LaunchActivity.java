package in.parsel.pvr.ui.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.NavigationDrawerAdapter;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen every flow returns to: a toolbar, and a drawer beside the container where the
 * screens' fragments go.
 */
public class LaunchActivity extends BaseAppCompactActivity implements Response.Listener, Response.ErrorListener {

    /**
     * Fragments that follow the driver's location implement this; the screen hands each fix on.
     */
    public interface EventFire {
        void onLocationChange(Location mLocation);
    }

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private List<NavDrawerItem> drawerItems;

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
        drawerItems = new ArrayList<NavDrawerItem>();
        drawerItems.add(drawerItem(getString(R.string.nav_logout), R.drawable.backbutton));
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new NavigationDrawerAdapter(this, drawerItems));
    }

    private NavDrawerItem drawerItem(String title, int icon) {
        NavDrawerItem item = new NavDrawerItem();
        item.setTitle(title);
        item.setImage(icon);
        return item;
    }

    @Override
    protected void subscribeEvents() {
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
                if (row != null && tapDetector.onTouchEvent(e)) {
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
        if (title.equals(getString(R.string.nav_logout))) {
            logout();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void logout() {
        try {
            showProgress(this, "", "");
            LogoutInput input = new LogoutInput();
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
        dismissProgress();
        checkAndThrow(error, "Logout");
    }

    @Override
    public void onResponse(Object response) {
        dismissProgress();
        try {
            if (response instanceof LogoutOutput) {
                LogoutOutput output = (LogoutOutput) response;
                if (!output.getResponseCode().equals("1000")) {
                    throw new AppException(output.getErrors());
                }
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
