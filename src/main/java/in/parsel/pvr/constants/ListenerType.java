/*
 * Names three listener kinds; no behavior is attached here.
 */
package in.parsel.pvr.constants;

public enum ListenerType{
		RESCHEDULE,
		VIEWORDER,
		VIEWLOAD
}
