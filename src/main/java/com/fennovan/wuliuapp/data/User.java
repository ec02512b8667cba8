/*
 * Holds one employee login record tied to the server it belongs to; every field is a plain string
 * that starts null and is filled through setters.
 */
package com.fennovan.wuliuapp.data;

/**
 * 用户实体信息，对应 User 表。
 */
public class User
{
	private String ServerGuid;//服务端唯一标识
	private String EmployeeID;//员工ID
	private String EmployeeName;//员工姓名
	private String ComID;//公司ID
	private String LastLogin;//最后登录

	public String getServerGuid() {
		return ServerGuid;
	}

	public void setServerGuid(String serverGuid) {
		this.ServerGuid = serverGuid;
	}

	public String getEmployeeID() {
		return EmployeeID;
	}

	public void setEmployeeID(String value) {
		this.EmployeeID = value;
	}

	public String getEmployeeName() {
		return EmployeeName;
	}

	public void setEmployeeName(String value) {
		this.EmployeeName = value;
	}

	public String getComID() {
		return ComID;
	}

	public void setComID(String value) {
		this.ComID = value;
	}

	public String getLastLogin() {
		return LastLogin;
	}

	public void setLastLogin(String value) {
		this.LastLogin = value;
	}

}
