/*
 * Stores waybill rows in the local SQLite table BillInfo, each scoped by ServerGuid, and handles
 * their whole life on the device: creation, editing, print counting, upload bookkeeping, browsing
 * and purging. Inserting a bill also advances the per-server bill-number counter and remembers the
 * last-used place, receiving department, pay mode, send mode and goods as defaults, through
 * AppSystemConfigDao. UploadStatus moves through a set of states: 0 after each insert or edit, 1
 * after updateBillUploadedDataID, and 2 after a failure recorded by updateBillUploadErrorStatus.
 * Rows in states 0 and 2 with IsValid 0 form the upload queue. Rows with IsValid 1 or UploadStatus
 * 1 are purged by the delete methods.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.data.NetInfo;
import com.fennovan.wuliuapp.utils.BillNoCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** 
 * @ClassName: BillInfoDao 
 * @Description: 运单数据操作类
 */
public class BillInfoDao extends BaseDao {

	/**
	 * Kept so that insertBillInfo can construct a BillNoCalculator when the bill-number mode is 2.
	 */
	private Context context;
	/**
	 * Source of the bill-number mode, counter and start number, and the store for the "Last..."
	 * default values written after each insert.
	 */
	private AppSystemConfigDao appConfigDao;
	/**
	 * Used only to turn the receiving department name into its ID during an insert.
	 */
	private NetInfoDao netInfoDao;

	/** 
	 * @Title: BillInfoDao 
	 * @Description: 构造方法
	 * @param context
	 */
	public BillInfoDao(Context context) {
		super(context);
		this.context = context;
		appConfigDao = new AppSystemConfigDao(context);
		netInfoDao = new NetInfoDao(context);
	}

	/**
	 * @Title: checkBillNoExist
	 * @Description:检查运单号是否存在
	 * @param ServerGuid
	 * @param BillNo
	 * @param OldBillNo
	 * @return
	 */
	public boolean checkBillNoExist(String ServerGuid, String BillNo, String OldBillNo) {
		// Starts as true and is cleared only when the count below is zero.
		boolean exist = true;

		// The NOT IN (?) clause excludes the bill's own current number, so editing a bill without
		// changing its number does not count as a clash. For example, with BillNo "A1" and
		// OldBillNo "A1" the count is always 0.
		String sql = "SELECT COUNT(*) FROM BillInfo WHERE ServerGuid=? AND BillNo=? AND BillNo NOT IN (?)";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { ServerGuid, BillNo, OldBillNo });
		int recordCount = 0;
		while (cursor.moveToNext()) {
			recordCount = cursor.getInt(0);
		}
		cursor.close();

		if (recordCount <= 0)
			exist = false;

