/*
 * Lets the user pick a saved server to check that it can be reached, add or edit server entries in
 * another screen, or pull basic data tables from a chosen server, and it shows when this device
 * last synced. Each network job runs on a background thread that does not touch views itself.
 * Instead it posts a Message to ConnectionSettingActivityHandler, which shows the result dialog on
 * the main thread. During a sync, progress messages go to a separate OnSyncingDatabaseHandler tied
 * to that sync's progress dialog. Server and config data are read and updated through the two DAOs
 * created in onCreate, which must exist before any button starts a job.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.ServerInfoManageDialog.OnSubmitListener;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.ServerInfoDao;
import com.fennovan.wuliuapp.data.ServerInfo;
import com.fennovan.wuliuapp.datasync.BasicDatabaseSyncHelper;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ConnectionSettingActivity extends Activity {

	/**
	 * Message codes that tell a finished sync apart from a finished server test; the handler
	 * compares msg.what against both, so the two values must stay distinct.
	 */
	private static int SYNC_DATA_COMPLETED_MESSAGE_CODE = 0x00020002;
	private static int CHECK_SERVER_MESSAGE_CODE = 0x00010001;	
	private ImageButton imgBtnGoBack;
	private Button btnTestServer, btnAddServer, btnEditServer, btnSyncDatabase;
	private TextView txtUpdateDateTime;
	private ProgressDialog prgDialogTestServer;
	/**
	 * Created in onCreate on the main thread, so messages sent by worker threads are handled
	 * there; it holds the activity only weakly.
	 */
	private ConnectionSettingActivityHandler connectSettingHandler = null;
	private AppSystemConfigDao appSystemConfigDao;
	private ServerInfoDao serverInfoDao;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_connection_setting);
		
		//后退
		imgBtnGoBack = (ImageButton) findViewById(R.id.imgBtnGoBack);
		imgBtnGoBack.setOnClickListener(new imgBtnGoBack_OnClickListener());
		
		//测试服务器
		btnTestServer = (Button)findViewById(R.id.btnTestServer);
		btnTestServer.setOnClickListener(new imgBtnTestServer_OnClickListener());
		
		//添加新服务器
		btnAddServer = (Button)findViewById(R.id.btnAddServer);
		btnAddServer.setOnClickListener(new imgBtnAddServer_OnClickListener());
		
		//编辑服务器
		btnEditServer = (Button)findViewById(R.id.btnEditServer);
		btnEditServer.setOnClickListener(new imgBtnEditServer_OnClickListener());
		
		//同步服务器数据库
		btnSyncDatabase = (Button)findViewById(R.id.btnSyncDatabase);
		btnSyncDatabase.setOnClickListener(new imgBtnSyncDatabase_OnClickListener());
		
		//上次更新时间
		txtUpdateDateTime = (TextView) findViewById(R.id.txtUpdateDateTime);
		
		connectSettingHandler = new ConnectionSettingActivityHandler(this);
		appSystemConfigDao = new AppSystemConfigDao(this);
		serverInfoDao = new ServerInfoDao(this);

		// The last sync time is looked up per server, keyed by the guid of the server last logged
		// in to; a null date means that server has never been synced.
		String loginServerGuid = appSystemConfigDao.getLastLoginServerGuid();
		Date lastSyncTime = appSystemConfigDao.getLastSyncDate(loginServerGuid);
		//如果从未更新过数据，则显示从未更新标志
		if(lastSyncTime == null){
			txtUpdateDateTime.setText("当前未进行同步服务器数据操作！");
		}
		//否则显示最后一次更新时间
		else{
			txtUpdateDateTime.setText("本机最新更新时间：" + WellaNexDateUtils.formatDateTime(lastSyncTime));
		}
		// One dialog is reused for every test run; it is shown on the main thread and cancelled
		// from the worker thread.
		prgDialogTestServer = new ProgressDialog(this);
	}

	//测试服务器连接，可用性
	private void testConnectServer(ServerInfo serverInfo){
		// Builds the full URL from host and port, shows the wait dialog, then runs the HTTP check
		// off the main thread so the screen stays responsive.
		final String webServerURL = serverInfo.getServerURL();
		final String serverName = serverInfo.getServerName();
		final String fullWebServerURL = FennoVanAppUtil.buildWebServerUrl(webServerURL, serverInfo.getServerPort());
		
		prgDialogTestServer.setTitle("测试服务器");
		prgDialogTestServer.setMessage("正在连接服务器，请稍等......");
		prgDialogTestServer.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean blnSuccess =CallHHBHttpHelper.testCallHttpServer(fullWebServerURL);
				if(blnSuccess){
					// Only a successful check marks the server as tested in the database; a failed
					// one leaves its stored state unchanged.
					serverInfoDao.updateServerTestSuccess(serverInfo.getGuid());
				}
				prgDialogTestServer.cancel();
				Message msg = new Message();
				msg.what = CHECK_SERVER_MESSAGE_CODE;
				// The result is packed as "flag,name", so a successful test of a server named Main
				// gives "1,Main"; the handler splits on the comma and expects exactly two parts.
				msg.obj = (blnSuccess  ? "1": "0") + ","  + serverName;
				connectSettingHandler.sendMessage(msg);
			}
		}).start();		
	}
	
	//同步数据库
	private void syncServerDatabase(ServerInfo serverInfo,String userLoginName,String password) {
		final ServerInfo selectedServerInfo = serverInfo;
		final String fullWebSeverURL = FennoVanAppUtil.buildWebServerUrl(serverInfo.getServerURL(), serverInfo.getServerPort());
		final ProgressDialog prgDialogSyncDatabase = new ProgressDialog(this);
		prgDialogSyncDatabase.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prgDialogSyncDatabase.setTitle("提示");
		prgDialogSyncDatabase.setMessage("正在同步数据表：");
		prgDialogSyncDatabase.setIndeterminate(false);
		prgDialogSyncDatabase.setProgress(0);
		// The bar runs from 0 to 11, and OnSyncingDatabaseHandler moves it to the position carried
		// in each progress message.
		prgDialogSyncDatabase.setMax(11);
		// The user cannot dismiss the dialog while the sync runs; it closes only from the worker
		// thread, in either the normal or the exception path.
		prgDialogSyncDatabase.setCancelable(false);
		
		// Created on the main thread so that progress messages posted by the sync helper are
		// applied to this dialog on the main thread.
		final OnSyncingDatabaseHandler syncDatabaseHandler = new OnSyncingDatabaseHandler(prgDialogSyncDatabase); 
		
		prgDialogSyncDatabase.show();
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Thread thread = new Thread(){
					@Override
					public void run() {
						try {
							// The returned text lists errors; null or empty means the sync
							// reported nothing wrong, so the server is marked both tested and
							// synced.
							String syncResult = BasicDatabaseSyncHelper.syncBasicDatabase(ConnectionSettingActivity.this,fullWebSeverURL,selectedServerInfo.getGuid(),userLoginName, password,syncDatabaseHandler);
							if(WellaNexStringUtils.isNullOrEmpty(syncResult)){
								serverInfoDao.updateServerTestSuccess(selectedServerInfo.getGuid());
								serverInfoDao.updateServerSyncDatabaseSuccess(selectedServerInfo.getGuid());
							}
							else{
								// The single error text for a failed SystemConfig sync is treated
								// like success, so the server is still marked tested and synced;
								// the result handler applies the same rule when it picks the
								// dialog.
								if(WellaNexStringUtils.equals(syncResult, "同步SystemConfig失败\n")){
									serverInfoDao.updateServerTestSuccess(selectedServerInfo.getGuid());
									serverInfoDao.updateServerSyncDatabaseSuccess(selectedServerInfo.getGuid());
								}
							}
							prgDialogSyncDatabase.cancel();
							Message msg = new Message();
							msg.what = SYNC_DATA_COMPLETED_MESSAGE_CODE;
							msg.obj = syncResult;
							connectSettingHandler.sendMessage(msg);
						} catch (Exception e) {
							prgDialogSyncDatabase.cancel();
							Message msg = new Message();
							msg.what = SYNC_DATA_COMPLETED_MESSAGE_CODE;
							msg.obj = "同步基础数据失败：" + e.getMessage();
							connectSettingHandler.sendMessage(msg);
						}
					}
				};
				thread.start();
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private class imgBtnGoBack_OnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
	    	// RESULT_OK is returned to the caller whenever the user goes back.
	    	setResult(RESULT_OK);
	        finish(); //结束当前的activity，销毁当前屏幕
		}	
	}

	private class imgBtnTestServer_OnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The two boolean flags differ per button (false,false here, true,false for edit,
			// false,true for sync), and only the sync listener uses the user name and password it
			// receives.
			ServerInfoManageDialog srvFrmDialog = new ServerInfoManageDialog(ConnectionSettingActivity.this,"选择服务器",false,false, new OnSubmitListener() {
				
				@Override
				public void submit(ServerInfo serverInfo,String userLoginName,String password) {
					testConnectServer(serverInfo);
				}
			});
			srvFrmDialog.show();
		}
	}

	private class imgBtnEditServer_OnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ServerInfoManageDialog srvFrmDialog = new ServerInfoManageDialog(ConnectionSettingActivity.this,"编辑服务器",true,false,new OnSubmitListener() {
				
				@Override
				public void submit(ServerInfo serverInfo,String userLoginName ,String password) {
					final Intent editServerIntent = new Intent(ConnectionSettingActivity.this,EditServerInfoActivity.class);
					// Editing passes OperateType 2 and the chosen server's guid, while adding
					// starts the same activity with no extras; that is the only difference between
					// the two paths.
					editServerIntent.putExtra("OperateType", 2);
					editServerIntent.putExtra("ServerGuid", serverInfo.getGuid());
					startActivityForResult(editServerIntent, 0);						
				}
			});
			srvFrmDialog.show();
		}
		
	}

	private class imgBtnAddServer_OnClickListener implements OnClickListener {
	
		public void onClick(View v) {
			final Intent addServerIntent = new Intent(ConnectionSettingActivity.this,EditServerInfoActivity.class);
			startActivityForResult(addServerIntent, 0);			
		}
	}
	
	private class imgBtnSyncDatabase_OnClickListener implements OnClickListener {
		
		public void onClick(View v) {
			ServerInfoManageDialog srvFrmDialog = new ServerInfoManageDialog(ConnectionSettingActivity.this,"选择服务器",false,true, new OnSubmitListener() {
				
				@Override
				public void submit(ServerInfo serverInfo,String userLoginName,String password) {
					syncServerDatabase(serverInfo,userLoginName,password);
				}
			});
			
			srvFrmDialog.show();
		}
	}
	
	/**
	 * Static with a weak reference so that queued messages do not keep a finished activity alive;
	 * once the activity is collected, messages are dropped.
	 */
	private static class ConnectionSettingActivityHandler extends Handler{
	
		private WeakReference<ConnectionSettingActivity> connectionSettingActivity = null;
		
		public ConnectionSettingActivityHandler(ConnectionSettingActivity argConnectionSettingActivity){
			connectionSettingActivity = new WeakReference<ConnectionSettingActivity>(argConnectionSettingActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConnectionSettingActivity activity = connectionSettingActivity.get();
			if(activity != null){
				//检测服务器连接情况
				if(msg.what == CHECK_SERVER_MESSAGE_CODE){
					// A null obj becomes "", which splits into a single part and shows the generic
					// failure hint; a server name that contains a comma gives more than two parts
					// and takes the same path.
					String result = msg.obj == null? "" :msg.obj.toString();
					String[] arrs = result.split(",");
					if(arrs.length != 2){
						WellaNexDialog.showHintDialog(activity,"测试服务器失败！");
						return;
					}
					boolean blnSuccess = WellaNexStringUtils.equals(arrs[0], "1");
					String name = arrs[1];
					if(blnSuccess == true){							
						WellaNexDialog.showHintDialog(activity,"测试服务器：" + name + "成功！");	
					}
					else{
						WellaNexDialog.showHintDialog(activity,"测试服务器：" + name + "失败！");	
					}										
				} 
				//服务器数据库同步完成后将显示结果，如果出现错误，将显示错误日志
				else if(msg.what == SYNC_DATA_COMPLETED_MESSAGE_CODE){
					String result = msg.obj == null? "" :msg.obj.toString();
					//即使同步SystemConfig失败，也按照同步成功处理
					if(WellaNexStringUtils.equals(result, "同步SystemConfig失败\n") || WellaNexStringUtils.isNullOrEmpty(result)){
						WellaNexDialog.showHintDialog(activity,"同步基础数据成功！");
					}else{
						WellaNexDialog.showWarningDialog(activity, result);
					}
				}
			}
		}
	}

	
	/**
	 * Holds the sync's progress dialog weakly and updates its text and bar from each progress
	 * message.
	 */
	private static class OnSyncingDatabaseHandler extends Handler {
		private WeakReference<ProgressDialog> prgHintDialg = null;
		
		public OnSyncingDatabaseHandler(ProgressDialog argPrgHintDialg) {
			prgHintDialg = new WeakReference<ProgressDialog>(argPrgHintDialg);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == BasicDatabaseSyncHelper.ON_SYNCING_DATABASE_MESSAGE_CODE){
				// Progress text has the form "name;position", so "Users;3" shows table Users and
				// moves the bar to 3; 1 is passed to tryParseInteger as the fallback when the
				// position does not parse.
				String[] arrs = msg.obj.toString().split(";");
				String name = arrs[0];
				prgHintDialg.get().setMessage("正在同步数据表："+ name + "，请稍等……");
				int position = WellaNexStringUtils.tryParseInteger(arrs[1],1);
				prgHintDialg.get().setProgress(position);
			}
		}	
	}
}
