/*
 * Carries one User as manager on a BaseOutput; the field stays null until setManager is called.
 */
package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.User;

public class GMResponse extends BaseOutput {

    private User manager;

    public void setManager(User manager) {
        this.manager = manager;
    }

    public User getManager() {
        return manager;
    }
    
}
