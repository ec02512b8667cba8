/*
 * Lists a logged-in server's bills in two side-by-side lists, one showing a fixed column and one
 * scrolling horizontally, kept aligned vertically and horizontally. Bills can be filtered by bill
 * number and upload status, loaded page by page, uploaded, printed as forms or labels, and marked
 * void. Database queries and print jobs run on worker threads, which report back through
 * BillManageActivityHandler on the UI thread using integer message codes. The paging fields
 * (pageIndex, totalNumber, perPageBillList, searchBillNo, searchUploadStatus) are written by
 * searchBillInfo's worker or by loadMoreData and read when the lists are rebuilt. Both adapters
 * always receive the same BillInfo objects in the same order.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexHorizontalScrollView;
import com.wellanex.framework.common.WellaNexListView;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.SystemConfigDao;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.utils.BluetoothPrintUtils;
import com.fennovan.wuliuapp.utils.WifiPrintUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BillManageActivity extends Activity implements OnScrollListener, OnClickListener {
	/**
	 * Equals 458752, so it cannot collide with the 50000–50010 codes the handler also checks.
	 */
	private static int SEARCH_BILLINFO_COMPLETE_MESSAGE_CODE = 65536 * 7;
	
	/**
	 * Scrolling list of bill columns; the static list below holds the fixed column, and each is
	 * told about the other in onCreate.
	 */
	private WellaNexListView lstViewBillInfo;
	private WellaNexListView lstViewStaticBillInfo;
	private Handler loadMoreDataHandler;
	private View loadMoreDataView;
	private View loadFixedMoreDataView;
	private Button btnLoadMore;
	private Button btnRefresh;
	private ProgressBar prgbarHint;
	/**
	 * Both adapters are filled with the same BillInfo instances, so a check mark set through
	 * either list is seen when the commands scan loadBillInfoAdapter.
	 */
	private LoadBillInfoAdapter loadBillInfoAdapter;
	private LoadBillInfoAdapter loadFixedBillInfoAdapter;
	private RadioGroup radGroupUploadStatus;
	private EditText edtSearchBill;
	private Button btnSearchBill;
	private Button btnUploadData;
	private Button btnPrint;
	private Button btnPrintBiaoQian;
	
	ProgressDialog prgDialogUpload;
	private ProgressDialog prgDialogSearchBill;
	private ProgressDialog prgDialogPrint;
	BillInfoDao billDao;
	/**
	 * Latest page returned by the DAO, written by the search worker thread or by loadMoreData and
	 * copied into both adapters afterwards.
	 */
	private List<BillInfo> perPageBillList;
	private WellaNexHorizontalScrollView scrollViewTitle;
	private WellaNexHorizontalScrollView scrollViewItem;
	
	public int lastClickId;
	public long lastClickTime;
	
	/**
	 * Page size; the DAO is asked for this many rows per page, and the load-more button shows only
	 * when totalNumber exceeds it.
	 */
	private int perLoadItemSize = 15;
	/**
	 * One-based page number; reset to 1 by each new search and incremented by loadMoreData.
	 */
	private int pageIndex = 1;
	/**
	 * Count of bills matching the current filter, used to decide whether more pages remain.
	 */
	private int totalNumber = 0;
	private String searchBillNo = "";
	/**
	 * 0, 1 or 2 for the three upload-status buttons, or -1 when none is checked; the value is
	 * passed to the DAO unchanged.
	 */
	private int searchUploadStatus = -1;
	BillManageActivityHandler billManageActivityHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill_manage);
		
		lstViewBillInfo = (WellaNexListView)this.findViewById(R.id.lstViewBillInfo);
		lstViewStaticBillInfo = (WellaNexListView)this.findViewById(R.id.lstViewStaticBillInfo);
		// The link is set in both directions so that either list can drive the other.
		lstViewBillInfo.setAnotherView(lstViewStaticBillInfo);
		lstViewStaticBillInfo.setAnotherView(lstViewBillInfo);
		
		this.billManageActivityHandler = new BillManageActivityHandler(this);

		this.prgDialogSearchBill = new ProgressDialog(this);
		// Footers are inflated without a parent because they are attached through addFooterView
		// below.
		loadMoreDataView = this.getLayoutInflater().inflate(R.layout.loadmorebillinfo, null); 
		loadFixedMoreDataView = this.getLayoutInflater().inflate(R.layout.fixed_listview_col_loadmore, null);
		loadMoreDataHandler = new Handler();
		billDao = new BillInfoDao(this);

		// The load-more button lives in the fixed list's footer and stays hidden until
		// buildListItemAdapter finds more than one page of results.
		btnLoadMore = (Button)loadFixedMoreDataView.findViewById(R.id.btnLoadMoreData);
		btnLoadMore.setVisibility(View.GONE);
		btnUploadData = (Button)this.findViewById(R.id.btnUploadData);
		btnPrint = (Button)this.findViewById(R.id.btnPrint);
		btnPrint.setOnClickListener(new btnPrint_OnClickListener());
		
		btnPrintBiaoQian = (Button)this.findViewById(R.id.btnPrintBiaoQian);
		btnPrintBiaoQian.setOnClickListener(new btnPrintBiaoQian_OnClickListener());
		
		ImageButton imgbtnGoback = (ImageButton)this.findViewById(R.id.imgBtnGoBack);
		imgbtnGoback.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				BillManageActivity.this.finish();
			}
		});
		
		edtSearchBill = (EditText)this.findViewById(R.id.edtSearchBill);
		btnSearchBill = (Button)this.findViewById(R.id.btnSearchBill);
		btnSearchBill.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				BillManageActivity.this.searchBillInfo();
			}
		});
		prgbarHint = (ProgressBar)loadFixedMoreDataView.findViewById(R.id.prgbarHint);
		btnRefresh = (Button)this.findViewById(R.id.btnRefresh);
		
		// Footers are added before setAdapter, as older ListView versions require.
		this.lstViewStaticBillInfo.addFooterView(loadFixedMoreDataView);
		this.lstViewBillInfo.addFooterView(loadMoreDataView);
		this.lstViewStaticBillInfo.setVerticalScrollBarEnabled(false);
		
		loadBillInfoAdapter = new LoadBillInfoAdapter(this, false);
		loadFixedBillInfoAdapter = new LoadBillInfoAdapter(this, true);
		this.lstViewBillInfo.setAdapter(loadBillInfoAdapter);
		this.lstViewStaticBillInfo.setAdapter(loadFixedBillInfoAdapter);
		
		//两个ListView同时滑动
		this.setListViewOnTouchAndScrollListener(lstViewStaticBillInfo, lstViewBillInfo);
		//scrollViewTitle和scrollViewItem视图设置水平同步滑动
		scrollViewTitle = (WellaNexHorizontalScrollView)this.findViewById(R.id.horizontalScrollViewTitle);
		scrollViewTitle.setHorizontalScrollBarEnabled(false);//去除滑动条
		scrollViewItem = (WellaNexHorizontalScrollView)this.findViewById(R.id.horizontalScrollViewItem);
		// Horizontal syncing is wired both ways, so scrolling either the title row or the item
		// area moves the other.
		scrollViewItem.setAnotherView(scrollViewTitle, null);
		scrollViewTitle.setAnotherView(scrollViewItem, null);
		// Deferred so the search runs after onCreate returns; radGroupUploadStatus, which
		// searchBillInfo reads, is assigned only further down.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				BillManageActivity.this.searchBillInfo();
			}
		}, 200);

		radGroupUploadStatus = (RadioGroup)this.findViewById(R.id.radGroupUploadStatus);
		
		btnRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					BillManageActivity.this.searchBillInfo();
				} catch(Exception ex) {
					ex.printStackTrace();
					WellaNexDialog.showErrorDialog(BillManageActivity.this, ex);
				}
			}
		});
		
		// Hides the button behind a progress bar, then after 2000 ms fetches the next page on the
		// UI thread, because loadMoreDataHandler was created there, and refreshes both lists.
		btnLoadMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				prgbarHint.setVisibility(View.VISIBLE);
				btnLoadMore.setVisibility(View.GONE);
                loadMoreDataHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreData();
                            
                            btnLoadMore.setVisibility(View.VISIBLE);
                            prgbarHint.setVisibility(View.GONE);
                            loadBillInfoAdapter.notifyDataSetChanged();

                            loadFixedBillInfoAdapter.notifyDataSetChanged();
                        }

                    }, 2 * 1000);
			}
		});
		btnUploadData.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				BillManageActivity.this.operateUploadDataCommand();
			}
		});
		// Changing the status filter always restarts the search from page 1.
		radGroupUploadStatus.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try {
					BillManageActivity.this.searchBillInfo();
				} catch (Exception e) {
					e.printStackTrace();
					WellaNexDialog.showErrorDialog(BillManageActivity.this, e);
				}
			}
		});
		
		Button btnZuoFei = (Button)this.findViewById(R.id.btnZuoFei);
		// The activity itself handles this click; see onClick, which dispatches on the view id.
		btnZuoFei.setOnClickListener(this);
	}
	
	/**
	 * Starts a fresh query: it records the filter, resets paging, and runs the count and
	 * first-page queries on a worker thread. The handler's SEARCH_BILLINFO_COMPLETE branch then
	 * clears both adapters, refills them and closes this dialog.
	 */
	private void searchBillInfo() {
		prgDialogSearchBill.setTitle("查询");
		prgDialogSearchBill.setMessage("正在查询数据，请稍等......");
		prgDialogSearchBill.show();
		
		int index = radGroupUploadStatus.getCheckedRadioButtonId();
		// This local shadows the field; the field is set from it just below, and the worker thread
		// reads the field.
		int searchUploadStatus = -1;
		if(index == R.id.radbtnUnUpload) {
			searchUploadStatus = 0;
		} else if(index == R.id.radbtnUploadSuccess) {
			searchUploadStatus = 1;
		} else if(index == R.id.radbtnUploadError){
			searchUploadStatus = 2;
		}
		this.searchUploadStatus = searchUploadStatus;
		searchBillNo =  edtSearchBill.getText().toString().trim();
		// 新的查询从第一页开始；最后一页加载后移除的“加载更多”重新加上
		pageIndex = 1;
		// A footer count of 0 means loadMoreData removed both footers after the last page; both
		// lists gain and lose their footers together, so checking one is enough.
		if(this.lstViewBillInfo.getFooterViewsCount() == 0) {
			this.lstViewBillInfo.addFooterView(loadMoreDataView);
			this.lstViewStaticBillInfo.addFooterView(loadFixedMoreDataView);
		}
		new Thread(new Runnable() {
			public void run() {
				totalNumber = billDao.selectBillNumber(AppStaticInfo.getLoginedServerGuid(), searchBillNo, BillManageActivity.this.searchUploadStatus);
				perPageBillList
					= billDao.selectBillInfo(AppStaticInfo.getLoginedServerGuid(),searchBillNo, BillManageActivity.this.searchUploadStatus,
						pageIndex, perLoadItemSize
						);
				// The message carries no data; the handler reads the results from totalNumber and
				// perPageBillList, which this thread has just written.
				Message msg = new Message();
				msg.what = SEARCH_BILLINFO_COMPLETE_MESSAGE_CODE;
				msg.obj = "";
				billManageActivityHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Queries not-yet-uploaded bills on the UI thread and, if any exist, shows a determinate
	 * dialog sized to their count before handing them to UploadBillInfoRunnable on a new thread.
	 * The handler's 50000 branch sets this dialog's progress, and its 50001 branch reports totals
	 * and re-runs the search.
	 */
	private void operateUploadDataCommand() {
		List<BillInfo> unUploadBillList = billDao.selectUnUploadBillInfo(AppStaticInfo.getLoginedServerGuid());
		if(unUploadBillList.size() == 0) {
			WellaNexDialog.showHintDialog(this, "当前未查找到需要进行上传的数据！");
		} else {
			String url = AppStaticInfo.getLoginedServerURL();
			this.prgDialogUpload = new ProgressDialog(this);
			this.prgDialogUpload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.prgDialogUpload.setTitle("提示");
			this.prgDialogUpload.setMessage("正在上传数据，请稍等……");
			this.prgDialogUpload.setIndeterminate(false);
			this.prgDialogUpload.setProgress(0);
			this.prgDialogUpload.setMax(unUploadBillList.size());
			this.prgDialogUpload.setCancelable(false);
			this.prgDialogUpload.show();
			
			new Thread(
					new UploadBillInfoRunnable(BillManageActivity.this, unUploadBillList, url)
					).start();
		}
	}
	
	/**
	 * Prints every checked bill as a form over Wi-Fi or Bluetooth, depending on the IsUseWifi
	 * setting. Bills at the print limit or already void are skipped and listed in one summary at
	 * the end. Progress advances once per selected bill, whether it was printed, skipped or
	 * failed.
	 */
	private void operatePrintCommand() {
		final List<BillInfo> selectedBillInfoList = new ArrayList<BillInfo>();
		// The bills are scanned from the scrollable adapter; the fixed adapter holds the same
		// objects, so the check state is identical.
		for(BillInfo bill : loadBillInfoAdapter.getBillInfoList()) {
			if(bill.getIsChecked()) {
				selectedBillInfoList.add(bill);
			}
		}
		if(selectedBillInfoList.size() == 0) {
			WellaNexDialog.showWarningDialog(this, "请选择需要打印的信息！");
		} else {
			AppSystemConfigDao appSystemConfigDao = new AppSystemConfigDao(this);
			// A missing setting defaults to 1, so Wi-Fi is the default mode.
			boolean isUseWifi = appSystemConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsUseWifi", 1) == 1;
			// The Bluetooth connection state matters only in Bluetooth mode.
			if(!isUseWifi && !MainActivity.getIsBluetoothConnected()) {
				WellaNexDialog.showWarningDialog(this, "未检测到与蓝牙打印机连接，请先进行连接操作！");
				return;
			}
			
			// A limit of 0 or less disables the count check in the loop below, leaving only the
			// void check.
			final int printNumberLimit = new SystemConfigDao(this).getPrintNumberLimit(AppStaticInfo.getLoginedServerGuid());
			AppSystemConfigDao systemConfigDao = new AppSystemConfigDao(this);
			final String printBillFormMAC = systemConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormPrinterMAC");
			final String printBillFormWifiIP = systemConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormWIFIPrinterIP");
			
			if(isUseWifi) {
				if(WellaNexStringUtils.isNullOrEmpty(printBillFormWifiIP)) {
					// Posted through the handler, so the configuration hint is shown after this
					// click has been handled.
					this.billManageActivityHandler.sendEmptyMessage(50003);
					return;
				} 
			} else {
				if(WellaNexStringUtils.isNullOrEmpty(printBillFormMAC)) {
					this.billManageActivityHandler.sendEmptyMessage(50003);
					return;
				}
			}
			// Copies printed per bill, 2 if the setting is absent.
			final int printBillFormNumber = systemConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormNumber", 2);
			prgDialogPrint = new ProgressDialog(this);
			prgDialogPrint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			prgDialogPrint.setTitle("提示");
			prgDialogPrint.setMessage("正在打印数据，请稍等……");
			prgDialogPrint.setIndeterminate(false);
			prgDialogPrint.setProgress(0);
			prgDialogPrint.setMax(selectedBillInfoList.size());
			prgDialogPrint.setCancelable(false);
			prgDialogPrint.show();
			
			// Copied into a final local so the anonymous Runnable below can read it.
			final boolean useWifi = isUseWifi;
			new Thread(new Runnable() {
				public void run() {
					try {
						int indexPosition = 0;
						// Bill numbers are appended to this text, one per line, for each bill that
						// is skipped.
						String cannotPrintMsg = "以下单据已经超过限定打印次数：" + printNumberLimit + "次，或者已作废："; 
						boolean hasCannotPrintBill = false;
						for(BillInfo bill : selectedBillInfoList) {
							try {
								// Example: with a limit of 3, a bill printed 3 times is skipped
								// while one printed twice is sent; a limit of 0 skips only bills
								// whose IsValid is 1, the value the void command writes.
								if((printNumberLimit > 0 && bill.getPrintNumber() >= printNumberLimit) || bill.getIsValid() == 1) {
									hasCannotPrintBill = true;
									cannotPrintMsg = cannotPrintMsg + "\r\n" + bill.getFullBillNo();
								} else {
									String printResult = "";
									if(useWifi) {
										WifiPrintUtils wifiPrintUtils = new WifiPrintUtils();
										printResult = wifiPrintUtils.printBillForm(
												BillManageActivity.this, 
												printBillFormWifiIP, 
												bill, 
												printBillFormNumber
												);
									} else {
										BluetoothPrintUtils bluetoothPrintUtils = new BluetoothPrintUtils();
										printResult
											= bluetoothPrintUtils.printBillForm(
													BillManageActivity.this, 
													printBillFormMAC,
													bill, 
													printBillFormNumber
													);
									}
									WellaNexFileLoger.log("IsUseWifi=" + useWifi + "; PrintResult=" + printResult);
									//printResult为空表示打印成功
									if(!WellaNexStringUtils.isNullOrEmpty(printResult)) {
										Message msg = new Message();
										msg.what = 50004;
										msg.obj = printResult;
										billManageActivityHandler.sendMessage(msg);
									} else {
										//打印成功，列表中的单据同步打印次数，供下次限次检查
										billDao.updateBillPrintNumber(bill.getGuid());
										bill.setPrintNumber(bill.getPrintNumber() + 1);
									}
								}
							} catch(Exception e) {
								// A failure on one bill is logged and does not stop the loop; the
								// progress still advances below.
								WellaNexFileLoger.log("PrintError", e);
							}

							// Progress counts every selected bill, so the bar reaches the dialog's
							// maximum when the loop ends.
							indexPosition = indexPosition + 1;
							
							Message msg = new Message();
							msg.what = 50002;
							msg.obj = indexPosition;
							billManageActivityHandler.sendMessage(msg);
						}
						
						// The skipped-bill summary is posted only if at least one bill was
						// skipped.
						if(hasCannotPrintBill) {
							Message msg = new Message();
							msg.what = 50010;
							msg.obj = cannotPrintMsg;
							billManageActivityHandler.sendMessage(msg);
						}
						// The dialog is closed on both the normal and the exception path.
						prgDialogPrint.cancel();
					} catch(Exception pe) {
						prgDialogPrint.cancel();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Routes the print-form button to operatePrintCommand.
	 */
	private class btnPrint_OnClickListener implements OnClickListener {
		public void onClick(View view) {
			BillManageActivity.this.operatePrintCommand();
		}}
	
	/**
	 * Prints labels for exactly one checked bill. After checking the printer configuration, it
	 * asks for a copy count that defaults to the bill's goods number and may not exceed it. Unlike
	 * form printing, this path checks neither the print limit nor void status and does not update
	 * the print count.
	 */
	private void operatePrintBiaoQianCommand() {
		final List<BillInfo> selectedBillInfoList = new ArrayList<BillInfo>();
		for(BillInfo bill : loadBillInfoAdapter.getBillInfoList()) {
			if(bill.getIsChecked()) {
				selectedBillInfoList.add(bill);
			}
		}
		if(selectedBillInfoList.size() == 0) {
			WellaNexDialog.showWarningDialog(this, "请选择需要打印的信息！");
		} else if(selectedBillInfoList.size() > 1) {
			WellaNexDialog.showWarningDialog(this, "打印标签只可一次选择一个！");
		} else {
			AppSystemConfigDao appSystemConfigDao = new AppSystemConfigDao(this);
			final boolean useWifi = appSystemConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsUseWifi", 1) == 1;
			// The Bluetooth connection is checked only when Wi-Fi is off.
			if(!useWifi && !MainActivity.getIsBluetoothConnected()) {
				WellaNexDialog.showWarningDialog(this, "未检测到与蓝牙打印机连接，请先进行连接操作！");
				return;
			}
			AppSystemConfigDao systemConfigDao = new AppSystemConfigDao(this);
			final String printBiaoQianMAC = systemConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianPrinterMAC");
			final String printBiaoQianWifiIP = systemConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianWIFIPrinterIP");
			if(useWifi) {
				if(WellaNexStringUtils.isNullOrEmpty(printBiaoQianWifiIP)) {
					this.billManageActivityHandler.sendEmptyMessage(50003);
					return;
				}
			} else {
				if(WellaNexStringUtils.isNullOrEmpty(printBiaoQianMAC)) {
					this.billManageActivityHandler.sendEmptyMessage(50003);
					return;
				}
			}
			
			// Exactly one bill is selected at this point, so the first entry is that bill.
			final BillInfo firstBillInfo = selectedBillInfoList.get(0);
			final EditText edtPrintNumber = new EditText(this);
		     edtPrintNumber.setText(String.valueOf(firstBillInfo.getGoodsNumber()));
		     AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle("打印标签份数").setIcon(
		             android.R.drawable.ic_dialog_info).setView(
		             edtPrintNumber).setNegativeButton("取消", null);
		     builder.setPositiveButton("确定",
			     new DialogInterface.OnClickListener() {
			     
			     public void onClick(DialogInterface dialog, int which) {
			         String value = edtPrintNumber.getText().toString();
			         // On invalid input the dialog has already closed, so the user must start the
			         // label command again.
			         if(!WellaNexStringUtils.isInteger(value)) {
			        	 WellaNexDialog.showWarningDialog(BillManageActivity.this, "请正确输入份数！");
			         	return;
			         } 
			         // The fallback to the goods number applies only if parsing fails after
			         // isInteger has accepted the text.
			         final int printNumber = WellaNexStringUtils.tryParseInteger(value, 
			        		 firstBillInfo.getGoodsNumber());
			         // Only an upper bound is checked; for example, with a goods number of 5, an
			         // entry of 6 is rejected and 5 is accepted.
			         if(printNumber > firstBillInfo.getGoodsNumber()) {
			        	 WellaNexDialog.showWarningDialog(BillManageActivity.this, "打印份数不可大于件数！");
			        	 return;
			         }
			         prgDialogPrint = new ProgressDialog(BillManageActivity.this);
			 	  	     prgDialogPrint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			 	 		prgDialogPrint.setTitle("提示");
			 	 		prgDialogPrint.setMessage("正在打印标签，请稍等……");
			 	 	     prgDialogPrint.setIndeterminate(false);
			 	 		prgDialogPrint.setProgress(0);
			 	 		// The maximum is 1 here because only one bill can be selected.
			 	 		prgDialogPrint.setMax(selectedBillInfoList.size());
			 	 		prgDialogPrint.setCancelable(false);
			 	 		prgDialogPrint.show(); 
			 	 		new Thread(new Runnable() {
			 					@Override
			 					public void run() {
			 						try {
			 							int indexPosition = 0;
			 							// The loop runs once; a non-empty printResult is reported
			 							// as an error through code 50004, the same as for forms.
			 							for(BillInfo bill : selectedBillInfoList) {
			 								try {
			 									String printResult = "";
			 									if(useWifi) {
			 										WifiPrintUtils wifiPrintUtils = new WifiPrintUtils();
			 										printResult
			 											= wifiPrintUtils.printBiaoQian(
			 													BillManageActivity.this, 
			 													printBiaoQianWifiIP, 
			 													bill, 
			 													printNumber);
			 									} else {
			 										BluetoothPrintUtils bluetoothPrintUtils = new BluetoothPrintUtils();
								 					printResult
								 						= bluetoothPrintUtils.printBiaoQian(
								 								BillManageActivity.this, 
								 								printBiaoQianMAC, 
								 								bill, 
								 								printNumber);
			 									}
							 					///printResult为空表示打印成功
							 					if(!WellaNexStringUtils.isNullOrEmpty(printResult)) {
							 						Message msg = new Message();
							 						msg.what = 50004;
							 						msg.obj = printResult;
							 						billManageActivityHandler.sendMessage(msg);
							 					}
			 								} catch(Exception e) {
			 									WellaNexFileLoger.log("PrintError", e);
			 								}

						 					indexPosition = indexPosition + 1;
						 					Message msg = new Message();
						 					msg.what = 50002;
						 					msg.obj = indexPosition;
						 					billManageActivityHandler.sendMessage(msg);
			 							}
			 							// The dialog is closed after the single label job, whether
			 							// it succeeded or threw.
			 							prgDialogPrint.cancel();
			 						} catch(Exception pe) {
			 							prgDialogPrint.cancel();
			 						}
			 					}
			 				}).start();
			         }
			     });
			builder.show(); 
		}
	}
	
	/**
	 * Routes the label button to operatePrintBiaoQianCommand.
	 */
	private class btnPrintBiaoQian_OnClickListener implements OnClickListener {
		public void onClick(View view) {
			BillManageActivity.this.operatePrintBiaoQianCommand();
		}}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}
	
	/**
	 * Copies at most perLoadItemSize rows of the first page into both adapters and decides whether
	 * the load-more button is needed. It is called only from the handler, after both lists have
	 * been cleared. Example: totalNumber 40 shows the button, while 15 or fewer hides it.
	 */
	private void buildListItemAdapter() {
		if(perPageBillList != null) {
			int loadSize = Math.min(perLoadItemSize, perPageBillList.size());
			for(int index = 0; index < loadSize; index++) {
				loadBillInfoAdapter.getBillInfoList().add(perPageBillList.get(index));
				loadFixedBillInfoAdapter.getBillInfoList().add(perPageBillList.get(index));
			}
			if(totalNumber <= perLoadItemSize) {
				this.btnLoadMore.setVisibility(View.GONE);
			} else {
				this.btnLoadMore.setVisibility(View.VISIBLE);
			}
			loadBillInfoAdapter.notifyDataSetChanged();
			loadFixedBillInfoAdapter.notifyDataSetChanged();
		}
	}
	
	 /**
	  * These activity-level callbacks are empty; the lists use the listeners installed by
	  * setListViewOnTouchAndScrollListener.
	  */
	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem,
	             int visibleItemCount, int totalItemCount) {	}
	 
	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {	}
	 
	 /**
		 * 设置两个同步ListView同时滑动
		 */
		public void setListViewOnTouchAndScrollListener(final ListView listView1, final ListView listView2){
			// Each list's listener reads its own first visible child and moves both lists to
			// match, so whichever list the user drags becomes the reference.
			listView2.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						// getChildAt(0) is the first visible row, and its top is negative when
						// that row is partly scrolled off.
						View subView = view.getChildAt(0);
						View firstView = listView1.getChildAt(0);
						if (subView != null && listView1 != null && firstView != null) {
							int top = subView.getTop();
							int top2 = firstView.getTop();
							int position = view.getFirstVisiblePosition();
							// When a scroll starts or stops, any difference in offset is
							// corrected, so the lists come to rest exactly aligned.
							if (top != top2) {
								listView1.setSelectionFromTop(position,top);
								listView2.setSelectionFromTop(position,top);
							}
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					// During scrolling, small drifts are tolerated and only larger ones trigger a
					// realignment.
					View subView = view.getChildAt(0);
					if (subView != null && listView1 != null) {
						int top = subView.getTop();
						View firstView = listView1.getChildAt(0);
						if (firstView != null) {
							int top2 = firstView.getTop();
							// 偏差超过7像素时同步另一个列表
							if (top2 - 7 >= top || top >= top2 + 7) {
								listView1.setSelectionFromTop(firstVisibleItem,top);
								listView2.setSelectionFromTop(firstVisibleItem,top);
							}
						}
					}
				}
			});
			
			// Mirror of the listener above, with listView1 as the list being scrolled.
			listView1.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						View subView = view.getChildAt(0);
						View firstView = listView2.getChildAt(0);
						if (subView != null && listView2 != null && firstView != null) {
							int top = subView.getTop();
							int top2 = firstView.getTop();
							int position = view.getFirstVisiblePosition();
							if (top != top2) {
								listView1.setSelectionFromTop(position,top);
								listView2.setSelectionFromTop(position,top);
							}
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					View subView = view.getChildAt(0);
					if (subView != null && listView2 != null) {
						int top = subView.getTop();
						View firstView = listView2.getChildAt(0);
						if (firstView != null) {
							int top2 = firstView.getTop();
							// 偏差超过7像素时同步另一个列表
							if (top2 - 7 >= top || top >= top2 + 7) {
								listView1.setSelectionFromTop(firstVisibleItem,top);
								listView2.setSelectionFromTop(firstVisibleItem,top);
							}
						}
					}
				}
			});
		}
		
		/**
		 * Fetches the next page synchronously on the calling thread, the UI thread here, and
		 * appends it to both adapters. It compares the rows already shown plus one page against
		 * totalNumber: with 40 bills and 15 shown, 30 < 40, so 15 rows are added; with 30 shown,
		 * 45 ≥ 40, so the remaining 10 are added, both footers are removed and a toast is shown.
		 * searchBillInfo restores the footers.
		 */
		private void loadMoreData() {
			pageIndex = pageIndex + 1;
			// Rows already shown, taken before anything is appended.
			int count = loadBillInfoAdapter.getCount();
			int maxSize = totalNumber;
			perPageBillList
				= billDao.selectBillInfo(
					AppStaticInfo.getLoginedServerGuid(), 
					this.searchBillNo,
					this.searchUploadStatus,
					pageIndex, 
					this.perLoadItemSize);
			
			if (perLoadItemSize + count < maxSize) {
			    for(int index = 0; index < this.perLoadItemSize; index++) {
			        loadBillInfoAdapter.getBillInfoList().add(perPageBillList.get(index));
			        loadFixedBillInfoAdapter.getBillInfoList().add(perPageBillList.get(index));
			    }
			} else {
			    for(int index = 0; index < perPageBillList.size(); index++) {
			        loadBillInfoAdapter.getBillInfoList().add(perPageBillList.get(index));
			        loadFixedBillInfoAdapter.getBillInfoList().add(perPageBillList.get(index));
			    }
			    this.lstViewBillInfo.removeFooterView(loadMoreDataView);
	    		this.lstViewStaticBillInfo.removeFooterView(loadFixedMoreDataView);
			    Toast.makeText(this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Only the void button is registered with this listener; other ids fall through to an
		 * empty default branch.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnZuoFei:{
				this.operateZuoFeiCommand();
			}break;
			default: {
				
			}
			}
		}

		/**
		 * Asks for confirmation and then writes IsValid 1 for each checked bill, which makes form
		 * printing skip those bills. Afterwards the search is re-run to refresh both lists.
		 */
		private void operateZuoFeiCommand() {
			final List<BillInfo> selectedBillInfoList = new ArrayList<BillInfo>();
			for(BillInfo bill : loadBillInfoAdapter.getBillInfoList()) {
				if(bill.getIsChecked()) {
					selectedBillInfoList.add(bill);
				}
			}
			if(selectedBillInfoList.size() == 0) {
				WellaNexDialog.showWarningDialog(this, "请选择需要作废的信息！");
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
				alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				alertDialog.setTitle("删除");
				alertDialog.setMessage("是否真的要作废当前选择的单据么？");
				// The confirming action is placed on the negative button slot and cancel on the
				// positive slot, so the buttons' labels, not their slots, decide what each one
				// does.
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) {  
				    	for(BillInfo bill : selectedBillInfoList) {
				    		billDao.updateBillIsValid(AppStaticInfo.getLoginedServerGuid(), bill.getGuid(), 1);
				    	}
				    	BillManageActivity.this.searchBillInfo();
				        return;  
				    } });  
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int which) {  
				        return;  
				    } });  
				alertDialog.show();  
			}
		}
		
		/**
		 * Runs on the main looper because it is created in onCreate. A weak reference keeps
		 * pending messages from holding the activity, and messages that arrive after the activity
		 * is gone are dropped.
		 */
		static class BillManageActivityHandler extends Handler {
			private WeakReference<BillManageActivity> activityReference;
			public BillManageActivityHandler(BillManageActivity activity) {
				activityReference = new WeakReference<BillManageActivity>(activity);
			}
			
			public void handleMessage(Message msg) {
				BillManageActivity activity = activityReference.get();
				if(activity != null) {
					// Search completion clears both lists before rebuilding, so a new search
					// replaces the rows instead of adding to them.
					if(msg.what == SEARCH_BILLINFO_COMPLETE_MESSAGE_CODE) {
						activity.loadFixedBillInfoAdapter.getBillInfoList().clear();
						activity.loadBillInfoAdapter.getBillInfoList().clear();
						activity.buildListItemAdapter();
						activity.prgDialogSearchBill.cancel();
					} else if(msg.what == 50000) {
						String msgResult = msg.obj.toString();
						// Upload progress arrives as text and falls back to 1 if it cannot be
						// parsed.
						int position = WellaNexStringUtils.tryParseInteger(msgResult, 1);
						activity.prgDialogUpload.setProgress(position);
					} else if(msg.what == 50001) {
						// Expects text of the form "success;failed"; for example, "8;2" produces a
						// success line for 8 and a failure line for 2, and a failure count of 0
						// omits the second line.
						String[] arrs = msg.obj.toString().split(";");
						int uploadSuccessNumber = WellaNexStringUtils.tryParseInteger(arrs[0], 0);
						int uploadFailedNumber = WellaNexStringUtils.tryParseInteger(arrs[1], 0);
						String message = "上传成功" + uploadSuccessNumber + "条数据！";
						if(uploadFailedNumber > 0) {
							message = message + "\n上传失败" + uploadFailedNumber + "条数据！";
						}
						WellaNexDialog.showHintDialog(activity, message);
						// Re-searching refreshes the rows so they show the new upload status.
						activity.searchBillInfo();
					} else if(msg.what == 50002) {
						String msgResult = msg.obj.toString();
						int position = WellaNexStringUtils.tryParseInteger(msgResult, 1);
						activity.prgDialogPrint.setProgress(position);
					} else if(msg.what == 50003) {
						WellaNexDialog.showHintDialog(activity, "请先配置表单打印机和标签打印机！");
					}
					else if(msg.what == 50004) {
						String message = "打印失败：" + msg.obj.toString();
						WellaNexDialog.showErrorDialog(activity, message);
					}
					else if(msg.what == 50010) {
						String msgResult = msg.obj.toString();
						WellaNexDialog.showHintDialog(activity, msgResult);
					}
				}
			}
		}
}
