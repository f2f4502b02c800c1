package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

public class OTPAccessOutput extends BaseOutput {

    /**
     * A boxed Boolean, so it is null when unset, and unboxing that null throws
     * NullPointerException.
     */
    private Boolean isOTPAccess;

    /**
     * @return the isOTPAccess
     */
    public Boolean getOTPAccess() {
        return isOTPAccess;
    }

    /**
     * @param isOTPAccess the isOTPAccess to set
     */
    public void setOTPAccess(Boolean isOTPAccess) {
        this.isOTPAccess = isOTPAccess;
    }
    
    
    
}
