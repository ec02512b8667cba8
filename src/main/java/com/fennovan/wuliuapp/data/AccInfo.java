/*
 * Holds one daily-settlement account row as four strings. ParID and AccNo are set only through the
 * four-argument constructor, while AccID and AccName also have setters; the no-argument form
 * leaves all four null.
 */
package com.fennovan.wuliuapp.data;

/**
 * 日结账户（银行账户）实体信息，对应 AccInfo 表。ServerGuid 不读回对象。
 */
public class AccInfo
{
	private String AccID;//账户ID
	private String ParID;//父ID
	private String AccNo;//账户编号
	private String AccName;//账户名称

	public AccInfo()
	{
	}

	public AccInfo(String accID, String parID, String accNo, String accName)
	{
		this.AccID = accID;
		this.ParID = parID;
		this.AccNo = accNo;
		this.AccName = accName;
	}

	public String getAccID() {
		return AccID;
	}

	public void setAccID(String value) {
		this.AccID = value;
	}

	public String getParID() {
		return ParID;
	}

	public String getAccNo() {
		return AccNo;
	}

	public String getAccName() {
		return AccName;
	}

	public void setAccName(String value) {
		this.AccName = value;
	}

	@Override
	public String toString()
	{
		// Spinner text is AccName alone, e.g. the placeholder "选择银行"; null until set.
		return AccName;
	}

}
