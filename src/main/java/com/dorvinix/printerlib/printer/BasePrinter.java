/*
 * Wraps a byte transport for one printer and turns bitmaps into printer graphics commands. The
 * constructor picks the transport from the link type, and every I/O method forwards to it,
 * returning false or 0 when there is none. Subclasses supply their model number and bitmap
 * encoding, and the shared helpers isDark and columnImage threshold pixels and build dot-matrix
 * column bands.
 */
package com.dorvinix.printerlib.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.transport.BluetoothTransport;
import com.dorvinix.printerlib.transport.Transport;
import com.dorvinix.printerlib.transport.WifiTransport;

/**
 * A printer on one transport: Wi-Fi from "host" or "host:port" (port 9100 when none or an empty
 * one is given), Bluetooth from a MAC address, none for USB (open fails). Building one only keeps
 * the transport; open connects it.
 */
public abstract class BasePrinter {

	protected VAR.TransType transType;
	protected String address;
	protected Transport transport = null;

	public BasePrinter(VAR.TransType transType, String address) {
		this.transType = transType;
		this.address = address;
		if (transType == VAR.TransType.TRANS_WIFI) {
			// The last colon splits host from port: "h:9101" gives host h and port 9101, while "h"
			// and "h:" both give 9100; a port that is not a number makes parseInt throw out of the
			// constructor.
			int colon = address.lastIndexOf(':');
			String host = colon < 0 ? address : address.substring(0, colon);
			String port = colon < 0 ? "" : address.substring(colon + 1).trim();
			transport = new WifiTransport(host.trim(), port.isEmpty() ? 9100 : Integer.parseInt(port));
		} else if (transType == VAR.TransType.TRANS_BT) {
			// A MAC contains colons, so it is kept whole.
			transport = new BluetoothTransport(address);
		}
	}

	public boolean open() {
		// USB leaves transport null, so open, close and isConnected return false and sendData and
		// recvData return 0.
		return transport != null && transport.connect();
	}

	public boolean close() {
		return transport != null && transport.close();
	}

	public boolean isConnected() {
		return transport != null && transport.isConnected();
	}

	/** Returns the number of bytes sent. */
	public int sendData(byte[] data) {
		return transport == null ? 0 : transport.send(data);
	}

	/** Returns the number of bytes read into data. */
	public int recvData(byte[] data) {
		return transport == null ? 0 : transport.read(data);
	}

	/** Sends the command bytes that write a Bluetooth address to the printer. */
	public int setBtAddr(byte[] data) {
		return sendData(data);
	}

	/** The printer's own type: the position of its VAR.PrinterType (0 thermal, 1 nine-pin, 2 twenty-four-pin). */
	public abstract int queryPrinterType();

	/** The bitmap as this printer's raster bytes. */
	public abstract byte[] convertImage(Bitmap bitmap);

	/** The image file at path as this printer's raster bytes, or null when it cannot be read. */
	public byte[] convertImage(String path) {
		// decodeFile yields null for a missing or undecodable file, and that null is returned
		// instead of an exception.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : convertImage(bitmap);
	}

	/** True for a pixel that prints: opaque enough and darker than mid grey. */
	protected static boolean isDark(Bitmap bitmap, int x, int y) {
		// Coordinates past the right or bottom edge read as white, so padding bits in a row's last
		// byte or in the last band print blank.
		if (x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
			return false;
		}
		int pixel = bitmap.getPixel(x, y);
		// Luma with 0.299, 0.587 and 0.114 weights kept in integer thousandths: pure red gives 76
		// and prints, mid grey 128 does not, and any pixel with alpha 127 or less stays blank.
		int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
		return Color.alpha(pixel) > 127 && gray < 128;
	}

	/**
	 * Column graphics for dot-matrix printers: bands of dotsPerColumn rows, each sent as
	 * ESC * mode nL nH with dotsPerColumn / 8 bytes a column (top dot in the high bit), then a
	 * line feed; the line spacing is set to the band height first and reset after.
	 */
	protected static byte[] columnImage(Bitmap bitmap, int mode, int dotsPerColumn) {
		int width = bitmap.getWidth();
		int bytesPerColumn = dotsPerColumn / 8;
		// Rounds up so a partial last band is still sent: 50 rows with 24-dot columns give 3
		// bands, the last holding rows 48 and 49 plus blank padding.
		int bands = (bitmap.getHeight() + dotsPerColumn - 1) / dotsPerColumn;
		// Three bytes for ESC 3 24, per band a 5-byte header, the column data and a line feed,
		// then 2 bytes for ESC 2: 100 dots wide, 50 rows and 24 dots give 3 + 3 × 306 + 2 = 923.
		byte[] data = new byte[3 + bands * (5 + width * bytesPerColumn + 1) + 2];
		int i = 0;
		data[i++] = 0x1B;
		data[i++] = 0x33;
		data[i++] = 24;
		for (int band = 0; band < bands; band++) {
			data[i++] = 0x1B;
			data[i++] = 0x2A;
			data[i++] = (byte) mode;
			// The column count goes low byte first, so 300 columns are sent as 0x2C then 0x01.
			data[i++] = (byte) (width & 0xFF);
			data[i++] = (byte) ((width >> 8) & 0xFF);
			for (int x = 0; x < width; x++) {
				for (int b = 0; b < bytesPerColumn; b++) {
					int value = 0;
					for (int bit = 0; bit < 8; bit++) {
						if (isDark(bitmap, x, band * dotsPerColumn + b * 8 + bit)) {
							value |= 0x80 >> bit;
						}
					}
					data[i++] = (byte) value;
				}
			}
			data[i++] = 0x0A;
		}
		data[i++] = 0x1B;
		data[i++] = 0x32;
		return data;
	}
}
