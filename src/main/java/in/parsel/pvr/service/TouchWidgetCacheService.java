/*
 * Uploads cached shipment-state updates from the touch widget cache, one entry per timer tick.
 * When the device is online, a timer ticks every 20 minutes on its own thread. Under a class-wide
 * lock, each tick picks the first completed job, records its key in uid and posts the stored value
 * as the request body. onPostExecute deletes that key when the server reports success or one of
 * three error codes. Otherwise the entry stays for a later tick. The isRunning flag lets only one
 * upload run at a time, which keeps uid matched to the reply being handled.
 */
package in.parsel.pvr.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonParseException;

import in.parsel.pvr.cache.TouchWidget;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceInvoker;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.output.UpdateShipmentStateOutput;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.vault.Error;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public class TouchWidgetCacheService extends Service {

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Volatile because the timer thread and the task callbacks both read and write it.
	 */
	static volatile boolean isRunning;
	/**
	 * Holds the key of the entry being uploaded, so onPostExecute knows which entry to delete.
	 */
	private volatile String uid;
	public static final String MY_ACTION = "MY_ACTION";
	
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}
	
	public TouchWidgetCacheService() {
		super();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		processCachedShipments();
		
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {

		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void processCachedShipments() {
		if(!Connectivity.isConnected(PVRApplication.getAppContext())){
			return;
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {
	
				try {
					if (!Connectivity.isConnected(PVRApplication.getAppContext())){
						return;
					}
					// The lock is on the class, matching the static flag, so the check and the
					// start happen as one step for every instance's timer.
					synchronized (TouchWidgetCacheService.class) {
						if((TouchWidget.getInstance().getCompletedJobs().size() > 0) && !isRunning){
							saveToServer();
						}
					}
				} catch (Exception e) {

				}
			
			}
		};

		/**
		 * Timer starts a Sync operations every 20 minutes.
		 */
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("CacheShipment");
		// The first run is immediate, then one run follows every 1,200,000 ms.
		timer.scheduleAtFixedRate(timerTask, 0, 20 * 60 * 1000);

	}

	/*
	 * Method to send shipment updates to server.
	 */
	private void sendToServer(ServiceInput input) {
		isRunning = true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new SaveCacheTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, input);
			} else {
				new SaveCacheTask().execute(input);
			}
		} catch (RejectedExecutionException re) {
			// If the pool rejects the task, the flag is cleared so the next tick can try again.
			isRunning = false;
		}
	}
	
	private void saveToServer(){
		isRunning = true;
		try{
			String status = null;
			Map<String, String> completedJobs = TouchWidget.getInstance().getCompletedJobs();
			Iterator<Entry<String, String>> itr = completedJobs.entrySet().iterator();
			// The loop sends only the first entry and breaks, so three cached jobs take at least
			// three ticks, about 40 minutes.
			while(itr.hasNext()){
				Entry<String, String> entry = itr.next();
				// uid is set before dispatch so the callback deletes exactly this entry.
				uid = entry.getKey();
				status = entry.getValue();
				sendToServer(getSaveInput(status));
				break;
			}
			
		} catch (Exception ex){
			isRunning = false;
		}
	}

	private ServiceInput getSaveInput(String status) {
		ServiceInput input = new ServiceInput();
		input.setMethod(ServiceInput.POST);
		String url = "https://live.courier.example/pbb/drivr/updateshipmentstate";
		input.setUrl(url);
		// The cached value is already the request body and is posted as is.
		input.setInput(status);
		return input;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class SaveCacheTask extends AsyncTask<ServiceInput, Integer, ServiceResponse> {

		@Override
		protected void onPreExecute() {
			isRunning = true;
		}

		
		@Override
		protected ServiceResponse doInBackground(ServiceInput... input) {
			isRunning = true;

			ServiceResponse response = new ServiceResponse();
			try {
				if (input[0].getMethod() == ServiceInput.GET) {
					response = ServiceInvoker.invokeGetService(input[0]
							.getUrl());
				} else {
					if (input[0].getMethod() == ServiceInput.POST) {
						response = ServiceInvoker.invokePostService(
								input[0].getUrl(), input[0].getInput(),
								input[0].isLogin());
					}
				}
			} catch (JsonParseException jpe) {
				response.getErrors().add(new Error("PAC.0.0.0"));
			} catch (UnknownHostException uhe) {
				response.getErrors()
						.add(new Error("PAC.0.0.2"));
			} catch (IOException io) {
				response.getErrors().add(new Error("PAC.0.0.0"));
			} catch (Exception e) {
				if (e instanceof AppException) {
					response.setErrors(((AppException) e).getErrors());
				} else {
					response.getErrors().add(new Error("PAC.0.0.0"));
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(ServiceResponse results) {
			// uid is read before the flag is cleared, because once the flag is clear a new tick
			// may overwrite uid.
			String uid = TouchWidgetCacheService.this.uid;
			isRunning = false;
			try {
				UpdateShipmentStateOutput output = ModelUtil.deserialize(results.getOutput(),
						UpdateShipmentStateOutput.class);
				if(output.getResponseCode().equals("1000")){
					if(TouchWidget.getInstance().deleteJob(uid) == 1) {							
						Log.d("Delete Cache", "Success");
						}
				} else {
					new AppException(output.getErrors());
					List<Error> errors = output.getErrors();
					// Only the first error's code decides whether the entry is deleted. Any other
					// failure is thrown, printed below and left cached for retry.
					if (errors != null && errors.size() > 0 && (errors.get(0).getCode().equalsIgnoreCase("TI.0.2.75") 
							|| errors.get(0).getCode().equalsIgnoreCase("TI.0.3.38")
							|| errors.get(0).getCode().equalsIgnoreCase("TI.0.3.37"))) {
						if(TouchWidget.getInstance().deleteJob(uid) == 1) {
							Log.d("Delete Cache", "Success");
						}
					} else {
						throw new AppException(output.getErrors());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
