/*
 * Lists saved server configurations as rows, each with a radio button and a delete button, and
 * tracks which single one the user has chosen. The radio buttons sit in separate rows rather than
 * one group. So the adapter keeps every row button it has bound, and whenever one becomes checked
 * it records that row's ServerInfo and unchecks all the others. Delete asks for confirmation,
 * removes the record through the DAO and from the list it was given, clears the selection if it
 * pointed at that record, and refreshes the rows. The owning dialog reads the choice through
 * getSelectedServerInfo.
 */
package com.fennovan.wuliuapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.fennovan.wuliuapp.dao.ServerInfoDao;
import com.fennovan.wuliuapp.data.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerInfoListItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	
	/**
	 * Null until a radio button is checked, and reset to null when the selected record is deleted.
	 */
	private ServerInfo selectedServerInfo;
	private List<ServerInfo> serverInfoList;
	private ServerInfoDao serverInfoDao;
	
	/**
	 * Holds each distinct row button seen in getView; since rows are recycled it grows only to the
	 * number of inflated rows, not the number of records.
	 */
	private List<RadioButton> radbtnList;

	private boolean isManageStatus = true;

	
	public ServerInfoListItemAdapter(Context argContext, List<ServerInfo> argServerInfoList, boolean argIsManageStatus)
	{ 
		this.context = argContext;
		this.inflater = LayoutInflater.from(argContext);
		this.serverInfoList = argServerInfoList;
		this.serverInfoDao = new ServerInfoDao(argContext);
		this.radbtnList = new ArrayList<>();
		this.isManageStatus=argIsManageStatus;
	}
	  
	@Override
	public int getCount() 
	{
		// A null list counts as zero rows.
		return this.serverInfoList==null?0:this.serverInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		if (serverInfoList==null||serverInfoList.size()==0)
		{
			return 0;
		}
		
		if (position >= 0 && position < serverInfoList.size())
		{
			return serverInfoList.get(position);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.server_info_item, null); 
		} 
		
		try{
			
			//当前对象
			ServerInfo serverInfo = serverInfoList.get(position);
			 
			RadioButton radbtnServerName = (RadioButton)convertView.findViewById(R.id.radbtnServerName);
			
			// indexOf keeps a recycled button from being added twice.
			if (this.radbtnList.indexOf(radbtnServerName)<0){
				this.radbtnList.add(radbtnServerName);
			}
			
			// Set before setChecked, so checking the selected row here also runs the listener and
			// unchecks the other buttons.
			radbtnServerName.setOnCheckedChangeListener(new radbtnServerName_OnCheckedChangeListener());
			// The tag and the check are reset on each bind so a recycled button reports the row's
			// current ServerInfo when checked, and shows it checked only when it is the selection.
			radbtnServerName.setTag(serverInfo);
			radbtnServerName.setChecked(serverInfo == this.selectedServerInfo);
			radbtnServerName.setText(serverInfo.getServerName());
			
			Button btnDelete = (Button)convertView.findViewById(R.id.btnDelete);
			btnDelete.setTag(serverInfo);
			btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof ServerInfo) {
						ServerInfo argServerInfo = (ServerInfo)v.getTag();
						operateDeleteServerInfoCommand(argServerInfo);
					}
					
				}
			});
			
			// In selection-only mode the delete button is hidden in every row.
			if (!isManageStatus) {
				//非设置状态-隐藏按钮
				btnDelete.setVisibility(View.GONE);
			}
			
		
		}catch(Exception ex){
			// Any failure while binding a row is logged to file, and the row view is still
			// returned.
			WellaNexFileLoger.log("ServerInfoListItemAdapter.getView.Error", ex);
		}
		
		return convertView;
	} 
	
	public ServerInfo getSelectedServerInfo()
	{
		return this.selectedServerInfo;
	}
	
	//选项改变的时候
	private class radbtnServerName_OnCheckedChangeListener implements OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean value) {
			
			if (value){
				//被勾选，取消其他RadioButton的勾选
				if (btn.getTag() instanceof ServerInfo)
				{
					ServerInfoListItemAdapter.this.selectedServerInfo= (ServerInfo)btn.getTag();
				}
				
				// Unchecking fires this listener again with false, which changes nothing, so the
				// loop does not recurse.
				for (RadioButton radBtn: ServerInfoListItemAdapter.this.radbtnList)
				{
					if (radBtn != btn)
					{
						radBtn.setChecked(false);
					}
				}
			}
		}
		
	}
	
	
	//删除服务器配置
	private void operateDeleteServerInfoCommand(final ServerInfo serverInfo){
		
		//确认删除
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// The database record is deleted first; if that throws, the list and selection
				// stay as they were and an error dialog is shown.
				try{
					//删除配置
					serverInfoDao.deleteServerInfo(serverInfo.getGuid());
					
					//移除列表数据
					ServerInfoListItemAdapter.this.serverInfoList.remove(serverInfo);
					// Clearing a deleted selection stops the dialog's OK button from submitting a
					// record that no longer exists.
					if (serverInfo == ServerInfoListItemAdapter.this.selectedServerInfo) {
						ServerInfoListItemAdapter.this.selectedServerInfo = null;
					}
					
					//更新列表
					ServerInfoListItemAdapter.this.notifyDataSetChanged();
					 
				}catch(Exception ex){
					ex.printStackTrace();
					WellaNexFileLoger.log("operateDeleteServerInfoCommand", ex);
					WellaNexDialog.showErrorDialog(ServerInfoListItemAdapter.this.context, ex);
				}
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

}
