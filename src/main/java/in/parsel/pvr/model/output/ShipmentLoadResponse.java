/*
 * Response model that adds a single LoadStatus, read and written through a plain getter and
 * setter.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.LoadStatus;

public class ShipmentLoadResponse extends BaseOutput {
	private LoadStatus load;

	public LoadStatus getLoad() {
		return load;
	}

	public void setLoad(LoadStatus load) {
		this.load = load;
	}

}
