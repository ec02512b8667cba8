/*
 * A dialog that loads all saved server configurations, lets the user choose one through
 * ServerInfoListItemAdapter, and passes it to the caller's OnSubmitListener. The list and adapter
 * are created in onCreate, so the OK handler relies on the dialog having been shown first. In sync
 * mode, OK first opens a LoginDialog, saves the entered credentials onto the chosen record, then
 * submits them. Otherwise it submits empty strings for name and password. Both Cancel and a
 * completed submit close the dialog with cancel().
 */
package com.fennovan.wuliuapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.wellanex.framework.common.WellaNexDialog;
import com.fennovan.wuliuapp.dao.ServerInfoDao;
import com.fennovan.wuliuapp.data.ServerInfo;

import java.util.List;

public class ServerInfoManageDialog extends Dialog {

	/**
	 * May be null, in which case OK with a selection does nothing and the dialog stays open.
	 */
	private OnSubmitListener onSubmit; 
	private String dialogTitle="";
	private Context context;  
	private Button btnCancel,btnOK;
	
	private ListView lstViewServerInfo;	//服务器配置列表
	
	private ServerInfoDao serverInfoDao;
	private List<ServerInfo> serverInfoList;
	private ServerInfoListItemAdapter serverInfoItemAdapter;
	
	//是否为服务器管理
	private boolean isManageStatus = true;

	//是否为同步历史记录
	private boolean isSyncDataStatus = false;
	
	//回调函数定义
	public interface OnSubmitListener {
		/**
		 * Receives the chosen server plus the login name and password; both strings are empty when
		 * not in sync mode.
		 */
		void submit(ServerInfo serverInfo, String userLoginName, String password);
	}
	
	//初始化
	public ServerInfoManageDialog(Context argContext,String dialogTitle,boolean argIsManageStatus, boolean argIsSyncDataStatus, OnSubmitListener onSubmit) {
		super(argContext);
		this.context=argContext;
		this.dialogTitle = dialogTitle;
		this.onSubmit = onSubmit;
		isManageStatus=argIsManageStatus;
		isSyncDataStatus=argIsSyncDataStatus;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置服务器配置界面
		setContentView(R.layout.activity_server_info_manage);
		
		//标题
		setTitle(this.dialogTitle);
		
		//获取取消按钮
		this.btnCancel = (Button)findViewById(R.id.btnCancel);
		this.btnCancel.setOnClickListener(new btnCancel_OnClickListener());
		
		//获取确认按钮
		this.btnOK = (Button)findViewById(R.id.btnOK);
		this.btnOK.setOnClickListener(new btnOK_OnClickListener());
		
		//访问服务器配置对象
		serverInfoDao = new ServerInfoDao(this.context);
		//获取所有服务器配置信息
		serverInfoList = serverInfoDao.selectServerInfoList();
		
		//获取列表引用
		this.lstViewServerInfo = (ListView)findViewById(R.id.lstViewServerInfo);
		
		// isManageStatus decides whether rows show delete buttons.
		this.serverInfoItemAdapter = new ServerInfoListItemAdapter(context, serverInfoList,this.isManageStatus);
		this.lstViewServerInfo.setAdapter(this.serverInfoItemAdapter);
	}
	
	
	//取消按钮事件类
	private class btnCancel_OnClickListener implements android.view.View.OnClickListener
	{ 
		@Override
		public void onClick(View v) {
			ServerInfoManageDialog.this.cancel();
		}
		
	}
	
	//选择事件类
	private class btnOK_OnClickListener implements android.view.View.OnClickListener
	{ 
		@Override
		public void onClick(View v) {
			final ServerInfo selectedServerInfo = ServerInfoManageDialog.this.serverInfoItemAdapter.getSelectedServerInfo();
			
			// Warns and keeps the dialog open when no row is checked.
			if (selectedServerInfo == null)
			{
				WellaNexDialog.showWarningDialog(ServerInfoManageDialog.this.context, "请选择一个服务器信息！");
				
			}else{
				
				if (ServerInfoManageDialog.this.onSubmit != null )
				{
					if (ServerInfoManageDialog.this.isSyncDataStatus){
						
						//弹出登录界面
						LoginDialog loginDialog =  new LoginDialog(context, "登录", selectedServerInfo, new LoginDialog.OnSubmitListener() {
							
							@Override
							public void submit(String userLoginName, String password) {
								
								//保存登录用户
								selectedServerInfo.setSyncUserLoginName(userLoginName);
								selectedServerInfo.setSyncUserPassword(password);
								// The record is saved with the new credentials before the caller's
								// callback runs, so the caller receives the updated ServerInfo.
								ServerInfoManageDialog.this.serverInfoDao.updateServerInfo(selectedServerInfo);
								
								ServerInfoManageDialog.this.onSubmit.submit(selectedServerInfo, userLoginName, password);
								
								//关闭当前界面
								ServerInfoManageDialog.this.cancel();
							}
						} );
						
						// This dialog stays open while the login dialog is shown and is closed
						// only from its submit callback.
						loginDialog.show();
						
					}else{
						ServerInfoManageDialog.this.onSubmit.submit(selectedServerInfo,"","");
						
						//关闭当前界面
						ServerInfoManageDialog.this.cancel();
					}
				}
			}
		}
		
	}
	
}
