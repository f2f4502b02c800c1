/*
 * A reply that holds only BaseOutput's response code, message and errors.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

public class SOSOutput extends BaseOutput {

}
