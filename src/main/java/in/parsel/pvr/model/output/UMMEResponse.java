/*
 * Response model carrying one ShipperJob, read and written through a plain getter and setter.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

public class UMMEResponse extends BaseOutput {

	private ShipperJob job;

	public ShipperJob getJob() {
		return job;
	}

	public void setJob(ShipperJob job) {
		this.job = job;
	}
}
