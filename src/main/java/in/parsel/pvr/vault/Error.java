package in.parsel.pvr.vault;

/**
 * One error: a message code looked up through MessageUtil, with optional data that replaces the
 * first "%" of the message. Unknown marks an error whose data is shown as it is.
 */
public class Error {

    public static final String Unknown = "Unknown";

    private String code;

    private String data;

    public Error(String code) {
        this.code = code;
    }

    public Error(String code, String data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return code + (data != null ? ": " + data : "");
    }
}
