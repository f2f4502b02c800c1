/*
 * Subclasses InfiHistory without adding members, giving Shipment's history list its own element
 * type.
 */
package in.parsel.pvr.model;

public class ShipmentHistory extends InfiHistory {
	

}
