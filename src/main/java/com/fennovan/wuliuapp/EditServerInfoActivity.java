/*
 * Form for adding a server entry or editing an existing one: OperateType 2 loads the entry named
 * by ServerGuid into the fields, and any other value adds a new entry under a fresh guid. On OK,
 * the name, address and port must be non-empty and the name must not clash with another entry; the
 * entry is then inserted or updated. The outcome is shown as a hint dialog, and the screen stays
 * open afterwards.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.ServerInfoDao;
import com.fennovan.wuliuapp.data.ServerInfo;

import java.util.UUID;

/**
 * 
 * 此类描述的是：用于服务器列表的编辑窗口
 */
public class EditServerInfoActivity extends Activity {

	/**
	 * 2 means edit; 1, the default when the extra is absent, means add.
	 */
	private int operateType = 1;
	private String serverGuid = "";

	// 服务器信息输入控件
	private EditText edtServerName;
	private EditText edtServerURL;
	private EditText edtServerPort;
	private Button btnOK;
	private ImageButton imgBtnGoBack;

	private ServerInfoDao serverInfoDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置无标题模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_edit_server_info);

		this.operateType = this.getIntent().getIntExtra("OperateType", 1);
		// Null when the extra is absent; `loadExistedServerInfo` checks for this.
		this.serverGuid = this.getIntent().getStringExtra("ServerGuid");

		edtServerName = (EditText) this.findViewById(R.id.edtServerName);
		edtServerURL = (EditText) this.findViewById(R.id.edtServerURL);
		edtServerPort = (EditText) this.findViewById(R.id.edtServerPort);
		btnOK = (Button) this.findViewById(R.id.btnSave);
		btnOK.setOnClickListener(new imgBtnOK_OnClickListener());

		imgBtnGoBack = (ImageButton) this.findViewById(R.id.imgBtnGoBack);
		imgBtnGoBack.setOnClickListener(new imgBtnGoBack_OnClickListener());

		serverInfoDao = new ServerInfoDao(this);

		// Only edit mode preloads fields; add mode starts with an empty form.
		if (this.operateType == 2)
			this.loadExistedServerInfo();
	}

	private void loadExistedServerInfo() {
		// An empty guid or a row that no longer exists leaves the fields blank without any
		// message.
		if (!WellaNexStringUtils.isNullOrEmpty(this.serverGuid)) {
			ServerInfo existedServerInfo = this.serverInfoDao
					.selectServerInfo(this.serverGuid);
			if (existedServerInfo != null) {
				edtServerName.setText(existedServerInfo.getServerName());
				edtServerURL.setText(existedServerInfo.getServerURL());
				edtServerPort.setText(String.valueOf(existedServerInfo
						.getServerPort()));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true but adds no items, so no menu entries appear.
		return true;
	}

	private class imgBtnGoBack_OnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			EditServerInfoActivity.this.finish();
		}
	}

	private class imgBtnOK_OnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			// In edit mode this random guid is replaced, so the update targets the existing row.
			String guid = UUID.randomUUID().toString();

			if (EditServerInfoActivity.this.operateType == 2)
				guid = EditServerInfoActivity.this.serverGuid;

			String serverName = EditServerInfoActivity.this.edtServerName
					.getText().toString();
			String serverURL = EditServerInfoActivity.this.edtServerURL
					.getText().toString();
			String portValue = EditServerInfoActivity.this.edtServerPort
					.getText().toString();

			if (WellaNexStringUtils.isNullOrEmpty(serverName)) {
				WellaNexDialog.showWarningDialog(EditServerInfoActivity.this,
						"请输入服务器名称！");
			} else if (WellaNexStringUtils.isNullOrEmpty(serverURL)) {
				WellaNexDialog.showWarningDialog(EditServerInfoActivity.this,
						"请输入服务器地址！");
			} else if (WellaNexStringUtils.isNullOrEmpty(portValue)) {
				WellaNexDialog.showWarningDialog(EditServerInfoActivity.this,
						"请输入服务器端口！");
			} else {
				// Non-empty text that cannot be parsed becomes port 80; for example, "abc" is
				// saved as 80.
				int serverPort = WellaNexStringUtils
						.tryParseInteger(EditServerInfoActivity.this.edtServerPort
								.getText().toString(), 80);

				// An empty guid excludes no row in add mode. In edit mode the entry's own guid is
				// excluded, so keeping the same name does not count as a clash.
				String exceptServerGuid = "";

				if (EditServerInfoActivity.this.operateType == 2)
					exceptServerGuid = EditServerInfoActivity.this.serverGuid;

				if (EditServerInfoActivity.this.serverInfoDao
						.checkServerNameExist(serverName, exceptServerGuid)) {
					WellaNexDialog.showHintDialog(EditServerInfoActivity.this,
							"当前服务器名称已经存在，请重新输入！");
				} else {

					// New and edited entries alike are saved with both flags false and both
					// trailing strings empty.
					ServerInfo info = new ServerInfo(guid, serverName,
							serverURL, serverPort, false, false, "", "");

					boolean result = false;
					if (EditServerInfoActivity.this.operateType == 2)
						result = serverInfoDao.updateServerInfo(info);
					else
						result = serverInfoDao.insertServerInfo(info);
					// The result is only reported; the activity is not closed on success.
					if (result) {
						WellaNexDialog.showHintDialog(
								EditServerInfoActivity.this, "保存服务器配置信息成功！");
					} else {
						WellaNexDialog.showHintDialog(
								EditServerInfoActivity.this, "保存服务器配置信息失败！");
					}
				}
			}
		}
	}
}
