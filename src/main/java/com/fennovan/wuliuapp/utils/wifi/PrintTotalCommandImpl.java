package com.fennovan.wuliuapp.utils.wifi;

import com.fennovan.wuliuapp.utils.WifiPrintUtils;

import java.util.List;

/**
 * 将所有文字打印、二维码打印和切纸放到一个命令中
 * 
 */
public class PrintTotalCommandImpl implements PrinterContentInterface {
	// Shape only: filled by the WiFi printing issue.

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
		return null;
	}

}
