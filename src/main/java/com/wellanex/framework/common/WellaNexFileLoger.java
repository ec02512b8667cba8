/*
 * A static front for logging. Each message goes at once to the Android log under the tag WellaNex
 * and is also submitted to the WellaNexFileLogImpl singleton for the file.
 */
package com.wellanex.framework.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志写文件的静态入口，转交给 WellaNexFileLogImpl 的后台线程。
 * openPrint 之前提交的日志先排队，线程启动后再写入文件。
 */
public class WellaNexFileLoger {

	private static final String TAG = "WellaNex";

	/**
	 * 禁止构造函数
	 */
	private WellaNexFileLoger() {
	}

	/**
	 * 启动日志写文件线程
	 */
	public static void openPrint() {
		WellaNexFileLogImpl.getInstance().startRun();
	}

	/**
	 * 停止日志写文件线程并关闭文件
	 */
	public static void closePrint() {
		WellaNexFileLogImpl.getInstance().stopRun();
	}

	/**
	 * 记录一条日志
	 */
	public static void log(String msg) {
		// String.valueOf turns a null message into text for Log.i; the file writer still receives
		// the raw value.
		Log.i(TAG, String.valueOf(msg));
		WellaNexFileLogImpl.getInstance().submitMsg(msg);
	}

	/**
	 * 记录一条日志及异常的堆栈信息
	 */
	public static void log(String msg, Exception ex) {
		Log.e(TAG, String.valueOf(msg), ex);
		String text = msg;
		if (ex != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.flush();
			// The stack trace is printed into a string and put after the message on a new line, so
			// one submission holds both.
			text = msg + "\n" + sw.toString();
		}
		WellaNexFileLogImpl.getInstance().submitMsg(text);
	}
}
