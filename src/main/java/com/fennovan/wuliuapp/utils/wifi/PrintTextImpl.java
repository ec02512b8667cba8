/*
 * Builds the byte stream for a text print job, choosing commands by the printer type
 * PrinterManager reported when this object was built. Every result starts with
 * Command.initPrinter. 24-pin dot printers get the content wrapped in Chinese mode. Thermal and
 * 9-pin printers also get optional double-width or double-height commands, one CRLF-terminated
 * line per ###Line### segment, and a reset to normal size at the end.
 */
package com.fennovan.wuliuapp.utils.wifi;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.dorvinix.printerlib.VAR;

/**
 * 处理文本打印数据
 * 
 */
public class PrintTextImpl implements PrinterContentInterface {

	private PrinterManager printerManager = null;
	private VAR.PrinterType printerType = null;
	private boolean isFontWidth = false;// 字体的宽度
	private boolean isFontHeight = false;// 字体的高度

	/**
	 * The printer type is read only once here, so an instance built before connect() has set a
	 * type sees null and emits only the init command.
	 */
	public PrintTextImpl(boolean isFontWidth, boolean isFontHeight) {
		super();
		printerManager = PrinterManager.getInstance();
		printerType = printerManager.getPrinterType();
		this.isFontHeight = isFontHeight;
		this.isFontWidth = isFontWidth;
	}

	@Override
	public byte[] getByteData(GetDataCallBackHandler mHandler, String printContent) {

		byte[] data = null;

		// data starts null, so this returns Command.initPrinter itself, and later appends copy it. For any
		// other printer type this is the whole result.
		data = ByteArrayUtils.twoToOne(data, Command.initPrinter);
		WellaNexFileLoger.log("PrinterType=" + printerType);
		if (printerType == VAR.PrinterType.PT_DOT24) {
			data = ByteArrayUtils.twoToOne(data, Command.chineseModeOn);
			data = ByteArrayUtils.twoToOne(data, ByteArrayUtils.stringToByte(printContent));
			data = ByteArrayUtils.twoToOne(data, Command.chineseModeOff);
		} else if (printerType == VAR.PrinterType.PT_THERMAL || printerType == VAR.PrinterType.PT_DOT9) {
			data = ByteArrayUtils.twoToOne(data, Command.chineseModeOn);

			// Both flags pick the combined size, one flag picks that size alone, and neither flag
			// adds no size command.
			if (isFontHeight && isFontWidth) {
				data = ByteArrayUtils.twoToOne(data, Command.chineseDoubleWidthHeight);
			} else if (isFontHeight && !isFontWidth) {
				data = ByteArrayUtils.twoToOne(data, Command.chineseDoubleHeight);
			} else if (isFontWidth && !isFontHeight) {
				data = ByteArrayUtils.twoToOne(data, Command.chineseDoubleWidth);
			}

			// Each segment gets CRLF appended: "A###Line###B" becomes "A\r\nB\r\n".
			String[] split = printContent.split("###Line###");

			for (String tempPrintContent : split) {
				data = ByteArrayUtils.twoToOne(data, ByteArrayUtils.stringToByte(tempPrintContent + "\r\n"));
			}

			// 关闭中文模式
			data = ByteArrayUtils.twoToOne(data, Command.chineseModeOff);

			// The Western size follows the same flag choice, applied after Chinese mode is
			// switched off.
			if (isFontHeight && isFontWidth) {
				data = ByteArrayUtils.twoToOne(data, Command.westernDoubleWidthHeight);
			} else if (isFontHeight && !isFontWidth) {
				data = ByteArrayUtils.twoToOne(data, Command.westernDoubleHeight);
			} else if (isFontWidth && !isFontHeight) {
				data = ByteArrayUtils.twoToOne(data, Command.westernDoubleWidth);
			}

			// Resetting both character sets last leaves no enlarged size active after this job.
			data = ByteArrayUtils.twoToOne(data, Command.chineseNormalSize);
			data = ByteArrayUtils.twoToOne(data, Command.westernNormalSize);
		}

		return data;
	}

}
