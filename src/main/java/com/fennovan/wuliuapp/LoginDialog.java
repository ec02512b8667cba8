/*
 * Shows a login form prefilled from a ServerInfo and checks the login against that server, without
 * blocking the UI thread. Pressing OK with both trimmed fields non-empty calls
 * operateLoginCommand. That method shows a progress dialog and builds the server URL from the
 * stored host and port. It then runs CallHHBHttpHelper.login on a new thread and posts the
 * LoginResult to LoginDialogHandler. On success the handler calls startOnSubmit, which passes the
 * credentials to the listener and closes the dialog; on failure it shows the error message and the
 * form stays open. onCreate must run before any click, because it creates the handler and the
 * progress dialog that this path uses.
 */
package com.fennovan.wuliuapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.ServerInfo;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;
import com.fennovan.wuliuapp.utils.LoginResult;

import java.lang.ref.WeakReference;

public class LoginDialog extends Dialog {

	private String dialogTitle = "";
	private Button btnCancel, btnOK;
	private EditText edtUserLoginName, edtPassword;
	private Context context;
	private ServerInfo loginServerInfo;// 初始化一个服务器登录实体数据
	private OnSubmitListener onSubmit;
	private ProgressDialog prgDialogLogining;
	private LoginDialogHandler loginDialogHandler;

	/**
	 * The handler compares msg.what against this code to recognise a finished login; its value
	 * differs from the adapter's 327680, so the two message kinds never match each other's branch.
	 */
	private static int CALL_LOGIN_COMPLETED_MESSAGE_CODE = 131072 + 1;

	public LoginDialog(Context argContext, String dialogTitle,
			ServerInfo argLoginServerInfo, OnSubmitListener onSubmit) {
		super(argContext);
		context = argContext;
		this.dialogTitle = dialogTitle;
		this.onSubmit = onSubmit;
		loginServerInfo = argLoginServerInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_dialog);
		this.setTitle(dialogTitle);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new btnCancel_OnClickListener());

		btnOK = (Button) this.findViewById(R.id.btnLogin);
		btnOK.setOnClickListener(new btnOK_OnClickListener());

		edtUserLoginName = (EditText) this.findViewById(R.id.edtUserLoginName);
		edtPassword = (EditText) this.findViewById(R.id.edtPassword);

		// The fields start with the sync credentials stored in the server info, so the user can
		// log in without retyping.
		edtUserLoginName.setText(loginServerInfo.getSyncUserLoginName());
		edtPassword.setText(loginServerInfo.getSyncUserPassword());

		// Handler() with no looper binds to the thread running onCreate, so login results posted
		// from the worker thread are handled back on that thread.
		loginDialogHandler = new LoginDialogHandler(this);
		prgDialogLogining = new ProgressDialog(context);
	}

	private class btnCancel_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			cancel();
		}
	}

	private class btnOK_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected by the check below.
			String userLoginName = edtUserLoginName.getText().toString().trim();
			String password = edtPassword.getText().toString().trim();
			if (WellaNexStringUtils.isNullOrEmpty(userLoginName)
					|| WellaNexStringUtils.isNullOrEmpty(password)) {
				WellaNexDialog.showWarningDialog(context, "请正确输入用户名、密码！");
				return;
			}

			operateLoginCommand(userLoginName, password);
		}

	}

	/**
	 * The listener is optional; the dialog is cancelled whether or not one was given.
	 */
	private void startOnSubmit(String userLoginName, String password) {
		if (onSubmit != null)
			onSubmit.submit(userLoginName, password);

		cancel();
	}

	private static class LoginDialogHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep a closed dialog alive; if the dialog has
		 * been collected, the message is dropped.
		 */
		private WeakReference<LoginDialog> loginDialog;

		public LoginDialogHandler(LoginDialog dialog) {
			loginDialog = new WeakReference<LoginDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginDialog dialog = loginDialog.get();
			if (dialog == null) {
				return;
			}
			if (msg.what == CALL_LOGIN_COMPLETED_MESSAGE_CODE) {
				// A null obj also fails instanceof, so a missing result is ignored as well.
				if (msg.obj instanceof LoginResult == false) {
					// Do nothing.
					return;
				}
				LoginResult tempLoginResult = (LoginResult) msg.obj;
				// On success the names inside the result are forwarded, not the current text of
				// the fields.
				if (tempLoginResult.getIsSuccess() == true) {
					dialog.startOnSubmit(
							tempLoginResult.getUserLoginName(),
							tempLoginResult.getUserPassword());
					return;
				}
				// On failure the dialog is not cancelled, so the user can correct the input and
				// press OK again.
				WellaNexDialog.showErrorDialog(dialog.context,
						tempLoginResult.getErrorMessage());
			} else if (msg.what == LoginedUserInfoListItemAdapter.ON_SELECT_USERLOGINNAME_MESSAGE_CODE) {
			}

		}
	}

	private void operateLoginCommand(final String userLoginName,
			final String password) {
		prgDialogLogining.setTitle("登录");
		prgDialogLogining.setMessage("正在登录服务器，请稍等......");
		prgDialogLogining.show();
		// The URL is built on the calling thread before the worker starts, and the worker captures
		// it as a final local.
		final String fullWebServerURL = FennoVanAppUtil.buildWebServerUrl(
				loginServerInfo.getServerURL(), loginServerInfo.getServerPort());
		Thread td = new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the UI thread; the result reaches the dialog only
				// through the handler message.
				final LoginResult tempLoginResult = CallHHBHttpHelper.login(
						fullWebServerURL, userLoginName, password);
				prgDialogLogining.cancel();
				Message msg = new Message();
				msg.what = CALL_LOGIN_COMPLETED_MESSAGE_CODE;
				msg.obj = tempLoginResult;
				loginDialogHandler.sendMessage(msg);
			}
		});
		td.start();
	}

	/**
	 * Receives the credentials of a successful login just before the dialog closes.
	 */
	public interface OnSubmitListener {
		void submit(String syncUserLoginName, String syncUserPassword);
	}

}
