/*
 * Builds up a batch of bill payments, then submits it. A bill number is typed in or scanned, and a
 * worker thread looks it up on the server. The result reaches the main thread through a
 * weak-referenced Handler, which adds a PayInfo row to a fixed-column list and a scrollable list
 * that share the same objects. It also keeps a running total. Saving posts every pending row as
 * JSON on another thread; on success the rows are stored through the local DAO and the lists are
 * cleared. In scan mode each finished lookup reopens the scanner, so bills can be scanned one
 * after another.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellanex.android.controls.qrcode.activity.WellaNexQRCodeCaptureActivity;
import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexHorizontalScrollView;
import com.wellanex.framework.common.WellaNexListView;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.PayInfoDao;
import com.fennovan.wuliuapp.data.PayBillInfoResult;
import com.fennovan.wuliuapp.data.PayInfo;
import com.fennovan.wuliuapp.data.SearchBillInfoResult;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;
import com.fennovan.wuliuapp.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnInputSXFChanged so that edits made in either adapter's rows come back through
 * onChange. Its own OnScrollListener methods stay empty, because the two lists get separate
 * listeners in setListViewOnTouchAndScrollListener.
 */
public class BatchPayInfoActivity extends Activity implements OnScrollListener, OnInputSXFChanged {
	private PayInfoDao payInfoDao = null;
	@ViewInject(R.id.edtSearchBillNo)
	private EditText edtSearchBillNo;
	/**
	 * The two adapters are built with false and true respectively. Every add, remove and clear in
	 * this class is applied to both of their lists, so row positions in the fixed column and the
	 * scrollable part stay aligned.
	 */
	private LoadEditPayInfoAdapter loadBillInfoAdapter;
	private LoadEditPayInfoAdapter loadFixedBillInfoAdapter;

	@ViewInject(R.id.txtTotalPayInfoDesc)
	private TextView txtTotalBillDesc;
	/**
	 * True while rows come from the barcode scanner, so each finished lookup reopens the scanner;
	 * a typed search sets it false, which ends that loop.
	 */
	private boolean isInputTJByCamera = true;
	private View loadMoreDataView;
	private View loadFixedMoreDataView;
	private Button btnLoadMore;
	@SuppressWarnings("unused")
	private Handler loadMoreDataHandler;
	private ProgressBar prgbarHint;

	private static final int SCANNING_REQUEST_CODE = 1;
	/**
	 * Message codes posted to activityHandler by the worker threads; handleMessage dispatches on
	 * these two values only.
	 */
	private static final int CALL_SEARCHBILLINFO_COMPLETED = 131073;
	private static final int CALL_PAYBILLINFO_COMPLETED = 131074;

	private WellaNexListView lstViewBillInfo;
	private WellaNexListView lstViewStaticBillInfo;

	private WellaNexHorizontalScrollView scrollViewTitle;
	private WellaNexHorizontalScrollView scrollViewItem;

	private BatchPayInfoActivityHandler activityHandler;
	private ProgressDialog prgDialogSearching;

	/**
	 * Static handler that holds the activity only weakly. A lookup or payment that finishes after
	 * the activity is gone is dropped rather than touching its views, and a message whose obj has
	 * an unexpected type is ignored.
	 */
	private static class BatchPayInfoActivityHandler extends Handler {
		private WeakReference<BatchPayInfoActivity> activityReference;

