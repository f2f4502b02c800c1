package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

/**
 * Reply to a go-online or go-offline request: the driver's state now, 1 online and 0 offline.
 */
public class ManageOnlineOutput extends BaseOutput {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
