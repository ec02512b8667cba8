/*
 * Performs one blocking read from the shared Bluetooth socket into the owner's buffer;
 * BluetoothTransport.read starts it and polls owner.bytesRead.
 */
package com.dorvinix.printerlib.transport;

import android.util.Log;

import java.io.DataInputStream;

class BluetoothReadThread extends Thread
{
	final BluetoothTransport owner;

	BluetoothReadThread(BluetoothTransport owner)
    {
		this.owner = owner; 
	}
	
	@Override
	public void run() {
		try
		{
			owner.inputStream = new DataInputStream(BluetoothTransport.socket.getInputStream());
			// An end-of-stream -1 or a failure leaves bytesRead not positive, so the poller times
			// out.
			owner.bytesRead = owner.inputStream.read(owner.buffer);
			
		}catch(Exception Ex)
		{
			try{
			    Log.d("Exception", ":::::"+Ex.getMessage());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
