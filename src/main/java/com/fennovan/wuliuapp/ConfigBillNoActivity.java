/*
 * Edits the bill numbering settings for each server: a PC number, a starting serial number and one
 * of two numbering modes. onCreate fills the mode spinner, then loads the saved values from
 * AppSystemConfigDao, keyed by the logged-in server's GUID, and selects the matching mode. The
 * save button checks the three inputs and writes them back under the same key. The back button
 * returns the cancel result code and closes the screen.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.data.BillNoMode;

import java.util.ArrayList;
import java.util.List;

public class ConfigBillNoActivity extends Activity {
	/*
	 * 保存数据按钮点击的事件处理
	 */
	private class btnSaveConfigDataClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The checks go in the order PC number, start number, mode; the first missing one
			// shows an alert and nothing is saved.
			String pcNo = edtPCNo.getText().toString();
			
			if (WellaNexStringUtils.isNullOrEmpty(pcNo)) {
				new AlertDialog.Builder(ConfigBillNoActivity.this).setTitle("提示").setMessage("请输入客户端区别码！").show();
			}
			else {
				String startBillNo = edtStartBillNo.getText().toString();
				
				if (WellaNexStringUtils.isNullOrEmpty(startBillNo)) {
					new AlertDialog.Builder(ConfigBillNoActivity.this).setTitle("提示").setMessage("请输入流水号起始值！").show();
				}
				else {
					if (null == selectedBillNoMode) {
						new AlertDialog.Builder(ConfigBillNoActivity.this).setTitle("提示").setMessage("请选择流水号方式！").show();
					}
					else {
						// All three values are saved under the logged-in server's GUID, the same
						// key onCreate reads with. Saving does not set a result or close the
						// screen.
						appConfigDao.savePCNo(AppStaticInfo.getLoginedServerGuid(), pcNo);
						appConfigDao.saveStartBillNo(AppStaticInfo.getLoginedServerGuid(), startBillNo);
						appConfigDao.saveBillNoMode(AppStaticInfo.getLoginedServerGuid(), selectedBillNoMode.getModeNo());
						WellaNexDialog.showHintDialog(ConfigBillNoActivity.this, "保存配置信息成功！");
					}
				}
			}
		}
	}
	
	/*
	 * 取消按钮点击的事件处理
	 */
	private class btnCancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reports the cancel code with no data intent before finishing.
			ConfigBillNoActivity.this.setResult(ConfigBillNoActivity.ConfigBillNoActivity_CancelResult, null);
			ConfigBillNoActivity.this.finish();
		}
	}
	
	/**
	 * Result codes for a caller of this activity; they are static but not final.
	 */
	public static int ConfigBillNoActivity_OKResult = 65537;
	public static int ConfigBillNoActivity_CancelResult = 65538;
	private ArrayAdapter<BillNoMode> adapter;
	private List<BillNoMode> noModeList = new ArrayList<BillNoMode>();
	/**
	 * Stays null until onItemSelected runs; the save listener refuses to save while it is null.
	 */
	private BillNoMode selectedBillNoMode = null;
	private EditText edtPCNo;
	private EditText edtStartBillNo;
	private AppSystemConfigDao appConfigDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_config_bill_no);
		
		// Mode numbers 1 and 2 sit at spinner positions 0 and 1, and the selection logic at the
		// end of onCreate relies on this order.
		noModeList.add(new BillNoMode(1, "循环累积"));
		noModeList.add(new BillNoMode(2, "按天累积"));
		
		Spinner spinnerBillNoMode = (Spinner)findViewById(R.id.spinnerBillNoMode);
		edtPCNo = (EditText)findViewById(R.id.edtPCNo);
		edtStartBillNo = (EditText)findViewById(R.id.edtStartBillNo);
		
		adapter = new ArrayAdapter<BillNoMode> (this, android.R.layout.simple_spinner_item, this.noModeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBillNoMode.setAdapter(adapter);
		spinnerBillNoMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list, so picking the second entry stores the mode
				// numbered 2.
				selectedBillNoMode = adapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		Button btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new btnSaveConfigDataClickListener());
		
		ImageButton imgbtnGoback = (ImageButton)findViewById(R.id.imgBtnGoBack);
		imgbtnGoback.setOnClickListener(new btnCancelClickListener());
		
		//初始化并读取保存的配置数据
		appConfigDao = new AppSystemConfigDao(this);
		String pcNo = appConfigDao.getPCNo(AppStaticInfo.getLoginedServerGuid());
		int billNoMode = appConfigDao.getBillNoMode(AppStaticInfo.getLoginedServerGuid());
		// The saved start number comes back as an int and is shown as text, so 100 becomes "100".
		String startBillNo = Integer.toString(appConfigDao.getStartBillNo(AppStaticInfo.getLoginedServerGuid()));
		edtStartBillNo.setText(startBillNo);
		edtPCNo.setText(pcNo);
		// A saved mode of 2 selects position 1. Any other value, including one not in the list,
		// falls back to position 0 (mode 1).
		if (billNoMode == 2) {
			spinnerBillNoMode.setSelection(1);
		}
		else {
			spinnerBillNoMode.setSelection(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
