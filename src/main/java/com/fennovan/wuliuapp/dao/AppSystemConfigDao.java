/*
 * Stores settings as text in the FennoVanAppConfig table, one value per ServerGuid and ConfigName
 * pair. readConfigValue and writeConfigValue are the core, and the typed getters and savers wrap
 * them. Numbers and dates are parsed with WellaNexStringUtils, and the current date is formatted
 * with WellaNexDateUtils. Server-scoped values use that server's ServerGuid, while the
 * login-related values use the fixed key "SYSTEMCONFIG". Per-user password hashes are salted
 * PBKDF2 values, so a password can later be checked without storing it in that entry.
 */
package com.fennovan.wuliuapp.dao;

import android.content.Context;
import android.database.Cursor;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexStringUtils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 系统配置访问类
 * 
 */
public class AppSystemConfigDao extends BaseDao {

	/**
	 * BillNo生成模式
	 */
	private static final String BILLNOMODE_PARAM = "BillNoMode";
	/**
	 * 上次系统同步日期
	 */
	private static final String LASTSYNCDATE_PARAM = "LastSyncDate";
	/**
	 * 客户端PCNo
	 */
	private static final String PCNO_PARAM = "PCNO";
	/**
	 * 起始运单号
	 */
	private static final String STARTBILLNO_PARAM = "StartBillNo";
	/**
	 * 当前最大单据号码
	 */
	private static final String MAXBILLNUMBER_PARAM = "MaxBillNumber";
	/**
	 * 当前最大运单日期
	 */
	private static final String MAXBILLDATE_PARAM = "MaxBillDate";

	/**
	 * 上次连接的服务器Guid
	 */
	public static final String LAST_LOGIN_SERVER_GUID_CONFIG = "LastLoginServerGuid";
	/**
	 * 上次登录的用户名
	 */
	public static final String LAST_USER_LOGINNAME_CONFIG = "LastUserLoginName";
	/**
	 * 上次登录用户密码
	 */
	public static final String USER_PASSWORD_CONFIG = "UserPassword";
	/**
	 * 在线登录成功的用户密码的加盐散列（后接用户登录名），离线登录时校验
	 */
	private static final String USER_PASSWORD_HASH_CONFIG = "UserPasswordHash:";

	/**
	 * 发货方式
	 */
	public static final String LAST_SENDMODE_CONFIG = "LastSendMode";
	/**
	 * 出发中心ID
	 */
	public static final String LAST_RECEIVENETDEPTID_CONFIG = "LastReceiveNetDeptID";
	/**
	 * 出发中心名称
	 */
	public static final String LAST_RECEIVENETDEPTNAME_CONFIG = "LastReceiveNetDeptName";
	/**
	 * 付款方式
	 */
	public static final String LAST_PAYMODE_CONFIG = "LastPayMode";

	/**
	 * 是否使用WiFi
	 */
	public static final String IS_USE_WIFI_CONFIG = "IsUseWifi";

	/**
	 * 客户端上次连接的打印机物理地址
	 */
	public static final String LAST_CONNECT_BLUETOOTH_MAC_CONFIG = "LastBluetoothMAC";

	/**
	 * 开单打印——WIFI打印机IP
	 */
	public static final String PRINT_BILL_FORM_WIFI_PRINTER_IP_CONFIG = "PrintBillFormWIFIPrinterIP";

	/**
	 * 开单打印——打印机MAC地址
	 */
	public static final String PRINT_BILL_FORM_PRINTER_MAC_CONFIG = "PrintBillFormPrinterMAC";

	/**
	 * 标签打印——WIFI打印机IP
	 */
	public static final String PRINT_BIAOQIAN_WIFI_PRINTER_IP_CONFIG = "PrintBiaoQianWIFIPrinterIP";

	/**
	 * 标签打印——打印机MAC地址
	 */
	public static final String PRINT_BIAOQIAN_PRINTER_MAC_CONFIG = "PrintBiaoQianPrinterMAC";

	/**
	 * 是否打印运单
	 */
	public static final String IS_PRINT_BILLFORM_CONFIG = "IsPrintBillForm";

	/**
	 * 运单打印份数
	 */
	public static final String PRINT_BILLFORM_NUMBER_CONFIG = "PrintBillFormNumber";

	/**
	 * 是否打印标签
	 */
	public static final String IS_PRINT_BIAOQIAN_CONFIG = "IsPrintBiaoQian";

	/**
	 * 是否上传GPS信息
	 */
	public static final String AUTO_UPLOAD_GPS_CONFIG = "AutoUploadGPS";

	/**
	 * 是否上传GPS信息超时配置
	 */
	public static final String UPLOAD_GPSINFO_TIMEOUT_CONFIG = "UploadGPSTimeOut";

	/**
	 * 自动上传未上传业务数据
	 */
	public static final String AUTO_UPLOAD_DATA_TIMEOUT_CONFIG = "AutoUploadDataTimeOut";

