/*
 * Lets the user search for an employee in a list and returns the whole chosen EmployeeInfo to the
 * calling screen. onCreate runs a first search with an empty name. The search button and every key
 * event in the edit box then search again, each time querying EmployeeInfoDao for the logged-in
 * server and replacing the list view's adapter. A tap takes the employee from the current adapter,
 * stores it under "SelectedEmployee" and closes the screen.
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
import android.widget.ListView;

import com.fennovan.wuliuapp.dao.EmployeeInfoDao;
import com.fennovan.wuliuapp.data.EmployeeInfo;

import java.util.List;

public class SelectEmployeeActivity extends Activity {
	private EmployeeInfoDao employeeInfoDao = null; 
	
	//定义界面组件
	private EditText edtSearchUser;
	private Button btnSearchUser;
	private ListView lstViewUserInfo;
	
	//定义列表组件所需变量
	private List<EmployeeInfo> employeeInfoList;  
	private ArrayAdapter<EmployeeInfo> employeeInfoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_select_employee);
		
		//获取员工信息表的数据对象
		employeeInfoDao = new EmployeeInfoDao(this); 
		
		//初始化各个组件
		lstViewUserInfo=(ListView) findViewById(R.id.lstViewUserInfo);
		edtSearchUser = (EditText) findViewById(R.id.edtSearchUser);
		btnSearchUser = (Button) findViewById(R.id.btnSearchUser);
		edtSearchUser.setOnKeyListener(new edtSearchUser_OnKeyListener());	
		searchUserInfo("");
		
		//当用户单击ListView上的员工信息项时，则返回该员工信息
		lstViewUserInfo.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//将视图还原为可见状态
				parent.setVisibility(View.VISIBLE);
				//获取用户单击项对应的实体类对象
				EmployeeInfo selectedEmployeeInfo=employeeInfoAdapter.getItem(position);
				//将选定的员工实体作为返回参数
				Intent intent = new Intent();
				Bundle bundle = new Bundle();	
				// putSerializable takes a Serializable, so EmployeeInfo must implement it for this
				// line to compile.
				bundle.putSerializable("SelectedEmployee", selectedEmployeeInfo);
				intent.putExtras(bundle);
				//应用控制权交给主调窗体
				setResult(0, intent);
				finish();
			}
		});
		
		btnSearchUser.setOnClickListener(new btnSearchUser_OnClickListener());
	}
	
	
	/**
	 * 根据员工姓名查询员工信息
	 * 
	 * @param employeeName 员工姓名
	 */
	private void searchUserInfo(String employeeName){
		// The name is matched within the server GUID from AppStaticInfo, so results depend on the
		// logged-in server.
		employeeInfoList=employeeInfoDao.selectEmployeeInfoList(AppStaticInfo.getLoginedServerGuid(), employeeName);
		// Rows show each EmployeeInfo through its toString. The adapter is rebuilt on every
		// search, so taps index the latest results.
		employeeInfoAdapter = new ArrayAdapter<EmployeeInfo>(this,android.R.layout.simple_spinner_item, employeeInfoList);
		employeeInfoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lstViewUserInfo.setAdapter(employeeInfoAdapter);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	
	/**
	 * 查询按钮的单击事件监听
	 */
	private class btnSearchUser_OnClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			String employeeName=edtSearchUser.getText().toString();
			searchUserInfo(employeeName);
		}

	}
	
	/**
	 * 员工查询编辑框的键盘事件监听
	 */
	private class edtSearchUser_OnKeyListener implements OnKeyListener{

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			String employeeName=edtSearchUser.getText().toString();
			// Like the button, this searches on every key event, down and up alike. Returning
			// false leaves the key to the edit box.
			searchUserInfo(employeeName);
			return false;
		}

	}
	
}
