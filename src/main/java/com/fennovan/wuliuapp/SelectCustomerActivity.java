/*
 * Lets the user search for a customer in a list and returns the chosen customer's name and phone
 * to the calling screen. The "CustomerType" intent extra picks both which customer list is queried
 * and which result code is sent back. onCreate runs a first search with an empty name. The search
 * button and every key event in the edit box then search again with the box's text, each time
 * building a new ArrayAdapter. A tap reads the customer from the current adapter, puts it in the
 * result and closes the screen, while the back button closes the screen without setting a result.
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

import com.fennovan.wuliuapp.dao.CustomerDao;
import com.fennovan.wuliuapp.data.CustomerInfo;

import java.util.List;

public class SelectCustomerActivity extends Activity {
	private CustomerDao customerDao = null; 
	
	/**
	 * Read once in onCreate. searchCustomerInfo treats 1 as receiving customers and any other
	 * value as sending customers. The tap handler sends code 9 only for 0, and code 10 for any
	 * other value.
	 */
	private int CustomerType;//(0-发货客户、1-收货客户)
	//定义界面组件
	private EditText edtSearchCustomer;
	private Button btnSearchCustomer;
	private ListView lstViewUserInfo;
	
	//定义列表组件所需变量
	private List<CustomerInfo> customerInfoList;  
	private ArrayAdapter<CustomerInfo> customerInfoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_select_customer);
		
		Intent postIntent=getIntent();
		// A caller that sends no extra gets type 0, which means the sending-customer list and
		// result code 9.
		CustomerType=postIntent.getIntExtra("CustomerType", 0);
		
		//获取客户信息表的数据对象
		customerDao = new CustomerDao(this); 
		
		//初始化各个组件
		lstViewUserInfo=(ListView) findViewById(R.id.lstViewUserInfo);
		edtSearchCustomer = (EditText) findViewById(R.id.edtSearchCustomer);
		btnSearchCustomer = (Button) findViewById(R.id.btnSearchCustomer);
		edtSearchCustomer.setOnKeyListener(new edtSearchCustomer_OnKeyListener());	
		
	    ImageButton btnCancel = (ImageButton) findViewById(R.id.imgBtnGoBack);
		// No setResult is called here, so the caller gets Activity.RESULT_CANCELED and no data.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                //result返回为0则表示取消返回
                finish();
			}
		});	
		// Fills the list when the screen opens; this runs before the item listener is attached.
		searchCustomerInfo("");
		
		//当用户单击ListView上的客户信息项时，则返回该客户信息
		lstViewUserInfo.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//将视图还原为可见状态
				parent.setVisibility(View.VISIBLE);
				//获取用户单击项对应的实体类对象
				CustomerInfo selectedCustomerInfo=customerInfoAdapter.getItem(position);
				//将选定客户的名称和电话作为返回参数
				Intent intent = new Intent();
				Bundle bundle = new Bundle();	
				bundle.putString("SelectedCustomerName", selectedCustomerInfo.getCustomerName());
				bundle.putString("SelectedCustomerTel", selectedCustomerInfo.getTel());
				intent.putExtras(bundle);
				//应用控制权交给主调窗体
				if(CustomerType==0){
					// Code 9 marks a pick made with type 0, and code 10 a pick made with any other
					// type; neither equals RESULT_OK.
					setResult(9, intent);
				}
				else{
					setResult(10, intent);
				}
				finish();
			}
		});
		
		btnSearchCustomer.setOnClickListener(new btnSearchCustomer_OnClickListener());
	}
	
	
	/**
	 * 根据客户姓名查询客户信息
	 * 
	 * @param customerName 客户姓名
	 */
	private void searchCustomerInfo(String customerName){
		if(CustomerType==1){
			customerInfoList=customerDao.selectReceiveCustomerInfoList(AppStaticInfo.getLoginedServerGuid(), customerName);
		}
		else{
			customerInfoList=customerDao.selectSendCustomerInfoList(AppStaticInfo.getLoginedServerGuid(), customerName);
		}
		// ArrayAdapter shows each CustomerInfo through its toString, so the row text depends on
		// that method.
		customerInfoAdapter = new ArrayAdapter<CustomerInfo>(this,android.R.layout.simple_spinner_item, customerInfoList);
		customerInfoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lstViewUserInfo.setAdapter(customerInfoAdapter);
	}
	
	/**
	 * 查询按钮的单击事件监听
	 */
	private class btnSearchCustomer_OnClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			String customerName=edtSearchCustomer.getText().toString();
			searchCustomerInfo(customerName);
		}

	}
	
	/**
	 * 客户查询编辑框的键盘事件监听
	 */
	private class edtSearchCustomer_OnKeyListener implements OnKeyListener{

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			String customerName=edtSearchCustomer.getText().toString();
			// Runs on both the down and up events of a key. Returning false lets the edit box
			// still insert or handle the key.
			searchCustomerInfo(customerName);
			return false;
		}

	}
	
	
	
}
