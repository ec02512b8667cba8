/*
 * Creates and migrates the app's single SQLite database (file FennoVan.db, schema version 70) and
 * hands out one shared helper for it. SQLiteOpenHelper calls onCreate on a device with no database
 * file and onUpgrade when the stored version is below 70. onCreate runs every CREATE TABLE
 * statement, while onUpgrade runs cumulative version-threshold blocks that add missing columns
 * (guarded by checkColumnExists) or create later tables. Callers obtain the helper only through
 * getIntance, which keeps one instance for the process.
 */
package com.fennovan.wuliuapp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellanex.framework.common.WellaNexFileLoger;

/**
 * Single helper for FennoVan.db at version 70. onCreate builds every table with its full current
 * column set, so a fresh install needs none of the ALTER steps in onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// 数据库名称
	private static final String DATABASE_NAME = "FennoVan.db";
	// 数据库版本号
	private static final int version = 70;
	/**
	 * Shared helper for the whole process; it is null until the first getIntance call and is never
	 * reset afterwards.
	 */
	private static DatabaseHelper instance = null;

	// 创建快递单信息表
	private static final String CREATE_BILLINFO_SQL = "CREATE TABLE IF NOT EXISTS BillInfo(BillID INTEGER PRIMARY KEY AUTOINCREMENT, Guid VARCHAR(50), ServerGuid VARCHAR(50), "
			+ "BillYear VARCHAR(20), BillDate VARCHAR(500), BillSystemNo VARCHAR(500), BillNo VARCHAR(500), SendCompany VARCHAR(500), "
			+ "SendPhone VARCHAR(500), Place VARCHAR(500), ReceiveCompany VARCHAR(500), ReceivePhone VARCHAR(500), "
			+ "GoodsName VARCHAR(500), GoodsNumber INT, Weight FLOAT, Volume FLOAT, CurrentPay FLOAT, ReceivePay FLOAT, "
			+ "BackPay FLOAT,PayMoney FLOAT, BaoXianMoney FLOAT, BaoJiaMoney FLOAT, PayMode VARCHAR(500), PayModeID VARCHAR(500), GetGoodsMode VARCHAR(500), GetGoodsModeID VARCHAR(500), "
			+ "WaitPay FLOAT, BackBillNumber INT,BackInfoPay FLOAT, IsBackMoney INT, AccountID VARCHAR(500), AccountName VARCHAR(500), "
			+ "UploadStatus INT, UploadDateTime TIMESTAMP, UploadError VARCHAR(500),UploadedDataID VARCHAR(500), "
			+ "CreateDateTime TIMESTAMP, UpdateDateTime TIMESTAMP, CreateUserLoginName VARCHAR(50), CreateUserEmployeeID VARCHAR(50), "
			+ "UpdateUserLoginName VARCHAR(50), UpdateUserEmployeeID VARCHAR(50), EmployID VARCHAR(50), NetDeptID VARCHAR(50), BeginAddress VARCHAR(50), "
			+ "StockID VARCHAR(50), Remarks VARCHAR(500), IsHandInputBill INT, ReceiveNetDeptName VARCHAR(500), ReceiveNetDeptID VARCHAR(50), "
			+ "PrintNumber INT, GoodsPackage VARCHAR(500), IsValid INT)";
	// 增加货物包装(Ver2更新)
	private static final String ALTER_BILLINFO_ADD_GOODSPACKAGE_SQL_VERSION2 = "ALTER TABLE BillInfo ADD COLUMN GoodsPackage VARCHAR(500)";
	// 增加在线导单是否在该模式的才处理的字段(Ver3更新)
	private static final String ALTER_BILLINFO_ADD_ISVALID_SQL_VERSION3 = "ALTER TABLE BillInfo ADD COLUMN IsValid INT";
	// 增加保险金额字段(Ver3更新)
	private static final String ALTER_BILLINFO_ADD_BAOXIANMONEY_SQL_VERSION3 = "ALTER TABLE BillInfo ADD COLUMN BaoXianMoney Float";
	// 增加保价金额字段(Ver6更新)
	private static final String ALTER_BILLINFO_ADD_BAOXIANMONEY_SQL_VERSION6 = "ALTER TABLE BillInfo ADD COLUMN BaoJiaMoney Float";
	// 增加初始化快递单信息保存设置表
	private static final String CREATE_INITIALBILLINFO_SETTING_SQL = "CREATE TABLE IF NOT EXISTS InitialBillInfoSetting(ServerGuid VARCHAR(50), "
			+ "BillContactor VARCHAR(50), BeginAddress VARCHAR(500),"
			+ "ContainDateTime INT, ContainYear INT, ContainMonth INT, ContainDay INT, "
			+ "AccID VARCHAR(50), NetID VARCHAR(50), StockID VARCHAR(50), PayModeID VARCHAR(50), SendModeID VARCHAR(50),"
			+ "SendCompany VARCHAR(50), GetBillEmployeeID VARCHAR(50), GetBillEmployeeName VARCHAR(50), "
			+ "BillShowWeight INT, BillShowVolume INT, UseLastSendCompany INT, UseLastReceivePlace INT,"
			+ "UseLastReceiveNet INT, UseLastGoodsInfo INT, BillShowReceiveNet INT, BillShowSendPhone INT, BillShowPackage INT, BillShowBaoXian INT)";
	// 增加初始化快递单信息保存表是否显示货物包装(ver2更新)
	private static final String ALTER_INITIALBILLINFO_SETTING_ADD_BILLSHOWPACKAGE_SQL_VERSION2 = "ALTER TABLE InitialBillInfoSetting ADD COLUMN BillShowPackage INT";
	// 增加初始化快递单信息保存表（使用最近一次保存的货物信息）和是否显示保险金额字段(Ver6更新)
	private static final String ALTER_INITIALBILLINFO_SETTING_ADD_USELASTGOODSINFO_SQL_VERSION6 = "ALTER TABLE InitialBillInfoSetting ADD COLUMN UseLastGoodsInfo INT";
	/**
	 * Although its suffix matches the UseLastGoodsInfo constant, this statement is run by the
	 * oldVersion <= 40 block in onUpgrade, while UseLastGoodsInfo is added by the <= 60 block.
	 */
	private static final String ALTER_INITIALBILLINFO_SETTING_ADD_BILLSHOWBAOXIAN_SQL_VERSION6 = "ALTER TABLE InitialBillInfoSetting ADD COLUMN BillShowBaoXian INT";
	// 创建GPS信息记录表
	private static final String CREATE_GPS_INFO_SQL = "CREATE TABLE IF NOT EXISTS GPSInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT, X VARCHAR(50), Y VARCHAR(50), "
			+ "MobilePhone VARCHAR(20), IMEIValue VARCHAR(50), CreateDateTime TIMESTAMP, IsUpload INT, UploadDateTime TIMESTAMP)";
	// 账户信息表
	private static final String CREATE_ACCINFO_SQL = "CREATE TABLE IF NOT EXISTS AccInfo(ServerGuid VARCHAR(50), AccID VARCHAR(50), ParID VARCHAR(50), AccNo VARCHAR(50), AccName VARCHAR(50));";
	// 最新配置信息表
	private static final String CREATE_SYSCONFIG_SQL = "CREATE TABLE IF NOT EXISTS SystemConfig(ServerGuid VARCHAR(50), ConfigNo VARCHAR(50), ConfigName VARCHAR(500), ConfigValue VARCHAR(500));";
	// 区域表
	private static final String CREATE_AREAINFO_SQL = "CREATE TABLE IF NOT EXISTS AreaInfo(ServerGuid VARCHAR(50), AreaID VARCHAR(50), ParID VARCHAR(50), "
			+ "AreaNo VARCHAR(50), AreaName VARCHAR(50), isUse INT, TranID VARCHAR(50));";
	// 付款方式表
	private static final String CREATE_PAYMODE_SQL = "CREATE TABLE IF NOT EXISTS PayMode(ServerGuid VARCHAR(50), PayID INT, PayName VARCHAR(50), fctName VARCHAR(50), isShow INT, isSort INT, isDefault INT);";
	// 发件方式表
	private static final String CREATE_SENDMODE_SQL = "CREATE TABLE IF NOT EXISTS SendMode(ServerGuid VARCHAR(50), SID INT, SDName VARCHAR(50), SFName VARCHAR(50), isShow INT, isSort INT, isDefault INT);";
	// 仓库
	private static final String CREATE_STOCKINFO_SQL = "CREATE TABLE IF NOT EXISTS StockInfo(ServerGuid VARCHAR(50), StockID VARCHAR(50), ParID VARCHAR(50), "
			+ "StockNo VARCHAR(50), StockName VARCHAR(50), NetID VARCHAR(50), EmpID VARCHAR(50), ComID INT)";
	// 网点表
	private static final String CREATE_NETINFO_SQL = "CREATE TABLE IF NOT EXISTS NetInfo(ServerGuid VARCHAR(50), ID INT, NetDeptID VARCHAR(50), ParID VARCHAR(50), NetDeptNo VARCHAR(50), "
			+ "NetDeptName VARCHAR(50), ShortName VARCHAR(50), Manager VARCHAR(20), Tel VARCHAR(30), Address VARCHAR(500), PreCode VARCHAR(50), ComID INT)";
	// 员工表
	private static final String CREATE_EMPLOYEEINFO_SQL = "CREATE TABLE IF NOT EXISTS EmployeeInfo(ServerGuid VARCHAR(50), EmployeeID VARCHAR(50), ParID VARCHAR(50), "
			+ "EmployeeNo VARCHAR(50), EmployeeName VARCHAR(50), ComID VARCHAR(50), NetDeptID VARCHAR(50), AreaID VARCHAR(50))";
	// 用户表
	private static final String CREATE_USER_SQL = "CREATE TABLE IF NOT EXISTS User(ServerGuid VARCHAR(50), EmployeeID VARCHAR(50), EmployeeName VARCHAR(50), ComID VARCHAR(100), LastLogin VARCHAR(50))";
	// 货物信息表
	private static final String CREATE_GOODSINFO_SQL = "CREATE TABLE IF NOT EXISTS GoodsInfo(ServerGuid VARCHAR(50), GoodsID VARCHAR(50), ParID VARCHAR(50), "
			+ "GoodsNo VARCHAR(50), GoodsName VARCHAR(50),GdPack VARCHAR(50))";
	// 包装表
	private static final String CREATE_PACK_SQL = "CREATE TABLE IF NOT EXISTS Pack(ServerGuid VARCHAR(50), PackNo VARCHAR(50), PackName VARCHAR(50))";
	// 内容表
	private static final String CREATE_CONTENT_SQL = "CREATE TABLE IF NOT EXISTS Content(ServerGuid VARCHAR(50), CONTENT VARCHAR(500), CType VARCHAR(50))";
	// 客户信息表 -客户开单资料
    private static final String CREATE_CUSTOMER_SQL = "CREATE TABLE IF NOT EXISTS CustomerInfo(ServerGuid VARCHAR(50), Code VARCHAR(50), CustomerName VARCHAR(50), Tel VARCHAR(50), Address VARCHAR(500), Flag INT);";
    // 快递收费历史表
    public static final String CREATE_PAY_INFO_SQL = "CREATE TABLE IF NOT EXISTS PayInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT, Guid VARCHAR(50), ServerGuid VARCHAR(50), "
			+ "CreateDateTime TIMESTAMP, PayStatus INT, PayDateTime TIMESTAMP, PayID INT, BillID VARCHAR(50), BillNo VARCHAR(500), SendCompany VARCHAR(500),"
			+ "DSK FLOAT, ZJ FLOAT, JS FLOAT, HKK FLOAT, SXF FLOAT, FK FLOAT,  EmpID VARCHAR(50), AccID VARCHAR(50))";
	// 服务器信息表
	private static final String CREATE_SERVERINFO_SQL = "CREATE TABLE IF NOT EXISTS ServerInfo(Guid VARCHAR(50), ServerName VARCHAR(50), ServerPort INT, ServerURL VARCHAR(500), IsDefault INT, "
			+ "IsTestSuccess INT, IsSyncDatabase INT, IsInitialBillInfo INT, SyncUserLoginName VARCHAR(50), SyncUserPassword VARCHAR(50))";

	// 系统配置表
	private static final String CREATE_FENNOVANAPPCONFIG_SQL = "CREATE TABLE IF NOT EXISTS FennoVanAppConfig(ServerGuid VARCHAR(50), ConfigName VARCHAR(50), ConfigValue VARCHAR(50));";
	// 当前登陆用户历史表
	private static final String CREATE_LOGINED_USERINFO_SQL = "CREATE TABLE IF NOT EXISTS LoginedUserInfo(ServerGuid VARCHAR(50), UserLoginName VARCHAR(50))";

	/**
	 * 单例模式确保只有一个数据库对象
	 * @param context
	 */
	private DatabaseHelper(Context context) {
		// Passing version 70 makes SQLiteOpenHelper call onCreate when no database exists and
		// onUpgrade when the stored version is lower; the null factory means default cursors are
		// used.
		super(context, DATABASE_NAME, null, version);
	}

	/**
	 * 覆盖OnCreate()方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of these CREATE statements references another table, so their order does not
		// matter; IF NOT EXISTS makes each one a no-op when the table is already there.
		try {
			// 运单表
			db.execSQL(CREATE_BILLINFO_SQL);
			// 增加配置信息历史表
			db.execSQL(CREATE_FENNOVANAPPCONFIG_SQL);
			// 增加服务器信息表
			db.execSQL(CREATE_SERVERINFO_SQL);
			// 增加当前登陆用户历史表
			db.execSQL(CREATE_LOGINED_USERINFO_SQL);
			// 初始化快递单信息保存表
			db.execSQL(CREATE_INITIALBILLINFO_SETTING_SQL);
			// GPS位置信息表
			db.execSQL(CREATE_GPS_INFO_SQL);
			// 增加账户信息表
			db.execSQL(CREATE_ACCINFO_SQL);
			// 最新配置信息表
			db.execSQL(CREATE_SYSCONFIG_SQL);
			// 增加区域表字典表
			db.execSQL(CREATE_AREAINFO_SQL);
			// 增加付款方式字典表
			db.execSQL(CREATE_PAYMODE_SQL);
			// 增加发件方式字典表
			db.execSQL(CREATE_SENDMODE_SQL);
			// 增加仓库字典表
			db.execSQL(CREATE_STOCKINFO_SQL);
			// 增加网点字典表
			db.execSQL(CREATE_NETINFO_SQL);
			// 增加员工字典表
			db.execSQL(CREATE_EMPLOYEEINFO_SQL);
			// 增加用户信息表
			db.execSQL(CREATE_USER_SQL);
			// 货物信息表
			db.execSQL(CREATE_GOODSINFO_SQL);
			// 包装表
			db.execSQL(CREATE_PACK_SQL);
			// 内容表
			db.execSQL(CREATE_CONTENT_SQL);
			// 客户信息表 -客户开单资料
			db.execSQL(CREATE_CUSTOMER_SQL);
			// 快递收费历史表
			db.execSQL(CREATE_PAY_INFO_SQL);
			// 存储下来日志：创建数据库
			WellaNexFileLoger.log("DatabaseHelper.OnCreate.CreateDatabase");
		} catch (Exception ex) {
			// The exception is logged and not rethrown, so opening the database still completes
			// and stores version 70; statements after the one that threw are not run.
			ex.printStackTrace();
			// 存储下来日志：创建数据库错误
			WellaNexFileLoger.log("DatabaseHelper.OnCreate.Error", ex);
		}
	}
	
	/**
	 * 判断给定字段是否存在数据库表中
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return 存在返回true，否则或查询出错返回false
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		// Starts as false so that a query that throws, caught below, is reported as a missing
		// column.
		boolean result = false;
		Cursor cursor = null;
		try {
			// sqlite_master keeps each table's CREATE text, and SQLite rewrites that text on ALTER
			// TABLE ADD COLUMN, so an added column also appears in it.
			String sql = "SELECT * FROM sqlite_master WHERE name = ? AND sql like ?";
			// The column name is wrapped in % wildcards, so this is a substring match on the whole
			// statement text. For example, "IsValid" matches BillInfo because its stored text
			// contains "IsValid INT", and a longer column name that contains the searched name
			// would also match.
			cursor = db.rawQuery(sql, new String[] { tableName, "%" + columnName + "%" });

			// moveToFirst is true only when at least one sqlite_master row has this table name and
			// matching text.
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			} else {
				// No row means either the table does not exist or its text lacks the name; both
				// cases return false.
				result = false;
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Returns true only when a matching row was found; any failure falls through with false.
		return result;
	}

	/**
	 * 覆盖onUpgrade()方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are cumulative and are checked in rising order, so an old database runs every
		// block whose threshold it meets. For example, oldVersion 20 skips the < 10 block but runs
		// the < 20, <= 20, <= 40, <= 50 and <= 60 blocks. oldVersion 45 runs only the <= 50 and <=
		// 60 blocks, and 61 to 69 change no schema.
		try {
			// 从版本1升级时增加货物包装结构
			if (oldVersion < 10) {
				// 快递单表中增加包装字段
				if (checkColumnExists(db, "BillInfo", "GoodsPackage") == false) {
					// Each ALTER is guarded by checkColumnExists because SQLite rejects ADD COLUMN
					// for a column that already exists, and that error would abort the remaining
					// steps.
					db.execSQL(ALTER_BILLINFO_ADD_GOODSPACKAGE_SQL_VERSION2);
				}
				// 初始化保存的表中增加货物包装设置字段
				if (checkColumnExists(db, "InitialBillInfoSetting", "BillShowPackage") == false) {
					// Gives the settings table the package-display flag that onCreate already
					// includes in its CREATE text.
					db.execSQL(ALTER_INITIALBILLINFO_SETTING_ADD_BILLSHOWPACKAGE_SQL_VERSION2);
				}
			}

			// 从版本1或10升级时增加IsValid字段
			if (oldVersion < 20) {
				// 快递单表中增加是否在当前模式中进行获取数据的判断字段
				if (checkColumnExists(db, "BillInfo", "IsValid") == false) {
					// Adds the IsValid flag for databases below 20; it is checked first so a rerun
					// does not add it twice.
					db.execSQL(ALTER_BILLINFO_ADD_ISVALID_SQL_VERSION3);
				}
			}
			
			// 大版本20及以前，升级结构（每一步对更早的版本同样执行）
			if (oldVersion <= 20) {
				// 快递收费历史表
				db.execSQL(CREATE_PAY_INFO_SQL);
			}

			// 大版本40及以前，升级保险金额结构
			if (oldVersion <= 40) {
				// 快递单表中增加包保险金额字段
				if (checkColumnExists(db, "BillInfo", "BaoXianMoney") == false) {
					// Uses the constant named ..._VERSION3, which adds BaoXianMoney.
					db.execSQL(ALTER_BILLINFO_ADD_BAOXIANMONEY_SQL_VERSION3);
				}
				// 快递单表中增加保价金额字段
				if (checkColumnExists(db, "BillInfo", "BaoJiaMoney") == false) {
					// Uses the constant named ..._VERSION6, which adds BaoJiaMoney, not
					// BaoXianMoney.
					db.execSQL(ALTER_BILLINFO_ADD_BAOXIANMONEY_SQL_VERSION6);
				}
				// 初始化保存的表中增加保险金额设置字段
				if (checkColumnExists(db, "InitialBillInfoSetting", "BillShowBaoXian") == false) {
					// Adds the insurance-display flag to the settings table in the same <= 40 step
					// as the two money columns.
					db.execSQL(ALTER_INITIALBILLINFO_SETTING_ADD_BILLSHOWBAOXIAN_SQL_VERSION6);
				}
			}


			// Creates CustomerInfo for databases at 50 or below; IF NOT EXISTS leaves an existing
			// table as it is.
			if (oldVersion <= 50) {
				// 客户信息表
                db.execSQL(CREATE_CUSTOMER_SQL);
            }
			// 大版本60及以前，升级使用最近一次保存的货物信息结构
			if (oldVersion <= 60) {
				// 初始化保存的表中增加使用最近一次保存的货物信息设置字段
				if (checkColumnExists(db, "InitialBillInfoSetting", "UseLastGoodsInfo") == false) {
					// This is the last schema step, so a database at 61 or above reaches only the
					// log line below.
					db.execSQL(ALTER_INITIALBILLINFO_SETTING_ADD_USELASTGOODSINFO_SQL_VERSION6);
				}
			}

			// 存储下来日志：更新数据库
			WellaNexFileLoger.log("DatabaseHelper.onUpgrade.UpdateDatabase:OldVersion=" + oldVersion + ";NewVersion=" + newVersion);
		} catch (Exception ex) {
			// As in onCreate, the exception is swallowed. SQLiteOpenHelper then records version
			// 70, and steps after the failing one are not retried on the next open.
			ex.printStackTrace();
			// Logs the failure with the exception so the skipped steps can be traced.
			WellaNexFileLoger.log("DatabaseHelper.onUpgrade.Error", ex);
		}
	}

	/**
	 * 单例模式获取数据库对象
	 */
	public synchronized static DatabaseHelper getIntance(Context context) {
		// Synchronized on the class, so concurrent first calls still construct only one helper.
		if (instance == null) {
			// Only the first call's context reaches the constructor; contexts passed on later
			// calls are ignored.
			instance = new DatabaseHelper(context);
		}
		// Every caller shares this instance and, through it, the same database connection state.
		return instance;
	}
}
