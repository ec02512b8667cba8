/*
 * Holds one stored location fix; the auto-increment ID is what the upload uses to mark a point as
 * sent, and every field starts at zero or null since only the implicit constructor exists.
 */
package com.fennovan.wuliuapp.data;

/**
 * GPS定位点实体信息，对应 GPSInfo 表。X 为经度，Y 为纬度。
 * IsUpload 和 UploadDateTime 不读入对象。
 */
public class GPSInfo
{
	private int ID;//自增ID
	private double X;//经度
	private double Y;//纬度
	private String MobilePhone;//手机号
	private String IMEIValue;//IMEI
	private String CreateDateTime;//定位时间 yyyy-MM-dd HH:mm:ss

	public int getID() {
		return ID;
	}

	public void setID(int value) {
		this.ID = value;
	}

	public double getX() {
		return X;
	}

	public void setX(double value) {
		this.X = value;
	}

	public double getY() {
		return Y;
	}

	public void setY(double value) {
		this.Y = value;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String value) {
		this.MobilePhone = value;
	}

	public String getIMEIValue() {
		return IMEIValue;
	}

	public void setIMEIValue(String value) {
		this.IMEIValue = value;
	}

	public String getCreateDateTime() {
		return CreateDateTime;
	}

	public void setCreateDateTime(String value) {
		this.CreateDateTime = value;
	}

}
