/*
 * Pairs a driverId with a groceryId on top of BaseRequest. Both default to 0 when not set.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class FGRequest extends BaseRequest {

    private long driverId;
    private long groceryId;

    public long getDriverId(){
        return driverId;
    }

    public long getGroceryId(){
        return groceryId;
    }

    public void setDriverId(long driverId){
        this.driverId= driverId;
    }

    public void setGroceryId(long groceryId){
        this.groceryId= groceryId;
    }


}
