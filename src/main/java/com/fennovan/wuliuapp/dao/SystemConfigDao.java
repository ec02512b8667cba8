/*
 * Reads and writes rows of the local SystemConfig table. Writes and the existence check are keyed
 * by ServerGuid together with ConfigNo, while the two getters look rows up by ServerGuid and a
 * fixed ConfigName instead. The getters turn the stored text value into an int and keep a built-in
 * default when no row exists. The check, insert and update methods follow the same pattern as
 * StockInfoDao and UserDao: a COUNT(*) query, then insert returning false on -1 and update
 * returning false when no row matched.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexStringUtils;

public class SystemConfigDao extends BaseDao {

    public SystemConfigDao(Context context) {
        super(context);
    }

    public int getBillNoLength(String ServerGuid) {
        // 6 is returned when no TCWaterCodeLen row exists for this ServerGuid, and is also passed
        // to tryParseInteger as its fallback for a value that does not parse.
        int billNoLength = 6;
        String sql = "SELECT ConfigNo, ConfigName, ConfigValue FROM SystemConfig WHERE ServerGuid=? AND ConfigName='TCWaterCodeLen'";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid});
        // If more than one row carries this ConfigName, the value from the last row read is
        // returned.
        while (cursor.moveToNext()) {
            billNoLength = WellaNexStringUtils.tryParseInteger(cursor.getString(cursor.getColumnIndex("ConfigValue")), 6);
        }
        cursor.close();
        return billNoLength;
    }

    public int getPrintNumberLimit(String ServerGuid) {
        // Same scheme as getBillNoLength, with 1 as the default for both a missing row and an
        // unparsable value.
        int printNumberLimit = 1;
        String sql = "SELECT ConfigNo, ConfigName, ConfigValue FROM SystemConfig WHERE ServerGuid=? AND ConfigName='MHPprintnumber'";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid});
        while (cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("ConfigValue"));
            printNumberLimit = WellaNexStringUtils.tryParseInteger(value, 1);
        }
        cursor.close();
        return printNumberLimit;
    }

    public boolean checkSystemConfigExist(String ServerGuid, String ConfigNo) {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM SystemConfig WHERE ServerGuid=? AND ConfigNo=?";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid, ConfigNo});
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    public boolean insertSystemConfig(String ServerGuid, String ConfigNo, String ConfigName, String ConfigValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ConfigNo", ConfigNo);
        values.put("ConfigName", ConfigName);
        values.put("ConfigValue", ConfigValue);
        values.put("ServerGuid", ServerGuid);
        return db.insert("SystemConfig", null, values) > 0;
    }

    public boolean updateSystemConfig(String ServerGuid, String ConfigNo, String ConfigName, String ConfigValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ConfigName", ConfigName);
        values.put("ConfigValue", ConfigValue);
        // ServerGuid is set to the same value used in the WHERE clause, so it stays unchanged;
        // ConfigNo is the key and is not updated.
        values.put("ServerGuid", ServerGuid);
        return db.update("SystemConfig", values, "ServerGuid=? AND ConfigNo=?", new String[]{ServerGuid, ConfigNo}) > 0;
    }
}
