/*
 * Converts text into printer-ready bytes; PrinterManager.getPrintData delegates here.
 */
package com.fennovan.wuliuapp.utils.wifi;

/**
 * 打印内容的不同类型处理
 * 
 */
public interface PrinterContentInterface {

	public byte[] getByteData(GetDataCallBackHandler mHandler, String printContent);
}
