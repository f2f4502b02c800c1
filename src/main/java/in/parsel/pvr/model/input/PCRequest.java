/*
 * Holds a driverId, an amount and a pincode without extending BaseRequest.
 */
package in.parsel.pvr.model.input;

public class PCRequest {

    private long  driverId;
    /**
     * A long, so fractional values can't be held, unlike the double amount in CDRequest.
     */
    private long amount;
    private String pincode;


    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setAmount(long amount){
        this.amount= amount;
    }

    public void setPincode(String pincode){
        this.pincode= pincode;
    }

    public long getDriverId(){
        return driverId;
    }

    public long getAmount(){
        return amount;
    }

    public String getPincode(){
        return pincode;
    }
}
