/*
 * Mutable data holder for one warning message: id, title, content, read status, sender, send
 * status, target user type and area, push method, and entry type id and name. It can be built
 * empty and filled by setters, or filled at once by the thirteen-argument constructor. sendTime is
 * a long while time is a string, and no field is validated.
 */
package com.prinevex.model;

/**
 * @ClassName: Warning 
 * @Description: 预警实体类
 *
 */
public class Warning {
	
	private int id;  //预警的id
	private String content;   //内容
	private String title;	   //预警标题
	private String receiveUserType; //接收人类型
	private int status;		  //是否被阅读过
	private int sendUser;	   //发送人
	/**
	 * Stored as a long with no conversion in this class, so its unit is whatever the caller
	 * supplies.
	 */
	private long sendTime;     //发送时间
	private String time;		  //时间
	private int sendStatus;    //发送状态
	/**
	 * The target area is a string, unlike the int id, and keeps the name receiveAaraId in its
	 * getter and setter as well.
	 */
	private String receiveAaraId;  //接收区域
	private int pushType;  //推送方式
	private int intoTypeId;//入库类型
	private String intoTypeName;//入库名称
	
	/**
	 * Leaves the string fields null and the numeric fields zero.
	 */
	public Warning() {
		super();
	}
	
	/**
	 * Each of the thirteen parameters is assigned to the field of the same name; status, sendUser,
	 * sendStatus, pushType and intoTypeId are all ints, so swapping any two of them still
	 * compiles.
	 */
	public Warning(int id, String content, String title, String receiveUserType,
			int status, int sendUser, long sendTime, String time,
			int sendStatus, String receiveAaraId, int pushType,int intoTypeId,String intoTypeName) {
		super();
		this.id = id;
		this.content = content;
		this.title = title;
		this.receiveUserType = receiveUserType;
		this.status = status;
		this.sendUser = sendUser;
		this.sendTime = sendTime;
		this.time = time;
		this.sendStatus = sendStatus;
		this.receiveAaraId = receiveAaraId;
		this.pushType=pushType;
		this.intoTypeId=intoTypeId;
		this.intoTypeName=intoTypeName;
	}

	public String getContent() {
		return content;
	}
	public int getId() {
		return id;
	}
	public String getReceiveUserType() {
		return receiveUserType;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public long getSendTime() {
		return sendTime;
	}

	public int getSendUser() {
		return sendUser;
	}

	public int getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReceiveUserType(String receiveUserType) {
		this.receiveUserType = receiveUserType;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setSendUser(int sendUser) {
		this.sendUser = sendUser;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReceiveAaraId() {
		return receiveAaraId;
	}

	public void setReceiveAaraId(String receiveAaraId) {
		this.receiveAaraId = receiveAaraId;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	/**
	 * intoTypeId and intoTypeName are set independently, so nothing in this class keeps the id and
	 * the name in step.
	 */
	public int getIntoTypeId() {
		return intoTypeId;
	}

	public void setIntoTypeId(int intoTypeId) {
		this.intoTypeId = intoTypeId;
	}

	public String getIntoTypeName() {
		return intoTypeName;
	}

	public void setIntoTypeName(String intoTypeName) {
		this.intoTypeName = intoTypeName;
	}	
}
