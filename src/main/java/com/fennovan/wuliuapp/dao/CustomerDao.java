/*
 * Keeps a per-server list of customers in the CustomerInfo table, keyed by ServerGuid plus Code.
 * The Flag column splits the list into two groups: 0 is read as senders and 1 as receivers.
 * Writers call checkCustomerInfoExist to decide between insertCustomerInfo and updateCustomerInfo,
 * because the insert does not replace an existing Code. Both list queries share one private method
 * that filters by Flag and an optional name fragment.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.CustomerInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomerDao extends BaseDao {

	public CustomerDao(Context context) {
		super(context);
	}

	/**
	 * @Title: checkCustomerInfoExist
	 * @Description: 检查客户信息是否存在
	 * @param serverGuid
	 * @param Code
	 *            客户编码
	 * @return
	 */
	public boolean checkCustomerInfoExist(String serverGuid, String Code) {

		// Counts rows with this Code under the server. Any count above zero is treated as
		// existing.
		String sql = "SELECT COUNT(*) FROM CustomerInfo WHERE ServerGuid=? AND Code=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid, Code });
		int recordCount = 0;
		while (cursor.moveToNext()) {
			recordCount = cursor.getInt(0);
		}
		cursor.close();

		if (recordCount <= 0)
			return false;

		return true;
	}

	/**
	 * @Title: insertCustomerInfo 
	 * @Description: 插入客户信息
	 * @param serverGuid
	 * @param Code
	 * @param CustomerName
	 * @param Tel
	 * @param Address
	 * @param Flag
	 * @return boolean
	 */
	public boolean insertCustomerInfo(String serverGuid, String Code, String CustomerName, String Tel, String Address, int Flag) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("ServerGuid", serverGuid);
		values.put("Code", Code);
		values.put("CustomerName", CustomerName);
		values.put("Tel", Tel);
		values.put("Address", Address);
		values.put("Flag", Flag);

		// Reports success only when SQLite returns a row ID. A failed insert yields -1, which
		// becomes false.
		long row = db.insert("CustomerInfo", null, values);
		return row > 0;
	}
	
	/** 
	* @Title: updateCustomerInfo 
	* @Description: 更新客户信息
	* @param serverGuid
	* @param Code
	* @param CustomerName
	* @param Tel
	* @param Address
	* @param Flag
	* @return boolean
	*/
	public boolean updateCustomerInfo(String serverGuid, String Code, String CustomerName, String Tel, String Address, int Flag) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("CustomerName", CustomerName);
		values.put("Tel", Tel);
		values.put("Address", Address);
		values.put("Flag", Flag);

		// ServerGuid and Code pick the row and are never changed. Because Flag can be rewritten, a
		// customer can move between the sender and receiver lists.
		long row = db.update("CustomerInfo", values, "ServerGuid =? AND Code=?", new String[] { serverGuid, Code });
		return row > 0;
	}

	/**
	 * @Title: selectCustomerInfoList
	 * @Description: 查询客户信息
	 * @param serverGuid
	 * @param customerName
	 * @param flag
	 * @return List<CustomerInfo>
	 */
	private List<CustomerInfo> selectCustomerInfoList(String serverGuid, String customerName, int flag) {
		List<CustomerInfo> customerInfoList = new ArrayList<CustomerInfo>();
		String sql = "SELECT * FROM CustomerInfo WHERE ServerGuid=?";
		// Flag is an int, so it is appended as a literal and not bound. Only the name fragment
		// uses a placeholder.
		sql += " AND Flag=" + flag;
		if (!WellaNexStringUtils.isNullOrEmpty(customerName)) {
			sql += " AND CustomerName LIKE ?";
		}
		sql += " ORDER BY CustomerName ASC";
		String[] paramSearch = new String[] { serverGuid };
		// Must follow the same null-or-empty test as the LIKE clause above, so the number of bound
		// values matches the placeholders. An empty name returns every customer with that Flag.
		if (!WellaNexStringUtils.isNullOrEmpty(customerName)) {
			paramSearch = new String[] { serverGuid, "%" + customerName + "%" };
		}
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, paramSearch);
		while (cursor.moveToNext()) {
			// Columns are looked up by name, so this read does not depend on the table's column
			// order.
			String Code = cursor.getString(cursor.getColumnIndex("Code"));
			String CustomerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
			String Tel = cursor.getString(cursor.getColumnIndex("Tel"));
			String Address = cursor.getString(cursor.getColumnIndex("Address"));
			int Flag = cursor.getInt(cursor.getColumnIndex("Flag"));
			CustomerInfo customerInfo = new CustomerInfo(Code, CustomerName, Tel, Address, Flag);
			customerInfoList.add(customerInfo);
		}
		cursor.close();

		return customerInfoList;
	}

	/** 
	* @Title: selectSendCustomerInfoList 
	* @Description: 查询客户列表
	* @param serverGuid
	* @param customerName
	* @return List<CustomerInfo>
	*/
	public List<CustomerInfo> selectSendCustomerInfoList(String serverGuid, String customerName) {
		// Flag 0 selects the sender group.
		return selectCustomerInfoList(serverGuid, customerName, 0);
	}

	/**
	 * @Title: selectReceiveCustomerInfoList
	 * @Description: 查询收货人列表
	 * @param serverGuid
	 * @param customerName
	 * @return List<CustomerInfo>
	 */
	public List<CustomerInfo> selectReceiveCustomerInfoList(String serverGuid, String customerName) {
		// Flag 1 selects the receiver group.
		return selectCustomerInfoList(serverGuid, customerName, 1);
	}

}
