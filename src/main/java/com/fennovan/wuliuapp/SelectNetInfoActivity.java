/*
 * Shows the branch records returned for an area name in a grid and returns the tapped record's
 * department name and ID to the caller. The first query runs with an empty area name in onCreate.
 * Typing in the search field or pressing the search button reruns it with the field's text. Each
 * search stores its results in netInfoList and binds a fresh SelectNetInfoAdapter over that same
 * list. The grid's click listener reads netInfoList by position, so it stays in step with what is
 * shown.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.wellanex.framework.common.WellaNexDialog;
import com.fennovan.wuliuapp.dao.NetInfoDao;
import com.fennovan.wuliuapp.data.NetInfo;

import java.util.List;

public class SelectNetInfoActivity extends Activity {

	private GridView gridview = null;
	private EditText edtSearchNet;
	private Button btnSearchNet;
	private NetInfoDao netInfoDao = null;

	private ArrayAdapter<NetInfo> netInfoAdapter;
	private List<NetInfo> netInfoList; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_net_info);
		
		netInfoDao = new NetInfoDao(this); //网点数据访问
		
		gridview = (GridView)findViewById(R.id.GridView1);
		edtSearchNet = (EditText)findViewById(R.id.edtSearchNet);
		btnSearchNet = (Button)findViewById(R.id.btnSearchNet);
		edtSearchNet.setOnKeyListener(new edtSearchNet_OnKeyListener()); 

		//初始化默认数据
		searchNetInfo("");
		
		//搜索按钮事件
		btnSearchNet.setOnClickListener(new btnSearchNet_OnClickListener());
	}
	
	//绑定区域网点信息
	private void searchNetInfo(String areaName)
	{
		
		//查询数据
		netInfoList = netInfoDao.selectNetInfoList(AppStaticInfo.getLoginedServerGuid(), areaName);
		 
		// The adapter and click listener are rebound together after every query; an exception
		// while binding is printed and shown in an error dialog rather than ending the activity.
		try {
			
			gridview.setAdapter(new SelectNetInfoAdapter(this, netInfoList));
			gridview.setOnItemClickListener(new GridViewOnItemClickListener());
		} catch (Exception ex) {
			ex.printStackTrace();
			WellaNexDialog.showErrorDialog(SelectNetInfoActivity.this, ex); 
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return true;
	}

	
	private class GridViewOnItemClickListener  implements OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	   
			NetInfo selectedNetInfo = netInfoList.get(position);
			// A null record yields empty strings for both name and ID instead of failing.
			String selectedDeptName = selectedNetInfo==null?"":selectedNetInfo.getNetDeptName();
			String selectedDeptId = selectedNetInfo==null?"":selectedNetInfo.getNetDeptID();
    	    Intent intent = new Intent();
    	    Bundle bundle = new Bundle();  
    	   
    	    //string数据
    	     bundle.putSerializable("SelectedNetDeptName", selectedDeptName);
    	     bundle.putSerializable("SelectedNetDeptID", selectedDeptId);
    	     
    	    //把bundle设置到intent里面，需要回传值给前一个Activity  
    	    intent.putExtras(bundle);  
    	    // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller has to look at
    	    // the extras to tell a pick from a cancelled screen.
    	    setResult(0, intent);    
    	  
    	    finish(); 
    
		}
		
	}
	
	
	//文本框按键事件
	private class edtSearchNet_OnKeyListener implements OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			String areaName = edtSearchNet.getText().toString();
			searchNetInfo(areaName);
			
			// Returning false lets the field still handle the key itself, so typing works while
			// each key event refreshes the grid.
			return false;
		}
		
	}
	
	//搜索按钮事件
	private class btnSearchNet_OnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			String areaName = edtSearchNet.getText().toString();
			searchNetInfo(areaName);
		}
		
	}

}
