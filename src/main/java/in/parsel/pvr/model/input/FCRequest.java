/*
 * Holds an appId, a locality and a filterString on top of BaseRequest, each set and read back
 * unchanged.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class FCRequest extends BaseRequest {

    private long appId;
    private String locality;
    /**
     * Null when not set, and no trimming or escaping is applied here.
     */
    private String filterString;

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public long getAppId(){
        return appId;
    }

    public String getFilterString(){
        return filterString;
    }


    public void setAppId(long appId){
        this.appId= appId;
    }

    public void setFilterString(String filterString){
        this.filterString= filterString;
    }
}
