/*
 * Turns a list of string maps into report rows for an Android list, one cell per configured
 * column. Callers fill the list returned by getReportInfoList. getView then lays out each row as a
 * run of fixed-width TextViews, each followed by a 2-pixel grey divider. Cell views are built once
 * per row view and kept in its ViewHolder, so a recycled row only gets new text and a new
 * background.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadReportStyle1Adapter extends BaseAdapter {

	private Activity activity;

	private LayoutInflater inflater;

	private List<Map<String, String>> reportInfoList;

	private List<ReportColumnInfo> reportColumnList;

	public LoadReportStyle1Adapter(Activity activity, boolean isShowFixColumn,
			List<ReportColumnInfo> reportColumnList) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		// The adapter starts empty; rows appear only after callers add maps to the list returned
		// by getReportInfoList, which is this same instance.
		this.reportInfoList = new ArrayList<Map<String, String>>();
		// The column list is kept as given; its order sets the cell order and each entry's field
		// name picks the map key the cell shows.
		this.reportColumnList = reportColumnList;
	}

	public List<Map<String, String>> getReportInfoList() {
		return reportInfoList;
	}

	@Override
	public int getCount() {
		if (reportInfoList == null || reportInfoList.size() == 0)
			return 0;
		return reportInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		if (reportInfoList == null || reportInfoList.size() == 0)
			return 0;

		if (position >= 0 && position < reportInfoList.size())
			return reportInfoList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder = new ViewHolder();
		TextView txtView;
		String fieldName;
		String fieldValue;
		// A new view gets a fresh holder with no cells yet, while a recycled view brings back its
		// holder and the cells built for it earlier.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.report_style1_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			Map<String, String> reportData = reportInfoList.get(position);
			LinearLayout layOutFixedItem = (LinearLayout) convertView
					.findViewById(R.id.layOutFixedItem);
			LinearLayout layoutReportStyle1 = (LinearLayout) convertView
					.findViewById(R.id.layoutReportStyle1);
			int columnsTotalWidth = 0;

			// Alternate row background colours
			int backgroundColor = Color.WHITE;
			// Even positions (0, 2, 4 …) get the shaded colour and odd positions stay white.
			if (position % 2 == 0) {
				backgroundColor = 0xFFDCDEEA;
			}

			for (ReportColumnInfo columnInfo : reportColumnList) {
				fieldName = columnInfo.getFieldName();
				// Cells are created only for field names the holder lacks, so a recycled view
				// keeps its TextViews and dividers and only their text changes below.
				if (holder.ShowColumns == null
						|| !holder.ShowColumns.containsKey(fieldName)) {
					txtView = new TextView(activity);
					if (holder.ShowColumns == null)
						holder.ShowColumns = new HashMap<String, TextView>();

					holder.ShowColumns.put(fieldName, txtView);
					txtView.setLayoutParams(new LinearLayout.LayoutParams(columnInfo
							.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
					layOutFixedItem.addView(txtView);
					View lineView = new View(activity);
					lineView.setLayoutParams(new LinearLayout.LayoutParams(2,
							LinearLayout.LayoutParams.MATCH_PARENT));
					lineView
							.setBackgroundColor(0xFFC3C3C3);
					layOutFixedItem.addView(lineView);
				}
				txtView = holder.ShowColumns.get(fieldName);
				// The #Index pseudo-column shows the 1-based row number instead of a map value;
				// position 0 shows 1.
				if (WellaNexStringUtils.equals(fieldName, "#Index")) {
					fieldValue = String.valueOf(position + 1);
				} else {
					fieldValue = reportData.get(columnInfo.getFieldName());
				}
				txtView.setText(fieldValue);
				// Each column adds its width plus its 2-pixel divider; columns of 80 and 120 give
				// 82 + 122 = 204 for the row's fixed area.
				columnsTotalWidth += columnInfo.getWidth() + 2;
			}
			layOutFixedItem.getLayoutParams().width = columnsTotalWidth;
			layoutReportStyle1.setBackgroundColor(backgroundColor);
		} catch (Exception ex) {
			ex.printStackTrace();
			WellaNexFileLoger.log("getView Error", ex);
		}
		return convertView;
	}

	public final class ViewHolder {
		public Map<String, TextView> ShowColumns;
	}
}
