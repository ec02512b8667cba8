/*
 * Groups the printer-model and link enums as nested types; the printer classes report their model
 * by its ordinal.
 */
package com.dorvinix.printerlib;

public class VAR {
	/**
	 * Printer models. The declaration order is the numbering queryPrinterType reports: 0 thermal,
	 * 1 nine-pin dot matrix, 2 24-pin dot matrix.
	 */
	public static enum PrinterType {
		PT_THERMAL, PT_DOT9, PT_DOT24
	}

	/**
	 * Links a printer can be reached over.
	 */
	public static enum TransType {
		TRANS_WIFI, TRANS_BT, TRANS_USB
	}
}
