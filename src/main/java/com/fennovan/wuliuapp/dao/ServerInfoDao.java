/*
 * Manages the ServerInfo table of configured servers and the two flags that track their setup. The
 * check methods enforce unique names and URLs, optionally ignoring the row being edited. A new
 * server starts with IsTestSuccess and IsSyncDatabase at 0; the two update...Success methods set
 * them to 1, and updateServerInfo clears both again when the address changes. deleteServerInfo
 * removes a server, then clears its rows from seven other tables keyed by ServerGuid.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerInfoDao extends BaseDao
{
    public ServerInfoDao(Context context)
    {
        super(context);
    }

    /**
     * True when another row already uses serverName. Passing the Guid of the server being edited
     * adds Guid <> ?, so keeping a server's own current name is not reported. A null or empty
     * exceptServerGuid checks every row, as for a new server.
     */
    public boolean checkServerNameExist(String serverName, String exceptServerGuid)
    {
        String sql = "SELECT COUNT(*) FROM ServerInfo WHERE ServerName=?";

        String[] params = new String[] { serverName };

        if (!WellaNexStringUtils.isNullOrEmpty(exceptServerGuid))
        {
            sql += " AND Guid <> ?";
            params = new String[] { serverName, exceptServerGuid };
        }

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, params);

        int number = 0;

        while (cursor.moveToNext())
        {
            number = cursor.getInt(0);
        }
        cursor.close();

        return number > 0;
    }

    /**
     * Same rule as checkServerNameExist, applied to ServerURL; the port takes no part in this
     * check.
     */
    public boolean checkServerURLExist(String serverURL, String exceptServerGuid)
    {
        String sql = "SELECT COUNT(*) FROM ServerInfo WHERE ServerURL=?";

        String[] params = new String[] { serverURL };

        if (!WellaNexStringUtils.isNullOrEmpty(exceptServerGuid))
        {
            sql += " AND Guid <> ?";
            params = new String[] { serverURL, exceptServerGuid };
        }

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, params);

        int number = 0;

        while (cursor.moveToNext())
        {
            number = cursor.getInt(0);
        }
        cursor.close();

        return number > 0;
    }

    /**
     * Creates a server under a random UUID when no Guid is given. Both status flags start at 0,
     * and the sync login columns are left unset until updateServerInfo writes them.
     */
    public boolean insertServerInfo(ServerInfo serverInfo)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        String serverGuid = WellaNexStringUtils.isNullOrEmpty(serverInfo.getGuid()) ? UUID.randomUUID().toString() : serverInfo
                .getGuid();

        values.put("Guid", serverGuid);
        values.put("ServerName", serverInfo.getServerName());
        values.put("ServerURL", serverInfo.getServerURL());
        values.put("ServerPort", serverInfo.getServerPort());
        values.put("IsTestSuccess", 0);
        values.put("IsSyncDatabase", 0);

        long rowid = database.insert("ServerInfo", null, values);

        return rowid > 0;
    }

    /**
     * Returns null when no row has this Guid; updateServerInfo relies on that to refuse editing a
     * missing server.
     */
    public ServerInfo selectServerInfo(String serverGuid)
    {
        String sql = "SELECT * FROM ServerInfo WHERE Guid=?";

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, new String[] { serverGuid });

        ServerInfo serverInfo = null;

        while (cursor.moveToNext())
        {
            String Guid = cursor.getString(cursor.getColumnIndex("Guid"));
            String ServerName = cursor.getString(cursor.getColumnIndex("ServerName"));
            String ServerURL = cursor.getString(cursor.getColumnIndex("ServerURL"));
            int ServerPort = cursor.getInt(cursor.getColumnIndex("ServerPort"));
            // Only a stored value of exactly 1 maps to true; 0, 2 or any other integer reads as
            // false.
            boolean IsTestSuccess = cursor.getInt(cursor.getColumnIndex("IsTestSuccess")) == 1 ? true : false;
            boolean IsSyncDatabase = cursor.getInt(cursor.getColumnIndex("IsSyncDatabase")) == 1 ? true : false;
            String SyncUserLoginName = cursor.getString(cursor.getColumnIndex("SyncUserLoginName"));
            String SyncUserPassword = cursor.getString(cursor.getColumnIndex("SyncUserPassword"));

            serverInfo = new ServerInfo(Guid, ServerName, ServerURL, ServerPort, IsTestSuccess,
                    IsSyncDatabase, SyncUserLoginName, SyncUserPassword);
        }
        cursor.close();

        return serverInfo;
    }

    /**
     * Reads every configured server with the same column mapping as selectServerInfo; an empty
     * table gives an empty list, not null.
     */
    public List<ServerInfo> selectServerInfoList()
    {
        String sql = "SELECT * FROM ServerInfo";

        SQLiteDatabase database = this.getReadableDatabase();

        // An empty argument array is passed because this query has no placeholders.
        Cursor cursor = database.rawQuery(sql, new String[] {});

        List<ServerInfo> serverInfoList = new ArrayList<ServerInfo>();

        while (cursor.moveToNext())
        {
            String Guid = cursor.getString(cursor.getColumnIndex("Guid"));
            String ServerName = cursor.getString(cursor.getColumnIndex("ServerName"));
            String ServerURL = cursor.getString(cursor.getColumnIndex("ServerURL"));
            int ServerPort = cursor.getInt(cursor.getColumnIndex("ServerPort"));
            boolean IsTestSuccess = cursor.getInt(cursor.getColumnIndex("IsTestSuccess")) == 1 ? true : false;
            boolean IsSyncDatabase = cursor.getInt(cursor.getColumnIndex("IsSyncDatabase")) == 1 ? true : false;
            String SyncUserLoginName = cursor.getString(cursor.getColumnIndex("SyncUserLoginName"));
            String SyncUserPassword = cursor.getString(cursor.getColumnIndex("SyncUserPassword"));

            ServerInfo serverInfo = new ServerInfo(Guid, ServerName, ServerURL, ServerPort, IsTestSuccess,
                    IsSyncDatabase, SyncUserLoginName, SyncUserPassword);

            serverInfoList.add(serverInfo);
        }
        cursor.close();

        return serverInfoList;
    }

    /**
     * Sets IsTestSuccess to 1 and leaves IsSyncDatabase untouched; returns false when the Guid
     * matches no row.
     */
    public boolean updateServerTestSuccess(String serverGuid)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IsTestSuccess", 1);

        int rowid = database.update("ServerInfo", values, "Guid=?", new String[] { serverGuid });

        return rowid > 0;
    }

    /**
     * Sets IsSyncDatabase to 1 and leaves IsTestSuccess as it is; false when no row has this Guid.
     */
    public boolean updateServerSyncDatabaseSuccess(String serverGuid)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IsSyncDatabase", 1);

        int rowid = database.update("ServerInfo", values, "Guid=?", new String[] { serverGuid });

        return rowid > 0;
    }

    /**
     * Saves name, URL, port and sync login for an existing server. When the address changes it
     * resets both status flags, so the server must be tested and synced again.
     */
    public boolean updateServerInfo(ServerInfo serverInfo)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("ServerName", serverInfo.getServerName());
        values.put("ServerURL", serverInfo.getServerURL());
        values.put("ServerPort", serverInfo.getServerPort());
        values.put("SyncUserLoginName", serverInfo.getSyncUserLoginName());
        values.put("SyncUserPassword", serverInfo.getSyncUserPassword());

        // The stored row is read before the update so the old address can be compared; a missing
        // row returns false without writing anything.
        ServerInfo oldServerInfo = selectServerInfo(serverInfo.getGuid());

        if (oldServerInfo == null) return false;

        // The address counts as unchanged only when the URLs match ignoring case and the ports are
        // equal. A URL that differs only in letter case, with the same port, keeps the flags,
        // while the same URL with port 80 changed to 8080 resets both to 0.
        boolean serverURLChanged = WellaNexStringUtils.equalsIgnoreCase(oldServerInfo.getServerURL(),
                serverInfo.getServerURL()) && oldServerInfo.getServerPort() == serverInfo.getServerPort() ? false : true;

        if (serverURLChanged)
        {
            values.put("IsTestSuccess", 0);
            values.put("IsSyncDatabase", 0);
        }

        int rowid = database.update("ServerInfo", values, "Guid=?", new String[] { serverInfo.getGuid() });

        return rowid > 0;

    }

    /**
     * Deletes the server row first. Only when that removed something are the related rows in
     * AccInfo, SystemConfig, AreaInfo, PayMode, SendMode, StockInfo and NetInfo cleared by
     * ServerGuid. The result reflects the ServerInfo delete alone.
     */
    public boolean deleteServerInfo(String serverGuid)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        int rowid = database.delete("ServerInfo", "Guid=?", new String[] { serverGuid });

        //当删除服务器记录时，自动删除其它表中的相关配置记录
        if (rowid > 0)
        {
            // Each child table has its own try block, so a failure on one, such as a missing
            // table, is logged and the remaining deletes still run. No transaction surrounds them,
            // so rows already deleted stay deleted.
            try
            {
                database.delete("AccInfo", "ServerGuid=?", new String[] { serverGuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                WellaNexFileLoger.log("ServerInfoDao.deleteServerInfo.DeleteAccInfo, ServerGuid=" + serverGuid);
            }

            try
            {
                database.delete("SystemConfig", "ServerGuid=?", new String[] { serverGuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                WellaNexFileLoger.log("ServerInfoDao.deleteServerInfo.DeleteSystemConfig, ServerGuid=" + serverGuid);
            }

            try
            {
                database.delete("AreaInfo", "ServerGuid=?", new String[] { serverGuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                WellaNexFileLoger.log("ServerInfoDao.deleteServerInfo.DeleteAreaInfo, ServerGuid=" + serverGuid);
            }
            
            try
            {
                database.delete("PayMode", "ServerGuid=?", new String[] { serverGuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                WellaNexFileLoger.log("ServerInfoDao.deleteServerInfo.DeletePayMode, ServerGuid=" + serverGuid);
            }
            
            try
            {
                database.delete("SendMode", "ServerGuid=?", new String[] { serverGuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                WellaNexFileLoger.log("ServerInfoDao.deleteServerInfo.DeleteSendMode, ServerGuid=" + serverGuid);
            }
            
            try
            {
                database.delete("StockInfo", "ServerGuid=?", new String[] { serverGuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                WellaNexFileLoger.log("ServerInfoDao.deleteServerInfo.DeleteStockInfo, ServerGuid=" + serverGuid);
            }

            try
            {
                database.delete("NetInfo", "ServerGuid=?", new String[] { serverGuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                WellaNexFileLoger.log("ServerInfoDao.deleteServerInfo.DeleteNetInfo, ServerGuid=" + serverGuid);
            }
            

        }

        return rowid > 0;
    }
}
