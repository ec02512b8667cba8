/*
 * Caches outlet (网点) records per company in the local NetInfo table, where ServerGuid together
 * with NetDeptID identifies a row. Callers write through insertNetInfo or updateNetInfo and can
 * call checkNetInfoExist first to choose between them, because insertNetInfo itself does not look
 * for an existing row. Reads come back as NetInfo objects built column by column. They cover
 * single lookups by ID or by exact name, and lists of a company's outlets, optionally narrowed by
 * a name substring. Each method gets its own database handle and closes its cursor before
 * returning.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.NetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网点访问类
 */

public class NetInfoDao extends BaseDao{
	
	public NetInfoDao(Context context) {
		super(context);
	}
	
	/**
	 * 检测网点是否存在
	 * @param serverGuid
	 * @param NetDeptID
	 * @return
	 */
	public boolean checkNetInfoExist(String serverGuid, String NetDeptID) {
		boolean exist = false;
		// COUNT(*) returns exactly one row, so number ends as the match count; any count above
		// zero means the pair is present.
		String sql = "SELECT COUNT(*) FROM NetInfo WHERE ServerGuid=? AND NetDeptID=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{serverGuid, NetDeptID});
		
		int number = 0;
		while (cursor.moveToNext()) {
			number = cursor.getInt(0);
		};
		cursor.close();
		exist = number > 0  ? true : false;
		return exist;
	}
	
	/**
	 * 保存网点信息
	 * @param serverGuid
	 * @param NetDeptID
	 * @param ParID
	 * @param NetDeptNo
	 * @param NetDeptName
	 * @param ShortName
	 * @param Manager
	 * @param Tel
	 * @param Address
	 * @param PreCode
	 * @param ComID
	 * @return
	 */
	public boolean insertNetInfo(String serverGuid, String NetDeptID, String ParID, String NetDeptNo, String NetDeptName, String ShortName, String Manager, String Tel, String Address, String PreCode, int ComID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", serverGuid);
		values.put("NetDeptID", NetDeptID);
		values.put("ParID", ParID);
		values.put("NetDeptNo", NetDeptNo);
		values.put("NetDeptName", NetDeptName);
		values.put("ShortName", ShortName);
		values.put("Manager", Manager);
		values.put("Tel", Tel);
		values.put("Address", Address);
		values.put("PreCode", PreCode);
		values.put("ComID", ComID);
		// insert returns the row ID or -1 on failure, so the result is true only for a positive
		// row ID.
		long result = db.insert("NetInfo", null, values);
		return result > 0;
	}
	
	/**
	 * 获取网点信息
	 * @param serverGuid
	 * @param NetDeptID
	 * @return
	 */
	public NetInfo selectNetDeptInfo(String serverGuid, String NetDeptID) {
		// A null or empty ID returns null without touching the database; a non-empty one falls
		// through to the query.
		if(!WellaNexStringUtils.isNullOrEmpty(NetDeptID)) {
			
		}else {
			return null;
		}
		String sql = "SELECT * FROM NetInfo WHERE ServerGuid=? AND NetDeptID=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{serverGuid, NetDeptID});
		// Stays null when no row matches, so callers get null both for an empty ID and for an
		// unknown one.
		NetInfo netInfo = null;
		// Each row overwrites netInfo, so if several rows share the key, the last row the cursor
		// returns is kept.
		while (cursor.moveToNext()) {
			String ParID = cursor.getString(cursor.getColumnIndex("ParID"));
			String NetDeptNo = cursor.getString(cursor.getColumnIndex("NetDeptNo"));
			String NetDeptName = cursor.getString(cursor.getColumnIndex("NetDeptName"));
			String ShortName = cursor.getString(cursor.getColumnIndex("ShortName"));
			String Manager = cursor.getString(cursor.getColumnIndex("Manager"));
			String Tel = cursor.getString(cursor.getColumnIndex("Tel"));
			String Address = cursor.getString(cursor.getColumnIndex("Address"));
			String PreCode = cursor.getString(cursor.getColumnIndex("PreCode"));
			// getColumnIndex gives -1 for a column absent from the result, and reading index -1
			// throws, so the column names here must match the table.
			int ComID = cursor.getInt(cursor.getColumnIndex("ComID"));
			
			netInfo = new NetInfo();
			// ServerGuid and NetDeptID come from the arguments rather than the cursor; they equal
			// the row's values because the WHERE clause matched on them.
			netInfo.setServerGuid(serverGuid);
			netInfo.setNetDeptID(NetDeptID);
			netInfo.setParID(ParID);
			netInfo.setNetDeptNo(NetDeptNo);
			netInfo.setNetDeptName(NetDeptName);
			netInfo.setShortName(ShortName);
			netInfo.setManager(Manager);
			netInfo.setTel(Tel);
			netInfo.setAddress(Address);
			netInfo.setPreCode(PreCode);
			netInfo.setComID(ComID);
		}
		cursor.close();
		return netInfo;
	}
	
