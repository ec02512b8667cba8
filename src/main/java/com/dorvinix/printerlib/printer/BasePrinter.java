package com.dorvinix.printerlib.printer;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR;

public abstract class BasePrinter {
	// Shape only: filled by the WiFi printing issue.

	protected VAR.TransType transType;
	protected String address;

	public BasePrinter(VAR.TransType transType, String address) {
		this.transType = transType;
		this.address = address;
	}

	public boolean open() {
		return false;
	}

	public boolean close() {
		return false;
	}

	public boolean isConnected() {
		return false;
	}

	public int sendData(byte[] data) {
		return 0;
	}

	public int recvData(byte[] data) {
		return 0;
	}

	public int setBtAddr(byte[] addr) {
		return 0;
	}

	public int queryPrinterType() {
		return 0;
	}

	public byte[] convertImage(Bitmap bitmap) {
		return null;
	}

	public byte[] convertImage(String path) {
		return null;
	}
}
