/*
 * Response model with a ShipperJob list and a separate int count. Count is set on its own, so
 * nothing ties it to the list's size.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

public class UJResponse extends BaseOutput {

	private List<ShipperJob> jobs;
	private int count;

	public void setJobs(List<ShipperJob> jobs) {
		this.jobs = jobs;
	}

	public List<ShipperJob> getJobs() {
		return jobs;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

}
