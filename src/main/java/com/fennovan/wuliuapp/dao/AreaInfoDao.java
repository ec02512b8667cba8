/*
 * Reads and writes the AreaInfo table, where an area is identified by its ServerGuid plus AreaID
 * pair and also carries an isUse flag and a TranID. checkAreaInfoExist and updateAreaInfo match on
 * that same pair, so a caller can choose between insert and update. selectAreaInfoList returns
 * only areas whose isUse is 1, optionally filtered by part of the name.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动区域DAO
 *
 */
public class AreaInfoDao extends BaseDao {
	
	public AreaInfoDao(Context context){
		super(context);
	}
	
	/**
	 * 检查活动区域是否存在
	 * @param serverGuid
	 * @param AreaID
	 * @return
	 */
	public boolean checkAreaInfoExist(String serverGuid, String AreaID) {
		String sql = "SELECT COUNT(*) FROM AreaInfo WHERE ServerGuid=? AND AreaID=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(
				sql,
				new String[] { serverGuid, AreaID });
		int number = 0;
		// COUNT(*) returns a single row; number stays 0 when nothing matches.
		while (cursor.moveToNext()) {
			number = cursor.getInt(0);
		}
		cursor.close();
		return number > 0;
	}

	/**
	 * 添加活动区域
	 * @param serverGuid
	 * @param AreaID
	 * @param ParID
	 * @param AreaNo
	 * @param AreaName
	 * @return
	 */
	public boolean insertAreaInfo(String serverGuid, String AreaID, String ParID,
			String AreaNo, String AreaName,int isUse,String TranID) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", serverGuid);
		values.put("AreaID", AreaID);
		values.put("ParID", ParID);
		values.put("AreaNo", AreaNo);
		values.put("AreaName", AreaName);
		values.put("isUse", isUse);
		values.put("TranID", TranID);
		// insert gives -1 on failure, so true means a new row id came back.
		long result = db.insert("AreaInfo", null, values);
		return result > 0;
	}

	/**
	 * 修改活动区域
	 * @param serverGuid
	 * @param AreaID
	 * @param ParID
	 * @param AreaNo
	 * @param AreaName
	 * @return
	 */
	public boolean updateAreaInfo(String serverGuid, String AreaID, String ParID,
			String AreaNo, String AreaName,int isUse,String TranID) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ParID", ParID);
		values.put("AreaNo", AreaNo);
		values.put("AreaName", AreaName);
		values.put("isUse", isUse);
		values.put("TranID", TranID);
		// Every column except the key pair is overwritten; false means no row matched.
		long result = db.update("AreaInfo", values, "ServerGuid =? AND AreaID=?",
				new String[] { serverGuid, AreaID });
		return result > 0;
	}
	
	/**
	 * 读取所有活动区域
	 * @param serverGuid
	 * @return
	 */
	public List<AreaInfo> selectAreaInfoList(String serverGuid,String areaName){
		List<AreaInfo> areaInfoList = new ArrayList<AreaInfo>();
		// Rows with isUse other than 1 are never returned, even when their name matches.
		String sql = "SELECT * FROM AreaInfo WHERE ServerGuid=? AND isUse=1 ";
		// The LIKE clause here and its argument below are added under the same isNullOrEmpty test,
		// so the placeholders and arguments always agree in number.
		if(!WellaNexStringUtils.isNullOrEmpty(areaName))
		{
			sql = sql + " AND AreaName LIKE ?";
		}
		// Sorted by AreaName ascending whether or not a name filter is applied.
		sql = sql + " ORDER BY AreaName ASC";
		String[] paramSearch = new String[] { serverGuid };
		if(!WellaNexStringUtils.isNullOrEmpty(areaName)){
			// Example: areaName "abc" becomes the argument "%abc%", which matches any name
			// containing abc. A % or _ inside areaName also acts as a wildcard.
			paramSearch = new String[] { serverGuid,"%" + areaName + "%"};
		}
		Cursor cursor = this.getReadableDatabase().rawQuery(
				sql,
				paramSearch);
		while (cursor.moveToNext()) {
			String AreaID=cursor.getString(cursor.getColumnIndex("AreaID"));
			String ParID=cursor.getString(cursor.getColumnIndex("ParID"));
			String AreaNo=cursor.getString(cursor.getColumnIndex("AreaNo"));
			String AreaName=cursor.getString(cursor.getColumnIndex("AreaName"));
			String TranID=cursor.getString(cursor.getColumnIndex("TranID"));
			int isUse=cursor.getInt(cursor.getColumnIndex("isUse"));
			AreaInfo areaInfo = new AreaInfo(AreaID, ParID, AreaNo, AreaName,isUse,TranID);
			areaInfoList.add(areaInfo);
		}
		cursor.close();
		return areaInfoList;
	}
}
