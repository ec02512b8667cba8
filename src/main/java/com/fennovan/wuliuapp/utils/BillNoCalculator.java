/*
 * Builds bill numbers from values read through three DAOs created from the Android context: a PC
 * prefix, an optional date part, a connector string from the initial bill settings, and a
 * zero-padded serial. The serial is the stored maximum plus one. In bill mode 2 it restarts when
 * the stored maximum date is earlier than today, and it is taken from the configured start number
 * when nothing has been counted yet. buildBillNo yields the whole string, buildSystemBillNoValue
 * just the prefix, and buildMaxBillNo just the padded serial via selectMaxBillNumber. None of
 * these methods stores the new maximum, so repeated calls give the same serial until the stored
 * maximum changes.
 */
package com.fennovan.wuliuapp.utils;

import android.content.Context;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.fennovan.wuliuapp.AppStaticInfo;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoSetting;
import com.fennovan.wuliuapp.dao.SystemConfigDao;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BillNoCalculator
{
	private AppSystemConfigDao appConfigDao;
	private SystemConfigDao systemConfigDao;
	private InitialBillInfoDao initialBillInfoDao;

	/**
	 * Each DAO is built once here from the context, so every later call reads settings through the
	 * same three instances.
	 */
	public BillNoCalculator(Context context)
	{
		appConfigDao = new AppSystemConfigDao(context);
		systemConfigDao = new SystemConfigDao(context);
		initialBillInfoDao = new InitialBillInfoDao(context);
	}

	// 生成完整单号: 电脑号 + 日期 + 连接符 + 流水号
	public String buildBillNo(String defaultServerGuid)
	{
		// A missing settings record falls back to a fresh InitialBillInfoSetting, so the date
		// flags and connector below come from its defaults instead of failing on null.
		InitialBillInfoSetting initialBillInfoSetting = this.initialBillInfoDao
				.readInitialBillInfoSetting(defaultServerGuid);
		if (initialBillInfoSetting == null)
			initialBillInfoSetting = new InitialBillInfoSetting();
		String contactor = initialBillInfoSetting.getContactor();
		int billNoMode = this.appConfigDao.getBillNoMode(defaultServerGuid);
		String PCValue = this.appConfigDao.getPCNo(defaultServerGuid);
		// The padding width is read for the logged-in server's GUID, not for defaultServerGuid, so
		// the two lookups can differ when they name different servers.
		int billNoLength = systemConfigDao.getBillNoLength(AppStaticInfo.getLoginedServerGuid());
		// With a length of 4 the pattern is %04d, so serial 42 becomes 0042; String.format pads
		// but never truncates, so 12345 stays 12345.
		String billNoFormatString = "%0" + billNoLength + "d";
		Date currentDate = new Date();
		int maxBillNo = this.appConfigDao.getMaxBillNumber(defaultServerGuid);
		String billNo = "";
		// Mode 2 restarts the serial daily and always puts an eight-digit yyyyMMdd date after the
		// PC value, ignoring the date flags of the settings.
		if (billNoMode == 2)
		{
			// 每天重新计数
			Date customMaxBillDate = appConfigDao.getMaxBillDate(defaultServerGuid);
			// With no stored date this calendar keeps the current time, but the null check below
			// sends that case to the start number anyway.
			Calendar maxDateCalendar = Calendar.getInstance(Locale.getDefault());
			if (customMaxBillDate != null)
				maxDateCalendar.setTime(customMaxBillDate);
			Calendar nowCalendar = Calendar.getInstance(Locale.getDefault());
			nowCalendar.setTime(currentDate);

			// 如果当前日期与服务器上的最大日期是同一天, 说明应该计数; 否则, 如果不是同一天, 说明需要重新计数
			if (customMaxBillDate != null && maxDateCalendar.get(Calendar.YEAR) >= nowCalendar.get(Calendar.YEAR)
					&& maxDateCalendar.get(Calendar.MONTH) >= nowCalendar.get(Calendar.MONTH)
					&& maxDateCalendar.get(Calendar.DATE) >= nowCalendar.get(Calendar.DATE))
			{
				// Counting continues only when the stored date's year, month and day are each at
				// least today's, compared field by field; a stored date one day earlier fails the
				// day test and falls to the reset branch.
				maxBillNo = maxBillNo + 1;
			} else
			{
				// 如果日期不是同一天, 说明需要重新复位; 尚无最大日期时从起始编号开始, 同 selectMaxBillNumber
				maxBillNo = customMaxBillDate == null ? this.appConfigDao.getStartBillNo(defaultServerGuid) : 1;
			}
			String dateIndent = WellaNexDateUtils.format(currentDate, "yyyyMMdd");
			// Example: PC value P, connector -, length 4 and a stored maximum of 41 on the same
			// day give P, then the eight date digits, then -, then 0042.
			billNo = PCValue + dateIndent + contactor + String.format(billNoFormatString, maxBillNo);
		} else
		{
			// A stored maximum of 0 gives the configured start number, as in selectMaxBillNumber.
			maxBillNo = maxBillNo == 0 ? this.appConfigDao.getStartBillNo(defaultServerGuid) : maxBillNo + 1;
			String dateTimeString = "";
			// Outside mode 2 the date part is optional: year, month and day are each appended only
			// when their own flag is set, and all three are skipped unless isContainDateTime is
			// true, leaving just PC value, connector and serial.
			if (initialBillInfoSetting.isContainDateTime())
			{
				String yearString = "";
				String monthString = "";
				String dayString = "";
				if (initialBillInfoSetting.isContainYear())
					yearString = WellaNexDateUtils.format(currentDate, "yyyy");
				if (initialBillInfoSetting.isContainMonth())
					monthString = WellaNexDateUtils.format(currentDate, "MM");
				if (initialBillInfoSetting.isContainDay())
					dayString = WellaNexDateUtils.format(currentDate, "dd");
				dateTimeString = yearString + monthString + dayString;
			}
			billNo = PCValue + dateTimeString + contactor + String.format(billNoFormatString, maxBillNo);
		}
		return billNo;
	}

	/**
	 * Computes the next serial by the same rules as buildBillNo but returns the bare number: in
	 * mode 2 a missing date gives the start number, a same-or-later stored date gives maximum plus
	 * one, and an earlier one gives 1; otherwise a stored 0 gives the start number and any other
	 * value adds one.
	 */
	public int selectMaxBillNumber(String defaultServerGuid)
	{
		int customMaxBillNo = this.appConfigDao.getMaxBillNumber(defaultServerGuid);
		int maxbillNumber = customMaxBillNo;
		int billNoMode = this.appConfigDao.getBillNoMode(defaultServerGuid);

		Date currentDate = new Date();
		if (billNoMode == 2)
		{
			// 每天重新计数
			Date customMaxBillDate = appConfigDao.getMaxBillDate(defaultServerGuid);
			if (customMaxBillDate == null)
			{
				customMaxBillDate = new Date();
				maxbillNumber = appConfigDao.getStartBillNo(defaultServerGuid);
			} else
			{
				Calendar maxDateCalendar = Calendar.getInstance(Locale.getDefault());
				maxDateCalendar.setTime(customMaxBillDate);
				Calendar nowCalendar = Calendar.getInstance(Locale.getDefault());
				nowCalendar.setTime(currentDate);

				// 如果当前日期与服务器上的最大日期是同一天, 说明应该计数; 否则, 如果不是同一天, 说明需要重新计数
				if (maxDateCalendar.get(Calendar.YEAR) >= nowCalendar.get(Calendar.YEAR)
						&& maxDateCalendar.get(Calendar.MONTH) >= nowCalendar.get(Calendar.MONTH)
						&& maxDateCalendar.get(Calendar.DATE) >= nowCalendar.get(Calendar.DATE))
				{
					maxbillNumber = maxbillNumber + 1;
				} else
				{
					// 如果日期不是同一天, 说明需要重新复位
					maxbillNumber = 1;
				}
			}
		} else
		{
			// 累计不重新计数
			if (customMaxBillNo == 0)
			{
				maxbillNumber = appConfigDao.getStartBillNo(defaultServerGuid);
			} else
			{
				maxbillNumber = maxbillNumber + 1;
			}
		}
		return maxbillNumber;
	}

	/**
	 * Returns only the padded serial, e.g. width 5 and next serial 7 give 00007; joined after
	 * buildSystemBillNoValue it rebuilds the full number, though each call reads the clock
	 * separately.
	 */
	public String buildMaxBillNo(String defaultServerGuid)
	{
		int billNoLength = systemConfigDao.getBillNoLength(AppStaticInfo.getLoginedServerGuid());
		String billNoFormatString = "%0" + billNoLength + "d";
		int maxBillNo = selectMaxBillNumber(defaultServerGuid);

		String billNo = String.format(billNoFormatString, maxBillNo);
		return billNo;
	}

	/**
	 * Builds the same prefix as buildBillNo without the serial: PC value, then the date part
	 * chosen by the same mode and flags, then the connector.
	 */
	public String buildSystemBillNoValue(String defaultServerGuid)
	{
		InitialBillInfoSetting initialBillInfoSetting = this.initialBillInfoDao
				.readInitialBillInfoSetting(defaultServerGuid);
		if (initialBillInfoSetting == null)
			initialBillInfoSetting = new InitialBillInfoSetting();
		String contactor = initialBillInfoSetting.getContactor();
		int billNoMode = this.appConfigDao.getBillNoMode(defaultServerGuid);
		String PCValue = this.appConfigDao.getPCNo(defaultServerGuid);
		Date currentDate = new Date();
		String billNo = "";
		if (billNoMode == 2)
		{
			// 每天重新计数
			String dateIndent = WellaNexDateUtils.format(currentDate, "yyyyMMdd");
			billNo = PCValue + dateIndent + contactor;
		} else
		{
			String dateTimeString = "";
			if (initialBillInfoSetting.isContainDateTime())
			{
				String yearString = "";
				String monthString = "";
				String dayString = "";
				if (initialBillInfoSetting.isContainYear())
					yearString = WellaNexDateUtils.format(currentDate, "yyyy");
				if (initialBillInfoSetting.isContainMonth())
					monthString = WellaNexDateUtils.format(currentDate, "MM");
				if (initialBillInfoSetting.isContainDay())
					dayString = WellaNexDateUtils.format(currentDate, "dd");
				dateTimeString = yearString + monthString + dayString;
			}
			billNo = PCValue + dateTimeString + contactor;
		}
		return billNo;
	}
}
