/*
 * Holds one error code shared by all threads; the volatile field lets a reader on any thread see
 * the code most recently written.
 */
package com.dorvinix.printerlib;

/**
 * Process-wide store of the last printer error code. The transports record a code here when a
 * call fails; 0 means no error has been recorded.
 */
public class PrinterError {
	private static volatile int lastError = 0;

	public static void setLastError(int code) {
		lastError = code;
	}

	public static int getLastError() {
		return lastError;
	}
}
