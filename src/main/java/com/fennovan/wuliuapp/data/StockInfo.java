/*
 * Holds one record keyed by StockID, with string IDs, an int ComID and a ServerGuid, each behind a
 * plain getter and setter, and shows itself by StockName.
 */
package com.fennovan.wuliuapp.data;

public class StockInfo
{
	private String ServerGuid;//服务端唯一标识
	private String StockID;
	private String ParID;
	private String StockNo;
	private String StockName;
	private String NetID;
	private String EmpID;
	/**
	 * As an int it reads 0 when never set, whereas the string ID fields read null.
	 */
	private int ComID;
	
	public String getServerGuid() {
		return ServerGuid;
	}
	
	public void setServerGuid(String serverGuid) {
		this.ServerGuid = serverGuid;
	}
	
	public String getStockID() {
		return StockID;
	}

	public void setStockID(String value) {
		this.StockID = value;
	}

	public String getParID() {
		return ParID;
	}

	public void setParID(String value) {
		this.ParID = value;
	}

	public String getStockNo() {
		return StockNo;
	}

	public void setStockNo(String value) {
		this.StockNo = value;
	}

	public String getStockName() {
		return StockName;
	}

	public void setStockName(String value) {
		this.StockName = value;
	}

	public String getNetID() {
		return NetID;
	}

	public void setNetID(String value) {
		this.NetID = value;
	}

	public String getEmpID() {
		return EmpID;
	}

	public void setEmpID(String value) {
		this.EmpID = value;
	}

	public int getComID() {
		return ComID;
	}

	public void setComID(int value) {
		this.ComID = value;
	}

	/**
	 * Returns StockName unchanged, so the result is null when unset; StockNo is not included.
	 */
	@Override
	public String toString()
	{
		return StockName;
	}

}
