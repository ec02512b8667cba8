/*
 * Holds the login session for the whole process in static fields: user name, password, employee
 * ID, offline flag and the logged-in ServerInfo. Values stay until a setter overwrites them or the
 * process ends. Each server-derived getter returns an empty string while no server is set.
 */
package com.fennovan.wuliuapp;

import com.fennovan.wuliuapp.data.ServerInfo;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;

public final class AppStaticInfo {

	/** 登录名 */
	private static String userLoginName;
	/** 登录密码 */
	private static String userPassword;
	/** 登录用户的工号 */
	private static String loginUserEmployeeID;
	/** 是否是离线登录 true-离线登录、false-在线登录 */
	private static boolean isOfflineLogin;
	
	/** 已登录的服务器 */
	private static ServerInfo loginedServerInfo;
	
	public static String getUserLoginName() {
		return userLoginName;
	}
	public static void setUserLoginName(String userLoginName) {
		AppStaticInfo.userLoginName = userLoginName;
	}
	public static String getUserPassword() {
		return userPassword;
	}
	public static void setUserPassword(String userPassword) {
		AppStaticInfo.userPassword = userPassword;
	}

	public static ServerInfo getLoginedServerInfo() {
		return loginedServerInfo;
	}
	public static void setLoginedServerInfo(ServerInfo loginedServerInfo) {
		AppStaticInfo.loginedServerInfo = loginedServerInfo;
	}
	/**
	 * Before a server is set, lookups keyed by this guid use the same empty key that
	 * AppSettingActivity passes for its server-independent settings.
	 */
	public static String getLoginedServerGuid() {
		return loginedServerInfo==null?"":loginedServerInfo.getGuid();
	}
	public static String getLoginedServerURL() {
		// With a server set, the URL is built by FennoVanAppUtil from the stored server URL and
		// port.
		return loginedServerInfo==null?"":FennoVanAppUtil.buildWebServerUrl(loginedServerInfo.getServerURL(), loginedServerInfo.getServerPort());
	}
	public static String getLoginUserEmployeeID() {
		return loginUserEmployeeID;
	}
	public static void setLoginUserEmployeeID(String loginUserEmployeeID) {
		AppStaticInfo.loginUserEmployeeID = loginUserEmployeeID;
	}
	public static boolean getIsOfflineLogin() {
		return isOfflineLogin;
	}
	public static void setIsOfflineLogin(boolean value) {
		AppStaticInfo.isOfflineLogin = value;
	}
 }
