package com.fennovan.wuliuapp.utils.wifi;

/**
 * 处理二维码打印数据
 * 
 */
public class Print2DBarcodeImpl implements PrinterContentInterface {
	// Shape only: filled by the WiFi printing issue.

	public Print2DBarcodeImpl() {
		super();
	}

	@Override
	public byte[] getByteData(GetDataCallBackHandler mHandler, String printContent) {
		return null;
	}

}
