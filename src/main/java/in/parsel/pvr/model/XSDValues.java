package in.parsel.pvr.model;

import java.util.Map;

/**
 * The workflow values of a state change (distance, amount collected, travel time, location), keyed
 * by name. The map is held by reference.
 */
public class XSDValues {

    private Map<String, String> values;

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }
}
