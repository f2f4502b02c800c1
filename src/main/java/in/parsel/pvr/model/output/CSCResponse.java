package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

public class CSCResponse extends BaseOutput {

    /**
     * Holds a single job that is null when never set. The getter returns the same object passed to
     * setJob.
     */
    private ShipperJob job;

    /**
     * @return the job
     */
    public ShipperJob getJob() {
        return job;
    }

    /**
     * @param job
     *            the job to set
     */
    public void setJob(ShipperJob job) {
        this.job = job;
    }
}
