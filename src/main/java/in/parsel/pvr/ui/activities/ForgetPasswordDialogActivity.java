/*
 * Lets a user ask for a password reset by entering a username or email and posting it to the
 * forgot-password endpoint through the base activity's executeService. A click on reset checks
 * that the field is not blank, then sends a ServiceInput that wraps the JSON body. The reply comes
 * back to processOutput under request code 22, which closes the activity on response code "1000"
 * and otherwise reports the server errors through checkAndThrow. prepareControls binds the views
 * that setFont and subscribeEvents use.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.input.ForgotPasswordRequest;
import in.parsel.pvr.model.output.ForgotPasswordResponse;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

public class ForgetPasswordDialogActivity extends BaseAppCompactActivity implements View.OnClickListener {

    private TextView txtFPTitle;
    private TextView txtTitle;
    private EditText txtEmail;
    private Button btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_dialog);
    }

    @Override
    protected void prepareControls() {
        txtEmail = (EditText) findViewById(R.id.txtFPEmail);
        txtFPTitle = (TextView) findViewById(R.id.txtFPTitle);
        btnReset = (Button) findViewById(R.id.btReset);
        txtTitle = (TextView) findViewById(R.id.txtEmailTitle);
    }

    @Override
    protected void subscribeEvents() {
        btnReset.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        setFont();
    }

    private void setFont() {
        txtFPTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtEmail.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        btnReset.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTitle.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btReset:
                processForgetPassword();
                break;
        }
    }

    //Check that the email field is not blank
    public void processForgetPassword(){
       // Blank input stops here with a toast, and no request is sent.
       if(!PVRUtil.isEmptyString(txtEmail.getText().toString())){
           forgetPassword();
       }else{
           Toast.makeText(this,"Field cannot be blank", Toast.LENGTH_LONG).show();
       }
    }

    // Forget password to recover over a email address
    private void forgetPassword(){
        try{
            showProgress(true);
            // Request code 22 is the value processOutput matches to route the reply to
            // processForgotOutput.
            executeService(22, true, getResetInput());
        }catch (Exception e){
            showProgress(false);
            checkAndThrow(e, "Forget Password");
        }
    }

    private ServiceInput getResetInput(){
        ServiceInput input = new ServiceInput();
        input.setInput(getForgetJSON());
        input.setMethod(ServiceInput.POST);
        input.setUrl("https://api.example/pbb/sec/forgotpass");
        return input;
    }

    private String getForgetJSON(){
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        // The field text is sent as the username, although the field is laid out for an email.
        forgotPasswordRequest.setUsername(txtEmail.getText().toString());
        return  ModelUtil.serialize(forgotPasswordRequest);
    }

    @Override
    public  void  processOutput(ServiceResponse output, int reqCode){
        // Only request code 22 is handled; replies under any other code are ignored.
        switch (reqCode){
            case 22:
                try{
                    processForgotOutput(output);
                }catch(Exception e){
                    checkAndThrow(e,"Forget Password");
                }
                break;
        }
    }

    private void processForgotOutput(ServiceResponse output) throws AppException {
        // Progress is hidden before parsing, so the failure path also clears it.
        showProgress(false);

        ForgotPasswordResponse response = ModelUtil.deserialize(output.getOutput(), ForgotPasswordResponse.class);
        // Only "1000" closes the screen; any other code throws an AppException with the server
        // errors, which processOutput catches and reports.
        if(response.getResponseCode().equals("1000")){
            setForceLogout(false);
            finish();
        }else{
            throw new AppException(response.getErrors());
        }
    }

    @Override
    public void onBackPressed(){
        // Back leaves with the same setForceLogout(false) call that a successful reset makes.
        setForceLogout(false);
        finish();
    }
}
