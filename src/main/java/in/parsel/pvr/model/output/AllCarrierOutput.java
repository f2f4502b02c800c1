/*
 * Carries a UserPassword carrier list, an int count and a version string on a BaseOutput. Nothing
 * ties the count to the list size, so callers must set both.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.UserPassword;

import java.util.List;

public class AllCarrierOutput extends BaseOutput {

    private List<UserPassword> carriers;
    private int count;
    private String version;


    public void setCarriers(List<UserPassword> carriers) {
        this.carriers = carriers;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<UserPassword> getCarriers() {
        return carriers;
    }

    /**
     * Returns the stored int count widened to long.
     */
    public long getCount() {
        return count;
    }

    public String getVersion() {
        return version;
    }
}
