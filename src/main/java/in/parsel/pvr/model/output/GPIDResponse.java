package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

import java.util.List;

/**
 * Holds the paysoIds list, which stays null rather than empty until the setter runs.
 */
public class GPIDResponse extends BaseOutput {

    private List<String> paysoIds;
    

    /**
     * @return the paysoIds
     */
    public List<String> getPaysoIds() {
        return paysoIds;
    }
    
    /**
     * @param paysoIds the paysoIds to set
     */
    public void setPaysoIds(List<String> paysoIds) {
        this.paysoIds = paysoIds;
    }
    
    
}
