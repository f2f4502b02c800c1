/*
 * Handles notification button broadcasts for a list of cached ShipperJobs, each intent carrying
 * one job serialized in the shipper_job extra. PREVIOUS_ACTION and NEXT_ACTION re-post the
 * notification for a neighbouring job. END_ACTION moves to a neighbour or cancels, then ends the
 * job through UpdateAmazonStatus. That task stamps times and location in the background, writes
 * the job back to the AmazonWidget cache, and on success reloads the static jobs list that all
 * navigation indexes into.
 */
package in.parsel.pvr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import in.parsel.pvr.cache.AmazonWidget;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.service.AmazonCacheService;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class AmazonReceiver extends BroadcastReceiver {
	/**
	 * Shared across receiver instances; within this class it is reassigned only after a successful
	 * cache write in onPostExecute.
	 */
	public static List<ShipperJob> jobs;
	/**
	 * Per-instance flag that makes endTrip return early while an update started by this same
	 * receiver object is pending.
	 */
	private boolean isRunning;
	private ShipperJob shipperJob;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// A missing extras bundle throws here and the outer catch logs it and drops the
			// broadcast.
			String shipperJob = intent.getExtras().getString("shipper_job");
			ShipperJob job = null;
			job = PVRUtil.isEmptyString(shipperJob) ? null
					: ModelUtil
							.deserialize(shipperJob, ShipperJob.class);
			this.shipperJob = job;

			if (job == null) {
				PVRUtil.cancelAMZnoti();
				return;
			}

			if ("PREVIOUS_ACTION".equals(action)) {
				getPreviousJob(this.shipperJob, false);

			} else if ("NEXT_ACTION".equals(action)) {
				getNextJob(this.shipperJob, false);

			} else if ("END_ACTION".equals(action)) {
				if (jobs == null || jobs.size() == 0) {
					PVRUtil.cancelAMZnoti();

				} else {
					// With one job there is no neighbour, so the notification is cancelled, yet
					// endTrip below still runs. Otherwise the previous job is shown when the ended
					// job is last, else the next one.
					if (jobs.size() == 1) {
						PVRUtil.cancelAMZnoti();

					} else if (isNextOrPreviosu(this.shipperJob))
						getPreviousJob(this.shipperJob, true);
					else
						getNextJob(this.shipperJob, true);

					endTrip(this.shipperJob);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void endTrip(ShipperJob job) {
		try {
			if (PVRUtil.getUserFromPrefs() != null) {
				if (isRunning)
					return;

				try {
					isRunning = true;

					// From API 11 the task goes to the shared thread pool rather than the serial
					// default executor; older releases only have execute.
					if (Build.VERSION.SDK_INT >= 11) {
						new UpdateAmazonStatus().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, job);
					} else {
						new UpdateAmazonStatus().execute(job);
					}
				} catch (RejectedExecutionException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UpdateAmazonStatus extends
			AsyncTask<ShipperJob, Integer, ShipperJob> {

		@Override
		protected void onPreExecute() {
			isRunning = true;
		}
		@Override
		protected ShipperJob doInBackground(ShipperJob... params) {
			try {
				isRunning = true;

				// Stamps completion and end-trip times and the last saved location into the job's
				// workflow map. Coordinates are kept in preferences as raw long bits, hence
				// longBitsToDouble; a missing key decodes to 0.0, giving "0.0,0.0".
				Map wfMap = params[0].getShipment()
						.getWfDetails().getWfValues();

				wfMap.put("COMPLETED_TIME",
						DateUtil.getCurrentDateWithTime());

				wfMap.put("END_TRIP_TIME",
						DateUtil.getCurrentDateWithTime());
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(PVRApplication
								.getAppContext());
				wfMap.put("COMPLETED_LOCATION", ""
						+ Double.longBitsToDouble(settings.getLong(
								"lat", 0))
						+ ","
						+ Double.longBitsToDouble(settings.getLong(
								"lng", 0)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(ShipperJob job) {
			try {
				isRunning = false;

				// A return of -1 from updateJob cancels the notification; any other value reloads
				// jobs with the pending completed entries.
				long retVal = AmazonWidget
						.getInstance()
						.updateJob(
								job.getShipment().getShipmentId(),
								ModelUtil.serialize(job),
								1);
				if (retVal == -1) {
					PVRUtil.cancelAMZnoti();
				} else {
					jobs = AmazonWidget.getInstance()
							.getPendingCompletedJobs();
					// The completed job waits in the cache until AmazonCacheService uploads it.
					if (!PVRUtil.isMyServiceRunning(AmazonCacheService.class))
						PVRApplication.getAppContext().startService(new Intent(
								PVRApplication.getAppContext(), AmazonCacheService.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-posts the notification for the job after the given one. If the given job is last,
	 * get(index + 1) throws IndexOutOfBoundsException, which onReceive's catch prints, leaving the
	 * notification unchanged.
	 */
	private void getNextJob(ShipperJob shipperJob, boolean isEndTrip) {
		if (jobs == null || jobs.size() == 0)
			return;

		ListIterator<ShipperJob> li = jobs.listIterator(jobs.size());
		boolean containsJob = PVRUtil.containsInstance(jobs,
				shipperJob.getClass());
		// indexOf relies on equals. Without a match it returns -1, so nothing is shown. Example: 3
		// jobs, current at 1, shows the job at 2 as 3 of 3; when ending a trip the ended job leaves
		// the list, so it shows as 2 of 2.
		int index = containsJob ? jobs.indexOf(shipperJob) : 0;
		if (index >= 0) {
			PVRUtil.notifyAMZShipment(jobs.get(index + 1), isEndTrip ? jobs
					.size() - 1 : jobs.size(), isEndTrip ? index : index + 1);
		}
	}

	/**
	 * Returns true only when the job is at the last index of a list with two or more entries.
	 * Example: with 3 jobs, index 2 gives true, while 0, 1, -1 or a one-entry list give false.
	 */
	private boolean isNextOrPreviosu(ShipperJob shipperJob) {
		if (jobs == null || jobs.size() == 0)
			return false;

		ListIterator<ShipperJob> li = jobs.listIterator(jobs.size());
		boolean containsJob = PVRUtil.containsInstance(jobs,
				shipperJob.getClass());
		int index = containsJob ? jobs.indexOf(shipperJob) : 0;
		if (index == 0 && jobs.size() > 1) {
			return false;
		}
		else if (index == jobs.size() - 1 && jobs.size() > 1) {
			return true;
		} 
		return false;
			
	}

	/**
	 * Re-posts the notification for the job before the given one, passing index - 1 as the
	 * position. Example: 3 jobs, current at 2, ending a trip: the job at 1 goes out with total 2
	 * and position 1. At index 0, get(-1) throws and onReceive's catch prints it.
	 */
	private void getPreviousJob(ShipperJob shipperJob, boolean isEndTrip) {
		if (jobs == null || jobs.size() == 0)
			return;

		ListIterator<ShipperJob> li = jobs.listIterator(jobs.size());
		boolean containsJob = PVRUtil.containsInstance(jobs,
				shipperJob.getClass());
		int index = containsJob ? jobs.indexOf(shipperJob) : 0;
		if (index >= 0) {
			PVRUtil.notifyAMZShipment(jobs.get(index - 1), isEndTrip ? jobs
					.size() - 1 : jobs.size(), index - 1);
		}
	}
}
