package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ShipperJob;

/**
 * Carries one job, which is null until setJob is called.
 */
public class DriverAckResponse extends BaseOutput {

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
