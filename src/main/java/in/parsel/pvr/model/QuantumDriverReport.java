/*
 * Holds one report row: driver and manager ids, a date string, and int counts of assigned,
 * delivered, rejected and turned-away work plus the cod, mpos, wallet, paylink and prepaid counts.
 * Each field has a plain setter and getter, and nothing is summed or checked.
 */
package in.parsel.pvr.model;

public class QuantumDriverReport {
	
	private long driverId;

	private long managerId;

	/**
	 * A String, so the date's format is whatever the caller supplies.
	 */
	private String dt;

	private int assigned;

	private int delivered;

	private int rejected;

	private int turnedAway;

	/**
	 * None of these five counts is tied by code to delivered, so their sum need not equal it.
	 */
	private int cod;

	private int mpos;

	private int wallet;

	private int paylink;

	private int prepaid;

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public void setManagerId(long managerId) {
		this.managerId = managerId;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public void setAssigned(int assigned) {
		this.assigned = assigned;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}

	public void setRejected(int rejected) {
		this.rejected = rejected;
	}

	public void setTurnedAway(int turnedAway) {
		this.turnedAway = turnedAway;
	}

	public void setCod(int cod) {
		this.cod = cod;
	}

	public void setMpos(int mpos) {
		this.mpos = mpos;
	}

	public void setWallet(int wallet) {
		this.wallet = wallet;
	}

	public void setPaylink(int paylink) {
		this.paylink = paylink;
	}

	public void setPrepaid(int prepaid) {
		this.prepaid = prepaid;
	}

	public long getDriverId() {
		return driverId;
	}

	public long getManagerId() {
		return managerId;
	}

	public String getDt() {
		return dt;
	}

	public int getAssigned() {
		return assigned;
	}

	public int getDelivered() {
		return delivered;
	}

	public int getRejected() {
		return rejected;
	}

	public int getTurnedAway() {
		return turnedAway;
	}

	public int getCod() {
		return cod;
	}

	public int getMpos() {
		return mpos;
	}

	public int getWallet() {
		return wallet;
	}

	public int getPaylink() {
		return paylink;
	}

	public int getPrepaid() {
		return prepaid;
	}

}
