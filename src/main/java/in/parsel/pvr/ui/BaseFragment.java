/*
 * Gives support-library fragments the same helpers as the base activities: after the view is
 * created it runs the prepareControls, subscribeEvents and applyDefaults hooks and registers
 * itself with PVRApplication. Force-logout state is not kept here but read from and written to the
 * host activity when it is one of the three base activity types. Errors become ErrorDialogActivity
 * launches titled by a MessageUtil key. Progress is a CustomProgressDialog activity started and
 * finished through the host. Each resume calls PVRUtil.getUserFromPrefs unless needSmackService
 * returns false.
 */
package in.parsel.pvr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.core.WebServiceTask;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.customcontrolls.CustomProgressDialog;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.MessageUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.vault.VolleyErrorHelper;

@SuppressWarnings("ALL")
public class BaseFragment extends Fragment {

    /**
     * Used on the host activity, so dismissCustomProgress depends on the same value and it must
     * not clash with a code the host uses itself.
     */
    private final int progressDialogRequestCode = 5000;
    private Dialog progressDialog;

    public boolean isForceLogout() {
        // Returns false when the fragment is detached, since a null activity fails every
        // instanceof, or when the host is none of the base activities.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            return baseActivity.isForceLogout();
        }
        else if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            return baseFragmentActivity.isForceLogout();
        }
        else if (activity instanceof BaseAppCompactActivity) {
            BaseAppCompactActivity baseAppCompactActivity = (BaseAppCompactActivity) activity;
            return baseAppCompactActivity.isForceLogout();
        }
        return false;
    }

    public void setForceLogout(boolean isForceLogout) {
        // Does nothing for any other host or when detached.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.setForceLogout(isForceLogout);
        }
        else if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            baseFragmentActivity.setForceLogout(isForceLogout);
        }
        else if (activity instanceof BaseAppCompactActivity) {
            BaseAppCompactActivity baseAppCompactActivity = (BaseAppCompactActivity) activity;
            baseAppCompactActivity.setForceLogout(isForceLogout);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view already exists, so the hooks can look up child views; they run before
        // super.onViewCreated.
        prepareControls();
        subscribeEvents();
        applyDefaults();
        setCurrentFragment();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Needs the fragment to be attached, since getActivity is dereferenced.
     */
    private void setCurrentFragment() {
        ((PVRApplication) getActivity().getApplicationContext()).setCurrentFragment(this);
    }

    protected void checkAndThrow(Exception e, String key) {
        // An AppException keeps the caller's key. A VolleyError is titled by the app_name string
        // used as key. Anything else becomes the generic "PAC.0.0.0" error.
        AppException appEx = null;
        if (e instanceof AppException) {
            appEx = (AppException) e;
        }
        else if (e instanceof VolleyError) {
            this.handleError((VolleyError) e, this.getString(R.string.app_name));
            return;
        }
        else {
            appEx = new AppException(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
        }
        handleError(appEx, key);
    }

    public void convertAndThrow(Exception e, String key) {
        // Non-AppException errors are replaced by the generic "PAC.0.0.0" error; nothing is
        // thrown, the result goes to handleError.
        AppException appEx = null;
        if (e instanceof AppException) {
            appEx = (AppException) e;
        }
        else {
            appEx = new AppException(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
        }
        handleError(appEx, key);
    }

    public void processOutput(ServiceResponse serviceResponse, int requestCode) {

    }

    protected void prepareControls() {
        // Override this method.
    }

    protected void subscribeEvents() {
        // Override this method.
    }

    protected void applyDefaults() {
        // Override this method.
    }


    /**
     * Default true; returning false makes onResume skip loading the user from preferences.
     */
    protected boolean needSmackService() {
        return true;
    }

    protected void handleError(VolleyError e, String key) {
        // Title comes first here: this class's showAlert takes the title before the message, the
        // reverse of the activities' showAlert.
        String errorMsg = VolleyErrorHelper.getMessage(e, getActivity());
        showAlert(getActivity(), MessageUtil.getMessage(key), errorMsg);
    }

    /**
     * For Custom Exception
     *
     * @param e
     * @param key
     */
    protected void handleError(Exception e, String key) {
        AppException appEx;
        if (e instanceof AppException) {
            appEx = (AppException) e;
        }
        else {
            // Other exceptions are wrapped so AppException supplies the message shown as the body.
            appEx = new AppException(e);
        }

        showAlert(getActivity(), MessageUtil.getMessage(key), appEx.getMessage());
    }

    protected void showProgress(boolean show) {
        ((PVRApplication) getActivity().getApplicationContext()).setShowProgress(show);
    }

    /**
     * Launched from the fragment itself with request code 1909, so any result is delivered to this
     * fragment's onActivityResult.
     */
    protected void showAlert(Context context, String title, String message) {
        Intent errInt = new Intent(context, ErrorDialogActivity.class);
        errInt.putExtra("msg", message);
        errInt.putExtra("title", title);
        startActivityForResult(errInt, 1909);
    }

    /**
     * method to invoke instance of Web Service Task
     *
     * @param requestCode
     */
    protected void executeService(int requestCode, Boolean isPostRequest,
                                  ServiceInput requestObject) {
        WebServiceTask wsTask = new WebServiceTask(this, requestCode);
        if (android.os.Build.VERSION.SDK_INT >= 11)
            wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestObject);
        else
            wsTask.execute(requestObject);
    }

    protected Typeface getTypeFace(Font font) {
        return PVRApplication.getTypeFace(font);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showCustomProgress() {
        // Started from the host activity rather than the fragment, with an empty message, so it
        // must be finished through the host with the same code.
        Intent i = new Intent(getActivity(), CustomProgressDialog.class);
        i.putExtra("msg", "");
        getActivity().startActivityForResult(i, progressDialogRequestCode);
    }

    public void dismissCustomProgress() {
        // The null check lets this be called after the fragment has detached without failing.
        if (getActivity() != null)
            getActivity().finishActivity(progressDialogRequestCode);
    }

    protected boolean isNetworkConnected() {
        // Needs an attached fragment, since the host activity is the context passed to
        // Connectivity.
        return Connectivity.isConnectedFast(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!needSmackService()) {
            return;
        }
        PVRUtil.getUserFromPrefs();
    }
}
