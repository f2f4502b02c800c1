package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.User;

import java.util.List;

/**
 * Reply to a get-all-carriers request: the carriers as users. The list is null until set.
 */
public class GACResponse extends BaseOutput {

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
