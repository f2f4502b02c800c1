package in.parsel.pvr.model;

/**
 * The reply model ServiceInvoker reads an error body into; the same thing as BaseOutput.
 */
public class Output extends BaseOutput {
}
