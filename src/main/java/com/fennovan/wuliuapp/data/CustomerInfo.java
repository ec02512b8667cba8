/*
 * Holds one customer row, sender or receiver according to Flag, with mutable fields and display
 * text built from name and phone.
 */
package com.fennovan.wuliuapp.data;

/**
 * 客户实体信息，对应 CustomerInfo 表。ServerGuid 不读回对象。
 */
public class CustomerInfo
{
	private String Code;//客户编码
	private String CustomerName;//客户名称
	private String Tel;//电话
	private String Address;//地址
	private int Flag;//0-发货客户、1-收货客户

	public CustomerInfo()
	{
	}

	public CustomerInfo(String code, String customerName, String tel, String address, int flag)
	{
		this.Code = code;
		this.CustomerName = customerName;
		this.Tel = tel;
		this.Address = address;
		this.Flag = flag;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String value) {
		this.Code = value;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String value) {
		this.CustomerName = value;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String value) {
		this.Tel = value;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String value) {
		this.Address = value;
	}

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int value) {
		this.Flag = value;
	}

	@Override
	public String toString()
	{
		// List text is "name(tel)", or the name alone when there is no tel.
		if (Tel == null || Tel.trim().length() == 0) {
			return CustomerName;
		}
		return CustomerName + "(" + Tel + ")";
	}

}
