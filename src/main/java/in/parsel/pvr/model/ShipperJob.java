/*
 * Ties a Shipment, Driver and ShipmentStatus together with an int sstatus and a selected flag, and
 * can be built from a JSON string. Equality and hashing use only the shipment id, so jobs for the
 * same shipment collapse into one entry in sets and map keys.
 */
package in.parsel.pvr.model;

import in.parsel.pvr.utils.ModelUtil;

public class ShipperJob {
	
	private Shipment shipment;
	
	private Driver driver;
	
	private ShipmentStatus status;
	
	private int sstatus;
	
	public ShipperJob() {
		
	}
	
	private boolean selected;	

	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	/**
	 * Deserializes a temporary ShipperJob through ModelUtil, then copies its four data fields;
	 * selected is not copied and stays false.
	 */
	public ShipperJob(String json) {
		ShipperJob job = ModelUtil.deserialize(json, ShipperJob.class);
		setShipment(job.getShipment());
		setDriver(job.getDriver());
		setStatus(job.getStatus());
		setSstatus(job.getSstatus());
	}

	public void setShipment(Shipment shipment) {
		this.shipment = shipment;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public void setStatus(ShipmentStatus status) {
		this.status = status;
	}

	public void setSstatus(int sstatus) {
		this.sstatus = sstatus;
	}

	public Shipment getShipment() {
		return shipment;
	}

	public Driver getDriver() {
		return driver;
	}

	public ShipmentStatus getStatus() {
		return status;
	}

	public int getSstatus() {
		return sstatus;
	}

	
	   /**
	    * Needs a non-null shipment on both sides; a null obj fails instanceof and returns false,
	    * and selected, driver and status play no part.
	    */
	   @Override
	    public boolean equals(Object obj){
	        if( ! (obj instanceof ShipperJob) ) return false;
	        ShipperJob s = (ShipperJob)obj;
	        return shipment.getShipmentId() == s.shipment.getShipmentId();
	    }
	    /**
	     * The hash is taken from the shipment id, matching equals. The shipment must be non-null.
	     */
	    @Override
	    public int hashCode(){
	        return String.valueOf(shipment.getShipmentId()).hashCode();
	    }
	

}
