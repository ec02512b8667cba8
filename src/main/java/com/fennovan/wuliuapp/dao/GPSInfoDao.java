/*
 * Stores device position samples in a local GPSInfo table and tracks which of them have been
 * uploaded. insertGPSInfo appends a sample only when it differs from the newest stored row, and
 * marks it with IsUpload 0. updateGPSInfoIsUpload then flags a sample by ID as uploaded and stamps
 * the time, and deleteUploadedGPSInfo clears every flagged row. selectGPSInfoList reads all
 * samples newest first, and the private selectLastGPSInfo supplies the newest row for the
 * duplicate check.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.fennovan.wuliuapp.data.GPSInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GPSInfoDao extends BaseDao {

	public GPSInfoDao(Context context) {
		super(context);
	}

	/**
	 * Returns false both when the sample is skipped and when the insert fails. Coordinates are
	 * compared exactly: if the newest row is X=1.5, Y=2.0, a call with 1.5, 2.0 writes nothing,
	 * while 1.5, 2.0001 writes a new row. When the table is empty, the last sample is null and the
	 * sample is always inserted.
	 */
	public boolean insertGPSInfo(double X, double Y, String MobilePhone, String IMEIValue) {
		boolean result = false;
		GPSInfo lastGPSInfo = this.selectLastGPSInfo();
		if (lastGPSInfo == null || X != lastGPSInfo.getX() || Y != lastGPSInfo.getY()) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("X", X);
			values.put("Y", Y);
			values.put("MobilePhone", MobilePhone);
			values.put("IMEIValue", IMEIValue);
			values.put("CreateDateTime", WellaNexDateUtils.formatDateTime(new Date()));
			values.put("IsUpload", 0);
			// The empty UploadDateTime goes with IsUpload 0 until updateGPSInfoIsUpload fills in
			// both.
			values.put("UploadDateTime", "");
			long flag = db.insert("GPSInfo", null, values);
			if (flag > 0) {
				result = true;
			}
		}
		return result;
	}

	public boolean updateGPSInfoIsUpload(int uploadGpsInfoID) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("IsUpload", 1);
		values.put("UploadDateTime", WellaNexDateUtils.formatDateTime(new Date()));
		long flag = db.update("GPSInfo", values, "ID =?", new String[] { String.valueOf(uploadGpsInfoID) });
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	public boolean deleteGPSInfo(int gpsInfoID) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		long flag = db.delete("GPSInfo", "ID=?", new String[] { String.valueOf(gpsInfoID) });
		if (flag <= 0) {
			result = false;
		}
		return result;
	}
	
	/**
	 * The condition has no placeholders, hence the empty argument array. A false result only means
	 * no uploaded rows remained to delete.
	 */
	public boolean deleteUploadedGPSInfo() {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		long flag = db.delete("GPSInfo", "IsUpload=1", new String[] { });
		if (flag <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Rows come newest first by descending ID. IsUpload and UploadDateTime are not read, so this
	 * list does not show which samples were already uploaded.
	 */
	public List<GPSInfo> selectGPSInfoList() {
		String sql = "SELECT * FROM GPSInfo ORDER BY ID DESC";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] {});
		List<GPSInfo> gpsInfoList = new ArrayList<GPSInfo>();
		while (cursor.moveToNext()) {
			GPSInfo gpsInfo = new GPSInfo();
			gpsInfo.setX(cursor.getDouble(cursor.getColumnIndex("X")));
			gpsInfo.setY(cursor.getDouble(cursor.getColumnIndex("Y")));
			gpsInfo.setMobilePhone(cursor.getString(cursor.getColumnIndex("MobilePhone")));
			gpsInfo.setIMEIValue(cursor.getString(cursor.getColumnIndex("IMEIValue")));
			gpsInfo.setID(cursor.getInt(cursor.getColumnIndex("ID")));
			gpsInfo.setCreateDateTime(cursor.getString(cursor.getColumnIndex("CreateDateTime")));
			gpsInfoList.add(gpsInfo);
		}
		cursor.close();
		return gpsInfoList;
	}

	private GPSInfo selectLastGPSInfo() {
		// LIMIT 0,1 means offset 0 and at most one row, so the loop runs at most once. The method
		// returns null for an empty table.
		String sql = "SELECT * FROM GPSInfo ORDER BY ID DESC LIMIT 0,1";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] {});
		GPSInfo gpsInfo = null;
		while (cursor.moveToNext()) {
			gpsInfo = new GPSInfo();
			gpsInfo.setX(cursor.getDouble(cursor.getColumnIndex("X")));
			gpsInfo.setY(cursor.getDouble(cursor.getColumnIndex("Y")));
			gpsInfo.setMobilePhone(cursor.getString(cursor.getColumnIndex("MobilePhone")));
			gpsInfo.setIMEIValue(cursor.getString(cursor.getColumnIndex("IMEIValue")));
			gpsInfo.setID(cursor.getInt(cursor.getColumnIndex("ID")));
			gpsInfo.setCreateDateTime(cursor.getString(cursor.getColumnIndex("CreateDateTime")));
		}
		cursor.close();
		return gpsInfo;
	}

}
