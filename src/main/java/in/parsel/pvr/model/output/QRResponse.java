/*
 * Holds a list of QuantumDriverReport entries on a BaseOutput. The list is stored as given and
 * stays null until setQdrs runs.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.QuantumDriverReport;

import java.util.List;

public class QRResponse extends BaseOutput {

    private List<QuantumDriverReport> qdrs;

    /**
     * @return the qdrs
     */
    public List<QuantumDriverReport> getQdrs() {
        return qdrs;
    }

    /**
     * @param qdrs the qdrs to set
     */
    public void setQdrs(List<QuantumDriverReport> qdrs) {
        this.qdrs = qdrs;
    }
    
}
