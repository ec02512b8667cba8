/*
 * Joins the byte streams of a whole print job into one array: each text block with its own font
 * width and height flags, the QR code, then the paper cut.
 */
package com.fennovan.wuliuapp.utils.wifi;

import com.fennovan.wuliuapp.utils.WifiPrintUtils;

import java.util.List;

/**
 * 将所有文字打印、二维码打印和切纸放到一个命令中: each text as PrintTextImpl makes it, then the 2D
 * barcode when there is one, then the cut GS V m n when the template has one.
 */
public class PrintTotalCommandImpl implements PrinterContentInterface {

	private List<WifiPrintUtils.PrintTextInfo> printTextInfoList = null;
	private String barcode2DValue = null;
	private WifiPrintUtils.CutPaperCommand cutPaperCommand = null;

	public PrintTotalCommandImpl(List<WifiPrintUtils.PrintTextInfo> printTextInfoList, String barcode2DValue,
			WifiPrintUtils.CutPaperCommand cutPaperCommand) {
		super();
		this.printTextInfoList = printTextInfoList;
		this.barcode2DValue = barcode2DValue;
		this.cutPaperCommand = cutPaperCommand;
	}

	@Override
	public byte[] getByteData(GetDataCallBackHandler mHandler, String printContent) {
		byte[] data = new byte[0];
		for (WifiPrintUtils.PrintTextInfo printTextInfo : printTextInfoList) {
			// A new PrintTextImpl per block, since each block can carry different font flags.
			PrintTextImpl printTextImpl = new PrintTextImpl(printTextInfo.isFontWidth, printTextInfo.isFontHeight);
			data = ByteArrayUtils.twoToOne(data, printTextImpl.getByteData(mHandler, printTextInfo.printText));
		}
		// A null or empty barcode value leaves the QR code out entirely.
		if (barcode2DValue != null && barcode2DValue.length() > 0) {
			data = ByteArrayUtils.twoToOne(data, new Print2DBarcodeImpl().getByteData(mHandler, barcode2DValue));
		}
		// The cut goes last so it follows all printed content; without a template cut command,
		// none is sent.
		if (cutPaperCommand != null) {
			data = ByteArrayUtils.twoToOne(data, new byte[] { 0x1D, 0x56, cutPaperCommand.m, cutPaperCommand.n });
		}
		return data;
	}

}
