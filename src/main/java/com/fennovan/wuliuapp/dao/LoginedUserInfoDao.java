/*
 * Records which login names have signed in for each company in the local LoginedUserInfo table and
 * lists them back. Saving first counts matching rows and inserts only when none exist, so repeated
 * logins add no duplicate row. Listing reads every row across all companies.
 */
package com.fennovan.wuliuapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 已登录客户信息访问类
 */

public class LoginedUserInfoDao extends BaseDao {
	
	public LoginedUserInfoDao(Context context) {
		super(context);
	}
	
	/**
	 * 检测已登录客户信息是否存在
	 * @param companyId 公司编号
	 * @param userLoginName 登录名称
	 * @return
	 */
	public boolean checkLoginedUserInfoExist(String companyId, String userLoginName) {
		boolean exist = false;
		// COUNT(*) always yields exactly one row, so the loop below runs once and number ends as
		// the match count.
		String sql = "SELECT COUNT(*) FROM LoginedUserInfo WHERE ServerGuid=? AND UserLoginName=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{companyId, userLoginName});
		
		int number = 0;
		while (cursor.moveToNext()) {
			number = cursor.getInt(0);
		};
		cursor.close();
		exist = number > 0  ? true : false;
		return exist;
	}
	
	/**
	 * 保存登录客户信息
	 * @param companyId 公司编号
	 * @param userLoginName 登录名称
	 * @return
	 */
	private boolean insertLoginedUserInfo(String companyId, String userLoginName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ServerGuid", companyId);
		values.put("UserLoginName", userLoginName);
		long result = db.insert("LoginedUserInfo", null, values);
		// SQLiteDatabase.insert returns the new row ID, or -1 on failure, so any positive ID
		// counts as success.
		return result > 0;
	}
	
	/**
	 * 保存登录客户信息
	 * @param companyId 公司编号
	 * @param userLoginName 登录名称
	 * @return
	 */
	public boolean saveLoginedUserInfo(String companyId, String userLoginName) {
		// Starts true, so a pair that is already stored reports success without a write; true does
		// not mean a new row was added.
		boolean result = true;
		if(!checkLoginedUserInfoExist(companyId, userLoginName)) {
			result = insertLoginedUserInfo(companyId, userLoginName);
		}
		return result;
	}
	
	/**
	 * 获取已登录客户信息列表
	 * @return
	 */
	public List<LoginedUserInfo> selectLoginedUserInfoList() {
		String sql = "SELECT * FROM LoginedUserInfo";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		List<LoginedUserInfo> loginedUserInfoList = new ArrayList<LoginedUserInfo>();
		while (cursor.moveToNext()) {
			LoginedUserInfo loginedUserInfo = new LoginedUserInfo();
			String userLoginName = cursor.getString(cursor.getColumnIndex("UserLoginName"));
			loginedUserInfo.setUserLoginName(userLoginName);
			// No password is read from the table; every entry gets the same empty string.
			loginedUserInfo.setUserPassword("");
			// indexOf compares using LoginedUserInfo.equals, so a name stored under several
			// companies collapses into one entry only if that method matches on the name.
			if(loginedUserInfoList.indexOf(loginedUserInfo) < 0) {
				loginedUserInfoList.add(loginedUserInfo);
			}
		}
		cursor.close();
		return loginedUserInfoList;
	}
	
}
