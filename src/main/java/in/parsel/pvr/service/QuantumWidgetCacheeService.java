/*
 * Uploads cached, completed shipment jobs from three widget caches to a server, one batch at a
 * time. When the device is online, processCachedShipments starts a timer that ticks every minute.
 * Each tick posts its work to the handler, which checks the caches and builds either a Quantum
 * batch or an ecomm batch. The batch is sent on a SaveCacheTask. The static isRunning flag is set
 * before a batch is dispatched and is cleared when the task finishes or cannot start, and ticks
 * skip uploading while it is set. In onPostExecute, accepted jobs are marked with updateJob(id, 1)
 * or removed with deleteJob.
 */
package in.parsel.pvr.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonParseException;

import in.parsel.pvr.cache.AmazonV2Widget;
import in.parsel.pvr.cache.AmazonWidget;
import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.core.ServiceInput;
import in.parsel.pvr.core.ServiceInvoker;
import in.parsel.pvr.core.ServiceResponse;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.WorkflowDetails;
import in.parsel.pvr.model.input.UFKSRequest;
import in.parsel.pvr.model.input.UQRequest;
import in.parsel.pvr.model.output.UFKSResponse;
import in.parsel.pvr.model.output.UQResponse;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.vault.Error;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public class QuantumWidgetCacheeService extends Service {

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Static, so it is shared by every instance of this service. The tick reads it, and
	 * sendToServer and the task write it.
	 */
	static boolean isRunning;
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * service. The timer thread posts each tick here, so cache reads and task launches run on that
	 * thread.
	 */
	final Handler handler = new Handler();
	private String uid;
	public static final String MY_ACTION = "MY_ACTION";
	
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}
	
	public QuantumWidgetCacheeService() {
		super();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every start command reschedules the timer. START_STICKY asks the system to recreate the
		// service after it is killed.
		processCachedShipments();
		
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
		// If the device is offline at start, no timer is scheduled and nothing polls until another
		// start command arrives.
		if(!Connectivity.isConnected(PVRApplication.getAppContext())){
			return;
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// Connectivity is checked again on each tick because it can change
							// between ticks.
							if (!Connectivity.isConnected(PVRApplication.getAppContext())){
								return;
							}
							int qCount = QuantumWidget.getInstance().getShipperJobs().size();
							int a2Count = AmazonV2Widget.getInstance().getShipperJobs().size();
							int aCount = AmazonWidget.getInstance().getCompletedOrders().size();
							// Quantum and AmazonV2 jobs take priority, and the ecomm batch is
							// built only when both of those counts are zero. For example, q=0,
							// a2=2, a=5 chooses the Quantum batch.
							if((qCount > 0 || a2Count > 0) && !isRunning){
								callCacheService(true);
							} else if(aCount > 0 && !isRunning) {
								callCacheService(false);
								
							} else {
								// This branch is also reached when jobs are pending but an upload
								// is still in flight.
								PVRUtil.saveQuantumType(false);
							}
						} catch (RejectedExecutionException e) {

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};

		/**
		 * Timer starts a Sync operations every 1 minute.
		 */
		if (timer != null)
			timer.cancel();
		// The previous timer is cancelled just above, so repeated start commands leave only one
		// timer ticking.
		timer = new Timer("CacheShipment");
		// The delay of 0 makes the first tick run immediately, then every 60,000 ms after that.
		timer.scheduleAtFixedRate(timerTask, 0, 1 * 60 * 1000);

	}

	/*
	 * Method to send shipment updates to server.
	 */
	private void sendToServer(ServiceInput input, int requestCode) {
		isRunning = true;
		try {
			// From API 11 onward, plain execute() runs tasks one after another, so the thread pool
			// executor is named explicitly there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new SaveCacheTask(requestCode).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, input);
			} else {
				new SaveCacheTask(requestCode).execute(input);
			}
		} catch (RejectedExecutionException re) {
			// If the pool rejects the task, the flag is cleared so the next tick can try again.
			isRunning = false;
		}
	}
	
	private void callCacheService(boolean isQuantum){
		isRunning = true;
		try{
			// Request code 1 selects Quantum parsing in onPostExecute and code 3 selects ecomm
			// parsing. Any exception while building the batch clears the flag, so the next tick
			// retries.
			sendToServer(isQuantum ? getQuantumInput() : getEcommInput(), isQuantum ? 1 : 3);
		} catch (Exception ex){
			isRunning = false;
			Log.e("Cache Shipment", "Failed to build cache batch", ex);
		}
	}
	
	private ServiceInput getQuantumInput() {
		ServiceInput input = new ServiceInput();
		input.setMethod(ServiceInput.POST);
		
		input.setUrl("https://live.courier.example/pbb/drivr/updatequantum");
		input.setInput(getQuantumJSON());
		return input;
	}

	
	private String getQuantumJSON() {
		UQRequest quantumRequest = new UQRequest();
		List<ShipperJob> sjList = new ArrayList<ShipperJob>();
		LinkedHashMap<String, String> jobs = QuantumWidget.getInstance().getShipperJobs();
		// AmazonV2 jobs are merged into the Quantum map. When both hold the same key, the AmazonV2
		// value wins.
		jobs.putAll(AmazonV2Widget.getInstance().getShipperJobs());
		for (Map.Entry<String, String> entry : jobs.entrySet()) {
			ShipperJob job = ModelUtil.deserialize(entry.getValue(), ShipperJob.class);
			
			// Only completed QT_FK jobs that have workflow values get AMOUNT_COLLECTED set, and
			// only when a payment type is present.
			if (!PVRUtil.isEmptyString(job.getShipment().getType())
					&& job.getShipment().getType().equalsIgnoreCase("QT_FK")
					&& job.getShipment().getWfDetails() != null
					&& job.getShipment().getWfDetails().getWfValues() != null
					&& job.getStatus().getCompleted() == 1) {
				if (job.getShipment().getTag() != null
						&& !PVRUtil.isEmptyString(job.getShipment().getTag().getPaymentType())) {
					// if payment type is prepay, set "AMOUNT_COLLECTED" to 0
					if (job.getShipment().getTag().getPaymentType().equalsIgnoreCase("prepay"))
						job.getShipment().getWfDetails().getWfValues().put("AMOUNT_COLLECTED", "0");
					else // set it to the Cash collection amount
						job.getShipment().getWfDetails().getWfValues().put("AMOUNT_COLLECTED", String.valueOf(job.getShipment().getCod()));
				} 
			}
			// Every job is added, including those the check above skipped.
			sjList.add(job);
			uid = entry.getKey();
		}
		quantumRequest.setJobs(sjList);
		return ModelUtil.serialize(quantumRequest);
	}
	
	
	/**
	 * ecomm tasks
	 */

	private ServiceInput getEcommInput() {
		ServiceInput input = new ServiceInput();
		input.setMethod(ServiceInput.POST);

		input.setUrl("https://live.courier.example/pbb/drivr/updatefkshipments");
		input.setInput(getEcommJson());
		return input;
	}

	private String getEcommJson() {
		List<ShipperJob> sjlist = AmazonWidget.getInstance().getCompletedOrders();
		Map<Long, WorkflowDetails> jobsMap = new HashMap<Long, WorkflowDetails>();
		// Entries are keyed by shipment id, so if two orders share an id, the later one's workflow
		// details replace the earlier one's.
		for(ShipperJob job : sjlist){
			jobsMap.put(job.getShipment().getShipmentId(), job.getShipment().getWfDetails());
		}
		UFKSRequest ufksRequest = new UFKSRequest();
		ufksRequest.setJobDetails(jobsMap);
		ufksRequest.setAction("CA");
		return ModelUtil.serialize(ufksRequest);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started and cannot be bound.
		return null;
	}

	/**
	 * Sync operation process,its the background Asynctask
	 */
	private class SaveCacheTask extends AsyncTask<ServiceInput, Integer, ServiceResponse> {

		/**
		 * Holds 1 or 3, as chosen in callCacheService.
		 */
		private int requestType;

		public SaveCacheTask(int requestCode) {
			this.requestType = requestCode;
		}

		@Override
		protected void onPreExecute() {
			isRunning = true;
		}

		
		@Override
		protected ServiceResponse doInBackground(ServiceInput... input) {
			isRunning = true;

			// The response starts empty, so the catch blocks below can add errors to it. A method
			// that is neither GET nor POST returns this empty response.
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
				// Error mapping: an unknown host gets its own code, an AppException keeps its own
				// errors, and any other failure gets PAC.0.0.0.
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
			// The flag is cleared before parsing, so even if parsing throws, the next tick can
			// send again.
			isRunning = false;
			try {
				if(requestType == 1) {
					UQResponse quantumResponse = ModelUtil.deserialize(results.getOutput(), UQResponse.class);
					if(quantumResponse.getResponseCode().equals("1000")){
						// Each returned shipment id is marked in both caches because the batch
						// merged them. An id held by only one cache logs Failed for the other.
						for(ShipperJob job : quantumResponse.getJobs()){
							if(QuantumWidget.getInstance().updateJob(job.getShipment().getShipmentId(), 1) > 0) {
								Log.d("Quantum Push to server", "Success");
							} else {
								Log.d("Quantum Push to server", "Failed");	
							}
							if(AmazonV2Widget.getInstance().updateJob(job.getShipment().getShipmentId(), 1) > 0) {
								Log.d("Amazon Push to server", "Success");
							} else {
								Log.d("Amazon Push to server", "Failed");
							}
						}
					} else {
						new AppException(quantumResponse.getErrors());
						List<Error> errors = quantumResponse.getErrors();
						if (errors != null && errors.size() > 0) {
							for(Error error : errors){
								// For errors with these two codes, getData carries the shipment
								// id, and those jobs are marked just as on success.
								if(error.getCode().equalsIgnoreCase("TI.0.3.38") ||
										error.getCode().equalsIgnoreCase("TI.0.3.37")){
									if(QuantumWidget.getInstance().updateJob(Long.parseLong(error.getData()), 1) > 0) {
										Log.d("Quantum Push to server", "Success");
									} else {
										Log.d("Quantum Push to server", "Failed");	
									}
									if(AmazonV2Widget.getInstance().updateJob(Long.parseLong(error.getData()), 1) > 0) {
										Log.d("Amazon Push to server", "Success");
									} else {
										Log.d("Amazon Push to server", "Failed");
									}
								}
							}
						} else {
							// A failure with no error list is thrown and then caught below, so the
							// cached jobs stay and are resent on a later tick.
							throw new AppException(quantumResponse.getErrors());
						}
					}
				} else if(requestType == 3) {
					UFKSResponse ufksResponse = ModelUtil.deserialize(results.getOutput(), UFKSResponse.class);
					if(ufksResponse.getResponseCode().equals("1000")){
						// On success, each returned job is removed, and so is each failed entry
						// whose code is TI.0.2.90.
						if(ufksResponse.getJobs() != null && ufksResponse.getJobs().size() > 0) {
							for(ShipperJob shipperJob : ufksResponse.getJobs()){
								if(AmazonWidget.getInstance().deleteJob(shipperJob.getShipment().getShipmentId()) == 1){
									Log.d("Delete Cache", "Success");
								}
							}
						}
						if(ufksResponse.getFailed() != null && ufksResponse.getFailed().size() > 0){
							for(Error error : ufksResponse.getFailed()){
								if(error.getCode().equalsIgnoreCase("TI.0.2.90")){
									if(AmazonWidget.getInstance().deleteJob(Long.parseLong(error.getData())) == 1){
										Log.d("Delete Cache", "Success");
									}
								}
							}
						}
					} else {
						new AppException(ufksResponse.getErrors());
						List<Error> errors = ufksResponse.getErrors();
						// Errors are scanned only when the first one is TI.0.2.90. For example,
						// [TI.0.2.90 id 7, other id 8] deletes only job 7, while [other,
						// TI.0.2.90] deletes nothing and is thrown.
						if (errors != null && errors.size() > 0 && errors.get(0).getCode().equalsIgnoreCase("TI.0.2.90")) {
							for(Error error : ufksResponse.getErrors()){
								if(error.getCode().equalsIgnoreCase("TI.0.2.90")){
									if(AmazonWidget.getInstance().deleteJob(Long.parseLong(error.getData())) == 1){
										Log.d("Delete Cache", "Success");
									}
								}
							}
						} else {
							throw new AppException(ufksResponse.getErrors());
						}
					}
					
				}
			} catch (Exception e) {
				// Failures are only printed. Undeleted or unmarked jobs remain in the cache for
				// the next tick.
				e.printStackTrace();
			}
		}
	}

}
