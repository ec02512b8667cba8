/*
 * Supplies a grid with a fixed set of thirteen report menu cells, each pairing a caption with an
 * icon drawable. The constructor fills the list once, and getCount, getItem and getView then read
 * it by position. ReportListActivity picks a report by that same position, so the order of the
 * additions below decides which report each cell opens.
 */
package com.fennovan.wuliuapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// BaseAdapter继承自接口Adapter，则我们可以直接使用BaseAdapter的实现类作为适配器
public class ReportGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Filled only in the constructor and not changed afterwards, so its size stays at thirteen.
	 */
	private ArrayList<MainMenuItem> menuItemList;

	public ReportGridViewAdapter(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(this.context);
		menuItemList = new ArrayList<MainMenuItem>();

		// 加载所有菜单项的标题和图片
		MainMenuItem menuItem = new MainMenuItem("收货统计",
				R.drawable.shouhuotongji, 1);
		menuItemList.add(menuItem);

		MainMenuItem menuItem1 = new MainMenuItem("到货统计",
				R.drawable.daohuotongji, 2);
		menuItemList.add(menuItem1);

		MainMenuItem menuItem2 = new MainMenuItem("收货库存",
				R.drawable.shouhuokucun, 3);
		menuItemList.add(menuItem2);

		// The "\n" in a caption breaks it onto two lines in the cell's text view.
		MainMenuItem menuItem3 = new MainMenuItem("到达地\n库存",
				R.drawable.daodadikucun, 4);
		menuItemList.add(menuItem3);

		MainMenuItem menuItem4 = new MainMenuItem("到货库存",
				R.drawable.daohuokucun, 5);
		menuItemList.add(menuItem4);

		MainMenuItem menuItem5 = new MainMenuItem("到货库存\n明细",
				R.drawable.daohuokucunmingxi, 6);
		menuItemList.add(menuItem5);

		MainMenuItem menuItem6 = new MainMenuItem("运单\n跟踪查询 ",
				R.drawable.yundangenzong, 7);
		menuItemList.add(menuItem6);

		MainMenuItem menuItem7 = new MainMenuItem("现金\n日报表 ",
				R.drawable.xianjinribaobiao, 8);
		menuItemList.add(menuItem7);

		MainMenuItem menuItem8 = new MainMenuItem("营业\n利润表 ",
				R.drawable.yingyelirunbiao, 9);
		menuItemList.add(menuItem8);

		// Its number argument is 9, the same as the item above; this adapter's item ids come from
		// the position, not from that number.
		MainMenuItem menuItem9 = new MainMenuItem("应收\n应付表",
				R.drawable.yingshouyingfubiao, 9);
		menuItemList.add(menuItem9);

		MainMenuItem menuItem10 = new MainMenuItem("代收\n情况表 ",
				R.drawable.daishouyingfubiao, 10);
		menuItemList.add(menuItem10);

		MainMenuItem menuItem11 = new MainMenuItem("回单状况",
				R.drawable.huidanzhuangkuang, 11);
		menuItemList.add(menuItem11);

		MainMenuItem menuItem12 = new MainMenuItem("车辆监控",
				R.drawable.cheliangjiankong, 12);
		menuItemList.add(menuItem12);
	}

	public int getCount() {
		return menuItemList.size();
	}

	public Object getItem(int position) {
		// A negative position, or one at or past the size, gives null instead of an exception; for
		// example, position 13 returns null.
		return (position < 0 || position >= menuItemList.size()) ? null
				: menuItemList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so position 6 has id 6 whatever number its menu item holds.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 生成menu_item布局的View
		if (convertView == null) {
			// A new cell is inflated only when the grid offers no recycled view; a recycled one is
			// reused, and only its caption and icon are overwritten below.
			convertView = inflater.inflate(R.layout.main_gridview_item, null);
		}

		// 获得menu_item里面所有组件
		TextView txtMenuItemCaption = (TextView) convertView
				.findViewById(R.id.txtMenuItemCaption);
		ImageView imgMenuItemIcon = (ImageView) convertView
				.findViewById(R.id.imgMenuItemIcon);

		// 获得具体某一项
		txtMenuItemCaption.setText(menuItemList.get(position).getCaption());
		imgMenuItemIcon.setImageResource(menuItemList.get(position).getIcon());

		return convertView;
	}
}
