/*
 * Finds printers on the local network by UDP broadcast. search opens one socket on listenPort,
 * then starts two threads: a sender that broadcasts a four-byte request carrying a random two-byte
 * id every six seconds, and a receiver that turns each reply echoing that id into a DeviceInfo and
 * passes it to the handler. Both threads loop while running is true. The timer or stop clears that
 * flag and closes the shared socket, which also wakes the pending receive. The started flag lets
 * only one search run at a time.
 */
package com.dorvinix.printerlib.util;

import android.util.Log;

import com.dorvinix.printerlib.DeviceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WifiPrinterIPUtil {
	/**
	 * Where the search request goes: the system property printerlib.broadcastAddress, by default
	 * the broadcast address 255.255.255.255.
	 */
	private static final String broadcastAddress = System.getProperty("printerlib.broadcastAddress", "255.255.255.255");
	private static final int sendPort = 3040;
	private static final int listenPort = 5040;
	
	
	private static WifiPrinterIPUtil instance = null;
	/**
	 * The worker threads read this flag on each loop, and the timer thread or the caller clears
	 * it, so it is volatile.
	 */
	volatile boolean running = true;
	// 默认超时时间60秒
	private int timeout = 60 * 1000;
	private boolean started = false;
	private static final String logTag = "UDPBroadcast";
	// 广播协议中有用来标识同一次请求的编号，在这里用两个随机byte表示
	volatile byte requestId[] = null;
	
	volatile DatagramSocket socket = null;
	// 本次搜索的超时定时器，搜索结束时取消，以免它结束之后再开始的搜索
	private Timer timer = null;
	
	
	private WifiPrinterIPUtil()
	{
	}
	
	public static WifiPrinterIPUtil getInstance()
	{
		// The object is created lazily on the first call, and later calls return the same object,
		// so all callers share the search state below.
		if(instance == null){
			instance = new WifiPrinterIPUtil();
		}
		return instance;
	}
	
	public interface RefleshHandler {
	    void deviceFound(DeviceInfo device);
	}

	private void startReceiving(final RefleshHandler refleshHandler)
	{
		Thread receiveThread = new Thread(){
			public void run() {
				byte messageBuffer[] = new byte[256];
				DatagramPacket messagePack = new DatagramPacket(messageBuffer, messageBuffer.length);
				// 不断监听端口是否有返回包过来
				while(running)
				{
					// The id bytes are cleared before each receive, so a reply shorter than four
					// bytes cannot keep the previous packet's id and be accepted.
					messageBuffer[2] = 0;		// 这两个byte是预留标识位
					messageBuffer[3] = 0;
					try {
						socket.receive(messagePack);// 阻塞式函数，会在此暂停，直到收到一个包的数据才会被唤醒
						// 在广播请求号标识中能找到相同的值才继续下一步				
						if(requestId != null && messageBuffer[2] == requestId[0] && messageBuffer[3] == requestId[1]){
							do{
								// 这里是对设备给我们返回的数据包的分析解释过程
								messageBuffer[255] = 0;
					    		StringBuffer buffer = new StringBuffer();
					    		for(int i = 14; i < 20; i++)
					    		{
					    			// Masking with 0xFF reads the byte as unsigned, so -16 becomes
					    			// f0. Hex is not zero-padded: bytes 0A,1B,... give a:1b:...
					    			buffer.append(Integer.toHexString(messageBuffer[i] & 0x00FF));
					    			if(19 != i)
					    			{
					    				buffer.append(":");
					    			}
					    		}
					    		String macString = buffer.toString();
					 
					    		StringBuffer buffer2 = new StringBuffer();
					    		for(int i = 20; i < 24; i++)
					    		{
					    			// The same unsigned mask applies to the IP, so bytes C0 A8 01
					    			// 05 give 192.168.1.5.
					    			buffer2.append(messageBuffer[i] & 0x00FF);
					    			if(23 != i)
					    			{
					    				buffer2.append(".");
					    			}
					    		}
					    		String ipString = buffer2.toString();
					    		// Byte 255 was set to 0 above, so this scan for the NUL that ends
					    		// the model name starting at offset 32 stops inside the buffer.
					    		int len = 0;
					    		for(int i = 0; messageBuffer[i+32] != 0; i++)
					    		{
					    			len++;
					    		}
					    		String typeString = new String(messageBuffer, 32,len);// 获取返回包中的设备型号
					    		// 这一步到这里是个终点了，已经成功获取到了我们要的数据。
					    		// 下面只是一些额外的显示打印操作。
					    		
					    		// 接下来要做的是，根据已经获得的这些信息封装入一个class。
					    		DeviceInfo device = new DeviceInfo();
					    		device.ip = ipString;
					    		device.type = typeString;
					    		device.mac = macString;
					    		Log.i(logTag, "接收广播mac:"+macString);
					    		Log.i(logTag, "接收广播数据 ip:"+ipString);
					    		Log.i(logTag, "类型：" + typeString);
					    		
					    		// 通过回调通知发现的设备
					    		refleshHandler.deviceFound(device);
								// The do-while runs its body once, and this break leaves it after
								// the callback.
								break;
							}while(true);			
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Log.i(logTag, "接收要关闭了");
			}
		};
		receiveThread.start();
	}

	private void startSending()
	{
		Thread sendThread = new Thread(){
			public void run() {
				requestId = new byte[2];
				byte sendBuffer[] = {0,0,0,0};		// 固定前两位0，接下来数据的就是请求ID随机数
				// A random 0..254 is multiplied by the current time in milliseconds and reduced
				// mod 256. For example, 7 * 1000 gives 7000 % 256 = 88. The same byte is stored in
				// requestId so the receiver can match it.
				requestId[0] = sendBuffer[2] = (byte) (Math.abs(new Random().nextInt(255))*System.currentTimeMillis()%256);	// 生成随机请求ID存储起来
				requestId[1] = sendBuffer[3] = (byte) (Math.abs(new Random().nextInt(255))*System.currentTimeMillis()%256);

				DatagramPacket sendPack = null;
				try {
					sendPack = new DatagramPacket(sendBuffer, sendBuffer.length, InetAddress.getByName(broadcastAddress), sendPort);// 放入广播地址和目标端口
				} catch (Exception e) {
					Log.e(logTag, e.toString());
				}
				
				while(running)
				{
					try {
						socket.send(sendPack);						// 通过刚才建立的广播口发送广播包
						sleep(6000);								// 每6秒发送一个广播包
					} catch (Exception e) {
						Log.e(logTag, e.toString());				// 发送出错时只记录日志，继续下一次发送
					}
				}
				Log.i(logTag, "广播要关闭了:");
			}
		};
		sendThread.start();
	}
	
	final void closeSocket()
	{
		started = false;
		if (timer != null) {
			timer.cancel();
		}

		if (socket != null && !socket.isClosed()) {
			try {
				// Closing makes the receiver's blocking receive throw, so that thread wakes, sees
				// running is false and exits.
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(logTag, "关闭出错");
			}
			socket = null;
		}
	}

	// 对外提供的方法，调用时启动搜索过程
	public void search(final int time, final RefleshHandler refleshHandler)
	{
		// 如果当前没有在搜索，则开始进行搜索
		if(!started){
			running = true;
			// A non-positive time keeps the previous timeout, which is 60 seconds unless an
			// earlier search changed it. A time of 10 gives 10000 ms.
			if (time != 0 && time > 0) {
				timeout = time*1000;
			}
			try {
				socket = new DatagramSocket(listenPort);	// 打开本地端口准备接收获取返回的广播包数据
			} catch (SocketException e1) {
				e1.printStackTrace();
				return;	// 端口打不开时不启动搜索
			}
			
			// 设置一个定时器计时,超过设定的时间后结束搜索
			timer = new Timer(); 
			timer.schedule(new TimerTask() { 
			  @Override 
			  public void run() { 
				  // 超时后停止收发并关闭Socket
					running = false;
					closeSocket();
					Log.i(logTag, "jishiqi");
			  } 
			}, timeout);
			
			started = true;
			
			// The socket is opened before either thread starts, because both threads use it
			// without a null check.
			startReceiving(refleshHandler);				// 开始接收广播包
			Log.i(logTag, "接广播");
			startSending();								// 向全网发送广播包
			Log.i(logTag, "发广播");
		}
	}

	public void stop()
	{
		// running is cleared before the close, so the receiver, woken by the close, leaves its
		// loop instead of receiving again.
		running = false;
		closeSocket();
	}
}
