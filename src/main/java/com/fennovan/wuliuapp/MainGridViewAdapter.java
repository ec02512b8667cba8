/*
 * Supplies the main-menu entries to a grid view. The constructor pairs each caption with an icon
 * resource and a running number, and the adapter methods read that list by position. getView
 * reuses a recycled cell when one is given, otherwise it inflates the item layout, and then it
 * fills in that position's caption and icon. Because the contents never change, a position, its
 * item and its id always point to the same menu entry.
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

/**
 * Adapter for the fixed main-menu grid. All items are built once in the constructor and the list
 * never changes afterwards, so getCount is always 22.
 */
public class MainGridViewAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and reused for every cell that getView has to
     * inflate.
     */
    private LayoutInflater inflater;
    private ArrayList<MainMenuItem> menuItemList;
    private Context context;

    public MainGridViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.menuItemList = new ArrayList<>();

        // The order of add calls sets each item's place in the grid. The third argument runs 1 to
        // 22 and always equals list position plus one, so keep both in step when inserting or
        // reordering.
        MainMenuItem gridItem1 = new MainMenuItem("录单", R.drawable.ludan, 1);
        this.menuItemList.add(gridItem1);

        MainMenuItem gridItem2 = new MainMenuItem("单据管理", R.drawable.danjuguanli, 2);
        this.menuItemList.add(gridItem2);
        MainMenuItem gridItem3 = new MainMenuItem("运单查询", R.drawable.billsearch, 3);
        this.menuItemList.add(gridItem3);
        MainMenuItem gridItem4 = new MainMenuItem("收货统计", R.drawable.shouhuotongji, 4);
        this.menuItemList.add(gridItem4);
        MainMenuItem gridItem5 = new MainMenuItem("到货统计", R.drawable.daohuotongji, 5);
        this.menuItemList.add(gridItem5);
        MainMenuItem gridItem6 = new MainMenuItem("收货库存", R.drawable.shouhuokucun, 6);
        this.menuItemList.add(gridItem6);
        // The "\n" in a caption splits it across two lines in the cell's TextView. Some captions
        // below also keep a trailing space.
        MainMenuItem gridItem7 = new MainMenuItem("到达地\n库存", R.drawable.daodadikucun, 7);
        this.menuItemList.add(gridItem7);
        MainMenuItem gridItem8 = new MainMenuItem("到货库存", R.drawable.daohuokucun, 8);
        this.menuItemList.add(gridItem8);
        MainMenuItem gridItem9 = new MainMenuItem("到货库存\n明细", R.drawable.daohuokucunmingxi, 9);
        this.menuItemList.add(gridItem9);
        MainMenuItem gridItem10 = new MainMenuItem("运单\n跟踪查询 ", R.drawable.yundangenzong, 10);
        this.menuItemList.add(gridItem10);
        MainMenuItem gridItem11 = new MainMenuItem("现金\n日报表 ", R.drawable.xianjinribaobiao, 11);
        this.menuItemList.add(gridItem11);
        MainMenuItem gridItem12 = new MainMenuItem("营业\n利润表 ", R.drawable.yingyelirunbiao, 12);
        this.menuItemList.add(gridItem12);
        MainMenuItem gridItem13 = new MainMenuItem("应收\n应付表", R.drawable.yingshouyingfubiao, 13);
        this.menuItemList.add(gridItem13);
        MainMenuItem gridItem14 = new MainMenuItem("代收\n情况表 ", R.drawable.daishouyingfubiao, 14);
        this.menuItemList.add(gridItem14);
        MainMenuItem gridItem15 = new MainMenuItem("回单状况", R.drawable.huidanzhuangkuang, 15);
        this.menuItemList.add(gridItem15);
        MainMenuItem gridItem16 = new MainMenuItem("车辆监控", R.drawable.cheliangjiankong, 16);
        this.menuItemList.add(gridItem16);
        MainMenuItem gridItem17 = new MainMenuItem("代付单", R.drawable.daifudan, 17);
        this.menuItemList.add(gridItem17);
        MainMenuItem gridItem18 = new MainMenuItem("单号设置", R.drawable.danhaoshezhi, 18);
        this.menuItemList.add(gridItem18);
        MainMenuItem gridItem19 = new MainMenuItem("蓝牙配置", R.drawable.lanyapeizhi, 19);
        this.menuItemList.add(gridItem19);

        MainMenuItem gridItem20 = new MainMenuItem("运单初始", R.drawable.yundanchushi, 20);
        this.menuItemList.add(gridItem20);

        MainMenuItem gridItem21 = new MainMenuItem("系统设置", R.drawable.systemsetting, 21);
        this.menuItemList.add(gridItem21);

        // This last entry reuses the configbluetooth drawable instead of an icon of its own.
        MainMenuItem gridItem22 = new MainMenuItem("WIFI\n打印机", R.drawable.configbluetooth, 22);
        this.menuItemList.add(gridItem22);

    }


    @Override
    public int getCount() {
        return menuItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative or past-the-end position returns null instead of throwing. getView does not
        // use this guard and indexes the list directly.
        if (position >= 0 && position < menuItemList.size()) {
            return menuItemList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so position 0 gives id 0 for the first entry. Since the
        // list is fixed, ids stay stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled cell is available. Inflating with a null root means
        // no parent applies the layout_ attributes of the item's root view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_gridview_item, null);
        }
        // Both lookups run on every call, for fresh and recycled cells alike, because no view
        // holder is cached.
        TextView txtMenuItemCaption = (TextView) convertView.findViewById(R.id.txtMenuItemCaption);
        ImageView imgMenuItemIcon = (ImageView) convertView.findViewById(R.id.imgMenuItemIcon);


        // Caption and icon are both set on every call, so a recycled cell never keeps the previous
        // entry's text or image.
        txtMenuItemCaption.setText(menuItemList.get(position).getCaption());
        imgMenuItemIcon.setImageResource(menuItemList.get(position).getIcon());


        return convertView;
    }
}
