/*
 * Holds a map from string keys to long values on a BaseOutput. The map is stored by reference and
 * stays null until setShipmentMap is called.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

import java.util.Map;

public class SCSResponse extends BaseOutput {

    private Map<String, Long> shipmentMap;

    /**
     * @param shipmentMap
     *            the shipmentMap to set
     */
    public void setShipmentMap(Map<String, Long> shipmentMap) {
        this.shipmentMap = shipmentMap;
    }

    /**
     * @return the shipmentMap
     */
    public Map<String, Long> getShipmentMap() {
        return shipmentMap;
    }

}
