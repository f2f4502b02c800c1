/*
 * Response model carrying a ShipperJob list plus two int counters, last and remaining. The ints
 * stay zero until set, and nothing here links them to the list.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

public class UpdateShipmentStateOutput extends BaseOutput {
	private List<ShipperJob> jobs;
	private int last;
	private int remaining;

	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}

	public List<ShipperJob> getJobs() {
		return jobs;
	}

	public void setJobs(List<ShipperJob> jobs) {
		this.jobs = jobs;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
	}

}
