/*
 * Holds a boxed Boolean flag, so getValidOTP returns null until setValidOTP is called.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

public class ValidOTPOutput extends BaseOutput {
	private Boolean isValidOTP;

	public Boolean getValidOTP() {
		return isValidOTP;
	}

	public void setValidOTP(Boolean isValidOTP) {
		this.isValidOTP = isValidOTP;
	}	
}
