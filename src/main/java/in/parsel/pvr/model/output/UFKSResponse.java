/*
 * Response model holding two lists side by side: ShipperJob entries in jobs and vault Error
 * entries in failed. Both setters store the given list references as they are.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

public class UFKSResponse extends BaseOutput {
	private List<ShipperJob> jobs;
	private List<in.parsel.pvr.vault.Error> failed;

	public void setJobs(List<ShipperJob> jobs) {
		this.jobs = jobs;
	}

	public void setFailed(List<in.parsel.pvr.vault.Error> failed) {
		this.failed = failed;
	}

	public List<ShipperJob> getJobs() {
		return jobs;
	}

	public List<in.parsel.pvr.vault.Error> getFailed() {
		return failed;
	}

}
