/*
 * Periodically uploads completed jobs held in the shared job cache and then removes cache entries
 * based on the server's reply. Each start command runs processCachedShipments, which, if the
 * device is online, replaces any earlier timer with one that fires at once and then every 20
 * minutes. On each tick, if the device is online, the cache holds completed orders and no upload
 * is pending, getSaveJSON gathers shipment workflow details into a map and hands a POST request to
 * SaveCacheTask. The static isRunning flag links these steps: it is raised before the task runs
 * and lowered at the end of onPostExecute.
 */
package in.parsel.pvr.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonParseException;

import in.parsel.pvr.cache.AmazonWidget;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceInvoker;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.WorkflowDetails;
import in.parsel.pvr.model.input.UFKSRequest;
import in.parsel.pvr.model.output.UFKSResponse;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.vault.Error;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public class AmazonCacheService extends Service {
    /**
     * Static, so it is shared by every instance of the service; while it is true the timer tick
     * does not start another upload.
     */
    static boolean isRunning = false;

    private Timer timer;
    private TimerTask timerTask;

    private String uid;

    public static final String MY_ACTION = "MY_ACTION";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processCachedShipments();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and reschedules the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // A stopped service uploads no more.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    private void processCachedShipments() {

        // When the device is offline at start time, no timer is scheduled at all, so uploads begin
        // only on a later start command.
        if (!Connectivity.isConnected(PVRApplication.getAppContext()))
            return;

        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Connectivity is checked again on every tick because it can change in the 20
                    // minutes between runs; any exception in the tick is swallowed so the Timer
                    // thread is not ended by it.
                    if (!Connectivity.isConnected(PVRApplication.getAppContext()))
                        return;
                    if(AmazonWidget.getInstance().getCompletedJobs()==null)
                        return;

                    if (AmazonWidget.getInstance().getCompletedOrders().size() > 0) {
                        // A tick that finds an upload still pending does nothing and waits for the
                        // next period.
                        if (!isRunning) {
                            getSaveJSON();
                        }

                    }
                } catch (Exception e) {};
            }
        };
        // Cancelling the previous timer before creating a new one keeps repeated start commands
        // from stacking several upload schedules.
        if (timer != null)
            timer.cancel();
        timer = new Timer("CacheShipment");
        // upload cached shipments every 20 minutes
        final long delay = 1000L * 60 * 20;
        // The period works out to 1000 * 60 * 20 = 1,200,000 ms, and the zero initial delay makes
        // the first tick run immediately.
        timer.scheduleAtFixedRate(timerTask, 0L, delay);
    }

    private void callTask(ServiceInput serviceInput,int requesttype)
    {
        // Raised here as well as in getSaveJSON and onPreExecute, so the flag is already set
        // before the task is queued.
        isRunning = true;
        try {
            // From API 11 on, the task runs on the shared thread pool through executeOnExecutor;
            // older releases fall back to execute().
            if (Build.VERSION.SDK_INT >= 11)
                new SaveCacheTask(requesttype).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceInput);
            else
                new SaveCacheTask(requesttype).execute(serviceInput);
        }catch (RejectedExecutionException re){}
    }

    /**
     * Wraps the serialized JSON body in a POST request to the shipment-update endpoint.
     */
    private ServiceInput getSaveInput(String jsonInput)
    {
        ServiceInput serviceInput = new ServiceInput();
        serviceInput.setMethod(ServiceInput.POST);
        serviceInput.setUrl("https://live.courier-service.example/pbb/drivr/updatefkshipments");
        serviceInput.setInput(jsonInput);
        return serviceInput;
    }

    /**
     * The shipment-id-to-workflow map becomes the job details of a UFKSRequest with action "CA",
     * which is then serialized.
     */
    private String getEndTripJson(Map<Long, WorkflowDetails> jobDetails)
    {
        UFKSRequest ufksRequest = new UFKSRequest();
        ufksRequest.setJobDetails(jobDetails);
        ufksRequest.setAction("CA");
        return ModelUtil.serialize(ufksRequest);
    }

    /**
     * Skips any job without a shipment and keys each workflow by shipment id, so a later job with
     * the same id replaces the earlier one. Example: jobs with shipment ids 7, 9 and 7 yield two
     * entries, 7 (taken from the third job) and 9.
     */
    private void getSaveJSON() {
        isRunning = true;
        List<ShipperJob> completedjobs = AmazonWidget.getInstance().getCompletedOrders();
        long shipmentid = 0;
        Map<Long, WorkflowDetails> jobdetails = new HashMap<>();
        for(ShipperJob sj : completedjobs) {
            if (sj.getShipment() == null)
                continue;
            shipmentid = sj.getShipment().getShipmentId();
            jobdetails.put(shipmentid, sj.getShipment().getWfDetails());
        }
        callTask(getSaveInput(getEndTripJson(jobdetails)),3);
    }

    /**
     * Sends the POST on a background thread and handles the reply on the main thread; the request
     * type passed to the constructor is kept in requestType.
     */
    private class SaveCacheTask extends AsyncTask<ServiceInput, Integer, ServiceResponse> {
        private int requestType = 0;

        public SaveCacheTask(int requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {

            isRunning = true;
        }



        @Override
        protected ServiceResponse doInBackground(ServiceInput... serviceInputs) {
            isRunning = true;
            ServiceResponse serviceResponse = new ServiceResponse();
            try {
                if (serviceInputs[0].getMethod() == ServiceInput.GET)
                    serviceResponse = ServiceInvoker.invokeGetService(serviceInputs[0].getUrl());

                if (serviceInputs[0].getMethod() == ServiceInput.POST)
                    serviceResponse = ServiceInvoker.invokePostService(serviceInputs[0].getUrl(), serviceInputs[0].getInput(), serviceInputs[0].isLogin());
            } catch (JsonParseException jpe) {
                serviceResponse.getErrors().add(new Error("PAC.0.0.0"));
            } catch (UnknownHostException uhe) {
                serviceResponse.getErrors().add(new Error("PAC.0.0.2"));
            } catch (IOException ioe) {
                serviceResponse.getErrors().add(new Error("PAC.0.0.0"));
            } catch (Exception ex) {
                if (ex instanceof AppException)
                    serviceResponse.setErrors(((AppException) ex).getErrors());
                else
                    serviceResponse.getErrors().add(new Error("PAC.0.0.0"));
            }
            return serviceResponse;
        }

        @Override
        protected void onPostExecute(ServiceResponse response) {
            try
            {
                UFKSResponse updateRes = ModelUtil.deserialize(response.getOutput(),UFKSResponse.class);
                    if(updateRes.getResponseCode().equals("1000")) {
                       if(updateRes.getJobs()!=null && updateRes.getJobs().size()>0)
                       {
                           for(ShipperJob sj : updateRes.getJobs())
                           {
                               if(AmazonWidget.getInstance().deleteJob(sj.getShipment().getShipmentId())==1)
                                   Log.d("Delete Cache", "Success");
                           }
                       }

                        if(updateRes.getFailed()!=null && updateRes.getFailed().size()>0)
                        {
                            for(Error e : updateRes.getFailed())
                            {
                                if(e.getCode().equalsIgnoreCase("TI.0.2.90")) {
                                    if(AmazonWidget.getInstance().deleteJob(Long.parseLong(e.getData()))==1)
                                        Log.d("Delete Cache", "Success");
                                }
                            }

                        }

                    } else {
                        AppException appException = new AppException(updateRes.getErrors());
                        // Example: errors [TI.0.2.90 with data "42", X] delete job 42 only, while
                        // errors [X, TI.0.2.90 with data "42"] throw, so job 42 stays cached.
                        if(updateRes.getErrors()!=null && updateRes.getErrors().size()>0 && updateRes.getErrors().get(0).getCode().equalsIgnoreCase("TI.0.2.90"))
                        {
                            for(Error e:updateRes.getErrors())
                            {
                               if(e.getCode().equalsIgnoreCase("TI.0.2.90")) {
                                    if(AmazonWidget.getInstance().deleteJob(Long.parseLong(e.getData()))==1)
                                        Log.d("Delete Cache", "Success");
                               }
                            }

                        }
                        else
                            throw appException;
                    }

            }
            catch (Exception ex)
            {}
                // Cleared after the try/catch, so a failed parse or delete still lets the next
                // timer tick upload again.
                isRunning = false;
            }
    }
}
