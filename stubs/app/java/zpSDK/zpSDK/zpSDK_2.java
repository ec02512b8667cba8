// Stand-in for the Bluetooth label printer maker's SDK (a device); not served by any registry.
package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * The calls BluetoothPrintUtils makes on the label printer: open, one page at a time (create,
 * draw, print, free), close. Positions and sizes are in millimetres.
 */
public class zpSDK_2 {
	// Shape only: filled by the Bluetooth printing issue.

	/**
	 * Text of the last error, read after zp_open fails.
	 */
	public static String ErrorMessage = "";

	public static enum BARCODE_TYPE {
		BARCODE_CODE128, BARCODE_CODE39, BARCODE_CODE93, BARCODE_CODABAR, BARCODE_EAN8, BARCODE_EAN13, BARCODE_UPC
	}

	public static enum BARCODE2D_TYPE {
		BARCODE2D_DATAMATRIX, BARCODE2D_QRCODE, BARCODE2D_PDF417
	}

	public static boolean zp_open(BluetoothAdapter adapter, BluetoothDevice device) {
		return false;
	}

	public static void zp_close() {
	}

	public static boolean zp_page_create(int width, int height) {
		return false;
	}

	public static void zp_page_print(boolean rotate) {
	}

	public static void zp_goto_mark_label(int maxFeed) {
	}

	public static void zp_page_free() {
	}

	public static void zp_draw_text_ex(double x, double y, String text, String fontName, double fontHeight,
			int angle, boolean bold, boolean italic, boolean underline) {
	}

	public static void zp_draw_line(double x0, double y0, double x1, double y1, int lineWidth) {
	}

	public static void zp_draw_rect(double x0, double y0, double x1, double y1, int lineWidth) {
	}

	public static void zp_draw_barcode(double x, double y, String value, BARCODE_TYPE type, int height,
			int lineWidth, int rotate) {
	}

	public static void zp_draw_barcode2d(double x, double y, String value, BARCODE2D_TYPE type, int colSize,
			int bank, int size, int rotate) {
	}
}
