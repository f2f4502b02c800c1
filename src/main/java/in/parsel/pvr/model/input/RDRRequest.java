/*
 * Holds a driverId and a date string without extending BaseRequest. The date is stored as given
 * with no parsing.
 */
package in.parsel.pvr.model.input;

public class RDRRequest {

    private long driverId;
    private String date;

    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setDate(String date){
        this.date= date;
    }

    public long getDriverId(){
        return driverId;
    }

    public String getDate(){
        return date;
    }
}
