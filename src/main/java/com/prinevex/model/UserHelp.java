/*
 * Serializable data holder for one help request from the user side: time, type, message,
 * coordinates, phone, user, group and volunteer, plus an emergency id and a finish flag. Fields
 * are only read and written through getters and setters, and finishFlag, moreInfo, userName and
 * userId start with non-null defaults while the rest start null. No serialVersionUID is declared,
 * so Java serialization computes one from the class structure, and adding or removing fields
 * changes it.
 */
package com.prinevex.model;

public class UserHelp implements java.io.Serializable {
	// 用户端信息
	private String emergencyId;
	
	public String getEmergencyId() {
		return emergencyId;
	}

	public void setEmergencyId(String emergencyId) {
		this.emergencyId = emergencyId;
	}

	/**
	 * Starts as the string 1, so a freshly built object already carries a finish flag without any
	 * setter call.
	 */
	private String finishFlag = "1";

	public String getFinishFlag() {
		return finishFlag;
	}

	public void setFinishFlag(String finishFlag) {
		this.finishFlag = finishFlag;
	}

	/**
	 * Starts as an empty string rather than null, so reads return a non-null value until null is
	 * set explicitly.
	 */
	private String moreInfo ="";
	
	public String getMoreInfo() {
		return moreInfo;
	}

	public void setMoreInfo(String moreInfo) {
		this.moreInfo = moreInfo;
	}


	private String tribeId;
	
	public String getTribeId() {
		return tribeId;
	}

	public void setTribeId(String tribeId) {
		this.tribeId = tribeId;
	}


	private String emergencyTime;// 求助时间
	private String emergencyType;// 求助类型
	private String emergencyVoiceMsg;// 求助信息内容
	/**
	 * Latitude and longitude are kept as unparsed strings.
	 */
	private String latitude;// 地理位置信息
	private String longitude;// 地理位置信息
	/**
	 * Starts empty rather than null; its setter sits further down beside setUserId.
	 */
	private String userName = "";
	private String mobilePhone;//电话号码

	public String getEmergencyTime() {
		return emergencyTime;
	}
	public String getEmergencyType() {
		return emergencyType;
	}
	public String getEmergencyVoiceMsg() {
		return emergencyVoiceMsg;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getUserName() {
		return userName;
	}
	public void setEmergencyTime(String emergencyTime) {
		this.emergencyTime = emergencyTime;
	}
	public void setEmergencyType(String emergencyType) {
		this.emergencyType = emergencyType;
	}
	public void setEmergencyVoiceMsg(String emergencyVoiceMsg) {
		this.emergencyVoiceMsg = emergencyVoiceMsg;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * userId defaults to the string 1 until setUserId replaces it.
	 */
	private String userId = "1";
	private String associationType;
		
	public String getAssociationType() {
		return associationType;
	}

	public void setAssociationType(String associationType) {
		this.associationType = associationType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	private String volunteer;  //志愿者名称

	public String getVolunteer() {
		return volunteer;
	}

	public void setVolunteer(String volunteer) {
		this.volunteer = volunteer;
	}
	
	

}
