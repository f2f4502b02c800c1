/*
 * Provides the AppCompat base for screens, moving setup from onCreate to the first onStart.
 * onCreate only loads the shared message properties. The first onStart keeps the screen on and
 * takes the static partial wake lock. Unless autoLogin is set, it also runs the prepareControls,
 * subscribeEvents and applyDefault hooks and registers the activity with PVRApplication, and the
 * init flag then stops any repeat. Errors are shown by launching ErrorDialogActivity. Every user
 * interaction posts a check that starts the cache and location services through ServiceHelper.
 * onDestroy releases the wake lock only when init is set, matching the single acquire.
 */
package in.parsel.pvr.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import in.parsel.pvr.R;
import in.parsel.pvr.api.ServiceHelper;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.core.WebServiceTask;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.customcontrolls.CustomProgressDialog;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.MessageUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.vault.Error;
import in.parsel.pvr.vault.VolleyErrorHelper;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@SuppressWarnings("ALL")
public class BaseAppCompactActivity extends AppCompatActivity {
    protected Object data;
    /**
     * Read in the first onStart, so it can be set anywhere in the subclass's onCreate; when true
     * the setup hooks and PVRApplication registration are skipped, but the wake lock is still
     * taken.
     */
    protected boolean autoLogin;
    private final int progressDialogRequestCode = 0;
    /**
     * Request code for the ErrorDialogActivity launched by showAlert; progress uses 0.
     */
    private final int errorDialogRequestCode = 1;
    private boolean isForceLogout;

    public boolean isForceLogout() {
        return isForceLogout;
    }

    public void setForceLogout(boolean isForceLogout) {
        this.isForceLogout = isForceLogout;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into the state before the superclass adds its own, so the saved
        // bundle never ends up empty.
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isForceLogout starts true for every new instance.
        isForceLogout = true;
        try {
            initializeMessageUtil(this);
        } catch (Exception e) {
            // A failure while loading messages is reported as an alert titled by the "Login" key
            // instead of aborting creation.
            handleError(e, "Login");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible; the init flag limits setup and the
        // wake lock acquire to the first pass, so returning from another screen does not stack
        // extra holds.
        if (initialized()) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Acquire Wake Lock
        acquireWakeLock(this);
        // Because this runs after the subclass's onCreate has returned, views it set up there
        // already exist when prepareControls runs.
        if (!autoLogin) {
            prepareControls();
            subscribeEvents();
            applyDefault();
            setCurrentActivtity();
        }
        // Set even when autoLogin skipped the hooks, so they are not retried on later starts;
        // onDestroy uses it to decide whether a release is owed.
        init = true;
    }

    /**
     * Loads config/messages.properties into the static MessageUtil.messageProperties only when no
     * activity in the process has done so yet.
     */
    private void initializeMessageUtil(Context context) throws Exception {
        if (null != MessageUtil.messageProperties) {
            return;
        }
        MessageUtil.messageProperties = new Properties();
        InputStream istream = context.getAssets().open(
                "config/messages.properties");
        MessageUtil.messageProperties.load(istream);
        istream.close();
    }

    /**
     * Registers through setCurrentAppCompactActivity, the AppCompat counterpart of the plain base
     * activity's registration.
     */
    private void setCurrentActivtity() {
        ((PVRApplication) getApplicationContext()).setCurrentAppCompactActivity(this);
    }

    /**
     * Uses the framework FragmentManager, so the fragment must be an android.app.Fragment;
     * commitAllowingStateLoss permits the add after state saving, without the change being kept in
     * saved state.
     */
    protected void addMapFragment(int id, Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(id, fragment);
        ft.commitAllowingStateLoss();
    }

    protected Typeface getTypeFace(Font font) {
        return PVRApplication.getTypeFace(font);
    }

    /**
     * method to invoke instance of Web Service Task
     *
     * @param requestCode
     */
    protected void executeService(int requestCode, Boolean isPostRequest,
                                  ServiceInput requestObject) {
        // From SDK 11 the task runs on AsyncTask's thread pool, so requests can overlap instead of
        // queuing on the default serial executor.
        WebServiceTask wsTask = new WebServiceTask(this, requestCode);
        if (android.os.Build.VERSION.SDK_INT >= 11)
            wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestObject);
        else
            wsTask.execute(requestObject);
    }

    protected void showProgress(boolean show) {
        ((PVRApplication) getApplicationContext()).setShowProgress(show);
    }

    public void showProgress(Context context, String message, String title) {
        Intent i = new Intent(this, CustomProgressDialog.class);
        i.putExtra("msg", message);
        // Progress is a separate CustomProgressDialog activity; dismissProgress closes it via the
        // same request code 0.
        startActivityForResult(i, progressDialogRequestCode);
    }

    public void dismissProgress() {
        finishActivity(progressDialogRequestCode);
    }

