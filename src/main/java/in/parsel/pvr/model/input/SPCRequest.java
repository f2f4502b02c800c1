/*
 * Pairs a shipmentId with coords held as a single string. It does not extend BaseRequest.
 */
package in.parsel.pvr.model.input;

public class SPCRequest {

    private long shipmentId;
    /**
     * Not parsed here, and null until set.
     */
    private String coords;


    public void setShipmentId(long shipmentId){
        this.shipmentId= shipmentId;
    }

    public void setCoords(String coords){
        this.coords= coords;
    }

    public long getShipmentId(){
        return shipmentId;
    }

    public String getCoords(){
        return coords;
    }
}
