/*
 * Splits shipments into four SJList groups, ongoing, pending, completed and turnedAway, and adds a
 * map from long ids to AppState and a droid version string on a BaseOutput. Each group has its own
 * setter, so any group left unset stays null while the others are filled.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.api.SJList;
import in.parsel.pvr.model.AppState;
import in.parsel.pvr.model.BaseOutput;

import java.util.Map;

public class RetrieveShipmentListOutput extends BaseOutput {

    private SJList ongoing;
    private SJList pending;
    private SJList completed;
    private SJList turnedAway;
    /**
     * With Long keys, a lookup with an int boxes to Integer and misses every entry.
     */
    private Map<Long, AppState> appMap;
    private String droidVersion;

    public String getDroidVersion() {
        return droidVersion;
    }

    public void setDroidVersion(String droidVersion) {
        this.droidVersion = droidVersion;
    }

    public SJList getCompleted() {
        return completed;
    }

    public SJList getPending() {
        return pending;
    }

    public SJList getTurnedAway() {
        return turnedAway;
    }

    public Map<Long, AppState> getAppMap() {
        return appMap;
    }

    public void setCompleted(SJList completed) {
        this.completed = completed;
    }

    public void setPending(SJList pending) {
        this.pending = pending;
    }

    public void setTurnedAway(SJList turnedAway) {
        this.turnedAway = turnedAway;
    }

    public void setAppMap(Map<Long, AppState> appMap) {
        this.appMap = appMap;
    }

    public SJList getOngoing() {
        return ongoing;
    }

    public void setOngoing(SJList ongoing) {
        this.ongoing = ongoing;
    }
}
