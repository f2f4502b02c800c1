/*
 * Holds one state record: a long id, name and code strings, and int delete and complete values,
 * each with a plain setter and getter.
 */
package in.parsel.pvr.model;

public class State {
	
	private long stateId;

	private String name;

	private String code;

	/**
	 * delete and complete are ints rather than booleans, and any value is accepted as given.
	 */
	private int delete;

	private int complete;

	public void setStateId(long stateId) {
		this.stateId = stateId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public long getStateId() {
		return stateId;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public int getDelete() {
		return delete;
	}

	public int getComplete() {
		return complete;
	}

}
