/*
 * Shows the report menu grid and turns each tap into the start of another screen. onCreate binds a
 * ReportGridViewAdapter to the grid and registers this activity as the listener for both the grid
 * items and the back button. onItemClick maps the tapped position to a report key and hands it to
 * one of three launch helpers. Those helpers start ReportStyle1Activity or ReportStyle2Activity
 * with the key in the "ReportMethodName" extra, or BillQueryActivity with no extra. The last cell
 * only shows a hint dialog.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.wellanex.framework.common.WellaNexDialog;

public class ReportListActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_report_list);
		// A failure while finding the views or building the adapter is printed and reported in an
		// error dialog rather than ending the activity.
		try {
			GridView gridview = (GridView) findViewById(R.id.GridView1);	
			ImageButton imgbtnGoBack = (ImageButton) findViewById(R.id.imgBtnGoBack);
		    imgbtnGoBack.setOnClickListener(this);		
			// 保存自己的适配器
			gridview.setAdapter(new ReportGridViewAdapter(this));
			gridview.setOnItemClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			WellaNexDialog.showErrorDialog(this, ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu has no entries.
		return true;
	}
	

	// 处理GridView的事件处理函数
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions must match the order in which ReportGridViewAdapter adds its items. Positions
		// 0 to 5, 10 and 11 open the first report style, 7 to 9 the second, 6 the bill query and
		// 12 a hint; any other position does nothing.
		if(position == 0)
		{
		    //当用户点击“收货统计信息”菜单项时，弹出收货统计窗体。
			operateReportStyle1Command("netget");
		}
		else if(position == 1)
		{
			//当用户点击“到货统计”菜单项时，弹出到货统计窗体。
			operateReportStyle1Command("netarr");
		}
		else if(position == 2)
		{
			//当用户点击“收货库存”菜单项时，弹出收货库存窗体。
			operateReportStyle1Command("netsend");
		}
		else if(position == 3)
		{
			//当用户点击“到达地库存”菜单项时，弹出到达地库存窗体。
			operateReportStyle1Command("arrarea");
		}
		else if(position == 4)
		{
			//当用户点击“到货库存”功能菜单项时，弹出到货库存窗体。
			operateReportStyle1Command("arrnet");
		}
		else if(position == 5)
		{
			//当用户点击“到货库存明细”功能菜单项时，弹出到货库存明细窗体。
			operateReportStyle1Command("arrnetarea");
		}
		else if(position == 6)
		{
			//当用户点击“运单跟踪查询”时，弹出运单查询窗体。
			operateBillQueryCommand();
		}
		else if(position == 7)
		{
			//当用户点击“现金日报表”功能菜单项时，弹出现金日报表窗体。
			operateReportStyle2Command("netcash");
		}
		else if(position == 8)
		{
			//当用户点击“营业利润表”功能菜单项时，弹出营业利润表窗体。
			operateReportStyle2Command("netprofit");
		}
		else if(position == 9)
		{
			//当用户点击“应收应付表”功能菜单项时，弹出应收应付表窗体。
			operateReportStyle2Command("netarap");
		}
		else if(position == 10)
		{
			//当用户点击“代收情况表”功能菜单项时，弹出代收情况表窗体。
			operateReportStyle1Command("netcoll");			
		}
		else if(position == 11)
		{
			//当用户点击“回单状况”功能菜单项时，弹出回单状况窗体。
			operateReportStyle1Command("backbill");			
		}
		else if(position == 12)
		{
			//当用户点击“车辆监控”功能菜单项时，提示该功能尚未提供。
		    WellaNexDialog.showHintDialog(this,"车辆监控正在开发中……");			

		}
		
	}	
	
	/**
	 * 弹出统计报表（ReportStyle1Activity）窗体。
	 * 
	 * @param reportMethod 报表标识：netget-收货统计信息、netarr-到货统计信息
	 * 					       、netsend-收货库存、arrarea-到达地库存
	 * 					       、arrnet-到货库存、arrnetarea-到货库存明细
	 * 					       、netcoll-代收情况表、backbill-回单状况
	 */
	private void operateReportStyle1Command(String reportMethod) {
		// The key travels as the "ReportMethodName" string extra; for example, position 1 sends
		// "netarr". A failure to start the activity is only printed, with no dialog.
		try {
			Intent reportIntent = new Intent(this, ReportStyle1Activity.class);
			reportIntent.putExtra("ReportMethodName", reportMethod);
			startActivity(reportIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 弹出统计报表（ReportStyle2Activity）窗体。
	 * 
	 * @param reportMethod 报表标识：
	 * 			netarap-应收应付表、netcash-现金日报表、netprofit-营业利润表
	 */
	private void operateReportStyle2Command(String reportMethod) {
		try {
			// Uses the same "ReportMethodName" extra as the first style; for example, position 8
			// sends "netprofit".
			Intent reportIntent = new Intent(this, ReportStyle2Activity.class);
			reportIntent.putExtra("ReportMethodName", reportMethod);
			startActivity(reportIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 弹出运单查询窗体。
	 */
	private void operateBillQueryCommand() {
		try {
			// Starts the bill query screen with no extras.
			Intent reportIntent = new Intent(this, BillQueryActivity.class);
			startActivity(reportIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; clicks from any other view fall to the default branch
		// and are ignored.
		case R.id.imgBtnGoBack:
			//当用户点击“返回”按钮时，关闭当前窗体。
			finish();
			break;
		default:
			break;
		}
	}
	
}
