/*
 * Runs the login screen. prepareControls finds the views, subscribeEvents sends both taps to
 * onClick, and applyDefault sets their font. A Login tap validates the two fields and posts them
 * through executeService, and the reply comes back to processOutput, which alone decides where the
 * driver goes next. A failure at any step reaches checkAndThrow under the "Login" tag with the
 * spinner hidden.
 */
package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.input.LoginRequest;
import in.parsel.pvr.model.output.LoginOutput;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.validator.LoginValidator;
import in.parsel.pvr.vault.AppException;

/**
 * Takes the driver's username and password, logs in with the device headers and, for a driver,
 * hands the reply and the password on to PermissionActivity, which stores them.
 */
public class LoginActivity extends BaseAppCompactActivity implements View.OnClickListener {

    private EditText txtEmail;
    private EditText txtPassword;
    private Button btnLogin;
    private TextView txtForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void prepareControls() {
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
    }

    @Override
    protected void subscribeEvents() {
        btnLogin.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        txtEmail.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtPassword.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnLogin.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtForgotPassword.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.txtForgotPassword:
                setForceLogout(false);
                // Opens the reset dialog on top of this screen, which stays underneath.
                startActivity(new Intent(this, ForgetPasswordDialogActivity.class));
                break;
        }
    }

    /**
     * Nothing is sent while a field is empty; the validator's messages are shown instead.
     */
    private void login() {
        try {
            // The validator throws when a field fails, so the spinner never shows and no request
            // goes out. getLoginInput later reads the same untrimmed text again.
            new LoginValidator().validateLogin(txtEmail.getText().toString(), txtPassword.getText().toString());
            showProgress(true);
            // Request code 1. processOutput does not look at the code, so it treats any reply that
            // arrives as the login reply.
            executeService(1, true, getLoginInput());
        } catch (Exception e) {
            // This also hides the spinner if executeService itself threw after showProgress(true).
            showProgress(false);
            checkAndThrow(e, "Login");
        }
    }

    /**
     * Builds the POST body from the fields as they read at send time, serialized by ModelUtil, and
     * marks the call as a login call with setLogin(true).
     */
    private ServiceInput getLoginInput() {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUsername(txtEmail.getText().toString());
        loginRequest.setPassword(txtPassword.getText().toString());
        ServiceInput input = new ServiceInput();
        input.setInput(ModelUtil.serialize(loginRequest));
        input.setMethod(ServiceInput.POST);
        input.setLogin(true);
        input.setUrl("https://api.example/pbb/sec/login");
        return input;
    }

    @Override
    public void processOutput(ServiceResponse output, int requestCode) {
        // Hidden first so the spinner closes on success, on an error code and on a parse failure
        // alike.
        showProgress(false);
        try {
            LoginOutput loginOutput = ModelUtil.deserialize(output.getOutput(), LoginOutput.class);
            // Any code other than "1000", compared ignoring case, is raised as an AppException
            // carrying the server's errors and lands in the catch below.
            if (!loginOutput.getResponseCode().equalsIgnoreCase("1000")) {
                throw new AppException(loginOutput.getErrors());
            }
            // User type 3 is the only type let through. Any other account that logs in stays on
            // this screen with an alert.
            if (loginOutput.getUser().getUserType() == 3) {
                // The password travels as "valid_otp", which PermissionActivity stores for the
                // next start's login.
                Bundle bundle = new Bundle();
                // The raw reply string is passed on, not the parsed object.
                bundle.putString("login_input", output.getOutput());
                bundle.putString("valid_otp", txtPassword.getText().toString());
                setForceLogout(false);
                NavigationUtil.openActivity(this, PermissionActivity.class, bundle, "login");
            } else {
                showAlert(this, "Credentials does not belong to driver", "NOT DRIVER CREDS");
            }
        } catch (Exception e) {
            checkAndThrow(e, "Login");
        }
    }
}
