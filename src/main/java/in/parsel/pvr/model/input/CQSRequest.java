/*
 * Carries a coordinate pair, driver and carrier ids, a type, a pincode and a packet count on top
 * of BaseRequest. Every setter stores its argument as given and every getter hands it back.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class CQSRequest extends BaseRequest {

    /**
     * lat and lng default to 0.0 when unset, which is itself a valid coordinate, so a missing
     * position can't be told apart from one at 0,0.
     */
    private double lat;
    private double lng;
    private long driverId;
    private long carrierId;
    private String type;
    private String pincode;
    private int packets;

    public void setLat(double lat){
        this.lat= lat;
    }

    public void setLng(double lng){
        this.lng= lng;
    }

    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setCarrierId(long carrierId){
        this.carrierId= carrierId;
    }

    public void setType(String type){
        this.type= type;
    }

    public void setPincode(String pincode){
        this.pincode= pincode;
    }

    public void setPackets(int packets){
        this.packets= packets;
    }


    public double getLat(){
        return lat;
    }

    public double getLng(){
        return lng;
    }

    public long getDriverId(){
        return driverId;
    }

    public long getCarrierId(){
        return carrierId;
    }

    public String getType(){
        return type;
    }

    public String getPincode(){
        return pincode;
    }

    public int getPackets(){
        return packets;
    }
}
