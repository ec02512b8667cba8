/*
 * A static helper that reports whether the device has a connected active network, by asking the
 * system connectivity service.
 */
package com.wellanex.framework.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通用辅助工具类,不能被继承
 */
public class WellaNexCommonUtils {

	/**
	 * 禁止构造函数
	 */
	private WellaNexCommonUtils() {
	}

	/**
	 * 检查当前是否有可用的网络连接
	 * 
	 * @param context
	 *            上下文
	 * @return 有已连接的活动网络时返回true，否则返回false
	 */
	// getActiveNetworkInfo is deprecated but is the only way down to minSdkVersion 14.
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			// A missing connectivity service counts as no network.
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Having an active network is not enough: if it is still connecting or has dropped,
		// isConnected is false and so is the result.
		return info != null && info.isConnected();
	}
}
