package in.parsel.pvr.core;

import android.os.AsyncTask;

import com.google.gson.JsonParseException;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.ui.BaseActivity;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.BaseFragmentActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.vault.AppException;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Runs one ServiceInvoker call off the UI thread and hands the result to the host that built it.
 * type records which host that is: 1 BaseActivity, 2 BaseFragmentActivity, 3 BaseFragment, 4
 * BaseAppCompactActivity. Only that host's field is set.
 */
public class WebServiceTask extends AsyncTask<ServiceInput, Void, ServiceResponse> {
    private BaseActivity activityContext;
    private BaseFragmentActivity fragmentActivityContext;
    private BaseFragment fragmentContext;
    private BaseAppCompactActivity appCompactActivityContext;
    private int type = 0;

    private int requestCode;

    public WebServiceTask(BaseActivity obj, int requestCode){
        this.activityContext = obj;
        this.requestCode = requestCode;
        this.type = 1;
    }

    public WebServiceTask(BaseAppCompactActivity obj, int requestCode){
        this.appCompactActivityContext = obj;
        this.requestCode = requestCode;
        this.type = 4;
    }

    public WebServiceTask(BaseFragment fobj, int requestCode){
        this.fragmentContext = fobj;
        this.requestCode = requestCode;
        this.type = 3;
    }

    public WebServiceTask(BaseFragmentActivity obj, int requestCode){
        this.fragmentActivityContext = obj;
        this.requestCode = requestCode;
        this.type = 2;
    }

    /**
     * Runs on the UI thread before doInBackground(Params...).
     */
    @Override
    protected void onPreExecute() {
        // Progress appears only when the application flag is on, but onPostExecute dismisses it
        // either way.
        if(((PVRApplication)PVRApplication.getAppContext().getApplicationContext()).getShowProgress()) {
            if (type == 1)
                activityContext.showProgress(activityContext, "LOADING", "");
            else if(type == 2)
                fragmentActivityContext.showProgress(fragmentActivityContext, "LOADING", "");
            else if(type == 3)
                fragmentContext.showCustomProgress();
            else if(type == 4)
                appCompactActivityContext.showProgress(appCompactActivityContext, "LOADING", "");
        }
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute} by the
     * caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected ServiceResponse doInBackground(ServiceInput... params) {
        ServiceInput input = params[0];
        ServiceResponse response = new ServiceResponse();
        try {
            // Method codes are 1 GET, 2 download GET, 3 POST, 4 upload, 5 download POST, 6 DELETE,
            // 7 PUT. Only POST sends the device headers, and only when isLogin() is true.
            if (input.getMethod() == ServiceInput.GET)
                return ServiceInvoker.invokeGetService(input.getUrl());
            else if (input.getMethod() == ServiceInput.GET_DOWNLOAD)
                return ServiceInvoker.invokeDownloadGetService(input.getUrl(), input.getDownloadListener());
            else if (input.getMethod() == ServiceInput.POST)
                return ServiceInvoker.invokePostService(input.getUrl(), input.getInput(), input.isLogin());
            else if (input.getMethod() == ServiceInput.POST_UPLOAD)
                return ServiceInvoker.invokeUploadService(input.getUrl(), input.getFile(), input.getIpMap(), input.getUploadListener());
            else if(input.getMethod() == ServiceInput.POST_DOWNLOAD)
                return ServiceInvoker.invokeDownloadPostService(input.getUrl(), input.getInput(), input.getDownloadListener());
            else if(input.getMethod() == ServiceInput.PUT)
                return ServiceInvoker.invokePutService(input.getUrl(), input.getInput());
            else if(input.getMethod() == ServiceInput.DELETE)
                return ServiceInvoker.invokeDeleteService(input.getUrl());
        } catch (JsonParseException e) {
            // JsonParseException is unchecked, so it must be caught before the generic Exception.
            response.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
        } catch (UnknownHostException e) {
            // UnknownHostException is an IOException, so it must be caught before it or the code
            // does not compile.
            response.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.2"));
        } catch (IOException e) {
            response.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
        } catch (Exception e) {
            // An AppException replaces the whole error list with its own errors.
            if(e instanceof AppException)
                response.setErrors(((AppException) e).getErrors());
            else
                response.getErrors().add(new in.parsel.pvr.vault.Error("PAC.0.0.0"));
        }

        // Every failure ends here. The output becomes a serialized BaseOutput whose response code
        // is the first error's code, and status stays false.
        BaseOutput bo = new BaseOutput();
        bo.setErrors(response.getErrors());
        bo.setResponseCode(response.getErrors().get(0).getCode());
        response.setOutput(ModelUtil.serialize(bo));
        return response;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(ServiceResponse result) {
        // Runs on the UI thread, so the host may update views in processOutput.
        if (type == 1) {
            activityContext.dismissProgress();
            activityContext.processOutput(result, requestCode);
        }
        else if (type == 2) {
            fragmentActivityContext.dismissProgress();
            fragmentActivityContext.processOutput(result, requestCode);
        }
        else if(type == 3){
            fragmentContext.dismissCustomProgress();
            fragmentContext.processOutput(result, requestCode);
        }
        else if(type == 4)
        {
            appCompactActivityContext.dismissProgress();
            appCompactActivityContext.processOutput(result, requestCode);
        }
    }
}
