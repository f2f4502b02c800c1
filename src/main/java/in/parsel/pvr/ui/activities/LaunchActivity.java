package in.parsel.pvr.ui.activities;

import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.parsel.pvr.R;
import in.parsel.pvr.model.NavDrawerItem;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.adapters.NavigationDrawerAdapter;

import java.util.ArrayList;

/**
 * The main screen every flow returns to: a toolbar, and a drawer beside the container where the
 * screens' fragments go.
 */
public class LaunchActivity extends BaseAppCompactActivity {

    /**
     * Fragments that follow the driver's location implement this; the screen hands each fix on.
     */
    public interface EventFire {
        void onLocationChange(Location mLocation);
    }

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;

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
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new NavigationDrawerAdapter(this, new ArrayList<NavDrawerItem>()));
    }
}
