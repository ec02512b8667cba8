/*
 * Reads and writes the AccInfo table, where an account is identified by its ServerGuid plus AccID
 * pair. checkAccInfoExist and updateAccInfo match on that same pair, so a caller can test for a
 * row and then choose insertAccInfo or updateAccInfo. Every method gets its database from BaseDao.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovan.wuliuapp.data.AccInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 日结账户DAO
 *
 */
public class AccInfoDao extends BaseDao {
	
	public AccInfoDao(Context context){
		super(context);
	}
	
	/**
	 * 检查日结账户是否存在
	 * @param serverGuid
	 * @param AccID
	 * @return
	 */
	public boolean checkAccInfoExist(String serverGuid, String AccID) {
		String sql = "SELECT COUNT(*) FROM AccInfo WHERE ServerGuid=? AND AccID=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(
				sql,
				new String[] { serverGuid, AccID });
		int number = 0;
		// COUNT(*) always yields exactly one row, so the loop reads it once; number stays 0 when
		// no row matches.
		while (cursor.moveToNext()) {
			number = cursor.getInt(0);
		}
		cursor.close();
		return number > 0;
	}

	/**
	 * 添加日结账户
	 * @param serverGuid
	 * @param AccID
	 * @param ParID
	 * @param AccNo
	 * @param AccName
	 * @return
	 */
	public boolean insertAccInfo(String serverGuid, String AccID, String ParID,
			String AccNo, String AccName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", serverGuid);
		values.put("AccID", AccID);
		values.put("ParID", ParID);
		values.put("AccNo", AccNo);
		values.put("AccName", AccName);
		// SQLiteDatabase.insert returns the new row id, or -1 on error, so only a real insert
		// gives true.
		long result = db.insert("AccInfo", null, values);
		return result > 0;
	}

	/**
	 * 修改日结账户
	 * @param serverGuid
	 * @param AccID
	 * @param ParID
	 * @param AccNo
	 * @param AccName
	 * @return
	 */
	public boolean updateAccInfo(String serverGuid, String AccID, String ParID,
			String AccNo, String AccName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ParID", ParID);
		values.put("AccNo", AccNo);
		values.put("AccName", AccName);
		// update returns the number of rows changed; it is 0 when no row has this ServerGuid and
		// AccID, so false means nothing matched.
		long result = db.update("AccInfo", values, "ServerGuid =? AND AccID=?",
				new String[] { serverGuid, AccID });
		return result > 0;
	}
	
	/**
	 * 读取所有日结账户
	 * @param serverGuid
	 * @return
	 */
	public List<AccInfo> selectAccInfoList(String serverGuid){
		List<AccInfo> accInfoList = new ArrayList<AccInfo>();
		// Columns are read by name, so the column order of SELECT * does not matter. An unknown
		// ServerGuid gives an empty list, never null.
		String sql = "SELECT * FROM AccInfo WHERE ServerGuid=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(
				sql,
				new String[] { serverGuid });
		while (cursor.moveToNext()) {
			String AccID=cursor.getString(cursor.getColumnIndex("AccID"));
			String ParID=cursor.getString(cursor.getColumnIndex("ParID"));
			String AccNo=cursor.getString(cursor.getColumnIndex("AccNo"));
			String AccName=cursor.getString(cursor.getColumnIndex("AccName"));
			AccInfo acc = new AccInfo(AccID, ParID, AccNo, AccName);
			accInfoList.add(acc);
		}
		cursor.close();
		return accInfoList;
	}
}
