/*
 * Edits and saves a set of default values for a bill form, scoped to the logged-in server.
 * onCreate loads five lookup lists through their DAOs and puts a placeholder entry with an empty
 * ID at the front of each list. Each list is bound to a spinner whose listener records the chosen
 * item in a selected field. The stored setting is then read and pushed into the views. Save builds
 * a new setting from the selected fields, text boxes and checkboxes and hands it to the DAO. Two
 * picker screens fill the start address and the employee fields through onActivityResult.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AccInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoSetting;
import com.fennovan.wuliuapp.dao.NetInfoDao;
import com.fennovan.wuliuapp.dao.PayModeDao;
import com.fennovan.wuliuapp.dao.SendModeDao;
import com.fennovan.wuliuapp.dao.StockInfoDao;
import com.fennovan.wuliuapp.data.AccInfo;
import com.fennovan.wuliuapp.data.EmployeeInfo;
import com.fennovan.wuliuapp.data.NetInfo;
import com.fennovan.wuliuapp.data.PayMode;
import com.fennovan.wuliuapp.data.SendMode;
import com.fennovan.wuliuapp.data.StockInfo;

import java.util.List;

public class InitialBillInfoActivity extends Activity {
	private EditText edtBillContactor = null;
	private Spinner spinnerReceiveNetInfo = null;
	private Spinner spinnerStockInfo = null;
	private EditText edtBeginAddress = null;
	private Spinner spinnerAccountInfo = null;
	private CheckBox chkbxContainDateTime = null;
	private CheckBox chkbxContainYear = null;
	private CheckBox chkbxContainMonth = null;
	private CheckBox chkbxContainDay = null;	
	private Spinner spinnerPayMode = null;
	private Spinner spinnerSendMode = null;
	private EditText edtSendCompany = null;
	private EditText edtGetBillEmployeeName = null;
	private EditText edtGetBillEmployeeID = null;
	private ImageButton imgBtnGoBack = null;
	private Button btnSave = null;
	private Button btnSelectArea = null;
	private Button btnSelectUser = null;
	private CheckBox chkbxShowWeight = null;
	private CheckBox chkbxShowVolume = null;
	private CheckBox chkbxUseLastSendCompany = null;
	private CheckBox chkbxUseLastReceivePlace = null;
	private CheckBox chkbxUseLastReceiveNet = null;
	private CheckBox chkbxUseLastGoodsInfo = null;
	private CheckBox chkbxShowReceiveNet = null;
	private CheckBox chkbxShowSendPhone = null;
	private CheckBox chkbxShowPackage = null;
	private CheckBox chkbxShowBaoXian = null;
	
	/**
	 * Each adapter wraps its list object directly, so a list index is also the spinner position;
	 * the setXxxSelected methods rely on this when they pass a found index to setSelection.
	 */
	private ArrayAdapter<AccInfo> accInfoAdapter;
	private ArrayAdapter<NetInfo> netInfoAdapter;
	private ArrayAdapter<StockInfo> stockInfoAdapter;
	private ArrayAdapter<SendMode> sendModeAdapter;
	private ArrayAdapter<PayMode> payModeAdapter;
	
	/**
	 * Only the spinner listeners assign these fields. A field stays null until its spinner reports
	 * a selection, and buildInitialBillInfoSetting leaves the matching ID unset while it is null.
	 */
	private AccInfo selectedAccInfo = null;
	private StockInfo selectedStockInfo = null;
	private NetInfo selectedNetInfo = null;
	private PayMode selectedPayMode = null;
	private SendMode selectedSendMode = null;
	
	/**
	 * Each list holds the DAO rows with one placeholder at index 0. For example, rows [A, B]
	 * become [placeholder, A, B], so B sits at spinner position 2.
	 */
	private List<AccInfo> accInfoList = null;
	private List<StockInfo> stockInfoList = null;
	private List<NetInfo> netInfoList = null;
	private List<SendMode> sendModeList = null;
	private List<PayMode> payModeList = null;
	
	private AccInfoDao accInfoDao = null;
	private StockInfoDao stockInfoDao = null;
	private NetInfoDao netInfoDao = null;
	private PayModeDao payModeDao = null;
	private SendModeDao sendModeDao = null;
	
	/**
	 * This may be null, and then loadInitialBillInfoSetting leaves every view at its default.
	 */
	private InitialBillInfoSetting initialBillInfoSetting = null;
	
	private InitialBillInfoDao initialBillInfoDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android refuses window features
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_initial_bill_info);
        
        accInfoDao = new AccInfoDao(this);
        stockInfoDao = new StockInfoDao(this);
        netInfoDao = new NetInfoDao(this);
        initialBillInfoDao = new InitialBillInfoDao(this);
        sendModeDao = new SendModeDao(this);
        payModeDao = new PayModeDao(this);
        
        // The same server GUID scopes all five lookup queries and the stored setting that is read
        // here and written on save.
        String serverGuid = AppStaticInfo.getLoginedServerGuid();
        accInfoList = accInfoDao.selectAccInfoList(serverGuid);
        // The placeholder has an empty ID, so it can never match a stored non-empty ID. Spinners
        // start at position 0, so a new setup selects this entry and an empty account ID is saved.
        // The add at index 0 requires the DAO to return a modifiable list.
        AccInfo nullAccInfo = new AccInfo();
        nullAccInfo.setAccID("");
        nullAccInfo.setAccName("选择银行");
        accInfoList.add(0, nullAccInfo);
        stockInfoList = stockInfoDao.selectStockInfoList(serverGuid);
        StockInfo nullStockInfo = new StockInfo();
        nullStockInfo.setStockID("");
        nullStockInfo.setStockName("选择入库仓库");
        stockInfoList.add(0, nullStockInfo);
        netInfoList = netInfoDao.selectNetInfoList(serverGuid);
        NetInfo nullNetInfo = new NetInfo();
        nullNetInfo.setNetDeptID("");
        nullNetInfo.setNetDeptName("选择收货网点");
        netInfoList.add(0, nullNetInfo);
        sendModeList = sendModeDao.selectSendModeList(serverGuid);
        SendMode nullSendMode = new SendMode();
        nullSendMode.setSID("");
        nullSendMode.setSDName("选择提货方式");
        sendModeList.add(0, nullSendMode);
        payModeList = payModeDao.selectPayModeList(serverGuid);
        PayMode nullPayMode = new PayMode();
        nullPayMode.setPayID("");
        nullPayMode.setPayName("选择付款方式");
        payModeList.add(0, nullPayMode);
        
        this.edtBillContactor = (EditText)this.findViewById(R.id.edtBillContactor);
        this.spinnerReceiveNetInfo = (Spinner)this.findViewById(R.id.spinnerReceiveNetInfo);
        this.spinnerStockInfo = (Spinner)this.findViewById(R.id.spinnerStockInfo);
        this.edtBeginAddress = (EditText)this.findViewById(R.id.edtBeginAddress);
        this.spinnerAccountInfo = (Spinner)this.findViewById(R.id.spinnerAccountInfo);
        this.chkbxContainDateTime = (CheckBox)this.findViewById(R.id.chkbxContainDateTime);
        this.chkbxContainYear = (CheckBox)this.findViewById(R.id.chkbxContainYear);
        this.chkbxContainMonth = (CheckBox)this.findViewById(R.id.chkbxContainMonth);
        this.chkbxContainDay = (CheckBox)this.findViewById(R.id.chkbxContainDay);       
        this.spinnerPayMode = (Spinner)this.findViewById(R.id.spinnerPayMode);
        this.spinnerSendMode = (Spinner)this.findViewById(R.id.spinnerSendMode);
        this.edtSendCompany = (EditText)this.findViewById(R.id.edtSendCompany);
        this.edtGetBillEmployeeName = (EditText)this.findViewById(R.id.edtGetBillEmployeeName);
        this.edtGetBillEmployeeID = (EditText)this.findViewById(R.id.edtGetBillEmployeeID);
        this.imgBtnGoBack = (ImageButton)this.findViewById(R.id.imgBtnGoBack);
        this.btnSave = (Button)this.findViewById(R.id.btnSave);
        this.btnSelectArea = (Button)this.findViewById(R.id.btnSelectArea);
        this.btnSelectUser = (Button)this.findViewById(R.id.btnSelectUser);
        this.chkbxShowWeight = (CheckBox)this.findViewById(R.id.chkbxShowWeight);
        this.chkbxShowVolume = (CheckBox)this.findViewById(R.id.chkbxShowVolume);
        this.chkbxUseLastSendCompany = (CheckBox)this.findViewById(R.id.chkbxUseLastSendCompany);
        this.chkbxUseLastReceivePlace = (CheckBox)this.findViewById(R.id.chkbxUseLastReceivePlace);
        this.chkbxUseLastReceiveNet = (CheckBox)this.findViewById(R.id.chkbxUseLastReceiveNet);
        this.chkbxUseLastGoodsInfo = (CheckBox)this.findViewById(R.id.chkbxUseLastGoodsInfo);
        this.chkbxShowReceiveNet = (CheckBox)this.findViewById(R.id.chkbxShowReceiveNet);
        this.chkbxShowSendPhone = (CheckBox)this.findViewById(R.id.chkbxShowSendPhone);
        this.chkbxShowPackage = (CheckBox)this.findViewById(R.id.chkbxShowPackage);
        this.chkbxShowBaoXian = (CheckBox)this.findViewById(R.id.chkbxShowBaoXian);
        
        imgBtnGoBack.setOnClickListener(new btnGoBack_OnClickListener());
        btnSave.setOnClickListener(new btnSave_OnClickListener());
        btnSelectArea.setOnClickListener(new btnSelectAreaClickListener());
        btnSelectUser.setOnClickListener(new btnSelectUserClickListener());
        
        // The setting is only read here. It is applied at the end of onCreate, after every spinner
        // has its adapter, because applying it calls setSelection on those spinners.
        initialBillInfoSetting = initialBillInfoDao.readInitialBillInfoSetting(serverGuid);
        
        accInfoAdapter = new ArrayAdapter<AccInfo>(this, android.R.layout.simple_spinner_item, accInfoList);
        accInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAccountInfo.setAdapter(accInfoAdapter);
        // Spinners also report their initial position through onItemSelected. selectedAccInfo
        // therefore ends up holding either the placeholder or the restored account, even if the
        // user never touches the spinner.
        spinnerAccountInfo.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem reads from accInfoList, so the stored object is the same instance that
				// the list holds.
				selectedAccInfo = accInfoAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}        	
        });        
        
        payModeAdapter = new ArrayAdapter<PayMode>(this, android.R.layout.simple_spinner_item, payModeList);
        payModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPayMode.setAdapter(payModeAdapter);
        spinnerPayMode.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Holds the PayMode object itself; buildInitialBillInfoSetting later reads its pay
				// ID.
				selectedPayMode = payModeAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);				
			}
        });
        
        sendModeAdapter = new ArrayAdapter<SendMode>(this, android.R.layout.simple_spinner_item, sendModeList);
        sendModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSendMode.setAdapter(sendModeAdapter);
        spinnerSendMode.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Holds the SendMode object; its SID is the value that gets saved and later
				// matched by setSendModeSelected.
				selectedSendMode = sendModeAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);				
			}		
        });
        
        netInfoAdapter = new ArrayAdapter<NetInfo>(this, android.R.layout.simple_spinner_item, netInfoList);
        netInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReceiveNetInfo.setAdapter(netInfoAdapter);
        spinnerReceiveNetInfo.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Holds the NetInfo object; its dept ID is turned into text both when saving and
				// when matching.
				selectedNetInfo = netInfoAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
        });
        
        stockInfoAdapter = new ArrayAdapter<StockInfo>(this, android.R.layout.simple_spinner_item, stockInfoList);
        stockInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStockInfo.setAdapter(stockInfoAdapter);
        spinnerStockInfo.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Holds the StockInfo object chosen for the stock spinner.
				selectedStockInfo = stockInfoAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}        	
        });
        
        // Called last, so every spinner, adapter and listener referenced by the setter calls
        // already exists.
        loadInitialBillInfoSetting();
	}
	
	/**
	 * Copies the stored setting into the views. The five spinners are matched by ID, and the text
	 * boxes and checkboxes are set directly. One try block covers every step, so an exception in
	 * any getter or setter skips the fields after it. The exception is printed and also written to
	 * the file log.
	 */
	private void loadInitialBillInfoSetting(){
		if(initialBillInfoSetting != null){
			try{
				setAccountInfoSelected(initialBillInfoSetting.getAccID());
				setStockInfoSelected(initialBillInfoSetting.getStockID());
				setNetInfoSelected(initialBillInfoSetting.getNetID());
				setPayModeSelected(initialBillInfoSetting.getPayModeID());
				setSendModeSelected(initialBillInfoSetting.getSendModeID());
				this.edtBeginAddress.setText(initialBillInfoSetting.getBeginAddress());
				this.edtBillContactor.setText(initialBillInfoSetting.getContactor());
				this.chkbxContainDateTime.setChecked(initialBillInfoSetting.isContainDateTime());
				this.chkbxContainYear.setChecked(initialBillInfoSetting.isContainYear());
				this.chkbxContainMonth.setChecked(initialBillInfoSetting.isContainMonth());
				this.chkbxContainDay.setChecked(initialBillInfoSetting.isContainDay());				
				this.edtSendCompany.setText(initialBillInfoSetting.getSendCompany());
				this.edtGetBillEmployeeName.setText(initialBillInfoSetting.getGetBillEmployeeName());
				this.edtGetBillEmployeeID.setText(initialBillInfoSetting.getGetBillEmployeeID());
				this.chkbxShowVolume.setChecked(initialBillInfoSetting.getBillShowVolume());
				this.chkbxShowWeight.setChecked(initialBillInfoSetting.getBillShowWeight());
				this.chkbxUseLastSendCompany.setChecked(initialBillInfoSetting.getUseLastSendCompany());
				this.chkbxUseLastReceiveNet.setChecked(initialBillInfoSetting.getUseLastReceiveNet());
				this.chkbxUseLastReceivePlace.setChecked(initialBillInfoSetting.getUseLastReceivePlace());
				this.chkbxUseLastGoodsInfo.setChecked(initialBillInfoSetting.getUseLastGoodsInfo());
				this.chkbxShowReceiveNet.setChecked(initialBillInfoSetting.getBillShowReceiveNet());
				this.chkbxShowSendPhone.setChecked(initialBillInfoSetting.getBillShowSendPhone());
				this.chkbxShowPackage.setChecked(initialBillInfoSetting.getBillShowPackage());
				this.chkbxShowBaoXian.setChecked(initialBillInfoSetting.getBillShowBaoXian());
			}catch(Exception ex){		
				ex.printStackTrace();
				WellaNexFileLoger.log("loadInitialBillInfoSetting", ex);
			}
		}
	}
	
	/**
	 * Builds a new setting from the current screen state and does no validation. Spinner IDs come
	 * only from non-null selected fields. Text fields are taken as typed, without trimming, and
	 * each checkbox supplies one boolean.
	 */
	private InitialBillInfoSetting buildInitialBillInfoSetting(){
		InitialBillInfoSetting result = new InitialBillInfoSetting();
		result.setServerGuid(AppStaticInfo.getLoginedServerGuid());
		if(selectedAccInfo != null){
			result.setAccID(selectedAccInfo.getAccID());
		}
		if(selectedNetInfo != null){
			// String.valueOf turns the dept ID into text, the same form setNetInfoSelected
			// compares against when the setting is reloaded.
			result.setNetID(String.valueOf(selectedNetInfo.getNetDeptID()));
		}
		if(selectedStockInfo != null){
			// The stock ID is also passed through String.valueOf, while setStockInfoSelected
			// compares getStockID() without it. Both sides match only while the getter already
			// returns a String.
			result.setStockID(String.valueOf(selectedStockInfo.getStockID()));
		}
		if(selectedPayMode != null){
			result.setPayModeID(selectedPayMode.getPayID());
		}
		if(this.selectedSendMode != null){
			result.setSendModeID(selectedSendMode.getSID());
		}
		// The text boxes may hold values restored on load, an area from the area picker, or an
		// employee from the employee picker.
		result.setContactor(edtBillContactor.getText().toString());
		result.setBeginAddress(edtBeginAddress.getText().toString());
		result.setSendCompany(edtSendCompany.getText().toString());
		result.setGetBillEmployeeName(edtGetBillEmployeeName.getText().toString());
		result.setGetBillEmployeeID(edtGetBillEmployeeID.getText().toString());
		result.setContainDateTime(this.chkbxContainDateTime.isChecked());
		result.setContainYear(this.chkbxContainYear.isChecked());
		result.setContainMonth(this.chkbxContainMonth.isChecked());
		result.setContainDay(this.chkbxContainDay.isChecked());
		result.setBillShowVolume(this.chkbxShowVolume.isChecked());
		result.setBillShowWeight(this.chkbxShowWeight.isChecked());
		result.setUseLastSendCompany(this.chkbxUseLastSendCompany.isChecked());
		result.setUseLastReceiveNet(this.chkbxUseLastReceiveNet.isChecked());
		result.setUseLastReceivePlace(this.chkbxUseLastReceivePlace.isChecked());
		result.setUseLastGoodsInfo(this.chkbxUseLastGoodsInfo.isChecked());
		result.setBillShowReceiveNet(this.chkbxShowReceiveNet.isChecked());
		result.setBillShowSendPhone(this.chkbxShowSendPhone.isChecked());
		result.setBillShowPackage(this.chkbxShowPackage.isChecked());
		result.setBillShowBaoXian(this.chkbxShowBaoXian.isChecked());
		return result;
	}
	
	/**
	 * A null or empty ID returns at once and leaves the spinner where it is, normally the
	 * placeholder at position 0. Otherwise the list is scanned from index 0 and the first entry
	 * with an equal ID is selected. For example, "B" in [placeholder "", A "A", B "B"] selects
	 * position 2. An ID that matches nothing changes nothing.
	 */
	private void setAccountInfoSelected(String accID){
		if(!WellaNexStringUtils.isNullOrEmpty(accID)){
			for(int index = 0; index < accInfoList.size(); index++){
				AccInfo obj = accInfoList.get(index);
				if(WellaNexStringUtils.equals(obj.getAccID(), accID)){
					spinnerAccountInfo.setSelection(index);
					return;
				}
			}
		}
	}
	
	/**
	 * This is the same scan as setAccountInfoSelected, except that each dept ID is passed through
	 * String.valueOf before the comparison, to match how buildInitialBillInfoSetting stores it.
	 */
	private void setNetInfoSelected(String NetDeptID){
		if(!WellaNexStringUtils.isNullOrEmpty(NetDeptID)){
			for(int index = 0; index < netInfoList.size(); index++){
				NetInfo obj = netInfoList.get(index);
				if(WellaNexStringUtils.equals(String.valueOf(obj.getNetDeptID()), NetDeptID)){
					spinnerReceiveNetInfo.setSelection(index);
					return;
				}
			}
		}
	}
	
	/**
	 * Works like setAccountInfoSelected, over stockInfoList and spinnerStockInfo.
	 */
	private void setStockInfoSelected(String stockID){
		if(!WellaNexStringUtils.isNullOrEmpty(stockID)){
			for(int index = 0; index < stockInfoList.size(); index++){
				StockInfo obj = stockInfoList.get(index);
				if(WellaNexStringUtils.equals(obj.getStockID(), stockID)){
					spinnerStockInfo.setSelection(index);
					return;
				}
			}
		}
	}
	
	/**
	 * Works like setAccountInfoSelected, over payModeList and spinnerPayMode.
	 */
	private void setPayModeSelected(String payID){
		if(!WellaNexStringUtils.isNullOrEmpty(payID)){
			for(int index = 0; index < payModeList.size(); index++){
				PayMode obj = payModeList.get(index);
				if(WellaNexStringUtils.equals(obj.getPayID(), payID)){
					spinnerPayMode.setSelection(index);
					return;
				}
			}
		}
	}
	
	/**
	 * Works like setAccountInfoSelected, matching by SID over sendModeList and spinnerSendMode.
	 */
	private void setSendModeSelected(String sendModeID){
		if(!WellaNexStringUtils.isNullOrEmpty(sendModeID)){
			for(int index = 0; index < sendModeList.size(); index++){
				SendMode obj = sendModeList.get(index);
				if(WellaNexStringUtils.equals(obj.getSID(), sendModeID)){
					spinnerSendMode.setSelection(index);
					return;
				}
			}
		}
	}

	/**
	 * Adds no menu items to the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private class btnGoBack_OnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
            // Closes the screen without saving, so any edits made since the last save are
            // discarded.
            InitialBillInfoActivity.this.finish();
		}
	}
	
	private class btnSelectAreaClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			try{
				Intent intent = new Intent();
				intent.setClass(InitialBillInfoActivity.this, SelectAreaActivity.class);
				// Request code 0 is also used by the employee picker. onActivityResult therefore
				// tells the two results apart by result code, not by request code.
				InitialBillInfoActivity.this.startActivityForResult(intent, 0);
			}catch(Exception ex){
				WellaNexFileLoger.log("InitialBillInfoActivity.btnSelectAreaClickListener", ex);
			}
		}
	}
	
	private class btnSelectUserClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			try{
				Intent intent = new Intent();
				intent.setClass(InitialBillInfoActivity.this, SelectEmployeeActivity.class);
				// Same request code as the area picker. The employee result is handled in the
				// RESULT_CANCELED branch of onActivityResult.
				InitialBillInfoActivity.this.startActivityForResult(intent, 0);
			}catch(Exception ex){
				WellaNexFileLoger.log("InitialBillInfoActivity.btnSelectUserClickListener", ex);
			}		
		}
	}
	
	private class btnSave_OnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Whatever is on screen is saved, placeholder IDs included. The outcome is shown only
			// through the hint dialog, and the screen stays open either way.
			InitialBillInfoSetting setting = buildInitialBillInfoSetting();
			boolean result = initialBillInfoDao.saveInitialBillInfoSetting(setting);
			if(result == true){
				WellaNexDialog.showHintDialog(InitialBillInfoActivity.this, "保存初始化信息成功！");
			}else{
				WellaNexDialog.showHintDialog(InitialBillInfoActivity.this, "保存初始化信息失败！");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch uses the result code alone. RESULT_OK is treated as an area pick, and
		// RESULT_CANCELED is treated as an employee pick. Any other code is ignored.
		switch(resultCode) {
			case Activity.RESULT_OK:
			{
				//修改开单地址
				try{
					// If the returned Intent is null, getStringExtra throws. The catch then prints
					// and logs the exception, and the address box keeps its old text.
					String selectedArea = data.getStringExtra("SelectedAreaName");
					this.edtBeginAddress.setText(selectedArea);
				}catch(Exception ex){
					ex.printStackTrace();
           			WellaNexFileLoger.log(InitialBillInfoActivity.class.toString() + ".onActivityResult", ex);
				}
				break;
			}		
			case Activity.RESULT_CANCELED:
			{
				//选择员工
				try{
					// A screen closed with back can return RESULT_CANCELED with no data. Reading
					// extras from it then throws, and the catch below logs that without changing
					// any field.
					Bundle bundle = data.getExtras();
		        	Object obj = bundle.get("SelectedEmployee");
		        	// The instanceof test skips a missing extra or any value that is not an
		        	// EmployeeInfo. In that case both employee fields keep their current text.
		        	if(obj instanceof EmployeeInfo){
		        		EmployeeInfo employee = (EmployeeInfo)obj;
		        		this.edtGetBillEmployeeName.setText(employee.getEmployeeName());
		        		this.edtGetBillEmployeeID.setText(employee.getEmployeeID());
		        	}
				}catch(Exception ex){
					ex.printStackTrace();
        			WellaNexFileLoger.log(InitialBillInfoActivity.class.toString() + ".onActivityResult", ex);
				}
				break;
			}
		}
	}
}
