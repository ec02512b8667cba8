/*
 * Lets the user pick an area from a grid and hands the choice back to the calling screen. onCreate
 * runs a first search with an empty name. After that, the search button and each key event in the
 * edit box search again with the box's text. Each search asks AreaInfoDao for matching areas of
 * the logged-in server and replaces both areaInfoList and the grid's adapter. A tap reads
 * areaInfoList, returns the area name and TranID with RESULT_OK, and closes the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.wellanex.framework.common.WellaNexDialog;
import com.fennovan.wuliuapp.dao.AreaInfoDao;
import com.fennovan.wuliuapp.data.AreaInfo;

import java.util.List;

public class SelectAreaActivity extends Activity {

	/**
	 * Created in onCreate before the first search, which depends on it being set.
	 */
	private AreaInfoDao areaInfoDao = null; 

	//定义界面组件
	private EditText edtSearchArea;
	private Button btnSearchArea;
	private GridView gridview = null;	
	
	//定义列表组件所需变量
	private List<AreaInfo> areaInfoList;  
	/**
	 * Rebuilt together with areaInfoList on each search, so grid positions index into the current
	 * list.
	 */
	private SelectAreaAdapter areaInfoAdapter;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_select_area);	
		
		//获取地址信息表的数据对象
		areaInfoDao = new AreaInfoDao(this); 
		
		//初始化各个组件
		gridview = (GridView) findViewById(R.id.GridView1);
		edtSearchArea = (EditText) findViewById(R.id.edtSearchArea);
		btnSearchArea = (Button) findViewById(R.id.btnSearchArea);
		edtSearchArea.setOnKeyListener(new edtSearchArea_OnKeyListener());
		// Fills the grid once with an empty search text before the search button's listener is
		// attached.
		searchAreaInfo("");
		
		btnSearchArea.setOnClickListener(new btnSearchArea_OnClickListener());
	}
	
	/**
	 * 根据地址名称查询地址信息
	 * 
	 * @param areaName 地址名称
	 */
	private void searchAreaInfo(String areaName){
		// Filters by the server GUID held in AppStaticInfo as well as by the name, so results
		// depend on which server is logged in.
		areaInfoList=areaInfoDao.selectAreaInfoList(AppStaticInfo.getLoginedServerGuid(), areaName);
		areaInfoAdapter = new SelectAreaAdapter(this, areaInfoList);
		try {
			// 保存自己的适配器
			gridview.setAdapter(areaInfoAdapter);
			// The item listener is set again on every search; each one reads the areaInfoList
			// field, so it sees the newest list.
			gridview.setOnItemClickListener(new GridViewOnItemClickListener());
		} catch (Exception ex) {
			ex.printStackTrace();
			WellaNexDialog.showErrorDialog(this, ex);
		}	
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	/**
	 * GridView的单击事件
	 */
	private class GridViewOnItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null entry in the list yields empty strings for both returned values instead of an
			// exception.
			AreaInfo selectedAreaInfo=areaInfoList.get(position);
			String selectedAreaName=selectedAreaInfo==null?"":selectedAreaInfo.getAreaName();
			String selectedTranID=selectedAreaInfo==null?"":selectedAreaInfo.getTranID();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();	
			bundle.putSerializable("SelectedAreaName", selectedAreaName);
			bundle.putSerializable("SelectedTranID", selectedTranID);
			intent.putExtras(bundle);
			// RESULT_OK comes with both "SelectedAreaName" and "SelectedTranID" set, and finish
			// returns control to the caller.
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	/**
	 * 查询按钮的单击事件监听
	 */
	private class btnSearchArea_OnClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			String areaName=edtSearchArea.getText().toString();
			searchAreaInfo(areaName);
		}

	}
	
	/**
	 * 地址信息编辑框的键盘事件监听
	 */
	private class edtSearchArea_OnKeyListener implements OnKeyListener{

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Android reports a key press as separate down and up events, so one press can run the
			// query twice. Returning false leaves the key for the edit box to handle as usual.
			String areaName=edtSearchArea.getText().toString();
			searchAreaInfo(areaName);
			return false;
		}

	}
	
	
}
