/*
 * Holds driver SKUs alongside a map from string keys to lists of long values. Both are set and
 * read back without copying or checks.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.DriverSku;

import java.util.List;
import java.util.Map;

public class DSKResponse extends BaseOutput {

    /**
     * Each string key maps to a whole list of longs, so one key can gather several entries.
     */
    private Map<String, List<Long>> skuShipmentMap;
    private List<DriverSku> skus;
    
    /**
     * @return the skuShipmentMap
     */
    public Map<String, List<Long>> getSkuShipmentMap() {
        return skuShipmentMap;
    }
    
    /**
     * @param skuShipmentMap the skuShipmentMap to set
     */
    public void setSkuShipmentMap(Map<String, List<Long>> skuShipmentMap) {
        this.skuShipmentMap = skuShipmentMap;
    }

    public void setSkus(List<DriverSku> skus) {
        this.skus = skus;
    }

    public List<DriverSku> getSkus() {
        return skus;
    }
}
