/*
 * Bundles a shipmentId, a receipentNumber and a Pacage object on top of BaseRequest, exposing each
 * through plain accessors.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;
import in.parsel.pvr.model.Pacage;

public class DropPackageInput extends BaseRequest {

    private long shipmentId;
    /**
     * Stored as a string, so leading zeros and other characters are kept as given.
     */
    private String receipentNumber;
    /**
     * Held by reference, and null if never set.
     */
    private Pacage pacage;

    public String getReceipentNumber(){
        return receipentNumber;
    }

    public void setReceipentNumber(String receipentNumber){
        this.receipentNumber= receipentNumber;
    }
    public long getShipmentId(){
        return shipmentId;
    }

    public Pacage getPacage(){
        return pacage;
    }

    public void setShipmentId(long shipmentId){
        this.shipmentId= shipmentId;
    }

    public void setPacage(Pacage pacage){
        this.pacage= pacage;
    }

}
