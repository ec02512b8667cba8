/*
 * Holds one set of bill-creation defaults as a plain mutable bean. It carries string identifiers
 * and texts for the account, starting address, outlet, stock, payment and sending modes, sending
 * company and bill-taking employee. It also carries boolean flags for the date parts of a bill,
 * what a printed bill shows and which last-used values to reuse. Every field has only a getter and
 * a setter with no validation, so a new object holds null strings and false flags until callers
 * fill it. Nothing here reads or writes storage.
 */
package com.fennovan.wuliuapp.dao;

/**
 * 开单初始信息设置
 */

public class InitialBillInfoSetting {
	/**
	 * Strings in this block stay null until set; no setter trims, checks or rejects null or empty
	 * values.
	 */
	private String serverGuid;
	private String accID;
	private String beginAddress;
	private String netID;
	private String stockID;
	/**
	 * Four independent flags: setting containDateTime does not change containYear, containMonth or
	 * containDay, and no combination of them is enforced here.
	 */
	private boolean containDateTime;
	private boolean containYear;//是否含有年份，有为true，否则为false
	private boolean containMonth;//是否含有月份，有为true，否则为false
	private boolean containDay;//是否含有天，有为true，否则为false
	private String payModeID;
	private String sendModeID;
	private String sendCompany;
	/**
	 * The employee's ID and display name are stored separately and nothing keeps them in step;
	 * setting one leaves the other as it was.
	 */
	private String getBillEmployeeID;
	private String getBillEmployeeName;
	/**
	 * Flags from here on are read through get-prefixed accessors such as getBillShowWeight, while
	 * the date flags above use is-prefixed ones; code that looks accessors up by name must use
	 * these exact forms.
	 */
	private boolean billShowWeight;//运单中是否显示重量
	private boolean billShowVolume;//运单中是否显示体积
	private boolean useLastSendCompany;//是否启用上次寄货单位
	private boolean useLastReceivePlace;//是否启用上次目的地
	private boolean useLastReceiveNet;//是否启用上次到达网点
	private boolean useLastGoodsInfo;//是否启用上次货物信息
	
	private boolean billShowReceiveNet;//打印运单是否显示收货网点
	private boolean billShowSendPhone;//打印运单是否显示发货电话
	private boolean billShowPackage;//打印运单是否显示包装
	private boolean billShowBaoXian;//打印运单是否显示保险
	
	
	
	
	/**
	 * The accessors for contactor sit ahead of the field's declaration, which Java allows; like
	 * the other strings, it is null until set.
	 */
	public String getContactor() {
		return contactor;
	}

	public void setContactor(String contactor) {
		this.contactor = contactor;
	}

	private String contactor;
	
	public String getNetID() {
		return netID;
	}

	public void setNetID(String netID) {
		this.netID = netID;
	}

	public String getStockID() {
		return stockID;
	}

	public void setStockID(String stockID) {
		this.stockID = stockID;
	}

	public String getBeginAddress() {
		return beginAddress;
	}

	public void setBeginAddress(String beginAddress) {
		this.beginAddress = beginAddress;
	}

	public String getAccID() {
		return accID;
	}

	public void setAccID(String accID) {
		this.accID = accID;
	}

	public boolean isContainDateTime() {
		return containDateTime;
	}

	public void setContainDateTime(boolean containDateTime) {
		this.containDateTime = containDateTime;
	}

	public boolean isContainYear() {
		return containYear;
	}

	public void setContainYear(boolean containYear) {
		this.containYear = containYear;
	}

	public boolean isContainMonth() {
		return containMonth;
	}

	public void setContainMonth(boolean containMonth) {
		this.containMonth = containMonth;
	}

	public boolean isContainDay() {
		return containDay;
	}

	public void setContainDay(boolean containDay) {
		this.containDay = containDay;
	}

	public String getServerGuid() {
		return serverGuid;
	}

	public void setServerGuid(String serverGuid) {
		this.serverGuid = serverGuid;
	}

	public String getPayModeID() {
		return payModeID;
	}

	public void setPayModeID(String payModeID) {
		this.payModeID = payModeID;
	}

	public String getSendModeID() {
		return sendModeID;
	}

	public void setSendModeID(String sendModeID) {
		this.sendModeID = sendModeID;
	}

	public String getSendCompany() {
		return sendCompany;
	}

	public void setSendCompany(String sendCompany) {
		this.sendCompany = sendCompany;
	}

	public String getGetBillEmployeeID() {
		return getBillEmployeeID;
	}

	public void setGetBillEmployeeID(String getBillEmployeeID) {
		this.getBillEmployeeID = getBillEmployeeID;
	}

	public String getGetBillEmployeeName() {
		return getBillEmployeeName;
	}

	public void setGetBillEmployeeName(String getBillEmployeeName) {
		this.getBillEmployeeName = getBillEmployeeName;
	}

	/**
	 * Returns the flag as stored: false both when it was explicitly cleared and when it was never
	 * set, so callers cannot tell the two apart.
	 */
	public boolean getBillShowWeight() {
		return billShowWeight;
	}

	public void setBillShowWeight(boolean billShowWeight) {
		this.billShowWeight = billShowWeight;
	}

	public boolean getBillShowVolume() {
		return billShowVolume;
	}

	public void setBillShowVolume(boolean billShowVolume) {
		this.billShowVolume = billShowVolume;
	}

	public boolean getUseLastSendCompany() {
		return useLastSendCompany;
	}

	public void setUseLastSendCompany(boolean useLastSendCompany) {
		this.useLastSendCompany = useLastSendCompany;
	}

	public boolean getUseLastReceivePlace() {
		return useLastReceivePlace;
	}

	public void setUseLastReceivePlace(boolean useLastReceivePlace) {
		this.useLastReceivePlace = useLastReceivePlace;
	}

	public boolean getUseLastReceiveNet() {
		return useLastReceiveNet;
	}

	public void setUseLastReceiveNet(boolean useLastReceiveNet) {
		this.useLastReceiveNet = useLastReceiveNet;
	}

	public boolean getUseLastGoodsInfo() {
		return useLastGoodsInfo;
	}

	public void setUseLastGoodsInfo(boolean useLastGoodsInfo) {
		this.useLastGoodsInfo = useLastGoodsInfo;
	}

	public boolean getBillShowReceiveNet() {
		return billShowReceiveNet;
	}

	public void setBillShowReceiveNet(boolean billShowReceiveNet) {
		this.billShowReceiveNet = billShowReceiveNet;
	}

	public boolean getBillShowSendPhone() {
		return billShowSendPhone;
	}

	public void setBillShowSendPhone(boolean billShowSendPhone) {
		this.billShowSendPhone = billShowSendPhone;
	}

	public boolean getBillShowPackage() {
		return billShowPackage;
	}

	public void setBillShowPackage(boolean billShowPackage) {
		this.billShowPackage = billShowPackage;
	}

	public boolean getBillShowBaoXian() {
		return billShowBaoXian;
	}

	public void setBillShowBaoXian(boolean billShowBaoXian) {
		this.billShowBaoXian = billShowBaoXian;
	}
	
}
