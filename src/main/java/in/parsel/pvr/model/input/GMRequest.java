/*
 * Carries a single driverId, defaulting to 0, without extending BaseRequest.
 */
package in.parsel.pvr.model.input;

public class GMRequest {

    private long driverId;


    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public long getDriverId(){
        return driverId;
    }

}
