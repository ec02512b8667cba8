/*
 * Holds one record keyed by NetDeptID, with parent ID, name, contact and ServerGuid fields, each
 * behind a plain getter and setter; its text form is the name alone.
 */
package com.fennovan.wuliuapp.data;

public class NetInfo
{
	private String NetDeptID;
	private String ParID;
	private String NetDeptNo;
	private String NetDeptName;
	private String ShortName;
	private String Manager;
	private String Tel;
	private String Address;
	private String PreCode;
	/**
	 * Stored as an int here, unlike the String ComID in EmployeeInfo, so values moved between the
	 * two need conversion; it reads 0 when never set.
	 */
	private int ComID;
	private String serverGuid;//服务端唯一标识

	public String getServerGuid() {
		return serverGuid;
	}

	public void setServerGuid(String serverGuid) {
		this.serverGuid = serverGuid;
	}
	
	public String getNetDeptID()
	{
		return NetDeptID;
	}
	
	public void setNetDeptID(String netDeptID)
	{
		this.NetDeptID=netDeptID;
	}
	
	public String getParID()
	{
		return ParID;
	}
	
	public void setParID(String parID)
	{
		this.ParID=parID;
	}
	
	public String getNetDeptNo()
	{
		return NetDeptNo;
	}
	
	public void setNetDeptNo(String netDeptNo)
	{
		this.NetDeptNo=netDeptNo;
	}
	
	public String getNetDeptName()
	{
		return NetDeptName;
	}
	
	public void setNetDeptName(String netDeptName)
	{
		this.NetDeptName=netDeptName;
	}
	
	public String getShortName()
	{
		return ShortName;
	}
	
	public void setShortName(String shortName)
	{
		this.ShortName=shortName;
	}
	
	public String getManager()
	{
		return Manager;
	}
	
	public void setManager(String manager)
	{
		this.Manager=manager;
	}
	
	public String getTel()
	{
		return Tel;
	}
	
	public void setTel(String tel)
	{
		this.Tel=tel;
	}
	
	public String getAddress()
	{
		return Address;
	}
	
	public void setAddress(String address)
	{
		this.Address=address;
	}
	
	public String getPreCode()
	{
		return PreCode;
	}
	
	public void setPreCode(String preCode)
	{
		this.PreCode=preCode;
	}
	
	public int getComID()
	{
		return ComID;
	}
	
	public void setComID(int comID)
	{
		this.ComID=comID;
	}
	
	/**
	 * Returns NetDeptName unchanged, so an unset name yields null rather than an empty string;
	 * ShortName and NetDeptNo are not used here.
	 */
	@Override
	public String toString()
	{
		return this.NetDeptName;
	}
}
