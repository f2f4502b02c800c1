/*
 * Request holder with paging fields index and count, plus an appId and a locality, on top of
 * whatever BaseRequest carries. Each setter stores its argument unchanged and each getter returns
 * it, with no validation. The numbers default to 0 and locality to null.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

//ALL CARRIER
public class ACRequest extends BaseRequest {

    private int index;
    private int count;
    private long appId;
    private String locality;

    public void setIndex(int index){
        this.index= index;
    }

    public void setCount(int count){
        this.count= count;
    }

    public void setAppId(long appId){
        this.appId= appId;
    }

    public void setLocality(String locality){
        this.locality = locality;
    }

    public int getIndex(){
        return index;
    }

    public int getCount(){
        return count;
    }

    public long getAppId(){
        return appId;
    }

    public String getLocality(){
        return locality;
    }
}
