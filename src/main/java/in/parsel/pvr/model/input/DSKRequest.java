/*
 * Holds cId, dId and sId as longs, a from and to date pair as strings, and an optional
 * skuShipmentMap flag. It does not extend BaseRequest.
 */
package in.parsel.pvr.model.input;

public class DSKRequest {
	private long cId;
	private long dId;
	private long sId;
	private String frmDt;
	private String toDt;
    /**
     * A boxed Boolean, so it is null when never set, where a primitive would default to false.
     * Unboxing a null value throws NullPointerException.
     */
    private Boolean skuShipmentMap;

	public long getcId() {
		return cId;
	}

	public void setcId(long cId) {
		this.cId = cId;
	}

	public long getdId() {
		return dId;
	}

	public void setdId(long dId) {
		this.dId = dId;
	}

	public long getsId() {
		return sId;
	}

	public void setsId(long sId) {
		this.sId = sId;
	}

	public String getFrmDt() {
		return frmDt;
	}

	public void setFrmDt(String frmDt) {
		this.frmDt = frmDt;
	}

	public String getToDt() {
		return toDt;
	}

	public void setToDt(String toDt) {
		this.toDt = toDt;
	}

  public void setSkuShipmentMap(Boolean skuShipmentMap){
      this.skuShipmentMap= skuShipmentMap;
  }

  public Boolean getSkuShipmentMap(){
      return skuShipmentMap;
  }
}
