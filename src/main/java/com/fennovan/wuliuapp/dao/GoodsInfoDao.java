/*
 * Keeps a local GoodsInfo table of goods records keyed by ServerGuid plus GoodsID. Insert and
 * update take the fields as separate strings rather than a GoodsInfo object. The existence check
 * uses the same key, so a caller can test first and then choose insert or update. The search
 * returns the goods of one server sorted by name, optionally narrowed to names containing a
 * fragment.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class GoodsInfoDao extends BaseDao {

	public GoodsInfoDao(Context context) {
		super(context);
	}

	/**
	 * COUNT(*) always yields one row. A count of 0 gives false, and any positive count gives true.
	 */
	public boolean checkGoodsInfoExist(String serverGuid, String goodsID) {
		boolean result = true;
		String sql = "SELECT COUNT(*) FROM GoodsInfo WHERE ServerGuid=? AND GoodsID=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid, goodsID });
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
	 * insert returns the new row ID, or -1 on error, so any value at or below zero is reported as
	 * false.
	 */
	public boolean insertGoodsInfo(String serverGuid, String GoodsID, String ParID, String GoodsNo, String GoodsName,
			String GdPack) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", serverGuid);
		values.put("GoodsID", GoodsID);
		values.put("ParID", ParID);
		values.put("GoodsNo", GoodsNo);
		values.put("GoodsName", GoodsName);
		values.put("GdPack", GdPack);
		long flag = db.insert("GoodsInfo", null, values);
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Only the four non-key fields are written. update reports how many rows changed, so false
	 * means no row matched serverGuid and GoodsID.
	 */
	public boolean updateGoodsInfo(String serverGuid, String GoodsID, String ParID, String GoodsNo,
			String GoodsName, String GdPack) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ParID", ParID);
		values.put("GoodsNo", GoodsNo);
		values.put("GoodsName", GoodsName);
		values.put("GdPack", GdPack);
		long flag = db.update("GoodsInfo", values, "ServerGuid =? AND GoodsID=?", new String[] { serverGuid, GoodsID });
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * The same non-empty test extends both the SQL and the argument array, keeping placeholders
	 * and arguments equal in number. For example, goodsName "box" becomes "%box%" and matches any
	 * name containing it. The objects are built from the five columns read and carry no
	 * ServerGuid.
	 */
	public List<GoodsInfo> selectGoodsInfoList(String serverGuid, String goodsName) {
		List<GoodsInfo> goodsInfoList = new ArrayList<GoodsInfo>();
		String sql = "SELECT * FROM GoodsInfo WHERE ServerGuid=? ";
		if (!WellaNexStringUtils.isNullOrEmpty(goodsName)) {
			sql += " AND GoodsName LIKE ?";
		}
		sql += " ORDER BY GoodsName ASC";
		String[] paramSearch = new String[] { serverGuid };
		if (!WellaNexStringUtils.isNullOrEmpty(goodsName)) {
			paramSearch = new String[] { serverGuid, "%" + goodsName + "%" };
		}
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, paramSearch);
		while (cursor.moveToNext()) {
			String GoodsID = cursor.getString(cursor.getColumnIndex("GoodsID"));
			String ParID = cursor.getString(cursor.getColumnIndex("ParID"));
			String GoodsNo = cursor.getString(cursor.getColumnIndex("GoodsNo"));
			String GoodsName = cursor.getString(cursor.getColumnIndex("GoodsName"));
			String GdPack = cursor.getString(cursor.getColumnIndex("GdPack"));
			GoodsInfo goodsInfo = new GoodsInfo(GoodsID, ParID, GoodsNo, GoodsName, GdPack);
			goodsInfoList.add(goodsInfo);
		}
		cursor.close();
		return goodsInfoList;
	}

}
