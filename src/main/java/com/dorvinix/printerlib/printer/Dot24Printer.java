package com.dorvinix.printerlib.printer;

import com.dorvinix.printerlib.VAR;

public class Dot24Printer extends BasePrinter {
	// Shape only: filled by the WiFi printing issue.

	public Dot24Printer(VAR.TransType transType, String address) {
		super(transType, address);
	}
}
