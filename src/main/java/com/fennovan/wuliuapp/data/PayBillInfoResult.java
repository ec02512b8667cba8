/*
 * Carries the result of submitting a bill: an int payID, which reads 0 until set, and an error
 * message.
 */
package com.fennovan.wuliuapp.data;

public class PayBillInfoResult {
	//提交单号的返回结果
	private int payID;
	private String errorMsg;
	
	public int getPayID() {
		return payID;
	}
	
	public void setPayID(int value) {
		payID=value;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setErrorMsg(String value) {
		errorMsg=value;
	}
}