    protected void openConfirmation(final Context context, String message,
                                    String title, final Object additionalObject) {
        // additionalObject is passed unchanged to whichever confirmation hook matches the pressed
        // button.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        // set title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // set dialog message
        alertDialogBuilder
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                BaseAppCompactActivity.this.onConfirmationOK(additionalObject);
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        BaseAppCompactActivity.this.onConfirmationCancel(additionalObject);
                        // cancel also fires any cancel listener, unlike dismiss on the YES path.
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }

    protected void onConfirmationOK(Object additionalObject) {
        // Override with OK action
    }

    protected void onConfirmationCancel(Object additionalObject) {
        // Override with Cancel action
    }

    protected void showAlert(Context context, String message, String title) {

        // Shows the error in ErrorDialogActivity, passing message and title as the "msg" and
        // "title" extras under errorDialogRequestCode.
        Intent errInt = new Intent(this, ErrorDialogActivity.class);
        errInt.putExtra("msg", message);
        errInt.putExtra("title", title);
        startActivityForResult(errInt,
                errorDialogRequestCode);
    }

    /**
     * For Custom Exception
     *
     * @param e
     * @param key
     */
    protected void handleError(Exception e, String key) {
        // Other exceptions are wrapped in an AppException for its message; key is resolved through
        // MessageUtil into the title.
        AppException appEx = null;
        if (e instanceof AppException) {
            appEx = (AppException) e;
        }
        else {
            appEx = new AppException(e);
        }
        showAlert(this, appEx.getMessage(), MessageUtil.getMessage(key));
    }

    protected void handleError(VolleyError e, String key) {
        String errorMsg = VolleyErrorHelper.getMessage(e, this);
        showAlert(this, errorMsg, MessageUtil.getMessage(key));
    }

    protected void checkAndThrow(Exception e, String key) {
        // An AppException keeps the caller's key. A VolleyError goes to the Volley overload,
        // titled by the app_name string used as key. Anything else becomes the generic "PAC.0.0.0"
        // error.
        AppException appEx = null;
        if (e instanceof AppException) {
            appEx = (AppException) e;
        }
        else if (e instanceof VolleyError) {
            this.handleError((VolleyError) e, this.getString(R.string.app_name));
            return;
        }
        else {
            appEx = new AppException(new Error("PAC.0.0.0"));
        }
        handleError(appEx, key);
    }

    protected List<Error> constructErrors(String errorString) {
        // TypeToken preserves the generic element type; for ["A","B"] the loop yields two Error
        // objects from "A" and "B", in order.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> errorList = (List<String>) ModelUtil.deserializeArray(errorString, type);
        List<Error> errorMsgList = new ArrayList<Error>();
        for (String object : errorList) {
            errorMsgList.add(new Error(object));
        }
        return errorMsgList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected boolean initialized() {
        // True once onStart has completed its one-time setup.
        return init;
    }

    /**
     * Request codes for image picking and camera launches in subclasses.
     */
    protected int RESULT_LOAD_IMAGE = 1;
    protected int START_CAMERA = 2;
    private boolean init = false;

    @Override
    protected void onResume() {
        // The application is notified before the superclass call, the reverse of the plain base
        // activity's order.
        PVRApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        PVRApplication.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Skips the release when the first onStart never completed, for example if the activity is
        // destroyed before starting, since no acquire was made then.
        if (initialized()) {
            releaseWakeLock(this);
        }
        super.onDestroy();
    }

    protected boolean isNetworkConnected() {
        return Connectivity.isConnectedFast(this);
    }

    /**
     * One lock shared by all instances, created lazily; the default reference counting keeps it
     * held until each acquire from onStart has been released in onDestroy.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Acquires a partial wake lock, creating it on first use.
     *
     * @param context The current context.
     */
    private static void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wakelock");
        }
        // Each call adds one hold, which releaseWakeLock drops again.
        wakeLock.acquire();
    }

    private static void releaseWakeLock(Context context) {
        wakeLock.release();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // A Handler created on the main thread is bound to its looper, so checkSocket runs there
        // after the current touch or key dispatch returns rather than inside it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkSocket();
            }
        });
    }

    private void checkSocket() {
        // These start calls are made on every user interaction.
        ServiceHelper.startQuantumCacheService(this);
        ServiceHelper.startLocationService(this);
        // Subclasses that return false from needSmackService skip the connectivity call.
        if (needSmackService()) {
            isNetworkConnected();
        }
    }

    protected void applyDefault() {
        // Override this method.
    }

    /**
     * Defaults to true; override to return false for screens that should skip the check in
     * checkSocket.
     */
    protected boolean needSmackService() {
        return true;
    }

    protected void prepareControls() {
        // Override this method.
    }

    protected void subscribeEvents() {
        // Override this method.
    }

    /**
     * Empty hooks, with the processOutput overload below, for subclasses that handle bitmap or
     * service output.
     */
    public void processOutput(Bitmap bitmap) {

    }

    public void processOutput(ServiceResponse serviceResponse, int requestCode) {

    }
}
