/*
 * Carries the result of one server call from ServiceInvoker: a status flag, the body as text or,
 * for downloads, as raw bytes, and a list of error entries.
 */
package in.parsel.pvr.core;

import java.util.ArrayList;
import java.util.List;

public class ServiceResponse {
    private boolean Status;
    private String Output;
    private byte[] OutputBytes;
    /**
     * Starts as an empty list so errors can be added without a null check; setErrors replaces it.
     */
    private List<in.parsel.pvr.vault.Error> Errors = new ArrayList<>();

    public boolean isStatus() {
        return Status;
    }

    public String getOutput() {
        return Output;
    }

    public byte[] getOutputBytes() {
        return OutputBytes;
    }

    public List<in.parsel.pvr.vault.Error> getErrors() {
        return Errors;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public void setOutput(String output) {
        Output = output;
    }

    public void setOutputBytes(byte[] outputBytes) {
        OutputBytes = outputBytes;
    }

    public void setErrors(List<in.parsel.pvr.vault.Error> errors) {
        Errors = errors;
    }
}
