/*
 * Holds a driver id with two earnings figures, ecom and other, as doubles on a BaseOutput. No
 * total is kept, so a caller must add the two itself.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

public class RDRResponse extends BaseOutput {

	private long driverId;
	private double ecomEarnings;
	private double otherEarnings;
	
	public double getEcomEarnings() {
		return ecomEarnings;
	}

	public void setEcomEarnings(double ecomEarnings) {
		this.ecomEarnings = ecomEarnings;
	}

	public double getOtherEarnings() {
		return otherEarnings;
	}

	public void setOtherEarnings(double otherEarnings) {
		this.otherEarnings = otherEarnings;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public long getDriverId(){
		return driverId;
	}

}
