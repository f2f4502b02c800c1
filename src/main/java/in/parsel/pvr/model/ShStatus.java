/*
 * Pairs a flow name string with an int completed value, each set and read directly.
 */
package in.parsel.pvr.model;

public class ShStatus {

	private String flow;

	private int completed;

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public String getFlow() {
		return flow;
	}

	public int getCompleted() {
		return completed;
	}

}