	/**
	 * 自动删除超时已上传业务数据
	 */
	public static final String AUTO_DELETE_UPLOADED_DATA_TIMEOUT_CONFIG = "AutoDeleteDataTimeOut";

	/**
	 * 自动删除作废单据数据
	 */
	public static final String AUTO_DELETE_ZUOFEI_DATA_TIMEOUT_CONFIG = "AutoDeleteZuoFeiDataTimeOut";

	/**
	 * 打印模板等待时长
	 */
	public static final String PRINT_TEMPLATE_SLEEPTIME_CONFIG = "PrintSleepTime";

	/**
	 * 最后使用的物品选择
	 */
	public static final String LAST_GOODSINFO_CONFIG = "LastGoodsInfo";

	/**
	 * 最后使用的地区选择
	 */
	public static final String LAST_AREAINFO_CONFIG = "LastAreaInfo";

	public AppSystemConfigDao(Context context) {
		super(context);
	}

	/**
	 * 读取系统配置
	 * 
	 * @param serverGuid
	 * @param configName
	 * @return
	 */
	public String readConfigValue(String serverGuid, String configName) {
		String sql = "SELECT ConfigValue FROM FennoVanAppConfig WHERE ServerGuid=? AND ConfigName=?";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql,
				new String[] { serverGuid, configName });
		// An empty string, not null, is returned when no row matches; if several rows match, the
		// loop keeps the last one read.
		String configValue = "";
		while (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("ConfigValue");
			configValue = cursor.getString(columnIndex);
		}
		cursor.close();
		return configValue;
	}

	/**
	 * 读取系统配置
	 * 
	 * @param serverGuid
	 * @param configName
	 * @return
	 */
	public int readIntConfigValue(String serverGuid, String configName,
			int defaultValue) {
		// The text, which is empty when the setting is missing, goes to tryParseInteger with
		// defaultValue as its fallback.
		String configValue = this.readConfigValue(serverGuid, configName);
		int result = WellaNexStringUtils.tryParseInteger(configValue,
				defaultValue);
		return result;
	}

	/**
	 * 保存系统配置
	 * 
	 * @param serverGuid
	 * @param configName
	 * @return
	 */
	public boolean writeConfigValue(String serverGuid, String configName,
			String configValue) {
		// Deleting before inserting keeps at most one row per ServerGuid and ConfigName for values
		// written through this method.
		String sql = "DELETE FROM FennoVanAppConfig WHERE ServerGuid=? AND ConfigName=?";
		this.getWritableDatabase().execSQL(
				sql,
				new String[] { serverGuid,
						configName });
		sql = "INSERT INTO FennoVanAppConfig(ServerGuid, ConfigName, ConfigValue) VALUES(?, ?, ?)";
		this.getWritableDatabase().execSQL(
				sql,
				new String[] { serverGuid, configName,
						configValue });
		// Always returns true, because execSQL reports failure by throwing rather than through a
		// result.
		return true;
	}

	/**
	 * 读取上次同步日期
	 * 
	 * @param serverGuid
	 * @return
	 */
	public Date getLastSyncDate(String serverGuid) {
		// Parsed with the pattern yyyy-MM-dd HH:mm:ss and null passed as the fallback; a missing
		// setting arrives here as the empty string.
		Date value = WellaNexStringUtils.tryParseDate(this.readConfigValue(
				serverGuid, LASTSYNCDATE_PARAM), "yyyy-MM-dd HH:mm:ss", null);
		return value;
	}

	/**
	 * 保存上次同步日期
	 * 
	 * @param serverGuid
	 * @return
	 */
	public boolean saveLastSyncDate(String serverGuid) {
		String configValue = WellaNexDateUtils.formatDateTime(new Date());
		return this.writeConfigValue(serverGuid, LASTSYNCDATE_PARAM,
				configValue);
	}

	/**
	 * 读取单号生成模式
	 * 
	 * @param serverGuid
	 * @return
	 */
	public int getBillNoMode(String serverGuid) {
		// Passes 1 as the fallback for the text read, which is the empty string when no mode has
		// been saved.
		int value = WellaNexStringUtils.tryParseInteger(this.readConfigValue(
				serverGuid, BILLNOMODE_PARAM), 1);
		return value;
	}

	public boolean saveBillNoMode(String serverGuid, int billNoMode) {
		return this.writeConfigValue(serverGuid, BILLNOMODE_PARAM,
				String.valueOf(billNoMode));
	}

	public String getPCNo(String serverGuid) {
		return this.readConfigValue(serverGuid, PCNO_PARAM);
	}

	public boolean savePCNo(String serverGuid, String pcNo) {
		return this.writeConfigValue(serverGuid, PCNO_PARAM, pcNo);
	}

	public int getStartBillNo(String serverGuid) {
		return this.readIntConfigValue(serverGuid, STARTBILLNO_PARAM, 0);
	}

	/**
	 * Stored as the given text but read back by getStartBillNo through readIntConfigValue with
	 * fallback 0.
	 */
	public boolean saveStartBillNo(String serverGuid, String startBillNo) {
		return this.writeConfigValue(serverGuid, STARTBILLNO_PARAM, startBillNo);
	}

	public int getMaxBillNumber(String serverGuid) {
		return this.readIntConfigValue(serverGuid, MAXBILLNUMBER_PARAM, 0);
	}

	public boolean saveMaxBillNumber(String serverGuid, int maxNumber) {
		return this.writeConfigValue(serverGuid, MAXBILLNUMBER_PARAM,
				String.valueOf(maxNumber));
	}

	public Date getMaxBillDate(String serverGuid) {
		Date value = WellaNexStringUtils.tryParseDate(this.readConfigValue(
				serverGuid, MAXBILLDATE_PARAM), "yyyy-MM-dd", null);
		return value;
	}

	/**
	 * 保存当前最大运单日期（今天）
	 * 
	 * @param serverGuid
	 * @return
	 */
	public boolean saveMaxBillDate(String serverGuid) {
		// Stores today's date as produced by formatDate; getMaxBillDate reads it back with the
		// pattern yyyy-MM-dd.
		return this.writeConfigValue(serverGuid, MAXBILLDATE_PARAM,
				WellaNexDateUtils.formatDate(new Date()));
	}

	/**
	 * 保存最后登录服务器Guid
	 * 
	 * @return
	 */
	public boolean saveLastLoginServerGuid(String serverGuid) {
		// Kept under the fixed ServerGuid "SYSTEMCONFIG", so it is one value across servers;
		// getLastLoginServerGuid reads the same key.
		return this.writeConfigValue("SYSTEMCONFIG",
				LAST_LOGIN_SERVER_GUID_CONFIG, serverGuid);
	}

	/**
	 * 获取最后连接的服务器Guid标识
	 * 
	 * @return
	 */
	public String getLastLoginServerGuid() {
		return this.readConfigValue("SYSTEMCONFIG",
				LAST_LOGIN_SERVER_GUID_CONFIG);
	}

	/**
	 * 保存最后登录用户名
	 * 
	 * @return
	 */
	public boolean saveLastUserLoginName(String userLoginName) {
		return this.writeConfigValue("SYSTEMCONFIG", LAST_USER_LOGINNAME_CONFIG,
				userLoginName);
	}

	/**
	 * 获取最后登录用户名
	 * 
	 * @return
	 */
	public String getLastUserLoginName() {
		return this.readConfigValue("SYSTEMCONFIG", LAST_USER_LOGINNAME_CONFIG);
	}

	/**
	 * 保存最后登录用户密码
	 * 
	 * @return
	 */
	public boolean saveLastUserLoginPassword(String userPassword) {
		return this.writeConfigValue("SYSTEMCONFIG", USER_PASSWORD_CONFIG,
				userPassword);
	}

	/**
	 * 获取最后用户最后登录密码
	 * 
	 * @return
	 */
	public String getLastUserLoginPassword() {
		return this.readConfigValue("SYSTEMCONFIG", USER_PASSWORD_CONFIG);
	}

	/**
	 * 保存在线登录成功的用户密码的加盐散列，供离线登录校验
	 */
	public boolean saveUserPasswordHash(String serverGuid, String userLoginName, String password) {
		// A new random 16-byte salt on every save means saving the same password twice gives
		// different stored text. The value is Base64(salt) + ":" + Base64(hash), kept under
		// "UserPasswordHash:" plus the login name and scoped to serverGuid. NO_WRAP keeps each
		// part on one line, and the Base64 alphabet has no ':', so checkUserPasswordHash can split
		// on it.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return this.writeConfigValue(serverGuid, USER_PASSWORD_HASH_CONFIG + userLoginName,
				Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
						+ Base64.encodeToString(hashPassword(password, salt), Base64.NO_WRAP));
	}

	/**
	 * 离线登录：密码与该用户上次在线登录成功的密码相同时返回true
	 */
	public boolean checkUserPasswordHash(String serverGuid, String userLoginName, String password) {
		// With no saved entry readConfigValue gives "", which splits into one element, so the
		// length check fails and the result is false without hashing. Otherwise the stored salt is
		// decoded and reused, so the same password yields the same hash bytes, and
		// MessageDigest.isEqual compares the two arrays.
		String[] saved = this.readConfigValue(serverGuid, USER_PASSWORD_HASH_CONFIG + userLoginName).split(":");
		return saved.length == 2 && MessageDigest.isEqual(Base64.decode(saved[1], Base64.NO_WRAP),
				hashPassword(password, Base64.decode(saved[0], Base64.NO_WRAP)));
	}

	private static byte[] hashPassword(String password, byte[] salt) {
		try {
			// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length produces 32 bytes.
			// Any factory or key-spec error is rethrown as an unchecked IllegalStateException, so
			// callers handle no checked exceptions.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}


}
