/*
 * Mutable data holder for one area record in a hierarchy: each area keeps its own id, its parent's
 * id, a full path string, a level and a sort order, plus who last changed it and when. Values pass
 * through the constructor and setters unchecked, so nothing here keeps parentId, fullPath and
 * Level consistent with each other.
 */
package com.prinevex.model;

/**
 * @ClassName: Quyu 
 * @Description: 区域实体类
 *
 */
public class Quyu {
	
	private int areaId; //区域ID 
	private String areaName; //区域名称 
	private int parentId; //上级ID 
	private String fullPath; //完整路径 
	/**
	 * Level and Seq are capitalised, so the constructor and setters assign them without this,
	 * because the lowercase parameters level and seq do not shadow them.
	 */
	private int Level; //层次 
	private int Seq; //排序 
	private String updateTime; //修改时间 
	private String updateStaff; //修改人 
	
	
	public Quyu() {
		super();
	}
	
	/**
	 * Parameters level and seq fill the fields Level and Seq; every other parameter matches its
	 * field by name.
	 */
	public Quyu(int areaId, String areaName, int parentId, String fullPath,
			int level, int seq, String updateTime, String updateStaff) {
		super();
		this.areaId = areaId;
		this.areaName = areaName;
		this.parentId = parentId;
		this.fullPath = fullPath;
		Level = level;
		Seq = seq;
		this.updateTime = updateTime;
		this.updateStaff = updateStaff;
	}
	public int getAreaId() {
		return areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public String getFullPath() {
		return fullPath;
	}
	public int getLevel() {
		return Level;
	}
	public int getParentId() {
		return parentId;
	}
	public int getSeq() {
		return Seq;
	}
	public String getUpdateStaff() {
		return updateStaff;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
	public void setLevel(int level) {
		Level = level;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public void setSeq(int seq) {
		Seq = seq;
	}
	public void setUpdateStaff(String updateStaff) {
		this.updateStaff = updateStaff;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	} 
	
	
	
	
	

}
