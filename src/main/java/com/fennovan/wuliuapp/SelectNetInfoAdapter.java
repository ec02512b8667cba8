/*
 * Adapts a list of branch records to grid cells, each showing the department name, for the
 * branch-picking screen. Cells are inflated only when the grid has no recycled view to pass back;
 * otherwise the recycled one is refilled.
 */
package com.fennovan.wuliuapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovan.wuliuapp.data.NetInfo;

import java.util.List;

public class SelectNetInfoAdapter extends BaseAdapter {

	private List<NetInfo> netInfoList;
	private LayoutInflater inflater = null;
	private Context context = null;
	
	public SelectNetInfoAdapter(Context argContext, List<NetInfo> netInfoList)
	{ 
		this.context = argContext;
		this.inflater = LayoutInflater.from(this.context);
		this.netInfoList = netInfoList;
	}
	  
	@Override
	public int getCount() 
	{
		return netInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null rather than throwing.
		if (position >= 0 && position < netInfoList.size())
		{
			return netInfoList.get(position);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {

		// The id is the position, so the third cell has id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.select_gridview_item, null); 
		} 
		
		TextView txtMenuItemCaption = (TextView)convertView.findViewById(R.id.txtItemCaption);
		txtMenuItemCaption.setText(netInfoList.get(position).getNetDeptName());
		
		
		return convertView;
	} 

}
