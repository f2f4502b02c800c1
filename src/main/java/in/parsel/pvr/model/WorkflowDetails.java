/*
 * Holds an eta string and a map of string workflow values; the map is stored and returned by
 * reference.
 */
package in.parsel.pvr.model;

import java.util.Map;

public class WorkflowDetails {

	private String eta;

	private Map<String,String> wfValues;

	public void setEta(String eta) {
		this.eta = eta;
	}

	public void setWfValues(Map<String, String> wfValues) {
		this.wfValues = wfValues;
	}

	public String getEta() {
		return eta;
	}

	public Map<String, String> getWfValues() {
		return wfValues;
	}
	
}
