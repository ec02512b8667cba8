/*
 * Holds one settlement option, with a string ID and two names plus three int flags, and shows
 * itself by its PayName.
 */
package com.fennovan.wuliuapp.data;

public class PayMode {
	//结算方式
	private String PayID;
	private String PayName;
	private String fctName;
	/**
	 * The three flags stay at 0 when the no-argument constructor is used.
	 */
	private int isShow=0;
	private int isSort=0;
	private int isDefault=0;
	
	public PayMode()
	{ }
	
	/**
	 * Arguments are stored in order: ID, name, fctName, then the show, sort and default flags.
	 */
	public PayMode(String iID,String iName,String fName,int iShow,int iSort,int iDefault)
	{
		this.PayID=iID;
		this.PayName=iName;
		this.fctName=fName;
		this.isShow=iShow;
		this.isSort=iSort;
		this.isDefault=iDefault;
	}
	
	public String getPayID()
	{
		return PayID;
	}
	
	public void setPayID(String value)
	{
		this.PayID=value;
	}
	
	public String getPayName()
	{
		return PayName;
	}
	
	public void setPayName(String value)
	{
		this.PayName=value;
	}
	
	public String getfctName()
	{
		return fctName;
	}
	
	public void setfctName(String value)
	{
		this.fctName=value;
	}
	
	public int getIsShow()
	{
		return isShow;
	}
	
	public void setIsShow(int value)
	{
		this.isShow=value;
	}

	public int getIsSort()
	{
		return isSort;
	}
	
	public void setIsSort(int value)
	{
		this.isSort=value;
	}

	public int getIsDefault() {
		return this.isDefault;
	}

	public void setIsDefault(int value) {
		this.isDefault=value;
	}
	
	/**
	 * Returns PayName as is, so the result is null when no name was set.
	 */
	@Override
	public String toString()
	{
		return this.PayName;
	}
}
