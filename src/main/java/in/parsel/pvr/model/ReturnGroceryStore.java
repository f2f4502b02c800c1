/*
 * Extends GroceryStore with a list of ReturnItem entries, stored and returned as the same list
 * reference.
 */
package in.parsel.pvr.model;

import java.util.List;

public class ReturnGroceryStore extends GroceryStore{
	
	private List<ReturnItem> returnLoads;

	public List<ReturnItem> getReturnLoads() {
		return returnLoads;
	}

	public void setReturnLoads(List<ReturnItem> returnLoads) {
		this.returnLoads = returnLoads;
	}

	

}
