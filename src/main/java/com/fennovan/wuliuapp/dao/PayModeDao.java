/*
 * Keeps the PayMode table of payment-mode rows per server, with ServerGuid plus PayID as the key
 * in every statement. checkPayModeExist tells a caller whether a pair is already stored, so it can
 * choose insertPayMode or updatePayMode. selectPayModeList reads the visible rows back as PayMode
 * objects, and ServerInfoDao.deleteServerInfo clears this table for a removed server.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovan.wuliuapp.data.PayMode;

import java.util.ArrayList;
import java.util.List;

public class PayModeDao extends BaseDao
{
    public PayModeDao(Context context)
    {
        super(context);
    }
    
    public boolean checkPayModeExist(String serverGuid, String PayID)
    {
        String sql = "SELECT COUNT(*) FROM PayMode WHERE ServerGuid=? AND PayID=?";
        
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, new String[] { serverGuid, PayID });
        
        int number = 0;
        
        while (cursor.moveToNext())
        {
            number = cursor.getInt(0);
        }
        cursor.close();

        return number > 0;
    }
    
    
    /**
     * Writes a new row with all seven values and returns false when insert reports -1; it performs
     * no existence check of its own.
     */
    public boolean insertPayMode(String serverGuid, String PayID, String PayName, String fctName,
            int isShow, int isSort, int isDefault)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("ServerGuid", serverGuid);
        values.put("PayID", PayID);
        values.put("PayName", PayName);
        values.put("fctName", fctName);
        values.put("isShow", isShow);
        values.put("isSort", isSort);
        values.put("isDefault", isDefault);
        
        long rowid = database.insert("PayMode", null, values);
        
        return rowid > 0;
    }

    /**
     * Changes the descriptive columns and the three int flags on the row with this ServerGuid and
     * PayID, leaving the key columns as they are; false means no such row.
     */
    public boolean updatePayMode(String serverGuid, String PayID, String PayName, String fctName,
            int isShow, int isSort, int isDefault)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("PayName", PayName);
        values.put("fctName", fctName);
        values.put("isShow", isShow);
        values.put("isSort", isSort);
        values.put("isDefault", isDefault);

        long rowid = database.update("PayMode", values, "ServerGuid =? AND PayID=?", new String[] { serverGuid, PayID });

        return rowid > 0;
    }

    public List<PayMode> selectPayModeList(String serverGuid)
    {
        List<PayMode> payModeList = new ArrayList<PayMode>();

        // Only rows whose isShow equals 1 are returned; SQLite matches the column name IsShow
        // without regard to case. With no ORDER BY, isSort is carried on each PayMode but not
        // applied here.
        String sql = "SELECT * FROM PayMode WHERE ServerGuid=? AND IsShow=1";

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, new String[] { serverGuid });

        while (cursor.moveToNext())
        {
            // Columns are read by name, so the PayMode constructor gets them in its own argument
            // order whatever the table layout.
            String PayID = cursor.getString(cursor.getColumnIndex("PayID"));
            String PayName = cursor.getString(cursor.getColumnIndex("PayName"));
            String fctName = cursor.getString(cursor.getColumnIndex("fctName"));
            int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
            int isSort = cursor.getInt(cursor.getColumnIndex("isSort"));
            int isDefault = cursor.getInt(cursor.getColumnIndex("isDefault"));

            PayMode payMode = new PayMode(PayID, PayName, fctName, isShow, isSort, isDefault);
            
            payModeList.add(payMode);
        }
        cursor.close();

        return payModeList;
    }
    


}
