/*
 * Binds a list of LoginedUserInfo entries to rows that each show one login name. Clicking a name
 * sends a Message to the handler given at construction, with what set to
 * ON_SELECT_USERLOGINNAME_MESSAGE_CODE and obj set to that name. The list and handler are stored
 * as passed, and every lookup reads the list by position.
 */
package com.fennovan.wuliuapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.fennovan.wuliuapp.dao.LoginedUserInfo;

import java.util.List;

public class LoginedUserInfoListItemAdapter extends BaseAdapter {

	/**
	 * Public so receiving handlers can tell a name selection apart from their other messages.
	 */
	public static int ON_SELECT_USERLOGINNAME_MESSAGE_CODE = 327680;
	private List<LoginedUserInfo> loginUserInfoList;
	private LayoutInflater listContainer;// 视图容器
	private Handler handler;

	public LoginedUserInfoListItemAdapter(Context context, Handler argHandler,
			List<LoginedUserInfo> loginedUserInfoList) {
		this.handler = argHandler;
		this.loginUserInfoList = loginedUserInfoList;
		// 创建视图容器并设置上下文
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return loginUserInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.loginUserInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow list order and are not stable across
		// changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a missing one is inflated.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.logined_userinfo_item,
					null);// 获取item布局文件的视图
		}
		try {
			final LoginedUserInfo tempLoginedUserInfo = loginUserInfoList
					.get(position);
			// Captured as a final local, so the click listener sends the name bound for this
			// position; rebinding a recycled row sets a new listener in place of the old one.
			final String userLoginName = tempLoginedUserInfo.getUserLoginName();

			final TextView txtViewUserLoginName = (TextView) convertView
					.findViewById(R.id.txtViewUserLoginName);
			txtViewUserLoginName.setText(userLoginName);
			txtViewUserLoginName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = ON_SELECT_USERLOGINNAME_MESSAGE_CODE;
					msg.obj = userLoginName;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception ex) {
			// Any exception while binding is logged, and the row is still returned so the list
			// keeps one view per entry.
			WellaNexFileLoger.log("ServerInfoListItemAdapter.getView.Error", ex);
		}
		return convertView;
	}
}
