/*
 * Response model pairing an InfiUniqueKey with a String-to-Integer map in returnedErrorMap. Both
 * fields start null and change only through their setters, which store the given references.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.InfiUniqueKey;

import java.util.Map;

public class USKResponse extends BaseOutput {
	private InfiUniqueKey key;
	private Map<String, Integer> returnedErrorMap;

	public InfiUniqueKey getKey() {
		return key;
	}

	public void setKey(InfiUniqueKey key) {
		this.key = key;
	}

	public Map<String, Integer> getReturnedErrorMap() {
		return returnedErrorMap;
	}

	public void setReturnedErrorMap(Map<String, Integer> returnedErrorMap) {
		this.returnedErrorMap = returnedErrorMap;
	}

}
