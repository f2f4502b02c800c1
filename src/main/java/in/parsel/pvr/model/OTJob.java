/*
 * Holds a list of ShipperJob objects, storing and returning the given list reference.
 */
package in.parsel.pvr.model;

import java.util.List;

public class OTJob {
	
	private List<ShipperJob> jobs;

	public List<ShipperJob> getJobs() {
		return jobs;
	}

	public void setJobs(List<ShipperJob> jobs) {
		this.jobs = jobs;
	}
	
	

}
