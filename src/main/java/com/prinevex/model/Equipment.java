/*
 * Plain data holder for one device's IMEI and display name, both null until set; EquipmentAdapter
 * reads both for each row.
 */
package com.prinevex.model;

/**
 * @ClassName: Equipment 
 * @Description: 设备实体类
 *
 */
public class Equipment {
	
	private String ieme;   //设备IMEI号
	private String name;   //设备名称
	
	public Equipment() {
		super();
	}

	public String getIeme() {
		return ieme;
	}

	public void setIeme(String ieme) {
		this.ieme = ieme;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
