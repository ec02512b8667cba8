package com.dorvinix.printerlib.printer;

import com.dorvinix.printerlib.VAR;

public class Dot9Printer extends BasePrinter {
	// Shape only: filled by the WiFi printing issue.

	public Dot9Printer(VAR.TransType transType, String address) {
		super(transType, address);
	}
}
