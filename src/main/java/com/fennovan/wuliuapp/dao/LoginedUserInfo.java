/*
 * Carries a saved login name and password; equality and hash code both follow the login name
 * alone.
 */
package com.fennovan.wuliuapp.dao;

/**
 * 已登录用户信息。两个对象的登录名相同即视为相等（密码不参与比较），
 * LoginedUserInfoDao 用 indexOf 去掉不同服务器下的重复登录名。
 */
public class LoginedUserInfo
{

	private String userLoginName;

	private String userPassword;

	public LoginedUserInfo()
	{
	}

	public String getUserLoginName()
	{
		return this.userLoginName;
	}

	public void setUserLoginName(String value)
	{
		this.userLoginName = value;
	}

	public String getUserPassword()
	{
		return this.userPassword;
	}

	public void setUserPassword(String value)
	{
		this.userPassword = value;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LoginedUserInfo)) {
			return false;
		}
		LoginedUserInfo other = (LoginedUserInfo) obj;
		// A null login name equals only another null login name.
		if (this.userLoginName == null) {
			return other.userLoginName == null;
		}
		return this.userLoginName.equals(other.userLoginName);
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals, so two entries with the same name but different passwords count
		// as one in a HashSet.
		return (this.userLoginName == null) ? 0 : this.userLoginName.hashCode();
	}

}
