package in.parsel.pvr.model;

/**
 * The driver's vehicle, kept in preferences after login. vehicleType 1 is a bike, 2 a mini and 3 a
 * truck; the maps pick their marker icon from it.
 */
public class Vehicle {

    private int vehicleType;

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }
}
