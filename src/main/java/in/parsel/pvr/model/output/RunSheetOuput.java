package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

/**
 * Holds a job list only. It is null until setJobs runs, and the stored list is the caller's own.
 */
public class RunSheetOuput extends BaseOutput {

    private List<ShipperJob> jobs;

    /**
     * @return the jobs
     */
    public List<ShipperJob> getJobs() {
        return jobs;
    }

    /**
     * @param jobs
     *            the jobs to set
     */
    public void setJobs(List<ShipperJob> jobs) {
        this.jobs = jobs;
    }
}
