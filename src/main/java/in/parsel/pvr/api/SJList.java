/*
 * A list of ShipperJob items that also maps each shipment id to the index it was inserted at,
 * whenever an item is added by position.
 */
package in.parsel.pvr.api;

import in.parsel.pvr.model.ShipperJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SJList extends ArrayList<ShipperJob> {

    private Map<Long,Integer> sIds;

    public Map<Long, Integer> getsIds() {
        return sIds;
    }

    public void setsIds(Map<Long, Integer> sIds) {
        this.sIds = sIds;
    }

    @Override
    public void add(int index, ShipperJob element) {
        if(element != null) {
            if (sIds == null) {
                sIds = new HashMap<>();
            }
            // The map isn't adjusted when later inserts shift items, and a repeated shipment id
            // keeps only its latest index.
            sIds.put(element.getShipment().getShipmentId(), index);
        }
        super.add(index, element);
    }
}
