/*
 * Holds the answer to a bill lookup as text fields; bid, bcode and the six price fields use the
 * same names as the keys PayInfo.toJson writes, though here every value is a String.
 */
package com.fennovan.wuliuapp.data;

public class SearchBillInfoResult {
	//查询返回结果
	private String callResult;
	private String sendcus="";
	private String bid="";
	private String bcode="";
	/**
	 * Prices stay as text and are not parsed here.
	 */
	private String inprice="";
	private String uprice="";
	private String dprice="";
	private String mprice="";
	private String kprice="";
	private String balprice="";

	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	
	public String getInprice() {
		return inprice;
	}
	public void setInprice(String inprice) {
		this.inprice = inprice;
	}
	
	public String getUprice() {
		return uprice;
	}
	public void setUprice(String uprice) {
		this.uprice = uprice;
	}
	
	public String getDprice() {
		return dprice;
	}
	public void setDprice(String dprice) {
		this.dprice = dprice;
	}
	
	public String getMprice() {
		return mprice;
	}
	public void setMprice(String mprice) {
		this.mprice = mprice;
	}
	
	public String getKprice() {
		return kprice;
	}
	public void setKprice(String kprice) {
		this.kprice = kprice;
	}
	
	public String getBalprice() {
		return balprice;
	}
	public void setBalprice(String balprice) {
		this.balprice = balprice;
	}
	
	public String getBcode() {
		return bcode;
	}
	public void setBcode(String bcode) {
		this.bcode = bcode;
	}
	
	public String getCallResult() {
		return callResult;
	}
	public void setCallResult(String callResult) {
		this.callResult = callResult;
	}
	
	public String getSendcus() {
		return sendcus;
	}
	public void setSendcus(String sendcus) {
		this.sendcus = sendcus;
	}
}
