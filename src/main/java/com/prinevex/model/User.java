/*
 * Mutable data holder for a user account, with string id, name, password, type and area fields,
 * plus public string constants that name those values as keys.
 */
package com.prinevex.model;

/**
 * @ClassName: User 
 * @Description: 用户实体类
 *
 */
public class User {
	
	/**
	 * Several key strings differ from the field names, such as PWD being userPassword while the
	 * field is password, and AREA being areaid while the field is areaId, so the keys cannot be
	 * derived from the field names.
	 */
	public static final String ID = "userID";
	public static final String USERNAME = "userName";
	public static final String PWD = "userPassword";
	public static final String TYPE = "userType";
	public static final String AREA = "areaid";
	public static final String LOGIN_NAME = "LoginName";
	
	private String userID;  //主键
	private String userName;//用户名称
	private String password;//密码
	private String userType;//用户类型
	private String areaId;//所属地区
	
	public User() {
		super();
	}
	
	/**
	 * Arguments are assigned in order; all five are strings, so swapped arguments are not caught
	 * at compile time.
	 */
	public User(String userID, String userName, String password,
			String userType, String areaId) {
		super();
		this.userID = userID;
		this.userName = userName;
		this.password = password;
		this.userType = userType;
		this.areaId = areaId;
	}
	public String getAreaId() {
		return areaId;
	}
	public String getPassword() {
		return password;
	}
	public String getUserID() {
		return userID;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserType() {
		return userType;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}

}
