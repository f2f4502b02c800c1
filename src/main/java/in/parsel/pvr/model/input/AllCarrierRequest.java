/*
 * Holds the same index, count, appId and locality fields as ACRequest, plus a version string, but
 * does not extend BaseRequest. Values pass through the setters and getters unchanged.
 */
package in.parsel.pvr.model.input;

public class AllCarrierRequest {
    private int index;
    private int count;
    private long appId;
    private String locality;
    /**
     * Null until setVersion is called, and stored as given with no format check.
     */
    private String version;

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

    public void setVersion(String version) {
        this.version = version;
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

    public String getVersion() {
        return version;
    }
}
