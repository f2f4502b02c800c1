/*
 * Carries only an appId, defaulting to 0, alongside whatever BaseRequest provides.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;

public class GACRequest extends BaseRequest {

    private long appId;


    public void setAppId(long appId){
        this.appId= appId;
    }

    public long getAppId(){
        return appId;
    }
}
