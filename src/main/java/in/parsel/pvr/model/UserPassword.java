/*
 * Extends User with an order number, a nullable otpAccess and a password, and can be built from
 * JSON or from another User by copying ten User fields.
 */
package in.parsel.pvr.model;

import in.parsel.pvr.utils.ModelUtil;

public class UserPassword extends User {

	private int order;
	
	private Integer otpAccess;

	private String password;

	public UserPassword() {
		
	}
	
	/**
	 * Deserializes as User, not UserPassword, so order, otpAccess and password are never read from
	 * the JSON and keep their defaults.
	 */
	public UserPassword(String json) {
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

	/**
	 * Copies the same ten fields as the JSON constructor; a null u throws NullPointerException on
	 * the first getter.
	 */
	public UserPassword(User u) {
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
	

	public int getOrder() {
		return order;
	}
	

	public void setOrder(int order) {
		this.order = order;
	}

	
	public Integer getOtpAccess() {
		return otpAccess;
	}


	public void setOtpAccess(Integer otpAccess) {
		this.otpAccess = otpAccess;
	}


	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
