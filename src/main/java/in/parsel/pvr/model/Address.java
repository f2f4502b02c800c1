/*
 * Mutable holder for one address record: contact details, address parts, coordinates, amounts,
 * status flags, remark and state, filled through setters after the no-argument constructor, with
 * no validation anywhere.
 */
package in.parsel.pvr.model;

public class Address {

    /**
     * Stays 0 until setAddressId is called.
     */
    private long addressId;
    private String email;
    private String name;
    private String phone;
    private String address;
    private String doorNo;
    private String doorName;
    private String landmark;
    private String houseName;
    private String sublocality;
    private String locality;
    private String pincode;
    private String city;
    /**
     * lat and lng default to 0.0 when never set, so an unset location reads as the point 0,0.
     */
    private double lat;
    private double lng;
    /**
     * amount and amountCollected are independent; nothing here checks one against the other.
     */
    private double amount;
    private double amountCollected;
    private String flow;
    /**
     * completed, expired and cancelled are stored as ints, and their setters accept any int value.
     */
    private int completed;
    /**
     * Kept as a String; no time format is parsed or checked.
     */
    private String completedTime;
    private int expired;
    private int cancelled;
    private String remark;
    private String state;

    public Address() {
    }

    /**
     * Reads the gaddress field declared below; it has no link to the address field.
     */
    public String getGaddress() {
        return gaddress;
    }

    public void setGaddress(String gaddress) {
        this.gaddress = gaddress;
    }

    private String gaddress;

    /**
     * Every setter is a plain assignment: String setters accept null and numeric setters accept
     * any value.
     */
    public void setAddressId(long addressId){
        this.addressId = addressId;
    }
    public void setEmail(String email){
        this.email = email;
    }
    public void setName(String name){
        this.name = name;
    }
    public void setPhone(String phone){
        this.phone = phone;
    }
    public void setAddress(String address){
        this.address = address;
    }
    public void setDoorNo(String doorNo){
        this.doorNo = doorNo;
    }
    public void setDoorName(String doorName){
        this.doorName = doorName;
    }
    public void setLandmark(String landmark){
        this.landmark = landmark;
    }
    public void setHouseName(String houseName){
        this.houseName = houseName;
    }
    public void setSublocality(String sublocality){
        this.sublocality = sublocality;
    }
    public void setLocality(String locality){
        this.locality = locality;
    }
    public void setPincode(String pincode){
        this.pincode = pincode;
    }
    public void setCity(String city){
        this.city = city;
    }
    public void setLat(double lat){
        this.lat = lat;
    }
    public void setLng(double lng){
        this.lng = lng;
    }
    public void setAmount(double amount){
        this.amount = amount;
    }
    public void setAmountCollected(double amountCollected){
        this.amountCollected = amountCollected;
    }
    public void setFlow(String flow){
        this.flow = flow;
    }
    public void setCompleted(int completed){
        this.completed = completed;
    }
    public void setCompletedTime(String completedTime){
        this.completedTime = completedTime;
    }
    public void setExpired(int expired){
        this.expired = expired;
    }
    public void setCancelled(int cancelled){
        this.cancelled = cancelled;
    }
    public void setRemark(String remark){
        this.remark = remark;
    }
    public void setState(String state){
        this.state = state;
    }
    public long getAddressId(){
        return addressId;
    }
    public String getEmail(){
        return email;
    }
    public String getName(){
        return name;
    }
    public String getPhone(){
        return phone;
    }
    public String getAddress(){
        return address;
    }
    public String getDoorNo(){
        return doorNo;
    }
    public String getDoorName(){
        return doorName;
    }
    public String getLandmark(){
        return landmark;
    }
    public String getHouseName(){
        return houseName;
    }
    public String getSublocality(){
        return sublocality;
    }
    public String getLocality(){
        return locality;
    }
    public String getPincode(){
        return pincode;
    }
    public String getCity(){
        return city;
    }
    public double getLat(){
        return lat;
    }
    public double getLng(){
        return lng;
    }
    public double getAmount(){
        return amount;
    }
    public double getAmountCollected(){
        return amountCollected;
    }
    public String getFlow(){
        return flow;
    }
    public int getCompleted(){
        return completed;
    }
    public String getCompletedTime(){
        return completedTime;
    }
    public int getExpired(){
        return expired;
    }
    public int getCancelled(){
        return cancelled;
    }
    public String getRemark(){
        return remark;
    }
    public String getState(){
        return state;
    }

}
