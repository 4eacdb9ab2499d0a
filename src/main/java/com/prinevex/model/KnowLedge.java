/*
 * Mutable data holder for one knowledge-base entry: string fields for id, times, title and
 * content, and int fields for entry type, read status and sender. An instance is either built
 * empty and filled by setters, or filled at once by the eight-argument constructor; no value is
 * checked on the way in.
 */
package com.prinevex.model;

/**
 * @ClassName: KnowLedge 
 * @Description: (用于存放知识库类) 
 *
 */
public class KnowLedge {
	private String sendTime;   //发送时间
	private String time;		  //时间
	private int intoType;  	  //入库类型
	private String id;		  //id
	private String content;   //内容
	private String title;	   //标题
	private int status;		  //是否被阅读过
	private int sendUser;	   //发送人
	
	/**
	 * Leaves the string fields null and the int fields zero.
	 */
	public KnowLedge() {
		super();
	}

	
	
	public String getSendTime() {
		return sendTime;
	}



	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}



	/**
	 * Arguments are assigned in declaration order; sendTime and time are both plain strings, and
	 * intoType, status and sendUser are all ints, so swapped arguments still compile.
	 */
	public KnowLedge(String sendTime, String time, int intoType,
			String id, String content, String title, int status, int sendUser) {
		super();
		this.sendTime = sendTime;
		this.time = time;
		this.intoType = intoType;
		this.id = id;
		this.content = content;
		this.title = title;
		this.status = status;
		this.sendUser = sendUser;
	}



	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public int getIntoType() {
		return intoType;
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

	public void setId(String id) {
		this.id = id;
	}

	public void setIntoType(int intoType) {
		this.intoType = intoType;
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
	
	

}
