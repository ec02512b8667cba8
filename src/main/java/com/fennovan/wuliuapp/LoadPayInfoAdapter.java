/*
 * Feeds a read-only list of PayInfo rows taken from payInfoList, which callers fill through
 * getPayInfoList. Each getView call reuses or inflates a row and fills its text fields with the
 * sender and the payment amounts. It shows the pay status as text, colours the row by position and
 * status, and tags every field with its PayInfo. The checkbox writes the selection back into the
 * PayInfo, and isShowNo picks the fixed or the scrolling part of the row.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.fennovan.wuliuapp.data.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class LoadPayInfoAdapter extends BaseAdapter {
	private LayoutInflater				inflater;			// 视图容器
	private List<PayInfo>				payInfoList;		// 支付信息列表
	private Activity					activity;
	/**
	 * When true, rows show layOutFixedItem and hide layOutScrollItem; when false the reverse.
	 */
	private boolean						isShowNo;			// 是否是固定项
	
	/**
	 * 初始化
	 * @param argActivity
	 */
	public LoadPayInfoAdapter(Activity argActivity, boolean isShowNo) {
		this.activity = argActivity;
		this.inflater = LayoutInflater.from(argActivity);
		this.payInfoList = new ArrayList<PayInfo>();
		this.isShowNo = isShowNo;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes to it change the rows.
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
		// Returns the Integer 0 when the list is null or empty, and null for a position outside 0
		// to size-1.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; a recycled row keeps its old tags
		// and listener until they are replaced below.
		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.payinfoitem, null);
		try {
			final PayInfo pay = this.payInfoList.get(position);
			
			CheckBox chkSelected = (CheckBox)convertView.findViewById(R.id.chkSelected);
			// Attached before setChecked, so setting a recycled checkbox reports to this PayInfo
			// and not to the one shown before.
			chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					pay.setIsChecked(isChecked);
				}
			});
			// 固定项
			LinearLayout layOutFixedItem = (LinearLayout)convertView.findViewById(R.id.layOutFixedItem);
			// 非固定项
			LinearLayout layOutScrollItem = (LinearLayout)convertView.findViewById(R.id.layOutScrollItem);
			
			// 是否选择 
			chkSelected.setChecked(pay.getIsChecked());
			// 构建每一个布局项
			LinearLayout layoutPayInfoItem = (LinearLayout)convertView.findViewById(R.id.layoutPayInfoItem);
			int backgroundColor = Color.WHITE;
			// Even positions 0, 2, 4 get the tinted background, and odd positions stay white.
			if (position % 2 == 0)
				backgroundColor = 0xFFDCDEEA;
			// 非固定项		
			TextView txtBillNo = (TextView)convertView.findViewById(R.id.txtBillNo);
			TextView txtFHF = (TextView)convertView.findViewById(R.id.txtFHF);
			TextView txtDSK = (TextView)convertView.findViewById(R.id.txtDSK);
			TextView txtZJ = (TextView)convertView.findViewById(R.id.txtZJ);
			TextView txtJS = (TextView)convertView.findViewById(R.id.txtJS);
			TextView txtHKK = (TextView)convertView.findViewById(R.id.txtHKK);
			TextView txtSXF = (TextView)convertView.findViewById(R.id.txtSXF);
			TextView txtFK = (TextView)convertView.findViewById(R.id.txtFK);
			TextView txtPayStatus = (TextView)convertView.findViewById(R.id.txtPayStatus);
			
			
			chkSelected.setText(String.valueOf(position+1));
			txtBillNo.setText(pay.getBillNo());
			// The txtFHF field shows the PayInfo's send company.
			txtFHF.setText(pay.getSendCompany());
			txtDSK.setText(Double.toString(pay.getDSK()));
			txtZJ.setText(Double.toString(pay.getZJ()));
			txtJS.setText(Double.toString(pay.getJS()));
			txtHKK.setText(Double.toString(pay.getHKK()));
			txtSXF.setText(Double.toString(pay.getSXF()));
			txtFK.setText(Double.toString(pay.getFK()));
			// Amounts are shown with Double.toString, so 12 shows as 12.0.
			txtPayStatus.setText(parsePayStatus(pay.getPayStatus()));

			layoutPayInfoItem.setBackgroundColor(backgroundColor);
			
			chkSelected.setTag(pay);
			txtBillNo.setTag(pay);
			txtFHF.setTag(pay);
			txtDSK.setTag(pay);
			txtZJ.setTag(pay);
			txtJS.setTag(pay);
			txtHKK.setTag(pay);
			txtSXF.setTag(pay);
			txtFK.setTag(pay);
			txtPayStatus.setTag(pay);

			int textColor = Color.BLACK;
			// Pay status 1 rows get their own text colour on every field, and all others stay
			// black.
			if (pay.getPayStatus() == 1)
				textColor = 0xFF009944;
			
			chkSelected.setTextColor(textColor);
			txtBillNo.setTextColor(textColor);
			txtFHF.setTextColor(textColor);
			txtDSK.setTextColor(textColor);
			txtZJ.setTextColor(textColor);
			txtJS.setTextColor(textColor);
			txtHKK.setTextColor(textColor);
			txtSXF.setTextColor(textColor);
			txtFK.setTextColor(textColor);
			txtPayStatus.setTextColor(textColor);
			
			if (!this.isShowNo) {
				layOutFixedItem.setVisibility(View.GONE);
				layOutScrollItem.setVisibility(View.VISIBLE);
			} else {
				layOutFixedItem.setVisibility(View.VISIBLE);
				layOutScrollItem.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// A binding error is printed and logged, and the partly bound row is still returned.
			ex.printStackTrace();
			WellaNexFileLoger.log("getView Error", ex);
		}
		return convertView;
	}

	/**
	 * Code 1 reads as paid successfully; 0 and any unknown code read as unpaid.
	 */
	private String parsePayStatus(int payStatus) {
		String strPayStatus = "";
		switch (payStatus) {
			case 0:
				strPayStatus = "未支付";
				break;
			case 1:
				strPayStatus = "支付成功";
				break;
			default:
				strPayStatus = "未支付";
				break;
		}
		
		return strPayStatus;
	}
}
