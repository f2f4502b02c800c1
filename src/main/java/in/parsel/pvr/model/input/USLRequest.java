package in.parsel.pvr.model.input;

/**
 * Does not extend BaseRequest; carrierId reads 0 when unset.
 */
public class USLRequest {

    private long carrierId;

    public long getCarrierId(){
        return carrierId;
    }

    public void setCarrierId(long carrierId){
        this.carrierId= carrierId;
    }

}
