/*
 * Wraps a list of UserPassword carriers on a BaseOutput. The setter keeps the caller's list
 * reference rather than a copy.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.UserPassword;

import java.util.List;

public class FCResponse extends BaseOutput {
    
    private List<UserPassword> carriers;

    public void setCarriers(List<UserPassword> carriers) {
        this.carriers = carriers;
    }

    public List<UserPassword> getCarriers() {
        return carriers;
    }
}
