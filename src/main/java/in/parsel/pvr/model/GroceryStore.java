/*
 * Holds one grocery store record: id, name, address, coordinates, pincode, route, codes, type,
 * contact person and phone, and start and end time strings. Fields are set and read through plain
 * accessors with no validation.
 */
package in.parsel.pvr.model;

public class GroceryStore {

    /**
     * Stays 0 until setGroceryId is called.
     */
    private long groceryId;
    private String address;
    private String name;
    /**
     * lat and lng default to 0.0 when never set.
     */
    private double lat;
    private double lng;
    private String pincode;
    private String route;
    private String sapCode;
    private String type;
    private String concernedPerson;
    private String personPhone;
    private String wdName;
    /**
     * endTime and startTime are plain Strings; no format is parsed and no order between them is
     * checked.
     */
    private String endTime;
    private String startTime;

    public GroceryStore() {
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setConcernedPerson(String concernedPerson) {
        this.concernedPerson = concernedPerson;
    }

    public void setPersonPhone(String personPhone) {
        this.personPhone = personPhone;
    }

    public void setWdName(String wdName) {
        this.wdName = wdName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGroceryId(long groceryId) {
        this.groceryId = groceryId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public long getGroceryId() {
        return groceryId;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPincode() {
        return pincode;
    }

    public String getRoute() {
        return route;
    }

    public String getSapCode() {
        return sapCode;
    }

    public String getType() {
        return type;
    }

    public String getConcernedPerson() {
        return concernedPerson;
    }

    public String getPersonPhone() {
        return personPhone;
    }

    public String getWdName() {
        return wdName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * The setter for sapCode sits at the end of the class, apart from the other setters.
     */
    public void setSapCode(String sapCode) {
        this.sapCode = sapCode;
    }

}
