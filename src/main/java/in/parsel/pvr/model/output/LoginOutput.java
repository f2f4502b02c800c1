package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.User;
import in.parsel.pvr.model.Vehicle;

/**
 * Reply to a login: the logged-in user, the driver's vehicle and the app version the server
 * expects, and the version of the carrier list it holds. It holds no password.
 */
public class LoginOutput extends BaseOutput {

    private User user;
    private Vehicle vehicle;
    private String droidVersion;
    private String carrierVersion;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public String getDroidVersion() {
        return droidVersion;
    }

    public void setDroidVersion(String droidVersion) {
        this.droidVersion = droidVersion;
    }

    public String getCarrierVersion() {
        return carrierVersion;
    }

    public void setCarrierVersion(String carrierVersion) {
        this.carrierVersion = carrierVersion;
    }
}
