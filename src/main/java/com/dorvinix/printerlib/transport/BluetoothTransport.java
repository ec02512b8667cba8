/*
 * Bluetooth serial transport: connect opens an RFCOMM socket to the stored device address, and
 * send then writes to it. receive polls available() and then reads, while read hands the blocking
 * read to BluetoothReadThread and polls for its result. socket, connectedSocket and address are
 * static, so all instances share one connection and the address most recently given to the
 * constructor. Failures mostly set a PrinterError code and return a non-positive length or false.
 */
package com.dorvinix.printerlib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dorvinix.printerlib.PrinterError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BluetoothTransport extends Transport {
	/**
	 * Standard Serial Port Profile service UUID.
	 */
	static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	static BluetoothSocket socket = null;
	static BluetoothSocket connectedSocket = null;
	/**
	 * In milliseconds; the wait loops check every 100 ms, so 6000 gives checks at counts 0 to 60,
	 * that is 61 checks.
	 */
	public int timeout = 6000;
	static String address = "";
	DataInputStream inputStream;
	/**
	 * Filled by the read thread; one read returns at most 1024 bytes.
	 */
	byte[] buffer = new byte[1024];
	/**
	 * Volatile so that the polling thread sees the count written by the read thread.
	 */
	volatile int bytesRead = 0;
	BluetoothReadThread readThread = null;

	public BluetoothTransport(String address) {
		// Writes the static field, so it changes the device for every instance.
		this.address = address;
	}

	@Override
	public int send(byte[] data) {
		int sentLen = 0;

		if (socket == null) {
			PrinterError.setLastError(8195);
		} else {
			DataOutputStream outStream = null;

			try {
				outStream = new DataOutputStream(socket.getOutputStream());
				outStream.write(data);
				// size() counts the bytes written through this new stream, so it equals
				// data.length after a successful write.
				sentLen = outStream.size();
			} catch (IOException e) {
				PrinterError.setLastError(8196);
				e.printStackTrace();
			}

			if (sentLen <= 0) {
				PrinterError.setLastError(8196);
			}
		}
		return sentLen;
	}

	@Override
	public int receive(byte[] data, int waitTime) {
		int rcvLen = 0;
		if (socket == null) {
			PrinterError.setLastError(8195);
		} else {

			DataInputStream inputStream = null;
			int recvSize = 0;
			try {
				inputStream = new DataInputStream(socket.getInputStream());

				int waitCount = 0;

				// Waits up to the timeout for the first byte; if none arrives, recvSize stays 0
				// and the next loop is skipped.
				while (waitCount <= timeout / 100) {
					recvSize = inputStream.available();
					if (recvSize > 0) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					waitCount++;
				}

				// Keep waiting while more data is still arriving and fewer than waitTime bytes are available
				while (recvSize > 0) {		
					recvSize = inputStream.available();
					// Stops once the count stays the same for 500 ms or reaches waitTime. With
					// waitTime 100, a first count of 40 is recorded and a sleep follows; a second
					// count of 40 ends the loop with 40.
					if(recvSize != rcvLen && rcvLen >= 0 && waitTime > recvSize)
					{
						rcvLen = recvSize;
						try{ 
							Thread.sleep(500);   
			        	}catch(Exception e1){}
			        	continue;	
					}
					rcvLen = recvSize;
					break;
				}

				if (rcvLen > 0) {
					// The actual read can return fewer bytes than were counted, and no more than
					// data.length.
					rcvLen = inputStream.read(data);
				}
			} catch (IOException e) {
				PrinterError.setLastError(8197);
				e.printStackTrace();
				rcvLen = recvSize;
			}

			if (rcvLen <= 0) {
				PrinterError.setLastError(8197);
			}
		}
		return rcvLen;
	}

	@Override
	public void setTimeout(int time) {
		timeout = time;
	}
	
	@Override
	public boolean connect() {
		// An earlier connection is closed, then a 3 s pause follows before the new socket is
		// opened.
		if (connectedSocket != null) {
			try {
				connectedSocket.close();
				Thread.sleep(3000);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		UUID uuid = UUID.fromString(SPP_UUID);
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

		boolean ret = false;

		try {
			socket = device.createRfcommSocketToServiceRecord(uuid);
			Thread.sleep(500);
			socket.connect();
		} catch (IOException e) {
			close();
			PrinterError.setLastError(8193);
			return ret;
		} catch (InterruptedException e) {
			e.printStackTrace();
			// close() nulls socket, so this path falls through to error 8193 below.
			close();
		}

		if (socket != null) {
			connectedSocket = socket;
			ret = true;
		} else {
			PrinterError.setLastError(8193);
		}
		return ret;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	protected void finalize() throws Throwable {
		releaseBuffer();
		super.finalize();
	}

	@Override
	public boolean isConnected() {
		// Reports only whether a socket object exists, not the state of the link.
		if (socket == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int read(byte[] data) {
		int readLen = 0;

		if (socket != null) {
			// Read on a background thread and poll for its result until the timeout. A thread still
			// blocked since an earlier read timed out serves this read, so no two read at once.
			if (readThread == null || !readThread.isAlive()) {
				// Reset before a new thread starts so that a count from an earlier read is not
				// taken as new data.
				bytesRead = 0;
				readThread = new BluetoothReadThread(this);
				readThread.start();
			}
			
			int waitCount = 0;			
			while (waitCount <= timeout / 100) {
				if(bytesRead > 0)
				{
					// If data is too small, the bytes are not copied, readLen stays 0 and error
					// 8197 is set.
					if(data.length >= bytesRead)
					{
						System.arraycopy(buffer, 0, data, 0, bytesRead);
						readLen = bytesRead;
					}
					break;
				}
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				waitCount++;
			}
			inputStream = null;

			if (readLen <= 0) {
				PrinterError.setLastError(8197);
			}
		} else {
			PrinterError.setLastError(8195);
		}
		return readLen;
	}

	@Override
	public boolean close() {
		boolean ret = false;
		try {
			if (socket != null) {
				socket.close();
				ret = true;
			}
		} catch (IOException e) {
			PrinterError.setLastError(8194);
		} finally {
			// Both static references are cleared even when socket.close() throws.
			connectedSocket = null;
			socket = null;
		}
		
		return ret;
	}
	
	public void releaseBuffer()
	{
		buffer = null;
	}
}
