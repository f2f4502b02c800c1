/*
 * Holds cId, dId and sId, a from and to date pair, a list of DriverSku entries and a key string,
 * without extending BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.DriverSku;

import java.util.List;

public class USKRequest {
	/**
	 * cId and dId are int here, so they only cover values up to Integer.MAX_VALUE, unlike the long
	 * fields of DSKRequest.
	 */
	private int cId;
	private long sId;
	private int dId;
	private String frmDt;
	private String toDt;
    private List<DriverSku> skus;
    private String key;

	public void setcId(int cId) {
		this.cId = cId;
	}

	public void setdId(int dId) {
		this.dId = dId;
	}

	public void setsId(long sId) {
		this.sId = sId;
	}

	public void setFrmDt(String frmDt) {
		this.frmDt = frmDt;
	}

	public void setToDt(String toDt) {
		this.toDt = toDt;
	}

	public void setSkus(List<DriverSku> skus) {
		this.skus = skus;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getcId() {
		return cId;
	}

	public int getdId() {
		return dId;
	}

	public long getsId() {
		return sId;
	}

	public String getFrmDt() {
		return frmDt;
	}

	public String getToDt() {
		return toDt;
	}

	public List<DriverSku> getSkus() {
		return skus;
	}

	public String getKey() {
		return key;
	}
}
