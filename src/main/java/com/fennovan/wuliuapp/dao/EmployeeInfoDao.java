/*
 * Keeps a local SQLite table of employee records, each addressed by the pair ServerGuid and
 * EmployeeID, so rows from several servers can sit side by side. The existence check, insert and
 * update all use that same pair, which lets a caller test for a row and then choose to insert or
 * update it. The two list queries read every column back into EmployeeInfo objects and stamp them
 * with the ServerGuid they were asked for. Each method takes its database from the inherited
 * getReadableDatabase or getWritableDatabase.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.EmployeeInfo;

import java.util.ArrayList;
import java.util.List;

public class EmployeeInfoDao extends BaseDao {

	public EmployeeInfoDao(Context context) {
		super(context);
	}

	/**
	 * COUNT(*) yields exactly one row, so the loop reads that single value. A count of 0 gives
	 * false, and any positive count gives true, including one that comes from duplicate rows of
	 * the same key.
	 */
	public boolean checkEmployeeInfoExist(String serverGuid, String EmployeeID) {
		boolean result = true;
		String sql = "SELECT COUNT(*) FROM EmployeeInfo WHERE ServerGuid=? AND EmployeeID=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid, EmployeeID });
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
	 * SQLiteDatabase.insert returns the new row ID, or -1 on error, so any value at or below zero
	 * is reported as false. This method does not test whether the key pair already exists;
	 * checkEmployeeInfoExist is the separate call for that.
	 */
	public boolean insertEmployeeInfo(String serverGuid, EmployeeInfo employeeInfo) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", serverGuid);
		values.put("EmployeeID", employeeInfo.getEmployeeID());
		values.put("ParID", employeeInfo.getParID());
		values.put("EmployeeNo", employeeInfo.getEmployeeNo());
		values.put("EmployeeName", employeeInfo.getEmployeeName());
		values.put("ComID", employeeInfo.getComID());
		values.put("NetDeptID", employeeInfo.getNetDeptID());
		values.put("AreaID", employeeInfo.getAreaID());
		long flag = db.insert("EmployeeInfo", null, values);
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * ServerGuid and EmployeeID are not written because they form the WHERE key. update returns
	 * the number of rows changed, so false means no row had that pair, for example an employee
	 * that was never inserted.
	 */
	public boolean updateEmployeeInfo(String serverGuid, EmployeeInfo employeeInfo) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ParID", employeeInfo.getParID());
		values.put("EmployeeNo", employeeInfo.getEmployeeNo());
		values.put("EmployeeName", employeeInfo.getEmployeeName());
		values.put("ComID", employeeInfo.getComID());
		values.put("NetDeptID", employeeInfo.getNetDeptID());
		values.put("AreaID", employeeInfo.getAreaID());
		long flag = db.update("EmployeeInfo", values, "ServerGuid =? AND EmployeeID=?", new String[] { serverGuid,
				employeeInfo.getEmployeeID() });
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns every employee of one server in whatever order SQLite yields, with no sorting. An
	 * unknown serverGuid gives an empty list rather than null.
	 */
	public List<EmployeeInfo> selectEmployeeInfoList(String serverGuid) {
		List<EmployeeInfo> employeeInfoList = new ArrayList<EmployeeInfo>();
		String sql = "SELECT * FROM EmployeeInfo WHERE ServerGuid=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid });
		while (cursor.moveToNext()) {
			String EmployeeID = cursor.getString(cursor.getColumnIndex("EmployeeID"));
			String ParID = cursor.getString(cursor.getColumnIndex("ParID"));
			String EmployeeNo = cursor.getString(cursor.getColumnIndex("EmployeeNo"));
			String EmployeeName = cursor.getString(cursor.getColumnIndex("EmployeeName"));
			String ComID = cursor.getString(cursor.getColumnIndex("ComID"));
			String NetDeptID = cursor.getString(cursor.getColumnIndex("NetDeptID"));
			String AreaID = cursor.getString(cursor.getColumnIndex("AreaID"));
			EmployeeInfo employeeInfo = new EmployeeInfo();
			// The row's own ServerGuid column is not read; the argument is copied in instead, and
			// it matches because the WHERE clause filtered on it.
			employeeInfo.setServerGuid(serverGuid);
			employeeInfo.setEmployeeID(EmployeeID);
			employeeInfo.setParID(ParID);
			employeeInfo.setEmployeeNo(EmployeeNo);
			employeeInfo.setEmployeeName(EmployeeName);
			employeeInfo.setComID(ComID);
			employeeInfo.setNetDeptID(NetDeptID);
			employeeInfo.setAreaID(AreaID);
			employeeInfoList.add(employeeInfo);
		}
		cursor.close();
		return employeeInfoList;
	}

	/**
	 * The SQL text and the argument array are extended by the same non-empty test, so the count of
	 * ? placeholders always equals the count of arguments: one when employeeName is null or empty,
	 * two otherwise. Results are sorted by name, unlike the one-argument overload.
	 */
	public List<EmployeeInfo> selectEmployeeInfoList(String serverGuid, String employeeName) {
		List<EmployeeInfo> employeeInfoList = new ArrayList<EmployeeInfo>();
		String sql = "SELECT * FROM EmployeeInfo WHERE ServerGuid=?";
		if (!WellaNexStringUtils.isNullOrEmpty(employeeName)) {
			sql += " AND EmployeeName LIKE ?";
		}
		sql += " ORDER BY EmployeeName ASC";
		String[] paramSearch = new String[] { serverGuid };
		if (!WellaNexStringUtils.isNullOrEmpty(employeeName)) {
			// Wrapping the text in % makes LIKE match it anywhere in the name. For example, "an"
			// matches both "Dan" and "Anna", because SQLite's LIKE ignores ASCII case by default.
			paramSearch = new String[] { serverGuid, "%" + employeeName + "%" };
		}
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, paramSearch);
		while (cursor.moveToNext()) {
			String EmployeeID = cursor.getString(cursor.getColumnIndex("EmployeeID"));
			String ParID = cursor.getString(cursor.getColumnIndex("ParID"));
			String EmployeeNo = cursor.getString(cursor.getColumnIndex("EmployeeNo"));
			String EmployeeName = cursor.getString(cursor.getColumnIndex("EmployeeName"));
			String ComID = cursor.getString(cursor.getColumnIndex("ComID"));
			String NetDeptID = cursor.getString(cursor.getColumnIndex("NetDeptID"));
			String AreaID = cursor.getString(cursor.getColumnIndex("AreaID"));
			EmployeeInfo employeeInfo = new EmployeeInfo();
			employeeInfo.setServerGuid(serverGuid);
			employeeInfo.setEmployeeID(EmployeeID);
			employeeInfo.setParID(ParID);
			employeeInfo.setEmployeeNo(EmployeeNo);
			employeeInfo.setEmployeeName(EmployeeName);
			employeeInfo.setComID(ComID);
			employeeInfo.setNetDeptID(NetDeptID);
			employeeInfo.setAreaID(AreaID);
			employeeInfoList.add(employeeInfo);
		}
		cursor.close();
		return employeeInfoList;
	}

}
