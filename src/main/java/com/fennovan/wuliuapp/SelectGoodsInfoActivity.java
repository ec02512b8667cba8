/*
 * Lets the user pick a goods name from a searchable list and hands it back to the calling
 * activity. On creation the list is filled by a query with an empty name. After that, the search
 * button or any key event in the search field reruns the query with the field's text. Each search
 * replaces both the result list and the adapter, so a tap always reads from the adapter the list
 * currently shows. A tap puts the chosen name into the result under "SelectedGoodsName" with
 * result code 19 and closes the screen.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fennovan.wuliuapp.dao.GoodsInfoDao;
import com.fennovan.wuliuapp.data.GoodsInfo;

import java.util.List;

public class SelectGoodsInfoActivity extends Activity { 

	private ListView lstViewGoodsInfo;
	private EditText edtSearchGoodsInfo;
	private Button btnSearchGoodsInfo;
	/**
	 * Created in onCreate before the first search, because searchGoodsInfo uses it straight away.
	 */
	private GoodsInfoDao goodsDao = null;

	private ArrayAdapter<GoodsInfo> goodsInfoAdapter;
	private List<GoodsInfo> goodsInfoList; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_goods_info);
		
		goodsDao =  new GoodsInfoDao(this); //初始化Dao
		
		//1.获取组件引用
		lstViewGoodsInfo = (ListView)findViewById(R.id.lstViewGoodsInfo);
		edtSearchGoodsInfo = (EditText)findViewById(R.id.edtSearchGoodsInfo);
		btnSearchGoodsInfo = (Button)findViewById(R.id.btnSearchGoodsInfo);
		// Wired before the first search so typing filters the list; the button listener is added
		// only at the end of onCreate.
		edtSearchGoodsInfo.setOnKeyListener(new edtSearchGoodsInfo_OnKeyListener());
		
	
		//返回按钮
		ImageButton btnCancel = (ImageButton)findViewById(R.id.imgBtnGoBack);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
		
		//初始化默认数据
		searchGoodsInfo("");
		
		//数据项被单击事件
        lstViewGoodsInfo.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	parent.setVisibility(View.VISIBLE); //更新布局
                
            	//获取选定的数据对象
            	GoodsInfo selectedGoodsInfo = goodsInfoAdapter.getItem(position);
            	 
            	// The result carries only the goods name string, not the whole GoodsInfo object.
            	Intent intent = new Intent();  
        	    Bundle bundle = new Bundle();  
        	   
        	    //string数据  
        	    bundle.putString("SelectedGoodsName", selectedGoodsInfo.getGoodsName());
        	  
        	    //把bundle设置到intent里面，需要回传值给前一个Activity  
        	    intent.putExtras(bundle);  
        	    // Callers must test for code 19, not RESULT_OK, before reading the goods name.
        	    setResult(19, intent);    
        	  
        	    finish(); 
                 
            }
        });
        
        //搜索按钮事件
        btnSearchGoodsInfo.setOnClickListener(new btnSearchGoodsInfo_OnClickListener());
	}

	
	//绑定货物信息
	private void searchGoodsInfo(String goodsName){ 
		//查询数据
		goodsInfoList = goodsDao.selectGoodsInfoList(AppStaticInfo.getLoginedServerGuid(), goodsName);
		
		//针对ListView的适配器
		goodsInfoAdapter = new ArrayAdapter<>(this, 
				    android.R.layout.simple_spinner_item,  goodsInfoList);

		//下拉列表框的显示方式
		goodsInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//绑定数据
		lstViewGoodsInfo.setAdapter(goodsInfoAdapter);

	}
	
	//文本框按键事件
	private class edtSearchGoodsInfo_OnKeyListener implements OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Runs on every key event the field receives, reading whatever text the field holds at
			// that moment.
			String goodsName = edtSearchGoodsInfo.getText().toString();
			searchGoodsInfo(goodsName);
			
			// Returning false leaves the key event unconsumed, so the field still handles the key
			// as usual.
			return false;
		}
		
	}
	
	
	
	//搜索按钮事件
	private class btnSearchGoodsInfo_OnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			String goodsName = edtSearchGoodsInfo.getText().toString();
			searchGoodsInfo(goodsName);
		}
		
	}

}
