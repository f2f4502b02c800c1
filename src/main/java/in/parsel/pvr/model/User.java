package in.parsel.pvr.model;

import in.parsel.pvr.utils.ModelUtil;

/**
 * A person known to the backend: the logged-in driver, a carrier, a customer or a manager. userType
 * 3 is a driver; online is 1 while the driver is online.
 */
public class User {

    private long userId;
    private String firstName;
    private String lastName;
    private int userType;
    private String email;
    private String phone;
    private String locality;
    private int online;
    private int login;
    private int sockOnline;

    public User() {
    }

    /**
     * Rebuilds a user from the JSON that CarrierListCache stored. Fields the JSON lacks keep 0 or
     * null; fields of a subclass in it, such as a carrier's order, are dropped.
     */
    public User(String json) {
        User u = ModelUtil.deserialize(json, User.class);
        setUserId(u.getUserId());
        setFirstName(u.getFirstName());
        setLastName(u.getLastName());
        setUserType(u.getUserType());
        setEmail(u.getEmail());
        setPhone(u.getPhone());
        setLocality(u.getLocality());
        setOnline(u.getOnline());
        setLogin(u.getLogin());
        setSockOnline(u.getSockOnline());
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public int getSockOnline() {
        return sockOnline;
    }

    public void setSockOnline(int sockOnline) {
        this.sockOnline = sockOnline;
    }
}
