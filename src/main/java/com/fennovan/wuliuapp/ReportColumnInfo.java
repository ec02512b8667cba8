/*
 * Holds the settings of one report column: its heading, the field it reads, its display width and
 * whether a total is counted for it. The getters and setters store values as given, without
 * checks.
 */
package com.fennovan.wuliuapp;

public class ReportColumnInfo
{
	private String mTitle;
	private String mFieldName;
	private int mWidth;
	private boolean needCountTotal;

	/**
	 * Defaults are an empty title and field name and a width of 60. Nothing here validates the
	 * width, so zero or negative values are accepted.
	 */
	public ReportColumnInfo(){
		mTitle="";
		mFieldName="";
		mWidth=60;
		//默认不统计总计
		needCountTotal = false;
	}

	public ReportColumnInfo(String mTitle, String mFieldName, int mWidth, boolean needCountTotal)
	{
		this.mTitle = mTitle;
		this.mFieldName = mFieldName;
		this.mWidth = mWidth;
		this.needCountTotal = needCountTotal;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public String getFieldName()
	{
		return mFieldName;
	}

	public void setFieldName(String mFieldName)
	{
		this.mFieldName = mFieldName;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public void setWidth(int mWidth)
	{
		this.mWidth = mWidth;
	}

	public boolean getNeedCountTotal()
	{
		return needCountTotal;
	}

	public void setNeedCountTotal(boolean needCountTotal)
	{
		this.needCountTotal = needCountTotal;
	}
}
