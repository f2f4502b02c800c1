/*
 * Holds a forced-logout flag for callers to set and read. It opens CustomProgressDialog as a child
 * activity for progress and closes it by its request code, and it gives subclasses an empty
 * processOutput to override.
 */
package in.parsel.pvr.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.ui.customcontrolls.CustomProgressDialog;

/**
 * FragmentActivity counterpart of BaseActivity, for hosts of support-library fragments: forced
 * logout state, the progress screen and the service result hook.
 */
@SuppressWarnings("ALL")
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Request code 0 ties showProgress to dismissProgress: finishActivity closes the child started
     * with this same code.
     */
    private final int progressDialogRequestCode = 0;
    private boolean isForceLogout;

    public boolean isForceLogout() {
        return isForceLogout;
    }

    public void setForceLogout(boolean isForceLogout) {
        this.isForceLogout = isForceLogout;
    }

    public void showProgress(Context context, String message, String title) {
        Intent i = new Intent(this, CustomProgressDialog.class);
        i.putExtra("msg", message);
        startActivityForResult(i, progressDialogRequestCode);
    }

    public void dismissProgress() {
        finishActivity(progressDialogRequestCode);
    }

    /**
     * Does nothing here; subclasses that handle service results override it.
     */
    public void processOutput(ServiceResponse serviceResponse, int requestCode) {

    }
}
