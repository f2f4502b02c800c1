/*
 * Runs the main driver screen: a navigation drawer showing the user's name, email and phone, a map
 * that follows the device, an online/offline switch, logout and an SOS action. Location arrives as
 * LocationService.LOCATION_UPDATE_ACTION broadcasts, which are received only between onStart and
 * onStop. Each accepted fix updates mCurrentLocation, recentres the map, and places or moves a
 * marker stored under the current user id. The switch and the logout item post JSON requests on
 * the shared Volley queue, and both replies return to one onResponse, which tells them apart by
 * type. The map and the marker store exist only after onMapReady has run.
 */
package in.parsel.pvr.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import in.parsel.pvr.R;
import in.parsel.pvr.api.ServiceHelper;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.model.input.LogoutInput;
import in.parsel.pvr.model.input.ManageOnlineInput;
import in.parsel.pvr.model.input.SOSInput;
import in.parsel.pvr.model.input.SocketInputRequest;
import in.parsel.pvr.model.output.LogoutOutput;
import in.parsel.pvr.model.output.ManageOnlineOutput;
import in.parsel.pvr.service.LocationService;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.HashMap;

public class PVRMainActivity extends BaseAppCompactActivity implements
		NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback,
		CompoundButton.OnCheckedChangeListener, Response.Listener<Object>, Response.ErrorListener {

	private Switch onOffSwitch;
	private TextView txtUsername, txtEmail, txtPhoneNo;
	private GoogleMap gMap;
	private HashMap<Long, Marker> availableMArkers;
	private Location mCurrentLocation;
	private boolean onLoad;
	private NavigationView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pvrmain);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action",
						Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		// syncState matches the toolbar's drawer icon to whether the drawer is currently open or
		// closed.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
	}

	@Override
	protected void prepareControls() {
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		
        // inflateHeaderView adds the layout as the navigation header and returns the header view.
        // The lookups below therefore search the header.
        View header= navigationView.inflateHeaderView(R.layout.nav_header_pvrmain);
        txtUsername= (TextView) header.findViewById(R.id.txtUsername);
        txtEmail= (TextView) header.findViewById(R.id.txtEmail);
        txtPhoneNo= (TextView) header.findViewById(R.id.txtPhoneNo);
        
		// The map fragment is looked up here and asked for its map in subscribeEvents; gMap stays
		// null until onMapReady runs.
		mMapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragHomeMap);
		onOffSwitch = (Switch) findViewById(R.id.btnManageOnline);
	}

	@Override
	protected void subscribeEvents() {
		navigationView.setNavigationItemSelectedListener(this);
		onOffSwitch.setOnCheckedChangeListener(this);
		// The map arrives asynchronously in onMapReady, so any code using gMap must check it for
		// null until then.
		mMapView.getMapAsync(this);
		
	}
	

	@Override
	protected void applyDefault() {
		navigationView.setCheckedItem(R.id.nav_home);
		txtUsername.setText(PVRUtil.getUserFromPrefs().getFirstName() + " " + PVRUtil.getUserFromPrefs().getLastName());
		txtEmail.setText(PVRUtil.getUserFromPrefs().getEmail());
		txtPhoneNo.setText(PVRUtil.getUserFromPrefs().getPhone());
		
		onLoad = true;
		if (PVRUtil.getOnlinePrefs()) {
			onOffSwitch.setChecked(true);
		} else {
			onOffSwitch.setChecked(false);
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pvrmain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_home) {
			// already on the home screen
		} else if (id == R.id.nav_list) {
			// The force-logout flag is cleared before moving to another screen of the app, as on
			// every in-app navigation here.
			this.setForceLogout(false);	
			NavigationUtil.openActivity(this, ShipmentListActivity.class, new Bundle(), "shipment_list");
		} else if (id == R.id.nav_quantum) {
			this.setForceLogout(false);
			NavigationUtil.openActivity(this, QuantumActivity.class, null, "Quantum");
		} else if (id == R.id.nav_sos) {
			callSOS();
		} else if (id == R.id.nav_about) {	
			// no action for about

		} else if (id == R.id.nav_logout) {
			logout();
			
		}
		// The drawer closes after every item, including SOS and logout, whose outcomes arrive
		// later through a broadcast or onResponse.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		// Returning true marks the tapped item as the selected one in the drawer.
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// Checked asks the server for state 1 and unchecked for state 0. With no connection,
			// no request is sent and the saved online preference stays as it was, even though the
			// switch has moved.
			if (isChecked) {
				if (Connectivity.isConnected(this))
					manageAppOnline(1);
			} else {
				if (Connectivity.isConnected(this))
					manageAppOnline(0);
			}
		} catch (Exception e) {
			checkAndThrow(e, "App Online");
		}
	}

	// MAP

	SupportMapFragment mMapView;
	

	/**
	 * Frames the given fixes. More than one is fitted into 400 by 400 pixel bounds with 10 pixels
	 * of padding, and a single fix is centred at zoom 17. With no arguments, or before the map is
	 * ready, nothing happens. For one fix at latitude 12.97, longitude 77.59, the camera centres
	 * on that point at zoom 17.
	 */
	private void setMapFocusWithZoom(Location... locations) {
		if (locations != null && locations.length != 0 && gMap != null) {
			CameraUpdate cu = null;
			if (locations.length > 1) {
				LatLngBounds.Builder builder = LatLngBounds.builder();
				for (Location tempL : locations) {
					builder.include(new LatLng(tempL.getLatitude(), tempL
							.getLongitude()));
				}
				cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 400,
						400, 10);
			} else {
				Location loc = locations[0];
				if (loc != null) {
					cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
							loc.getLatitude(), loc.getLongitude()),
							17f);
				}
			}
			gMap.moveCamera(cu);
			gMap.animateCamera(cu);
		}
	}

	private Marker addMarker(final LatLng location, final String markerTile,
			final String markerSubTitle, final BitmapDescriptor markerIcon) {
		// Every marker is filed under the current user's id, so the store keeps one entry for that
		// user and a later call replaces it.
		final Marker marker = gMap.addMarker(new MarkerOptions()
				.position(location).title(markerTile).snippet(markerSubTitle)
				.icon(markerIcon));
		availableMArkers.put(PVRUtil.getUserFromPrefs().getUserId(), marker);
		return marker;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.gMap = googleMap;
		// The marker store is created in the same call that sets gMap, so any code that finds gMap
		// non-null can also use availableMArkers.
		availableMArkers = new HashMap<Long, Marker>();
	}

	private void manageAppOnline(int onOff) {
		try {
			showProgress(PVRMainActivity.this, "", "");
			final RequestQueue mQueue = VolleySingleton.getInstance()
					.getRequestQueue();

			GsonRequest<ManageOnlineOutput> request = new GsonRequest<ManageOnlineOutput>(
					"https://live.backend.example/pbb/drivr/manageonline", Request.Method.POST,
							ManageOnlineOutput.class, new ArrayMap<String, String>(),
					getGoOfflineInputJSON(onOff), this,
					this);
			mQueue.add(request);
		} catch (Exception e) {
			dismissProgress();
			checkAndThrow(e, "App Online");
		}
	}

	/**
	 * Builds the manage-online body from the stored user's id and the requested state (1 for
	 * checked, 0 for unchecked). Coordinates are set only after a location broadcast has been
	 * received.
	 */
	private String getGoOfflineInputJSON(int onOff) {
		ManageOnlineInput goOffline = new ManageOnlineInput();
		goOffline
				.setDriverId(SharedPreferenceUtil.getUserFromPrefs().getUserId());
		goOffline.setState(onOff);
		if (mCurrentLocation != null) {
			goOffline.setLat(mCurrentLocation.getLatitude());
			goOffline.setLng(mCurrentLocation.getLongitude());
		}
		
		return ModelUtil.serialize(goOffline);
	}
	
	private void logout() {
		try {
			showProgress(PVRMainActivity.this, "", "");
			final RequestQueue mQueue = VolleySingleton.getInstance()
					.getRequestQueue();
			GsonRequest<LogoutOutput> request = new GsonRequest<LogoutOutput>(
					"https://live.backend.example/pbb/sec/logout", Request.Method.POST,
					LogoutOutput.class, new ArrayMap<String, String>(),
					getLogoutJSON(), this,
					this);
			mQueue.add(request);
		} catch (Exception e) {
			dismissProgress();
			checkAndThrow(e, "Logout");
		}
	}
	
	/**
	 * Builds the logout body the same way: the user id always, and coordinates only once a fix
	 * exists.
	 */
	private String getLogoutJSON(){
    		LogoutInput input = new LogoutInput();
    		if (mCurrentLocation != null) {
    			input.setLat(mCurrentLocation.getLatitude());
    			input.setLng(mCurrentLocation.getLongitude());
    		}
    		input.setUserId(PVRUtil.getUserFromPrefs().getUserId());
    		return ModelUtil.serialize(input);
    }

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissProgress();
		// The switch and logout requests share this listener, so a failure of either is reported
		// under the "App Online" title.
		checkAndThrow(error, "App Online");
	}

	@Override
	public void onResponse(Object response) {
		dismissProgress();
		try {
			if (response instanceof ManageOnlineOutput) {
				ManageOnlineOutput output = (ManageOnlineOutput) response;
				// Code "1000" marks success; any other code becomes an AppException carrying the
				// server's errors, which the catch below reports.
				if (output.getResponseCode().equals("1000")) {
					onOffSwitch.setEnabled(true);
					// The listener is detached while the switch is set, so onCheckedChanged does not
					// fire and this cannot start another request. A state other than 0
					// or 1 leaves the preference as it is.
					onOffSwitch.setOnCheckedChangeListener(null);
					if (output.getState() == 0) {
						onOffSwitch.setChecked(false);
						PVRUtil.saveOnlinePref(false);
					} else if (output.getState() == 1) {
						onOffSwitch.setChecked(true);
						PVRUtil.saveOnlinePref(true);
					}
					onOffSwitch.setOnCheckedChangeListener(this);

				} else {
					throw new AppException(output.getErrors());
				}

			} else if (response instanceof LogoutOutput) {
				LogoutOutput loOutput = (LogoutOutput) response;
				if (loOutput.getResponseCode().equals("1000")) {
					// On successful logout, location updates are stopped and the stored user
					// cleared before the login screen opens.
					ServiceHelper.stopLocationService(this);
					PVRUtil.clearUserFromPrefs();
					NavigationUtil.openActivity(this, LoginActivity.class, null, "to_logout");
				} else {
					throw new AppException(loOutput.getErrors());
				}

			}

		} catch (Exception e) {
			checkAndThrow(e, "App Online");
		}

	}
	
	
	
	/**
	 * Chooses the mapbike, mapmini or maptruck drawable for vehicle type 1, 2 or 3; any other
	 * value adds no marker. mCurrentLocation is read without a check, so callers must have a fix
	 * first.
	 */
	private void addOriginalMarker(int vehicleType){
		switch (vehicleType) {
		case 1:	
			addMarker(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), "", "", BitmapDescriptorFactory.fromResource(R.drawable.mapbike));
			break;
		case 2:	
			addMarker(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), "", "", BitmapDescriptorFactory.fromResource(R.drawable.mapmini));
			break;
		case 3:	
			addMarker(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), "", "", BitmapDescriptorFactory.fromResource(R.drawable.maptruck));
			break;
		}
		
	}
	/**
	 * With a stored marker, turns it toward the new fix and slides it there; with none yet, adds
	 * the first marker using the vehicle type from preferences. Without a fix, it empties the
	 * store and clears the map.
	 */
	private void populateMarker() {
		if (mCurrentLocation != null) {
			if (availableMArkers != null && availableMArkers.size() > 0) {
				Marker marker = availableMArkers.get(PVRUtil.getUserFromPrefs().getUserId());
				final Location currentLoc = PVRUtil.convertToLoc(marker
						.getPosition());
				Location newLoc = mCurrentLocation;
				// bearingTo returns degrees east of true north, so a new fix due east of the
				// marker turns it to about 90 degrees.
				marker.setRotation(currentLoc.bearingTo(newLoc));
				animateMarker(marker, PVRUtil.convertLocToLatLng(newLoc), false);
			}else{
				addOriginalMarker(SharedPreferenceUtil.getVehicleFromPrefs().getVehicleType());
	        }
		}else{
			availableMArkers.clear();
			gMap.clear();
		}
	}
	
	/**
	 * Slides the marker in a straight line through latitude and longitude over 1000 ms, stepping
	 * about every 16 ms. It runs on the looper of the calling thread, which is the main thread
	 * when called from the receiver. hideMarker decides visibility only once the end is reached.
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition,
			final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = gMap.getProjection();
		// The start position is projected to screen pixels and back, so the slide begins from the
		// marker's on-screen point at pixel precision.
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1000;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t is the elapsed fraction capped at 1. At 250 ms, t is 0.25 and the marker sits
				// a quarter of the way from start to target.
				float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
						/ duration));
				double lng = t * toPosition.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

				// Reposting stops once t reaches 1, the step that places the marker exactly on
				// toPosition.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});
	}

	
	/**
	 * Receives location fixes from LocationService while the screen is started and drives the
	 * camera and marker updates.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A fix whose latitude or longitude is exactly 0 is dropped, so the 0 defaults for
			// missing extras never move the map.
			if (intent.getExtras().getDouble("lat", 0) != 0 && intent.getExtras().getDouble("lng", 0) != 0) {
				mCurrentLocation = new Location("");
				mCurrentLocation.setLatitude(intent.getDoubleExtra("lat", 0));
				mCurrentLocation.setLongitude(intent.getDoubleExtra("lng", 0));
			
				setMapFocusWithZoom(mCurrentLocation);
				// Markers are touched only once vehicle preferences exist and the map is ready;
				// the camera move above already checks gMap on its own.
				if(SharedPreferenceUtil.getVehicleFromPrefs()!=null && gMap!=null){
					populateMarker();
				}
			}

		}
	};

	@Override
	protected void onStart() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationService.LOCATION_UPDATE_ACTION);
		// Registering as not exported lets only broadcasts from within this app reach the
		// receiver. Pairing registration in onStart with unregistering in onStop matters, because
		// unregistering a receiver that is not registered throws.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}
	
	private void callSOS(){
		try{
			// SOS is sent as a broadcast, not a network request: the action is "SEND_SOS",
			// setPackage limits delivery to this app, and the serialized request travels under
			// "input".
			Intent sos=new Intent("SEND_SOS");
			sos.setPackage(getPackageName());
			sos.putExtra("input", ModelUtil.serialize(getSOSInput()));
			sendBroadcast(sos);
		}catch(Exception e){
			checkAndThrow(e, "Help !");
		}
	}
	
	private SocketInputRequest getSOSInput() {
		// The SOS body is serialized by getSOSInputJSON and carried as the input of a type-3
		// request, which callSOS serializes again, so the body travels as JSON text inside JSON.
		SocketInputRequest request = new SocketInputRequest();
		request.setType(3);
		request.setInput(getSOSInputJSON());
		return request;
	}
	
	private String getSOSInputJSON(){
		SOSInput sos = new SOSInput();
		// The shipment id comes from "pqsid" in default preferences, and 0 is sent when none is
		// stored.
		sos.setShipmentId(PreferenceManager.getDefaultSharedPreferences(this).getLong("pqsid", 0));
		if(mCurrentLocation != null){
			sos.setLat(mCurrentLocation.getLatitude());
			sos.setLng(mCurrentLocation.getLongitude());
		}
		sos.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
		return ModelUtil.serialize(sos);
	}

}