		public BatchPayInfoActivityHandler(BatchPayInfoActivity activity) {
			this.activityReference = new WeakReference<BatchPayInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BatchPayInfoActivity activity = activityReference.get();
			if (activity != null) {
				if (msg.what == CALL_SEARCHBILLINFO_COMPLETED) {
					if (msg.obj instanceof SearchBillInfoResult) {
						SearchBillInfoResult searchResult = (SearchBillInfoResult) msg.obj;

						activity.setSearchResultValueIntoCtrl(searchResult);
					}
				} else if (msg.what == CALL_PAYBILLINFO_COMPLETED) {
					if (msg.obj instanceof PayBillInfoResult) {
						PayBillInfoResult payResult = (PayBillInfoResult) msg.obj;
						activity.afterPayBillInfoCommand(payResult);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_batch_pay_info);

		ViewUtils.inject(this);

		payInfoDao = new PayInfoDao(this);
		prgDialogSearching = new ProgressDialog(this);

		activityHandler = new BatchPayInfoActivityHandler(this);
		
		lstViewBillInfo = (WellaNexListView) findViewById(R.id.lstViewPayInfo);
		lstViewStaticBillInfo = (WellaNexListView) findViewById(R.id.lstViewStaticPayInfo);
		// Each list is handed the other, and the scroll listeners set up below keep their first
		// visible rows at the same offset, so the fixed column lines up with the scrollable rows.
		lstViewBillInfo.setAnotherView(lstViewStaticBillInfo);
		lstViewStaticBillInfo.setAnotherView(lstViewBillInfo);
		loadMoreDataView = getLayoutInflater().inflate(R.layout.loadmorebillinfo, null); 
		loadFixedMoreDataView = getLayoutInflater().inflate(R.layout.fixed_listview_col_loadmore, null);
		loadMoreDataHandler = new Handler();
		btnLoadMore = (Button) loadFixedMoreDataView.findViewById(R.id.btnLoadMoreData);
		btnLoadMore.setVisibility(View.GONE);
		prgbarHint = (ProgressBar) loadFixedMoreDataView.findViewById(R.id.prgbarHint);

		// Footers are added before setAdapter is called, as older ListView versions require.
		lstViewStaticBillInfo.addFooterView(loadFixedMoreDataView);
		lstViewBillInfo.addFooterView(loadMoreDataView);

		lstViewStaticBillInfo.setVerticalScrollBarEnabled(false);

		loadBillInfoAdapter = new LoadEditPayInfoAdapter(this, false);
		loadBillInfoAdapter.setOnInputSXFChanged(this);
		loadFixedBillInfoAdapter = new LoadEditPayInfoAdapter(this, true);
		loadFixedBillInfoAdapter.setOnInputSXFChanged(this);

		lstViewBillInfo.setAdapter(loadBillInfoAdapter);
		
		lstViewStaticBillInfo.setAdapter(loadFixedBillInfoAdapter);
		
		setListViewOnTouchAndScrollListener(lstViewStaticBillInfo, lstViewBillInfo);

		scrollViewTitle = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewTitle);
		scrollViewTitle.setHorizontalScrollBarEnabled(false);
		scrollViewItem = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewItem);		
		// The header and row horizontal scroll views are passed to each other, as the two list
		// views are above.
		scrollViewItem.setAnotherView(scrollViewTitle, null);		
		scrollViewTitle.setAnotherView(scrollViewItem, null);
		
	}

	@OnClick(R.id.imgBtnGoBack)
	public void gobackCommand(View view) {
		finish();
	}

