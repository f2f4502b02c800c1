package in.parsel.pvr.model;

import in.parsel.pvr.vault.Error;

import java.util.List;

/**
 * Common part of every reply: the response code ("1000" on success), the server's message and
 * the errors that came with a failure.
 */
public class BaseOutput {

    private String responseCode;

    private String responseMessage;

    private List<Error> errors;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }
}
