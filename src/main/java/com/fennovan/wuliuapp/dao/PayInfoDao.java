/*
 * Stores and reads payment records in the local SQLite table PayInfo, using the database handles
 * inherited from BaseDao. Inserts give each row a Guid and a creation time. Updates find a row by
 * ServerGuid plus Guid, and deletes go by Guid alone. The count, page and sum queries share one
 * filter: rows of the given server or with no server, optionally narrowed by a substring match on
 * CreateDateTime. Because of that shared filter, the totals built by selectCountPayInfoDesc cover
 * the same rows the pages list.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.PayInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PayInfoDao extends BaseDao
{
    public PayInfoDao(Context context)
    {
        super(context);
    }

    /**
     * Builds one row from every PayInfo field and returns true when insert gives a positive row
     * id; SQLiteDatabase.insert reports failure as -1.
     */
    public boolean insertPayInfo(PayInfo payInfo)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // A null or empty Guid is replaced by a random UUID string; the generated value is not
        // written back to payInfo, so the caller does not learn it from this call.
        String primaryGuid = WellaNexStringUtils.isNullOrEmpty(payInfo.getGuid()) ? UUID.randomUUID().toString() : payInfo.getGuid();

        values.put("Guid", primaryGuid);
        values.put("ServerGuid", payInfo.getServerGuid());
        values.put("BillId", payInfo.getBillId());
        values.put("BillNo", payInfo.getBillNo());
        values.put("SendCompany", payInfo.getSendCompany());
        values.put("DSK", payInfo.getDSK());
        values.put("ZJ", payInfo.getZJ());
        values.put("JS", payInfo.getJS());
        values.put("HKK", payInfo.getHKK());
        values.put("SXF", payInfo.getSXF());
        values.put("FK", payInfo.getFK());
        values.put("PayStatus", payInfo.getPayStatus());
        // CreateDateTime is always the time of this call, not a value from payInfo, and a null
        // PayDateTime is stored as an empty string rather than NULL.
        values.put("CreateDateTime", WellaNexDateUtils.formatDateTime(new Date()));
        values.put("PayDateTime", payInfo.getPayDateTime() == null ? "" : WellaNexDateUtils.formatDateTime(payInfo.getPayDateTime()));
        values.put("EmpID", payInfo.getEmpID());
        values.put("AccID", payInfo.getAccID());

        long rowid = database.insert("PayInfo", null, values);

        return rowid > 0;
    }

    /**
     * COUNT(*) yields exactly one row, so the loop reads it once; true means at least one row
     * already holds this ServerGuid and BillId pair.
     */
    public boolean checkPayInfoExist(String serverGuid, String billId)
    {
        String sql = "SELECT COUNT(*) FROM PayInfo WHERE ServerGuid=? AND BillId=?";

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, new String[] { serverGuid, billId });

        int number = 0;

        while (cursor.moveToNext())
        {
            number = cursor.getInt(0);
        }
        cursor.close();

        return number > 0;
    }

    /**
     * Rewrites every column except Guid and ServerGuid on the row matching both of them; returns
     * false when no row matched, for example when the Guid belongs to another server.
     */
    public boolean updatePayInfo(PayInfo payInfo)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("BillId", payInfo.getBillId());
        values.put("BillNo", payInfo.getBillNo());
        values.put("SendCompany", payInfo.getSendCompany());
        values.put("DSK", payInfo.getDSK());
        values.put("ZJ", payInfo.getZJ());
        values.put("JS", payInfo.getJS());
        values.put("HKK", payInfo.getHKK());
        values.put("SXF", payInfo.getSXF());
        values.put("FK", payInfo.getFK());
        values.put("PayStatus", payInfo.getPayStatus());
        // CreateDateTime is restamped with the current time on every update, so the date filters
        // in the select methods match a row by its latest save.
        values.put("CreateDateTime", WellaNexDateUtils.formatDateTime(new Date()));
        values.put("PayDateTime", payInfo.getPayDateTime() == null ? "" : WellaNexDateUtils.formatDateTime(payInfo.getPayDateTime()));
        values.put("EmpID", payInfo.getEmpID());
        values.put("AccID", payInfo.getAccID());

        long rowid = database.update("PayInfo", values, "ServerGuid=? AND Guid=?", new String[] { payInfo.getServerGuid(), payInfo.getGuid() });

        return rowid > 0;
    }

    /**
     * Issues one delete per item and adds up the affected counts. An empty list, or one whose
     * Guids are all absent, returns false, and a repeated Guid adds 0 on its second pass.
     */
    public boolean deletePayInfo(List<PayInfo> payInfoList)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        long rowid = 0;

        for (PayInfo payInfo : payInfoList)
        {
            int number = database.delete("PayInfo", "Guid=?", new String[] { payInfo.getGuid() });

            rowid += number;
        }

        return  rowid > 0;

    }

    public int selectPayInfoNumber(String serverGuid, String searchDateTime)
    {
        // Rows with a NULL ServerGuid count under every server, the same filter selectPayInfoList
        // and selectSumFieldValue use.
        String sql = "SELECT COUNT(*) FROM PayInfo WHERE (ServerGuid IS NULL OR ServerGuid=?)";

        if (!WellaNexStringUtils.isNullOrEmpty(searchDateTime)) sql += " AND CreateDateTime LIKE ?";

        SQLiteDatabase database = this.getReadableDatabase();

        String[] params = new String[] { serverGuid };

        // The parameter array must grow together with the LIKE clause added above; the '%' on both
        // sides lets searchDateTime match anywhere inside the stored CreateDateTime text.
        if (!WellaNexStringUtils.isNullOrEmpty(searchDateTime))
        {
            params = new String[] { serverGuid, "%" + searchDateTime + "%" };
        }

        Cursor cursor = database.rawQuery(sql, params);

        int number = 0;

        while (cursor.moveToNext())
        {
            number = cursor.getInt(0);
        }
        cursor.close();

        return number;
    }

    public List<PayInfo> selectPayInfoList(String serverGuid, String searchDateTime, int pageIndex, int pageSize)
    {
        String sql = "SELECT * FROM PayInfo WHERE (ServerGuid IS NULL OR ServerGuid=?)";

        if (!WellaNexStringUtils.isNullOrEmpty(searchDateTime)) sql += " AND CreateDateTime LIKE ?";

        sql += " ORDER BY BillID DESC";

        // pageIndex is 1-based: pageIndex 3 with pageSize 20 gives offset (3-1)*20 = 40, so rows
        // 41 to 60 in descending BillID order come back.
        int recStart = (pageIndex -1) * pageSize;

        // LIMIT offset,count
        sql += " LIMIT " + recStart + "," + pageSize;

        List<PayInfo> payInfoList = new ArrayList<PayInfo>();

        SQLiteDatabase database = this.getReadableDatabase();

        String[] params = new String[] { serverGuid };

        if (!WellaNexStringUtils.isNullOrEmpty(searchDateTime))
        {
            params = new String[] { serverGuid, "%" + searchDateTime + "%" };
        }

        Cursor cursor = database.rawQuery(sql, params);

        while (cursor.moveToNext())
        {
            PayInfo payInfo = new PayInfo(cursor);

            payInfoList.add(payInfo);
        }
        cursor.close();

        return payInfoList;
    }
    
    /**
     * Returns the PayInfo for the row with this Guid, or null when none exists; if several rows
     * share the Guid, the last one read wins.
     */
    public PayInfo selectPayInfo(String payGuid)
    {
        String sql = "SELECT * FROM PayInfo WHERE Guid=?";
        String[] params = new String[] { payGuid };

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, params);

        PayInfo payInfo = null;

        while (cursor.moveToNext())
        {
        	payInfo = new PayInfo(cursor);
        }
        cursor.close();

        return payInfo;
    }
    
    /**
     * Sums one column under the same server and date filter as the count query. sumField becomes
     * part of the SQL text itself, so it must be a column name; in this file it is only passed
     * DSK, SXF and FK.
     */
    private double selectSumFieldValue(String serverGuid, String searchDateTime, String sumField)
    {
        String sql = "SELECT SUM(" + sumField + ") FROM PayInfo WHERE (ServerGuid IS NULL OR ServerGuid=?)";

        if (!WellaNexStringUtils.isNullOrEmpty(searchDateTime)) sql += " AND CreateDateTime LIKE ?";

    	SQLiteDatabase database = this.getReadableDatabase();

        String[] params = new String[] { serverGuid };

        if (!WellaNexStringUtils.isNullOrEmpty(searchDateTime))
        {
            params = new String[] { serverGuid, "%" + searchDateTime + "%" };
        }

        Cursor cursor = database.rawQuery(sql, params);

        double number = 0;
        
        while (cursor.moveToNext())
        {
            number = cursor.getDouble(0);
        }
        cursor.close();

        return number;
    }

    /**
     * Runs four queries with one filter, the row count and the sums of DSK, SXF and FK, and joins
     * them into one summary label. Each double is appended with Java's default formatting, so 12.5
     * prints as 12.5 and 100 as 100.0.
     */
    public String selectCountPayInfoDesc(String serverGuid, String searchDateTime)
    {
    	String description = "";
    	
    	int number = selectPayInfoNumber(serverGuid, searchDateTime);
    	
    	double totalDaiShou = selectSumFieldValue(serverGuid, searchDateTime, "DSK");
    	
    	double totalShouXuFei = selectSumFieldValue(serverGuid, searchDateTime, "SXF");
    	
    	double totalFuKuan = selectSumFieldValue(serverGuid, searchDateTime, "FK");
    	
    	description = "合计：" + number + "票,代收" + totalDaiShou + ",手续费" + totalShouXuFei + ",付款" + totalFuKuan;
    	
	    return description;
   }

}
