/*
 * Defines a single event kind for location updates.
 */
package in.parsel.pvr.core;

public enum ParselEvent {
	UPDATE_LOCATION,
}
