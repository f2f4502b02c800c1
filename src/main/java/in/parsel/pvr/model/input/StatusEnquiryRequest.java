/*
 * Carries only a paysoId string, which is null until set.
 */
package in.parsel.pvr.model.input;

public class StatusEnquiryRequest {
	private String paysoId;

	public String getPaysoId() {
		return paysoId;
	}

	public void setPaysoId(String paysoId) {
		this.paysoId = paysoId;
	}

}
