/*
 * Feeds a list view with one row per BillInfo held in billInfoList, which callers fill through
 * getBillInfoList. getView reuses the row view when one is passed in, binds each text field,
 * colours the row by position and by upload and void state, and tags every field with its bill. A
 * checkbox listener writes the selection back into the bill, and a tap on any text field goes
 * through TextView_OnClickListener. That listener keeps the last tapped bill id and time on the
 * BillManageActivity and opens FormDataActivity on a second tap of the same bill within one
 * second. isShowNo picks which of the two row parts is visible.
 */
package com.fennovan.wuliuapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.BillInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadBillInfoAdapter extends BaseAdapter {
	private LayoutInflater				inflater;			// 视图容器
	private BillManageActivity						activity;
	private List<BillInfo>				billInfoList;		// 运单列表
	/**
	 * When true, every bound row shows layOutFixedItem and hides layOutScrollItem; when false it
	 * does the reverse.
	 */
	private boolean						isShowNo;			// 是否是固定项
	
	/**
	 * 初始化
	 * @param argActivity
	 */
	public LoadBillInfoAdapter(BillManageActivity argActivity, boolean isShowNo) {
		this.activity = argActivity;
		this.inflater = LayoutInflater.from(argActivity);
		this.billInfoList = new ArrayList<BillInfo>();
		this.isShowNo = isShowNo;
	}

	/**
	 * Returns the adapter's own list field rather than a copy, so callers add or remove rows by
	 * changing this list.
	 */
	public List<BillInfo> getBillInfoList() {
		return billInfoList;
	}
	
	@Override
	public int getCount() {
		if (this.billInfoList == null || this.billInfoList.size() == 0)
			return 0;
		else 
			return this.billInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// When the list is null or empty this returns the Integer 0 instead of an item; a position
		// outside 0 to size-1 returns null.
		if (this.billInfoList == null || this.billInfoList.size() == 0)
			return 0;
		else {
			if (position >= 0 && position < this.billInfoList.size())
				return this.billInfoList.get(position);
			else 
				return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the row slot, not the bill, when the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed; a recycled view keeps its old
		// listeners and tags until they are overwritten below.
		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.billinfoitem, null);
		try {
			final BillInfo bill = this.billInfoList.get(position);
			
			CheckBox chkSelected = (CheckBox)convertView.findViewById(R.id.chkSelected);
			// The listener is attached before the setChecked call below. A recycled checkbox
			// therefore reports its new state to this bill, which already holds that value, and
			// never to the bill the view showed before.
			chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					bill.setIsChecked(isChecked);
				}
			});
			
			// 固定项
			LinearLayout layOutFixedItem = (LinearLayout)convertView.findViewById(R.id.layOutFixedItem);
			// 非固定项
			LinearLayout layOutScrollItem = (LinearLayout)convertView.findViewById(R.id.layOutScrollItem);
			
			// 是否选择 
			chkSelected.setChecked(bill.getIsChecked());
			// 构建每一个布局项
			LinearLayout layoutBillInfoItem = (LinearLayout)convertView.findViewById(R.id.layoutBillInfoItem);
			int backgroundColor = Color.WHITE;
			// Even positions 0, 2, 4 (shown as rows 1, 3, 5) get the tinted background, and odd
			// positions stay white.
			if (position % 2 == 0)
				backgroundColor = 0xFFDCDEEA;
			// 非固定项		
			TextView txtIndex = (TextView)convertView.findViewById(R.id.txtIndex);
			TextView txtBillDate = (TextView)convertView.findViewById(R.id.txtBillDate);
			TextView txtBillNo = (TextView)convertView.findViewById(R.id.txtBillNo);
			TextView txtPlace = (TextView)convertView.findViewById(R.id.txtPlace);
			TextView txtReceiveCompany = (TextView)convertView.findViewById(R.id.txtReceiveCompany);
			TextView txtGoodsName = (TextView)convertView.findViewById(R.id.txtGoodsName);
			TextView txtGoodsNumber = (TextView)convertView.findViewById(R.id.txtGoodsNumber);
			TextView txtPayMoney = (TextView)convertView.findViewById(R.id.txtPayMoney);
			TextView txtWaitPayMoney = (TextView)convertView.findViewById(R.id.txtWaitPayMoney);
			TextView txtUploadStatus = (TextView)convertView.findViewById(R.id.txtUploadStatus);
			TextView txtBillPrintNumber = (TextView)convertView.findViewById(R.id.txtBillPrintNumber);
			
			chkSelected.setText(String.valueOf(position+1));
			txtIndex.setText(String.valueOf(position+1));
			// Only the day of the month is shown. The string is parsed as yyyy-MM-dd and formatted
			// with "dd", with the current date passed as the fallback value.
			Date billDate = WellaNexStringUtils.tryParseDate(bill.getFullBillDate(), "yyyy-MM-dd", new Date());
			txtBillDate.setText(WellaNexDateUtils.format(billDate, "dd"));
			txtBillNo.setText(bill.getFullBillNo());
			txtPlace.setText(bill.getPlace());
			txtReceiveCompany.setText(bill.getReceiveCompany());
			txtGoodsName.setText(bill.getGoodsName());
			txtUploadStatus.setText(parseUploadStatus(bill.getUploadStatus()));
			// 是否作废
			if (bill.getIsValid() == 1)
				txtBillNo.setText(bill.getFullBillNo() + "-作废");
			txtBillPrintNumber.setText(String.valueOf(bill.getPrintNumber()));
			txtGoodsNumber.setText(String.valueOf(bill.getGoodsNumber()));
			
			txtPayMoney.setText(String.valueOf(bill.getPayMoney()));
			txtWaitPayMoney.setText(String.valueOf(bill.getWaitPay()));
			
			layoutBillInfoItem.setBackgroundColor(backgroundColor);
			
			// Each field carries its bill as a tag because the click listener reads the bill from
			// the tapped view, not from the row position.
			chkSelected.setTag(bill);
			txtIndex.setTag(bill);
			txtBillDate.setTag(bill);
			txtBillNo.setTag(bill);
			txtPlace.setTag(bill);
			txtReceiveCompany.setTag(bill);
			txtGoodsName.setTag(bill);
			txtGoodsNumber.setTag(bill);
			txtPayMoney.setTag(bill);
			txtWaitPayMoney.setTag(bill);
			txtUploadStatus.setTag(bill);
			txtBillPrintNumber.setTag(bill);
			
			// A new listener is made for each field on each bind; the listeners hold no state,
			// because the tap state lives on the activity.
			txtIndex.setOnClickListener(new TextView_OnClickListener());
			txtBillDate.setOnClickListener(new TextView_OnClickListener());
			txtBillNo.setOnClickListener(new TextView_OnClickListener());
			txtPlace.setOnClickListener(new TextView_OnClickListener());
			txtReceiveCompany.setOnClickListener(new TextView_OnClickListener());
			txtGoodsName.setOnClickListener(new TextView_OnClickListener());
			txtGoodsNumber.setOnClickListener(new TextView_OnClickListener());
			txtPayMoney.setOnClickListener(new TextView_OnClickListener());
			txtWaitPayMoney.setOnClickListener(new TextView_OnClickListener());
			txtUploadStatus.setOnClickListener(new TextView_OnClickListener());
			txtBillPrintNumber.setOnClickListener(new TextView_OnClickListener());

			// Upload status 2 and status 1 each get their own text colour, and any other code
			// stays black. A voided bill (isValid 1) overrides that with red.
			int textColor = Color.BLACK;
			if (bill.getUploadStatus() == 2)
				textColor = 0xFFE60012;
			else if (bill.getUploadStatus() == 1)
				textColor = 0xFF009944;
			
			if (bill.getIsValid() == 1)
				textColor = Color.RED;
			
			chkSelected.setTextColor(textColor);
			txtIndex.setTextColor(textColor);
			txtBillDate.setTextColor(textColor);
			txtBillNo.setTextColor(textColor);
			txtPlace.setTextColor(textColor);
			txtReceiveCompany.setTextColor(textColor);
			txtGoodsName.setTextColor(textColor);
			txtGoodsNumber.setTextColor(textColor);
			txtPayMoney.setTextColor(textColor);
			txtWaitPayMoney.setTextColor(textColor);
			txtUploadStatus.setTextColor(textColor);
			txtBillPrintNumber.setTextColor(textColor);
			
			if (!this.isShowNo) {
				layOutFixedItem.setVisibility(View.GONE);
				layOutScrollItem.setVisibility(View.VISIBLE);
			} else {
				layOutFixedItem.setVisibility(View.VISIBLE);
				layOutScrollItem.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// An exception while binding is printed and logged, and the view is still returned as
			// far as it was bound, so one bad bill does not stop the list from drawing.
			ex.printStackTrace();
			WellaNexFileLoger.log("getView Error", ex);
		}
		return convertView;
	}

	/**
	 * Codes 0 and anything unknown read as not uploaded, 1 as uploaded and 2 as upload failed.
	 */
	private String parseUploadStatus(int uploadStatus) {
		String strUploadStatus = "";
		switch (uploadStatus) {
			case 0:
				strUploadStatus = "未上传";
				break;
			case 1:
				strUploadStatus = "上传成功";
				break;
			case 2:
				strUploadStatus = "上传失败";
				break;
			default:
				strUploadStatus = "未上传";
				break;
		}
		
		return strUploadStatus;
	}
	
	/**
	 * Detects a double tap on one bill across any of its fields, using activity.lastClickId and
	 * activity.lastClickTime as state shared by all rows.
	 */
	private class TextView_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				TextView txt = (TextView)v;
				Object obj = txt.getTag();
				if (obj instanceof BillInfo) {
					final BillInfo billInfo = (BillInfo)obj;
					// 一秒内在同一运单上点击两次则打开详情
					if (billInfo.getBillID() == activity.lastClickId) {
						// For example, taps on bill 7 at 0 ms and 600 ms open the detail. A second
						// tap at 1500 ms instead restarts the window at 1500. Math.abs also treats
						// a clock that moved backward as a short gap.
						if (Math.abs(activity.lastClickTime - System.currentTimeMillis()) < 1000) {
							// The state is reset before the activity starts, so a quick third tap
							// counts as a new first tap and does not open the detail again.
							activity.lastClickId = -1;
							activity.lastClickTime = 0;
							
							try {
								Intent intent = new Intent();
								// FormDataActivity receives OperateBillType 2 together with this
								// bill's Guid.
								intent.putExtra("OperateBillType", 2);
								String showBillGuid = billInfo.getGuid();
								intent.putExtra("BillGuid", showBillGuid);
								intent.setClass(activity, FormDataActivity.class);
								activity.startActivity(intent);
							} catch (Exception e) {
								WellaNexFileLoger.log("operateViewDetailBillInfoCommand", e);
							}
						} else {
							activity.lastClickId = billInfo.getBillID();
							activity.lastClickTime = System.currentTimeMillis();
						}
					} else {
						// A tap on a different bill becomes the new first tap.
						activity.lastClickId = billInfo.getBillID();
						activity.lastClickTime = System.currentTimeMillis();
					}
				}
			}
		}
	}
}
