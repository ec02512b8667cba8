/*
 * Lets the user look up a bill by typing its number or scanning a code, shows the bill's amounts,
 * and submits a payment for it. The lookup and the payment each run on a worker thread and post
 * their result to a handler, which applies it on the main thread. `currentSearchResult` is shared
 * state: the lookup or an edit prefill sets it, the fee watcher rewrites its balance, and save
 * reads it. A payment is stored in the local database only after the server reports success, and
 * then the form is cleared.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.wellanex.android.controls.qrcode.activity.WellaNexQRCodeCaptureActivity;
import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.PayInfoDao;
import com.fennovan.wuliuapp.data.PayBillInfoResult;
import com.fennovan.wuliuapp.data.PayInfo;
import com.fennovan.wuliuapp.data.SearchBillInfoResult;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

/**
 * 
 * 此类描述的是：编辑和创建支付信息界面
 */
public class EditPayInfoActivity extends Activity {

	// 请求判断
	private static final int SCANNING_REQUEST_CODE = 1;

	@ViewInject(R.id.edtSearchBillNo)
	private EditText edtSearchBillNo;

	@ViewInject(R.id.txtViewSendCompany)
	private TextView txtViewSendCompany;

	@ViewInject(R.id.txtViewDSK)
	private TextView txtViewDSK;

	@ViewInject(R.id.txtViewZJ)
	private TextView txtViewZJ;

	@ViewInject(R.id.txtViewJS)
	private TextView txtViewJS;

	@ViewInject(R.id.edtSSF)
	private EditText edtSSF;

	@ViewInject(R.id.txtViewHKK)
	private TextView txtViewHKK;

	@ViewInject(R.id.txtViewFK)
	private TextView txtViewFK;

	/**
	 * Message codes that tell the handler which background call finished; the worker threads use
	 * them as `msg.what`.
	 */
	private static int CALL_SEARCHBILLINFO_COMPLETED = 0x00020001;

	private static int CALL_PAYBILLINFO_COMPLETED = 0x00020002;

	private EditPayInfoActivityHandler activityHandler;

	private PayInfoDao payInfoDao = null;

	private ProgressDialog prgDialogSearching;

	private SearchBillInfoResult currentSearchResult;

	private String editPayGuid = "";

