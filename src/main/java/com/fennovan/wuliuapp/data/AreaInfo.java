/*
 * Holds one area record: its AreaID, ParID, AreaNo, AreaName, isUse value and TranID, with plain
 * getters and setters and no validation.
 */
package com.fennovan.wuliuapp.data;

public class AreaInfo {
	
	/**
	 * 物理编号
	 */
	private String AreaID;
	
	/**
	 * 上级编号
	 */
	private String ParID;
	
	/**
	 * 逻辑编号
	 */
	private String AreaNo;
	
	/**
	 * 区域名称
	 */
	private String AreaName;
	
	/**
	 * 使用标记
	 */
	private int isUse;

    private String TranID;

	public AreaInfo(){}
	
	/**
	 * The parameters are assigned in a different order from the declaration, but each value lands
	 * in its like-named field; TranID goes through its setter, which only assigns.
	 */
	public AreaInfo(String AreaID, String ParID, String AreaNo, String AreaName, int isUse, String TranID){
		this.AreaID = AreaID;
		this.ParID = ParID;
		this.AreaName = AreaName;
		this.AreaNo = AreaNo;
		this.isUse  = isUse;
		this.setTranID(TranID);
	}

	public String getAreaID() {
		return AreaID;
	}

	public void setAreaID(String areaID) {
		this.AreaID = areaID;
	}

	public String getParID() {
		return ParID;
	}

	public void setParID(String parID) {
		this.ParID = parID;
	}

	public String getAreaNo() {
		return AreaNo;
	}

	public void setAreaNo(String areaNo) {
		this.AreaNo = areaNo;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		this.AreaName = areaName;
	}

	public int getIsUse() {
		return isUse;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}
	
	/**
	 * String conversion yields only AreaName, so printing or concatenating an AreaInfo shows its
	 * name, or the text null when none was set.
	 */
	public String toString(){
		return this.AreaName;
	}

	public String getTranID() {
		return TranID;
	}

	public void setTranID(String tranID) {
		this.TranID = tranID;
	}
}
