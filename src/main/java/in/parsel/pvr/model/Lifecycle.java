/*
 * Holds a flow map from integer keys to lists of State, stored and returned by reference.
 */
package in.parsel.pvr.model;

import java.util.List;
import java.util.Map;

public class Lifecycle {

    private Map<Integer, List<State>> flow;

    public Map<Integer, List<State>> getFlow() {
        return flow;
    }

    public void setFlow(Map<Integer, List<State>> flow) {
        this.flow = flow;
    }
}
