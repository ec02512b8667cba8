/*
 * Shows and edits the app's stored settings: the automatic delete and upload timeouts, GPS upload,
 * print count, print sleep time, printer WIFI IPs and the two print templates. onCreate loads the
 * values into the views through AppSystemConfigDao and BluetoothPrintUtils. Nine keys are stored
 * under the logged-in server's guid and three under an empty guid. The save listener checks the
 * numbers, writes them back under the same keys and guids, and then saves the templates. The
 * download button fetches both templates on a worker thread, and AppSettingActivityHandler puts
 * each result into its text field on the main thread.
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.utils.BluetoothPrintUtils;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;

import java.lang.ref.WeakReference;

/**
 * The activity is the click listener only for btnDeleteZuoFeiData; the back, save and download
 * buttons each have their own listener objects.
 */
public class AppSettingActivity extends Activity implements View.OnClickListener,View.OnLongClickListener{
	private CheckBox chkbxUseWifiConfig,chkbxPrintBiaoQian,chkbxPrintBillForm,chkbxUploadGPS;
	/**
	 * 设置操作对象变量
	 */
	private AppSystemConfigDao appSystemDao;
	private EditText edtAutoDeleteZuoFeiDataTimeOut,edtAutoDeleteDataTimeOut,edtAutoUploadDataTimeOut,
			edtPrintTemplate,edtPrintBiaoQian,edtPrintBiaoQianWifiIP,edtUploadGPSTimeOut,edtPrintSleepTime,
			edtPrintBillFormNumber,edtPrintBillFormWifiIP;
	private ImageButton imgBtnGoBack;
	private Button btnSave,btnDownloadTemplate,btnDeleteZuoFeiData;
	/**
	 * It is created in onCreate on the main thread, so results that worker threads send to it are
	 * handled on the UI thread; downloadPrintTemplate relies on it being set before the download
	 * button can be pressed.
	 */
	private AppSettingActivityHandler appSettingHandler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_app_setting);
		appSystemDao = new AppSystemConfigDao(this);
		
		imgBtnGoBack = (ImageButton) findViewById(R.id.imgBtnGoBack);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnDeleteZuoFeiData=(Button) findViewById(R.id.btnDeleteZuoFeiData);
		btnDeleteZuoFeiData.setOnClickListener(this);
		imgBtnGoBack.setOnClickListener(new btnGoBack_OnClickListener());
		btnSave.setOnClickListener(new btnSave_OnClickListener());
		/**
		 * 删除作废数据时间间隔设置
		 */
		edtAutoDeleteZuoFeiDataTimeOut=(EditText)findViewById(R.id.edtAutoDeleteZuoFeiDataTimeOut);
		// A key read here under the logged-in server's guid is saved under the same guid in
		// btnSave_OnClickListener; changing the key or guid on only one side breaks the round
		// trip. The third argument is the default passed for this key.
		int deleteZuoFeiTimeOut = appSystemDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "AutoDeleteZuoFeiDataTimeOut", 10);
		edtAutoDeleteZuoFeiDataTimeOut.setText(String.valueOf(deleteZuoFeiTimeOut));
		/**
		 * 删除已经成功上传的数据时间间隔设置
		 */
		edtAutoDeleteDataTimeOut=(EditText)findViewById(R.id.edtAutoDeleteDataTimeOut);
		int timeOut = appSystemDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "AutoDeleteDataTimeOut", 10);
		edtAutoDeleteDataTimeOut.setText(String.valueOf(timeOut));
		/**
		 * 自动上传数据时间间隔设置
		 */
		edtAutoUploadDataTimeOut=(EditText)findViewById(R.id.edtAutoUploadDataTimeOut);
		int uploadTimeOut = appSystemDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "AutoUploadDataTimeOut", 10);
		edtAutoUploadDataTimeOut.setText(String.valueOf(uploadTimeOut));

		appSettingHandler = new AppSettingActivityHandler(this);

		edtPrintTemplate=(EditText)findViewById(R.id.edtPrintTemplate);
		edtPrintBiaoQian=(EditText)findViewById(R.id.edtPrintBiaoQian);
		edtPrintBiaoQianWifiIP=(EditText)findViewById(R.id.edtPrintBiaoQianWifiIP);

		edtPrintSleepTime=(EditText)findViewById(R.id.edtPrintSleepTime);
		// PrintSleepTime, UploadGPSTimeOut and AutoUploadGPS are read and written with an empty
		// guid instead of the logged-in server's guid, so their stored key does not depend on
		// which server is logged in.
		int printSleepTime=appSystemDao.readIntConfigValue("", "PrintSleepTime", 2);
		edtPrintSleepTime.setText(String.valueOf(printSleepTime));

		edtUploadGPSTimeOut=(EditText)findViewById(R.id.edtUploadGPSTimeOut);
		int uploadGPSTimeOut = appSystemDao.readIntConfigValue("", "UploadGPSTimeOut", 30);
		edtUploadGPSTimeOut.setText(String.valueOf(uploadGPSTimeOut));

		edtPrintBillFormNumber=(EditText)findViewById(R.id.edtPrintBillFormNumber);
		int printNumber = appSystemDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormNumber", 2);
		edtPrintBillFormNumber.setText(String.valueOf(printNumber));

		edtPrintBillFormWifiIP=(EditText)findViewById(R.id.edtPrintBillFormWifiIP);
		edtPrintBillFormWifiIP=(EditText)findViewById(R.id.edtPrintBillFormWifiIP);

		chkbxPrintBillForm=(CheckBox)findViewById(R.id.chkbxPrintBillForm);
		chkbxPrintBiaoQian=(CheckBox)findViewById(R.id.chkbxPrintBiaoQian);
		chkbxUploadGPS=(CheckBox)findViewById(R.id.chkbxUploadGPS);
		chkbxUseWifiConfig=(CheckBox)findViewById(R.id.chkbxUseWifi);

		/**
		 * 是否自动上传GPS
		 */
		chkbxUploadGPS.setChecked(appSystemDao.readIntConfigValue("", "AutoUploadGPS", 1) == 1 ? true : false);

		btnDownloadTemplate=(Button)this.findViewById(R.id.btnDownloadTemplate);
		btnDownloadTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadPrintTemplate();
			}
		});

		// The templates, the two WIFI IPs and the three flags are loaded in one block; if any call
		// throws, the rest of the block is skipped and those views keep their layout contents.
		try {
			edtPrintTemplate.setText(BluetoothPrintUtils.readPrintTemplate(this));
			edtPrintBiaoQian.setText(BluetoothPrintUtils.readPrintBiaoQian(this));

			edtPrintBillFormWifiIP.setText(appSystemDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormWIFIPrinterIP"));
			edtPrintBiaoQianWifiIP.setText(appSystemDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianWIFIPrinterIP"));

			// Flags are stored as integers and only the value 1 checks the box, so any other
			// stored number shows as unchecked.
			chkbxUseWifiConfig.setChecked(appSystemDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsUseWifi", 1)==1?true:false);
			chkbxPrintBiaoQian.setChecked(appSystemDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsPrintBiaoQian", 1)==1?true:false);
			chkbxPrintBillForm.setChecked(appSystemDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsPrintBillForm", 1)==1?true:false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private class btnGoBack_OnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			AppSettingActivity.this.finish();
		}
	}
	
	/**
	 * Checks the six numeric fields in a fixed order and stops at the first value that is zero or
	 * negative, showing that field's warning; nothing is written until all six pass.
	 */
	private class btnSave_OnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// 10 is passed as the parse default, the same default onCreate uses when it reads this
			// key.
			int deleteZuoFeiTimeOut = WellaNexStringUtils.tryParseInteger(edtAutoDeleteZuoFeiDataTimeOut.getText().toString(), 10);
			if(deleteZuoFeiTimeOut <=0 ){
				WellaNexDialog.showWarningDialog(AppSettingActivity.this, "删除作废数据时间间隔设置必须大于0！");
				return;
			}
			int timeOut = WellaNexStringUtils.tryParseInteger(edtAutoDeleteDataTimeOut.getText().toString(), 10);
			if(timeOut <=0 ){
				WellaNexDialog.showWarningDialog(AppSettingActivity.this, "删除成功上传数据时间间隔设置必须大于0！");
				return;
			}
			int uploadTimeOut = WellaNexStringUtils.tryParseInteger(edtAutoUploadDataTimeOut.getText().toString(), 10);
			if(uploadTimeOut <=0 ){
				WellaNexDialog.showWarningDialog(AppSettingActivity.this, "自动上传数据时间间隔设置必须大于0！");
				return;
			}

			int printNumber = WellaNexStringUtils.tryParseInteger(edtPrintBillFormNumber.getText().toString(), 2);
			if(printNumber <=0 ){
				WellaNexDialog.showWarningDialog(AppSettingActivity.this, "打印单据数量必须大于0！");
				return;
			}

			int uploadGPSTimeOut = WellaNexStringUtils.tryParseInteger(edtUploadGPSTimeOut.getText().toString(), 10);
			if(uploadGPSTimeOut <=0 ){
				WellaNexDialog.showWarningDialog(AppSettingActivity.this, "上传GPS时间间隔设置必须大于0！");
				return;
			}

			int printSleepTime = WellaNexStringUtils.tryParseInteger(edtPrintSleepTime.getText().toString(), 2);
			if(printSleepTime <=0 ){
				WellaNexDialog.showWarningDialog(AppSettingActivity.this, "打印时间间隔设置必须大于0！");
				return;
			}
			// Each later line evaluates as (result && write) ? true : false, so after one write
			// returns false the remaining config writes are not attempted. For example, if the
			// AutoUploadDataTimeOut write fails, UploadGPSTimeOut through PrintSleepTime keep
			// their old stored values.
			boolean result=appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "AutoDeleteDataTimeOut", String.valueOf(timeOut));
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "AutoDeleteZuoFeiDataTimeOut", String.valueOf(deleteZuoFeiTimeOut))?true:false;
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "AutoUploadDataTimeOut", String.valueOf(uploadTimeOut))?true:false;
			result = result && appSystemDao.writeConfigValue("", "UploadGPSTimeOut", String.valueOf(uploadGPSTimeOut))?true:false;
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormNumber", String.valueOf(printNumber))?true:false;
			// The IP texts are stored exactly as typed, and an empty field is stored as an empty
			// string.
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormWIFIPrinterIP", edtPrintBillFormWifiIP.getText().toString())?true:false;
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianWIFIPrinterIP", edtPrintBiaoQianWifiIP.getText().toString())?true:false;

			// Check boxes are stored as "1" or "0", which matches the == 1 test that onCreate uses
			// when it reads them.
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsUseWifi", chkbxUseWifiConfig.isChecked()?"1":"0")?true:false;
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsPrintBiaoQian", chkbxPrintBiaoQian.isChecked()?"1":"0")?true:false;
			result = result && appSystemDao.writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsPrintBillForm", chkbxPrintBillForm.isChecked()?"1":"0")?true:false;
			result = result && appSystemDao.writeConfigValue("", "AutoUploadGPS", chkbxUploadGPS.isChecked()?"1":"0")?true:false;

			result = result && appSystemDao.writeConfigValue("", "PrintSleepTime", String.valueOf(printSleepTime))?true:false;

			// Templates are saved even when a config write failed. A failure here makes the save
			// fail as well.
			try {
				String printTemplate=edtPrintTemplate.getText().toString();
				BluetoothPrintUtils.savePrintTemplate(AppSettingActivity.this, printTemplate);
				String printBiaoQian=edtPrintBiaoQian.getText().toString();
				BluetoothPrintUtils.savePrintBiaoQian(AppSettingActivity.this, printBiaoQian);
			}catch(Exception ex){
				ex.printStackTrace();
				result = false;
			}
			// A single dialog reports the combined outcome and does not say which write failed.
			if(result)
				WellaNexDialog.showHintDialog(AppSettingActivity.this, "保存配置信息成功！");
			else
				WellaNexDialog.showHintDialog(AppSettingActivity.this, "保存配置信息失败！");
		}
	}

	/**
	 * Returns false, so a long click is not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * The class is static and keeps only a WeakReference, so a pending message does not keep the
	 * activity alive, and messages that arrive after the activity is collected are dropped. The
	 * two msg.what codes it checks must match the codes set in downloadPrintTemplate.
	 */
	private static class AppSettingActivityHandler extends Handler {

		private WeakReference<AppSettingActivity> appSettingActivity;

		public AppSettingActivityHandler(AppSettingActivity appSettingActivity) {
			this.appSettingActivity = new WeakReference<AppSettingActivity>(appSettingActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			AppSettingActivity activity = appSettingActivity.get();
			if (activity != null) {
				// 下载的打印模板
				if (msg.what == 589824) {
					// A null payload clears the field instead of leaving the old template; a failed
					// download is told and leaves the field as it was.
					String result;
					if (msg.obj == null) {
						result = "";
					} else if (CallHHBHttpHelper.CALL_HTTP_ERROR_RESULT.equals(msg.obj)) {
						WellaNexDialog.showWarningDialog(activity, "下载打印模板失败！");
						return;
					} else {
						result = msg.obj.toString();
					}
					// 显示下载的打印模板
					EditText edtPrintTemplate = (EditText) activity.findViewById(R.id.edtPrintTemplate);
					edtPrintTemplate.setText(result);
				}
				// 下载的标签模板
				else if (msg.what == 589825) {
					String result;
					// Handled the same way as the print template branch: a null payload clears the
					// field, and the error result shows a warning and keeps the old text.
					if (msg.obj == null) {
						result = "";
					} else if (CallHHBHttpHelper.CALL_HTTP_ERROR_RESULT.equals(msg.obj)) {
						WellaNexDialog.showWarningDialog(activity, "下载标签模板失败！");
						return;
					} else {
						result = msg.obj.toString();
					}
					// 显示下载的标签模板
					EditText edtPrintBiaoQian = (EditText) activity.findViewById(R.id.edtPrintBiaoQian);
					edtPrintBiaoQian.setText(result);
				}
			}
		}
	}

	/**
	 * The progress dialog cannot be cancelled by the user, so it is closed only by the worker
	 * thread after the second download returns or throws.
	 */
	private void downloadPrintTemplate() {
		final ProgressDialog prgDialogDownlad = new ProgressDialog(this);
		prgDialogDownlad.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prgDialogDownlad.setTitle("提示");
		prgDialogDownlad.setMessage("正在下载打印模板，请稍候……");
		prgDialogDownlad.setIndeterminate(false);
		prgDialogDownlad.setProgress(0);
		prgDialogDownlad.setMax(1);
		prgDialogDownlad.setCancelable(false);

		// 下载服务器上的打印模板
		final String downloadTemplateUrl = FennoVanAppUtil.buildPrintTemplateUrl(AppStaticInfo.getLoginedServerInfo().getServerURL(), AppStaticInfo.getLoginedServerInfo().getServerPort());
		final String downloadBiaoQianUrl = FennoVanAppUtil.buildPrintBiaoQianUrl(AppStaticInfo.getLoginedServerInfo().getServerURL(), AppStaticInfo.getLoginedServerInfo().getServerPort());

		prgDialogDownlad.show();
		new Thread(new Runnable() {
			// 后台运行线程
			@Override
			public void run() {
				// The two downloads run one after the other on this inner thread. An exception in
				// the first is swallowed with no message, so the template field stays unchanged,
				// and the second download still runs.
				new Thread() {
					@Override
					public void run() {
						try {
							String printTemplate = CallHHBHttpHelper.downloadPrintTemplate(downloadTemplateUrl);
							Message msg = new Message();
							msg.what = 589824;
							msg.obj = printTemplate;
							// The handler tells the two results apart only by msg.what.
							appSettingHandler.sendMessage(msg);
						} catch (Exception e) {
						}

						try {
							String printBiaoQian = CallHHBHttpHelper.downloadPrintTemplate(downloadBiaoQianUrl);
							// The dialog is cancelled only after the second download, so it stays
							// on screen while both downloads run.
							prgDialogDownlad.cancel();
							Message msg = new Message();
							msg.what = 589825;
							msg.obj = printBiaoQian;
							appSettingHandler.sendMessage(msg);
						} catch (Exception e) {
							prgDialogDownlad.cancel();
						}
					}
				}.start();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// This is the only id handled here; a click from any other view does nothing.
			case R.id.btnDeleteZuoFeiData:{
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				alertDialog.setTitle("删除");
				alertDialog.setMessage("是否真的要删除所有作废的单据么？");
				// The button labelled 确定 is in the negative slot and performs the deletion for the
				// logged-in server's guid, with no result shown. The button labelled 取消 in the
				// positive slot only closes the dialog.
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BillInfoDao billInfoDao = new BillInfoDao(AppSettingActivity.this);
						billInfoDao.deleteAllZuoFeiBillInfo(AppStaticInfo.getLoginedServerGuid());
						return;
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
				break;
			}
		}
	}
}