	/**
	 * 更新网点信息
	 * @param serverGuid
	 * @param NetDeptID
	 * @param ParID
	 * @param NetDeptNo
	 * @param NetDeptName
	 * @param ShortName
	 * @param Manager
	 * @param Tel
	 * @param Address
	 * @param PreCode
	 * @param ComID
	 * @return
	 */
	public boolean updateNetInfo(String serverGuid, String NetDeptID, String ParID, String NetDeptNo, String NetDeptName, String ShortName, String Manager, String Tel, String Address, String PreCode, int ComID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the descriptive columns are set; ServerGuid and NetDeptID select the row in the
		// WHERE clause and are never changed.
		values.put("ParID", ParID);
		values.put("NetDeptNo", NetDeptNo);
		values.put("NetDeptName", NetDeptName);
		values.put("ShortName", ShortName);
		values.put("Manager", Manager);
		values.put("Tel", Tel);
		values.put("Address", Address);
		values.put("PreCode", PreCode);
		values.put("ComID", ComID);
		// update returns the number of rows changed, so a missing key gives 0 and false; no row is
		// inserted in that case.
		long result = db.update("NetInfo", values, "ServerGuid =? AND NetDeptID=?", new String[]{serverGuid, NetDeptID});
		return result > 0;
	}
	
	/**
	 * 获取网点列表
	 * @param serverGuid
	 * @return
	 */
	public List<NetInfo> selectNetInfoList(String serverGuid) {
		// Returns an empty list, never null, when the company has no outlets; rows keep the order
		// SQLite yields, since there is no ORDER BY.
		List<NetInfo> netInfoList = new ArrayList<NetInfo>();
		NetInfo netInfo = null;
		String sql = "SELECT * FROM NetInfo WHERE ServerGuid=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{serverGuid});
		while (cursor.moveToNext()) {
			String NetDeptID = cursor.getString(cursor.getColumnIndex("NetDeptID"));
			String ParID = cursor.getString(cursor.getColumnIndex("ParID"));
			String NetDeptNo = cursor.getString(cursor.getColumnIndex("NetDeptNo"));
			String NetDeptName = cursor.getString(cursor.getColumnIndex("NetDeptName"));
			String ShortName = cursor.getString(cursor.getColumnIndex("ShortName"));
			String Manager = cursor.getString(cursor.getColumnIndex("Manager"));
			String Tel = cursor.getString(cursor.getColumnIndex("Tel"));
			String Address = cursor.getString(cursor.getColumnIndex("Address"));
			String PreCode = cursor.getString(cursor.getColumnIndex("PreCode"));
			int ComID = cursor.getInt(cursor.getColumnIndex("ComID"));
			
			netInfo = new NetInfo();
			netInfo.setServerGuid(serverGuid);
			netInfo.setNetDeptID(NetDeptID);
			netInfo.setParID(ParID);
			netInfo.setNetDeptNo(NetDeptNo);
			netInfo.setNetDeptName(NetDeptName);
			netInfo.setShortName(ShortName);
			netInfo.setManager(Manager);
			netInfo.setTel(Tel);
			netInfo.setAddress(Address);
			netInfo.setPreCode(PreCode);
			netInfo.setComID(ComID);
			netInfoList.add(netInfo);
		}
		cursor.close();
		return netInfoList;
	}
	
