/*
 * Serves as a base for plain Activity screens. On creation it loads the shared message properties
 * once per process, keeps the screen on and takes a shared partial wake lock. Unless autoLogin is
 * set, it then runs the prepareControls, subscribeEvents and applyDefault hooks and registers
 * itself with PVRApplication. Errors flow from checkAndThrow or convertAndThrow into handleError
 * and end in showAlert, whose title is looked up by key in MessageUtil. The static wake lock is
 * acquired in each onCreate and released in each onDestroy, so every created instance must also be
 * destroyed for the lock to be let go.
 */
package in.parsel.pvr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.core.WebServiceTask;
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
public class BaseActivity extends Activity {
    protected Object data;
    /**
     * Read in onCreate, so a subclass must set it before calling super.onCreate; when true, the
     * setup hooks and the registration with PVRApplication are skipped.
     */
    protected boolean autoLogin;
    /**
     * Request code shared by showProgress and dismissProgress, so finishActivity closes exactly
     * the progress screen this activity started.
     */
    private final int progressDialogRequestCode = 0;
    /**
     * Set to true on every onCreate; subclasses and BaseFragment read or change it through the
     * accessors below.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while loading messages is reported as an alert titled by the "Login" key
        // rather than aborting creation.
        try {
            initializeMessageUtil(this);
        } catch (Exception e) {
            handleError(e, "Login");
        }
        // Keeps the display on while this window is shown; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Acquire Wake Lock
        acquireWakeLock(this);
        isForceLogout = true;
        if (!autoLogin) {
            prepareControls();
            subscribeEvents();
            applyDefault();
            setCurrentActivtity();
        }
    }

    /**
     * Loads config/messages.properties from the app assets into the static
     * MessageUtil.messageProperties; the null check means only the first activity in the process
     * reads the file and later ones reuse it.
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

    private void setCurrentActivtity() {
        ((PVRApplication) getApplicationContext()).setCurrentActivity(this);
    }

    /**
     * commitAllowingStateLoss lets the add go through even after onSaveInstanceState, at the cost
     * that this change is not kept in the saved instance state.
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
     * For Custom Exception
     *
     * @param e
     * @param key
     */
    public void convertAndThrow(Exception e, String key) {
        // Keeps an AppException as is but replaces any other exception with a generic AppException
        // built from the fixed code "PAC.0.0.0", so the original exception's details are not
        // shown. Nothing is thrown; the result goes to handleError.
        AppException appEx = null;
        if (e instanceof AppException) {
            appEx = (AppException) e;
        }
        else {
            appEx = new AppException(new Error("PAC.0.0.0"));
        }
        handleError(appEx, key);
    }