	@OnClick(R.id.imgBtnRemovePay)
	public void operateDeletePayCommand(View view) {
		// Checked state is read from loadBillInfoAdapter only; the selected objects are then
		// removed from both lists, which hold the same instances.
		final List<PayInfo> selectedBillInfoList = new ArrayList<>();
		for (PayInfo billInfo : loadBillInfoAdapter.getPayInfoList()) {
			if (billInfo.getIsChecked()) {
				selectedBillInfoList.add(billInfo);
			}
		}
		
		if (selectedBillInfoList.size() == 0) {
			WellaNexDialog.showWarningDialog(this, "请选择需要删除的信息！");
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			alertDialog.setTitle("删除");
			alertDialog.setMessage("是否真的要删除当前选择的信息么？");
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// List.remove(Object) drops the first element equal to each selected
							// row; a row absent from one list leaves that list unchanged.
							for (int i = selectedBillInfoList.size() - 1; i >= 0; i--) {
								loadFixedBillInfoAdapter.getPayInfoList().remove(selectedBillInfoList.get(i));
								loadBillInfoAdapter.getPayInfoList().remove(selectedBillInfoList.get(i));
							}
							loadFixedBillInfoAdapter.notifyDataSetChanged();
							loadBillInfoAdapter.notifyDataSetChanged();
							setTotalInfo();
						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * Builds one JSON object per row from the PayInfo getters, with id fixed at 0 and mcode set to
	 * mobileIMEI on every row. An empty list gives "[]". If a put throws, the exception is printed
	 * and the array built so far is returned without the failing row or any after it.
	 */
	private String payInfoListToJson(List<PayInfo> payInfoList, String mobileIMEI) {
		JSONArray arrays = new JSONArray();
		try {
			for(PayInfo payInfo : payInfoList) {
				JSONObject objMain = new JSONObject();
			   	objMain.put("id", 0);
			   	objMain.put("bid", payInfo.getBillId());
			   	objMain.put("bcode", payInfo.getBillNo());
			   	objMain.put("inprice", payInfo.getDSK());	//代收款
			   	objMain.put("uprice", payInfo.getZJ());
			   	objMain.put("dprice", payInfo.getJS());
			   	objMain.put("mprice", payInfo.getSXF());	//手续费
			   	objMain.put("kprice", payInfo.getHKK());
			   	objMain.put("balprice", payInfo.getFK());	//付款
			   	// The pay time is the moment the row was accepted in setSearchResultValueIntoCtrl,
			   	// formatted by WellaNexDateUtils.
			   	objMain.put("paydate", WellaNexDateUtils.formatDateTime(payInfo.getPayDateTime()));
			   	objMain.put("empid", payInfo.getEmpID());
			   	objMain.put("accid", payInfo.getAccID());
			   	objMain.put("mcode", mobileIMEI);
			   	arrays.put(objMain);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return arrays.toString();
	}
	@OnClick(R.id.btnSavePay)
	public void startSavePayInfo(View view) {
		// Only the rows in loadFixedBillInfoAdapter are sent; the other adapter holds the same rows.
		final List<PayInfo> payInfoList = loadFixedBillInfoAdapter.getPayInfoList();
		// URLs, credentials and the JSON body are all read on the main thread before the worker
		// starts, so the thread only makes the HTTP call and posts the result back.
		final String loginUrl = AppStaticInfo.getLoginedServerURL();
		final String userLoginName = AppStaticInfo.getUserLoginName();
		final String password = AppStaticInfo.getUserPassword();
		final String callPayUrl = FennoVanAppUtil.buildBillPayServiceUrl(AppStaticInfo.getLoginedServerInfo().getServerURL(),
				AppStaticInfo.getLoginedServerInfo().getServerPort());
		final String payJson = payInfoListToJson(payInfoList, MainActivity.getIMEIValue());

		new Thread(new Runnable() {

			@Override
			public void run() {
				PayBillInfoResult payResult = CallHHBHttpHelper.callPayBillInfo(loginUrl, callPayUrl,
						payJson,
						userLoginName, password);
				prgDialogSearching.cancel();
				Message msg = new Message();
				msg.what = CALL_PAYBILLINFO_COMPLETED;
				msg.obj = payResult;
				// The result is handled on the main thread by afterPayBillInfoCommand, reached
				// through handleMessage.
				activityHandler.sendMessage(msg);

			}
		}).start();
	}

	
	@OnClick(R.id.imgBtnSearch)
	public void startSearchBillInfo(View view) {
		// A typed search clears the scan flag, so its result does not reopen the scanner.
		isInputTJByCamera = false;
		searchBillInfoFromHttp();
	}

	/**
	 * Shows the progress dialog, reads the bill number from the edit box and runs the lookup on a
	 * new thread. The result returns as CALL_SEARCHBILLINFO_COMPLETED to
	 * setSearchResultValueIntoCtrl.
	 */
	private void searchBillInfoFromHttp() {
		prgDialogSearching.setTitle("查询");
		prgDialogSearching.setMessage("正在查询信息，请稍等......");
		prgDialogSearching.show();


		final String loginUrl = AppStaticInfo.getLoginedServerURL();
		final String userLoginName = AppStaticInfo.getUserLoginName();
		final String password = AppStaticInfo.getUserPassword();
		final String billNo = edtSearchBillNo.getText().toString();
		final String reportUrl = FennoVanAppUtil.buildBillPayServiceUrl(AppStaticInfo
				.getLoginedServerInfo().getServerURL(), AppStaticInfo.getLoginedServerInfo()
				.getServerPort());
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				SearchBillInfoResult searchResult = CallHHBHttpHelper.callSearchBillInfo(loginUrl, reportUrl, 
							billNo, userLoginName,
						password);
				prgDialogSearching.cancel();
				Message msg = new Message();
				msg.what = CALL_SEARCHBILLINFO_COMPLETED;
				msg.obj = searchResult;
				activityHandler.sendMessage(msg);

			}
		}).start();
	}
	

	@OnClick(R.id.imgBtnScanBarcode)
	public void startScanBarcode(View view) {
		Intent intent = new Intent();
		intent.setClass(BatchPayInfoActivity.this, WellaNexQRCodeCaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanned text comes back to onActivityResult under SCANNING_REQUEST_CODE.
		startActivityForResult(intent, SCANNING_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE: {
			// A cancelled scan, or one without a "result" string, does nothing further, which also
			// ends the scan loop.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				if (scanResult != null) {
					// the bill id follows the last "b=" in the scanned text, or is the whole text
					// when it has none
					int lastIDIndex = scanResult.lastIndexOf("b=");
					// For example, "x?b=123\r\n" gives lastIDIndex 2; the substring from index 4
					// is "123\r\n", and the trailing CRLF is then cut to leave "123".
					String billID = scanResult.substring(lastIDIndex < 0 ? 0 : lastIDIndex + 2);
					if (billID.endsWith("\r\n")) {
						billID = billID.substring(0, billID.length() - 2);
					}
					edtSearchBillNo.setText(billID);
					
					// Set just before the search, so that the lookup's completion reopens the
					// scanner.
					isInputTJByCamera = true;
					searchBillInfoFromHttp();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Case-insensitive match of the bill id against the pending rows; an empty list gives false.
	 */
	private boolean checkBillNoIsExist(String billId) {
		for (PayInfo payInfo : loadBillInfoAdapter.getPayInfoList()) {
			if (payInfo.getBillId().equalsIgnoreCase(billId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles a lookup result on the main thread. An OK result becomes a new PayInfo with a fresh
	 * GUID, the current login details, amounts parsed with 0 as the fallback, status 1 and the
	 * current time. The row is rejected if payInfoDao already records this bill for the logged-in
	 * server, or if the bill is already pending; otherwise it goes into both adapters. A non-OK
	 * result shows its call-result text as a warning, and a null result is ignored.
	 */
	private void setSearchResultValueIntoCtrl(SearchBillInfoResult searchResult) {
		if ((searchResult != null) && ("OK"
				.equals(searchResult.getCallResult()))) {
			
			PayInfo payInfo = new PayInfo();
			payInfo.setGuid(UUID.randomUUID().toString());
			payInfo.setServerGuid(AppStaticInfo.getLoginedServerGuid());
			payInfo.setAccID(AppStaticInfo.getUserLoginName());
			payInfo.setEmpID(AppStaticInfo.getLoginUserEmployeeID());

			payInfo.setBillId(searchResult.getBid());
			payInfo.setBillNo(searchResult.getBcode());
			payInfo.setDSK(WellaNexStringUtils.tryParseDouble(searchResult.getInprice(), 0));	//代收款
			payInfo.setFK(WellaNexStringUtils.tryParseDouble(searchResult.getBalprice(), 0));	//付款
			payInfo.setHKK(WellaNexStringUtils.tryParseDouble(searchResult.getKprice(), 0));
			payInfo.setJS(WellaNexStringUtils.tryParseDouble(searchResult.getDprice(), 0));
			payInfo.setZJ(WellaNexStringUtils.tryParseDouble(searchResult.getUprice(), 0));
			payInfo.setSendCompany(searchResult.getSendcus());
			payInfo.setSXF(WellaNexStringUtils.tryParseDouble(searchResult.getMprice(), 0));
			payInfo.setPayStatus(1);
			payInfo.setPayDateTime(new Date());
			

			String billId = searchResult.getBid();
			if (payInfoDao.checkPayInfoExist(AppStaticInfo.getLoginedServerGuid(), billId)) {
				ToastUtil.show(this, "当前单据编号已经存在，请勿重复支付！");
				// In scan mode the scanner is reopened for all three outcomes of an OK result, so
				// a duplicate does not end the loop; a non-OK or null result does end it.
				if (isInputTJByCamera) {
					startScanBarcode(null);
				}
			} else if (checkBillNoIsExist(payInfo.getBillId())) {
				ToastUtil.show(this, "当前单据编号已经在待支付列表中，请勿重复支付！");
				if (isInputTJByCamera) {
					startScanBarcode(null);
				}
			} else {
				loadFixedBillInfoAdapter.getPayInfoList().add(payInfo);
				loadBillInfoAdapter.getPayInfoList().add(payInfo);

				loadFixedBillInfoAdapter.notifyDataSetChanged();
				loadBillInfoAdapter.notifyDataSetChanged();
				setTotalInfo();
				if (isInputTJByCamera) {
					startScanBarcode(null);
				}
			}
		} else if (searchResult != null) {
			WellaNexDialog.showWarningDialog(this, searchResult.getCallResult());
		}
	}

	/**
	 * A payID of zero or more counts as success. Each sent row is stored through payInfoDao, then
	 * the edit box, both lists and the totals are reset. A negative payID shows the error message
	 * and leaves the rows pending.
	 */
	public void afterPayBillInfoCommand(PayBillInfoResult payResult) {
		if (payResult.getPayID() >= 0) {
			for (PayInfo payInfo : loadFixedBillInfoAdapter.getPayInfoList()) {
				payInfoDao.insertPayInfo(payInfo);
			}
			
			WellaNexDialog.showHintDialog(this, "支付成功！");

			edtSearchBillNo.setText("");

			loadFixedBillInfoAdapter.getPayInfoList().clear();
			loadBillInfoAdapter.getPayInfoList().clear();

			loadFixedBillInfoAdapter.notifyDataSetChanged();
			loadBillInfoAdapter.notifyDataSetChanged();
			setTotalInfo();
		} else {
			WellaNexDialog.showWarningDialog(this, "支付失败，失败原因：" + payResult.getErrorMsg());
		}
	}

	/**
	 * Each list's listener copies its own first visible position and first child's top offset onto
	 * both lists. When scrolling stops or a touch scroll starts, any difference in the top offsets
	 * triggers a resync. During scrolling, only a gap of 7 pixels or more does. For example, tops
	 * of -20 and -10 differ by 10, so both lists are set to -20, while -12 and -10 are left alone.
	 */
	public void setListViewOnTouchAndScrollListener(final ListView view1, final ListView view2) {
		view2.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

					View subView = scrollView.getChildAt(0);
					View firstView = view1.getChildAt(0);

					if (subView != null && view1 != null && firstView != null) {
						int top = subView.getTop();
						int top1 = firstView.getTop();
						int firstVisibleItem = scrollView.getFirstVisiblePosition();
						if (top != top1) {
							view1.setSelectionFromTop(firstVisibleItem, top);
							view2.setSelectionFromTop(firstVisibleItem, top);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView scrollView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View subView = scrollView.getChildAt(0);
				if (subView != null && view1 != null) {
					int top = subView.getTop();
					View firstItem = view1.getChildAt(0);
					if (firstItem != null) {
						int top1 = firstItem.getTop();
						if (!(top1 - 7 < top && top < top1 + 7)) {
							view1.setSelectionFromTop(firstVisibleItem, top);
							view2.setSelectionFromTop(firstVisibleItem, top);
						}
					}
				}
			}
		});
		
		// Same logic as the listener above, with the roles of the two lists swapped.
		view1.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

					View subView = scrollView.getChildAt(0);
					View firstView = view2.getChildAt(0);

					if (subView != null && view2 != null && firstView != null) {
						int top = subView.getTop();
						int top1 = firstView.getTop();
						int firstVisibleItem = scrollView.getFirstVisiblePosition();
						if (top != top1) {
							view1.setSelectionFromTop(firstVisibleItem, top);
							view2.setSelectionFromTop(firstVisibleItem, top);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView scrollView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View subView = scrollView.getChildAt(0);
				if (subView != null && view2 != null) {
					int top = subView.getTop();
					View firstItem = view2.getChildAt(0);
					if (firstItem != null) {
						int top1 = firstItem.getTop();

						if (!(top1 - 7 < top && top < top1 + 7)) {
							view1.setSelectionFromTop(firstVisibleItem, top);
							view2.setSelectionFromTop(firstVisibleItem, top);
						}
					}
				}
			}
		});		
	}

	/**
	 * Required by the OnScrollListener interface; the lists use the listeners set in
	 * setListViewOnTouchAndScrollListener, so these stay empty.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Sums the amounts over loadFixedBillInfoAdapter's rows and takes the count from
	 * loadBillInfoAdapter.getCount(). With no rows, all three totals print as 0.0.
	 */
	private void setTotalInfo() {
		double totalDSK = 0;
		double totalFK = 0;
		double totalSXF = 0;
		for (PayInfo payInfo : loadFixedBillInfoAdapter.getPayInfoList()) {
			totalDSK += payInfo.getDSK();	//代收款
			totalFK += payInfo.getFK();		//付款
			totalSXF += payInfo.getSXF();	//手续费
		}

		String desc = "本次付款：" + loadBillInfoAdapter.getCount() + "票, 代收："
								+ Double.toString(totalDSK)
								+ ";付款：" + Double.toString(totalFK)
								+ "; 手续费：" + Double.toString(totalSXF);
		txtTotalBillDesc.setText(desc);
	}

	@Override
	public void onChange(PayInfo payInfo, double sxf, double fk) {
		System.out.println(payInfo.getBillNo() + ";" + sxf);
		// Both lists hold the same PayInfo instances, so updating the object found here also
		// updates the row shown by loadFixedBillInfoAdapter.
		int index = loadBillInfoAdapter.getPayInfoList().indexOf(payInfo);
		PayInfo temp = loadBillInfoAdapter.getPayInfoList().get(index);
		double oldSXF = temp.getSXF();		
		temp.setFK(fk);
		temp.setSXF(sxf);
		// The same two values are also written to the object that the adapter's getItem returns
		// for that index.
		temp = (PayInfo) loadBillInfoAdapter.getItem(index);
		temp.setFK(fk);
		temp.setSXF(sxf);
		
		if (oldSXF != sxf) {
			loadFixedBillInfoAdapter.notifyDataSetChanged();
			loadBillInfoAdapter.notifyDataSetChanged();
		}
		
		setTotalInfo();
	}

}
