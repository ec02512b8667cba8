/*
 * Persists one settings row per ServerGuid in the InitialBillInfoSetting table, holding string
 * fields and a set of yes/no switches. saveInitialBillInfoSetting is the public write path. It
 * counts rows for the setting's ServerGuid, then routes to the private update or insert, so
 * callers never choose between them. readInitialBillInfoSetting returns the stored row as an
 * object, or null. Booleans are stored as the integers 1 and 0 and read back by comparing with 1.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class InitialBillInfoDao extends BaseDao {

	public InitialBillInfoDao(Context context) {
		super(context);
	}

	/**
	 * COUNT(*) returns exactly one row. The method answers true for one or more rows with this
	 * ServerGuid and false for none, and that answer decides the branch taken in
	 * saveInitialBillInfoSetting.
	 */
	private boolean checkSettingIsExist(String serverGuid) {
		boolean result = true;
		String sql = "SELECT COUNT(*) FROM InitialBillInfoSetting WHERE ServerGuid=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid });
		int number = 0;
		while (cursor.moveToNext()) {
			number = cursor.getInt(0);
		}
		cursor.close();
		if (number <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * The object's contactor is stored in the column BillContactor; this is the only field whose
	 * column name differs, and readInitialBillInfoSetting maps it back the same way. Each boolean
	 * is stored as 1 or 0, so a BillShowWeight of true becomes 1.
	 */
	private boolean insertInitialBillInfoSetting(InitialBillInfoSetting billSetting) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", billSetting.getServerGuid());
		values.put("BillContactor", billSetting.getContactor());
		values.put("BeginAddress", billSetting.getBeginAddress());
		values.put("ContainDateTime", billSetting.isContainDateTime() ? 1 : 0);
		values.put("ContainYear", billSetting.isContainYear() ? 1 : 0);
		values.put("ContainMonth", billSetting.isContainMonth() ? 1 : 0);
		values.put("ContainDay", billSetting.isContainDay() ? 1 : 0);
		values.put("AccID", billSetting.getAccID());
		values.put("NetID", billSetting.getNetID());
		values.put("StockID", billSetting.getStockID());
		values.put("PayModeID", billSetting.getPayModeID());
		values.put("SendModeID", billSetting.getSendModeID());
		values.put("SendCompany", billSetting.getSendCompany());
		values.put("GetBillEmployeeID", billSetting.getGetBillEmployeeID());
		values.put("GetBillEmployeeName", billSetting.getGetBillEmployeeName());
		values.put("BillShowWeight", billSetting.getBillShowWeight() ? 1 : 0);
		values.put("BillShowVolume", billSetting.getBillShowVolume() ? 1 : 0);
		values.put("UseLastSendCompany", billSetting.getUseLastSendCompany() ? 1 : 0);
		values.put("UseLastReceivePlace", billSetting.getUseLastReceivePlace() ? 1 : 0);
		values.put("UseLastReceiveNet", billSetting.getUseLastReceiveNet() ? 1 : 0);
		values.put("UseLastGoodsInfo", billSetting.getUseLastGoodsInfo() ? 1 : 0);
		values.put("BillShowReceiveNet", billSetting.getBillShowReceiveNet() ? 1 : 0);
		values.put("BillShowSendPhone", billSetting.getBillShowSendPhone() ? 1 : 0);
		values.put("BillShowPackage", billSetting.getBillShowPackage() ? 1 : 0);
		values.put("BillShowBaoXian", billSetting.getBillShowBaoXian() ? 1 : 0);
		// insert returns the new row ID, or -1 on error, so any value at or below zero is reported
		// as false.
		long flag = db.insert("InitialBillInfoSetting", null, values);
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Writes the same columns as the insert, so adding a column means changing this list, the
	 * insert list and the read. The WHERE key is the setting's own ServerGuid, so writing
	 * ServerGuid again leaves it unchanged. False means no row matched.
	 */
	private boolean updateInitialBillInfoSetting(InitialBillInfoSetting billSetting) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", billSetting.getServerGuid());
		values.put("BillContactor", billSetting.getContactor());
		values.put("BeginAddress", billSetting.getBeginAddress());
		values.put("ContainDateTime", billSetting.isContainDateTime() ? 1 : 0);
		values.put("ContainYear", billSetting.isContainYear() ? 1 : 0);
		values.put("ContainMonth", billSetting.isContainMonth() ? 1 : 0);
		values.put("ContainDay", billSetting.isContainDay() ? 1 : 0);
		values.put("AccID", billSetting.getAccID());
		values.put("NetID", billSetting.getNetID());
		values.put("StockID", billSetting.getStockID());
		values.put("PayModeID", billSetting.getPayModeID());
		values.put("SendModeID", billSetting.getSendModeID());
		values.put("SendCompany", billSetting.getSendCompany());
		values.put("GetBillEmployeeID", billSetting.getGetBillEmployeeID());
		values.put("GetBillEmployeeName", billSetting.getGetBillEmployeeName());
		values.put("BillShowWeight", billSetting.getBillShowWeight() ? 1 : 0);
		values.put("BillShowVolume", billSetting.getBillShowVolume() ? 1 : 0);
		values.put("UseLastSendCompany", billSetting.getUseLastSendCompany() ? 1 : 0);
		values.put("UseLastReceivePlace", billSetting.getUseLastReceivePlace() ? 1 : 0);
		values.put("UseLastReceiveNet", billSetting.getUseLastReceiveNet() ? 1 : 0);
		values.put("UseLastGoodsInfo", billSetting.getUseLastGoodsInfo() ? 1 : 0);
		values.put("BillShowReceiveNet", billSetting.getBillShowReceiveNet() ? 1 : 0);
		values.put("BillShowSendPhone", billSetting.getBillShowSendPhone() ? 1 : 0);
		values.put("BillShowPackage", billSetting.getBillShowPackage() ? 1 : 0);
		values.put("BillShowBaoXian", billSetting.getBillShowBaoXian() ? 1 : 0);
		long flag = db.update("InitialBillInfoSetting", values, "ServerGuid=?",
				new String[] { billSetting.getServerGuid() });
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Check, then write: an existing row for the ServerGuid is updated, and otherwise a new row is
	 * inserted. The result is whatever the branch that ran returned. The object's getServerGuid
	 * value drives both the check and the write.
	 */
	public boolean saveInitialBillInfoSetting(InitialBillInfoSetting billSetting) {
		boolean result = true;
		boolean isExist = this.checkSettingIsExist(billSetting.getServerGuid());
		if (isExist) {
			result = this.updateInitialBillInfoSetting(billSetting);
		} else {
			result = this.insertInitialBillInfoSetting(billSetting);
		}
		return result;
	}

	/**
	 * Returns null when no row has this ServerGuid. If several rows match, each pass of the loop
	 * builds a new object, so the last row read is the one returned.
	 */
	public InitialBillInfoSetting readInitialBillInfoSetting(String serverGuid) {
		String sql = "SELECT * FROM InitialBillInfoSetting WHERE ServerGuid=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid });
		InitialBillInfoSetting billSetting = null;
		while (cursor.moveToNext()) {
			billSetting = new InitialBillInfoSetting();
			billSetting.setServerGuid(cursor.getString(cursor.getColumnIndex("ServerGuid")));
			billSetting.setContactor(cursor.getString(cursor.getColumnIndex("BillContactor")));
			billSetting.setBeginAddress(cursor.getString(cursor.getColumnIndex("BeginAddress")));
			// Any stored value other than 1 becomes false, so the 1 and 0 written by insert and
			// update read back as true and false.
			billSetting.setContainDateTime(cursor.getInt(cursor.getColumnIndex("ContainDateTime")) == 1 ? true : false);
			billSetting.setContainYear(cursor.getInt(cursor.getColumnIndex("ContainYear")) == 1 ? true : false);
			billSetting.setContainMonth(cursor.getInt(cursor.getColumnIndex("ContainMonth")) == 1 ? true : false);
			billSetting.setContainDay(cursor.getInt(cursor.getColumnIndex("ContainDay")) == 1 ? true : false);
			billSetting.setAccID(cursor.getString(cursor.getColumnIndex("AccID")));
			billSetting.setNetID(cursor.getString(cursor.getColumnIndex("NetID")));
			billSetting.setStockID(cursor.getString(cursor.getColumnIndex("StockID")));
			billSetting.setPayModeID(cursor.getString(cursor.getColumnIndex("PayModeID")));
			billSetting.setSendModeID(cursor.getString(cursor.getColumnIndex("SendModeID")));
			billSetting.setSendCompany(cursor.getString(cursor.getColumnIndex("SendCompany")));
			billSetting.setGetBillEmployeeID(cursor.getString(cursor.getColumnIndex("GetBillEmployeeID")));
			billSetting.setGetBillEmployeeName(cursor.getString(cursor.getColumnIndex("GetBillEmployeeName")));
			billSetting.setBillShowWeight(cursor.getInt(cursor.getColumnIndex("BillShowWeight")) == 1 ? true : false);
			billSetting.setBillShowVolume(cursor.getInt(cursor.getColumnIndex("BillShowVolume")) == 1 ? true : false);
			billSetting.setUseLastSendCompany(cursor.getInt(cursor.getColumnIndex("UseLastSendCompany")) == 1 ? true : false);
			billSetting.setUseLastReceivePlace(cursor.getInt(cursor.getColumnIndex("UseLastReceivePlace")) == 1 ? true : false);
			billSetting.setUseLastReceiveNet(cursor.getInt(cursor.getColumnIndex("UseLastReceiveNet")) == 1 ? true : false);
			billSetting.setUseLastGoodsInfo(cursor.getInt(cursor.getColumnIndex("UseLastGoodsInfo")) == 1 ? true : false);
			billSetting.setBillShowReceiveNet(cursor.getInt(cursor.getColumnIndex("BillShowReceiveNet")) == 1 ? true : false);
			billSetting.setBillShowSendPhone(cursor.getInt(cursor.getColumnIndex("BillShowSendPhone")) == 1 ? true : false);
			billSetting.setBillShowPackage(cursor.getInt(cursor.getColumnIndex("BillShowPackage")) == 1 ? true : false);
			billSetting.setBillShowBaoXian(cursor.getInt(cursor.getColumnIndex("BillShowBaoXian")) == 1 ? true : false);
		}
		cursor.close();
		return billSetting;
	}

}
