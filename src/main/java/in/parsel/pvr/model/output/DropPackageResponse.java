package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

import java.util.List;

/**
 * Holds a job list plus last and remaining. All three are set independently, and nothing keeps
 * remaining consistent with the list size.
 */
public class DropPackageResponse extends BaseOutput {

    private List<ShipperJob> jobs;
    /**
     * Reads 0 when setLast is never called.
     */
    private int last;
    private int remaining;
    
    /**
     * @return the remaining
     */
    public int getRemaining() {
        return remaining;
    }
    
    /**
     * @param remaining the remaining to set
     */
    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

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

    /**
     * @return the last
     */
    public int getLast() {
        return last;
    }

    /**
     * @param last
     *            the last to set
     */
    public void setLast(int last) {
        this.last = last;
    }

}
