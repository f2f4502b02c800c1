package in.parsel.pvr.model;

import java.util.List;

/**
 * An Address of a shipment (pick-up or drop point) with the loads to pick up or drop there. The
 * list is null until set.
 */
public class AddressLoad extends Address {

    private List<Load> loads;

    public List<Load> getLoads() {
        return loads;
    }

    public void setLoads(List<Load> loads) {
        this.loads = loads;
    }
}
