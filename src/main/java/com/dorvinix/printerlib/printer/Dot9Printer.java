/*
 * Reports the nine-pin model number and encodes bitmaps through the shared column routine at one
 * byte, 8 dots, per column.
 */
package com.dorvinix.printerlib.printer;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR;

/**
 * A nine-pin dot-matrix printer; images go out as 8-dot columns (ESC * 0).
 */
public class Dot9Printer extends BasePrinter {

	public Dot9Printer(VAR.TransType transType, String address) {
		super(transType, address);
	}

	@Override
	public int queryPrinterType() {
		return VAR.PrinterType.PT_DOT9.ordinal();
	}

	@Override
	public byte[] convertImage(Bitmap bitmap) {
		return columnImage(bitmap, 0, 8);
	}
}
