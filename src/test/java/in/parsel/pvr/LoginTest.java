/*
 * Drives the app's account screens end to end under Robolectric, using AppHost's helpers and the
 * stub's JSON data. Each test starts the app, idles past the splash, fills the login fields by id
 * and clicks, then checks either the intent the screen started or the screen that follows. The
 * permission step is finished by hand: the test reads the last permission request, grants or
 * denies it on the shadow application, and calls onRequestPermissionsResult itself. Checks read
 * both the app's stored preferences and counters in the stub's data, so a test also sees what
 * reached the stub.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import in.parsel.pvr.model.output.LoginOutput;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.ForgetPasswordDialogActivity;
import in.parsel.pvr.ui.activities.INetworkAlertActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.LoginActivity;
import in.parsel.pvr.ui.activities.PermissionActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;

/**
 * The account jobs from the app's start: logging in (and what a wrong password or an empty field
 * does), forgot password, the permission screen, the next start with a stored driver, and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHost {

    /**
     * Most tests start here; idling 3000 ms lets the splash get past its wait and open the login
     * screen.
     */
    private LoginActivity loginScreen() throws Exception {
        Activity splash = startApp();
        idleFor(3000);
        return follow(splash, LoginActivity.class);
    }

    /**
     * The cast is unchecked, so field must be the id of an EditText on that screen or a
     * ClassCastException is thrown.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Logs in through the login screen and the permission screen, up to the main screen. */
    static LaunchActivity logIn(String username, String password) throws Exception {
        // MainScreenTest also uses this and builds on the main screen it returns; it asserts
        // nothing itself.
        Activity splash = startApp();
        idleFor(3000);
        LoginActivity login = follow(splash, LoginActivity.class);
        type(login, R.id.txtEmail, username);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        PermissionActivity permissions = follow(login, PermissionActivity.class);
        permissions.findViewById(R.id.btnAccept).performClick();
        // The accept button raises the system request; its permissions and request code are read
        // back so the answer can carry the same values.
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        shadowOf(permissions.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return follow(permissions, LaunchActivity.class);
    }

    @Test
    public void driverLogsInAndIsStoredForTheNextStart() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.txtEmail, "ravi@parsel.in");
        type(login, R.id.txtPassword, "ravi123");
        login.findViewById(R.id.btnLogin).performClick();

        // The login answer reaches the permission screen inside the navigation_info bundle, as
        // JSON under login_input, and is read back with the app's own deserializer.
        Intent toPermissions = nextStarted(login, PermissionActivity.class);
        Bundle info = toPermissions.getBundleExtra("navigation_info");
        LoginOutput output = ModelUtil.deserialize(info.getString("login_input"), LoginOutput.class);
        assertEquals(101, output.getUser().getUserId());
        // The typed password travels under the key valid_otp.
        assertEquals("ravi123", info.getString("valid_otp"));

        PermissionActivity permissions = (PermissionActivity) start(toPermissions);
        permissions.findViewById(R.id.btnAccept).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Nothing is stored yet: the driver is saved only once permissions come back granted, as
        // the checks after the result show.
        assertNull(PVRUtil.getUserFromPrefs());

        shadowOf(permissions.getApplication()).grantPermissions(asked.requestedPermissions);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        nextStarted(permissions, LaunchActivity.class);
        // After the grant the user, password, vehicle and online flag are all in the preferences,
        // which the next start relies on.
        assertEquals("Ravi", PVRUtil.getUserFromPrefs().getFirstName());
        assertEquals("ravi123", PVRUtil.getPasswordFromPrefs());
        assertEquals(1, SharedPreferenceUtil.getVehicleFromPrefs().getVehicleType());
        assertTrue(PVRUtil.getOnlinePrefs());
    }

    @Test
    public void deniedPermissionKeepsTheUserOut() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.txtEmail, "ravi@parsel.in");
        type(login, R.id.txtPassword, "ravi123");
        login.findViewById(R.id.btnLogin).performClick();
        PermissionActivity permissions = follow(login, PermissionActivity.class);
        permissions.findViewById(R.id.btnAccept).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        // PERMISSION_DENIED is -1, so every permission is refused here.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNull(PVRUtil.getUserFromPrefs());
        Intent started;
        // Drains every intent the permission screen started and checks each one against
        // LaunchActivity.
        while ((started = shadowOf(permissions).getNextStartedActivity()) != null) {
            assertNotEquals(LaunchActivity.class.getName(), String.valueOf(started.getComponent()));
        }
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.txtEmail, "ravi@parsel.in");
        type(login, R.id.txtPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The error dialog gets its text through the msg extra.
        Intent error = nextStarted(login, ErrorDialogActivity.class);
        assertEquals("Invalid username or password.", error.getStringExtra("msg"));
    }

    @Test
    public void passwordChangedInTheDataWorks() throws Exception {
        // Row 1 of users is the account logged in below; changing its password in the stub data
        // before the start checks that login passes with the new value.
        stub.data().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("password", "new-secret");
        LoginActivity login = loginScreen();
        type(login, R.id.txtEmail, "asha@parsel.in");
        type(login, R.id.txtPassword, "new-secret");
        login.findViewById(R.id.btnLogin).performClick();
        nextStarted(login, PermissionActivity.class);
    }

    @Test
    public void emptyFieldsShowTheValidatorsMessagesAndSendNothing() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btnLogin).performClick();
        // Both empty fields are reported together in one dialog, the two messages joined by a
        // newline.
        Intent error = shadowOf(login).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Please enter your username.\nPlease enter your password.", error.getStringExtra("msg"));
        // Row 0's login counter staying 0 shows no login request reached the stub.
        assertEquals(0, stub.data().getAsJsonArray("users").get(0).getAsJsonObject().get("login").getAsInt());
    }

    @Test
    public void otherUserTypesAreRefused() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.txtEmail, "meera@parsel.in");
        type(login, R.id.txtPassword, "meera123");
        login.findViewById(R.id.btnLogin).performClick();
        Intent error = nextStarted(login, ErrorDialogActivity.class);
        // A user of another type is turned away, checked through the error dialog's title rather
        // than its message.
        assertEquals("NOT DRIVER CREDS", error.getStringExtra("title"));
    }

    @Test
    public void forgotPasswordPostsTheUsername() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgetPasswordDialogActivity forgot = follow(login, ForgetPasswordDialogActivity.class);
        type(forgot, R.id.txtFPEmail, "asha@parsel.in");
        forgot.findViewById(R.id.btReset).performClick();
        // The dialog finishing marks the reset request as done; after it the stub has counted one
        // reset for row 1.
        waitUntil(forgot::isFinishing);
        assertEquals(1, stub.data().getAsJsonArray("users").get(1).getAsJsonObject().get("resetRequested").getAsInt());

        // Second round: an unknown username gets the stub's error in a dialog, and the reset
        // dialog stays open.
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgetPasswordDialogActivity again = follow(login, ForgetPasswordDialogActivity.class);
        type(again, R.id.txtFPEmail, "nobody@parsel.in");
        again.findViewById(R.id.btReset).performClick();
        assertEquals("No account with that username.", nextStarted(again, ErrorDialogActivity.class).getStringExtra("msg"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void storedDriverIsLoggedInAgainAtStart() throws Exception {
        // Logging in once leaves the driver and password in the preferences.
        logIn("ravi@parsel.in", "ravi123");
        // The counter is put back to 0 so the 1 checked below can only come from the login the
        // restart makes by itself from the stored driver.
        stub.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("login", 0);
        Activity splash = startApp();
        idleFor(3000);
        nextStarted(splash, LaunchActivity.class);
        assertEquals(1, stub.data().getAsJsonArray("users").get(0).getAsJsonObject().get("login").getAsInt());
    }

    @Test
    public void newerServerVersionAsksForAnUpdate() throws Exception {
        logIn("ravi@parsel.in", "ravi123");
        // The start reads droidVersion from the stub data; the update dialog names that version in
        // its message.
        stub.data().addProperty("droidVersion", "1.0.80");
        Activity splash = startApp();
        idleFor(3000);
        Intent dialog = nextStarted(splash, ErrorDialogActivity.class);
        assertEquals("APP NEEDS UPDATE", dialog.getStringExtra("title"));
        assertTrue(dialog.getStringExtra("msg").contains("1.0.80"));
    }

    @Test
    public void offlineStartShowsTheNetworkAlert() throws Exception {
        logIn("ravi@parsel.in", "ravi123");
        // With the network off, the start opens the network alert instead of the main screen.
        setNetwork(false);
        Activity splash = startApp();
        idleFor(3000);
        INetworkAlertActivity alert = follow(splash, INetworkAlertActivity.class);

        // Sign out clears the stored user but leaves the alert open; try again then finishes it
        // with RESULT_OK and a navigation_info bundle for the screen that opened it.
        alert.findViewById(R.id.btSignOut).performClick();
        assertNull(PVRUtil.getUserFromPrefs());
        assertFalse(alert.isFinishing());
        alert.findViewById(R.id.btTryAgain).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        assertNotNull(shadowOf(alert).getResultIntent().getBundleExtra("navigation_info"));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void logoutFromTheDrawerClearsTheUser() throws Exception {
        LaunchActivity main = logIn("ravi@parsel.in", "ravi123");
        // The drawer row is found by its title text, so this depends on the nav_logout string.
        tapDrawerItem(main, main.getString(R.string.nav_logout));
        nextStarted(main, LoginActivity.class);
        // Logout clears the stored user and sets row 0's login counter in the stub back to 0.
        assertNull(PVRUtil.getUserFromPrefs());
        assertEquals(0, stub.data().getAsJsonArray("users").get(0).getAsJsonObject().get("login").getAsInt());
    }
}