    /**
     * method to invoke instance of Web Service Task
     *
     * @param requestCode
     */
    protected void executeService(int requestCode, Boolean isPostRequest,
                                  ServiceInput requestObject) {
        // From SDK 11 the task runs on AsyncTask's shared thread pool, so several requests can run
        // at once instead of waiting in the default serial queue; older releases use plain
        // execute.
        WebServiceTask wsTask = new WebServiceTask(this, requestCode);
        if (android.os.Build.VERSION.SDK_INT >= 11)
            wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestObject);
        else
            wsTask.execute(requestObject);
    }

    protected void showProgress(boolean show) {
        ((PVRApplication) getApplicationContext()).setShowProgress(show);
    }

    /**
     * Starts CustomProgressDialog as a separate activity, with the message in the "msg" extra.
     */
    public void showProgress(Context context, String message, String title) {
        Intent i = new Intent(this, CustomProgressDialog.class);
        i.putExtra("msg", message);
        startActivityForResult(i, progressDialogRequestCode);
    }

    public void dismissProgress() {
        // Closes the progress activity started above through the shared request code 0.
        finishActivity(progressDialogRequestCode);
    }

    protected void openConfirmation(final Context context, String message,
                                    String title, final Object additionalObject) {
        // additionalObject is handed unchanged to onConfirmationOK or onConfirmationCancel, so a
        // subclass can tell which item the confirmation was about.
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
                                // The subclass hook runs before the dialog is dismissed.
                                BaseActivity.this.onConfirmationOK(additionalObject);
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        BaseActivity.this.onConfirmationCancel(additionalObject);
                        // cancel, unlike dismiss on the YES path, also fires any cancel listener
                        // set on the dialog.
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

    /**
     * Shows the activity_error_dialog layout in a plain Dialog: Tv1 gets the title, Tv2 the
     * message and Btn1 closes it, all in Helvetica Light.
     */
    protected void showAlert(Context context, String message, String title) {
        final Dialog myDialog = new Dialog(context);
        // The title bar is removed, which must happen before setContentView, so the title passed
        // to setTitle is visible only through Tv1.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.activity_error_dialog);
        myDialog.setTitle(title);
        // Back and outside touches cannot close it; only the button does.
        myDialog.setCancelable(false);
        Button btn = (Button) myDialog.findViewById(R.id.Btn1);
        btn.setTypeface(getTypeFace(Font.HELVETICA_LIGHT));
        TextView msgTxtView = (TextView) myDialog.findViewById(R.id.Tv2);
        msgTxtView.setTypeface(getTypeFace(Font.HELVETICA_LIGHT));
        msgTxtView.setText(message);
        TextView titleTxtView = (TextView) myDialog.findViewById(R.id.Tv1);
        titleTxtView.setTypeface(getTypeFace(Font.HELVETICA_LIGHT));
        titleTxtView.setText(title);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * For Custom Exception
     *
     * @param e
     * @param key
     */
    protected void handleError(Exception e, String key) {
        // Other exceptions are wrapped in an AppException whose message becomes the alert body,
        // while key is resolved through MessageUtil into the title; showAlert here takes the
        // message before the title.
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
        // VolleyErrorHelper turns the network error into display text, which becomes the alert
        // body under the title looked up by key.
        String errorMsg = VolleyErrorHelper.getMessage(e, this);
        showAlert(this, errorMsg, MessageUtil.getMessage(key));
    }

    protected void checkAndThrow(Exception e, String key) {
        // Three routes: an AppException goes to handleError with the caller's key. A VolleyError
        // goes to the Volley overload, titled by the app_name string used as the MessageUtil key
        // instead of key. Anything else becomes the generic "PAC.0.0.0" error.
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
        // The anonymous TypeToken subclass captures List<String>, which a class literal cannot
        // express, so the deserializer knows the element type. For the input ["A","B"] the result
        // is two Error objects built from "A" and "B", in order.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> errorList = (List<String>) ModelUtil.deserializeArray(errorString, type);
        List<Error> errorMsgList = new ArrayList<Error>();
        for (String object : errorList) {
            errorMsgList.add(new Error(object));
        }
        return errorMsgList;
    }

    /**
     * Empty hooks, with the processOutput overload below, for subclasses that handle bitmap or
     * service output.
     */
    public void processOutput(Bitmap bitmap) {

    }

    public void processOutput(ServiceResponse serviceResponse, int requestCode) {

    }

    protected void applyDefault() {
        // Override this method.
    }

    protected void prepareControls() {
        // Override this method.
    }

    protected void subscribeEvents() {
        // Override this method.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes for subclasses that launch image picking or the camera; both differ from the
     * progress code 0.
     */
    protected int RESULT_LOAD_IMAGE = 1;
    protected int START_CAMERA = 2;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to PVRApplication's static activityResumed and activityPaused,
        // each after the superclass call.
        PVRApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PVRApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the keep-screen-on flag and one hold on the shared wake
        // lock.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releaseWakeLock(this);
        super.onDestroy();
    }

    protected boolean isNetworkConnected() {
        // Answers through Connectivity.isConnectedFast, so the result reflects that helper's
        // judgement of a fast connection.
        return Connectivity.isConnectedFast(this);
    }

    /**
     * One lock shared by all instances and subclasses, created lazily. Wake locks are reference
     * counted by default, so the CPU stays awake until every acquire from onCreate has a matching
     * release from onDestroy.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Acquires a partial wake lock, creating it on first use.
     *
     * @param context The current context.
     */
    private static void acquireWakeLock(Context context) {
        // Created from the first context that needs it; later calls reuse the same lock and only
        // add another hold.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wakelock");
        }
        wakeLock.acquire();
    }

    private static void releaseWakeLock(Context context) {
        // Drops one hold; acquireWakeLock must already have run in onCreate, or the static lock
        // would still be null.
        wakeLock.release();
    }

}
