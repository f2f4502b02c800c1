package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

/**
 * Reply to a Jio OTP check: whether the OTP was verified. It can be false with code "1000".
 */
public class JioOTPOutput extends BaseOutput {

    private boolean verified;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
