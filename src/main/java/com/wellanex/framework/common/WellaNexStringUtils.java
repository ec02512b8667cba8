package com.wellanex.framework.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符、字符串、文本类的辅助工具类,不能被继承
 */
public class WellaNexStringUtils {

	/**
	 * 禁止构造函数
	 */
	private WellaNexStringUtils() {
	}

	/**
	 * Whitespace-only text counts as empty.
	 */
	public static boolean isNullOrEmpty(String value) {
		boolean isnull = false;
		if (value == null)// has a null ref value
		{
			isnull = true;
		} else if (value.trim().length() == 0) {
			isnull = true;
		}
		return isnull;
	}

	/**
	 * 进行文本相等比较测试
	 * 
	 * @param str1
	 *            文本值1
	 * @param str2
	 *            文本值2
	 * @return 返回相等比较的结果
	 */
	public static boolean equals(String str1, String str2) {
		if (str1 != null) {
			return str1.equals(str2);
		} else {
			return (str2 == null);
		}
	}

	/**
	 * 进行文本相等比较测试，忽略大小写
	 * 
	 * @param str1
	 *            文本值1
	 * @param str2
	 *            文本值2
	 * @return 返回相等比较的结果
	 */
	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 != null) {
			return str1.equalsIgnoreCase(str2);
		} else {
			return (str2 == null);
		}
	}

	/**
	 * 进行尝试性数字解析
	 * 
	 * @param value
	 *            可能是数字的文本，也可能不是数字的文本
	 * @param defaultValue
	 *            异常时返回的默认数字
	 * @return 返回尝试结果，如果失败，返回默认值
	 */
	public static int tryParseInteger(String value, int defaultValue) {
		// Null, surrounding spaces ("12 ") or values beyond int range ("2147483648") all return
		// defaultValue.
		try {
			defaultValue = Integer.parseInt(value);
		} catch (Exception ex) {
			// defaultValue not changed.
		}
		return defaultValue;
	}

	public static boolean isInteger(String value) {
		boolean isInteger = false;
		try {
			Integer.parseInt(value);
			isInteger = true;
		} catch (Exception ex) {
		}
		return isInteger;
	}

	public static float tryParseFloat(String value, float defaultValue) {
		try {
			// Unlike parseInt, parseFloat ignores leading and trailing whitespace.
			defaultValue = Float.parseFloat(value);
		} catch (Exception ex) {
			// defaultValue not changed.
		}
		return defaultValue;
	}

	public static double tryParseDouble(String value, double defaultValue) {
		try {
			defaultValue = Double.parseDouble(value);
		} catch (Exception ex) {
			// defaultValue not changed.
		}
		return defaultValue;
	}

	/**
	 * 进行日期解析的尝试功能
	 * 
	 * @param value
	 *            可能是日期文本的值
	 * @param dateFormatString
	 *            预期的解析格式
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static Date tryParseDate(String value, String dateFormatString,
			Date defaultValue) {
		try {
			// SimpleDateFormat is lenient and matches from index 0, ignoring trailing text.
			// "2014-10-1 20:59:59" with "yyyy-MM-dd" parses; "A2014..." does not.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString,
					Locale.getDefault());
			defaultValue = sdf.parse(value);
		} catch (Exception ex) {
			// defaultValue not changed.
		}
		return defaultValue;
	}

	/***
	 * 统计指定子字符串的出现次数
	 * @param strValue 指定的字符串
	 * @param subStr   目标子字符串
	 * @return 返回目标子字符串的出现次数
	 */
	public static int countSubStrNumber(String strValue, String subStr) {
		// 空子字符串无法推进，直接返回0
		if (subStr.length() == 0) {
			return 0;
		}
		if (strValue.indexOf(subStr) != -1) {
			int counter = 0;
			while (strValue.indexOf(subStr) != -1) {
				counter++;
				// 改变字符串为去除匹配项后的剩余部分
				strValue = strValue.substring(strValue.indexOf(subStr)
						+ subStr.length());
			}
			return counter;
		} else {
			return 0;
		}
	}

	public static void main(String[] args) {
		 String dateFormatString = "yyyy-MM-dd HH:mm:ss";
		 Date d = WellaNexStringUtils.tryParseDate("2014-10-1 20:59:59",
		 dateFormatString, null);
		 SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString,
		 Locale.getDefault());
		 System.out.println(sdf.format(d));
		
		 dateFormatString = "yyyy-MM-dd";
		 d = WellaNexStringUtils.tryParseDate("A2014-10-1 20:59:59",
		 dateFormatString, null);
		 if (d != null) {
			 sdf = new SimpleDateFormat(dateFormatString,
			 Locale.getDefault());
			 System.out.println(sdf.format(d));
		 } else {
			 System.out.println("Error Date!");
		 }
	}
}
