/*
 * Lets the user discover nearby Bluetooth devices, pair with them, unpair bonded ones, and record
 * which bonded device is the bill-form printer and which is the BiaoQian printer. onCreate reads
 * both stored MACs through AppSystemConfigDao and fills the bonded list. It then builds the
 * search-result adapter and registers one receiver that adds discovery results, toggles the search
 * hint and reacts to finished bonds. Each list keeps a map list for its SimpleAdapter and a device
 * list in the same order, so a clicked position indexes both. Choosing a printer type goes through
 * configPairedPrinterType, which writes the MAC keys and then rebuilds the bonded list so the name
 * suffixes follow the new settings.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * 蓝牙匹配的Activity
 */
public class ConnectBluetoothActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Map keys shared by both SimpleAdapters; their order in the from array matches the icon, name
	 * and MAC view ids of activity_bluetooth_item.
	 */
	private String ICON = "ICON";
	private String PRINTERNAME = "PRINTERNAME";
	private String PRINTERMAC = "PRINTERMAC";

	private ListView lstViewSearchedPrinters;
	private ListView lstViewBoundedPrinters;
	private Button btnSearchBT;
	private Button btnClearLastConnect;
	private ImageButton imgBtnGoBack;
	private LinearLayout layoutSearchHint;
	private ProgressBar progressBarSearch;

	private SimpleAdapter btSearchedPrintersAdapter;
	private SimpleAdapter btBoundedPrintersAdapter;

	/**
	 * Searched entries: the maps back lstViewSearchedPrinters and the devices are appended in the
	 * same step, so index i of one list describes index i of the other; onItemClick relies on
	 * this.
	 */
	private List<Map<String, Object>> searchedBTPrinters;
	private List<BluetoothDevice> searchedBTDevicesList;

	/**
	 * Bonded entries, both replaced whenever getBoundedPrinters runs; onItemClick reads the map
	 * list and onItemLongClick the device list by the same position.
	 */
	private List<Map<String, Object>> boundedPrinters;
	private List<BluetoothDevice> boundedBTDeviceList;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Stays null when onCreate returns early without Bluetooth, which is how uninitBroadcast knows
	 * nothing was registered.
	 */
	private BroadcastReceiver cqBluetoothPrinterConnectReceiver;

	/**
	 * Index into the dialog's type array: 0 is the bill-form printer, 1 the BiaoQian printer, and
	 * -1 means nothing is chosen yet.
	 */
	private int selectedPrinterTypeIndex = 0;
	// 打印机单据的MAC
	private String printBillFormMac = "";

	/**
	 * Reads and writes the printer MAC keys, always under the current
	 * AppStaticInfo.getLoginedServerGuid() value.
	 */
	private AppSystemConfigDao appSystemDao;
	// 打印机标签的MAC
	private String printBiaoQianMac = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bluetooth_connect_setting);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the method stops here, so the DAO, views, lists and receiver stay
		// unset and there is no receiver to unregister later.
		if (bluetoothAdapter == null) {
			WellaNexDialog.showWarningDialog(ConnectBluetoothActivity.this,
					"当前设备没有发现蓝牙，蓝牙配置功能禁止使用");
			return;
		}
		appSystemDao = new AppSystemConfigDao(this);
		printBiaoQianMac = appSystemDao.readConfigValue(
				AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianPrinterMAC");
		printBillFormMac = appSystemDao.readConfigValue(
				AppStaticInfo.getLoginedServerGuid(), "PrintBillFormPrinterMAC");
		imgBtnGoBack = (ImageButton) findViewById(R.id.imgBtnGoBack);
		btnSearchBT = (Button) findViewById(R.id.btnSearchBluetooth);
		btnSearchBT.setOnClickListener(this);

		btnClearLastConnect = (Button) findViewById(R.id.btnClearLastConnect);
		btnClearLastConnect.setOnClickListener(this);
		imgBtnGoBack.setOnClickListener(new imgBtnGoBack_OnClickListener());
		layoutSearchHint = (LinearLayout) findViewById(R.id.layoutSearchHint);
		progressBarSearch = (ProgressBar) findViewById(R.id.progressBarSearch);

		searchedBTPrinters = new ArrayList<Map<String, Object>>();
		searchedBTDevicesList = new ArrayList<BluetoothDevice>();

		lstViewSearchedPrinters = (ListView) findViewById(R.id.listViewSearchedBT);
		lstViewBoundedPrinters = (ListView) findViewById(R.id.listViewBoundedBT);

		// Must run after appSystemDao and lstViewBoundedPrinters are assigned, since it reads
		// config through the DAO and attaches its adapter to that view; it also fills
		// boundedPrinters, which the empty check below reads.
		loadBoundBluetoothPrinter();

		btSearchedPrintersAdapter = new SimpleAdapter(this, searchedBTPrinters,
				R.layout.activity_bluetooth_item, new String[] { ICON,
						PRINTERNAME, PRINTERMAC }, new int[] {
						R.id.btListItemPrinterIcon, R.id.tvListItemPrinterName,
						R.id.tvListItemPrinterMac });
		lstViewSearchedPrinters.setAdapter(btSearchedPrintersAdapter);
		lstViewSearchedPrinters.setOnItemClickListener(this);

		// The placeholder text is only turned on here, when no bonded device exists at start.
		if (boundedPrinters.size() == 0) {
			findViewById(R.id.txtViewNoBoundedDevice)
					.setVisibility(View.VISIBLE);
		}

		// Registered last because ACTION_FOUND handling appends to the searched lists and calls
		// notifyDataSetChanged on btSearchedPrintersAdapter, so both must already exist.
		initCQBluetoothBroadcast();
	}

	private void uninitBroadcast() {
		if (cqBluetoothPrinterConnectReceiver != null) {
			unregisterReceiver(cqBluetoothPrinterConnectReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninitBroadcast();
	}

	/**
	 * 初始化蓝牙相关的广播
	 */
	private void initCQBluetoothBroadcast() {
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Discovery start and finish intents carry no device, so device is null for them;
				// the found and bond branches check for null before use.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (action.equals(BluetoothDevice.ACTION_FOUND)) {
					// 发现蓝牙
					if (device != null) {
						String mac = device.getAddress();
						String name = device.getName();
						// A discovered device may report no name; a fixed placeholder label is
						// shown instead.
						if (WellaNexStringUtils.isNullOrEmpty(name)) {
							name = "蓝牙设备";
						}
						Map<String, Object> item = new HashMap<String, Object>();
						// Every branch puts the same icon.
						if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {// 成像设备
							item.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
						} else if (device.getBluetoothClass()
								.getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {// 未分类设备
							item.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
						} else {
							item.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
						}
						// Only the first match adds a suffix, so if both keys held the same MAC
						// the BiaoQian label would win.
						if (WellaNexStringUtils.equals(printBiaoQianMac, mac)) {
							name += "(标签打印机)";
						} else if (WellaNexStringUtils.equals(printBillFormMac,
								mac)) {
							name += "(单据打印机)";
						}
						item.put(PRINTERNAME, name);
						item.put(PRINTERMAC, mac);
						// Device and map are appended together to keep both lists index-aligned
						// before the adapter redraws.
						searchedBTDevicesList.add(device);
						searchedBTPrinters.add(item);
						btSearchedPrintersAdapter.notifyDataSetChanged();
					}
				} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
					// 开始搜索
					progressBarSearch.setIndeterminate(true);
					layoutSearchHint.setVisibility(View.VISIBLE);
				} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
					// 结束搜索
					progressBarSearch.setIndeterminate(false);
					layoutSearchHint.setVisibility(View.GONE);
				} else if (WellaNexStringUtils.equals(action,
						BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					// 当绑定状态发生变化
					if (device != null) {
						// Only the BOND_BONDED state opens the type dialog; moves to BOND_BONDING
						// or back to BOND_NONE, as after a failed pairing, are ignored.
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							// 绑定完成，还需要跟用户确认是哪种打印机才弹出确认框
							configPairedPrinterType(device.getAddress());
						}
					}
				}
			}
		};
		// The filter lists exactly the four actions the receiver branches on.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(broadcastReceiver, intentFilter);
		this.cqBluetoothPrinterConnectReceiver = broadcastReceiver;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so no menu entries are supplied.
		return true;
	}

	/**
	 * Builds the rows for the bonded list and, as a side effect, replaces boundedBTDeviceList with
	 * a fresh list filled in the same loop order, keeping the two index-aligned. Returns an empty
	 * list when there is no adapter or no paired device.
	 */
	private List<Map<String, Object>> getBoundedPrinters() {
		boundedBTDeviceList = new ArrayList<BluetoothDevice>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter
					.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice bluetoothDevice : pairedDevices) {
					Map<String, Object> item = new HashMap<String, Object>();
					if (bluetoothDevice.getBluetoothClass()
							.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {// 成像设备
						item.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
					} else if (bluetoothDevice.getBluetoothClass()
							.getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {// 未分类设备
						item.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
					} else {
						item.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
					}
					String name = bluetoothDevice.getName();
					if (WellaNexStringUtils.equals(printBiaoQianMac,
							bluetoothDevice.getAddress())) {
						name += "(标签打印机)";
					} else if (WellaNexStringUtils.equals(printBillFormMac,
							bluetoothDevice.getAddress())) {
						name += "(单据打印机)";
					}
					item.put(PRINTERNAME, name);
					item.put(PRINTERMAC, bluetoothDevice.getAddress());
					list.add(item);
					boundedBTDeviceList.add(bluetoothDevice);
				}
			}
		}
		return list;
	}

	private class imgBtnGoBack_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reports RESULT_OK to the caller before closing, whether or not anything was changed.
			ConnectBluetoothActivity.this.setResult(Activity.RESULT_OK);
			ConnectBluetoothActivity.this.finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearchBluetooth:
			this.operateSearchBTCommand();
			break;
		// Writes an empty string to LastBluetoothMAC for the current server guid; nothing on this
		// screen reads that key.
		case R.id.btnClearLastConnect:// 清除保存的上次连接
			AppSystemConfigDao dao = new AppSystemConfigDao(this);
			dao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(),
					"LastBluetoothMAC", "");
			break;
		}
	}

	private void operateSearchBTCommand() {
		if (bluetoothAdapter == null) {
			WellaNexDialog.showWarningDialog(ConnectBluetoothActivity.this,
					"当前手持设备未发现蓝牙，不可进行搜索功能！");
		} else {
			// enable() only starts turning the radio on, so the state read right after may not be
			// STATE_ON yet; the user is then told to wait and search again rather than starting
			// discovery on an adapter that is still off.
			if (bluetoothAdapter.isEnabled() == false) {
				bluetoothAdapter.enable();
				if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
					// 当本地蓝牙没有正常打开时
					WellaNexDialog.showWarningDialog(ConnectBluetoothActivity.this,
							"正在打开蓝牙，请稍后再搜索！");
					return;
				}
			}
			// Old results are cleared and the adapter refreshed before discovery restarts, so rows
			// only come from the new scan; both lists are cleared together to stay aligned.
			searchedBTPrinters.clear();
			searchedBTDevicesList.clear();
			btSearchedPrintersAdapter.notifyDataSetChanged();
			// A running scan is cancelled first so startDiscovery begins a fresh one.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			bluetoothAdapter.startDiscovery();
			// The hint is shown right away; the receiver hides it again on
			// ACTION_DISCOVERY_FINISHED.
			layoutSearchHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 当配置配置打印机类型后，或取消配置后需要从新读取绑定的蓝牙设备
	 */
	private void loadBoundBluetoothPrinter() {
		// Re-reads both MAC keys so the name suffixes built by getBoundedPrinters reflect the
		// latest saved choice. It then sets a new adapter rather than notifying the old one, since
		// boundedPrinters now refers to a different list object.
		printBiaoQianMac = appSystemDao.readConfigValue(
				AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianPrinterMAC");
		printBillFormMac = appSystemDao.readConfigValue(
				AppStaticInfo.getLoginedServerGuid(), "PrintBillFormPrinterMAC");

		boundedPrinters = getBoundedPrinters();
		btBoundedPrintersAdapter = new SimpleAdapter(this, boundedPrinters,
				R.layout.activity_bluetooth_item, new String[] { ICON,
						PRINTERNAME, PRINTERMAC }, new int[] {
						R.id.btListItemPrinterIcon, R.id.tvListItemPrinterName,
						R.id.tvListItemPrinterMac });
		lstViewBoundedPrinters.setAdapter(btBoundedPrintersAdapter);
		lstViewBoundedPrinters.setOnItemClickListener(this);
		lstViewBoundedPrinters.setOnItemLongClickListener(this);
	}

	/**
	 * 当用户与某个蓝牙匹配好后，确认打印机的类型
	 * 
	 * @param pairedMac
	 */
	private void configPairedPrinterType(final String pairedMac) {
		// 读取用户以配置的标签打印机或单据打印机
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		selectedPrinterTypeIndex = 0;
		printBiaoQianMac = appSystemDao.readConfigValue(
				AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianPrinterMAC");
		printBillFormMac = appSystemDao.readConfigValue(
				AppStaticInfo.getLoginedServerGuid(), "PrintBillFormPrinterMAC");
		// Preselects the dialog item for the MAC's current role. For example, a MAC stored under
		// PrintBiaoQianPrinterMAC gives 1, so the second item is checked, while a MAC under
		// neither key gives -1, which leaves no item checked.
		if (WellaNexStringUtils.equals(printBiaoQianMac, pairedMac)) {
			selectedPrinterTypeIndex = 1;
		} else if (WellaNexStringUtils.equals(printBillFormMac, pairedMac)) {
			selectedPrinterTypeIndex = 0;
		} else {
			selectedPrinterTypeIndex = -1;
		}
		final String[] arrayPrinterType = { "单据打印机", "标签打印机" };
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("请配置打印机类型")
				.setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(
						arrayPrinterType,
						selectedPrinterTypeIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Each tap overwrites the field, so confirm uses the last item
								// tapped.
								selectedPrinterTypeIndex = which;
							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With nothing tapped and no stored role the field is still -1, so
								// a warning is shown and nothing is written.
								if (selectedPrinterTypeIndex == -1) {
									WellaNexDialog
											.showWarningDialog(
													ConnectBluetoothActivity.this,
													"请选择打印机类型！");
								} else {
									// Keeps a MAC under one role only. If the device is the stored
									// bill-form printer and the user picks index 1, the bill-form
									// key is first cleared and then the BiaoQian key is set to
									// pairedMac; the else branch mirrors this for index 0.
									if (selectedPrinterTypeIndex == 1) {
										// 选择的是标签打印机，要确认单据打印机中是否已配置
										String billFormMac = appSystemDao
												.readConfigValue(
														AppStaticInfo
																.getLoginedServerGuid(),
														"PrintBillFormPrinterMAC");
										if (WellaNexStringUtils.equals(
												billFormMac, pairedMac)) {
											appSystemDao.writeConfigValue(
													AppStaticInfo
															.getLoginedServerGuid(),
													"PrintBillFormPrinterMAC",
													"");
										}
										appSystemDao.writeConfigValue(
												AppStaticInfo
														.getLoginedServerGuid(),
												"PrintBiaoQianPrinterMAC",
												pairedMac);
									} else {
										// 选择的是单据打印机，要确认标签打印机中是否已配置
										String biaoQianMac = appSystemDao
												.readConfigValue(
														AppStaticInfo
																.getLoginedServerGuid(),
														"PrintBiaoQianPrinterMAC");
										if (WellaNexStringUtils.equals(
												biaoQianMac, pairedMac)) {
											appSystemDao.writeConfigValue(
													AppStaticInfo
															.getLoginedServerGuid(),
													"PrintBiaoQianPrinterMAC",
													"");
										}
										appSystemDao.writeConfigValue(
												AppStaticInfo
														.getLoginedServerGuid(),
												"PrintBillFormPrinterMAC",
												pairedMac);
									}
									// Rebuilds the bonded list from the keys just written so the
									// new suffixes appear.
									loadBoundBluetoothPrinter();
								}
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both lists share this listener, so the view id decides the branch.
		if (parent.getId() == R.id.listViewBoundedBT) {
			String mac = (String) (boundedPrinters.get(position).get(PRINTERMAC));
			this.configPairedPrinterType(mac);
		} else if (parent.getId() == R.id.listViewSearchedBT) {
			// Discovery is stopped before bonding because an ongoing scan competes with the
			// pairing connection.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			BluetoothDevice device = searchedBTDevicesList.get(position);
			// A device still in BOND_BONDING matches neither branch, so the click does nothing.
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				//匹配并不是一定会成功的，匹配结果通过广播BluetoothDevice.ACTION_BOND_STATE_CHANGED通知
				try {
					// Called by reflection; any lookup or invocation error is printed and shown in
					// an error dialog, and the type dialog does not open.
					Method createBondMethod = BluetoothDevice.class
							.getMethod("createBond");
					createBondMethod.invoke(device);
				} catch (Exception e) {
					e.printStackTrace();
					WellaNexDialog.showErrorDialog(ConnectBluetoothActivity.this,
							e);
				}
			} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				//已匹配，直接在此处进行确认
				String mac = device.getAddress();
				this.configPairedPrinterType(mac);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only the bonded list offers unpairing; returning false for the other list leaves the
		// long click unconsumed.
		if (parent.getId() == R.id.listViewBoundedBT) {
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			// position is final so the dialog's listener can use it; it indexes
			// boundedBTDeviceList and boundedPrinters alike.
			final BluetoothDevice bluetoothDevice = boundedBTDeviceList.get(position);
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			dialog.setTitle("删除");
			dialog.setMessage("是否真的要取消匹配当前蓝牙设备？");
			// The action that unpairs is attached to BUTTON_NEGATIVE and the one that does nothing
			// to BUTTON_POSITIVE; changing the labels must keep that pairing.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Method removeBondMethod = bluetoothDevice.getClass()
										.getMethod("removeBond");
								// Both rows are removed at the same position only after removeBond
								// was invoked without throwing, keeping the lists aligned; the
								// stored printer MAC keys are left as they are.
								removeBondMethod.invoke(bluetoothDevice);
								boundedPrinters.remove(position);
								boundedBTDeviceList.remove(position);
								btBoundedPrintersAdapter
										.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								WellaNexDialog.showErrorDialog(
										ConnectBluetoothActivity.this, e);
							}
						}
					});
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.show();
			return true;
		}
		return false;
	}
}
