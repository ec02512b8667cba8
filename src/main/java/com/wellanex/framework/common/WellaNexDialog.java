/*
 * Shows simple alert dialogs with a fixed Chinese title for an error, a hint or a warning, each
 * with one confirm button; the exception overload shows the exception's message as an error.
 */
package com.wellanex.framework.common;

import android.app.AlertDialog;
import android.content.Context;

public class WellaNexDialog {

	/**
	 * 显示异常提示信息
	 * @param context
	 * @param ex
	 */
	public static void showErrorDialog(Context context,Exception ex)
	{
		// Only the message text is shown, not the exception type or stack trace.
		showErrorDialog(context,ex.getMessage());
	}
	
	/**
	 * 提示异常信息
	 * @param context
	 * @param errorMsg
	 */
	public static void showErrorDialog(Context context,String errorMsg)
	{
		AlertDialog.Builder builder  = new AlertDialog.Builder(context);  
        // A null listener means the button only dismisses the dialog.
        builder.setTitle("错误").setMessage(errorMsg).setPositiveButton("确定",null).show();  
	}
	
	/**
	 * 提示信息
	 * @param context
	 * @param message
	 */
	public static void showHintDialog(Context context,String message)
	{
		AlertDialog.Builder builder  = new AlertDialog.Builder(context);  
        builder.setTitle("提示").setMessage(message).setPositiveButton("确定",null).show();  
	}
	
	/**
	 * 提示警告
	 * @param context
	 * @param message
	 */
	public static void showWarningDialog(Context context,String message)
	{
		AlertDialog.Builder builder  = new AlertDialog.Builder(context);  
        builder.setTitle("警告").setMessage(message).setPositiveButton("确定",null).show();  
	}
}
