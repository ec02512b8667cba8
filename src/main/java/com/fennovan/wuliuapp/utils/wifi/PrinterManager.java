/*
 * Holds the single RemotePrinter connection used for printing. initRemotePrinter records the
 * transport and address, connect opens the link lazily and records the printer type, and sendData
 * connects, then writes the payload in 1024-byte chunks. Results come back as integer codes. A
 * background thread started by the constructor closes idle non-USB connections every 20 seconds,
 * synchronizing on this instance and skipping while isSendingData is set.
 */
package com.fennovan.wuliuapp.utils.wifi;

import android.text.TextUtils;
import android.util.Log;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;

import java.util.LinkedList;
import java.util.List;

/**
 * 打印机管理类，核心操作类
 * 
 */
public class PrinterManager{
	
	private static PrinterManager printerManager = null;
	
	private RemotePrinter myPrinter = null;// 打印机对象实例
	private VAR.PrinterType printerType = null;// 打印机类型
	private VAR.TransType transType = null;// 通讯方式
	private String devAddress = null;// 连接打印机的地址
	private boolean isSendingData = false;// 是否正在发送数据
	
	private LinkedList<Byte[]> sendQueue = null;

	private PrinterManager() {

		openTimeToClose();
	}

	/**
	 * The first call creates the instance, which also starts the idle-close thread.
	 */
	public static PrinterManager getInstance() {
		if(printerManager != null){
			return printerManager;
		}else{
			printerManager = new PrinterManager();
			return printerManager;
		}
	}

	/**
	 * 打印机是否准备好
	 * 
	 */
	public boolean isPrinterReady() {
		if (myPrinter != null) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化打印机
	 * 
	 */
	public void initRemotePrinter(VAR.TransType transType, String devAddress) {

		// When the transport or the address changes, the open printer is closed and dropped, so
		// the next connect() builds a new RemotePrinter. Unchanged values keep the existing one. A
		// null transType or devAddress throws NullPointerException.
		if (!transType.equals(this.transType) || !devAddress.equals(this.devAddress)) {
			if (myPrinter != null) {
				myPrinter.close();
				myPrinter = null;
			}
			this.transType = transType;
			this.devAddress = devAddress;
		}
	}

	/**
	 * 获取备打印数据
	 * 
	 */
	public byte[] getPrintData(PrinterContentInterface pIn, String printContent, GetDataCallBackHandler mHandler) {

		return pIn.getByteData(mHandler, printContent);

	}

	/**
	 * 连接打印机
	 * 返回 291：新建立连接，293：已连接，292：连接失败，294：连接信息为空
	 * 
	 */
	public int connect() {

		// 初始化值空判断
		if (TextUtils.isEmpty(transType + "") || TextUtils.isEmpty(devAddress)) {
			return 294;
		}
		// An existing printer that the idle thread has closed is reopened here rather than
		// recreated.
		if (myPrinter != null) {
			if (myPrinter.isConnected()) {
				return 293;
			} else {
				boolean ret = myPrinter.open();
				if (ret) {
					printerType = myPrinter.getPrinterType();
				} else {
					return 292;
				}
			}
		} else {
			myPrinter = new RemotePrinter(transType, devAddress);
			boolean ret = myPrinter.open();
			if (ret) {
				printerType = myPrinter.getPrinterType();
			} else {
				return 292;
			}
		}
		return 291;
	}

	/**
	 * 发送数据
	 * 返回 295：发送成功，296：发送失败，其余为连接结果
	 *
	 */
	public synchronized int sendData(byte[] sendData) {
		int sendLength = 0;// 发送成功的数据大小

		int result = connect();
		if (result == 293 || result == 291) {
			// Keeps the idle thread from closing the link mid-send; the idle thread also waits for
			// this synchronized method, so it cannot close the link between connect() and here.
			isSendingData = true;
			// Each chunk is followed by a 500 ms pause, so a 2500-byte job of three chunks takes
			// at least 1.5 seconds.
			List<byte[]> chunks = ByteArrayUtils.split(sendData, 1024);

			for (int i = 0; i < chunks.size(); i++) {
				int sendDataLength = myPrinter.sendData(chunks.get(i));
				sendLength = sendLength + sendDataLength;

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isSendingData = false;

			// Success requires the byte counts reported by RemotePrinter to add up to the full
			// payload length.
			if (sendLength == sendData.length) {
				return 295;

			} else {
				Log.i("发送结果：", "失败");
				return 296;
			}
		} else if (result == 292) {
			return 292;
		} else if (result == 294) {
			return 294;
		} else {
			return 295;
		}

	}

	/**
	 * 接收数据
	 * 
	 */
	public byte[] recvData() {
		// Reads into a fresh 1024-byte buffer and returns the whole buffer whatever amount
		// arrived; myPrinter must be non-null.
		byte[] recData = new byte[1024];
		// 接收数据
		myPrinter.recvData(recData);
		return recData;
	}

	/**
	 * 打印机是否已经建立通讯连接
	 * 返回 293：已连接，297：未连接
	 * 
	 */
	public int isConnected() {
		boolean connected = false;

		if (myPrinter != null) {
			connected = myPrinter.isConnected();
			if (connected) {
				return 293;
			}
		}
		return 297;
	}

	/**
	 * 关闭连接
	 * 返回 313：关闭成功，320：关闭失败，297：未连接，304：打印机未初始化
	 * 
	 */
	public int close() {
		if (myPrinter != null) {
			if (myPrinter.isConnected()) {
				boolean ret = myPrinter.close();
				if (ret) {
					return 313;
				} else {
					return 320;
				}
			} else {
				return 297;
			}
		} else {
			return 304;
		}
	}

	public VAR.PrinterType getPrinterType() {
		return printerType;
	}

	public VAR.TransType getTransType() {
		return transType;
	}

	public String getAddress() {

		return devAddress;
	}

	/**
	 * 定时关闭打印机连接
	 * 
	 */
	private void openTimeToClose() {

		new Thread() {

			@Override
			public void run() {
				while (true) {
					synchronized (PrinterManager.this) {
						// The idle thread never closes USB links. Other links are closed every 20
						// seconds when not sending, and connect() reopens them.
						if (transType != null && !transType.equals(VAR.TransType.TRANS_USB)) {
							if (myPrinter != null && myPrinter.isConnected() && !isSendingData) {
								myPrinter.close();
							}
						}
					}
					try {
						Thread.sleep(1000 * 20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}
}
