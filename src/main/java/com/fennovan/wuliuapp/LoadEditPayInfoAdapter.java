/*
 * Shows PayInfo rows with an editable SXF field and keeps each row's FK in step while the user
 * types. getView inflates a fresh row on every call, collects its widgets in a ViewHolder, tags
 * every field with its PayInfo and attaches a PayMoneyTextWatcher to the SXF box. On each edit the
 * watcher recomputes FK from the row's other amounts and stores it on the PayInfo. It then passes
 * the typed SXF and the new FK to the optional OnInputSXFChanged set through setOnInputSXFChanged.
 * Checkbox changes write the selection into the PayInfo.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可编辑支付信息列表加载器
 */
public class LoadEditPayInfoAdapter extends BaseAdapter {
	private LayoutInflater				inflater;			// 视图容器
	private List<PayInfo>				payInfoList;		// 支付信息列表
	private Activity					activity;
	private boolean						isShowNo;			// 是否是固定项
	/**
	 * This listener is optional; while it is null, edits still update FK on the PayInfo but
	 * nothing else is told.
	 */
	private OnInputSXFChanged onSXFChanged;
	
	/**
	 * 初始化
	 * @param argActivity
	 */
	public LoadEditPayInfoAdapter(Activity argActivity, boolean isShowNo) {
		this.activity = argActivity;
		this.inflater = LayoutInflater.from(argActivity);
		this.payInfoList = new ArrayList<PayInfo>();
		this.isShowNo = isShowNo;
	}
	
	/**
	 * The watchers read this field at each edit, so a listener set after the rows are shown still
	 * receives later edits.
	 */
	public void setOnInputSXFChanged(OnInputSXFChanged value) {
		this.onSXFChanged = value;
	}

	/**
	 * Returns the live list field, so callers fill the rows by changing it.
	 */
	public List<PayInfo> getPayInfoList() {
		return payInfoList;
	}
	
