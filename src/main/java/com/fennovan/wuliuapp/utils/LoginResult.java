/*
 * Serializable result of a login attempt carrying a success flag, an error message, the login name
 * and password, and a flag for a failed HTTP call. Both flags start false, so a fresh object reads
 * as an unsuccessful login without an HTTP error until set.
 */
package com.fennovan.wuliuapp.utils;

import java.io.Serializable;

public class LoginResult implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -7565673884941713978L;

	private boolean isSuccess = false;

	private String errorMessage;

	private String userLoginName;

	private String userPassword;

	private boolean isCallHTTPError = false;

	public boolean getIsSuccess()
	{
		return this.isSuccess;
	}

	public void setIsSuccess(boolean value)
	{
		this.isSuccess = value;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public void setErrorMessage(String value)
	{
		this.errorMessage = value;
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

	public boolean getIsCallHTTPError()
	{
		return this.isCallHTTPError;
	}

	public void setIsCallHTTPError(boolean value)
	{
		this.isCallHTTPError = value;
	}

}
