package com.dorvinix.printerlib.printer;

import com.dorvinix.printerlib.VAR;

public class ThermalPrinter extends BasePrinter {
	// Shape only: filled by the WiFi printing issue.

	public ThermalPrinter(VAR.TransType transType, String address) {
		super(transType, address);
	}
}
