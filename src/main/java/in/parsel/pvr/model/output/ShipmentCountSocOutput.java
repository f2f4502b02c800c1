package in.parsel.pvr.model.output;

/**
 * Unlike the other responses here, it does not extend BaseOutput, so it carries only these four
 * counts.
 */
public class ShipmentCountSocOutput {

	/**
	 * The explicit 0 matches Java's default, so unset counts read 0. These counts use long, unlike
	 * the int counters in DSCResponse.
	 */
	private long assignedShipments = 0;
	private long ongoingShipments = 0;
	private long completedShipments = 0;
	private long turnAwayShipments = 0;


	/**
	 * @return the assignedShipments
	 */
	public long getAssignedShipments() {
		return assignedShipments;
	}

	/**
	 * @param assignedShipments
	 *            the assignedShipments to set
	 */
	public void setAssignedShipments(long assignedShipments) {
		this.assignedShipments = assignedShipments;
	}

	/**
	 * @return the ongoingShipments
	 */
	public long getOngoingShipments() {
		return ongoingShipments;
	}

	/**
	 * @param ongoingShipments
	 *            the ongoingShipments to set
	 */
	public void setOngoingShipments(long ongoingShipments) {
		this.ongoingShipments = ongoingShipments;
	}

	/**
	 * @return the completedShipments
	 */
	public long getCompletedShipments() {
		return completedShipments;
	}

	/**
	 * @param completedShipments
	 *            the completedShipments to set
	 */
	public void setCompletedShipments(long completedShipments) {
		this.completedShipments = completedShipments;
	}

	/**
	 * @return the turnAwayShipments
	 */
	public long getTurnAwayShipments() {
		return turnAwayShipments;
	}

	/**
	 * @param turnAwayShipments
	 *            the turnAwayShipments to set
	 */
	public void setTurnAwayShipments(long turnAwayShipments) {
		this.turnAwayShipments = turnAwayShipments;
	}

}
