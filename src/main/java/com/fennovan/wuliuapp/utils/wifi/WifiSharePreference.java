/*
 * Persists the WiFi printer's IP and port as strings in private SharedPreferences, reading and
 * writing through one editor shared by the setters.
 */
package com.fennovan.wuliuapp.utils.wifi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存wifi参数的配置文件
 * 
 */
public class WifiSharePreference {

	private static final String WIFI_CONFIG = "wifi_config";
	private static final String WIFI_IP = "wifi_IP";
	private static final String WIFI_PORT = "wifi_port";

	private Context context = null;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;

	public WifiSharePreference(Context context) {
		this.context = context;

		sharedPreferences = context.getSharedPreferences("WIFI_CONFIG", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public String getIP() {

		// An unset IP reads back as an empty string.
		return sharedPreferences.getString(WIFI_IP, "");
	}

	public void setIP(String value) {
		editor.putString(WIFI_IP, value);
		// commit() writes synchronously, so the value is stored before the setter returns.
		editor.commit();
	}

	public String getPort() {

		// An unset port reads back as an empty string.
		return sharedPreferences.getString(WIFI_PORT, "");
	}

	public void setPort(String value) {
		editor.putString(WIFI_PORT, value);
		// This uses the same synchronous commit as setIP.
		editor.commit();
	}

}
