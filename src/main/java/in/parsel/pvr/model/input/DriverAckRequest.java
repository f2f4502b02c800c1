/*
 * Pairs a shipmentId with a state string on top of BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class DriverAckRequest extends BaseRequest {

    private long shipmentId;
    /**
     * Any string is accepted; nothing here limits it to a set of values.
     */
    private String state;


    public void setShipmentId(long shipmentId){
        this.shipmentId= shipmentId;
    }

    public long getShipmentId(){
        return shipmentId;
    }

    public String getState(){
        return state;
    }

    public void setState(String state){
        this.state= state;
    }

}
