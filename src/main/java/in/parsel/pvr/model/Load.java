/*
 * Holds one load's values as plain fields: identity, name and type, quantity and price, collection
 * state, and separate counters and time strings for picking, dispatch, return and cancellation. No
 * method computes or checks anything, so every relation between fields, such as a picked count
 * against the quantity, is kept by whoever sets them.
 */
package in.parsel.pvr.model;

public class Load {
	
	private long loadId;

	/**
	 * A double, while the picked, dispatched, return and cancel counts below are ints, so
	 * comparing them widens the int to double.
	 */
	private double quantity;

	private double price;

	/**
	 * Independent of collected; setting that flag does not change the amount, nor the reverse.
	 */
	private double amountCollected;

	private String name;

	private String type;

	/**
	 * The explicit false matches Java's default, and available and selected also start false.
	 */
	private boolean collected = false;

	private boolean available;

	private int pickedQuantity;

	/**
	 * Stored apart from pickedQuantity with no code tying the two; each setter changes only its
	 * own field, so callers must copy between them themselves.
	 */
	private int tmppickedQuantity;

	private int dispatchedQuantity;

	/**
	 * Paired in name with dispatchedQuantity but likewise independent of it.
	 */
	private int tmpdispatchedQuantity;

	private boolean selected;
	
	private int picked;

	/**
	 * Kept as a String, so this class neither parses nor checks its format; the same holds for
	 * dispatchTime and cancelTime.
	 */
	private String pickUpTime;

	private String dispatchTime;

	private int dispatched;
	
	/**
	 * Set directly, not derived from quantity and price; changing either leaves total as it was.
	 */
	private double total;

	private double unitCodePrice;

	private int returnQuantity;

	private String cancelTime;

	private int cancelQuantity;

	
	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public double getUnitCodePrice() {
		return unitCodePrice;
	}


	public void setUnitCodePrice(double unitCodePrice) {
		this.unitCodePrice = unitCodePrice;
	}


	public int getReturnQuantity() {
		return returnQuantity;
	}


	public void setReturnQuantity(int returnQuantity) {
		this.returnQuantity = returnQuantity;
	}


	public boolean isCollected() {
		return collected;
	}


	public void setCollected(boolean collected) {
		this.collected = collected;
	}


	public boolean isAvailable() {
		return available;
	}


	public void setAvailable(boolean available) {
		this.available = available;
	}


	public int getTmppickedQuantity() {
		return tmppickedQuantity;
	}


	public void setTmppickedQuantity(int tmppickedQuantity) {
		this.tmppickedQuantity = tmppickedQuantity;
	}


	public int getTmpdispatchedQuantity() {
		return tmpdispatchedQuantity;
	}


	public void setTmpdispatchedQuantity(int tmpdispatchedQuantity) {
		this.tmpdispatchedQuantity = tmpdispatchedQuantity;
	}


	public String getDispatchTime() {
		return dispatchTime;
	}


	public void setDispatchTime(String dispatchTime) {
		this.dispatchTime = dispatchTime;
	}


	public int getDispatched() {
		return dispatched;
	}


	public void setDispatched(int dispatched) {
		this.dispatched = dispatched;
	}


	public int getPickedQuantity() {
		return pickedQuantity;
	}


	public void setPickedQuantity(int pickedQuantity) {
		this.pickedQuantity = pickedQuantity;
	}


	public int getDispatchedQuantity() {
		return dispatchedQuantity;
	}


	public void setDispatchedQuantity(int dispatchedQuantity) {
		this.dispatchedQuantity = dispatchedQuantity;
	}


	public double getAmountCollected() {
		return amountCollected;
	}


	public void setAmountCollected(double amountCollected) {
		this.amountCollected = amountCollected;
	}


	public void setCancelQuantity(int cancelQuantity) {
		this.cancelQuantity = cancelQuantity;
		
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;

	}
	
	public int getCancelQuantity() {
		return this.cancelQuantity;
		
	}

	public String getCancelTime() {
		return this.cancelTime;

	}

	
	public long getLoadId() {
		return loadId;
	}


	public void setLoadId(long loadId) {
		this.loadId = loadId;
	}


	public double getQuantity() {
		return quantity;
	}


	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}


	public double getPrice() {
		return price;
	}


	public void setPrice(double price) {
		this.price = price;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public int getPicked() {
		return picked;
	}


	public void setPicked(int picked) {
		this.picked = picked;
	}


	public String getPickUpTime() {
		return pickUpTime;
	}


	public void setPickUpTime(String pickUpTime) {
		this.pickUpTime = pickUpTime;
	}


	public double getTotal() {
		return total;
	}


	public void setTotal(double total) {
		this.total = total;
	}

}
