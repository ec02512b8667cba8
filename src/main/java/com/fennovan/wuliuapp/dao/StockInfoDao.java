/*
 * Stores and reads rows of the local StockInfo table, each identified by the pair ServerGuid and
 * StockID, through the database handles inherited from BaseDao. checkStockInfoExist reports
 * whether that pair already has a row. insertStockInfo and updateStockInfo write the same six data
 * columns keyed by that pair, so a caller can pick one after the check. The two select methods
 * read rows back for one ServerGuid, either a single name or every row built into StockInfo
 * objects. Each query opens a cursor and closes it before returning.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class StockInfoDao extends BaseDao {
    public StockInfoDao(Context context) {
        super(context);
    }

    public boolean checkStockInfoExist(String ServerGuid, String StockID) {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM StockInfo WHERE ServerGuid=? AND StockID=?";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid, StockID});
        // COUNT(*) always yields exactly one row, so this loop runs once and count ends as the
        // number of matching rows, zero when none match.
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    public boolean insertStockInfo(String ServerGuid, String StockID, String ParID,
                                   String StockNo, String StockName, String NetID,
                                   String EmpID, int ComID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ServerGuid", ServerGuid);
        values.put("StockID", StockID);
        values.put("ParID", ParID);
        values.put("StockNo", StockNo);
        values.put("StockName", StockName);
        values.put("NetID", NetID);
        values.put("EmpID", EmpID);
        values.put("ComID", ComID);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so false
        // means no row was added.
        return db.insert("StockInfo", null, values) > 0;
    }

    public boolean updateStockInfo(String ServerGuid, String StockID, String ParID,
                                   String StockNo, String StockName, String NetID,
                                   String EmpID, int ComID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // ServerGuid and StockID are left out of values because they form the WHERE key, so the
        // row keeps its identity and only these six columns change.
        values.put("ParID", ParID);
        values.put("StockNo", StockNo);
        values.put("StockName", StockName);
        values.put("NetID", NetID);
        values.put("EmpID", EmpID);
        values.put("ComID", ComID);
        // update returns the number of changed rows, so false means no row matched the pair and
        // nothing was written; no row is inserted in that case.
        return db.update("StockInfo", values, "ServerGuid =? AND StockID=?", new String[]{ServerGuid, StockID}) > 0;
    }

    public String selectStockName(String ServerGuid, String StockID) {
        // A null or empty StockID returns "" without touching the database.
        if (WellaNexStringUtils.isNullOrEmpty(StockID))
            return "";
        else {
            String sql = "SELECT * FROM StockInfo WHERE ServerGuid=? AND StockID=?";
            Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid, StockID});
            String stockName = "";
            // If several rows share the pair, the last one read wins; with no match stockName
            // stays "".
            while (cursor.moveToNext()) {
                stockName = cursor.getString(cursor.getColumnIndex("StockName"));
            }
            cursor.close();
            return stockName;
        }
    }

    public List<StockInfo> selectStockInfoList(String ServerGuid) {
        List<StockInfo> list = new ArrayList<>();
        String sql = "SELECT * FROM StockInfo WHERE ServerGuid=?";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid});
        while (cursor.moveToNext()) {
            // Columns are looked up by name because the query uses SELECT *, so their order in the
            // table does not matter here.
            String stockID = cursor.getString(cursor.getColumnIndex("StockID"));
            String parID = cursor.getString(cursor.getColumnIndex("ParID"));
            String stockNo = cursor.getString(cursor.getColumnIndex("StockNo"));
            String stockName = cursor.getString(cursor.getColumnIndex("StockName"));
            String netID = cursor.getString(cursor.getColumnIndex("NetID"));
            String empID = cursor.getString(cursor.getColumnIndex("EmpID"));
            int comID = cursor.getInt(cursor.getColumnIndex("ComID"));
            StockInfo stockInfo = new StockInfo();
            // ServerGuid is taken from the argument rather than the cursor, since every returned
            // row matched it.
            stockInfo.setServerGuid(ServerGuid);
            stockInfo.setStockID(stockID);
            stockInfo.setParID(parID);
            stockInfo.setStockNo(stockNo);
            stockInfo.setStockName(stockName);
            stockInfo.setNetID(netID);
            stockInfo.setEmpID(empID);
            stockInfo.setComID(comID);
            list.add(stockInfo);
        }
        cursor.close();
        // With no matching rows the result is an empty list, not null.
        return list;
    }
}
