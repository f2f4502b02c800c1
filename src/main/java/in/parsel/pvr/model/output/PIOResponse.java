package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;
import java.util.Map;

/**
 * Reports jobs alongside a failed map. Both can be set in one response, and either stays null if
 * skipped.
 */
public class PIOResponse extends BaseOutput {

    private List<ShipperJob> jobs;

    /**
     * Maps String keys to lists of String, with nothing here checking the keys against the jobs.
     */
    private Map<String, List<String>> failed;

    /**
     * @param jobs
     *            the jobs to set
     */
    public void setJobs(List<ShipperJob> jobs) {
        this.jobs = jobs;
    }

    /**
     * @param failed
     *            the failed to set
     */
    public void setFailed(Map<String, List<String>> failed) {
        this.failed = failed;
    }

    /**
     * @return the jobs
     */
    public List<ShipperJob> getJobs() {
        return jobs;
    }

    /**
     * @return the failed
     */
    public Map<String, List<String>> getFailed() {
        return failed;
    }

}
