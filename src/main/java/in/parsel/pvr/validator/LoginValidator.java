/*
 * Checks that the email and password are non-empty, recording one error code per blank field. It
 * then throws a single AppException that holds every error recorded.
 */
package in.parsel.pvr.validator;

import in.parsel.pvr.vault.AppException;
import in.parsel.pvr.vault.Error;

public class LoginValidator extends BaseValidator {

    public void validateLogin(String emailId, String password) throws AppException {

        if (isEmpty(emailId)) {
            addError(new Error("PAC.0.1.1"));
        }
        if (isEmpty(password)) {
            addError(new Error("PAC.0.1.2"));
        }
        throwException();
    }
}
