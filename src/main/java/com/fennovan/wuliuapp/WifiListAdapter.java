/*
 * Backs a list of printers found by the Wi-Fi search, showing each one's IP and model in a single
 * text row.
 */
package com.fennovan.wuliuapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvinix.printerlib.DeviceInfo;

import java.util.List;

/**
 * Lists the Wi-Fi printers found by the search. The list passed in is kept as is, not copied:
 * the activity adds to and clears it and then calls notifyDataSetChanged.
 */
public class WifiListAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfo> deviceInfoList;

	public WifiListAdapter(Context context, List<DeviceInfo> deviceInfoList) {
		this.context = context;
		this.deviceInfoList = deviceInfoList;
	}

	@Override
	public int getCount() {
		return deviceInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since DeviceInfo carries no numeric key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is given; a recycled row just has its text
		// replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi, null);
		}
		DeviceInfo deviceInfo = deviceInfoList.get(position);
		// 显示打印机的IP和型号
		((TextView) convertView.findViewById(R.id.tv_wifiname)).setText(deviceInfo.ip + "  " + deviceInfo.type);
		return convertView;
	}

}
