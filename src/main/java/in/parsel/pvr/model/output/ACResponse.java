/*
 * Pairs a list of UserPassword carriers with an int count on a BaseOutput, storing both exactly as
 * given.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.UserPassword;

import java.util.List;

public class ACResponse extends BaseOutput {

	private List<UserPassword> carriers;
    private int count;

	public void setCarriers(List<UserPassword> carriers) {
		this.carriers = carriers;
	}

	public void setCount(int count) {
		this.count = count;
	}

    public List<UserPassword> getCarriers() {
        return carriers;
    }

    /**
     * Widens the stored int to long, while the setter still accepts only int.
     */
    public long getCount() {
        return count;
    }
}
