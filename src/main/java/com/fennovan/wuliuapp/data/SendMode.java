/*
 * Holds one send option, with a string ID and two names plus three int flags, and shows itself by
 * its SDName.
 */
package com.fennovan.wuliuapp.data;

public class SendMode {
    //发件途径
	private String SID;
	private String SDName;
	private String SFName;
	/**
	 * The flags start at 0, and the no-argument constructor leaves them there.
	 */
	private int isShow=0;
	private int isSort=0;
	private int isDefault=0;
	
    public SendMode()
    { }
    
    /**
     * Same argument layout as the six-value PayMode constructor: ID, SDName, SFName, then the
     * show, sort and default flags.
     */
    public SendMode(String iID,String iName,String fName,int iShow,int iSort,int iDefault)
    {
    	this.SID=iID;
    	this.SDName=iName;
    	this.SFName=fName;
    	this.isShow=iShow;
    	this.isSort=iSort;
    	this.isDefault=iDefault;
    }
    
    public String getSID()
    {
    	return SID;
    }
    
    public void setSID(String sID)
    {
    	this.SID=sID;
    }
    
    public String getSDName()
    {
    	return SDName;
    }
    
    public void setSDName(String sDName)
    {
    	this.SDName=sDName;
    }
    
    public String getSFName()
    {
    	return SFName;
    }
    
    public void setSFName(String sFName)
    {
    	this.SFName=sFName;
    }
    
    public int getIsShow()
    {
    	return isShow;
    }
    
    public void setIsShow(int isShow)
    {
    	this.isShow=isShow;
    }
    
    public int getIsSort()
    {
    	return this.isSort;
    }
    
    public void setIsSort(int value)
    {
    	this.isSort=value;
    }
    
    public int getIsDefault()
    {
    	return isDefault;
    }
    
    public void setIsDefault(int value)
    {
    	isDefault=value;
    }
	
	/**
	 * Returns SDName only, so it is null when unset; SFName never shows up here.
	 */
	@Override
	public String toString()
	{
		return this.SDName;
	}
}
