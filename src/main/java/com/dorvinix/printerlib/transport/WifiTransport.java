package com.dorvinix.printerlib.transport;

import com.dorvinix.printerlib.PrinterError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * socket is static, so all instances share one connection. connect on any instance closes the
 * current one first.
 */
public class WifiTransport extends Transport {
	static Socket socket = null;
	private String host = "192.168.43.250";
	private int port = 9100;

	public WifiTransport(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public int send(byte[] data) {
		int sentLen = 0;

		if (socket == null) {
			PrinterError.setLastError(0x1003);
		} else {
			DataOutputStream outStream = null;
			try {
				outStream = new DataOutputStream(socket.getOutputStream());
				outStream.write(data);
				outStream.flush();
			} catch (IOException e) {
				PrinterError.setLastError(0x1004);

				e.printStackTrace();
			} finally {
				// size() stays 0 when the write threw, and no stream counts as 0 when getting it
				// threw, so the check below reports those cases too.
				sentLen = outStream == null ? 0 : outStream.size();
			}

			if (sentLen <= 0) {
				PrinterError.setLastError(0x1004);
			}
		}
		return sentLen;
	}

	@Override
	public int receive(byte[] data, int bytes) {
		int receivedLen = 0;

		return receivedLen;
	}

	@Override
	public void setTimeout(int time) {
	}

	@Override
	public boolean connect() {
		boolean ret = true;

		close();
		try {
			socket = new Socket(host, port);
			// Disables Nagle's algorithm so short command writes are sent at once.
			socket.setTcpNoDelay(true);
			// A read that gets no answer gives up after getTimeout() milliseconds.
			socket.setSoTimeout(getTimeout());

			return ret;
		} catch (UnknownHostException e) {
			PrinterError.setLastError(0x1001);

			e.printStackTrace();
		} catch (IOException e) {
			PrinterError.setLastError(4097);

			e.printStackTrace();
		}

		// After a caught exception socket is null, because close cleared it, so false is returned.
		if (socket == null) {
			PrinterError.setLastError(4097);
			ret = false;
		}
		return ret;
	}

	@Override
	public int getTimeout() {
		// Fixed value; setTimeout does not affect it.
		return 5000;
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	@Override
	public boolean isConnected() {
		if (socket == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int read(byte[] data) {
		int iReadLen = 0;
		if (socket == null) {
			PrinterError.setLastError(0x1003);
		} else {
			DataInputStream inputStream = null;

			try {
				inputStream = new DataInputStream(socket.getInputStream());

				// Blocks until data arrives, the stream ends (-1), the read timeout set in connect
				// passes or an error occurs; the timeout and errors give 0.
				iReadLen = inputStream.read(data);
			} catch (IOException e) {
				PrinterError.setLastError(0x1005);

				e.printStackTrace();
			}

			if (iReadLen <= 0) {
				PrinterError.setLastError(0x1005);
			}
		}
		return iReadLen;
	}

	@Override
	public boolean close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				PrinterError.setLastError(0x1002);
				e.printStackTrace();
			}
			socket = null;
		}
		// Returns true even when socket.close threw.
		return true;
	}
	
	public void release() 
	{
		
	}
}
