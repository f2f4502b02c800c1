/*
 * Callback that passes a ShipperJob and its list position for a reschedule.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

public interface RescheduleButtonListener {
	public void OnRescheduleInteraction(ShipperJob shipperJob, int position);
}
