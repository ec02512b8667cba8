package com.dorvinix.printerlib.util;

/**
 * Process-wide printer state.
 */
public class PrinterState {
	/**
	 * Set once the printer model has been detected; detection then runs once per process, not
	 * once per RemotePrinter.
	 */
	public static volatile boolean typeDetected = false;
}
