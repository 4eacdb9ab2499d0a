/*
 * Mutable data holder for one emergency entry, with string fields for type, title, response time
 * and handling flag, each read and written only through its getter and setter.
 */
package com.prinevex.model;

/**
 * @ClassName: emergency 
 * @Description: 应急手段实体类
 *
 */
public class Emergency {

	private String emergencyType;  //应急类型
	private String title;			//标题
	private String time;			//响应时间
	private String dealType;		//应急办理标志
	
	/**
	 * Leaves every field null.
	 */
	public Emergency() {
		super();
	}

	/**
	 * The three-argument constructor leaves dealType null, so set it afterwards with setDealType
	 * when it is needed.
	 */
	public Emergency(String emergencyType, String title, String time) {
		super();
		this.emergencyType = emergencyType;
		this.title = title;
		this.time = time;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getEmergencyType() {
		return emergencyType;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setEmergencyType(String emergencyType) {
		this.emergencyType = emergencyType;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