	@Override
	public int getCount() {
		if (this.payInfoList == null || this.payInfoList.size() == 0)
			return 0;
		else 
			return this.payInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer 0 for a null or empty list, and null for a position out of range.
		if (this.payInfoList == null || this.payInfoList.size() == 0)
			return 0;
		else {
			if (position >= 0 && position < this.payInfoList.size())
				return this.payInfoList.get(position);
			else 
				return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	private void updatePayInfo(PayInfo payInfo, double sxf, double fk) {
		if (onSXFChanged != null)
			onSXFChanged.onChange(payInfo, sxf, fk);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused and a new row is inflated on every call, so each EditText
		// gets exactly one text watcher.
		View view = this.inflater.inflate(R.layout.editpayinfoitem, null);
		
		ViewHolder holder = new ViewHolder();
		{
			// 选择控件
			CheckBox chkSelected = (CheckBox)view.findViewById(R.id.chkSelected);
			// 固定项
			LinearLayout layOutFixedItem = (LinearLayout)view.findViewById(R.id.layOutFixedItem);
			// 非固定项
			LinearLayout layOutScrollItem = (LinearLayout)view.findViewById(R.id.layOutScrollItem);
			// 运单编号
			TextView txtBillNo = (TextView)view.findViewById(R.id.txtBillNo);

			// 内容部分
			LinearLayout layoutPayInfoItem = (LinearLayout)view.findViewById(R.id.layoutPayInfoItem);
			TextView txtDSK = (TextView)view.findViewById(R.id.txtDSK);
			TextView txtZJ = (TextView)view.findViewById(R.id.txtZJ);
			TextView txtJS = (TextView)view.findViewById(R.id.txtJS);
			TextView txtHKK = (TextView)view.findViewById(R.id.txtHKK);
			TextView txtFK = (TextView)view.findViewById(R.id.txtFK);
			EditText edtSXF = (EditText)view.findViewById(R.id.edtSXF);
			
			holder.layoutPayInfoItem = layoutPayInfoItem;
			
			// 选择控件
			holder.chkSelected = chkSelected;
			// 固定项
			holder.layOutFixedItem = layOutFixedItem;
			// 非固定项
			holder.layOutScrollItem = layOutScrollItem;
			holder.txtBillNo = txtBillNo;
			holder.txtDSK = txtDSK;
			holder.txtZJ = txtZJ;
			holder.txtJS = txtJS;
			holder.txtHKK = txtHKK;
			holder.txtFK = txtFK;
			holder.edtSXF = edtSXF;
			
			view.setTag(holder);
		}
		try {
			final PayInfo pay = this.payInfoList.get(position);
			// Attached before setChecked, so the initial state is written into this same PayInfo.
			holder.chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					pay.setIsChecked(isChecked);
				}
			});
			holder.chkSelected.setChecked(pay.getIsChecked());
			// 构建每一个布局项
			int backgroundColor = Color.WHITE;
			// Even positions are tinted and odd positions stay white.
			if (position % 2 == 0)
				backgroundColor = 0xFFDCDEEA;
			
			holder.chkSelected.setText(String.valueOf(position+1));
			holder.txtBillNo.setText(pay.getBillNo());
			holder.txtDSK.setText(Double.toString(pay.getDSK()));
			holder.txtZJ.setText(Double.toString(pay.getZJ()));
			holder.txtJS.setText(Double.toString(pay.getJS()));
			holder.txtHKK.setText(Double.toString(pay.getHKK()));
			// The SXF text is set before the watcher is added below, so filling the row does not
			// trigger an FK recalculation.
			holder.edtSXF.setText(Double.toString(pay.getSXF()));
			holder.txtFK.setText(Double.toString(pay.getFK()));
			

			holder.layoutPayInfoItem.setBackgroundColor(backgroundColor);
			
			holder.chkSelected.setTag(pay);
			holder.txtBillNo.setTag(pay);
			holder.txtDSK.setTag(pay);
			holder.txtZJ.setTag(pay);
			holder.txtJS.setTag(pay);
			holder.txtHKK.setTag(pay);
			// The watcher finds its PayInfo through this tag, so the tag must be set before any
			// edit.
			holder.edtSXF.setTag(pay);
			holder.txtFK.setTag(pay);
			
			int textColor = Color.BLACK;
			// Pay status 1 gets its own text colour and other codes stay black; the SXF box keeps
			// its own colour.
			if (pay.getPayStatus() == 1)
				textColor = 0xFF009944;
			
			holder.chkSelected.setTextColor(textColor);
			holder.txtBillNo.setTextColor(textColor);
			holder.txtDSK.setTextColor(textColor);
			holder.txtZJ.setTextColor(textColor);
			holder.txtJS.setTextColor(textColor);
			holder.txtHKK.setTextColor(textColor);
			holder.txtFK.setTextColor(textColor);
			holder.edtSXF.addTextChangedListener(new PayMoneyTextWatcher(holder.edtSXF));
			// isShowNo true shows the fixed part and hides the scrolling part; false does the
			// reverse.
			if (!this.isShowNo) {
				holder.layOutFixedItem.setVisibility(View.GONE);
				holder.layOutScrollItem.setVisibility(View.VISIBLE);
			} else {
				holder.layOutFixedItem.setVisibility(View.VISIBLE);
				holder.layOutScrollItem.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			WellaNexFileLoger.log("getView Error", ex);
		}
		return view;
	}
	
	private class PayMoneyTextWatcher implements TextWatcher {
		
		private EditText mEditText;
		
		public PayMoneyTextWatcher(EditText view) {
			this.mEditText = view;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An edit on a box with no PayInfo tag is ignored.
			PayInfo pay = (PayInfo)mEditText.getTag();
			if (pay != null) {
				// Text that does not parse, including an empty box, counts as 0.
				double newPrice = WellaNexStringUtils.tryParseFloat(mEditText.getText().toString(), 0);
				double inprice = pay.getDSK();
				double uprice = pay.getZJ();
				double dprice = pay.getJS();
				double kprice = pay.getHKK();
				// FK = DSK + ZJ - JS - HKK - SXF. For example, DSK 100, ZJ 20, JS 10, HKK 5 and a
				// typed 3 give 102, and clearing the box gives 105.
				double total = (inprice + uprice) - dprice - kprice - newPrice;
				pay.setFK(total);
				updatePayInfo(pay, newPrice, total);
			}
		}
	}
	
	/**
	 * Holds one row's widgets so that getView fills them by field; it is attached to the row as
	 * its tag.
	 */
	private class ViewHolder {
		public CheckBox chkSelected;
		public LinearLayout layOutFixedItem;
		public LinearLayout layOutScrollItem;
		public TextView txtBillNo;
		public TextView txtDSK;
		public TextView txtZJ;
		public TextView txtJS;
		public TextView txtHKK;
		public TextView txtFK;
		public EditText edtSXF;
		public LinearLayout layoutPayInfoItem;
	}
}
