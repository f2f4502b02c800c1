/*
 * Plain holder for an amount, a paysoId string, a paysoNetworkId and a driverId, with matching
 * getters and setters and no validation.
 */
package in.parsel.pvr.model.input;

public class CDRequest {

	/**
	 * A double, so fractional amounts are kept but are subject to binary floating-point rounding.
	 */
	private double amount;
	private String paysoId;
	private long paysoNetworkId;
	private long driverId;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getPaysoId() {
		return paysoId;
	}

	public void setPaysoId(String paysoId) {
		this.paysoId = paysoId;
	}

	public long getPaysoNetworkId() {
		return paysoNetworkId;
	}

	public void setPaysoNetworkId(long paysoNetworkId) {
		this.paysoNetworkId = paysoNetworkId;
	}

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

}
