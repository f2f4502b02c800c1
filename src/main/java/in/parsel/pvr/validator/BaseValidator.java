/*
 * Base for validators that collect Error objects in a list created on first use and then throw
 * them together as one AppException. Subclasses call addError for each failed check and finish
 * with throwException, which throws only when something was added.
 */
package in.parsel.pvr.validator;

import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.vault.Error;

import java.util.ArrayList;
import java.util.List;

public class BaseValidator {
    private List<Error> errors;

    protected void addError(Error error) {
        if (errors == null) {
            errors = new ArrayList<Error>();
        }
        errors.add(error);
    }

    protected boolean hasErrors() {
        if (errors == null) {
            return false;
        }
        return errors.size() > 0;
    }

    protected void throwException() throws AppException {
        if (hasErrors()) {
            throw new AppException(errors);
        }
    }

    protected boolean isEmpty(String value) {
        return PVRUtil.isEmptyString(value);
    }
}
