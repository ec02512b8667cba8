/*
 * Keeps the SendMode table of send-mode rows per server, with ServerGuid plus SID as the key in
 * every statement. checkSendModeExist lets a caller pick between insertSendMode and
 * updateSendMode. selectSendModeList reads the visible rows back as SendMode objects.
 * ServerInfoDao.deleteServerInfo also clears this table when its server is removed.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovan.wuliuapp.data.SendMode;

import java.util.ArrayList;
import java.util.List;

public class SendModeDao extends BaseDao
{
    public SendModeDao(Context context)
    {
        super(context);
    }
    
    public boolean checkSendModeExist(String serverGuid, String SID)
    {
        String sql = "SELECT COUNT(*) FROM SendMode WHERE ServerGuid=? AND SID=?";
        
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, new String[] { serverGuid, SID });
        
        int number = 0;
        
        while (cursor.moveToNext())
        {
            number = cursor.getInt(0);
        }
        cursor.close();

        return number > 0;
    }
    
    
    /**
     * Adds a row with all seven values and returns false when insert reports -1; it performs no
     * existence check of its own.
     */
    public boolean insertSendMode(String serverGuid, String SID, String SDName, String SFName,
            int isShow, int isSort, int isDefault)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("ServerGuid", serverGuid);
        values.put("SID", SID);
        values.put("SDName", SDName);
        values.put("SFName", SFName);
        values.put("isShow", isShow);
        values.put("isSort", isSort);
        values.put("isDefault", isDefault);
        
        long rowid = database.insert("SendMode", null, values);
        
        return rowid > 0;
    }

    /**
     * Updates SDName, SFName and the three int flags on the row matching ServerGuid and SID; the
     * key columns are never changed, and false means no row matched.
     */
    public boolean updateSendMode(String serverGuid, String SID, String SDName, String SFName,
            int isShow, int isSort, int isDefault)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("SDName", SDName);
        values.put("SFName", SFName);
        values.put("isShow", isShow);
        values.put("isSort", isSort);
        values.put("isDefault", isDefault);

        long rowid = database.update("SendMode", values, "ServerGuid =? AND SID=?", new String[] { serverGuid, SID });

        return rowid > 0;
    }

    public List<SendMode> selectSendModeList(String serverGuid)
    {
        List<SendMode> sendModeList = new ArrayList<SendMode>();

        // Only rows with isShow equal to 1 are listed; with no ORDER BY the list follows SQLite's
        // row order, and isSort only travels on each SendMode.
        String sql = "SELECT * FROM SendMode WHERE ServerGuid=? AND IsShow=1";

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, new String[] { serverGuid });

        while (cursor.moveToNext())
        {
            // Each column is looked up by name, which keeps these reads independent of the table's
            // column order.
            String SID = cursor.getString(cursor.getColumnIndex("SID"));
            String SDName = cursor.getString(cursor.getColumnIndex("SDName"));
            String SFName = cursor.getString(cursor.getColumnIndex("SFName"));
            int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
            int isSort = cursor.getInt(cursor.getColumnIndex("isSort"));
            int isDefault = cursor.getInt(cursor.getColumnIndex("isDefault"));

            SendMode sendMode = new SendMode(SID, SDName, SFName, isShow, isSort, isDefault);
            
            sendModeList.add(sendMode);
        }
        cursor.close();

        return sendModeList;
    }
    


}
