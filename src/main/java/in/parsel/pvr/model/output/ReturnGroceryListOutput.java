/*
 * Wraps a ReturnGroceryStore list on a BaseOutput. The setter keeps the caller's list reference,
 * so later changes to it show through the getter.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.ReturnGroceryStore;

import java.util.List;

public class ReturnGroceryListOutput extends BaseOutput {

    private List<ReturnGroceryStore> returnGrocerys;

    public List<ReturnGroceryStore> getReturnGrocerys() {
        return returnGrocerys;
    }

    public void setReturnGrocerys(List<ReturnGroceryStore> returnGrocerys) {
        this.returnGrocerys = returnGrocerys;
    }

}
