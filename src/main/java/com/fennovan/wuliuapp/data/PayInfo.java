/*
 * Represents one payment record for a bill, with its amounts held as Double, and moves it between
 * two forms: a constructor reads it from one database Cursor row, and toJson writes the fields
 * used for upload as a JSON string. Read through the Cursor constructor, every amount is non-null;
 * built with the no-argument constructor, the amounts stay null until set. isChecked lives only in
 * memory, since neither the constructor nor toJson touches it.
 */
package com.fennovan.wuliuapp.data;

import android.database.Cursor;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexStringUtils;

import java.util.Date;

import org.json.JSONObject;

public class PayInfo {
	private String ServerGuid;//服务端唯一标识
	private Date CreateDateTime;//创建时间
	private Date PayDateTime;//付款时间
	private String BillNo;//运单
	private int PayStatus;//付款情况
	private String guid;//业务记录ID
	private String BillId;//单号ID
	private String SendCompany;//发货商
	private Double DSK;//到付款
	private Double ZJ;//转寄
	private Double JS;//介质
	private Double HKK;//货款
	private Double SXF;//送货费
	private Double FK;//付款
	private String EmpID;//结算
	private String AccID;//账号
	private int PayID;//上传返回ID
	private boolean isChecked=false;

	public PayInfo() {

	}
	
	/**
	 * The cursor must already sit on a row and contain every column named below; columns are
	 * looked up by name, so their order in the query does not matter.
	 */
	public PayInfo(Cursor cursor) {
		this.setGuid(cursor.getString(cursor.getColumnIndex("Guid")));
		this.setServerGuid(cursor.getString(cursor.getColumnIndex("ServerGuid")));

		// Both date columns are read as text in the pattern yyyy-MM-dd HH:mm:ss and handed to
		// tryParseDate with null as its last argument.
		Date dtCreateDateTime=WellaNexStringUtils.tryParseDate(cursor.getString(cursor.getColumnIndex("CreateDateTime")), "yyyy-MM-dd HH:mm:ss", null);
		this.setCreateDateTime(dtCreateDateTime);

		Date dtPayDateTime=WellaNexStringUtils.tryParseDate(cursor.getString(cursor.getColumnIndex("PayDateTime")), "yyyy-MM-dd HH:mm:ss", null);
		this.setPayDateTime(dtPayDateTime);

		this.setPayStatus(cursor.getInt(cursor.getColumnIndex("PayStatus")));
		this.setBillId(cursor.getString(cursor.getColumnIndex("BillID")));
		this.setBillNo(cursor.getString(cursor.getColumnIndex("BillNo")));
		this.setSendCompany(cursor.getString(cursor.getColumnIndex("SendCompany")));
		// getDouble returns a primitive double that is autoboxed, so these Double fields receive
		// non-null values here.
		this.setDSK(cursor.getDouble(cursor.getColumnIndex("DSK")));
		this.setZJ(cursor.getDouble(cursor.getColumnIndex("ZJ")));
		this.setJS(cursor.getDouble(cursor.getColumnIndex("JS")));
		this.setHKK(cursor.getDouble(cursor.getColumnIndex("HKK")));
		this.setSXF(cursor.getDouble(cursor.getColumnIndex("SXF")));
		this.setFK(cursor.getDouble(cursor.getColumnIndex("FK")));
		this.setEmpID(cursor.getString(cursor.getColumnIndex("EmpID")));
		this.setAccID(cursor.getString(cursor.getColumnIndex("AccID")));
		this.setPayID(cursor.getInt(cursor.getColumnIndex("PayID")));
	}
	
	public boolean getIsChecked()
	{
		return this.isChecked;
	}
	
	public void setIsChecked(boolean value)
	{
		this.isChecked=value;
	}
	
	public String getBillNo()
	{
		return BillNo;
	}
	
	public void setBillNo(String value)
	{
		this.BillNo=value;
	}
	
	public String getServerGuid() {
		return ServerGuid;
	}

	public void setServerGuid(String serverGuid) {
		this.ServerGuid = serverGuid;
	}
	
	public String getSendCompany() {
		return SendCompany;
	}

	public void setSendCompany(String value) {
		this.SendCompany = value;
	}
	
	public Double getDSK() {
		return DSK;
	}

	public void setDSK(Double value) {
		this.DSK = value;
	}
	
	public Double getZJ() {
		return ZJ;
	}

	public void setZJ(Double value) {
		this.ZJ = value;
	}

	public Double getJS() {
		return JS;
	}

	public void setJS(Double value) {
		this.JS = value;
	}
	
	public Double getHKK() {
		return HKK;
	}

	public void setHKK(Double value) {
		this.HKK = value;
	}
	
	public Double getSXF() {
		return SXF;
	}

	public void setSXF(Double value) {
		this.SXF = value;
	}
	
	public Double getFK() {
		return FK;
	}

	public void setFK(Double value) {
		this.FK = value;
	}
	
	public String getGuid() {
		return guid;
	}

	public void setGuid(String value) {
		this.guid = value;
	}
	
	/**
	 * Builds a JSONObject field by field and returns its text; mobileIMIE goes under mcode, and id
	 * is always 0.
	 */
	public String toJson(String mobileIMIE)
	{
		JSONObject detailObject=new JSONObject();
		// If a put throws, for example on a NaN or infinite amount, the error is printed and the
		// keys added before it are still returned, so the result can be partial. A null field,
		// such as an amount left unset after the no-argument constructor, leaves its key out
		// instead of writing JSON null.
		try
		{
			detailObject.put("id", 0);
			detailObject.put("bid", this.getBillId());
			detailObject.put("bcode", this.getBillNo());
			// Keys map to fields as inprice DSK, uprice ZJ, dprice JS, mprice SXF, kprice HKK and
			// balprice FK; mprice and kprice take SXF and HKK in that order, not in field order.
			detailObject.put("inprice", this.getDSK());
			detailObject.put("uprice", this.getZJ());
			detailObject.put("dprice", this.getJS());
			detailObject.put("mprice", this.getSXF());
			detailObject.put("kprice", this.getHKK());
			detailObject.put("balprice", this.getFK());
			detailObject.put("paydate", WellaNexDateUtils.formatDateTime(this.getPayDateTime()));
			detailObject.put("empid", this.getEmpID());
			detailObject.put("accid", this.getAccID());
			detailObject.put("mcode", mobileIMIE);
		}
		catch(Exception ex)
		{ ex.printStackTrace(); }
		
		return detailObject.toString();
	}
	
	public String getBillId()
	{
		return BillId;
	}
	
	public void setBillId(String value)
	{
		this.BillId=value;
	}
	
	public Date getPayDateTime()
	{
		return PayDateTime;
	}
	
	public void setPayDateTime(Date payDate)
	{
		this.PayDateTime=payDate;
	}
	
	public String getEmpID()
	{
		return EmpID;
	}
	
	public void setEmpID(String empID)
	{
		this.EmpID=empID;
	}
	
	public String getAccID()
	{
		return AccID;
	}
	
	public void setAccID(String accID)
	{
		this.AccID=accID;
	}

	public int getPayStatus() {
		return PayStatus;
	}

	public void setPayStatus(int payStatus) {
		this.PayStatus = payStatus;
	}

	public Date getCreateDateTime() {
		return CreateDateTime;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.CreateDateTime = createDateTime;
	}

	public int getPayID() {
		return PayID;
	}

	public void setPayID(int payID) {
		this.PayID = payID;
	}
}
