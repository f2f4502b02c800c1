/*
 * Exception that carries a list of Error codes, each optionally with data, and turns them into
 * user-facing text through MessageUtil. getMessage looks up each code's message, joins the
 * messages with newlines, and replaces the first "%" in the text built so far with that error's
 * data. An Unknown code short-circuits and returns that error's raw data instead. The constructors
 * wrap a single code, a code with data, or a throwable's message into a one-element list.
 */
package in.parsel.pvr.vault;

import in.parsel.pvr.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class AppException extends Exception {

    private static final long serialVersionUID = -8281380243317748227L;
    private List<Error> errors;

    public AppException() {
        errors = new ArrayList<Error>();
    }

    public AppException(List<Error> err) {
        this.errors = err;
    }

    public AppException(Error error) {
        errors = new ArrayList<Error>(1);
        errors.add(error);
    }

    public AppException(Error error, Throwable e) {
        errors = new ArrayList<Error>(1);
        errors.add(error);
    }

    public AppException(String e) {
        this(new Error(e));
    }

    public AppException(String e, String data) {
        this(new Error(e, data));
    }

    public AppException(String e, Throwable data) {
        errors = new ArrayList<Error>(1);
        errors.add(new Error(e, data.getMessage()));
    }

    public AppException(Throwable data) {
        // Delegates to the code-and-throwable constructor, using the Unknown code.
        this(Error.Unknown, data);
    }

    public AppException(String string, Exception e) {
        errors = new ArrayList<Error>(1);
        errors.add(new Error(Error.Unknown, string));
    }

    public List<Error> getErrors() {
        return errors;
    }

    public List<String> getErrCodes() {
        // Collects the codes in list order; hasError scans this list for a match.
        List<String> codes = new ArrayList<String>(errors.size());
        for (Error error : errors) {
            codes.add(error.getCode());
        }
        return codes;
    }

    public boolean hasError(String code) {
        return getErrCodes().contains(code);
    }

    @Override
    public String getMessage() {
        int loop = 0;
        String toReturn = "";

        // Get all messages
        for (Error err : errors) {
            if (err.getCode() == Error.Unknown) {
                return err.getData();
            }

            // A newline goes before every message except the first, so two errors yield
            // "msgA\nmsgB".
            if (loop != 0) {
                toReturn += "\n";
            }
            loop++;
            toReturn += this.getMessage(err.getCode());

            //if data is present then replace the first occurance of % with data
            if (err.getData() != null) {
                String data = err.getData();
                if (data == null) {
                    data = "";
                    toReturn = toReturn.replaceFirst("%", data);
                } else {
                    // quoteReplacement stops "$" or "\" in the data from being read as group
                    // references by replaceFirst.
                    toReturn = toReturn.replaceFirst("%", Matcher.quoteReplacement(data));
                }
            }
        }

        return toReturn;
    }

    public String getMessage(List<Error> errors) {
        // Replaces this exception's own error list before rendering, so later calls see the new
        // list.
        this.errors = errors;
        return this.getMessage();
    }

    public String getMessage(String code) {
        return MessageUtil.getMessage(code);
    }

    @Override
    public String toString() {
        StringBuilder log = new StringBuilder(AppException.class.getName());
        for (Error err : errors) {
            log.append("\n");
            log.append(err.toString());
        }
        return log.toString();
    }
}
