/*
 * Shows a short toast from either a literal message or a string resource id; the class holds only
 * static helpers.
 */
package com.fennovan.wuliuapp.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示的辅助类，须在UI线程调用。
 */
public class ToastUtil
{

	/**
	 * 禁止构造函数
	 */
	private ToastUtil()
	{
	}

	public static void show(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

}
