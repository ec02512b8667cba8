/*
 * Holds one employee record as plain string fields behind getter and setter pairs, and can be
 * written with Java serialization; its text form joins the name and the number.
 */
package com.fennovan.wuliuapp.data;

import java.io.Serializable;

public class EmployeeInfo implements Serializable { //员工实体信息
	/**
	 * Fixed so that a serialized instance stays readable after compatible edits to the class;
	 * changing the value makes copies serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 5409906391672322769L;

	private String EmployeeID; //ID
	private String ParID; //父ID
	private String EmployeeNo; //员工编号
	private String EmployeeName; //员工姓名
	private String ComID; //公司ID
	private String NetDeptID; //网点ID
	private String AreaID; //区域ID
	private String ServerGuid; //服务端唯一标识
    
	public String getEmployeeID() {
		return EmployeeID;
	}

	public void setEmployeeID(String employeeID) {
		this.EmployeeID = employeeID;
	}
	
	public String getParID() {
		return ParID;
	}

	public void setParID(String ParID) {
		this.ParID = ParID;
	}

	public String getEmployeeNo() {
		return EmployeeNo;
	}

	public void setEmployeeNo(String employeeNo) {
		this.EmployeeNo = employeeNo;
	}
	
	public String getEmployeeName() {
		return EmployeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.EmployeeName = employeeName;
	}

	public String getComID() {
		return ComID;
	}

	public void setComID(String comID) {
		this.ComID = comID;
	}
	
	public String getNetDeptID() {
		return NetDeptID;
	}

	public void setNetDeptID(String netDeptID) {
		this.NetDeptID = netDeptID;
	}

	public String getAreaID() {
		return AreaID;
	}

	public void setAreaID(String areaID) {
		this.AreaID = areaID;
	}
    
	public String getServerGuid() {
		return ServerGuid;
	}

	public void setServerGuid(String serverGuid) {
		this.ServerGuid = serverGuid;
	}
	
	/**
	 * Builds the name followed by the number in parentheses, so name Li and number 007 give
	 * Li(007); a field that was never set prints as null.
	 */
	@Override
	public String toString() {
		return EmployeeName + "(" + EmployeeNo + ")";
	}
}
