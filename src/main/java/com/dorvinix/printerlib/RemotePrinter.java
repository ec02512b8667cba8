/*
 * Wraps one printer driver chosen by printer type and forwards open, close, send, receive and
 * status calls to it. Both constructors store the transport settings and then call switchPrinter,
 * which builds a ThermalPrinter, Dot9Printer or Dot24Printer through createPrinter. The forwarding
 * methods use printer without a null check, so it must have been built first. The static
 * ConvertImage methods build a separate printer with a fixed Wi-Fi transport just to convert
 * images, so they need no instance. Wi-Fi printer search goes through the WifiPrinterIPUtil
 * singleton.
 */
package com.dorvinix.printerlib;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.printer.BasePrinter;
import com.dorvinix.printerlib.printer.Dot24Printer;
import com.dorvinix.printerlib.printer.Dot9Printer;
import com.dorvinix.printerlib.printer.ThermalPrinter;
import com.dorvinix.printerlib.util.WifiPrinterIPUtil;

public class RemotePrinter {
	private BasePrinter printer = null;
	/**
	 * Both constructors pass this default to switchPrinter, so every new instance starts with a
	 * ThermalPrinter.
	 */
	private VAR.PrinterType printerType = VAR.PrinterType.PT_THERMAL;
	private VAR.TransType transType = VAR.TransType.TRANS_WIFI;
	private String transAddress = "192.168.43.250:9100";

	public RemotePrinter() {
		switchPrinter(printerType);
	}

	public RemotePrinter(VAR.TransType transType, String transAddr) {
		// The transport fields are set before switchPrinter because createPrinter reads them when
		// it builds the printer.
		this.transType = transType;
		this.transAddress = transAddr;
		switchPrinter(printerType);
	}

	/**
	 * The result depends only on the type; the printer built here is never opened. Null comes back
	 * when the type matches no case.
	 */
	public static byte[] ConvertImage(VAR.PrinterType printerType, Bitmap bmt) {
		BasePrinter printer = createDefaultPrinter(printerType);
		return printer == null ? null : printer.convertImage(bmt);
	}

	public static byte[] ConvertImage(VAR.PrinterType printerType, String path) {
		BasePrinter printer = createDefaultPrinter(printerType);
		return printer == null ? null : printer.convertImage(path);
	}

	private BasePrinter createPrinter(VAR.PrinterType printerType) {
		BasePrinter printer = null;
		switch (printerType) {
		case PT_THERMAL:
			printer = new ThermalPrinter(transType, transAddress);
			break;
		case PT_DOT9:
			printer = new Dot9Printer(transType, transAddress);
			break;
		case PT_DOT24:
			printer = new Dot24Printer(transType, transAddress);
			break;
		default:
			break;
		}

		return printer;
	}

	private byte[] convertBitmap(Bitmap bmt) {
		return ConvertImage(printerType, bmt);
	}

	private byte[] convertText(String path) {
		return ConvertImage(printerType, path);
	}

	public static void cancelGetWifiPrinterIP() {
		WifiPrinterIPUtil.getInstance().stop();
	}

	private static BasePrinter createDefaultPrinter(VAR.PrinterType printerType) {
		BasePrinter printer = null;
		switch (printerType) {
		case PT_THERMAL:
			printer = new ThermalPrinter(VAR.TransType.TRANS_WIFI, "192.168.43.250:9100");
			break;
		case PT_DOT9:
			printer = new Dot9Printer(VAR.TransType.TRANS_WIFI, "192.168.43.250:9100");
			break;
		case PT_DOT24:
			printer = new Dot24Printer(VAR.TransType.TRANS_WIFI, "192.168.43.250:9100");
			break;
		default:
			break;
		}

		return printer;
	}

	/**
	 * Only drops the reference; the transport is not closed here.
	 */
	private void clearPrinter() {
		if (printer != null) {
			printer = null;
		}
	}

	public boolean close() {
		return printer.close();
	}

	@Override
	protected void finalize() throws Throwable {
		clearPrinter();
		super.finalize();
	}

	public int getLastErrorCode() {
		return PrinterError.getLastError();
	}

	public VAR.PrinterType getPrinterType() {
		return printerType;
	}

	public static void getWifiPrinterIP(int seconds, WifiPrinterIPUtil.RefleshHandler refleshHandler) {
		WifiPrinterIPUtil.getInstance().search(seconds, refleshHandler);
	}

	public boolean isConnected() {
		return printer.isConnected();
	}

	public boolean open() {
		// The detection flag is a static field in PrinterState, so once any instance has detected
		// a type, later opens in every instance skip the query.
		boolean success = printer.open();
		// Detect the printer model once, after the first successful open
		if ((success) && (!com.dorvinix.printerlib.util.PrinterState.typeDetected)) {
			int printerType = printer.queryPrinterType();
			// Results 0 to 2 index VAR.PrinterType.values() in declaration order, so 1 selects the
			// second constant. Only the recorded type changes; printer keeps the object built
			// earlier.
			if ((printerType >= 0) && (printerType <= 2)) {
				this.printerType = VAR.PrinterType.values()[printerType];
				com.dorvinix.printerlib.util.PrinterState.typeDetected = true;
			} else {
				// Any other result fails open, and the transport is closed again.
				success = false;
				printer.close();
				PrinterError.setLastError(65534);
			}
		}
		return success;
	}

	public int recvData(byte[] data) {
		return printer.recvData(data);
	}

	public int sendData(byte[] data) {
		return printer.sendData(data);
	}

	public int setBtAddrToPrinter(byte[] data) {
		return printer.setBtAddr(data);
	}

	/**
	 * Only printers built afterwards by createPrinter use the new address; the current printer is
	 * not rebuilt.
	 */
	public void setTransAddr(String transAddress) {
		this.transAddress = transAddress;
	}

	/**
	 * A new printer is built only when the current object is not already the class for the
	 * requested type, and printerType is updated in every case. False comes back for an unmatched
	 * type, and for PT_DOT9 when a Dot9Printer is already in place.
	 */
	private boolean switchPrinter(VAR.PrinterType printerType) {
		boolean succ = true;
		
		this.printerType = printerType;
		switch (printerType) {
		case PT_THERMAL:
			if (!(printer instanceof ThermalPrinter)) {
				clearPrinter();
				printer = createPrinter(printerType);
			}
			break;
		case PT_DOT9:
			if (!(printer instanceof Dot9Printer)) {
				clearPrinter();
				printer = createPrinter(printerType);
			} else {
				succ = false;
			}
			break;
		case PT_DOT24:
			if (!(printer instanceof Dot24Printer)) {
				clearPrinter();
				printer = createPrinter(printerType);
			}
			break;
		default:
			succ = false;
			break;
		}
		return succ;
	}
}
