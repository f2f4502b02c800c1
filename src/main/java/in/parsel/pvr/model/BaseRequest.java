/*
 * Request base whose user is taken from PVRUtil.getUserFromPrefs at construction and can be
 * replaced with setUser; also holds shared status strings.
 */
package in.parsel.pvr.model;

import in.parsel.pvr.utils.PVRUtil;

public class BaseRequest {
    private User user = PVRUtil.getUserFromPrefs();
    public static String PE = "pending";
    public static String AS = "assigned";
    public static String ON = "ongoing";
    public static String CP = "completed";
    public static String TA = "ta";

    public BaseRequest() {
    }

    public void setUser(User _user) {
        user = _user;
    }

    public User getUser() {
        return user;
    }
}
