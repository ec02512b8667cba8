package com.wellanex.framework.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class WellaNexDateUtils {

	// 日期格式，年月日
	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";

	// 日期格式，年月日时分秒
	private static final String DATETIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	// 日期格式，时分秒
	private static final String TIME_FORMAT_PATTERN = "HH:mm:ss";

	// 日期格式，年月日时分秒毫秒
	private static final String DATETIME_MILLSECONDS_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * 格式化为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param value
	 *            自定义的日期数据
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(Date value) {
		return format(value, DATETIME_FORMAT_PATTERN);
	}

	/**
	 * 格式化为：yyyy-MM-dd
	 * 
	 * @param value
	 *            自定义的日期数据
	 * @return yyyy-MM-dd
	 */
	public static String formatDate(Date value) {
		return format(value, DATE_FORMAT_PATTERN);
	}

	/**
	 * 格式化为：HH:mm:ss
	 * 
	 * @param value
	 *            自定义的日期数据
	 * @return HH:mm:ss
	 */
	public static String formatTime(Date value) {
		return format(value, TIME_FORMAT_PATTERN);
	}

	/**
	 * 格式化为：yyyy-MM-dd HH:mm:ss.SSS
	 * 
	 * @param value
	 *            自定义的日期数据
	 * @return yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String formatMillSecondDateTime(Date value) {
		return format(value, DATETIME_MILLSECONDS_FORMAT_PATTERN);
	}

	/**
	 * 按指定格式格式化日期数据，日期为空时返回空文本
	 * 
	 * @param value
	 *            自定义的日期数据
	 * @param formatString
	 *            格式化字符串
	 * @return 返回日期文本
	 */
	public static String format(Date value, String formatString) {
		// A null date gives an empty string rather than throwing.
		String strDate;
		if (value == null) {
			strDate = "";
		} else {
			// SimpleDateFormat is not thread-safe, so a fresh instance per call lets the logging
			// thread and other callers format at the same time.
			SimpleDateFormat sdf = new SimpleDateFormat(formatString,
					Locale.getDefault());
			strDate = sdf.format(value);
		}
		return strDate;
	}

	/**
	 * Demo entry point only; it prints the current time in each format.
	 */
	public static void main(String[] args) {
		Date value = new Date();
		System.out.println(formatDate(value)); // yyyy-MM-dd
		System.out.println(formatDateTime(value)); // yyyy-MM-dd HH:mm:ss
		System.out.println(formatTime(value)); // HH:mm:ss
		System.out.println(format(value, "yyyyMMdd"));
	}

}