		return exist;
	}

	/** 
	* @Title: insertBillInfo 
	* @Description: 插入运单
	* @param info
	* @return int
	*/
	public int insertBillInfo(BillInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		String billGuid = info.getGuid();
		// A caller may supply its own Guid. When none is given, a random UUID becomes the key that
		// every later update, print and upload call matches on.
		if (WellaNexStringUtils.isNullOrEmpty(billGuid)) {
			billGuid = UUID.randomUUID().toString();
		}
		values.put("Guid", billGuid);
		values.put("ServerGuid", info.getServerGuid());
		values.put("BillYear", info.getBillYear());
		values.put("BillDate", info.getBillDate());
		values.put("BillSystemNo", info.getBillSystemNo());
		values.put("BillNo", info.getBillNo());
		values.put("SendCompany", info.getSendCompany());
		values.put("SendPhone", info.getSendPhone());
		values.put("Place", info.getPlace());
		values.put("ReceiveCompany", info.getReceiveCompany());
		values.put("ReceivePhone", info.getReceivePhone());
		values.put("GoodsName", info.getGoodsName());
		values.put("GoodsNumber", info.getGoodsNumber());
		values.put("Weight", info.getWeight());
		values.put("CurrentPay", info.getCurrentPay());
		values.put("ReceivePay", info.getReceivePay());
		values.put("BackPay", info.getBackPay());
		values.put("PayMoney", info.getPayMoney());
		values.put("BaoXianMoney", info.getBaoXianMoney());
		values.put("BaoJiaMoney", info.getBaoJiaMoney());
		values.put("PayMode", info.getPayMode());
		values.put("PayModeID", info.getPayModeID());
		values.put("GetGoodsMode", info.getGetGoodsMode());
		values.put("GetGoodsModeID", info.getGetGoodsModeID());
		values.put("WaitPay", info.getWaitPay());
		values.put("BackBillNumber", info.getBackBillNumber());
		values.put("BackInfoPay", info.getBackInfoPay());
		values.put("IsBackMoney", info.getIsBackMoney());
		values.put("AccountID", info.getAccountID());
		values.put("AccountName", info.getAccountName());
		values.put("Volume", info.getVolume());
		// A new row always starts unuploaded and unprinted, so it appears in
		// selectUnUploadBillInfo at once if IsValid is 0.
		values.put("UploadStatus", 0);
		values.put("UploadDateTime", "");
		values.put("UploadError", "");
		values.put("UploadedDataID", "");
		values.put("CreateDateTime", WellaNexDateUtils.formatDateTime(new Date()));
		values.put("UpdateDateTime", WellaNexDateUtils.formatDateTime(new Date()));
		values.put("CreateUserLoginName", info.getCreateUserLoginName());
		values.put("CreateUserEmployeeID", info.getCreateUserEmployeeID());
		values.put("UpdateUserLoginName", info.getUpdateUserLoginName());
		values.put("UpdateUserEmployeeID", info.getUpdateUserEmployeeID());
		values.put("EmployID", info.getEmployID());
		values.put("NetDeptID", info.getNetDeptID());
		values.put("BeginAddress", info.getBeginAddress());
		values.put("StockID", info.getStockID());
		values.put("Remarks", info.getRemarks());
		values.put("IsHandInputBill", info.getIsHandInputBill() ? 1 : 0);
		values.put("ReceiveNetDeptName", info.getReceiveNetDeptName());
		values.put("GoodsPackage", info.getGoodsPackage());
		values.put("IsValid", info.getIsValid());

		String receiveNetDeptID = "";
		// The department lookup is best-effort. Any exception, or no match, leaves the ID as an
		// empty string and the insert still goes ahead.
		try {
			NetInfo netInfo = netInfoDao.selectNetInfoByName(info.getServerGuid(), info.getReceiveNetDeptName());
			if (netInfo != null)
				receiveNetDeptID = netInfo.getNetDeptID();
		} catch (Exception e) {
		}
		values.put("ReceiveNetDeptID", receiveNetDeptID);
		values.put("PrintNumber", 0);

		db.beginTransaction();
		int newID = 0;
		try {
			long row = db.insert("BillInfo", null, values);
			// The counter and default-value steps run only when SQLite reports a real row ID. A
			// failed insert therefore leaves the counter unchanged and the method returns 0.
			if (row > 0) {
				// Must run right after the insert on the same connection, before any other insert,
				// so that last_insert_rowid() still refers to this row.
				newID = selectNewInsertID();
				int maxBillNo = 0;
				// Mode 2 takes the next number from BillNoCalculator and also records the date. In
				// any other mode, a stored counter of 0 means no bill yet, so the start number is
				// used. With start number 1000, the first bill saves 1000 and the next saves 1001.
				if (appConfigDao.getBillNoMode(info.getServerGuid()) == 2) {
					BillNoCalculator calculator = new BillNoCalculator(context);
					maxBillNo = calculator.selectMaxBillNumber(info.getServerGuid());
					appConfigDao.saveMaxBillDate(info.getServerGuid());
				} else {
					maxBillNo = appConfigDao.getMaxBillNumber(info.getServerGuid());					
					if (maxBillNo == 0) {
						int startBillNo = appConfigDao.getStartBillNo(info.getServerGuid());
						maxBillNo = startBillNo;
					} else {
						maxBillNo += 1;
					}
				}
				appConfigDao.saveMaxBillNumber(info.getServerGuid(), maxBillNo);

				// These values are read elsewhere as defaults for the next bill. The receiving
				// department ID is the looked-up value, not the one on info.
				appConfigDao.writeConfigValue(info.getServerGuid(), "LastAreaInfo", info.getPlace());
				appConfigDao.writeConfigValue(info.getServerGuid(), "LastReceiveNetDeptName", info.getReceiveNetDeptName());
				appConfigDao.writeConfigValue(info.getServerGuid(), "LastReceiveNetDeptID", receiveNetDeptID);
				appConfigDao.writeConfigValue(info.getServerGuid(), "LastPayMode", info.getPayModeID());
				appConfigDao.writeConfigValue(info.getServerGuid(), "LastSendMode", info.getGetGoodsModeID());
				appConfigDao.writeConfigValue(info.getServerGuid(), "LastGoodsInfo", info.getGoodsName());
			}
			// Reached even when the insert returned no row. The transaction then commits nothing
			// new, and newID stays 0.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return newID;
	}

	private int selectNewInsertID() {
		int newID = 0;
		// Evaluated once per row of BillInfo. The loop keeps the last value, and it returns 0 only
		// when the table is empty.
		String sql = "SELECT last_insert_rowid() FROM BillInfo";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			newID = cursor.getInt(0);
		}
		cursor.close();
		return newID;
	}

	/** 
	* @Title: updateBillInfo 
	* @Description: 更新运单信息
	* @param info
	* @return boolean
	*/
	public boolean updateBillInfo(BillInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Guid, ServerGuid, the Create* fields, PrintNumber and UploadedDataID are left out, so an
		// edit cannot change them.
		values.put("BillYear", info.getBillYear());
		values.put("BillDate", info.getBillDate());
		values.put("BillSystemNo", info.getBillSystemNo());
		values.put("BillNo", info.getBillNo());
		values.put("SendCompany", info.getSendCompany());
		values.put("SendPhone", info.getSendPhone());
		values.put("Place", info.getPlace());
		values.put("ReceiveCompany", info.getReceiveCompany());
		values.put("ReceivePhone", info.getReceivePhone());
		values.put("GoodsName", info.getGoodsName());
		values.put("GoodsNumber", info.getGoodsNumber());
		values.put("Weight", info.getWeight());
		values.put("CurrentPay", info.getCurrentPay());
		values.put("ReceivePay", info.getReceivePay());
		values.put("BackPay", info.getBackPay());
		values.put("PayMoney", info.getPayMoney());
		values.put("BaoXianMoney", info.getBaoXianMoney());
		values.put("BaoJiaMoney", info.getBaoJiaMoney());
		values.put("PayMode", info.getPayMode());
		values.put("PayModeID", info.getPayModeID());
		values.put("GetGoodsMode", info.getGetGoodsMode());
		values.put("GetGoodsModeID", info.getGetGoodsModeID());
		values.put("WaitPay", info.getWaitPay());
		values.put("BackBillNumber", info.getBackBillNumber());
		values.put("BackInfoPay", info.getBackInfoPay());
		values.put("IsBackMoney", info.getIsBackMoney());
		values.put("AccountID", info.getAccountID());
		values.put("AccountName", info.getAccountName());
		values.put("Volume", info.getVolume());
		// Resetting to status 0 puts the edited bill back into the upload queue, even if it had
		// been uploaded before.
		values.put("UploadStatus", 0);
		values.put("UploadDateTime", "");
		values.put("UploadError", "");
		values.put("UpdateDateTime", WellaNexDateUtils.formatDateTime(new Date()));
		values.put("UpdateUserLoginName", info.getUpdateUserLoginName());
		values.put("UpdateUserEmployeeID", info.getUpdateUserEmployeeID());
		values.put("EmployID", info.getEmployID());
		values.put("NetDeptID", info.getNetDeptID());
		values.put("BeginAddress", info.getBeginAddress());
		values.put("StockID", info.getStockID());
		values.put("Remarks", info.getRemarks());
		values.put("IsHandInputBill", info.getIsHandInputBill() ? 1 : 0);
		values.put("ReceiveNetDeptName", info.getReceiveNetDeptName());
		// Unlike insertBillInfo, this takes the ID from info as given and does not look it up by
		// name.
		values.put("ReceiveNetDeptID", info.getReceiveNetDeptID());
		values.put("GoodsPackage", info.getGoodsPackage());
		values.put("IsValid", info.getIsValid());
		long row = db.update("BillInfo", values, "ServerGuid=? AND Guid=?", new String[] {info.getServerGuid(),
				info.getGuid() });
		return row > 0;
	}

	/** 
	* @Title: updateBillIsValid 
	* @Description: 更新运单作废串改
	* @param serverGuid
	* @param billGuid
	* @param isValid
	* @return boolean
	*/
	public boolean updateBillIsValid(String serverGuid, String billGuid, int isValid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("IsValid", isValid);
		values.put("UpdateDateTime", WellaNexDateUtils.formatDateTime(new Date()));
		// UploadStatus is left alone here, so a bill with IsValid 0 that is still unuploaded stays
		// in the upload queue. Setting IsValid to 1 makes it a candidate for the two IsValid=1
		// purges.
		long row = db.update("BillInfo", values, "ServerGuid=? AND Guid=?", new String[] { serverGuid, billGuid });
		return row > 0;
	}

	/** 
	* @Title: updateBillUploadedDataID 
	* @Description: 更新运单上传后数据编码
	* @param uploadedDataID
	* @param billGuid
	* @return boolean
	*/
	public boolean updateBillUploadedDataID(String billGuid, String uploadedDataID) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Marks the bill as successfully uploaded. The UploadDateTime set here is what
		// deleteUploadSuccessData later compares against its retention cutoff.
		values.put("UploadedDataID", uploadedDataID);
		values.put("UploadStatus", 1);
		values.put("UploadDateTime", WellaNexDateUtils.formatDateTime(new Date()));
		// Matches on Guid alone, without ServerGuid, as do the print and error-status updates
		// below.
		long row = db.update("BillInfo", values, "Guid=?", new String[] { billGuid });
		return row > 0;
	}

	/** 
	* @Title: deleteZuoFeiBillInfo 
	* @Description: 删除作废的运单
	* @param serverGuid
	* @param saveDay
	* @return long
	*/
	public long deleteZuoFeiBillInfo(String serverGuid, int saveDay) {
		// The cutoff is midnight at the start of the day saveDay days before now. With saveDay 7,
		// a bill last updated 7 days ago is deleted whatever its time of day. With saveDay 0, all
		// qualifying rows up to the start of today are deleted.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -saveDay);
		String deleteDate = WellaNexDateUtils.format(cal.getTime(), "yyyy-MM-dd 00:00:00");
		SQLiteDatabase db = this.getWritableDatabase();
		// UpdateDateTime is compared as text with the formatted cutoff.
		long row = db.delete("BillInfo", "ServerGuid=? AND UpdateDateTime <= ? AND IsValid=1",
				new String[] { serverGuid, deleteDate });
		return row;
	}

	/** 
	* @Title: deleteAllZuoFeiBillInfo 
	* @Description: 删除所有作废运单
	* @param serverGuid
	* @return long
	*/
	public long deleteAllZuoFeiBillInfo(String serverGuid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with IsValid 1 for the server, regardless of age.
		long row = db.delete("BillInfo", "ServerGuid=? AND IsValid=1", new String[] { serverGuid });
		return row;
	}

	/**
	 * @Title: updateBillPrintNumber
	 * @Description:更新打印次数
	 * @param billGuid
	 * @return
	 */
	public boolean updateBillPrintNumber(String billGuid) {
		// Reads the count and writes count + 1 as two separate steps. If no row has this Guid, the
		// update matches nothing and the method returns false.
		BillInfo info = this.selectBillInfo(billGuid);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (info == null) {
			values.put("PrintNumber", 1);
		} else {
			values.put("PrintNumber", info.getPrintNumber() + 1);
		}
		long row = db.update("BillInfo", values, "Guid=?", new String[] { billGuid });
		return row > 0;
	}

	/**
	 * @Title: updateBillUploadErrorStatus
	 * @Description:更新上传失败状态和描述
	 * @param billGuid
	 * @param uploadStatus
	 * @param errorDescription
	 * @return
	 */
	public boolean updateBillUploadErrorStatus(String billGuid, int uploadStatus, String errorDescription) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("UploadStatus", uploadStatus);
		// The error text is stored only for status 2. Any other status leaves the previous
		// UploadError in place.
		if (uploadStatus == 2) {
			values.put("UploadError", errorDescription);
		}
		long row = db.update("BillInfo", values, "Guid=?", new String[] { billGuid });
		return row > 0;
	}

	/**
	 * @Title: selectBillInfo
	 * @Description:查询运单信息
	 * @param billGuid
	 * @return
	 */
	public BillInfo selectBillInfo(String billGuid) {
		String sql = "SELECT * FROM BillInfo WHERE Guid=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { billGuid });
		BillInfo info = null;
		// Guid is expected to be unique. If several rows matched, the last one read would win. The
		// method returns null when nothing matches.
		while (cursor.moveToNext()) {
			info = new BillInfo(cursor);
		}
		cursor.close();
		return info;
	}

	/** 
	* @Title: selectPreBillInfo 
	* @Description: 查询上一条运单信息
	* @param serverGuid
	* @param billID
	* @return
	* @return BillInfo
	*/
	public BillInfo selectPreBillInfo(String serverGuid, int billID) {
		// Steps to the nearest smaller BillID within the same server. The result is null at the
		// first bill.
		String sql = "SELECT * FROM BillInfo WHERE ServerGuid=? AND BillID < ? ORDER BY BillID DESC LIMIT 0,1";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid, String.valueOf(billID) });
		BillInfo info = null;
		while (cursor.moveToNext()) {
			info = new BillInfo(cursor);
		}
		cursor.close();
		return info;
	}

	/** 
	* @Title: selectNextBillInfo 
	* @Description: 查询下一条运单信息
	* @param serverGuid
	* @param billID
	* @return
	* @return BillInfo
	*/
	public BillInfo selectNextBillInfo(String serverGuid, int billID) {
		// Mirror of selectPreBillInfo: the nearest larger BillID, or null after the last bill.
		String sql = "SELECT * FROM BillInfo WHERE ServerGuid=? AND BillID > ? ORDER BY BillID LIMIT 0,1";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid, String.valueOf(billID) });
		BillInfo info = null;
		while (cursor.moveToNext()) {
			info = new BillInfo(cursor);
		}
		cursor.close();
		return info;
	}

	/**
	 * @Title: selectUnUploadBillInfo
	 * @Description: 查询待上传运单
	 * @param serverGuid
	 * @return List<BillInfo>
	 */
	public List<BillInfo> selectUnUploadBillInfo(String serverGuid) {
		// Both never-uploaded (0) and failed (2) bills are retried, and only those with IsValid 0.
		// The newest come first.
		String sql = "SELECT * FROM BillInfo WHERE ServerGuid=? AND IsValid=0 AND UploadStatus IN (0, 2)";
		sql += " ORDER BY BillID DESC";

		List<BillInfo> billInfoList = new ArrayList<BillInfo>();
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[] { serverGuid });
		while (cursor.moveToNext()) {
			BillInfo info = new BillInfo(cursor);
			billInfoList.add(info);
		}
		cursor.close();
		return billInfoList;
	}

	/**
	 * @Title: selectBillNumber
	 * @Description:查询运单数量
	 * @param serverGuid
	 * @param searchValue
	 * @param uploadStatus
	 * @return
	 */
	public int selectBillNumber(String serverGuid, String searchValue, int uploadStatus) {
		String sql = "SELECT COUNT(*) FROM BillInfo WHERE ServerGuid=?";
		// The clause and the parameter array below must be built under the same condition, because
		// the three LIKE placeholders need exactly three extra bound values.
		if (!WellaNexStringUtils.isNullOrEmpty(searchValue)) {
			sql += " AND (BillNo LIKE ? OR ReceiveCompany LIKE ? OR ReceivePhone LIKE ?)";
		}
		// A negative uploadStatus means no status filter.
		if (uploadStatus >= 0)
			sql += " AND UploadStatus=" + String.valueOf(uploadStatus);

		String[] paramSearch = new String[] { serverGuid };
		if (!WellaNexStringUtils.isNullOrEmpty(searchValue)) {
			paramSearch = new String[] { serverGuid, "%" + searchValue + "%", "%" + searchValue + "%", "%" + searchValue + "%" };
		}
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, paramSearch);
		int recordCount = 0;
		while (cursor.moveToNext()) {
			recordCount = cursor.getInt(0);
		}
		cursor.close();
		return recordCount;
	}

	/** 
	* @Title: selectBillInfo 
	* @Description: 查询运单信息列表
	* @param serverGuid
	* @param searchValue
	* @param uploadStatus
	* @param pageIndex
	* @param pageSize
	* @return List<BillInfo>
	*/
	public List<BillInfo> selectBillInfo(String serverGuid, String searchValue, int uploadStatus, int pageIndex, int pageSize) {
		// Uses the same filters as selectBillNumber, so that count can drive the page count for
		// this list.
		String sql = "SELECT * FROM BillInfo WHERE ServerGuid=?";
		if (!WellaNexStringUtils.isNullOrEmpty(searchValue)) {
			sql += " AND (BillNo LIKE ? OR ReceiveCompany LIKE ? OR ReceivePhone LIKE ?)";
		}
		if (uploadStatus >= 0)
			sql += " AND UploadStatus=" + String.valueOf(uploadStatus);

		sql += " ORDER BY BillID DESC";

		// SQLite LIMIT takes offset,count
		int startRow = (pageIndex - 1) * pageSize;
		// pageIndex starts at 1. With pageIndex 3 and pageSize 20, the offset is 40, which returns
		// rows 41 to 60 in newest-first order. A pageIndex of 0 would give a negative offset.
		sql += " LIMIT " + startRow + "," + pageSize;

		List<BillInfo> billInfoList = new ArrayList<BillInfo>();
		String[] paramSearch = new String[] { serverGuid };
		if (!WellaNexStringUtils.isNullOrEmpty(searchValue)) {
			paramSearch = new String[] { serverGuid, "%" + searchValue + "%", "%" + searchValue + "%", "%" + searchValue + "%" };
		}
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, paramSearch);
		while (cursor.moveToNext()) {
			BillInfo info = new BillInfo(cursor);
			billInfoList.add(info);
		}
		cursor.close();
		return billInfoList;
	}

	/** 
	* @Title: deleteUploadSuccessData 
	* @Description: 删除已上传成功的数据
	* @param serverGuid
	* @param saveDay
	* @return long
	*/
	public long deleteUploadSuccessData(String serverGuid, int saveDay) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -saveDay);
		// Same midnight cutoff as deleteZuoFeiBillInfo, here applied to UploadDateTime. Only rows
		// marked uploaded by updateBillUploadedDataID (status 1) qualify.
		String deleteDate = WellaNexDateUtils.format(cal.getTime(), "yyyy-MM-dd 00:00:00");
		SQLiteDatabase db = this.getWritableDatabase();
		long row = db.delete("BillInfo", "ServerGuid=? AND UploadDateTime <= ? AND UploadStatus=1", new String[] { serverGuid,
				deleteDate });
		return row;
	}

}
