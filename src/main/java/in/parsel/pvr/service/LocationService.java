/*
 * Runs as a foreground service that follows the device location with the fused location provider
 * and reports it to the server. onCreate sets up the client, a 10-second repeating timer and a
 * receiver for provider changes, and onStartCommand posts the ongoing notification. Fixes arrive
 * through mLocationCallback on the main looper and are stored in mCurrentLocation, saved to
 * SharedPreferences and broadcast within the app. Each timer tick either restarts updates and
 * publishes a 0,0 position when there is no fix, or posts the fix through Volley, with the static
 * isRunning flag allowing only one post to be outstanding.
 */
package in.parsel.pvr.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import in.parsel.pvr.R;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.input.UpdateDriverLocationInput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.volley.VolleySingleton;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service implements LocationListener {
    protected static final int SERVICE_LOCATION_REQUEST_CODE = 1009;
    protected static final int LOCATION_SERVICE_NOTIF_ID = 2546;
    protected static final String CHANNEL_ID = "location service";
    private static final int REQUEST_CHECK_SETTINGS = 12351;
    protected static final String  TAG="location service";
    public static final String LOCATION_UPDATE_ACTION = "LOCATION_UPDATE-ACTION";
    /**
     * 10,000 ms serves both as the location interval and as the timer period; the fastest interval
     * below is half of it, 5,000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    protected LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Starts out true, so initData requests updates as soon as the service is created.
     */
    protected Boolean mRequestingLocationUpdates = true;
    protected String mLastUpdateTime;
    /**
     * Becomes 1 when a request is made, 2 on the first fix delivered, and 0 again on stop or on a
     * failed request; startLocationUpdates acts only while it is 0.
     */
    protected int locationUpdatesState=0; // 0 Not started 1. in progress 2.started
    /**
     * Static and volatile because the timer thread raises it and the Volley callbacks on the main
     * thread lower it; it is true while a location post is pending.
     */
    static volatile boolean isRunning = false;


    /**
     * Volatile because the main-looper callback writes it and the timer thread reads it; null
     * means there has been no fix since updates started or were last stopped.
     */
    private volatile Location mCurrentLocation;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private FusedLocationProviderClient fusedLocationClient;
    private Timer timer;
    private TimerTask timerTask;

    private BroadcastReceiver mLocationReceiver;

    /**
     * Holds the service monitor, so storing a fix cannot interleave with start, stop or the
     * timer's null check. When a batch holds several fixes, each is saved and broadcast and the
     * last one stays current.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            synchronized (LocationService.this) {
                for (Location location : locationResult.getLocations()) {
                    mCurrentLocation = location;
                    locationUpdatesState=2;
                    updateLocationInSP(location);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Must run before startLocationUpdates, which passes mLocationRequest to the client.
     */
    protected void createLocationRequest() {

        mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * SharedPreferences has no double type, so each coordinate is stored as its raw IEEE 754 bits
     * in a long and decoded with longBitsToDouble; a null location stores 0, which decodes to 0.0.
     * commit() writes synchronously, so the broadcast reads back the values just written.
     */
    private void updateLocationInSP(Location location)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();
        if(location!=null) {
            editor.putLong("lat", Double.doubleToRawLongBits(location.getLatitude()));
            editor.putLong("lng", Double.doubleToRawLongBits(location.getLongitude()));
        }
        else{
            editor.putLong("lat", 0);
            editor.putLong("lng", 0);
        }
        editor.commit();
        // The screens that follow the driver (PVRMainActivity, QuantumActivity) listen for this;
        // they ignore a 0 coordinate.
        Intent update = new Intent(LOCATION_UPDATE_ACTION);
        // Setting the package delivers the broadcast only to receivers inside this app.
        update.setPackage(PVRApplication.getAppContext().getPackageName());
        update.putExtra("lat", Double.longBitsToDouble(preferences.getLong("lat", 0)));
        update.putExtra("lng", Double.longBitsToDouble(preferences.getLong("lng", 0)));
        PVRApplication.getAppContext().sendBroadcast(update);
    }


    /**
     * Publishes a 0,0 position through the same save-and-broadcast path to mark that no fix is
     * available.
     */
    private void updateEmptyLoc()
    {
        Location l = new Location("");
        l.setLatitude(0);
        l.setLongitude(0);
        updateLocationInSP(l);
    }

    /**
     * Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
     * listening. The result is level divided by scale, so level 45 on scale 100 gives 0.45, and if
     * both extras are missing, -1 / -1 gives 1.0.
     */
    private double getBatteryStatus() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = PVRApplication.getAppContext().registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return level / (float) scale;
    }

    /**
     * Takes its body from getUpdateLocationJSON, so mCurrentLocation must be non-null when this is
     * called.
     */
    private ServiceInput getUpdateLocationInput()
    {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setUrl("https://live.courier-service.example/pbb/drivr/updatedriverlocation");
        serviceInput.setInput(getUpdateLocationJSON());
        return serviceInput;
    }

    /**
     * Reads mCurrentLocation directly, which is why callers test it for null first; the battery
     * value is the fraction computed by getBatteryStatus.
     */
    private String getUpdateLocationJSON()
    {
        UpdateDriverLocationInput updateDriverLocationInput = new UpdateDriverLocationInput();
        updateDriverLocationInput.setDriverId(PVRUtil.getUserFromPrefs().getUserId());
        updateDriverLocationInput.setLat(mCurrentLocation.getLatitude());
        updateDriverLocationInput.setLng(mCurrentLocation.getLongitude());
        updateDriverLocationInput.setBattery(getBatteryStatus());
        return ModelUtil.serialize(updateDriverLocationInput);
    }


    /**
     * Follows the same steps as the timer task: when online it repairs a missing fix, or posts the
     * current location when a user is stored and no post is pending.
     */
    private void updatetoServer()
    {
            try
            {

                if(Connectivity.isConnected(PVRApplication.getAppContext())) {
                    if (mCurrentLocation == null) {
                        if (locationUpdatesState <= 1 && PVRUtil.isLocationEnabled(PVRApplication.getAppContext())) {
                            stopLocationUpdates();
                            startLocationUpdates();
                        }

                        updateEmptyLoc();
                    }

                    if (mCurrentLocation != null) {
                        if(PVRUtil.getUserFromPrefs()==null)
                            return;
                        if (!isRunning) {
                            isRunning = true;
                            Log.i("pvr location", String.valueOf(mCurrentLocation.getLatitude()) + ":" + String.valueOf(mCurrentLocation.getLongitude()));
                            VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest<BaseOutput>("https://live.courier-service.example/pbb/drivr/updatedriverlocation",
                                    com.android.volley.Request.Method.POST, BaseOutput.class, new HashMap<>(), getUpdateLocationJSON(),
                                    new Response.Listener<BaseOutput>() {
                                        @Override
                                        public void onResponse(BaseOutput response) {
                                            isRunning = false;
                                            if (response instanceof BaseOutput) {
                                                Log.i(TAG, "Success" + " " + response.getResponseCode());
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    isRunning = false;
                                    Log.i(TAG, "Failed" + " " + error.getMessage());
                                }
                            }
                            ));


                        }
                    }
                }
            }catch (Exception ex)
            {
                isRunning=false;
                ex.printStackTrace();
            }


        }

    /**
     * Builds the task the timer runs every 10 seconds. With no fix, updates are restarted if
     * location is enabled and the state is 0 or 1, and a 0,0 position is published; state 2 is
     * left alone. With a fix, a stored user and no post pending, it raises isRunning and queues a
     * Volley POST of the driver id, coordinates and battery level, and both response listeners
     * lower the flag.
     */
    private void initializeTimerTask() {

        timerTask = new TimerTask() {
            @Override
            public void run() {
                try
                {

                    if(Connectivity.isConnected(PVRApplication.getAppContext())) {
                        // Takes the same monitor as the location callback and the synchronized
                        // start/stop methods, so no fix is stored between the null check and the
                        // restart.
                        synchronized (LocationService.this) {
                        if (mCurrentLocation == null) {
                            if (locationUpdatesState <= 1 && PVRUtil.isLocationEnabled(PVRApplication.getAppContext())) {
                                // In state 1, stopLocationUpdates removes the pending request and
                                // resets the state to 0 so that startLocationUpdates can register
                                // again; in state 0, stop returns at once and only start does any
                                // work.
                                stopLocationUpdates();
                                startLocationUpdates();
                            }

                            updateEmptyLoc();
                        }
                        }

                        // Checked again outside the lock, because a fix may have arrived since, or
                        // stopLocationUpdates may have cleared it.
                        if (mCurrentLocation != null) {
                            if(PVRUtil.getUserFromPrefs()==null)
                                return;
                            if (!isRunning) {
                                isRunning = true;
                                Log.i("pvr location", String.valueOf(mCurrentLocation.getLatitude()) + ":" + String.valueOf(mCurrentLocation.getLongitude()));
                                VolleySingleton.getInstance().getRequestQueue().add(new GsonRequest<BaseOutput>("https://live.courier-service.example/pbb/drivr/updatedriverlocation",
                                        com.android.volley.Request.Method.POST, BaseOutput.class, new HashMap<>(), getUpdateLocationJSON(),
                                        new Response.Listener<BaseOutput>() {
                                            @Override
                                            public void onResponse(BaseOutput response) {
                                                isRunning = false;
                                                if (response instanceof BaseOutput) {
                                                    Log.i(TAG, "Success" + " " + response.getResponseCode());
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        isRunning = false;
                                        Log.i(TAG, "Failed" + " " + error.getMessage());
                                    }
                                }
                                ));

                            }
                        }
                    }
                }catch (Exception ex)
                {
                    // Any exception clears isRunning so the next tick can post again, and catching
                    // it keeps the Timer thread running.
                    isRunning=false;
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * Synchronized and acting only in state 0, so calls from initData, the receiver and the timer
     * register at most one request. The state is set to 1 before the request, and a
     * SecurityException or any other failure resets it to 0 so a later call can retry.
     */
    protected synchronized void startLocationUpdates() {
        try
        {
            if(locationUpdatesState > 0)
                return;
            locationUpdatesState=1;
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());

        }catch (SecurityException se)
        {
            locationUpdatesState=0;
        }
        catch (Exception ex)
        {
            locationUpdatesState=0;
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when a request exists (state 1 or 2). It then resets the state, drops the current
     * fix and publishes 0,0 so that listeners see tracking has stopped.
     */
    protected synchronized void stopLocationUpdates() {
        try {
            if(fusedLocationClient==null || locationUpdatesState==0)
                return;
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
            locationUpdatesState=0;
            mCurrentLocation = null;
            updateEmptyLoc();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initData();
        // The receiver is registered once per service instance and unregistered in onDestroy.
        if(mLocationReceiver==null) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("android.location.PROVIDERS_CHANGED");
            mLocationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i("Action", intent.getAction());
                    // LOCATION_MODE defaults to LOCATION_MODE_OFF (0). Mode 0 stops updates and
                    // any other mode starts them; startLocationUpdates ignores the call when a
                    // request already exists.
                    int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                    if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                        if (locationMode == 0) {
                            // we need to stop location service;
                            stopLocationUpdates();
                        } else {
                            // we need to start the location service
                            startLocationUpdates();
                        }
                    }

                }
            };
            registerReceiver(mLocationReceiver, intentFilter);
        }
    }

    /**
     * Returns true unless the secure LOCATION_MODE setting is off; a missing setting counts as
     * off.
     */
    private boolean isGpsEnabled(Context context) {
        int locationMode = 0;
        boolean isEnabled;

            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        return isEnabled;
    }

    /**
     * The order matters: the client and the request must exist before startLocationUpdates uses
     * them. The timer first fires 1,000 ms after scheduling and then every 10,000 ms.
     */
    private void initData()
    {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationRequest();
        timer = new Timer("location_service");
        initializeTimerTask();
        timer.scheduleAtFixedRate(timerTask, 1000, UPDATE_INTERVAL_IN_MILLISECONDS);
        if (mRequestingLocationUpdates) startLocationUpdates();

    }

    /**
     * On Android O and later, a notification channel must exist before the notification is posted.
     * Tapping the notification opens BaseAppCompactActivity, and startForeground runs the service
     * in the foreground with this notification.
     */
    private void prepareForegroundNotification() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "PVR APP ONLINE",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        Intent notificationIntent = new Intent(this, BaseAppCompactActivity.class);

        PendingIntent pendingIntent =
               PendingIntent.getActivity(this, SERVICE_LOCATION_REQUEST_CODE, notificationIntent, 0);



            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_notification_description))

                    .setSmallIcon(R.drawable.userloc)
                    .setContentIntent(pendingIntent)
                    .build();


            startForeground(LOCATION_SERVICE_NOTIF_ID, notification);


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command posts the foreground notification again; START_STICKY asks the system
        // to recreate the service if it is killed.
        prepareForegroundNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops location updates and the timer before unregistering the receiver, so no new fixes
        // are requested and no new posts are started; purge drops the cancelled tasks from the
        // timer queue.
        stopLocationUpdates();
        if(timer!=null)
        {
            timer.cancel();
            timer.purge();
        }
        super.onDestroy();
        unregisterReceiver(mLocationReceiver);
    }

    @Override
    public void onLocationChanged(Location location) {

        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateLocationInSP(location);
    }

    /**
     * Sends a POST-method ServiceInput over HttpURLConnection on a background thread and lowers
     * isRunning in onPostExecute; inputs of any other method are not sent, and failures are
     * printed and swallowed.
     */
    private class LocationUpdate extends AsyncTask<ServiceInput, Integer, Void> {

        @Override
        protected void onPreExecute() {

            isRunning = true;
        }

        @Override
        protected Void doInBackground(ServiceInput... serviceInputs) {
            try {
                isRunning = true;

                    if (serviceInputs[0].getMethod() == ServiceInput.POST) {


                        URL url = new URL(serviceInputs[0].getUrl());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        OutputStream os = conn.getOutputStream();
                        // The length is counted in bytes from getBytes() with the platform default
                        // charset; a 4,500-byte body goes out as 2,000, 2,000 and 500.
                        int totalLength = serviceInputs[0].getInput().getBytes().length;
                        // write the body in chunks of at most 2000 bytes
                        int maxLength = 2000;
                        int offset = 0;
                        while (offset < totalLength) {
                            int currentLength = totalLength - offset;
                            if (currentLength > maxLength) {
                                currentLength = maxLength;
                            }
                            os.write(serviceInputs[0].getInput().getBytes(), offset, currentLength);
                            offset += currentLength;
                        }
                        os.close();
                        // Reading the response code waits for the server's reply once the body
                        // stream is closed.
                        int responseCode = conn.getResponseCode();
                        System.out.println(responseCode + "Response Code");

                    }

            } catch (Exception ex) {

                ex.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isRunning = false;
        }

    }

}
