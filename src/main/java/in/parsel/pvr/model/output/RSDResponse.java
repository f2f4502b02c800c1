/*
 * Gathers a ShipperJob list, an int count, a map from long ids to AppState, an int type and a
 * droid version string on a BaseOutput. Every field is only set and read back, and the count is
 * kept apart from the list size.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.AppState;
import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;
import java.util.Map;

public class RSDResponse extends BaseOutput {

    private List<ShipperJob> jobs;
    private int count;
    /**
     * Keys are Long, so a lookup with an int autoboxes to Integer and finds nothing.
     */
    private Map<Long, AppState> appMap;
    private int type;
    private String droidVersion;

    public List<ShipperJob> getJobs() {
        return jobs;
    }

    public int getCount() {
        return count;
    }

    public Map<Long, AppState> getAppMap() {
        return appMap;
    }

    public int getType() {
        return type;
    }

    public String getDroidVersion() {
        return droidVersion;
    }
    
    public void setJobs(List<ShipperJob> jobs) {
        this.jobs = jobs;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAppMap(Map<Long, AppState> appMap) {
        this.appMap = appMap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDroidVersion(String droidVersion) {
        this.droidVersion = droidVersion;
    }

}
