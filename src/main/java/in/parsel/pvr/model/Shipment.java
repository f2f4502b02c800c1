/*
 * Holds one shipment as a plain data object: ids, address and destination lists, packages and
 * pick-ups, the user and carrier, charges, scheduling values, tag, workflow details, slot and
 * history. Every field has one setter that stores the given value and one getter that returns it,
 * with no checks or derived values. Lists and nested objects are kept by reference, so changes a
 * caller makes to a passed list later show through the getters.
 */
package in.parsel.pvr.model;

import java.util.Date;
import java.util.List;

public class Shipment {

	private long shipmentId;

	private List<AddressLoad> address;

	/**
	 * dest and actualDest share the type of address; nothing here copies one into another, so each
	 * must be set on its own.
	 */
	private List<AddressLoad> dest;

	private List<AddressLoad> actualDest;
	
	private List<Package> packages;

	/**
	 * Uses the same Package type as packages but is a separate list.
	 */
	private List<Package> pickUps;
	
	private User user;

	/**
	 * Both cod and shippingCharge are doubles, so sums of them carry binary floating-point
	 * rounding.
	 */
	private double cod;

	private double shippingCharge;

	private String orderNumber;

	private String orderId;

	/**
	 * express, slotted and durationLimit are ints with no range checks here; what their values
	 * mean is decided by the code that sets them.
	 */
	private int express;

	private int slotted;

	private int durationLimit;

	/**
	 * Dates are Strings here, apart from createdDate, so no parsing or validation happens in this
	 * class.
	 */
	private String deliveryDate;

	private String pickupDate;

	private String uid;

	private String grpId;

	private Date createdDate;
	
	/**
	 * Stored apart from createdDate; setting one never updates the other, so the two can disagree.
	 */
	private String createdDateStr;

	private long clientId;

	/**
	 * Separate from the carrier object's own fields; setCarrier leaves carrierId unchanged, and
	 * the reverse.
	 */
	private long carrierId;

	private User carrier;

	private WorkflowDetails wfDetails;

	/**
	 * The tag carries its own shipmentId, which is not synced with this shipment's.
	 */
	private ShipmentTag tag;

	private List<String> delieveredStates;
	
	private String type;
	
	private int uploaded;
	
	private int returnItems;
	
	/**
	 * A Slot object, distinct from the String slot held in the tag.
	 */
	private Slot slot;
	
	/**
	 * Entries are ShipmentHistory, which adds nothing to InfiHistory.
	 */
	private List<ShipmentHistory> history;
	
	public void setShipmentId(long shipmentId) {
		this.shipmentId = shipmentId;
	}

	public void setAddress(List<AddressLoad> address) {
		this.address = address;
	}

	public void setDest(List<AddressLoad> dest) {
		this.dest = dest;
	}

	public void setActualDest(List<AddressLoad> actualDest) {
		this.actualDest = actualDest;
	}

	public void setPackages(List<Package> packages) {
		this.packages = packages;
	}

	public void setPickUps(List<Package> pickUps) {
		this.pickUps = pickUps;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setCod(double cod) {
		this.cod = cod;
	}

	public void setShippingCharge(double shippingCharge) {
		this.shippingCharge = shippingCharge;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setExpress(int express) {
		this.express = express;
	}

	public void setSlotted(int slotted) {
		this.slotted = slotted;
	}

	public void setDurationLimit(int durationLimit) {
		this.durationLimit = durationLimit;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setPickupDate(String pickupDate) {
		this.pickupDate = pickupDate;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGrpId(String grpId) {
		this.grpId = grpId;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setCreatedDateStr(String createdDateStr) {
		this.createdDateStr = createdDateStr;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}

	public void setCarrier(User carrier) {
		this.carrier = carrier;
	}

	public void setWfDetails(WorkflowDetails wfDetails) {
		this.wfDetails = wfDetails;
	}

	public void setTag(ShipmentTag tag) {
		this.tag = tag;
	}
	
	

	public void setDelieveredStates(List<String> delieveredStates) {
		this.delieveredStates = delieveredStates;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}
	
	

	public void setReturnItems(int returnItems) {
		this.returnItems = returnItems;
	}
	
	

	public void setSlot(Slot slot) {
		this.slot = slot;
	}

	public void setHistory(List<ShipmentHistory> history) {
		this.history = history;
	}

	public long getShipmentId() {
		return shipmentId;
	}

	public List<AddressLoad> getAddress() {
		return address;
	}

	public List<AddressLoad> getDest() {
		return dest;
	}

	public List<AddressLoad> getActualDest() {
		return actualDest;
	}

	public List<Package> getPackages() {
		return packages;
	}

	public List<Package> getPickUps() {
		return pickUps;
	}

	public User getUser() {
		return user;
	}

	public double getCod() {
		return cod;
	}

	public double getShippingCharge() {
		return shippingCharge;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getExpress() {
		return express;
	}

	public int getSlotted() {
		return slotted;
	}

	public int getDurationLimit() {
		return durationLimit;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public String getPickupDate() {
		return pickupDate;
	}

	public String getUid() {
		return uid;
	}

	public String getGrpId() {
		return grpId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getCreatedDateStr() {
		return createdDateStr;
	}

	public long getClientId() {
		return clientId;
	}

	public long getCarrierId() {
		return carrierId;
	}

	public User getCarrier() {
		return carrier;
	}

	public WorkflowDetails getWfDetails() {
		return wfDetails;
	}

	public ShipmentTag getTag() {
		return tag;
	}

	public List<String> getDelieveredStates() {
		return delieveredStates;
	}
	
	public String getType() {
		return type;
	}

	public int getUploaded() {
		return uploaded;
	}

	public int getReturnItems() {
		return returnItems;
	}
	
	

	public Slot getSlot() {
		return slot;
	}
	
	

	public List<ShipmentHistory> getHistory() {
		return history;
	}

}
