// Stand-in for the Bluetooth label printer maker's SDK (a device); not served by any registry.
package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls BluetoothPrintUtils makes on the label printer: open, one page at a time (create,
 * draw, print, free), close. Positions and sizes are in millimetres. Printing a page writes its
 * items, one line each with their position and text or value, to the log under TAG.
 */
public class zpSDK_2 {

	public static final String TAG = "zpSDK_2";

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

	private static String openedAddress = null;
	private static List<String> page = null;

	/** Opens the link to a paired printer; fails with ErrorMessage when the adapter is off or the device is not there. */
	public static synchronized boolean zp_open(BluetoothAdapter adapter, BluetoothDevice device) {
		if (adapter == null || !adapter.isEnabled()) {
			ErrorMessage = "蓝牙未打开";
			return false;
		}
		if (device == null || !adapter.getBondedDevices().contains(device)) {
			ErrorMessage = "未找到蓝牙打印机";
			return false;
		}
		ErrorMessage = "";
		// Only the address is kept and no Bluetooth link is opened, whereas the real SDK connects
		// to the printer here.
		openedAddress = device.getAddress();
		Log.i(TAG, "OPEN " + openedAddress);
		return true;
	}

	public static synchronized void zp_close() {
		if (openedAddress != null) {
			Log.i(TAG, "CLOSE " + openedAddress);
			openedAddress = null;
		}
		page = null;
	}

	public static synchronized boolean zp_page_create(int width, int height) {
		if (openedAddress == null) {
			return false;
		}
		page = new ArrayList<String>();
		page.add("PAGE " + width + "x" + height);
		return true;
	}

	public static synchronized void zp_page_print(boolean rotate) {
		if (page != null) {
			for (String item : page) {
				Log.i(TAG, item);
			}
			// Nothing reaches a printer: the page goes only to the log, where the real SDK sends
			// it to the device.
			Log.i(TAG, "PRINT" + (rotate ? " ROTATE" : ""));
		}
	}

	public static synchronized void zp_goto_mark_label(int maxFeed) {
		if (page != null) {
			Log.i(TAG, "MARK " + maxFeed);
		}
	}

	public static synchronized void zp_page_free() {
		page = null;
	}

	private static synchronized void draw(String item) {
		if (page != null) {
			page.add(item);
		}
	}

	public static void zp_draw_text_ex(double x, double y, String text, String fontName, double fontHeight,
			int angle, boolean bold, boolean italic, boolean underline) {
		// The font name, height, angle and style arguments are ignored here; only the position and
		// the text are kept.
		draw("TEXT " + x + "," + y + " " + text);
	}

	public static void zp_draw_line(double x0, double y0, double x1, double y1, int lineWidth) {
		draw("LINE " + x0 + "," + y0 + " " + x1 + "," + y1);
	}

	public static void zp_draw_rect(double x0, double y0, double x1, double y1, int lineWidth) {
		draw("RECT " + x0 + "," + y0 + " " + x1 + "," + y1);
	}

	public static void zp_draw_barcode(double x, double y, String value, BARCODE_TYPE type, int height,
			int lineWidth, int rotate) {
		draw("BARCODE " + x + "," + y + " " + type + " " + value);
	}

	public static void zp_draw_barcode2d(double x, double y, String value, BARCODE2D_TYPE type, int colSize,
			int bank, int size, int rotate) {
		draw("BARCODE2D " + x + "," + y + " " + type + " " + value);
	}
}
