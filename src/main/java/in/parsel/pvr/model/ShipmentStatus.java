/*
 * Records a shipment's workflow position as flow and preFlow strings with int completed, expired
 * and cancelled values, all set and read directly.
 */
package in.parsel.pvr.model;

public class ShipmentStatus {

	private long shipmentId;

	private String flow;

	/**
	 * Not updated when flow changes; callers that move to a new flow must set preFlow themselves.
	 */
	private String preFlow;

	private int completed;
	
	private int expired;
	
	private int cancelled;
	
	
	public void setShipmentId(long shipmentId) {
		this.shipmentId = shipmentId;
	}
	
	

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public void setPreFlow(String preFlow) {
		this.preFlow = preFlow;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public void setCancelled(int cancelled) {
		this.cancelled = cancelled;
	}

	public long getShipmentId() {
		return shipmentId;
	}

	public String getFlow() {
		return flow;
	}

	public String getPreFlow() {
		return preFlow;
	}

	public int getCompleted() {
		return completed;
	}

	public int getExpired() {
		return expired;
	}

	public int getCancelled() {
		return cancelled;
	}
	
	

}
