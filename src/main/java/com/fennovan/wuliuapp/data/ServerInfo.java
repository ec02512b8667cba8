/*
 * Holds the settings for one server connection: name, URL, port, a pair of sync login credentials
 * and two boolean flags, each behind a getter and setter. Nothing is derived or checked; the
 * eight-value constructor only copies its arguments, and the text form is the server name.
 */
package com.fennovan.wuliuapp.data;

public class ServerInfo {

	public ServerInfo() {

	}

	/**
	 * Argument order is guid, name, URL, port, test flag, sync flag, login name, password; the two
	 * booleans and the two trailing strings sit side by side, so swapped arguments compile without
	 * error.
	 */
	public ServerInfo(String guid, String serverName, String serverURL,
			int serverPort, boolean argIsTestSuccess,
			boolean argIsSyncDatabase, String argSyncUserLoginName,
			String argSyncUserPassword) {
		this.guid = guid;
		this.serverName = serverName;
		this.serverURL = serverURL;
		this.serverPort = serverPort;
		this.isTestSuccess = argIsTestSuccess;
		this.isSyncDatabase = argIsSyncDatabase;
		this.syncUserLoginName = argSyncUserLoginName;
		this.syncUserPassword = argSyncUserPassword;
	}

	private String guid;
	private String serverName;// 服务器名称
	private String serverURL;// url
	private int serverPort;// 端口
	private String syncUserLoginName;// 同步用户名
	private String syncUserPassword;// 同步用户密码
	/**
	 * Both flags are false after the no-argument constructor, and serverPort is 0.
	 */
	private boolean isTestSuccess = false;// 测试成功
	private boolean isSyncDatabase = false;// 同步数据库

	public String getSyncUserLoginName() {
		return syncUserLoginName;
	}

	public void setSyncUserLoginName(String syncUserLoginName) {
		this.syncUserLoginName = syncUserLoginName;
	}

	public String getSyncUserPassword() {
		return syncUserPassword;
	}

	public void setSyncUserPassword(String syncUserPassword) {
		this.syncUserPassword = syncUserPassword;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String value) {
		this.serverName = value;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String value) {
		this.serverURL = value;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int value) {
		this.serverPort = value;
	}

	/**
	 * Returns serverName alone; URL and port do not appear.
	 */
	@Override
	public String toString() {
		return this.serverName;
	}

	public boolean getIsTestSuccess() {
		return this.isTestSuccess;
	}

	public void setIsTestSuccess(boolean value) {
		this.isTestSuccess = value;
	}

	public boolean getIsSyncDatabase() {
		return this.isSyncDatabase;
	}

	public void setIsSyncDatabase(boolean value) {
		this.isSyncDatabase = value;
	}

}
