/*
 * Looks up a single bill by its code through the report service and fills a detail screen with the
 * first row returned. A click on the search button checks the entered code, shows a progress
 * dialog and runs the HTTP call on a new thread. That thread hands the result to a Handler built
 * on the UI thread, which renders the result and closes the dialog. The back button only finishes
 * the activity.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.CallReportServiceResult;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BillQueryActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Tag for the result message; the worker thread sets it, and handleMessage acts only on
	 * messages that carry it.
	 */
	private static final int SEARCH_REPORT_INFO_MESSAGE_CODE = 559240;
	
	private Button btnSearchReport;
	private ProgressDialog prgDialogSearchHint;
	private EditText edtBillCode;
	/**
	 * Created in onCreate on the main thread, so messages sent from the worker thread are handled
	 * on the main thread, where views may be touched.
	 */
	private BillQueryActivityHandler activityHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill_query);
		
		btnSearchReport = (Button)findViewById(R.id.btnSearchReport);
		btnSearchReport.setOnClickListener(this);
		edtBillCode = (EditText)findViewById(R.id.edtSearchBill);
		// One dialog instance is reused for every search: operateSearchBillCommand shows it and
		// the handler cancels it.
		prgDialogSearchHint = new ProgressDialog(this);
		
		activityHandler = new BillQueryActivityHandler(this);
		
		ImageButton imgBtnGoBack = (ImageButton)findViewById(R.id.imgBtnGoBack);
		imgBtnGoBack.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgBtnGoBack:
			finish();
			break;
			
		case R.id.btnSearchReport:
			this.operateSearchBillCommand();
			break;
		}
		
	}
	
	/**
	 * Runs on the UI thread with the worker's result. The checks go in order: a call result other
	 * than "OK" is itself shown as the error text, null report data gives a generic error, and an
	 * empty list gives a not-found hint. Otherwise only the first row is used and any further rows
	 * are ignored.
	 */
	private void showSearchReport(CallReportServiceResult searchReportResult) {
		if (!"OK".equals(searchReportResult.getCallResult())) {
			// 出现错误，弹出错误对话框
			WellaNexDialog.showErrorDialog(this, searchReportResult.getCallResult());
			return;
		}
		
		if (null == searchReportResult.getReportData()) {
			WellaNexDialog.showErrorDialog(this, "查询报表数据发生异常，请稍后再试！");
		}
		else {
			if (searchReportResult.getReportData().size() == 0) {
				// 没有数据
				WellaNexDialog.showHintDialog(this, "未查询到对应的单据，请确认！");
			}
			else {
				Map<String, String> rowData = searchReportResult.getReportData().get(0);
				// Each text view gets the row value stored under a fixed column name. An exception
				// here is only printed, so views set before it keep their new text and the rest
				// keep their old text.
				try {
					TextView txtViewFaZhan = (TextView)findViewById(R.id.txtViewFaZhan);
					txtViewFaZhan.setText(rowData.get("起始地"));
					TextView txtViewDaoZhan = (TextView)findViewById(R.id.txtViewDaoZhan);
					txtViewDaoZhan.setText(rowData.get("到达地"));
					TextView txtViewHuoWuMingCheng = (TextView)findViewById(R.id.txtViewHuoWuMingCheng);
					txtViewHuoWuMingCheng.setText(rowData.get("货物名称"));
					TextView txtViewJianShu = (TextView)findViewById(R.id.txtViewJianShu);
					txtViewJianShu.setText(rowData.get("件数合计"));
					TextView txtViewFuKuanFangShi = (TextView)findViewById(R.id.txtViewFuKuanFangShi);
					txtViewFuKuanFangShi.setText(rowData.get("付款方式"));
					TextView txtViewTiHuoFangShi = (TextView)findViewById(R.id.txtViewTiHuoFangShi);
					txtViewTiHuoFangShi.setText(rowData.get("提货方式"));
					TextView txtViewTuoYunDanHao = (TextView)findViewById(R.id.txtViewTuoYunDanHao);
					txtViewTuoYunDanHao.setText(rowData.get("托运单号"));
					TextView txtViewYuDanZhuangTai = (TextView)findViewById(R.id.txtViewYuDanZhuangTai);
					txtViewYuDanZhuangTai.setText(rowData.get("状态"));
					TextView txtViewTiHuoDianHua = (TextView)findViewById(R.id.txtViewTiHuoDianHua);
					txtViewTiHuoDianHua.setText(rowData.get("收货人电话"));
					TextView txtViewTiHuoDiZhi = (TextView)findViewById(R.id.txtViewTiHuoDiZhi);
					txtViewTiHuoDiZhi.setText(rowData.get("收货人地址"));
					TextView txtViewFuJiaShuoMing = (TextView)findViewById(R.id.txtViewFuJiaShuoMing);
					txtViewFuJiaShuoMing.setText(rowData.get("附加说明"));
					TextView txtViewPeiZaiShiJian = (TextView)findViewById(R.id.txtViewPeiZaiShiJian);
					txtViewPeiZaiShiJian.setText(rowData.get("配载日期"));
					TextView txtViewChePaiHao = (TextView)findViewById(R.id.txtViewChePaiHao);
					txtViewChePaiHao.setText(rowData.get("车牌号"));
					TextView txtViewGenZongXinXi = (TextView)findViewById(R.id.txtViewGenZongXinXi);
					txtViewGenZongXinXi.setText(rowData.get("跟踪信息"));
					TextView txtViewZhongZhuanPeiSongShiJian = (TextView)findViewById(R.id.txtViewZhongZhuanPeiSongShiJian);
					txtViewZhongZhuanPeiSongShiJian.setText(rowData.get("中转日期"));
					TextView txtViewQianShouShiJian = (TextView)findViewById(R.id.txtViewQianShouShiJian);
					txtViewQianShouShiJian.setText(rowData.get("签收日期"));
					TextView txtViewHuiDanZhuangTai = (TextView)findViewById(R.id.txtViewHuiDanZhuangTai);
					txtViewHuiDanZhuangTai.setText(rowData.get("回单状态"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	private void operateSearchBillCommand() {
		// The login URL, credentials and report URL are read here on the UI thread and captured as
		// finals for the worker thread.
		final String loginUrl =  AppStaticInfo.getLoginedServerURL();
		final String userLoginName = AppStaticInfo.getUserLoginName();
		final String password = AppStaticInfo.getUserPassword();
		// The report URL is built from the logged-in server's URL and port, separately from the
		// login URL.
		final String reportUrl = FennoVanAppUtil.buildReportServiceUrl(AppStaticInfo.getLoginedServerInfo().getServerURL(), AppStaticInfo.getLoginedServerInfo().getServerPort());
		final String billCode = edtBillCode.getText().toString();
		
		// Empty input stops here with a warning, so no dialog is shown and no thread is started.
		if (WellaNexStringUtils.isNullOrEmpty(billCode)) {
			WellaNexDialog.showWarningDialog(this, "请输入需要查询的单据编号！");
		}
		else {
			this.prgDialogSearchHint.setTitle("查询");
			this.prgDialogSearchHint.setMessage("正在查询数据，请稍等......");
			this.prgDialogSearchHint.show();
			
			// The HTTP call runs off the UI thread. Its result always comes back as a message, and
			// the dialog closes only when the handler receives that message.
			new Thread (new Runnable() {
				@Override
				public void run() {
					// Calls the report named "billquery" with the bill code as its first argument;
					// the two arguments after it are passed empty.
					CallReportServiceResult searchReportResult = CallHHBHttpHelper.callReportService(loginUrl, reportUrl, "billquery", billCode, "", "", userLoginName, password);
					Message msg = new Message();
					msg.what = SEARCH_REPORT_INFO_MESSAGE_CODE;
					msg.obj = searchReportResult;
					activityHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Static and holding only a weak reference, so a pending message does not keep a finished
	 * activity alive.
	 */
	private static class BillQueryActivityHandler extends Handler {
		private WeakReference<BillQueryActivity> reportActivity;
		
		public BillQueryActivityHandler(BillQueryActivity reportActivity) {
			this.reportActivity = new WeakReference<BillQueryActivity>(reportActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BillQueryActivity activity = this.reportActivity.get();
			
			// If the activity has already been collected, the message is dropped and the dialog is
			// not cancelled.
			if (null != activity) {
				if (msg.what == SEARCH_REPORT_INFO_MESSAGE_CODE) {
					if (msg.obj instanceof CallReportServiceResult) {
						CallReportServiceResult searchReportResult = (CallReportServiceResult)msg.obj;
						activity.showSearchReport(searchReportResult);
					}
					// Cancelled after the result is shown, and also when msg.obj is not a result,
					// so a delivered message always closes the dialog.
					activity.prgDialogSearchHint.cancel();
				}
			}
		}
	}
}
