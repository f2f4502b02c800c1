/*
 * Response model holding a list of ShipperJob entries, stored and returned by reference through
 * getJobs and setJobs.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

public class UQResponse extends BaseOutput {

	private List<ShipperJob> jobs;

	public List<ShipperJob> getJobs() {
		return jobs;
	}

	public void setJobs(List<ShipperJob> jobs) {
		this.jobs = jobs;
	}

}
