/*
 * Carries three views of job data together: a plain ShipperJob list, AppState values keyed by
 * Long, and job lists grouped under String keys.
 */
package in.parsel.pvr.model;

import java.util.List;
import java.util.Map;

public class ParcebleList {

	private List<ShipperJob> jobs;
	
	private Map<Long,AppState> appMap;

	/**
	 * Filled only through its setter; nothing here keeps it in step with jobs.
	 */
	private Map<String,List<ShipperJob>> groupJobs;

	public List<ShipperJob> getJobs() {
		return jobs;
	}

	public void setJobs(List<ShipperJob> jobs) {
		this.jobs = jobs;
	}

	public Map<Long, AppState> getAppMap() {
		return appMap;
	}

	public void setAppMap(Map<Long, AppState> appMap) {
		this.appMap = appMap;
	}

	public Map<String, List<ShipperJob>> getGroupJobs() {
		return groupJobs;
	}

	public void setGroupJobs(Map<String, List<ShipperJob>> groupJobs) {
		this.groupJobs = groupJobs;
	}

	
	
	
	
}
