/*
 * Writes log lines to a per-day text file on external storage from a background thread. Callers
 * enqueue text with submitMsg; the worker started by startRun drains the shared queue oldest
 * first, and printToFile stamps each line with the time and appends it. printLock keeps writes,
 * the daily reopen and the close in stopRun from overlapping. An inner memory monitor can push
 * heap statistics into the same queue.
 */
package com.wellanex.framework.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日志写文件的实现类
 */
class WellaNexFileLogImpl implements Runnable {

	// Singleton pattern
	private static WellaNexFileLogImpl instance = new WellaNexFileLogImpl();

	public static WellaNexFileLogImpl getInstance() {
		return instance;
	}

	// 输出队列
	private List<String> printOutList = new ArrayList<String>();
	// 当前用于输出的文件流
	private FileOutputStream fos = null;
	private PrintStream print = null;

	// 线程运行标志
	private volatile boolean runFlag = false;

	// Held while the stream is written or closed, so stopRun cannot close it under a write.
	private final Object printLock = new Object();

	/**
	 * Day of year of the open file; -1 makes the first write open a file.
	 */
	private int currDay = -1;

	// GC检查
	private GCCheck gcRun = new GCCheck();

	private WellaNexFileLogImpl() {
	}

	/**
	 * initPrint,按照当前日期创建一个文件输出
	 */
	private void initPrint() {
		// currDay is set before opening, so if opening fails the fallback printToFile sees the
		// same day and does not re-enter initPrint; that message is dropped because print is null.
		currDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		String fileName = "WellaNex_" + WellaNexDateUtils.formatDate(new Date())
				+ "_log.txt";
		String path = null;
		try {
			if (print != null) {
				this.close();
			}
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/com.wellanex.framework/";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			// 以追加的方式打开文件
			fos = new FileOutputStream(path + fileName, true);
			// Append mode keeps earlier entries from the same day.
			print = new PrintStream(fos, true, "GB2312");
		} catch (Exception e) {
			printToFile("[WellaNexFileLogImpl] 未能打开文件:" + path + " 文件名："
					+ fileName + " 异常描述:" + e.getLocalizedMessage());
		}
	}

	/**
	 * 启动线程
	 */
	public void startRun() {
		try {
			// A second call while running only logs a warning, so only one worker is started here.
			if (runFlag == false) {
				runFlag = true;
				new Thread(this).start();
			} else {
				printToFile("[WellaNexFileLogImpl] < warn >"
						+ " thread already run !");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止线程
	 */
	public void stopRun() {
		try {
			if (runFlag == true) {
				// Also ends the memory monitor loop; messages still queued may never be written.
				gcRun.flag = false;
				runFlag = false;
				Log.i("Thread", "队列大小：" + printOutList.size());
				printToFile("[WellaNexFileLogImpl] < info >"
						+ " thread stop !");
				// 关闭文件流
				synchronized (printLock) {
					this.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭流
	 */
	private void close() {
		try {
			if (print != null) {
				// 刷新buffer,强制输出
				print.flush();
				// 关闭文件
				print.close();
			}
			print = null;
			if (fos != null) {
				fos.close();
			}
			fos = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also locks the list, because the worker and the memory monitor synchronize on the list, not
	 * on this object.
	 */
	protected synchronized void submitMsg(String msg) {
		synchronized (printOutList) {
			printOutList.add(msg);
		}
	}

	public void run() {
		try {
			initPrint();
			printToFile("[WellaNexFileLogImpl] < info >"
					+ " start new thread ... ");

			while (this.runFlag) {
				runMethod();
			}
			this.runFlag = false;
		} catch (Exception e) {
			printToFile("[WellaNexFileLogImpl] < warn >"
					+ " thread error : " + e.getLocalizedMessage());
			// 如果需要继续运行的话，重新启动新的线程
			if (this.runFlag == true)// if stop by flag ,don't close thread auto
			{
				printToFile("[WellaNexFileLogImpl] 线程强制中断 "
						+ e.getLocalizedMessage());
				new Thread(this).start();
			}
		}
	}

	/**
	 * 真正运行的方法
	 */
	private void runMethod() throws Exception {
		String msg = null;
		// 获取消息
		synchronized (printOutList) {
			if (!printOutList.isEmpty()) {
				msg = printOutList.remove(0);
			}
		}
		// 输出到日志
		if (msg != null) {
			printToFile(msg);
		}
		// 沉睡
		else {
			Thread.sleep(10);
		}
	}

	/**
	 * 写入文件
	 */
	private void printToFile(String msg) {
		synchronized (printLock) {
			try {
				Calendar c = Calendar.getInstance();
				int currentDay = c.get(Calendar.DAY_OF_YEAR);//当前天数
				// Crossing midnight changes the day of year, which reopens a file named for the
				// new date.
				if (currentDay != currDay) {
					initPrint();//重新创建一个输出
				}
				if (print != null) {
					print.println(">>> "
							+ WellaNexDateUtils.formatMillSecondDateTime(c
									.getTime()) + " -- "
							+ msg);
					print.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查内存
	 */
	class GCCheck implements Runnable {

		boolean flag = true;

		public void run() {

			// Starting at 40, the first report comes after about 10 sleeps of 10 ms; after a reset
			// to 0, reports follow every 50 sleeps, about 0.5 s.
			int counter = 40;
			StringBuffer sb = new StringBuffer();

			while (flag) {

				// loop by counter,need 0.5 second
				if (counter >= 50) {
					// output

					long freeMem = Runtime.getRuntime().freeMemory() / 1024;
					long totalMem = Runtime.getRuntime().totalMemory() / 1024;
					long maxMem = Runtime.getRuntime().maxMemory() / 1024;
					sb.append("\t[Memory_free]:").append(freeMem).append(" kb");
					sb.append("\t[Memory_total]:").append(totalMem).append(
							" kb");
					sb.append("\t[Memory_max]:").append(maxMem).append(" kb");

					synchronized (printOutList) {
						printOutList.add(sb.toString());
					}
					Log.i("Memory", sb.toString());

					// clear
					sb.setLength(0);

					// check gc
					if (freeMem < 400) {
						// reset
						counter = 40;
						// Below 400 KB free, counter 40 brings the next report after about 10
						// sleeps, prefixed by the <GC> marker left in the buffer.
						System.gc();
						sb.append("<GC>");
					} else {
						// reset
						counter = 0;
					}
				}
				// wait 0.01s
				counter++;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
