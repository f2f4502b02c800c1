/*
 * Has no members of its own; all its state comes from BaseOutput.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

public class UFGResponse extends BaseOutput {
}
