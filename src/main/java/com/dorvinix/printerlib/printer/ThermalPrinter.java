/*
 * Reports the thermal model number and encodes a bitmap as a single raster block: an 8-byte header
 * followed by one row of packed bits per pixel row.
 */
package com.dorvinix.printerlib.printer;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR;

/**
 * A thermal receipt printer; images go out as one GS v 0 raster.
 */
public class ThermalPrinter extends BasePrinter {

	public ThermalPrinter(VAR.TransType transType, String address) {
		super(transType, address);
	}

	@Override
	public int queryPrinterType() {
		return VAR.PrinterType.PT_THERMAL.ordinal();
	}

	/** GS v 0 m xL xH yL yH, then the rows, 8 dots a byte with the left dot in the high bit. */
	@Override
	public byte[] convertImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rows round up to whole bytes: 160 dots give 20 bytes and 161 give 21, the 7 extra bits
		// reading white through isDark.
		int bytesPerRow = (width + 7) / 8;
		byte[] data = new byte[8 + bytesPerRow * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		// This width field counts bytes per row, not dots.
		data[4] = (byte) (bytesPerRow & 0xFF);
		data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
		data[6] = (byte) (height & 0xFF);
		data[7] = (byte) ((height >> 8) & 0xFF);
		int i = 8;
		for (int y = 0; y < height; y++) {
			for (int col = 0; col < bytesPerRow; col++) {
				int value = 0;
				for (int bit = 0; bit < 8; bit++) {
					if (isDark(bitmap, col * 8 + bit, y)) {
						value |= 0x80 >> bit;
					}
				}
				data[i++] = (byte) value;
			}
		}
		return data;
	}
}
