/*
 * Runs one waybill entry form. onCreate reads the launch mode and per-server settings, binds the
 * widgets and spinners, and then either fills the form from a stored bill (modes 2 and 3) or seeds
 * a fresh one (mode 1). The shared fields operateBillType and existedBillInfo decide whether
 * buildBillInfo reuses a stored guid and whether operateSaveBillInfoCommand updates or inserts.
 * The pre and next buttons walk stored bills through BillInfoDao and switch the mode as they go.
 * Printing saves first, runs the printer utilities on a background thread and reports back through
 * FormDataActivityHandler messages, while picker activities return their choices through
 * onActivityResult keyed by result code.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AccInfoDao;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoSetting;
import com.fennovan.wuliuapp.dao.NetInfoDao;
import com.fennovan.wuliuapp.dao.PayModeDao;
import com.fennovan.wuliuapp.dao.SendModeDao;
import com.fennovan.wuliuapp.data.AccInfo;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.data.NetInfo;
import com.fennovan.wuliuapp.data.PayMode;
import com.fennovan.wuliuapp.data.SendMode;
import com.fennovan.wuliuapp.utils.BillNoCalculator;
import com.fennovan.wuliuapp.utils.BluetoothPrintUtils;
import com.fennovan.wuliuapp.utils.WifiPrintUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FormDataActivity extends Activity {
	/**
	 * The three option lists are replaced in onCreate by DAO results, and each adapter wraps the
	 * same list object. Index i in a list is therefore position i in its spinner, which the
	 * setXSelected helpers rely on.
	 */
	private List<PayMode> payModeList = new ArrayList<PayMode>();
	private List<SendMode> sendModeList = new ArrayList<SendMode>();
	/**
	 * After onCreate this list also holds a placeholder with an empty ID at index 0, so spinner
	 * position 0 means no account.
	 */
	private List<AccInfo> accInfoList = new ArrayList<AccInfo>();
	/**
	 * These are assigned only by the spinner selection listeners, so they stay null until a
	 * spinner has reported a selection.
	 */
	private PayMode selectedPayMode = null;
	private SendMode selectedSendMode = null;
	private AccInfo selectedAccInfo = null;
	
	/**
	 * 1 means a new bill that saving inserts, 2 means a stored bill that saving updates, and 3
	 * means viewing, for which onCreate hides the save button. The pre, next and save handlers
	 * change it while the screen is open.
	 */
	private int operateBillType = 1;
	/**
	 * Read from the launch Intent and used only to fetch the stored bill in modes 2 and 3; the
	 * print listener declares its own local of the same name.
	 */
	private String billGuid = "";
	private BillInfoDao billDao=null;
	private AppSystemConfigDao appConfigDao=null;
	private BillNoCalculator billCalculator=null;
	private ProgressDialog prgDialogHint;
		
	private EditText edtBillYear=null;
	private EditText edtBillDate=null;
	private EditText edtBillSystemNo=null;
	private EditText edtBillNo=null;
	private EditText edtPlace=null;
	private EditText edtSendCompany=null;
	private EditText edtSendPhone=null;
	private EditText edtReceiveCompany=null;
	private EditText edtReceivePhone=null;
	private EditText edtGoodsName=null;
	private EditText edtGoodsPackage=null;
	private EditText edtGoodsNumber=null;
	private EditText edtWeight=null;
	private EditText edtVolume=null;
	private EditText edtCurrentPay=null;
	private EditText edtReceivePay=null;
	private EditText edtBackPay=null;
	private EditText edtPayMoney=null;
	private EditText edtWaitPay=null;
	private EditText edtBackBillNumber=null;
	private EditText edtBackInfoPay=null;
	private EditText edtRemarks=null;
	private EditText edtReceiveNetDeptID=null;
	private EditText edtReceiveNetDeptName=null;
	
	private TextView txtUploadError=null;
	private EditText edtUploadError=null;
	private CheckBox chkbxHandInputBill=null;
	private Button btnSelectNetDept=null;
	private Button btnRefresh=null;
	private Button btnConfigBill=null;
	private Button btnPreBill=null;
	private Button btnNextBill=null;
	private Button btnPrint=null;
	
	private InitialBillInfoDao initialBillDao=null;	
	private InitialBillInfoSetting initialBillSetting=null;
	/**
	 * Snapshot that the refresh button reloads when the form is not in mode 1, discarding any
	 * edits made since it was taken.
	 */
	private BillInfo loadActivityBillInfo=null;

	private FormDataActivityHandler formActivityHandler;
	
	private Spinner spinnerPayMode=null;
	private Spinner spinnerGetGoodsMode=null;
	private Spinner spinnerAccountInfo=null;
	private Switch switchBackMoney=null;
	private ArrayAdapter<PayMode> payModeAdapter;
	private ArrayAdapter<SendMode> sendModeAdapter;
	private ArrayAdapter<AccInfo> accInfoAdapter;
	/**
	 * Defaults for a fresh form, taken from the initial settings and overwritten by each save that
	 * passes validation, so the next fresh form repeats the last pay mode, send mode, account and,
	 * when enabled, sender.
	 */
	private String loadInitialPayModeID="";
	private String loadInitialSendModeID="";
	private String loadInitialAccID="";
	private String loadInitialSendCompany="";
	private boolean useLastSendCompany=false;
	
	/**
	 * The order of this list is the order in which the keyboard's next action moves through the
	 * form.
	 */
	private List<View> editControlViewList=null;
	/**
	 * Stored bill currently shown: it supplies the guid for updates, the bill ID for pre/next
	 * lookups and the old bill number for the duplicate check. It is null for a fresh form.
	 */
	private BillInfo existedBillInfo=null;
	/**
	 * Both flags come from per-server config, where a missing value defaults to 1 and so turns
	 * printing on.
	 */
	private boolean isPrintBiaoQian=true;
	private boolean isPrintBillForm=true;
	
	private Button btnSelectReceiveCompany;
	private Button btnSelectSendCompany;
	private Button btnSelectGoodsInfo;
	/**
	 * Scans the views after v in editControlViewList. A Spinner is returned whatever its state,
	 * while any other view must be visible, enabled and focusable in both modes, so fees disabled
	 * by the pay mode and hidden fields are skipped. From edtReceivePay under "到付", edtBackPay is
	 * disabled, so the result is edtPayMoney. Null is returned when v is not in the list, as for
	 * edtBackInfoPay, or when no later view qualifies.
	 */
	private View findNextCanFocusView(View v){
		int itemIndex=editControlViewList.indexOf(v);
		if(itemIndex>=0){
			for(int i=itemIndex+1;i<editControlViewList.size();i++){
				View findNextView=editControlViewList.get(i);
				if(findNextView instanceof Spinner)
					return findNextView;
				else if((findNextView.getVisibility()!=View.GONE 
					&& findNextView.getVisibility() != View.INVISIBLE) 
					&& findNextView.isFocusable()
					&& findNextView.isEnabled()
					&& findNextView.isFocusableInTouchMode()){
					return findNextView;
				}
			} 
			return null;
		}else{
			return null;
		}		
	}
	
	private class EditTextOnEditorActionListener implements OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the next action is intercepted; returning true tells the platform the focus
			// move has been handled here.
			if(actionId==EditorInfo.IME_ACTION_NEXT){ 
				View findNextFocusView=findNextCanFocusView(v);
				if(findNextFocusView != null){
					findNextFocusView.requestFocus();
					return true;
				}
			}
			// Any other action, or a next key with no field to move to, is left to the platform.
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it precedes the
		// layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_form_data);
		
		// All setup sits in one try, so an exception is logged and the activity stays open with
		// whatever had been bound before it.
		try{
			prgDialogHint=new ProgressDialog(this);
			formActivityHandler=new FormDataActivityHandler(this);
			
			Intent intent=getIntent();
			// A missing extra falls back to 1, the new-bill mode.
			operateBillType=intent.getIntExtra("OperateBillType", 1);
			billGuid=intent.getStringExtra("BillGuid");
			WellaNexFileLoger.log("OperateBillType="+operateBillType+";BillGuid="+billGuid);
			
			billDao=new BillInfoDao(this);
			appConfigDao=new AppSystemConfigDao(this);
			billCalculator=new BillNoCalculator(this);
			initialBillDao=new InitialBillInfoDao(this);
			
			isPrintBiaoQian=appConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), 
					"IsPrintBiaoQian",1)==1;
			isPrintBillForm=appConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), 
					"IsPrintBillForm",1)==1;
			
			initialBillSetting=initialBillDao.readInitialBillInfoSetting(AppStaticInfo.getLoginedServerGuid());
			// Each default is guarded against a missing settings row and then becomes an empty
			// string.
			loadInitialPayModeID=initialBillSetting==null?"":initialBillSetting.getPayModeID();
			loadInitialSendModeID=initialBillSetting==null?"":initialBillSetting.getSendModeID();
			loadInitialAccID=initialBillSetting==null?"":initialBillSetting.getAccID();
			loadInitialSendCompany=initialBillSetting==null?"":initialBillSetting.getSendCompany();
			
			edtBillYear=(EditText)findViewById(R.id.edtBillYear);
			edtBillSystemNo=(EditText)findViewById(R.id.edtBillSystemNo);
			edtBillNo=(EditText)findViewById(R.id.edtBillNo);
			edtBillDate=(EditText)findViewById(R.id.edtBillDate);
			ImageView imgViewDate=(ImageView)findViewById(R.id.imgViewDate);
			imgViewDate.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					// The picker reports months from 0, so one is added; picking the fifth day of
					// the third month gives month 2 and the text "03-05", while the year goes to
					// edtBillYear on its own.
					OnDateSetListener dateListener=new OnDateSetListener(){
						@Override
						public void onDateSet(DatePicker datePicker, int year,
								int month, int dayOfMonth) {
							edtBillYear.setText(String.valueOf(year));
							edtBillDate.setText(new StringBuilder(String.format("%02d", month+1))
							    .append("-")
								.append(String.format("%02d", dayOfMonth))
								.toString());
						}
					};
					// The dialog opens on today's date rather than on the date already in the
					// form.
					Calendar calendar=Calendar.getInstance(Locale.getDefault());
					DatePickerDialog dialog = new DatePickerDialog(FormDataActivity.this,
						dateListener, 
						calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
					dialog.show();								
				}				
			});
			
			edtPlace=(EditText)findViewById(R.id.edtPlace);
			edtSendCompany=(EditText)findViewById(R.id.edtSendCompany);
			edtSendPhone=(EditText)findViewById(R.id.edtSendPhone);
			edtReceiveCompany=(EditText)findViewById(R.id.edtReceiveCompany);
			edtReceivePhone=(EditText)findViewById(R.id.edtReceivePhone);
			edtGoodsName=(EditText)findViewById(R.id.edtGoodsName);
			edtGoodsPackage=(EditText)findViewById(R.id.edtGoodsPackage);
			edtGoodsNumber=(EditText)findViewById(R.id.edtGoodsNumber);
			edtWeight=(EditText)findViewById(R.id.edtWeight);
			edtVolume=(EditText)findViewById(R.id.edtVolume);
			edtCurrentPay=(EditText)findViewById(R.id.edtCurrentPay);
			edtReceivePay=(EditText)findViewById(R.id.edtReceivePay);
			edtBackPay=(EditText)findViewById(R.id.edtBackPay);
			edtPayMoney=(EditText)findViewById(R.id.edtPayMoney);
			edtBaoJiaMoney=(EditText)findViewById(R.id.edtBaoJiaMoney);
			edtBaoXianMoney=(EditText)findViewById(R.id.edtBaoXianMoney);
			edtWaitPay=(EditText)findViewById(R.id.edtWaitPay);
			edtBackBillNumber=(EditText)findViewById(R.id.edtBackBillNumber);
			edtBackInfoPay=(EditText)findViewById(R.id.edtBackInfoPay);
			switchBackMoney=(Switch)findViewById(R.id.switchBackMoney);
			spinnerPayMode=(Spinner)findViewById(R.id.spinnerPayMode);
			spinnerGetGoodsMode=(Spinner)findViewById(R.id.spinnerGetGoodsMode);
			spinnerAccountInfo=(Spinner)findViewById(R.id.spinnerAccount);
			edtRemarks=(EditText)findViewById(R.id.edtRemarks);
			
			edtUploadError=(EditText)findViewById(R.id.edtUploadError);
			txtUploadError=(TextView)findViewById(R.id.txtUploadError);
			
			chkbxHandInputBill=(CheckBox)findViewById(R.id.chkbxHandInput);
			edtReceiveNetDeptName=(EditText)findViewById(R.id.edtReceiveNetDeptName);
			edtReceiveNetDeptID=(EditText)findViewById(R.id.edtReceiveNetDeptID);
			btnSelectNetDept=(Button)findViewById(R.id.btnSelectNetDept);
			
			// The keyboard's next action follows this order. Spinners and the switch are listed
			// among the fields so that moving forward stops on them as well.
			editControlViewList=new ArrayList<View>();
			editControlViewList.add(edtBillDate);
			editControlViewList.add(edtBillNo);
			editControlViewList.add(edtPlace);
			editControlViewList.add(edtSendCompany);
			editControlViewList.add(edtSendPhone);
			editControlViewList.add(edtReceiveCompany);
			editControlViewList.add(edtReceivePhone);
			editControlViewList.add(edtGoodsName);
			editControlViewList.add(edtGoodsPackage);
			editControlViewList.add(edtGoodsNumber);
			editControlViewList.add(edtWeight);
			editControlViewList.add(edtVolume);
			
			editControlViewList.add(edtCurrentPay);
			editControlViewList.add(edtReceivePay);
			editControlViewList.add(edtBackPay);
			editControlViewList.add(edtPayMoney);
			editControlViewList.add(edtBaoXianMoney);
			editControlViewList.add(edtBaoJiaMoney);
			editControlViewList.add(spinnerPayMode);
			editControlViewList.add(spinnerGetGoodsMode);
			editControlViewList.add(edtWaitPay);
			editControlViewList.add(edtBackBillNumber);
			editControlViewList.add(switchBackMoney);
			editControlViewList.add(spinnerAccountInfo);
			editControlViewList.add(edtRemarks);
			
			payModeList=new PayModeDao(this).selectPayModeList(AppStaticInfo.getLoginedServerGuid());
			sendModeList=new SendModeDao(this).selectSendModeList(AppStaticInfo.getLoginedServerGuid());
			accInfoList=new AccInfoDao(this).selectAccInfoList(AppStaticInfo.getLoginedServerGuid());			
			// The placeholder account has an empty ID and name; it is inserted at index 0 further
			// down, so selecting position 0 clears the account and fails the account check in the
			// save validation.
			AccInfo nullAccInfo=new AccInfo();
			nullAccInfo.setAccID("");
			nullAccInfo.setAccName("");
			
			// The three fee fields share one watcher type that keeps edtPayMoney equal to their
			// sum after every edit.
			edtBackPay.addTextChangedListener(new PayMoneyTextWatcher());
			edtCurrentPay.addTextChangedListener(new PayMoneyTextWatcher());
			edtReceivePay.addTextChangedListener(new PayMoneyTextWatcher());
			
			// These numeric fields drop a lone "0" on focus and put "0" back when left blank, so
			// typing starts in an empty field.
			edtGoodsNumber.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtWeight.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtVolume.setOnFocusChangeListener(new EditTextFocusChangeListener());
			
			edtCurrentPay.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtReceivePay.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtBackPay.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtPayMoney.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtWaitPay.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtBackBillNumber.setOnFocusChangeListener(new EditTextFocusChangeListener());
			edtBackInfoPay.setOnFocusChangeListener(new EditTextFocusChangeListener());
			
			edtBillDate.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtBillNo.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtBackBillNumber.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtBackInfoPay.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtBackPay.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtCurrentPay.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtGoodsName.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtGoodsNumber.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtPayMoney.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtPlace.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtReceiveCompany.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtReceivePay.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtReceivePhone.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtRemarks.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtSendCompany.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtSendPhone.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtVolume.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtWaitPay.setOnEditorActionListener(new EditTextOnEditorActionListener());
			edtWeight.setOnEditorActionListener(new EditTextOnEditorActionListener());
			
			// INVISIBLE keeps a hidden field's space in the layout, while GONE collapses it.
			// Either way findNextCanFocusView passes over the hidden field.
			useLastSendCompany=initialBillSetting==null?false:initialBillSetting.getUseLastSendCompany();
			if(!initialBillSetting.getBillShowPackage()){
				findViewById(R.id.txtGoodsPackage).setVisibility(View.INVISIBLE);
				edtGoodsPackage.setVisibility(View.INVISIBLE);
			}
			
			if(!initialBillSetting.getBillShowVolume()){
				findViewById(R.id.txtVolume).setVisibility(View.INVISIBLE);
				edtVolume.setVisibility(View.INVISIBLE);
			}
			
			if(!initialBillSetting.getBillShowWeight()){
				findViewById(R.id.txtWeight).setVisibility(View.INVISIBLE);
				edtWeight.setVisibility(View.INVISIBLE);
			}
			
			if(!initialBillSetting.getBillShowReceiveNet()){
				findViewById(R.id.layoutReceiveNet).setVisibility(View.GONE);
			}
			
			if(!initialBillSetting.getBillShowSendPhone()){
				findViewById(R.id.txtSendPhone).setVisibility(View.GONE);
				edtSendPhone.setVisibility(View.GONE);
			}
			
			if(!initialBillSetting.getBillShowBaoXian()){
				findViewById(R.id.layoutBaoXian).setVisibility(View.INVISIBLE);
				findViewById(R.id.txtBaoXianMoney).setVisibility(View.INVISIBLE);
				edtBaoXianMoney.setVisibility(View.INVISIBLE);
				findViewById(R.id.txtBaoJiaMoney).setVisibility(View.INVISIBLE);
				edtBaoJiaMoney.setVisibility(View.INVISIBLE);
			}
			// Inserted before the account adapter is built, so position 0 of the account spinner
			// is always the empty placeholder.
			accInfoList.add(0, nullAccInfo);
			
			payModeAdapter=new ArrayAdapter<PayMode>(this, android.R.layout.simple_spinner_item, payModeList);
			payModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerPayMode.setAdapter(payModeAdapter);
			// Each pay mode selection reruns operatePayModeEditControl, which enables or disables
			// the fee fields, zeroes the disabled ones and may change the account selection.
			spinnerPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selectedPayMode=payModeAdapter.getItem(position);
					operatePayModeEditControl();
					parent.setVisibility(View.VISIBLE);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setVisibility(View.VISIBLE);
				}				
			});
			
			sendModeAdapter=new ArrayAdapter<SendMode>(this, android.R.layout.simple_spinner_item, sendModeList);
			sendModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerGetGoodsMode.setAdapter(sendModeAdapter);			
			spinnerGetGoodsMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selectedSendMode=sendModeAdapter.getItem(position);
					parent.setVisibility(View.VISIBLE);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setVisibility(View.VISIBLE);
				}				
			});
			
			accInfoAdapter=new ArrayAdapter<AccInfo>(this, android.R.layout.simple_spinner_item, accInfoList);
			accInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerAccountInfo.setAdapter(accInfoAdapter);
			spinnerAccountInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selectedAccInfo=accInfoAdapter.getItem(position);
					parent.setVisibility(View.VISIBLE);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setVisibility(View.VISIBLE);
				}				
			});
			// Starts on the empty placeholder account until a default or loaded bill selects
			// another.
			spinnerAccountInfo.setSelection(0);

			Button btnSaveFormData=(Button)findViewById(R.id.btnOK);
			btnSaveFormData.setOnClickListener(new btnSaveFormDataClickListener());
			
			ImageButton btnCancel=(ImageButton)findViewById(R.id.imgBtnGoBack);
			btnCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					finish();
				}				
			});
			
			btnConfigBill=(Button)findViewById(R.id.btnConfigBill);
			btnConfigBill.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					try{
						Intent configIntent=new Intent(FormDataActivity.this,ConfigBillNoActivity.class);
						startActivity(configIntent);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}				
			});
			
			btnRefresh=(Button)findViewById(R.id.btnRefresh);
			btnRefresh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// In new-bill mode a refresh reseeds the fresh form with newly built numbers;
					// otherwise it reloads the saved snapshot of the shown bill.
					if(operateBillType==1){
						loadInitialBillInfo();
					}else{
						loadBillInfo(loadActivityBillInfo);
					}					
				}
				
			});
			
			btnPrint=(Button)findViewById(R.id.btnPrint);
			btnPrint.setOnClickListener(new btnPrintFormDataClickListener());
			
			btnPreBill=(Button)findViewById(R.id.btnPreBill);
			btnPreBill.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// The dialog is shown and cancelled within this same click handler, around a
					// lookup that runs synchronously on the main thread.
					prgDialogHint.setTitle("查询");
					prgDialogHint.setMessage("正在查询数据，请稍等......");
					prgDialogHint.show();
					
					int currentBillID;
					// With no stored bill shown, Integer.MAX_VALUE is passed as the current ID, a
					// value no int bill ID can exceed, so the lookup starts above every bill.
					if(operateBillType==1)
						currentBillID=Integer.MAX_VALUE;
					else
						currentBillID=existedBillInfo.getBillID();
					
					BillInfo preBillInfo=billDao.selectPreBillInfo(AppStaticInfo.getLoginedServerGuid(),currentBillID);
					if(preBillInfo==null){
						WellaNexDialog.showHintDialog(FormDataActivity.this, "已到数据列表末尾！");
					}else{
						// A found bill switches the form to edit mode, so a later save updates it,
						// and it becomes both the shown bill and the refresh snapshot.
						operateBillType=2;
						existedBillInfo=preBillInfo; 
						loadActivityBillInfo=preBillInfo; 
						loadBillInfo(preBillInfo); 
					}
					
					prgDialogHint.cancel();
				}
			});
			
			btnNextBill=(Button)findViewById(R.id.btnNextBill);
			btnNextBill.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {					
					int currentBillID;
					if(operateBillType==1)
						currentBillID=Integer.MAX_VALUE;
					else
						currentBillID=existedBillInfo.getBillID();
					
					BillInfo nextBillInfo=billDao.selectNextBillInfo(AppStaticInfo.getLoginedServerGuid(),currentBillID);
					// When there is no further bill the form drops back to a fresh new bill in
					// mode 1 instead of showing a message.
					if(nextBillInfo==null){
						operateBillType=1;
						existedBillInfo=null;
						loadInitialBillInfo();
					}else{
						operateBillType=2;
						existedBillInfo=nextBillInfo;
						loadActivityBillInfo=nextBillInfo;
						loadBillInfo(nextBillInfo);
					}
				}
			});
			
			Button btnSelectArea=(Button)findViewById(R.id.btnSelectArea);
			btnSelectArea.setOnClickListener(new btnSelectAreaClickListener());
			
			btnSelectNetDept.setOnClickListener(new btnSelectNetClickListener());
			btnSelectReceiveCompany=(Button)findViewById(R.id.btnSelectReceiveCompany);
			btnSelectReceiveCompany.setOnClickListener(new btnSelectReceiveCompanyListener());
			btnSelectSendCompany=(Button)findViewById(R.id.btnSelectSendCompany);
			btnSelectSendCompany.setOnClickListener(new btnSelectSendCompanyListener());
			btnSelectGoodsInfo=(Button)findViewById(R.id.btnSelectGoodsInfo);
			btnSelectGoodsInfo.setOnClickListener(new btnSelectGoodsInfoListener());
			
			// 修改单据或查看单据
			if((operateBillType==2) || (operateBillType==3)){
				
				try{
					// This inner try lets a failed load leave the rest of the setup in place. In
					// mode 3 the save button is hidden, but the pre and next buttons can still
					// move to mode 2.
					existedBillInfo=billDao.selectBillInfo(billGuid); 
					loadActivityBillInfo=existedBillInfo;
					loadBillInfo(existedBillInfo);
					if(operateBillType==3){
						btnSaveFormData.setVisibility(View.GONE);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
			}else{
				loadInitialBillInfo();
				// In new-bill mode the freshly seeded form is recorded as the snapshot.
				loadActivityBillInfo=buildBillInfo();
			}
    	}catch(Exception ex){
    		WellaNexFileLoger.log("FormDataActivity.OnCreate", ex);
    	}	
	}
	
	/**
	 * With showAccount false the placeholder at position 0 is selected, clearing the account. With
	 * true, a non-empty current account is kept, and only an empty one is replaced by the default
	 * loadInitialAccID, if that matches a listed account.
	 */
	private void operateAccountInfoByPayMode(boolean showAccount){
		if(!showAccount){ 
			spinnerAccountInfo.setSelection(0); 
		}else{
			String currentSelectedAccID="";
			if(selectedAccInfo!=null)
				currentSelectedAccID=selectedAccInfo.getAccID();
			if(WellaNexStringUtils.isNullOrEmpty(currentSelectedAccID)){
				setAccountInfoSelected(loadInitialAccID);
			}			
		}
	}
	
	/**
	 * Maps the selected pay name to which of the current, receive and back fee fields may be
	 * edited, and zeroes the disabled ones; each setText fires PayMoneyTextWatcher, so the total
	 * follows. Under "到付", with current 20, receive 30 and back 0, current is zeroed and
	 * edtPayMoney becomes "30.0". A name that matches no branch enables all three fees. Any
	 * exception is printed and leaves the fields part way.
	 */
	private void operatePayModeEditControl(){
		try{
			String payName="";
			if(selectedPayMode!=null)
				payName=selectedPayMode.getPayName();
			
			// The back-bill count is 1 for "月结" and "回单付" and 0 for every other name, before the
			// per-name branch below runs.
			if(WellaNexStringUtils.equals(payName, "月结") || WellaNexStringUtils.equals(payName, "回单付")){
				edtBackBillNumber.setText("1");
			}else{
				edtBackBillNumber.setText("0");
			}
			
			if(WellaNexStringUtils.equals(payName, "现付")){
				setEditTextEnabledStatus(edtCurrentPay,true);
				setEditTextEnabledStatus(edtReceivePay,false);
				setEditTextEnabledStatus(edtBackPay,false);
				edtReceivePay.setText("0");
				edtBackPay.setText("0");
				operateAccountInfoByPayMode(true);
			}else if(WellaNexStringUtils.equals(payName, "到付")){
				setEditTextEnabledStatus(edtCurrentPay,false);
				setEditTextEnabledStatus(edtReceivePay,true);
				setEditTextEnabledStatus(edtBackPay,false);
				edtCurrentPay.setText("0");
				edtBackPay.setText("0");
				operateAccountInfoByPayMode(false);
			}else if(WellaNexStringUtils.equals(payName, "回付")  
				|| WellaNexStringUtils.equals(payName, "回单付")){
				setEditTextEnabledStatus(edtCurrentPay,false);
				setEditTextEnabledStatus(edtReceivePay,false);
				setEditTextEnabledStatus(edtBackPay,true);
				edtCurrentPay.setText("0");
				edtReceivePay.setText("0");
				operateAccountInfoByPayMode(false);
			}else if(WellaNexStringUtils.equals(payName, "到付回付")){
				setEditTextEnabledStatus(edtCurrentPay,false);
				setEditTextEnabledStatus(edtReceivePay,true);
				setEditTextEnabledStatus(edtBackPay,true);
				edtCurrentPay.setText("0");
				operateAccountInfoByPayMode(false);
			}else if(WellaNexStringUtils.equals(payName, "余款回付")){
				setEditTextEnabledStatus(edtCurrentPay,true);
				setEditTextEnabledStatus(edtReceivePay,false);
				setEditTextEnabledStatus(edtBackPay,true);
				edtReceivePay.setText("0");
				operateAccountInfoByPayMode(true);
			}else if(WellaNexStringUtils.equals(payName, "余款到付")){
				setEditTextEnabledStatus(edtCurrentPay,true);
				setEditTextEnabledStatus(edtReceivePay,true);
				setEditTextEnabledStatus(edtBackPay,false);
				edtBackPay.setText("0");
				operateAccountInfoByPayMode(true);
			}else if(WellaNexStringUtils.equals(payName,"货款扣")){
				setEditTextEnabledStatus(edtCurrentPay,false);
				setEditTextEnabledStatus(edtReceivePay,true);
				setEditTextEnabledStatus(edtBackPay,false);
				edtCurrentPay.setText("0");
				edtBackPay.setText("0");
				operateAccountInfoByPayMode(false);
			}else if(WellaNexStringUtils.equals(payName,"月结")){
				setEditTextEnabledStatus(edtCurrentPay,false);
				setEditTextEnabledStatus(edtReceivePay,false);
				setEditTextEnabledStatus(edtBackPay,true);
				edtCurrentPay.setText("0");
				edtReceivePay.setText("0");
				operateAccountInfoByPayMode(false);
			}else if(WellaNexStringUtils.equals(payName, "返信息费————现返")){
				setEditTextEnabledStatus(edtCurrentPay,true);
				setEditTextEnabledStatus(edtReceivePay,true);
				setEditTextEnabledStatus(edtBackPay,true);
				operateAccountInfoByPayMode(true);
			}else{
				setEditTextEnabledStatus(edtCurrentPay,true);
				setEditTextEnabledStatus(edtReceivePay,true);
				setEditTextEnabledStatus(edtBackPay,true);
				spinnerAccountInfo.setSelection(-1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	/**
	 * All four flags are switched together, so a disabled field can be reached neither by touch
	 * nor by the next action, matching the tests in findNextCanFocusView.
	 */
	private void setEditTextEnabledStatus(EditText edtCtrl,boolean enabled){
		edtCtrl.setFocusable(enabled); 
		edtCtrl.setEnabled(enabled);
		edtCtrl.setCursorVisible(enabled); 
		edtCtrl.setFocusableInTouchMode(enabled);
	}
	
	private class btnSelectAreaClickListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			try{				
				Intent intent=new Intent();
				intent.setClass(FormDataActivity.this, SelectAreaActivity.class);
				// Every picker here is started with request code 0; onActivityResult tells them
				// apart by the result code each one returns.
				startActivityForResult(intent, 0);
			}catch(Exception ex){
				WellaNexFileLoger.log("FormDataActivity.btnSelectAreaClickListener",ex);
			}
		}
	}
	private class btnSelectNetClickListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			try{				
				Intent intent=new Intent();
				intent.setClass(FormDataActivity.this, SelectNetInfoActivity.class);
				startActivityForResult(intent, 0);
			}catch(Exception ex){
				WellaNexFileLoger.log("FormDataActivity.btnSelectAreaClickListener",ex);
			}			
		}
	}
	
	/**
	 * Seeds a fresh bill: the year and date come from today, the system number prefix and the next
	 * bill number from BillNoCalculator, and place, goods name and receiving net come from the
	 * last saved values when the settings enable that. It reads initialBillSetting directly, so it
	 * runs after onCreate has loaded that setting.
	 */
	private void loadInitialBillInfo(){
		String systemYear=WellaNexDateUtils.format(new Date(),"yyyy");
		String systemBillNoValue=billCalculator.buildSystemBillNoValue(AppStaticInfo.getLoginedServerGuid());
		String maxBillNo=billCalculator.buildMaxBillNo(AppStaticInfo.getLoginedServerGuid());
		
		if(initialBillSetting.getUseLastReceivePlace()){
			String lastAreaInfo=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "LastAreaInfo");
			edtPlace.setText(lastAreaInfo);
		}else{
			edtPlace.setText("");
		}
		
		if(initialBillSetting.getUseLastGoodsInfo()){
			String lastGoodsInfo=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "LastGoodsInfo");
			edtGoodsName.setText(lastGoodsInfo);
		}else{
			edtGoodsName.setText("");
		}
		
		if(initialBillSetting.getUseLastReceiveNet()){
			String lastReceiveNetName=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "LastReceiveNetDeptName");
			String lastReceiveNetID=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "LastReceiveNetDeptID");
			edtReceiveNetDeptName.setText(lastReceiveNetName);
			edtReceiveNetDeptID.setText(lastReceiveNetID);
		}else{
			edtReceiveNetDeptName.setText("");
			edtReceiveNetDeptID.setText("");
		}
		
		edtBillYear.setText(systemYear); 
		edtBillSystemNo.setText(systemBillNoValue); 
		edtBillNo.setText(maxBillNo); 		
		edtBillDate.setText(WellaNexDateUtils.format(new Date(),"MM-dd"));

		// The default account, send mode and pay mode are reselected, with pay mode last, so its
		// field rules run after the account default is in place.
		setAccountInfoSelected(loadInitialAccID);
		setSendModeSelected(loadInitialSendModeID);
		setPayModeSelected(loadInitialPayModeID);
		// Selecting a position the spinner already holds fires no selection callback, so the
		// back-bill count is derived here as well, from the pay name.
		String payName="";
		if(selectedPayMode!=null){
			payName=selectedPayMode.getPayName();
		}
		if(WellaNexStringUtils.equals(payName, "月结") || WellaNexStringUtils.equals(payName, "回单付")){
			edtBackBillNumber.setText("1");
		}else{
			edtBackBillNumber.setText("0");
		}
		// The fees are reset after the pay mode is chosen, so a fresh form starts with every
		// amount at "0" whichever fields that mode enabled.
		edtBackInfoPay.setText("0");	
		edtBackPay.setText("0"); 
		edtCurrentPay.setText("0");
		edtGoodsPackage.setText(""); 
		edtGoodsNumber.setText("0");
		edtPayMoney.setText("0");
		edtBaoJiaMoney.setText("0");
		edtBaoXianMoney.setText("0");
		edtReceiveCompany.setText(""); 
		edtReceivePay.setText("0");
		edtReceivePhone.setText("");
		// The sender starts as the configured default, which a save replaces with the last sender
		// when useLastSendCompany is set.
		edtSendCompany.setText(loadInitialSendCompany);
		edtVolume.setText("0"); 
		edtWaitPay.setText("0");
		edtWeight.setText("0");
		
		switchBackMoney.setChecked(false); 
		edtRemarks.setText("");
		
		// The receiving net restored above from the last bill keeps its ID.
		if(!initialBillSetting.getUseLastReceiveNet()){
			edtReceiveNetDeptID.setText("");
			edtReceiveNetDeptID.setText("");
		}
		
		// Upload error fields shown for a previously loaded bill are hidden again for the fresh
		// one.
		txtUploadError.setVisibility(View.GONE);
		edtUploadError.setVisibility(View.GONE);
		
		// Re-enabled here because loadBillInfo disables the box for bills whose number was typed
		// by hand.
		chkbxHandInputBill.setEnabled(true);
		chkbxHandInputBill.setChecked(false);
	}
	
	/**
	 * Copies a stored bill into the form and does nothing for null. A zero amount is written as
	 * "0" instead of "0.0", while other floats use String.valueOf, so 12.5 shows as "12.5" and 3
	 * as "3.0". The spinners are matched by stored IDs, and an ID not found in the lists leaves
	 * that spinner where it was.
	 */
	private void loadBillInfo(BillInfo info){
		if(info!=null){
			edtBackBillNumber.setText(String.valueOf(info.getBackBillNumber())); 
			edtBackInfoPay.setText(info.getBackInfoPay()==0?"0":String.valueOf(info.getBackInfoPay()));	
			edtBackPay.setText(info.getBackPay()==0?"0":String.valueOf(info.getBackPay())); 
			edtBillYear.setText(String.valueOf(info.getBillYear()));
			edtBillDate.setText(info.getBillDate());
			edtBillSystemNo.setText(info.getBillSystemNo()); 
			edtBillNo.setText(info.getBillNo()); 
			edtCurrentPay.setText(info.getCurrentPay()==0?"0":String.valueOf(info.getCurrentPay()));
			edtGoodsName.setText(info.getGoodsName());
			edtGoodsPackage.setText(info.getGoodsPackage());
			edtGoodsNumber.setText(String.valueOf(info.getGoodsNumber()));
			edtPayMoney.setText(info.getPayMoney()==0?"0":String.valueOf(info.getPayMoney()));	
			edtBaoXianMoney.setText(info.getBaoXianMoney()==0?"0":String.valueOf(info.getBaoXianMoney()));	
			edtBaoJiaMoney.setText(info.getBaoJiaMoney()==0?"0":String.valueOf(info.getBaoJiaMoney()));
			edtPlace.setText(info.getPlace());
			edtReceiveCompany.setText(info.getReceiveCompany());
			edtReceivePay.setText(info.getReceivePay()==0?"0":String.valueOf(info.getReceivePay()));
			edtReceivePhone.setText(info.getReceivePhone()); 
			edtSendCompany.setText(info.getSendCompany());
			edtSendPhone.setText(info.getSendPhone());
			edtVolume.setText(info.getVolume()==0?"0":String.valueOf(info.getVolume())); 
			edtWaitPay.setText(info.getWaitPay()==0?"0":String.valueOf(info.getWaitPay()));
			edtWeight.setText(info.getWeight()==0?"0":String.valueOf(info.getWeight()));
			
			setSendModeSelected(info.getGetGoodsModeID()); 
			setPayModeSelected(info.getPayModeID());
			setAccountInfoSelected(info.getAccountID());

			switchBackMoney.setChecked(info.getIsBackMoney()==1); 
			edtRemarks.setText(info.getRemarks());
			
			edtReceiveNetDeptID.setText(info.getReceiveNetDeptID());
			edtReceiveNetDeptName.setText(info.getReceiveNetDeptName());
			
			// A hand-entered bill keeps the box checked and disabled, so its number kind cannot be
			// switched while it is shown.
			chkbxHandInputBill.setChecked(info.getIsHandInputBill());
			if(info.getIsHandInputBill()){
				chkbxHandInputBill.setEnabled(false);
			}
			// Only upload status 2 turns the error fields on and fills in the stored error text.
			if(info.getUploadStatus()==2){
				txtUploadError.setVisibility(View.VISIBLE);
				edtUploadError.setVisibility(View.VISIBLE);
				edtUploadError.setText(info.getUploadError());
			}
		}
	}
	
	/**
	 * Assigned in onCreate with the other fields and also used by the fresh-form and stored-bill
	 * loaders and by buildBillInfo.
	 */
	private EditText edtBaoJiaMoney;
	private EditText edtBaoXianMoney;
	
	/**
	 * Linear search by ID. A null or empty ID, or one with no match, leaves the spinner unchanged.
	 * The index found is a valid spinner position because the adapter wraps this same list,
	 * placeholder at index 0 included.
	 */
	private void setAccountInfoSelected(String accID){
		if(!WellaNexStringUtils.isNullOrEmpty(accID)){
			for(int i=0;i<accInfoList.size();i++){
				AccInfo accInfo=accInfoList.get(i);
				if(WellaNexStringUtils.equals(accInfo.getAccID(), accID)){
					spinnerAccountInfo.setSelection(i);
					return;
				}
			}
		}	
	}
	
	/**
	 * Same lookup as for accounts, matching the send mode by its SID.
	 */
	private void setSendModeSelected(String sendModeID){
		if(!WellaNexStringUtils.isNullOrEmpty(sendModeID)){
			for(int i=0;i<sendModeList.size();i++){
				SendMode sendMode=sendModeList.get(i);
				if(WellaNexStringUtils.equals(sendMode.getSID(), sendModeID)){
					spinnerGetGoodsMode.setSelection(i);
					return;
				}
			}
		}
	}
	
	/**
	 * Same lookup again, matching the pay mode by its PayID; a change of selection then reaches
	 * operatePayModeEditControl through the spinner listener.
	 */
	private void setPayModeSelected(String payModeID){
		if(!WellaNexStringUtils.isNullOrEmpty(payModeID)){
			for(int i=0;i<payModeList.size();i++){
				PayMode payMode=payModeList.get(i);
				if(WellaNexStringUtils.equals(payMode.getPayID(), payModeID)){
					spinnerPayMode.setSelection(i);
					return;
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added gives the activity an empty options menu.
		return true;
	}

	/**
	 * Builds a bill from the current form. Numbers are parsed leniently with defaults, so an
	 * unreadable goods count becomes 1 and any other unreadable amount becomes 0. The upload
	 * fields are reset, so every build reads as not yet uploaded, and the creation and update
	 * times are both set to now.
	 */
	private BillInfo buildBillInfo(){
		BillInfo info=new BillInfo();
		
		// Only an edited stored bill keeps its guid; every other call creates a new random UUID,
		// so two builds of the same new bill carry different guids.
		if((operateBillType==2) && (existedBillInfo!=null)){
			info.setGuid(existedBillInfo.getGuid());
		}else{
			info.setGuid(UUID.randomUUID().toString());
		}
		
		if(selectedAccInfo!=null){
			info.setAccountID(selectedAccInfo.getAccID());
			info.setAccountName(selectedAccInfo.getAccName());
		}
		
		info.setBillYear(edtBillYear.getText().toString());
		info.setBillDate(edtBillDate.getText().toString());
		info.setServerGuid(AppStaticInfo.getLoginedServerGuid());
		
		info.setBackBillNumber(WellaNexStringUtils.tryParseInteger(edtBackBillNumber.getText().toString() ,0)); 
		info.setBackInfoPay(WellaNexStringUtils.tryParseFloat(edtBackInfoPay.getText().toString() ,0));	
		info.setBackPay(WellaNexStringUtils.tryParseFloat(edtBackPay.getText().toString() ,0)); 
		// A hand-entered bill stores an empty system number, matching the save path, which then
		// checks the typed number on its own.
		if(chkbxHandInputBill.isChecked())
			info.setBillSystemNo("");
		else
			info.setBillSystemNo(edtBillSystemNo.getText().toString()); 
		
		info.setIsHandInputBill(chkbxHandInputBill.isChecked());
		info.setBillNo(edtBillNo.getText().toString()); 
		info.setCreateDateTime(new Date());
		
		String currentUserLoginName=AppStaticInfo.getUserLoginName();
		info.setCreateUserLoginName(currentUserLoginName);
		info.setCreateUserEmployeeID(AppStaticInfo.getLoginUserEmployeeID());
		info.setCurrentPay(WellaNexStringUtils.tryParseFloat(edtCurrentPay.getText().toString(),0));
		
		if(selectedSendMode!=null){
			info.setGetGoodsMode(selectedSendMode.getSDName());
			info.setGetGoodsModeID(selectedSendMode.getSID());
		}
		
		info.setGoodsName(edtGoodsName.getText().toString());
		info.setGoodsPackage(edtGoodsPackage.getText().toString());
		info.setGoodsNumber(WellaNexStringUtils.tryParseInteger(edtGoodsNumber.getText().toString(),1)); 
		info.setIsBackMoney(switchBackMoney.isChecked()?1:0); 
		
		if(selectedPayMode!=null){
			info.setPayMode(selectedPayMode.getPayName());  
			info.setPayModeID(selectedPayMode.getPayID());
		}
		
		info.setPayMoney(WellaNexStringUtils.tryParseFloat(edtPayMoney.getText().toString(),0));
		
		info.setBaoXianMoney(WellaNexStringUtils.tryParseFloat(edtBaoXianMoney.getText().toString(),0));
		info.setBaoJiaMoney(WellaNexStringUtils.tryParseFloat(edtBaoJiaMoney.getText().toString(),0));
		
		info.setPlace(edtPlace.getText().toString());		
		info.setReceiveCompany(edtReceiveCompany.getText().toString());		
		info.setReceivePay(WellaNexStringUtils.tryParseFloat(edtReceivePay.getText().toString(),0));
		info.setReceivePhone(edtReceivePhone.getText().toString());		
		info.setSendCompany(edtSendCompany.getText().toString()); 
		info.setSendPhone(edtSendPhone.getText().toString()); 
		info.setUpdateDateTime(new Date());
		info.setUpdateUserLoginName(currentUserLoginName); 
		info.setUpdateUserEmployeeID(AppStaticInfo.getLoginUserEmployeeID()); 
		info.setUploadDateTime(null); 
		info.setUploadedDataID("");
		info.setUploadError("");
		info.setUploadStatus(0);
		info.setVolume(WellaNexStringUtils.tryParseFloat(edtVolume.getText().toString(),0)); 
		info.setWaitPay(WellaNexStringUtils.tryParseFloat(edtWaitPay.getText().toString(),0));
		info.setWeight(WellaNexStringUtils.tryParseFloat(edtWeight.getText().toString(),0)); 
		info.setRemarks(edtRemarks.getText().toString());
		info.setReceiveNetDeptID(edtReceiveNetDeptID.getText().toString());
		info.setReceiveNetDeptName(edtReceiveNetDeptName.getText().toString());
		// The employee, net, start address and stock values come from the per-server settings, and
		// become empty when no settings row exists.
		info.setEmployID(initialBillSetting==null?"":initialBillSetting.getGetBillEmployeeID());
		info.setNetDeptID(initialBillSetting==null?"":initialBillSetting.getNetID());
		info.setBeginAddress(initialBillSetting==null?"":initialBillSetting.getBeginAddress());
		info.setStockID(initialBillSetting==null?"":initialBillSetting.getStockID());
		
		return info;
	}
	
	/**
	 * Validates the form, saves it and returns the saved bill's guid, or "" when any check, the
	 * database write or an exception stops it. The full bill number is the system prefix plus the
	 * typed number, so "A01" and "0005" give "A010005", while a hand-entered bill uses the typed
	 * number alone. Each failed check focuses its field where it names one and stops at the first
	 * failure.
	 */
	private String operateSaveBillInfoCommand(boolean showSuccessDialog){
		try{
			BillInfo info=null;
			
			String billNo=new StringBuilder(edtBillSystemNo.getText().toString())
				.append(edtBillNo.getText().toString())
				.toString(); 
			if(WellaNexStringUtils.isNullOrEmpty(edtBillNo.getText().toString())){
				WellaNexDialog.showWarningDialog(this, "请输入托运单号！");
				return "";
			}
			
			if(chkbxHandInputBill.isChecked())
				billNo=edtBillNo.getText().toString(); 
			
			String oldBillNo="";
			if(existedBillInfo!=null)
				oldBillNo=existedBillInfo.getBillNo();
			// The shown bill's own number is passed as oldBillNo to the existence check alongside
			// the new one.
			if(billDao.checkBillNoExist(AppStaticInfo.getLoginedServerGuid(), billNo, oldBillNo)){
				WellaNexDialog.showWarningDialog(this, "当前托运单号已经存在，请重新输入！");
				edtBillNo.requestFocus();
				return "";
			}
			if(WellaNexStringUtils.isNullOrEmpty(edtSendCompany.getText().toString().trim())){
				Toast.makeText(this, "请填写发货单位！", Toast.LENGTH_SHORT).show();
				edtSendCompany.requestFocus();	
				return "";
			}
			if(WellaNexStringUtils.isNullOrEmpty(edtPlace.getText().toString().trim())){
				Toast.makeText(this, "请填写到达地！", Toast.LENGTH_SHORT).show();
				edtPlace.requestFocus();	
				return "";
			}
			if(WellaNexStringUtils.isNullOrEmpty(edtReceiveCompany.getText().toString().trim())){
				Toast.makeText(this, "请填写收货方！", Toast.LENGTH_SHORT).show();
				edtReceiveCompany.requestFocus();				
				return "";
			}
			if(WellaNexStringUtils.isNullOrEmpty(edtReceivePhone.getText().toString().trim())){
				Toast.makeText(this, "请填写收货电话！", Toast.LENGTH_SHORT).show();
				edtReceivePhone.requestFocus();				
				return "";
			}
			if(WellaNexStringUtils.isNullOrEmpty(edtGoodsName.getText().toString().trim())){
				Toast.makeText(this, "请填写货品！", Toast.LENGTH_SHORT).show();
				edtGoodsName.requestFocus();				
				return "";
			}
			int goodsNumber=WellaNexStringUtils.tryParseInteger(edtGoodsNumber.getText().toString(), 0);
			if(goodsNumber<=0){
				Toast.makeText(this, "件数必须大于0！", Toast.LENGTH_SHORT).show();
				edtGoodsNumber.requestFocus();				
				return "";
			}

			// A positive current fee requires a real account; the empty placeholder at position 0
			// fails this check.
			float currentPay=WellaNexStringUtils.tryParseFloat(edtCurrentPay.getText().toString(), 0);
			if(currentPay>0){
				if((selectedAccInfo==null) || WellaNexStringUtils.isNullOrEmpty(selectedAccInfo.getAccID())){
					Toast.makeText(this, "请选择收支账户信息！", Toast.LENGTH_SHORT).show();
					return "";
				}
			}
					
			// The remembered defaults are taken from the validated form before the database write,
			// so they change even when the write then fails.
			info=buildBillInfo();
			if(selectedSendMode!=null)
				loadInitialSendModeID=selectedSendMode.getSID();
			if(selectedPayMode!=null)
				loadInitialPayModeID=selectedPayMode.getPayID();
			if(selectedAccInfo!=null)
				loadInitialAccID=selectedAccInfo.getAccID();
			if(useLastSendCompany)
				loadInitialSendCompany=edtSendCompany.getText().toString();
			
			// Mode 3 matches neither branch, so in viewing mode the method falls through to the
			// final empty return without saving.
			if(operateBillType==2){
				boolean result=billDao.updateBillInfo(info);
				if(result){
					// After an update the form returns to new-bill mode, so the next save inserts
					// rather than updating again, and checks its number against every bill.
					operateBillType=1;
					existedBillInfo=null;
					loadInitialBillInfo();
					if(showSuccessDialog){
						WellaNexDialog.showHintDialog(this, "修改单据成功！");
					}
					return info.getGuid();
				}else{
					WellaNexDialog.showHintDialog(this, "修改单据失败！");
					return "";
				}
			}else if(operateBillType==1){
				// Insert success is judged by a positive row ID; the form is then reseeded with
				// the next bill number.
				long billID=billDao.insertBillInfo(info);
				if(billID>0){
					operateBillType=1;
					loadInitialBillInfo();
					if(showSuccessDialog){
						WellaNexDialog.showHintDialog(this, "添加单据成功！");
					}
					return info.getGuid();
				}else{
					WellaNexDialog.showHintDialog(this, "添加单据失败！");
					return "";
				}
			}	
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexDialog.showErrorDialog(this, ex);
		}
		return "";
	}
	
	private class btnSaveFormDataClickListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			operateSaveBillInfoCommand(true);
		}
	}
	
	private class btnPrintFormDataClickListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			// The bill is built before saving because a successful save reseeds the form. Its guid
			// is then replaced by the saved one: in mode 1 the save builds the bill again with a
			// new UUID, so the printed copy must take the guid that was stored.
			final BillInfo printBillInfo=buildBillInfo();
			String billGuid=operateSaveBillInfoCommand(false);
			// An empty guid means the save stopped and has already shown its own message, so
			// nothing is printed.
			boolean nullOrEmpty=WellaNexStringUtils.isNullOrEmpty(billGuid);
			try{
				if(!nullOrEmpty){
					printBillInfo.setGuid(billGuid);
					// The Bluetooth connection is checked only when IsUseWifi is off.
					if(appConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsUseWifi", 1)!=1
							&& !MainActivity.getIsBluetoothConnected()){
						WellaNexDialog.showWarningDialog(FormDataActivity.this, "未检测到与蓝牙打印机连接，请先进行连接操作！");
					}else{
						String printBillFormMAC=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormPrinterMAC");
						String printBiaoQianMAC=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianPrinterMAC");
						String printBillFormWifiIP=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormWIFIPrinterIP");
						String printBiaoQianWifiIP=appConfigDao.readConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBiaoQianWIFIPrinterIP");
						
						// The bill form copy count defaults to 2 when not configured.
						int printBillFormNumber=appConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormNumber", 2);
						boolean isUseWifi=appConfigDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "IsUseWifi", 1)==1;
						
						if(isPrintBiaoQian){
							final EditText edtPrintNumber=new EditText(FormDataActivity.this);
							// The label count prompt starts at the bill's goods number.
							edtPrintNumber.setText(String.valueOf(printBillInfo.getGoodsNumber())); 
							AlertDialog.Builder builder=new AlertDialog.Builder(FormDataActivity.this);
							builder.setTitle("打印标签份数").setIcon(android.R.drawable.ic_dialog_info)	
								.setView(edtPrintNumber)
								.setNegativeButton("取消", null);

							final boolean useWifi=isUseWifi;
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String value=edtPrintNumber.getText().toString();
									if(!WellaNexStringUtils.isInteger(value)){
										WellaNexDialog.showWarningDialog(FormDataActivity.this, "请正确输入份数！");
										return;
									}else{
										// The count has to be an integer no larger than the goods
										// number; with 5 goods, entering 6 is rejected and 5 or
										// fewer goes ahead.
										final int printNumber=WellaNexStringUtils.tryParseInteger(value,printBillInfo.getGoodsNumber());
										if(printNumber>printBillInfo.getGoodsNumber()){
											WellaNexDialog.showWarningDialog(FormDataActivity.this, "打印份数不可大于件数！");
											return;
										}else{
											dialog.cancel();
										}
										
										// Label printing requires both the form and label printers
										// to be configured for the chosen transport, even when the
										// form itself will not be printed.
										if(useWifi){
											if(WellaNexStringUtils.isNullOrEmpty(printBillFormWifiIP) || 
										       WellaNexStringUtils.isNullOrEmpty(printBiaoQianWifiIP)){
												WellaNexDialog.showHintDialog(FormDataActivity.this, "请先配置表单打印机和标签打印机！");
												return;
											}
										}else{
											if(WellaNexStringUtils.isNullOrEmpty(printBillFormMAC) || 
										       WellaNexStringUtils.isNullOrEmpty(printBiaoQianMAC)){
												WellaNexDialog.showHintDialog(FormDataActivity.this, "请先配置表单打印机和标签打印机！");
												return;
											}
										}
										// 10000 makes the handler show the progress dialog on the
										// main thread before the work moves to the new thread.
										formActivityHandler.sendEmptyMessage(10000);
										new Thread(new Runnable(){
											@Override
											public void run() {
												// When form printing is off, printResult stays empty
												// and counts as success, so the print count is still
												// updated below.
												String printResult="";
												if(isPrintBillForm){
													if(useWifi){
														printResult=new WifiPrintUtils().printBillForm(
															FormDataActivity.this,
															printBillFormWifiIP, printBillInfo, printBillFormNumber);
													}else{
														printResult=new BluetoothPrintUtils().printBillForm(
															FormDataActivity.this,
															printBillFormMAC,printBillInfo,printBillFormNumber);
													}
												}
												WellaNexFileLoger.log("IsUseWifi="+useWifi+"; PrintBiaoQian.PrintResult="+printResult);
												
												String printBiaoQianResult;
												if(useWifi){
													printBiaoQianResult=new WifiPrintUtils().printBiaoQian(
														FormDataActivity.this,
														printBiaoQianWifiIP, printBillInfo, printNumber);
												}else{
													printBiaoQianResult=new BluetoothPrintUtils().printBiaoQian(
														FormDataActivity.this,
														printBiaoQianMAC, printBillInfo, printNumber);

												}
												
												String errorMessage="";
												
												if(WellaNexStringUtils.isNullOrEmpty(printResult)){
													billDao.updateBillPrintNumber(printBillInfo.getGuid());
												}else{
													errorMessage="打印单据失败："+printResult;
												}
												
												WellaNexFileLoger.log("IsUseWifi="+useWifi+"; PrintBiaoQian.PrintBiaoQianResult="+printBiaoQianResult);
												// Form and label failures are joined with a line
												// break, so both show in one error dialog.
												if(!WellaNexStringUtils.isNullOrEmpty(printBiaoQianResult)){
													if(!WellaNexStringUtils.isNullOrEmpty(errorMessage)){
														errorMessage=new StringBuilder(errorMessage)
															.append("\r\n")
														    .toString();
													}
													errorMessage=new StringBuilder(errorMessage)
														.append("打印标签失败：")
													    .append(printBiaoQianResult)
													    .toString();
												}
												
												// 10002 carries the joined text for the error
												// dialog, while 10001 just closes the progress
												// dialog.
												if(!WellaNexStringUtils.isNullOrEmpty(errorMessage)){
													Message msg =new Message();
													msg.what=10002;msg.obj=errorMessage;
													formActivityHandler.sendMessage(msg);
												}else{
													formActivityHandler.sendEmptyMessage(10001);
												}
											}
										}).start();
									}				
								}								
							});
							builder.show();
						}else{							
							
							// With labels off, only the form is printed; when both flags are off,
							// the button saves the bill without any success message and prints
							// nothing.
							if(isPrintBillForm){
								if(isUseWifi){
									if(WellaNexStringUtils.isNullOrEmpty(printBillFormWifiIP)){
										WellaNexDialog.showHintDialog(FormDataActivity.this, "请先配置表单打印机！");
										return;
									}
								}else{
									if(WellaNexStringUtils.isNullOrEmpty(printBillFormMAC)){
										WellaNexDialog.showHintDialog(FormDataActivity.this, "请先配置表单打印机！");
										return;
									}
								}
										
								formActivityHandler.sendEmptyMessage(10000);
								
								final boolean useWifi=isUseWifi;
								// Same background pattern as the label path: the form is printed,
								// a success updates the print count, and the handler is told the
								// outcome.
								new Thread(new Runnable(){
									@Override
									public void run() {
										String printResult;
										
										if(useWifi){
											printResult=new WifiPrintUtils().printBillForm(
												FormDataActivity.this,
												printBillFormWifiIP, printBillInfo, printBillFormNumber);
										}else{
											printResult=new BluetoothPrintUtils().printBillForm(
												FormDataActivity.this,
												printBillFormMAC,printBillInfo,printBillFormNumber);
										}
										WellaNexFileLoger.log("IsUseWifi="+useWifi+"; PrintBillForm.PrintResult="+printResult);
										
										String errorMessage="";
										
										if(WellaNexStringUtils.isNullOrEmpty(printResult)){
											billDao.updateBillPrintNumber(printBillInfo.getGuid());
										}else{
											errorMessage="打印单据失败："+printResult;
										}
										
										if(!WellaNexStringUtils.isNullOrEmpty(errorMessage)){
											Message msg =new Message();
											msg.what=10002;msg.obj=errorMessage;
											formActivityHandler.sendMessage(msg);
										}else{
											formActivityHandler.sendEmptyMessage(10001);
										}
									}
								}).start();
							}
						}
					}
				}
			}catch(Exception ex){
				WellaNexDialog.showErrorDialog(FormDataActivity.this, ex);
			}
		}
	}
	
	private class btnSelectReceiveCompanyListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			try{
				Intent intent=new Intent();
				// CustomerType 1 asks the picker for a receiver; onActivityResult fills the
				// receiver fields from result code 10.
				intent.putExtra("CustomerType", 1);
				intent.setClass(FormDataActivity.this, SelectCustomerActivity.class);
				startActivityForResult(intent, 0);
			}catch(Exception ex){
				WellaNexFileLoger.log("FormDataActivity.btnSelectReceiveCompanyListener", ex);
			}			
		}
	}
	private class btnSelectSendCompanyListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			try{
				Intent intent=new Intent();
				// CustomerType 0 asks for a sender, whose choice arrives with result code 9 and
				// fills the sender fields.
				intent.putExtra("CustomerType", 0); 
				intent.setClass(FormDataActivity.this, SelectCustomerActivity.class);
				startActivityForResult(intent, 0);
			}catch(Exception ex){
				WellaNexFileLoger.log("FormDataActivity.btnSelectSendCompanyListener", ex);
			}			
		}
	}
	private class btnSelectGoodsInfoListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			try{
				Intent intent=new Intent();
				intent.setClass(FormDataActivity.this, SelectGoodsInfoActivity.class);
				startActivityForResult(intent, 0);
			}catch(Exception ex){
				WellaNexFileLoger.log("FormDataActivity.btnSelectGoodsInfoListener",ex);
			}			
		}
	}
	
	/**
	 * Branches on the result code only, because every picker was started with request code 0.
	 * RESULT_CANCELED carries a receiving-net choice, RESULT_OK an area with its route ID, 9 and
	 * 10 a customer name and phone, and 19 a goods name. An exception inside a branch is printed
	 * and logged, and any field not yet set keeps its value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String SelectedNetDeptName;
		String SelectedNetDeptID;
		String selectedArea = "";
		String selectedTranID="";
		String selectedCustomerName="";
		String selectedCustomerTel="";
		String selectedGoodsName="";
		
		switch (resultCode) {
		case RESULT_CANCELED:
			try{
				SelectedNetDeptName = data.getStringExtra("SelectedNetDeptName");
				SelectedNetDeptID = data.getStringExtra("SelectedNetDeptID");	
				edtReceiveNetDeptName.setText(SelectedNetDeptName);
				edtReceiveNetDeptID.setText(SelectedNetDeptID);
			}catch(Exception ex){
				ex.printStackTrace();
				WellaNexFileLoger.log(FormDataActivity.class.toString()
					.concat(".onActivityResult + 1"), ex);
			}
			break;
		case RESULT_OK:	
			try{
				selectedArea = data.getStringExtra("SelectedAreaName");
				selectedTranID=data.getStringExtra("SelectedTranID");
				
				NetInfoDao netInfoDao=new NetInfoDao(this);
				// The net is looked up from the route ID returned with the area; when none is
				// found, the net fields keep their values while the place is still set.
				NetInfo selectedNetInfo=netInfoDao.selectNetDeptInfo(AppStaticInfo.getLoginedServerGuid(),selectedTranID);
				if(selectedNetInfo!=null){
					edtReceiveNetDeptName.setText(selectedNetInfo.getNetDeptName());
					edtReceiveNetDeptID.setText(selectedNetInfo.getNetDeptID());
				}
				edtPlace.setText(selectedArea);				
			}catch(Exception ex){
				ex.printStackTrace();
				WellaNexFileLoger.log(FormDataActivity.class.toString()
						.concat(".onActivityResult"),ex);
			}
			break;
		case 9: 
			try{
				selectedCustomerName = data.getStringExtra("SelectedCustomerName");
				selectedCustomerTel = data.getStringExtra("SelectedCustomerTel");
				edtSendCompany.setText(selectedCustomerName);
				edtSendPhone.setText(selectedCustomerTel);
			}catch(Exception ex){
				ex.printStackTrace();
				WellaNexFileLoger.log(FormDataActivity.class.toString()
					.concat(".onActivityResult + 10"), ex);
			}
			break;
		case 10:
			try{
				selectedCustomerName = data.getStringExtra("SelectedCustomerName");
				selectedCustomerTel = data.getStringExtra("SelectedCustomerTel");
				edtReceiveCompany.setText(selectedCustomerName);
				edtReceivePhone.setText(selectedCustomerTel);
			}catch(Exception ex){
				ex.printStackTrace();
				WellaNexFileLoger.log(FormDataActivity.class.toString()
					.concat(".onActivityResult + 11"), ex);
			}
			break;
		case 19:
			try{
				selectedGoodsName=data.getStringExtra("SelectedGoodsName");
				edtGoodsName.setText(selectedGoodsName);
			}catch(Exception ex){
				ex.printStackTrace();
				WellaNexFileLoger.log(FormDataActivity.class.toString()
					.concat(".onActivityResult + 20"), ex);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static and holding the activity through a WeakReference, so queued messages do not keep a
	 * closed activity alive; messages arriving after it is collected are dropped. It is created in
	 * onCreate on the main thread, which lets the print threads post dialog work back to that
	 * thread.
	 */
	private static class FormDataActivityHandler extends Handler{
		private WeakReference<FormDataActivity> activityReference;
		public FormDataActivityHandler(FormDataActivity activity){
			activityReference=new WeakReference<FormDataActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			FormDataActivity activity=activityReference.get();
			if(activity!=null){
				if(msg.what==10000){
					activity.prgDialogHint.setTitle("打印");
					activity.prgDialogHint.setMessage("正在打印，请稍等......");
					activity.prgDialogHint.show();
				}else if(msg.what==10001){
					activity.prgDialogHint.cancel();
				}else if(msg.what==10002){
					// 10002 messages are expected to carry the error text in obj, as the print
					// threads send them.
					String message=msg.obj.toString();
					activity.prgDialogHint.cancel();
					WellaNexDialog.showErrorDialog(activity, message);
				}
			}
		}		
	}
	
	/**
	 * Trimmed values are compared, so " 0 " is cleared on focus, and a blank field is set back to
	 * "0" when focus leaves, keeping numeric fields non-empty for parsing.
	 */
	private class EditTextFocusChangeListener implements OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(v instanceof EditText){
				EditText edtCtrl=(EditText)v;
				String value=edtCtrl.getText().toString().trim();
				if(hasFocus){ 
					if(WellaNexStringUtils.equalsIgnoreCase(value, "0"))
						edtCtrl.setText("");
				}else{
					if(WellaNexStringUtils.isNullOrEmpty(value)){
						edtCtrl.setText("0");
					}
				}
			}			
		}
	}
	
	/**
	 * Recomputes edtPayMoney as the sum of the current, receive and back fees after any of them
	 * changes; unreadable text counts as 0. With 10, 5.5 and 0 the total shows "15.5", and with
	 * 10, 0 and 0 it shows "10.0". The watcher is not attached to edtPayMoney, so writing the
	 * total does not trigger it again.
	 */
	private class PayMoneyTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			float currentPay=WellaNexStringUtils.tryParseFloat(edtCurrentPay.getText().toString(),0);
			float receivePay=WellaNexStringUtils.tryParseFloat(edtReceivePay.getText().toString(),0);
			float backPay=WellaNexStringUtils.tryParseFloat(edtBackPay.getText().toString(),0);
			edtPayMoney.setText(String.valueOf(currentPay+receivePay+backPay));			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		} 
	}
}
