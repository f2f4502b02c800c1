/*
 * Declares no members, so it carries only what BaseOutput defines.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

public class SocketErrorResponse extends BaseOutput {
}
