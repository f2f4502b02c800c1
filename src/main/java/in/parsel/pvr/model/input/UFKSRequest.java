/*
 * Holds an action string and a map from Long keys to WorkflowDetails on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;
import in.parsel.pvr.model.WorkflowDetails;

import java.util.Map;

public class UFKSRequest extends BaseRequest {
    private String action;
    /**
     * Kept by reference, so getJobDetails returns the same map given to setJobDetails, or null if
     * it was never set.
     */
    private Map<Long, WorkflowDetails> jobDetails;


    public void setJobDetails(Map<Long, WorkflowDetails> jobDetails) {
        this.jobDetails = jobDetails;
    }

    public void setAction(String action){
        this.action= action;
    }

    public Map<Long, WorkflowDetails> getJobDetails(){
        return this.jobDetails;
    }

    public String getAction(){
        return action;
    }
}
