/*
 * Names a shipment by id with free-text remarks, extending BaseRequest.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class CancelShipmentRequest extends BaseRequest {


    private long shipmentId;
    /**
     * Null until set, and no length or content check is made.
     */
    private String remarks;

    public void setShipmentId(long shipmentId){
        this.shipmentId= shipmentId;
    }

    public void setRemarks(String remarks){
        this.remarks= remarks;
    }

    public long getShipmentId(){
        return shipmentId;
    }

    public String getRemarks(){
        return remarks;
    }
}