	private PayInfo currentPayInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_edit_pay_info);

		// 使用ViewUtils
		ViewUtils.inject(this);

		// Null when the screen is opened without this extra; `isNullOrEmpty` below then treats it
		// as a new entry.
		this.editPayGuid = this.getIntent().getStringExtra("EditPayGuid");

		this.prgDialogSearching = new ProgressDialog(this);

		this.activityHandler = new EditPayInfoActivityHandler(this);

		// The watcher is attached before the prefill, so setting the fee field during the prefill
		// already recomputes the balance.
		this.edtSSF.addTextChangedListener(new PayMoneyTextWatcher());

		payInfoDao = new PayInfoDao(this);

		if (!WellaNexStringUtils.isNullOrEmpty(this.editPayGuid)) {
			this.currentPayInfo = payInfoDao.selectPayInfo(this.editPayGuid);

			if (this.currentPayInfo != null) {
				// Rebuilds a lookup result from the stored payment with callResult "OK", so that
				// `setSearchResultValueIntoCtrl`, the watcher and save all accept it. The mapping
				// is FK to balprice, JS to dprice, DSK to inprice, ZJ to uprice, SXF to mprice and
				// HKK to kprice.
				this.currentSearchResult = new SearchBillInfoResult();
				currentSearchResult.setBalprice(String
						.valueOf(this.currentPayInfo.getFK()));
				currentSearchResult.setBid(this.currentPayInfo.getBillId());
				currentSearchResult.setBcode(this.currentPayInfo.getBillNo());
				currentSearchResult.setCallResult("OK");
				currentSearchResult.setDprice(String
						.valueOf(currentPayInfo.getJS()));
				currentSearchResult.setInprice(String.valueOf(this.currentPayInfo
						.getDSK()));
				currentSearchResult.setUprice(String
						.valueOf(currentPayInfo.getZJ()));
				currentSearchResult.setMprice(String.valueOf(this.currentPayInfo
						.getSXF()));
				currentSearchResult.setKprice(String
						.valueOf(currentPayInfo.getHKK()));
				currentSearchResult.setSendcus(this.currentPayInfo
						.getSendCompany());

				this.edtSearchBillNo.setText(this.currentPayInfo.getBillNo());
				this.setSearchResultValueIntoCtrl(this.currentSearchResult);
			}

		} else {
			this.edtSearchBillNo.setText("");
		}
	}

	@OnClick(R.id.imgBtnGoBack)
	public void gobackCommand(View v) {
		finish();
	}

	@OnClick(R.id.imgBtnClose)
	public void closeCommand(View v) {
		finish();
	}

	@OnClick(R.id.btnSave)
	public void startSavePayInfo(View v) {
		// Save needs a successful lookup or an edit prefill first; a failed lookup never sets this
		// field.
		if (currentSearchResult == null) {
			WellaNexDialog.showWarningDialog(this, "未获取到相关订单信息，请先进行获取！");
		} else {
			PayInfo payInfo = new PayInfo();
			// A fresh guid is generated on every save, including when an existing payment was
			// opened for editing.
			payInfo.setGuid(UUID.randomUUID().toString());
			payInfo.setServerGuid(AppStaticInfo.getLoginedServerGuid());
			payInfo.setAccID(AppStaticInfo.getUserLoginName());
			payInfo.setEmpID(AppStaticInfo.getLoginUserEmployeeID());

			payInfo.setBillId(currentSearchResult.getBid());
			payInfo.setBillNo(currentSearchResult.getBcode());
			// Amounts that cannot be parsed are saved as 0 rather than stopping the save.
			payInfo.setDSK(WellaNexStringUtils.tryParseDouble(
					this.currentSearchResult.getInprice(), 0));
			payInfo.setFK(WellaNexStringUtils.tryParseDouble(
					this.currentSearchResult.getBalprice(), 0));
			payInfo.setHKK(WellaNexStringUtils.tryParseDouble(
					this.currentSearchResult.getKprice(), 0));
			payInfo.setJS(WellaNexStringUtils.tryParseDouble(
					this.currentSearchResult.getDprice(), 0));
			payInfo.setZJ(WellaNexStringUtils.tryParseDouble(
					this.currentSearchResult.getUprice(), 0));
			payInfo.setSendCompany(this.currentSearchResult.getSendcus());
			// SXF is the fee the screen shows, the one FK was recomputed from by the watcher.
			payInfo.setSXF(WellaNexStringUtils.tryParseDouble(
					this.edtSSF.getText().toString(), 0));
			payInfo.setPayStatus(1);
			payInfo.setPayDateTime(new Date());

			String billId = this.currentSearchResult.getBid();

			// The duplicate check uses the local database, keyed by server guid and bill id. Only
			// payments the server accepted are inserted there, so a failed attempt does not block
			// a retry.
			if (payInfoDao.checkPayInfoExist(AppStaticInfo
					.getLoginedServerGuid(), billId)) {
				WellaNexDialog.showWarningDialog(this, "当前单据编号已经存在，请勿重复支付！");
			} else {
				final String loginUrl = AppStaticInfo.getLoginedServerURL();
				final String remoteLoginName = AppStaticInfo.getUserLoginName();
				final String remoteLoginPassword = AppStaticInfo
						.getUserPassword();
				final String callPayUrl = FennoVanAppUtil
						.buildBillPayServiceUrl(AppStaticInfo
								.getLoginedServerInfo().getServerURL(),
								AppStaticInfo.getLoginedServerInfo()
										.getServerPort());
				final String payJson = payInfo.toJson(MainActivity
						.getIMEIValue());

				// Held until the server replies, because `afterPayBillInfoCommand` inserts this
				// object and not a fresh one.
				currentPayInfo = payInfo;

				new Thread(new Runnable() {
					@Override
					public void run() {
						PayBillInfoResult payResult = CallHHBHttpHelper
								.callPayBillInfo(loginUrl, callPayUrl, payJson,
										remoteLoginName, remoteLoginPassword);

						EditPayInfoActivity.this.prgDialogSearching.cancel();

						// 发送消息
						Message msg = new Message();
						msg.what = CALL_PAYBILLINFO_COMPLETED;
						msg.obj = payResult;
						EditPayInfoActivity.this.activityHandler
								.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	/**
	 * 
	 * 此方法描述的是：支付后，登记数据库，更新当前界面
	 */
	public void afterPayBillInfoCommand(PayBillInfoResult data) {
		// A negative PayID means the server rejected the payment; zero or above is treated as
		// success.
		if (data.getPayID() < 0) {
			WellaNexDialog.showWarningDialog(this, "支付失败，失败原因："
					+ data.getErrorMsg());
		} else {
			this.payInfoDao.insertPayInfo(this.currentPayInfo);

			WellaNexDialog.showHintDialog(this, "支付成功！");

			// 清空当前界面中的内容
			this.edtSearchBillNo.setText("");
			this.txtViewSendCompany.setText("");
			this.txtViewDSK.setText("");
			this.txtViewZJ.setText("");
			this.txtViewJS.setText("");
			// Clearing the fee field fires the watcher. `currentSearchResult` is still set at that
			// point, so the watcher writes a recomputed balance into `txtViewFK`; the next line
			// blanks it again, which means the two lines must stay in this order.
			this.edtSSF.setText("");
			this.txtViewHKK.setText("");
			this.txtViewFK.setText("");
		}
	}

	@OnClick(R.id.btnQuery)
	public void startSearchBillInfo(View v) {
		// The worker thread cancels this dialog once the HTTP call returns, whatever the result.
		prgDialogSearching.setTitle("查询");
		prgDialogSearching.setMessage("正在查询信息，请稍等......");
		prgDialogSearching.show();

		final String loginUrl = AppStaticInfo.getLoginedServerURL();
		final String remoteLoginName = AppStaticInfo.getUserLoginName();
		final String remoteLoginPassword = AppStaticInfo.getUserPassword();
		// Read on the main thread before the worker starts, because the worker must not touch the
		// view.
		final String billNo = edtSearchBillNo.getText().toString();
		// The lookup builds the same service URL that the payment uses.
		final String reportUrl = FennoVanAppUtil
				.buildBillPayServiceUrl(AppStaticInfo.getLoginedServerInfo()
						.getServerURL(), AppStaticInfo.getLoginedServerInfo()
						.getServerPort());

		new Thread(new Runnable() {
			@Override
			public void run() {
				SearchBillInfoResult searchResult = CallHHBHttpHelper
						.callSearchBillInfo(loginUrl, reportUrl, billNo,
								remoteLoginName, remoteLoginPassword);

				EditPayInfoActivity.this.prgDialogSearching.cancel();

				// 发送消息
				Message msg = new Message();
				msg.what = CALL_SEARCHBILLINFO_COMPLETED;
				msg.obj = searchResult;
				EditPayInfoActivity.this.activityHandler.sendMessage(msg);
			}
		}).start();
	}

	@OnClick(R.id.btnScanBarcode)
	public void startScanBarcode(View v) {
		// 此条码仅用于获取单据编号
		// 打开二维码扫描界面
		Intent intent = new Intent();
		intent.setClass(this, WellaNexQRCodeCaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is matched in `onActivityResult` to pick out the scan result.
		this.startActivityForResult(intent, SCANNING_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNING_REQUEST_CODE: // 扫描条码找出的物流信息
			if (resultCode == RESULT_OK) {
				// The scan result is read from the "result" extra. If the extra is missing, the
				// null check below skips the lookup.
				String scanResult = data.getExtras().getString("result");// 获取到二维码扫描的结果
				if (scanResult != null) {
					// 进行分析操作
					int lastIDIndex = scanResult.lastIndexOf("b=");

					// 获取单据ID，没有"b="时整个条码即单据编号
					String billID = scanResult.substring(lastIDIndex < 0 ? 0 : lastIDIndex + 2);

					this.edtSearchBillNo.setText(billID);
					// 进行查询操作
					this.startSearchBillInfo(null);
				}
			}
			break;
		}
	}

	private void setSearchResultValueIntoCtrl(SearchBillInfoResult data) {
		// 成功查询并且查询结果正常，则重置数据
		if (data != null && "OK".equals(data.getCallResult())) {
			currentSearchResult = data;

			this.txtViewSendCompany.setText(data.getSendcus());
			this.txtViewDSK.setText(data.getInprice());
			this.txtViewZJ.setText(data.getUprice());
			this.txtViewJS.setText(data.getDprice());
			// Setting the fee fires the watcher, which recomputes balprice before the next line
			// displays it. The shown balance is therefore derived from the amounts, not the
			// server's value.
			this.edtSSF.setText(data.getMprice());
			this.txtViewHKK.setText(data.getKprice());
			this.txtViewFK.setText(data.getBalprice());
		} else if (data != null) {
			WellaNexDialog.showWarningDialog(EditPayInfoActivity.this,
					data.getCallResult());
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; if the activity is gone, the message is dropped. It is built in `onCreate`, so it
	 * handles messages on the main thread's looper.
	 */
	private static class EditPayInfoActivityHandler extends Handler {
		private WeakReference<EditPayInfoActivity> editActivity;

		public EditPayInfoActivityHandler(EditPayInfoActivity activity) {
			editActivity = new WeakReference<EditPayInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			EditPayInfoActivity activity = editActivity.get();
			if (activity != null) {
				if (msg.what == CALL_SEARCHBILLINFO_COMPLETED) {
					// The instanceof check also drops a null result, so a lookup that returns null
					// leaves the screen unchanged.
					if (msg.obj instanceof SearchBillInfoResult) {
						// 获取结果信息
						SearchBillInfoResult searchResult = (SearchBillInfoResult) msg.obj;
						activity.setSearchResultValueIntoCtrl(searchResult);
					}
				} else if (msg.what == CALL_PAYBILLINFO_COMPLETED) {
					if (msg.obj instanceof PayBillInfoResult) {
						// 获取结果信息
						PayBillInfoResult payResult = (PayBillInfoResult) msg.obj;
						activity.afterPayBillInfoCommand(payResult);
					}
				}
			}
		}
	}

	private class PayMoneyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (currentSearchResult != null
					&& "OK".equals(currentSearchResult.getCallResult())) {
				// Each value is parsed as a float with 0 for text that cannot be parsed, then
				// widened to double.
				double ssf = WellaNexStringUtils.tryParseFloat(
						edtSSF.getText().toString(), 0);
				double inprice = WellaNexStringUtils.tryParseFloat(
						currentSearchResult.getInprice(), 0);
				double uprice = WellaNexStringUtils.tryParseFloat(
						currentSearchResult.getUprice(), 0);
				double dprice = WellaNexStringUtils.tryParseFloat(
						currentSearchResult.getDprice(), 0);
				double kprice = WellaNexStringUtils.tryParseFloat(
						currentSearchResult.getKprice(), 0);

				// Balance = (inprice + uprice) - dprice - kprice - fee. For example, 100 + 20 - 5
				// - 10 - 3 = 102.0.
				double total = (inprice + uprice) - dprice - kprice - ssf;

				// Written back into the shared result so that save stores the recomputed balance
				// as FK.
				currentSearchResult.setBalprice(Double.toString(total));
				txtViewFK.setText(currentSearchResult.getBalprice());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
