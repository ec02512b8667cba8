/*
 * Base contract for printer links: connect and close, send, receive and read byte arrays, and get
 * or set a timeout.
 */
package com.dorvinix.printerlib.transport;

public abstract class Transport {
	public int state = 0;

	public abstract int send(byte[] data);

    public abstract int receive(byte[] data, int waitTime);

    public abstract void setTimeout(int timeOut);

    public abstract boolean connect();

    public abstract int getTimeout();

    public abstract boolean isConnected();

    public abstract int read(byte[] data);

    public abstract boolean close();

}
