/*
 * Extends BaseOutput and declares no members of its own.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

public class DriverNotificationOutput extends BaseOutput {

}
