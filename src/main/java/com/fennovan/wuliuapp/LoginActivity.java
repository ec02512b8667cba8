/*
 * Lets the user pick a configured server and log in, either online through an HTTP call or offline
 * against data saved by an earlier online login. The login button validates the input first. With
 * no network it runs the offline checks at once; otherwise it runs the HTTP login on a worker
 * thread and passes the result back to the main thread through LoginActivityHandler. A successful
 * online result, or a failed call that passes the offline checks, ends in startMainActivity. That
 * method publishes the session to AppStaticInfo, saves login details for online logins only, and
 * replaces this screen with MainActivity.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellanex.framework.common.WellaNexCommonUtils;
import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.LoginedUserInfoDao;
import com.fennovan.wuliuapp.dao.ServerInfoDao;
import com.fennovan.wuliuapp.dao.UserDao;
import com.fennovan.wuliuapp.data.ServerInfo;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;
import com.fennovan.wuliuapp.utils.LoginResult;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoginActivity extends Activity {

    private AppSystemConfigDao appConfigDao;
    private ServerInfoDao serverInfoDao;
    private LoginedUserInfoDao loginedUserInfoDao;

    private UserDao userDao;

    private List<ServerInfo> serverInfoList;
    private ArrayAdapter<ServerInfo> serverInfoAdapter;
    /**
     * Set only by the spinner's selection listener; it stays null while the server list is empty,
     * which the login button checks before anything else.
     */
    private ServerInfo selectedServerInfo;
    private Spinner spinnerServerInfo;
    private EditText edtUserLoginName;
    private EditText edtPassword;
    private CheckBox chkSavePassword;

    private ProgressDialog prgDialogLogining;
    private LoginActivityHandler loginActivityHandler;
    private TextView txtViewSettingNetwork;

    /**
     * The what value that marks a finished login request in LoginActivityHandler; it is tested
     * before the user-name selection code, so if the two values were equal the login branch would
     * always win.
     */
    private static int CALL_LOGIN_COMPLETED_MESSAGE_CODE = 131073;
    private long lastExitTime = 0;// 上次按返回键的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android rejects the
        // request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // All set-up shares one try block, so a failure at any step is logged and every later
        // view, listener and the handler stay unset.
        try {
            appConfigDao = new AppSystemConfigDao(LoginActivity.this);
            serverInfoDao = new ServerInfoDao(LoginActivity.this);
            loginedUserInfoDao = new LoginedUserInfoDao(LoginActivity.this);

            userDao = new UserDao(LoginActivity.this);

            Button btnLogin = (Button) this.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(new btnLogin_OnClickListener());
            spinnerServerInfo = (Spinner) this
                    .findViewById(R.id.spinnerServerInfo);
            edtUserLoginName = (EditText) this
                    .findViewById(R.id.edtUserLoginName);
            edtPassword = (EditText) this.findViewById(R.id.edtPassword);
            chkSavePassword = (CheckBox) this
                    .findViewById(R.id.chkSavePassword);
            txtViewSettingNetwork = (TextView) this
                    .findViewById(R.id.txtViewSettingNetwork);
            txtViewSettingNetwork
                    .setOnClickListener(new txtViewSettingNetwork_OnClickListener());

            // The handler is created on the main thread, so messages sent from the login worker
            // thread are handled on the UI thread, where views may be touched.
            loginActivityHandler = new LoginActivityHandler(this);

            // The spinner is filled and set back to the last used server before the saved user
            // name and password are put into the fields.
            initialSpinnerServerInfoItems();

            edtUserLoginName
                    .setText(appConfigDao.getLastUserLoginName());
            edtPassword.setText(appConfigDao.getLastUserLoginPassword());

            prgDialogLogining = new ProgressDialog(LoginActivity.this);
            // Starts the background service as soon as the screen opens; startMainActivity starts
            // it again after a login.
            startService();

        } catch (Exception ex) {
            ex.printStackTrace();
            WellaNexFileLoger.log("LoginActivity.OnCreate", ex);
        }
    }

    private void startGPSInfo() {
        // 使用LocationManager初始GPS
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); // 较高精度
            criteria.setAltitudeRequired(false); // 不要求海拔
            criteria.setBearingRequired(true); // 要求方位
            criteria.setCostAllowed(true); // 允许有花费
            criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
            String bestProvider = locationManager.getBestProvider(criteria,
                    true);
            locationManager
                    .getLastKnownLocation(bestProvider);
            // 绑定监听
            locationManager.requestLocationUpdates(bestProvider, 1000L, 0.0F,
                    new MyLocationListener());
        } catch (Exception ex) {
            WellaNexDialog.showErrorDialog(LoginActivity.this, ex);
        }

    }

    /*
     * 定位监听
     */
    private class MyLocationListener implements LocationListener {
        // 位置发生改变后调用
        @Override
        public void onLocationChanged(Location location) {
            System.out.println("onLocationChanged");
            System.out.println("纬度：" + location.getLatitude() + "\n经度"
                    + location.getLongitude());
            edtUserLoginName.setText("纬度：" + location.getLatitude()
                    + "\n经度" + location.getLongitude());
        }

        // provider 被用户关闭后调用
        @Override
        public void onProviderDisabled(String provider) {
            System.out.println("onProviderDisabled");
            System.out.println("privider:" + provider);
            edtUserLoginName.setText("onProviderDisabled");
        }

        // provider 被用户开启后调用
        @Override
        public void onProviderEnabled(String provider) {
            System.out.println("onProviderEnabled");
            System.out.println("privider:" + provider);
            edtUserLoginName.setText("onProviderEnabled");

        }

        // provider 状态变化时调用
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            System.out.println("onStatusChanged");
            System.out.println("privider:" + provider);
            System.out.println("status:" + status);
            System.out.println("extras:" + extras);
            edtUserLoginName.setText("onStatusChanged");

        }
    }

    private class btnLogin_OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String userLoginName;
            String password;
            String fullWebServerURL;
            // Checks run in a fixed order: a server is chosen, the trimmed user name and password
            // are not blank, and the server's data was synced; each failure shows a warning and
            // stops the login.
            if (selectedServerInfo == null) {
                WellaNexDialog.showWarningDialog(LoginActivity.this, "请正确选择服务器地址！");
                return;
            }
            userLoginName = edtUserLoginName.getText().toString().trim();
            password = edtPassword.getText().toString().trim();
            if (WellaNexStringUtils.isNullOrEmpty(userLoginName)
                    || WellaNexStringUtils.isNullOrEmpty(password)) {
                WellaNexDialog.showWarningDialog(LoginActivity.this, "请正确输入用户名、密码！");
                return;
            }
            if (!selectedServerInfo.getIsSyncDatabase()) {
                WellaNexDialog.showWarningDialog(LoginActivity.this,
                        "当前服务器未经过同步数据操作，请先同步数据再进行登录！");
                return;
            }
            // Without a network the login is decided locally: the server must have passed a
            // connection test, this user must have logged in to it online before, and the password
            // must match the hash saved then; only then does MainActivity open in offline mode.
            if (!WellaNexCommonUtils.isNetworkAvailable(LoginActivity.this)) {
                if (!selectedServerInfo.getIsTestSuccess()) {
                    WellaNexDialog.showWarningDialog(LoginActivity.this,
                            "当前服务器未经过测试操作，不可进行离线登录！");
                    return;
                }
                if (!loginedUserInfoDao.checkLoginedUserInfoExist(
                        selectedServerInfo.getGuid(), userLoginName)) {
                    WellaNexDialog.showWarningDialog(LoginActivity.this,
                            "当前用户登录名未正常登录过服务器，不可进行离线登录！");
                    return;
                }
                if (!appConfigDao.checkUserPasswordHash(
                        selectedServerInfo.getGuid(), userLoginName, password)) {
                    WellaNexDialog.showWarningDialog(LoginActivity.this,
                            "密码与上次在线登录的不同，不可进行离线登录！");
                    return;
                }
                startMainActivity(userLoginName, password, true);
                return;
            }
            prgDialogLogining.setTitle("登录");
            prgDialogLogining.setMessage("正在登录服务器，请稍等......");
            prgDialogLogining.show();

            // The HTTP call runs on a new thread because Android does not allow network access on
            // the main thread; these locals are each assigned once, which lets the anonymous
            // Runnable capture them.
            fullWebServerURL = FennoVanAppUtil.buildWebServerUrl(
                    selectedServerInfo.getServerURL(),
                    selectedServerInfo.getServerPort());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginResult callHttpResult = CallHHBHttpHelper.login(
                            fullWebServerURL, userLoginName,
                            password);
                    // The worker only closes the dialog and posts the result; what to do with the
                    // result is decided by the handler on the main thread.
                    prgDialogLogining.cancel();// 关闭porgressDialog
                    Message msg = new Message();
                    msg.what = CALL_LOGIN_COMPLETED_MESSAGE_CODE;
                    msg.obj = callHttpResult;
                    loginActivityHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Rebuilds the spinner adapter from ServerInfoDao on every call and selects the last logged-in
     * server by GUID; it runs at start-up and again after the settings screen returns.
     */
    private void initialSpinnerServerInfoItems() {
        try {
            serverInfoList = serverInfoDao.selectServerInfoList();
            serverInfoAdapter = new ArrayAdapter<ServerInfo>(this,
                    android.R.layout.simple_spinner_item, serverInfoList);
            serverInfoAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerServerInfo.setAdapter(serverInfoAdapter);
            spinnerServerInfo
                    .setOnItemSelectedListener(new spinnerServerInfo_OnItemSelectedListener());
            String guid = appConfigDao.getLastLoginServerGuid();
            setSpinnerServerInfoSelected(guid);

        } catch (Exception ex) {
            ex.printStackTrace();
            WellaNexFileLoger.log(
                    "LoginActivity.initialSpinnerServerInfoItems", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private class spinnerServerInfo_OnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // Every selection updates the server the login will use, including one made through
            // setSpinnerServerInfoSelected.
            selectedServerInfo = serverInfoAdapter.getItem(position);
            adapterView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Nothing is cleared here, so selectedServerInfo keeps its previous value.
            adapterView.setVisibility(View.VISIBLE);
        }
    }

    private class txtViewSettingNetwork_OnClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this,
                    ConnectionSettingActivity.class);
            // The request code is 0; onActivityResult looks only at the result code.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Linear search by GUID; a null or empty GUID, or one not in the list, leaves the spinner on
     * its current item.
     */
    private void setSpinnerServerInfoSelected(String guid) {
        if (WellaNexStringUtils.isNullOrEmpty(guid))
            return;

        for (int i = 0; i < serverInfoList.size(); i++) {
            ServerInfo obj = serverInfoList.get(i);
            if (WellaNexStringUtils.equals(obj.getGuid(), guid)) {
                spinnerServerInfo.setSelection(i);
                return;
            }
        }
    }

    /**
     * Handles a failed online login. Only a failed HTTP call (getIsCallHTTPError) may fall back to
     * offline login, using the same three checks as the no-network path; any other failure shows
     * the error message from the result.
     */
    public void checkCanOfflineLogin(LoginResult callHttpResult) {
        if (callHttpResult.getIsCallHTTPError()) {
            if (!selectedServerInfo.getIsTestSuccess()) {
                WellaNexDialog.showWarningDialog(LoginActivity.this,
                        "当前服务器未经过测试操作，不可进行离线登录！");
            } else {
                if (!loginedUserInfoDao.checkLoginedUserInfoExist(
                        selectedServerInfo.getGuid(),
                        callHttpResult.getUserLoginName())) {
                    WellaNexDialog.showWarningDialog(LoginActivity.this,
                            "当前用户登录名未正常登录过服务器，不可进行离线登录！");
                } else if (!appConfigDao.checkUserPasswordHash(selectedServerInfo.getGuid(),
                        callHttpResult.getUserLoginName(), callHttpResult.getUserPassword())) {
                    WellaNexDialog.showWarningDialog(LoginActivity.this,
                            "密码与上次在线登录的不同，不可进行离线登录！");
                } else {
                    startMainActivity(callHttpResult.getUserLoginName(),
                            callHttpResult.getUserPassword(), true);
                }
            }
        } else {
            WellaNexDialog.showWarningDialog(LoginActivity.this,
                    callHttpResult.getErrorMessage());
        }
    }

    public void startMainActivity(String userLoginName, String password,
                                  boolean isOfflineLogin) {
        AppStaticInfo.setLoginedServerInfo(selectedServerInfo);
        AppStaticInfo.setUserLoginName(userLoginName);
        AppStaticInfo.setUserPassword(password);

        // The employee ID is looked up for every login, online or offline, from the data stored
        // for this server and user.
        String loginUserEmployeeID = userDao
                .selectEmployeeID(selectedServerInfo.getGuid(), userLoginName);
        AppStaticInfo.setLoginUserEmployeeID(loginUserEmployeeID);

        // For an online login, the saved password hash is what later offline logins compare
        // against; the remembered password is kept only when the box is ticked and is otherwise
        // overwritten with an empty value.
        if (!isOfflineLogin) {
            // 离线登录不做动作，正常登录保存信息
            loginedUserInfoDao.saveLoginedUserInfo(selectedServerInfo.getGuid(),
                    userLoginName);
            appConfigDao.saveUserPasswordHash(selectedServerInfo.getGuid(),
                    userLoginName, password);
            appConfigDao.saveLastLoginServerGuid(selectedServerInfo.getGuid());
            appConfigDao.saveLastUserLoginName(userLoginName);
            if (chkSavePassword.isChecked()) {
                appConfigDao.saveLastUserLoginPassword(password);
            } else {
                appConfigDao.saveLastUserLoginPassword("");
            }
        }
        // The service times its uploads by the logged-in server's setting from now on.
        startService();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("IsOfflineLogin", isOfflineLogin);
        startActivity(intent);
        // finish() removes the login screen, so Back from MainActivity does not return here.
        finish();
    }

    private static class LoginActivityHandler extends Handler {
        /**
         * The weak reference lets a finished activity be garbage-collected; a message that arrives
         * after that is ignored.
         */
        private WeakReference<LoginActivity> loginActivity;

        public LoginActivityHandler(LoginActivity activity) {
            loginActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = loginActivity.get();
            if (activity != null) {
                LoginResult callHttpResult;
                if (msg.what == CALL_LOGIN_COMPLETED_MESSAGE_CODE) {
                    if (msg.obj instanceof LoginResult) {
                        callHttpResult = (LoginResult) msg.obj;
                        // Success goes straight to an online start; any failure goes to
                        // checkCanOfflineLogin, which chooses between offline fallback and an
                        // error message.
                        if (callHttpResult.getIsSuccess()) {
                            activity.startMainActivity(
                                    callHttpResult.getUserLoginName(),
                                    callHttpResult.getUserPassword(), false);
                        } else {
                            activity.checkCanOfflineLogin(callHttpResult);
                        }
                    }
                } else if (msg.what == LoginedUserInfoListItemAdapter.ON_SELECT_USERLOGINNAME_MESSAGE_CODE) {

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both OK and cancel from the settings screen reload the server list; any other result
        // code changes nothing.
        switch (resultCode) {
            case RESULT_OK:
            case RESULT_CANCELED:
                initialSpinnerServerInfoItems();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 2000 ms to close. The first press shows a hint and
        // records the time; a press at 11,500 after one at 10,000 (1,500 ms apart) finishes, while
        // a slower press only shows the hint again. Returning true keeps the default Back handling
        // from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastExitTime > 2000) {// System.currentTimeMillis()无论何时调用，肯定大于2000
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startService() {
        // Starts AppAutoRunService; it is called both at start-up and after each login.
        Intent i = new Intent(this, AppAutoRunService.class);

        // Tells the system to create the service. If the service is already running, it remains running.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(i);
    }
}
