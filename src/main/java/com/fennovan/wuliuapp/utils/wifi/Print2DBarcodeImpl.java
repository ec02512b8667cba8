/*
 * Encodes a string as a QR code with ZXing, paints it into a black-and-white bitmap and hands that
 * to the printer library for conversion to the connected printer's image bytes. Any failure is
 * logged, reported through the callback and turned into an empty array.
 */
package com.fennovan.wuliuapp.utils.wifi;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellanex.framework.common.WellaNexFileLoger;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理二维码打印数据: the value as a QR code image, in the raster bytes of the connected printer's type.
 */
public class Print2DBarcodeImpl implements PrinterContentInterface {

	/** Side of the QR code image in dots. */
	private static final int QRCODE_SIZE = 160;

	public Print2DBarcodeImpl() {
		super();
	}

	@Override
	public byte[] getByteData(GetDataCallBackHandler mHandler, String printContent) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// UTF-8 lets non-ASCII text be encoded; a margin of one module keeps the quiet zone
			// small inside the 160-dot square.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(printContent, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
			int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					// Row-major fill: the pixel at (x, y) goes to index y × width + x, the layout
					// createBitmap reads.
					pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			VAR.PrinterType printerType = PrinterManager.getInstance().getPrinterType();
			// Thermal encoding is used while no printer type is known yet.
			return RemotePrinter.ConvertImage(printerType == null ? VAR.PrinterType.PT_THERMAL : printerType, bitmap);
		} catch (Exception ex) {
			WellaNexFileLoger.log("Print2DBarcodeImpl.getByteData", ex);
			if (mHandler != null) {
				mHandler.error(-1);
			}
			// An empty array lets a caller joining several parts carry on without the image.
			return new byte[0];
		}
	}

}
