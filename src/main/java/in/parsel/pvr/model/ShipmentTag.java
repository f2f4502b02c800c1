/*
 * Holds extra string and number values for one shipment, such as bill and runsheet ids, schedule
 * details, hub, payment and option strings, and estimates of duration and distance. Each field has
 * a plain setter and getter, with no parsing, validation or link to the Shipment that holds the
 * tag.
 */
package in.parsel.pvr.model;

public class ShipmentTag {
	
	/**
	 * Kept apart from the owning Shipment's shipmentId, so the two match only if callers set both.
	 */
	private long shipmentId;

	private String billNo;

	private String receipentNumber;

	private String runsheetId;

	private String scheduleDate;

	/**
	 * A String, unlike the Slot object on Shipment; neither is derived from the other.
	 */
	private String slot;

	/**
	 * Stored as given; nothing here increments it when scheduleDate changes.
	 */
	private int scheduleCount;

	private String hub;

	private int inCompleteSmsNotify;

	/**
	 * Kept as a plain String and returned unchanged by getOtp.
	 */
	private String otp;

	private String paymentType;

	private String shipmentOption;

	/**
	 * An int, while estimatedDistance is a double; units are not fixed by this class.
	 */
	private int estimatedDuration;

	private double estimatedDistance;

	public void setShipmentId(long shipmentId) {
		this.shipmentId = shipmentId;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setReceipentNumber(String receipentNumber) {
		this.receipentNumber = receipentNumber;
	}

	public void setRunsheetId(String runsheetId) {
		this.runsheetId = runsheetId;
	}

	public void setScheduleDate(String scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}

	public void setScheduleCount(int scheduleCount) {
		this.scheduleCount = scheduleCount;
	}

	public void setHub(String hub) {
		this.hub = hub;
	}

	public void setInCompleteSmsNotify(int inCompleteSmsNotify) {
		this.inCompleteSmsNotify = inCompleteSmsNotify;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setShipmentOption(String shipmentOption) {
		this.shipmentOption = shipmentOption;
	}

	public void setEstimatedDuration(int estimatedDuration) {
		this.estimatedDuration = estimatedDuration;
	}

	public void setEstimatedDistance(double estimatedDistance) {
		this.estimatedDistance = estimatedDistance;
	}

	
	public long getShipmentId() {
		return shipmentId;
	}

	public String getBillNo() {
		return billNo;
	}

	public String getReceipentNumber() {
		return receipentNumber;
	}

	public String getRunsheetId() {
		return runsheetId;
	}

	public String getScheduleDate() {
		return scheduleDate;
	}

	public String getSlot() {
		return slot;
	}

	public int getScheduleCount() {
		return scheduleCount;
	}

	public String getHub() {
		return hub;
	}

	public int getInCompleteSmsNotify() {
		return inCompleteSmsNotify;
	}

	public String getOtp() {
		return otp;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getShipmentOption() {
		return shipmentOption;
	}

	public int getEstimatedDuration() {
		return estimatedDuration;
	}

	public double getEstimatedDistance() {
		return estimatedDistance;
	}
	
	

}
