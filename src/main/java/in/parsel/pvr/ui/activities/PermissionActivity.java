/*
 * Gates entry to the app on runtime permissions after login. applyDefault keeps the login result
 * and the "valid_otp" string passed in the "navigation_info" bundle. Pressing accept checks five
 * permissions and, if any is missing, asks for all five at once, with a snackbar explanation first
 * when the system says location needs one. Once every permission is granted, whether at check time
 * or in the result callback, openApp saves the user, starts the location service and opens
 * LaunchActivity. If a denied permission can no longer be requested, a dialog points the user to
 * the app's settings page.
 */
package in.parsel.pvr.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;

import in.parsel.pvr.R;
import in.parsel.pvr.api.ServiceHelper;
import in.parsel.pvr.model.output.LoginOutput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends BaseAppCompactActivity implements View.OnClickListener
{
    public static final String TAG = "PermissionActivity";
    /**
     * Code used in requesting runtime permissions.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Request code for the Google Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Button btnAccept;
    private Button btnDeny;
    /**
     * The "valid_otp" value from the launching bundle, passed unchanged to saveUserDetails; it
     * stays null when no bundle is present.
     */
    private String valid;
    /**
     * This stays null when the bundle or its "login_input" JSON is missing.
     */
    private LoginOutput loutput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
    }

    @Override
    protected void prepareControls()
    {
        View v = findViewById(R.id.bottomsheet_permission);
        btnAccept = (Button) v.findViewById(R.id.btnAccept);
        btnDeny = (Button) v.findViewById(R.id.btnDeny);
    }

    @Override
    protected void applyDefault()
    {
        Bundle bundle = getIntent().getBundleExtra("navigation_info");
        if (bundle != null)
        {

            // Both keys default to "", so a bundle lacking them leaves loutput null and valid
            // empty.
            String jInp = bundle.getString("login_input", "");
            valid = bundle.getString("valid_otp", "");
            if (!PVRUtil.isEmptyString(jInp))
            {
                loutput = ModelUtil.deserialize(jInp, LoginOutput.class);

            }

        }

    }

    @Override
    protected void subscribeEvents()
    {
        btnDeny.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
    }

    /**
     * Verify that Google Play services is available.
     *
     * @return True if Google Play services is available, otherwise false.
     */
    private boolean checkPlayServices()
    {

        final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int result = instance.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A user-resolvable error shows the system
        // dialog tied to PLAY_SERVICES_RESOLUTION_REQUEST; any other error shows a toast.
        if (result != ConnectionResult.SUCCESS)
        {
            if (instance.isUserResolvableError(result))
            {
                instance.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Toast.makeText(this, "Device not supported", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    private void accessPermission()
    {
        // Runtime permissions only exist from Android M on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            openApp();
            return;
        }
        final int finePerm = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        final int camPerm = checkSelfPermission(Manifest.permission.CAMERA);
        final int readStoragePerm = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        final int writeStoragePerm = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int callPerm = checkSelfPermission(Manifest.permission.CALL_PHONE);
        // The list only decides whether to prompt; requestPermissions asks for all five
        // permissions, including ones already granted.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (finePerm != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (camPerm != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if(readStoragePerm != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(writeStoragePerm != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callPerm != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (!listPermissionsNeeded.isEmpty())
        {
            requestPermissions();
        }
        else
        {
            // Nothing is missing, so the app moves on without a prompt, as the granted branch in
            // onRequestPermissionsResult does.
            openApp();
        }

    }

    /**
     * Saves the user, starts the location service and opens the app.
     */
    private void openApp()
    {
        // This runs from accessPermission and from the granted branch of
        // onRequestPermissionsResult.
        PVRUtil.saveUserDetails(loutput, valid);
        ServiceHelper.startLocationService(this);
        setForceLogout(false);
        NavigationUtil.openActivity(this, LaunchActivity.class, null,"login");
    }

    /**
     * Requests the runtime permissions the app needs.
     */
    private void requestPermissions()
    {
        // Only fine location decides whether the rationale shows; the other four permissions never
        // trigger it.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale)
        {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");

            // LENGTH_INDEFINITE keeps the snackbar on screen, and the request is sent only when
            // its OK action is tapped.
            Snackbar.make(
                    findViewById(R.id.activity_permission),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Request permission
                            ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                                            Manifest.permission.CAMERA},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        }
        else
        {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                            Manifest.permission.CAMERA},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        {
            // An empty permissions array means the request was interrupted, so the user stays here
            // and can press accept again. requestCode is not checked, so any permission result
            // reaching this activity is handled the same way.
            if (permissions.length == 0)
            {
                return;
            }
            boolean allPermissionsGranted = true;
            // An empty grantResults array skips the loop and leaves the flag true, which leads to
            // openApp.
            if (grantResults.length > 0)
            {
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        allPermissionsGranted = false;
                        break;
                    }
                }
            }

            if (!allPermissionsGranted)
            {
                boolean somePermissionsForeverDenied = false;
                // Each permission is sorted three ways. If a rationale is still allowed, it was
                // denied but can be asked again. If no rationale is allowed and it is granted, it
                // is fine. If no rationale is allowed and it is not granted, it is treated as
                // never-ask-again, and only this case sets the flag.
                for (String permission : permissions)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                    {
                        //denied
                        Log.e("denied", permission);
                    }
                    else
                    {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                        {
                            //allowed
                            Log.e("allowed", permission);
                        }
                        else
                        {
                            //set to never ask again
                            Log.e("set to never ask again", permission);
                            somePermissionsForeverDenied = true;
                        }
                    }
                }
                // When every denial can still be asked again, no dialog appears, and the user must
                // press accept to be prompted once more.
                if (somePermissionsForeverDenied)
                {
                    final AlertDialog alert = new AlertDialog.Builder(this)
                            .setTitle("Permissions Required")
                            .setMessage("You have forcefully denied some of the required permissions " +
                                    "for this action. Please open settings, go to permissions and allow them.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // A "package" URI built from this app's package name opens
                                    // this app's details page in system settings.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own
                                    // task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                // Cancel only dismisses the dialog; the screen remains, and accept
                                // can be pressed again.
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .setCancelable(false)
                            .create();
                    // Because the dialog is not cancelable, back and outside taps do not close it;
                    // only its two buttons do.
                    alert.show();
                }
            }
            else
            {
                // This is reached only when every result is granted, or when grantResults is
                // empty.
                openApp();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Accept starts the permission check; clicks with any other id, the deny button's
        // included, take no action here.
        if (v.getId() == R.id.btnAccept)
        {
            accessPermission();
        }
    }
}
