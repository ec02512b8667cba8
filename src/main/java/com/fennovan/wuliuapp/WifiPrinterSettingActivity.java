/*
 * Screen for choosing and connecting a network printer. It fills the address and port fields,
 * first from the shared PrinterManager's current address and then from saved preferences or
 * defaults. It searches for printers into a list and connects either to the typed address or to a
 * tapped list entry. Connecting shows a progress dialog, configures PrinterManager with "ip:port"
 * and runs connect() on a background thread. Every result code, like each search hit, is posted to
 * mHandler, which updates the buttons and shows a toast on the main thread; closing calls
 * PrinterManager.close() directly and forwards its code the same way.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fennovan.wuliuapp.utils.ToastUtil;
import com.fennovan.wuliuapp.utils.wifi.PrinterManager;
import com.fennovan.wuliuapp.utils.wifi.WifiSharePreference;
import com.dorvinix.printerlib.DeviceInfo;
import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.WifiPrinterIPUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiPrinterSettingActivity extends Activity implements
		View.OnClickListener {

	private Button btn_connect; // wifi连接按钮
	private Button btn_wifisetting; // 设置wifi按钮
	private Button btn_close_connect;// 关闭连接按钮

	private EditText et_ip; // 输入WiFi模块IP控件
	private EditText et_port;// 输入模块端口号
	private ProgressDialog m_pDialog;// 连接等待框

	private PrinterManager printerManager = null;// 连接打印类

	private WifiSharePreference wifiSharePreference = null; // 记忆上次设置

	/**
	 * Fallback values used when nothing is saved; each connect attempt overwrites them, so after
	 * one they hold the last address tried.
	 */
	private String eIP = "10.10.10.1";// Wifi 模块默认 网络地址
	private String ePort = "9100";// 端口号
	/**
	 * Passed as the first argument of RemotePrinter.getWifiPrinterIP whenever a search starts.
	 */
	private int searchTime = 24;

	private Button btn_wifi_search; // 搜索wifi按钮
	private ListView lv_wifilist;// wifi列表显示控件

	/**
	 * Static, but replaced with a new list in every onCreate and handed to the adapter built
	 * there; search hits are added to it and list taps index into it.
	 */
	private static List<DeviceInfo> wifiList = null;
	private WifiListAdapter wifiListAdapter = null;

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * messages from the search callback and the connect thread are handled there and may touch
	 * views. Every message dismisses the progress dialog first, whatever its code, including codes
	 * with no case here such as 304 forwarded from closing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DeviceInfo deviceInfo = null;
			m_pDialog.dismiss();
			switch (msg.what) {
			case 312: // 搜索到wifi打印机
				deviceInfo = (DeviceInfo) msg.obj;
				// contains relies on DeviceInfo's equals, so a device reported twice is skipped
				// only when an equal entry is already in the list.
				if (!wifiList.contains(deviceInfo)) {
					wifiList.add(deviceInfo);
					wifiListAdapter.notifyDataSetChanged();
				}
				break;
			case 291: // 连接成功
				// After success both connect and search stay disabled until a close returns 313,
				// whose case re-enables them.
				btn_connect.setText("\u5df2\u8fde\u63a5");
				btn_connect.setTextColor(Color.GRAY);
				btn_connect.setEnabled(false);

				btn_wifi_search.setText("\u641c\u7d22");
				btn_wifi_search.setTextColor(Color.GRAY);
				btn_wifi_search.setEnabled(false);
				ToastUtil.show(WifiPrinterSettingActivity.this,R.string.connect_success);
				break;
			case 292: // 连接失败 请检查IP和端口
				ToastUtil.show(WifiPrinterSettingActivity.this,R.string.connect_faile);
				break;
			case 293: // 网络连接中
				ToastUtil.show(WifiPrinterSettingActivity.this,R.string.connectting);
				break;
			case 294:// 手机网络未连接
				ToastUtil.show(WifiPrinterSettingActivity.this,R.string.config_null);
				
				break;

			case 313: // 关闭wifi打印机连接成功
				btn_connect.setText("\u8fde\u63a5");
				btn_connect.setTextColor(getResources().getColor( R.color.whilte));
				btn_connect.setEnabled(true);

				btn_wifi_search.setTextColor(getResources().getColor( R.color.whilte));
				btn_wifi_search.setEnabled(true);
				ToastUtil.show(WifiPrinterSettingActivity.this,R.string.close_successed);
				break;
			case 320: // 关闭wifi失败
				ToastUtil.show(WifiPrinterSettingActivity.this,R.string.close_failed);

				break;
			default:
				break;
			}
		};
	};

	// 主程序
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi_printer_setting);

		printerManager = PrinterManager.getInstance();

		
		et_ip = (EditText) findViewById(R.id.et_ip);
		et_port = (EditText) findViewById(R.id.et_port);

		btn_wifi_search = (Button) findViewById(R.id.btn_wifi_search);
		btn_connect = (Button) findViewById(R.id.btn_connect);
		btn_wifisetting = (Button) findViewById(R.id.btn_wifisetting);
		btn_close_connect = (Button) findViewById(R.id.btn_close_connect);

		lv_wifilist = (ListView) findViewById(R.id.lv_wifilist);

		btn_wifi_search.setOnClickListener(this);
		btn_connect.setOnClickListener(this);
		btn_wifisetting.setOnClickListener(this);
		btn_close_connect.setOnClickListener(this);
		
		// The fields and buttons are set from the current connection only when PrinterManager is
		// ready and using TRANS_WIFI.
		if (printerManager.isPrinterReady()) {

			VAR.TransType transType = printerManager.getTransType();
			if (transType == VAR.TransType.TRANS_WIFI) {

				// Only the code 293 from isConnected disables the connect and search buttons here;
				// any other code leaves them enabled.
				if (printerManager.isConnected() ==  293) {
					btn_connect.setText("\u5df2\u8fde\u63a5");
					btn_connect.setTextColor(Color.GRAY);
					btn_connect.setEnabled(false);

					btn_wifi_search.setTextColor(Color.GRAY);
					btn_wifi_search.setEnabled(false);

				}

				String[] pathData = (printerManager.getAddress() + ":").split(":", -1);

				// 查看当前连接的打印机设备
				et_ip.setText(pathData[0]);
				et_port.setText(pathData[1]);
			}
		}

		// 显示连接中等待框
		m_pDialog = new ProgressDialog(this);
		// Shown only by wifiConnect; since the handler dismisses it on every message, a search hit
		// arriving during a connect also closes it.
		m_pDialog.setMessage(getResources().getString(R.string.connectting));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCanceledOnTouchOutside(false);

		// 搜索到的wifi列表显示

		wifiList = new ArrayList<DeviceInfo>();
		wifiListAdapter = new WifiListAdapter(this, wifiList);
		lv_wifilist.setAdapter(wifiListAdapter);

		// 点击列表项连接对应打印机
		lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the IP comes from the tapped entry; the port is whatever is in the port
				// field, and unlike the connect button this path does not save the values.
				et_ip.setText(wifiList.get(position).ip);
				eIP = et_ip.getText().toString().trim();
				ePort = et_port.getText().toString().trim();
				wifiConnect(eIP, ePort);
			}

		});

		// 开启改模块初始 WiFi
		initWIFI();
	}

	// 初始化WIFi
	private void initWIFI() {
		// Runs last in onCreate, so saved or default values replace whatever the current printer
		// address put into the fields. An empty saved value falls back to the eIP or ePort
		// default.
		wifiSharePreference = new WifiSharePreference(this);
		String ip = wifiSharePreference.getIP();
		if (!"".equals(ip)) {
			et_ip.setText(ip);
		} else {
			et_ip.setText(eIP);
		}
		String port = wifiSharePreference.getPort();
		if (!"".equals(port)) {
			et_port.setText(port);
		} else {
			et_port.setText(ePort);
		}
		// The preference object is held only for the length of this call; saveWIFI follows the
		// same pattern.
		wifiSharePreference = null;
	}

	// 保存WIFi
	private void saveWIFI(String ip, String port) {
		wifiSharePreference = new WifiSharePreference(this);
		wifiSharePreference.setIP(ip);
		wifiSharePreference.setPort(port);
		wifiSharePreference = null;
	}

	// 监听事件
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 搜索wifi
		case R.id.btn_wifi_search:
			// Clearing before a new search means the list shows only devices reported by this
			// search.
			wifiList.clear();
			wifiListAdapter.notifyDataSetChanged();

			RemotePrinter.getWifiPrinterIP(searchTime, new WifiPrinterIPUtil.RefleshHandler() {

				public void deviceFound(DeviceInfo deviceInfo) {
					// Each hit is handed to mHandler as code 312 with the device in obj, so the
					// list and adapter are changed only inside handleMessage.
					Message msg = mHandler.obtainMessage();
					msg.obj = deviceInfo;
					msg.what = 312;
					mHandler.sendMessage(msg);
				}
			});

			break;

		
		case R.id.btn_connect:

			eIP = et_ip.getText().toString().trim();
			ePort = et_port.getText().toString().trim();

			// Saved before connecting, so the typed address is remembered even when the connection
			// fails.
			saveWIFI(eIP, ePort);
			wifiConnect(eIP, ePort);
			break;
		case R.id.btn_close_connect:

			// close() runs on the UI thread. Only the codes 313, 320 and 304 are re-sent through
			// mHandler; any other code is ignored and produces no toast.
			int ret = printerManager.close();
			switch (ret) {
				case 313:
					mHandler.sendEmptyMessage(313);
					break;
				case 320:
					mHandler.sendEmptyMessage(320);
					break;
				case 304:
					mHandler.sendEmptyMessage(304);
					break;
				default:
					break;
			}
			
			break;
		case R.id.btn_wifisetting:

			// Opens the system WiFi settings screen with request code 291.
			startActivityForResult(new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS), 291);
			break;
		default:
			break;
		}
	}

	private void wifiConnect(String ip, String port) {
		m_pDialog.show();
		printerManager.initRemotePrinter(VAR.TransType.TRANS_WIFI, ip + ":" + port);
		// 在后台线程连接打印机，结果码交给mHandler处理
		new Thread() {
			public void run() {
				// The int from connect() becomes msg.what, so only codes handled in handleMessage
				// change the buttons or show a toast; any code still dismisses the dialog.
				mHandler.sendEmptyMessage(printerManager.connect());
			}
		}.start();
	}

}
