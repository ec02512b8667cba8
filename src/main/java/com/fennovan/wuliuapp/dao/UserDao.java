/*
 * Keeps local User rows, one per ServerGuid and EmployeeID pair, written from User objects.
 * checkUserExist, insertUser and updateUser all use that pair as the key. selectEmployeeID maps an
 * employee name back to its ID within one ServerGuid.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovan.wuliuapp.data.User;

public class UserDao extends BaseDao {

    public UserDao(Context context) {
        super(context);
    }

    public boolean checkUserExist(String ServerGuid, String EmployeeID) {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM User WHERE ServerGuid=? AND EmployeeID=?";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid, EmployeeID});
        // COUNT(*) returns one row, so the loop runs once; count stays zero when no user matches.
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    public boolean insertUser(String ServerGuid, User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ServerGuid", ServerGuid);
        values.put("EmployeeID", user.getEmployeeID());
        values.put("EmployeeName", user.getEmployeeName());
        values.put("ComID", user.getComID());
        values.put("LastLogin", user.getLastLogin());
        // insert returns -1 on failure, so false reports that no row was added.
        return db.insert("User", null, values) > 0;
    }

    public boolean updateUser(String ServerGuid, User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("EmployeeName", user.getEmployeeName());
        values.put("ComID", user.getComID());
        values.put("LastLogin", user.getLastLogin());
        // EmployeeID is read from the User object for the WHERE clause and is not itself changed;
        // false means no row had that pair.
        return db.update("User", values, "ServerGuid =? AND EmployeeID=?", new String[]{ServerGuid, user.getEmployeeID()}) > 0;
    }

    public String selectEmployeeID(String ServerGuid, String employeeName) {
        String sql = "SELECT EmployeeID FROM User WHERE ServerGuid=? AND EmployeeName=?";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ServerGuid, employeeName});
        String employeeID = "";
        // The query does not require names to be unique, so when several rows share a name the
        // last ID read wins; with no match the result is "".
        while (cursor.moveToNext()) {
            employeeID = cursor.getString(0);
        }
        cursor.close();
        return employeeID;
    }
}
