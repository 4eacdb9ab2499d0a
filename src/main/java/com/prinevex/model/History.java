/*
 * Holds one track point of a device: time, corrected and raw coordinates, speed, heading and
 * status, matching the eight semicolon-separated fields of each history entry described in
 * DevicesUtils. Everything except the heading is kept as text, so callers convert coordinates to
 * numbers themselves.
 */
package com.prinevex.model;

/**
 * @ClassName: History 
 * @Description: 设备轨迹点实体类
 *
 */
public class History {
	
	private String time;		  //定位时间
	private String latitude;	  //纬度
	private String longitude;	  //经度
	private String o_latitude;	  //原始纬度
	private String o_longitude;   //原始经度
	private String speed;		  //速度
	/**
	 * The only int field, so it is 0 when never set, while the text fields default to null.
	 */
	private int angle;			  //方向角
	private String status;		  //状态
	
	public History() {
		super();
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getO_latitude() {
		return o_latitude;
	}

	public void setO_latitude(String o_latitude) {
		this.o_latitude = o_latitude;
	}

	public String getO_longitude() {
		return o_longitude;
	}

	public void setO_longitude(String o_longitude) {
		this.o_longitude = o_longitude;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Only the time and the corrected coordinates appear, as in History [time=t, latitude=1,
		// longitude=2].
		return "History [time=" + time + ", latitude=" + latitude
				+ ", longitude=" + longitude + "]";
	}
}
