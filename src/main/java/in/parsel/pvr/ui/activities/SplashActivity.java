/*
 * Shows the splash layout, waits three seconds, then routes the user by what is stored in
 * preferences. With no stored user it goes to LoginActivity. A stored user of type 3 either
 * continues straight to LaunchActivity when the quantum flag is set, or is logged in again over
 * the network first. The network path sends a Volley GsonRequest with this activity as both
 * listeners, so onResponse and onErrorResponse finish the flow. Both paths start or stop the
 * location services from the user's online state and schedule the nightly AlarmReceiver broadcast
 * through setAlarm, and each resume checks Google Play services.
 */
package in.parsel.pvr.ui.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import in.parsel.pvr.R;
import in.parsel.pvr.api.ServiceHelper;
import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.GsonRequest;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.input.LoginRequest;
import in.parsel.pvr.model.output.LoginOutput;
import in.parsel.pvr.receivers.AlarmReceiver;
import in.parsel.pvr.receivers.NetworkChangeReceiver;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.volley.VolleySingleton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * SplashActivity class for showing app logo and initial processing
 */
public class SplashActivity extends BaseAppCompactActivity implements Response.Listener, Response.ErrorListener {
    private static final String TAG = "SplashActivity";
    private Context mContext;
    /**
     * Delay in milliseconds before the routing posted by init runs, here 3 seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private long userId;
    /**
     * Request code handed to the Play services error dialog, so its outcome comes back through
     * onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void prepareControls() {

    }

    @Override
    protected void applyDefault() {
        // Routing is deferred to init, which only schedules the work and returns at once.
        init();
    }

    private void init() {
        // A Handler built with no arguments binds to the calling thread's looper, so the routing
        // runs on that thread 3000 ms later, where starting activities and calling finish happen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setForceLogout(false);
                // With no saved user the login screen opens, and finish removes the splash so back
                // does not return to it.
                if (PVRUtil.getUserFromPrefs() == null) {
                    setForceLogout(false);
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else if (PVRUtil.getUserFromPrefs() != null) {
                    // Only a stored user of type 3 is routed further; for any other type no branch
                    // runs and the splash stays.
                    if (PVRUtil.getUserFromPrefs().getUserType() == 3) {
                        // With the quantum flag set, the cached online flag decides which services
                        // run and no network call is made; the alarm is scheduled only when
                        // online.
                        if(SharedPreferenceUtil.getIsQuantumFromPrefs()){
                            if (PVRUtil.getOnlinePrefs()) {
                                ServiceHelper.startLocationService(SplashActivity.this);
                                setAlarm();
                            } else {
                                ServiceHelper.stopLocationService(SplashActivity.this);
                                ServiceHelper.stopQuantumCacheService(SplashActivity.this);
                            }
                            setForceLogout(false);
                            NavigationUtil.openActivity(SplashActivity.this, LaunchActivity.class, null, "login");
                        } else {
                            // Without the flag, the stored credentials are sent to the server
                            // again, which needs a connection; when offline only the network alert
                            // is shown.
                            if(isNetworkConnected()){
                                login();
                            } else {
                                NetworkChangeReceiver.showNetworkAlert(SplashActivity.this);
                            }
                        }
                    }
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * calls login webservice to communicate verify with backend and identify user
     */
    private void login() {
        try {
            // The progress dialog opened here is closed by onResponse, by onErrorResponse or by
            // the catch below, whichever ends the request.
            showProgress(SplashActivity.this, "", "");
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
            // ANDROID_ID identifies this device to the server in the uuid param.
            String android_id = Settings.Secure.getString(PVRApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceInfo = "android/" + Constants.Device.DEVICE_INFO;
            String deviceLoginURL = "https://api.delivery.example/pbb/sec/login";
            Map<String, String> params = new HashMap<String, String>();
            params.put("uuid", android_id);
            params.put("device_token", "");
            params.put("device_info", deviceInfo);
            String loginInput = getLoginJSON(PVRUtil.getUserFromPrefs().getEmail(),PVRUtil.getPasswordFromPrefs());
            // The activity is both listener and error listener; Volley delivers exactly one of the
            // two callbacks on the main thread once the queue runs the request.
            GsonRequest<LoginOutput> expRequest = new GsonRequest<>(deviceLoginURL, Request.Method.POST, LoginOutput.class, params,
                    loginInput, this, this);
            queue.add(expRequest);
        } catch (Exception ex) {
            // A failure while building or queuing the request never reaches the listeners, so the
            // dialog is closed here.
            dismissProgress();
            checkAndThrow(ex, "Login");
        }
    }

    /**
     * @param username
     * @param password
     * @return login input as a json string
     */
    private String getLoginJSON(String username, String password) {
        // Builds the JSON body for login from the stored email and password.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUsername(username);
        loginRequest.setPassword(password);
        return ModelUtil.serialize(loginRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network and parse errors from the login request arrive here; the dialog is closed before
        // checkAndThrow handles the error under the "Login" label.
        dismissProgress();
        checkAndThrow(error, "Login");
    }

    @Override
    public void onResponse(Object response) {
        dismissProgress();
        try {
            // The cast holds because the GsonRequest was built with LoginOutput.class.
            LoginOutput loginOutput = (LoginOutput) response;
            // Any response code other than "1000" is turned into an AppException from the
            // response's errors and handled by the catch below.
            if (loginOutput.getResponseCode().equalsIgnoreCase("1000")) {
                if (loginOutput.getUser().getUserType() == 3) {
                    // The server-reported app version must equal "1.0.72", ignoring case;
                    // otherwise ErrorDialogActivity asks for an update, shows the server's version
                    // and the user is not saved.
                    if (loginOutput.getDroidVersion().equalsIgnoreCase("1.0.72")) {
                        if (loginOutput.getUser().getUserType() == 3) {
                            // An online value of 1 starts location tracking; any other value stops
                            // both the location and the quantum cache services.
                            if (loginOutput.getUser().getOnline() == 1) {
                                ServiceHelper.startLocationService(this);
                            } else {
                                ServiceHelper.stopLocationService(this);
                                ServiceHelper.stopQuantumCacheService(this);
                            }
                            setAlarm();
                            // Saves the new user details, reusing the stored password, before
                            // LaunchActivity opens.
                            PVRUtil.saveUserDetails(loginOutput, PVRUtil.getPasswordFromPrefs());
                            setForceLogout(false);
                            NavigationUtil.openActivity(SplashActivity.this, LaunchActivity.class, null, "login");
                        }
                    } else {
                        Intent dialog = new Intent(SplashActivity.this, ErrorDialogActivity.class);
                        dialog.putExtra("msg", "Update the latest version("+loginOutput.getDroidVersion()+") of the app from playstore to continue");
                        dialog.putExtra("title", "APP NEEDS UPDATE");
                        // Request codes 3987 and 3988 only tag the dialogs; onActivityResult
                        // passes their results to the base class without acting on them.
                        startActivityForResult(dialog, 3987);
                    }
                } else{
                    Intent dialog = new Intent(SplashActivity.this, ErrorDialogActivity.class);
                    dialog.putExtra("msg", "Credentials does not belong to driver");
                    dialog.putExtra("title", "NOT DRIVER CREDS");
                    startActivityForResult(dialog, 3988);
                }
            }
            else {
                throw new AppException(loginOutput.getErrors());
            }
        }
        catch (Exception ex) {
            checkAndThrow(ex, "Login");
        }
    }


    /**
     * starts the location service and opens the launch screen
     */
    private void connectWebSocket(){
        ServiceHelper.startLocationService(this);
        Bundle bundle = new Bundle();
        setForceLogout(false);
        NavigationUtil.openActivity(this, LaunchActivity.class, bundle, "login");
    }


    /**
     * sets an alarm for 11.59 PM of the current day
     */
    private void setAlarm(){

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SplashActivity.this, AlarmReceiver.class);
        intent.setAction("alarm_manager");
        // Request code 0 with the same action and component makes this PendingIntent match on
        // every call, so set replaces any earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SplashActivity.this, 0, intent, 0);

        // The Calendar keeps today's date and only the time changes: called at 14:00 it fires at
        // 23:59:00 today, and called after 23:59 the time is already past, which AlarmManager
        // delivers right away.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);

        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so a
        // non-null result means a matching one exists; the result is only logged.
        boolean alarmUp = (PendingIntent.getBroadcast(SplashActivity.this, 0,
                new Intent("alarm_manager"),
                PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmUp)
        {
            Log.d("myTag", "Alarm is already active");
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the check repeats after returning from the Play services
        // dialog.
        checkPlayServices();
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // Resolvable problems show Google's dialog with the request code, and unsupported
            // devices close the splash; both cases return false.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean needSmackService() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
