/*
 * Holds a Distributor list beside prepaid and cod counts and a double totalCod. Each setter stores
 * its value unchanged, and no field is computed from another, so the counts need not match the
 * list.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.Distributor;

import java.util.List;

public class DSDResponse extends BaseOutput {

    private List<Distributor> distributors;
    private int prepaidCount;
	private int codCount;
	private double totalCod;
	
	public int getPrepaidCount() {
		return prepaidCount;
	}
	public void setPrepaidCount(int prepaidCount) {
		this.prepaidCount = prepaidCount;
	}
	public int getCodCount() {
		return codCount;
	}
	public void setCodCount(int codCount) {
		this.codCount = codCount;
	}
	public double getTotalCod() {
		return totalCod;
	}
	public void setTotalCod(double totalCod) {
		this.totalCod = totalCod;
	}
	

    
    /**
     * @return the distributors
     */
    public List<Distributor> getDistributors() {
        return distributors;
    }

    
    /**
     * @param distributors
     *            the distributors to set
     */
    public void setDistributors(List<Distributor> distributors) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // through the getter.
        this.distributors = distributors;
    }

}