	/**
	 * 获取网点列表
	 * @param serverGuid
	 * @param netDeptName 网点名称：用于查询某个网点，如果为空，则查询所有网店结果
	 * @return
	 */
	public List<NetInfo> selectNetInfoList(String serverGuid, String netDeptName) {
		List<NetInfo> netInfoList = new ArrayList<NetInfo>();
		NetInfo netInfo = null;
		String sql = "SELECT * FROM NetInfo WHERE ServerGuid=?";
		// The SQL text and the bind arguments are extended under the same test and must stay in
		// step, so that each ? has exactly one argument.
		if(!WellaNexStringUtils.isNullOrEmpty(netDeptName)) {
			sql += " AND NetDeptName LIKE ?";
		}
		String[] paramSearch = new String[]{serverGuid};
		if(!WellaNexStringUtils.isNullOrEmpty(netDeptName)) {
			// Wrapping the name in % makes a substring match: netDeptName "东" becomes "%东%" and
			// matches any name containing it. Any % or _ inside netDeptName also acts as a LIKE
			// wildcard.
			paramSearch = new String[]{serverGuid, "%" + netDeptName + "%"};
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, paramSearch);
		while (cursor.moveToNext()) {
			String NetDeptID = cursor.getString(cursor.getColumnIndex("NetDeptID"));
			String ParID = cursor.getString(cursor.getColumnIndex("ParID"));
			String NetDeptNo = cursor.getString(cursor.getColumnIndex("NetDeptNo"));
			String NetDeptName = cursor.getString(cursor.getColumnIndex("NetDeptName"));
			String ShortName = cursor.getString(cursor.getColumnIndex("ShortName"));
			String Manager = cursor.getString(cursor.getColumnIndex("Manager"));
			String Tel = cursor.getString(cursor.getColumnIndex("Tel"));
			String Address = cursor.getString(cursor.getColumnIndex("Address"));
			String PreCode = cursor.getString(cursor.getColumnIndex("PreCode"));
			int ComID = cursor.getInt(cursor.getColumnIndex("ComID"));
			
			netInfo = new NetInfo();
			netInfo.setServerGuid(serverGuid);
			netInfo.setNetDeptID(NetDeptID);
			netInfo.setParID(ParID);
			netInfo.setNetDeptNo(NetDeptNo);
			netInfo.setNetDeptName(NetDeptName);
			netInfo.setShortName(ShortName);
			netInfo.setManager(Manager);
			netInfo.setTel(Tel);
			netInfo.setAddress(Address);
			netInfo.setPreCode(PreCode);
			netInfo.setComID(ComID);
			netInfoList.add(netInfo);
		}
		// Only the cursor is closed here; the SQLiteDatabase handle obtained above is left open.
		cursor.close();
		return netInfoList;
	}
	
	/**
	 * Looks up one outlet by its exact name within the company. A null or empty name returns null
	 * without a query, and when several outlets share the name, the last row read wins.
	 */
	public NetInfo selectNetInfoByName(String serverGuid, String netDeptName) {
		if(!WellaNexStringUtils.isNullOrEmpty(netDeptName)) {
			
		}else {
			return null;
		}
		String sql = "SELECT * FROM NetInfo WHERE ServerGuid=? AND NetDeptName=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{serverGuid, netDeptName});
		NetInfo netInfo = null;
		while (cursor.moveToNext()) {
			// Unlike the lookup by ID, NetDeptID is read from the row, since only the name is
			// known in advance.
			String NetDeptID = cursor.getString(cursor.getColumnIndex("NetDeptID"));
			String ParID = cursor.getString(cursor.getColumnIndex("ParID"));
			String NetDeptNo = cursor.getString(cursor.getColumnIndex("NetDeptNo"));
			String NetDeptName = cursor.getString(cursor.getColumnIndex("NetDeptName"));
			String ShortName = cursor.getString(cursor.getColumnIndex("ShortName"));
			String Manager = cursor.getString(cursor.getColumnIndex("Manager"));
			String Tel = cursor.getString(cursor.getColumnIndex("Tel"));
			String Address = cursor.getString(cursor.getColumnIndex("Address"));
			String PreCode = cursor.getString(cursor.getColumnIndex("PreCode"));
			int ComID = cursor.getInt(cursor.getColumnIndex("ComID"));
			
			netInfo = new NetInfo();
			netInfo.setServerGuid(serverGuid);
			netInfo.setNetDeptID(NetDeptID);
			netInfo.setParID(ParID);
			netInfo.setNetDeptNo(NetDeptNo);
			netInfo.setNetDeptName(NetDeptName);
			netInfo.setShortName(ShortName);
			netInfo.setManager(Manager);
			netInfo.setTel(Tel);
			netInfo.setAddress(Address);
			netInfo.setPreCode(PreCode);
			netInfo.setComID(ComID);
		}
		cursor.close();
		return netInfo;
	}
	
}
