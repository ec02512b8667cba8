/*
 * Reports the twenty-four-pin model number and encodes bitmaps through the shared column routine
 * at three bytes, 24 dots, per column.
 */
package com.dorvinix.printerlib.printer;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR;

/**
 * A twenty-four-pin dot-matrix printer; images go out as 24-dot columns (ESC * 33).
 */
public class Dot24Printer extends BasePrinter {

	public Dot24Printer(VAR.TransType transType, String address) {
		super(transType, address);
	}

	@Override
	public int queryPrinterType() {
		return VAR.PrinterType.PT_DOT24.ordinal();
	}

	@Override
	public byte[] convertImage(Bitmap bitmap) {
		return columnImage(bitmap, 33, 24);
	}
}
