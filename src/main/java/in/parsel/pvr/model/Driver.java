/*
 * Extends User with a location, vehicle, shift and timing strings, attendance data and a manager.
 * The default constructor leaves all of these unset; the User constructor copies ten fields from
 * an existing User through the inherited setters, leaving the driver-only fields at their
 * defaults.
 */
package in.parsel.pvr.model;

import java.util.List;

public class Driver extends User {

    private double lat;
    private double lng;
    private Vehicle vehicle;

    /**
     * Public, so code can assign it directly as well as through setCutoffTime.
     */
    public String cutoffTime;
    private String shiftTime;
    private String startTime;
    private String endTime;
    /**
     * attendence_date and attendence_status are read and written through getAttendenceDate and
     * getAttendenceStatus and their setters.
     */
    private String attendence_date;
    private String attendence_status;

    /**
     * The setter stores the given list itself, so later changes made through the getter or the
     * caller's reference are seen by both.
     */
    private List<String> attendanceStaus;
    private User manager;



    public Driver() {
        super();
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public String getCutoffTime() {
        return cutoffTime;
    }

    public void setCutoffTime(String _cutoffTime) {
        cutoffTime = _cutoffTime;
    }

    public String getShiftTime() {
        return shiftTime;
    }

    public void setShiftTime(String _shiftTime) {
        shiftTime = _shiftTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * user must not be null, since every line reads from it. Location, vehicle, times, attendance
     * and manager stay null or 0 afterwards.
     */
    public Driver(User user) {
        setUserId(user.getUserId());
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setUserType(user.getUserType());
        setEmail(user.getEmail());
        setPhone(user.getPhone());
        setLocality(user.getLocality());
        setOnline(user.getOnline());
        setLogin(user.getLogin());
        setSockOnline(user.getSockOnline());
    }

    public String getAttendenceDate() {
        return attendence_date;
    }

    public void setAttendenceDate(String _date_) {
        this.attendence_date = _date_;
    }

    public String getAttendenceStatus() {
        return attendence_status;
    }

    public void setAttendenceStatus(String attendence_status) {
        this.attendence_status = attendence_status;
    }



    public User getManager() {
        return manager;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }

    public List<String> getAttendanceStaus() {
        return attendanceStaus;
    }

    public void setAttendanceStaus(List<String> attendanceStaus) {
        this.attendanceStaus = attendanceStaus;
    }

}
