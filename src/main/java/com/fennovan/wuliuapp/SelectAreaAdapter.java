/*
 * Shows each area in a given list as a text cell in a grid, with the area name as the caption. It
 * keeps the list it was given, so getCount and getView read that same list object, and getItem
 * returns null for positions outside it.
 */
package com.fennovan.wuliuapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovan.wuliuapp.data.AreaInfo;

import java.util.List;

public class SelectAreaAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference from the constructor; SelectAreaActivity builds a new adapter for each
	 * search rather than changing this list.
	 */
	private List<AreaInfo> areaInfoList;
	
	public SelectAreaAdapter(Context context, List<AreaInfo> areaInfoList) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.areaInfoList = areaInfoList;
	}
	
	@Override
	public int getCount() {
		return areaInfoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return (position < 0 || position >= areaInfoList.size()) ? null : areaInfoList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The cell layout is inflated only when no recycled view is passed in; otherwise only the
        // caption text is replaced.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.select_gridview_item, null);    
        
        TextView txtMenuItemCaption = (TextView)convertView.findViewById(R.id.txtItemCaption);   

        //获得具体某一项
        txtMenuItemCaption.setText(areaInfoList.get(position).getAreaName());

        return convertView;
	}

}
