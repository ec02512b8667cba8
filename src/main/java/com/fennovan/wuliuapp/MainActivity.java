/*
 * Main menu screen shown after login. onCreate sends the user back to LoginActivity when no server
 * is logged in; otherwise it records a device ID, fills the grid, and starts a thread that fetches
 * update info from the server. That thread and the later download thread post to the static
 * MainActivityHandler, which runs isNeedUpdate and showUpdateDialog, or runInstallApk, on the main
 * thread. runInstallApk launches the installer only when the downloaded APK has this app's package
 * name and signatures. Grid taps are dispatched by position to the other screens, and other
 * classes can reach the handler through getMainActivityHandler.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellanex.framework.common.WellaNexAppUpdateInfo;
import com.wellanex.framework.common.WellaNexAppUpdateService;
import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {
	
	/**
	 * Message codes that MainActivityHandler.handleMessage compares against msg.what, so they must
	 * stay distinct from one another.
	 */
	private static int START_RUN_AUTO_CONNECT_BLUETOOTH_THREAD = 1024*128*1 +2;
	private static int START_AUTO_CONNECT_BLUETOOTH = 1024*128*1 +3;
	public static int DISCONNECT_BLUETOOTH_PRINTER_MSG = 1024*128*1 +4;
	private static int START_UPDATE_PACKAGET_MESSAGE = 629145;
	private static int START_INSTALL_APK_MESSAGE = 629144;
	
	/**
	 * Static so getMainActivityHandler can return it to other classes; each onCreate that passes
	 * the login check replaces it, and it refers to the activity only weakly.
	 */
	private static MainActivityHandler mainActivityHandler;
	
	/**
	 * Stays empty until onCreate sets it from the device ID, or from ANDROID_ID when the device ID
	 * is null or empty.
	 */
	private static String IMEIValue = "";
	public static String getIMEIValue()
	{
		return IMEIValue;
	}
	
	/**
	 * Returns true regardless of any Bluetooth state.
	 */
	public static boolean getIsBluetoothConnected()
	{
		return true;
	}
	
	private AppSystemConfigDao appSystemConfigDao;
	private InitialBillInfoDao initialBillDao;
	private ProgressDialog pbrDownloadingAPK;
	private WellaNexAppUpdateInfo appUpdateInfo;
	private BroadcastReceiver receiver;
	/**
	 * Request code given to startActivityForResult for ConnectBluetoothActivity and matched again
	 * in onActivityResult.
	 */
	private final int REQUESTCODE_BLUETOOTH_ADDRESS = 1024*128*1 +4;
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; starting at 0 makes
	 * the first press always show the hint.
	 */
	private long lastExitTime;
	public final int BT_CONNECTED = 1;
	public final int CONNECT_FAILED = 0;
	public static MainActivityHandler getMainActivityHandler()
	{
		return mainActivityHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		
		try
		{
			// Turns Bluetooth on when an adapter exists but is off; any exception is swallowed so
			// the menu still opens.
			if (BluetoothAdapter.getDefaultAdapter() != null 
					&& BluetoothAdapter.getDefaultAdapter().isEnabled() == false)
			{
				BluetoothAdapter.getDefaultAdapter().enable();
			}
		}
		catch(Exception ex)
		{
		}
		
		// An empty server GUID means no login, so control passes to LoginActivity. The return
		// skips the rest of setup, so the handler and update thread are never created here, and
		// the overridden finish runs.
		currentServerGuid = AppStaticInfo.getLoginedServerGuid();
		if (WellaNexStringUtils.isNullOrEmpty(currentServerGuid))
		{
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			finish();
			return;
		}
		
		// Defaults to false when the launching intent has no such extra; the value is also stored
		// in AppStaticInfo and picks the offline or online suffix of the user label.
		isOfflineLogin = this.getIntent().getBooleanExtra("IsOfflineLogin", false);
		
		TelephonyManager tm = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE); 
		IMEIValue = tm.getDeviceId();
		if (WellaNexStringUtils.isNullOrEmpty(IMEIValue))
		{
            IMEIValue = android.provider.Settings.Secure.getString(getContentResolver(), 
                    android.provider.Settings.Secure.ANDROID_ID); 
		}
		// The log is opened here before the first log call and closed again in finish.
		WellaNexFileLoger.openPrint();
		WellaNexFileLoger.log("IMEIValue=" + IMEIValue);
		
		appSystemConfigDao = new AppSystemConfigDao(this);
		initialBillDao = new InitialBillInfoDao(this);
		
		TextView txtCurrentLoginUser = (TextView) findViewById(R.id.txtCurrentLoginUser);
		String userLoginName = AppStaticInfo.getUserLoginName();
		AppStaticInfo.setIsOfflineLogin(isOfflineLogin);
		
		if(isOfflineLogin == true)
			userLoginName += "(离线登录)";
		else
			userLoginName += "(在线登录)";
			
		txtCurrentLoginUser.setText(userLoginName);
		
		// A failure while building the grid is shown in an error dialog instead of ending the
		// activity.
		try
		{
			GridView gridview = (GridView) findViewById(R.id.GridView1);
			gridview.setAdapter(new MainGridViewAdapter(this));

			gridview.setOnItemClickListener(new GridViewOnItemClickListener());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			WellaNexDialog.showErrorDialog(this,ex);
		}
		
		initBroadcast();
		
		// Must be created before the update thread starts, because that thread posts to this
		// handler.
		mainActivityHandler = new MainActivityHandler(this);
		
		// The update description is fetched from APKUpdate.txt under the logged-in server's URL.
		final String updateUrl = AppStaticInfo.getLoginedServerInfo().getServerURL() + "/APKUpdate.txt";
		
		 // 检查是否需要更新软件
		new Thread() {
			// Network work runs off the main thread. On success the result is stored in
			// appUpdateInfo and a message makes the handler check it. If the fetch throws, no
			// message is sent and no dialog appears.
			public void run() {
				try {
					// 更新的单独的工具类
					WellaNexAppUpdateService updateInfoService = new WellaNexAppUpdateService(
							MainActivity.this);
					appUpdateInfo = updateInfoService.getUpDateInfo(updateUrl);

					Message msg = new Message();
					msg.what = START_UPDATE_PACKAGET_MESSAGE;
					mainActivityHandler.sendMessage(msg);

					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

    /**
     * Non-cancelable dialog showing the server version and description; the positive button
     * downloads from the update URL, and the negative button only closes it.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至版本" + appUpdateInfo.getVersion());
        builder.setMessage(appUpdateInfo.getDescription());
        builder.setCancelable(false);
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downFile(appUpdateInfo.getUrl());
			}
		});
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The progress dialog is created and shown on the calling (main) thread; the worker thread
     * below then downloads the APK and updates its progress.
     */
    private void downFile(final String url) {
    	pbrDownloadingAPK = new ProgressDialog(this);
    	pbrDownloadingAPK.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	pbrDownloadingAPK.setTitle("正在下载");
    	pbrDownloadingAPK.setMessage("请稍候...");
    	pbrDownloadingAPK.setProgress(0);
    	pbrDownloadingAPK.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();/*得到文件的大小*/
            		// The maximum is the response length in bytes, so the progress set in the loop
            		// below is the count of bytes written so far.
            		pbrDownloadingAPK.setMax((int)length);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    
                    if (is != null) {
                    	// Creates a WuLiuApp folder at the top of external storage; mkdir makes
                    	// only this one level.
                    	String saveApkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WuLiuApp";
                        File dir = new File(saveApkPath);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        
                        /*创建下载文件*/
                        File file = new File(Environment
                                .getExternalStorageDirectory().getAbsolutePath(),
                                "/WuLiuApp/WuLiuApp.apk");

                        /*创建文件流*/
                        fileOutputStream = new FileOutputStream(file);
                        /* 写入到文件中 */
                        byte[] buf = new byte[1024];
                        // Each pass writes the bytes just read, up to 1024, and adds them to the
                        // running total. Example: reads of 1024, 1024 and 300 bytes leave progress
                        // at 2348.
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            pbrDownloadingAPK.setProgress(process);
                        }


                    }
                    // The stream exists only when the entity returned content; with no content no
                    // file is written, yet finishDownloadApk still runs.
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    
                    // Reached only when no exception was thrown; the install step is handed to the
                    // handler so that it runs on the main thread.
                    finishDownloadApk();
                    
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Posts START_INSTALL_APK_MESSAGE so that the handler calls runInstallApk.
     */
    private void finishDownloadApk() {
    	Message msg = new Message();
		msg.what = START_INSTALL_APK_MESSAGE;
		mainActivityHandler.sendMessage(msg);
	}
    
    /**
     * Closes the progress dialog, then opens the file at the same path downFile wrote to. An APK
     * that fails the check is deleted with a warning; otherwise ACTION_VIEW with the
     * package-archive MIME type hands it to the system installer.
     */
    private void runInstallApk() {
    	pbrDownloadingAPK.cancel();
    	File apkFile = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath(),
                "/WuLiuApp/WuLiuApp.apk");
    	if (!isApkSignedAsThisApp(apkFile)) {
    		apkFile.delete();
    		WellaNexDialog.showWarningDialog(this, "安装包校验失败，已取消安装！");
    		return;
    	}
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
    	startActivity(intent);
	}
    
    // 校验安装包的包名和签名与当前程序一致
    private boolean isApkSignedAsThisApp(File apkFile) {
        // Both the archive and the installed package must report at least one signature. The lists
        // are compared as sets, so order and repeats do not matter, but any extra or missing
        // signature does: archive {A} against installed {A, B} gives false.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
                    apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo returns null for a missing or unparsable file, so an absent
            // download also fails here.
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                    || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = packageManager.getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns false when no update info arrived or when its version, URL or description is null or
     * empty. Otherwise it shows the server version in a toast and compares it with the installed
     * versionName.
     */
    private boolean isNeedUpdate() {
        if (appUpdateInfo == null) {
            return false;
        }
        /*判断版本信息是否有效*/
        if (WellaNexStringUtils.isNullOrEmpty(appUpdateInfo.getVersion())
                || WellaNexStringUtils.isNullOrEmpty(appUpdateInfo.getUrl())
                || WellaNexStringUtils.isNullOrEmpty(appUpdateInfo.getDescription())) {
            return false;
        }
        String updateVersion = appUpdateInfo.getVersion();/*服务器的版本*/
        Log.i("update", updateVersion);
        Toast.makeText(this, updateVersion, Toast.LENGTH_SHORT).show();
        String packageVersion = getVersion();/*本地package版本*/
        // Compared part by part between the dots, numbers as numbers ("1.10" is after "1.9"), other
        // text as text; equal versions give none, and "1.0.1" is after "1.0".
        String[] updateParts = updateVersion.split("\\.");
        String[] packageParts = packageVersion.split("\\.");
        for (int i = 0; i < updateParts.length && i < packageParts.length; i++) {
        	// Only parts of at most nine digits are parsed, which keeps parseInt within int range;
        	// longer or mixed parts compare as text. Example: server "2.0a" against local "2.0"
        	// compares "0a" with "0" as text, which is positive, so an update is offered.
        	int compared = updateParts[i].matches("\\d{1,9}") && packageParts[i].matches("\\d{1,9}")
        			? Integer.compare(Integer.parseInt(updateParts[i]), Integer.parseInt(packageParts[i]))
        			: updateParts[i].compareTo(packageParts[i]);
        	if (compared != 0) {
        		return compared > 0;
        	}
        }
        return updateParts.length > packageParts.length;
    }

    // 获取当前程序的版本号
    private String getVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "版本号未知";
    }
	
	/**
	 * True from onPause or onStop until the next onResume; the handler uses it to skip the
	 * auto-connect toast while the screen is not in front.
	 */
	private boolean isHideActivity = false;

    @Override
    protected void onPause() {
        super.onPause();
        isHideActivity = true;
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        isHideActivity = false;
    }

    @Override
    protected void onDestroy() {
        // Also destroyed without finish (rotation, the system): the receiver goes with the screen.
        uninitBroadcast();
        super.onDestroy();
    }
 
    @Override
    protected void onStop() {
        super.onStop(); 
        isHideActivity = true;
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second Back within 2000 ms of the hint finishes the activity. Example: a hint at
        // t=10000 followed by a press at 11500 (gap 1500) exits, while a press at 12500 (gap 2500)
        // shows the hint again. Returning true keeps the default Back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	if(System.currentTimeMillis() - lastExitTime > 2000) {  
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
                lastExitTime = System.currentTimeMillis();  
            } else  {  
               finish();  
            }  
        	return true;  
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void operateWifiPrinterSettingCommand()
    {
    	try
    	{
    		Intent configIntent = new Intent(this, WifiPrinterSettingActivity.class);
			startActivity(configIntent);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    private void operatePayManageCommand()
    {
    	try
    	{
    		Intent configIntent = new Intent(this, PayManageActivity.class);
			startActivity(configIntent);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * Positions 3–8, 13 and 14 open ReportStyle1Activity, and 10–12 open ReportStyle2Activity,
     * each with a report name; 9 opens the bill query and 15 only shows a hint.
     */
    private void operateReportManageCommand(int position)
    {
    	//position=3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    	
    	if(position == 3)
        {
			operateReportStyle1Command("netget");
		}
		else if(position == 4)
		{
			operateReportStyle1Command("netarr");
		}
		else if(position == 5)
		{
			operateReportStyle1Command("netsend");
		}
		else if(position == 6)
		{
			operateReportStyle1Command("arrarea");
		}
		else if(position == 7)
		{
			operateReportStyle1Command("arrnet");
		}
		else if(position == 8)
		{
			operateReportStyle1Command("arrnetarea");
		}
		else if(position == 9)
		{
			operateBillQueryCommand();
		}
        else if(position == 10)
		{
				operateReportStyle2Command("netcash");
		}
		else if(position == 11)
		{
			operateReportStyle2Command("netprofit");
		}
		else if(position == 12)
		{
			operateReportStyle2Command("netarap");
		}
		else if(position == 13)
		{
			operateReportStyle1Command("netcoll");
		}
		else if(position == 14)
		{
			operateReportStyle1Command("backbill");
		}
		else if(position == 15)
		{
			WellaNexDialog.showHintDialog(this, "车辆监控正在开发中……");
		}
    }
   
    private void operateBillQueryCommand()
    {
    	try
    	{
    		Intent reportIntent = new Intent(this, BillQueryActivity.class);
			startActivity(reportIntent);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * The report name goes to ReportStyle1Activity as the ReportMethodName extra; a launch failure
     * is only printed.
     */
    private void operateReportStyle1Command(String methodName)
    {
    	try
    	{
    		Intent reportIntent = new Intent(this, ReportStyle1Activity.class);
    		reportIntent.putExtra("ReportMethodName", methodName);
			startActivity(reportIntent);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    
    /**
     * Same as the style 1 launcher but targets ReportStyle2Activity.
     */
    private void operateReportStyle2Command(String methodName)
    {
    	try
    	{
    		Intent reportIntent = new Intent(this, ReportStyle2Activity.class);
    		reportIntent.putExtra("ReportMethodName", methodName);
			startActivity(reportIntent);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
   
    private void operateInitialBillCommand()
    {
    	try
    	{
    		Intent configIntent = new Intent(this, InitialBillInfoActivity.class);
			startActivity(configIntent);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * Has no try block, so an exception from starting the activity propagates to the click
     * listener.
     */
    private void operateAppSettingCommand()
    {
    	Intent intent = new Intent(); 
    	intent.setClass(this, AppSettingActivity.class);
    	this.startActivity(intent);
    }
    
    /**
     * The chosen printer's name and connection result come back through onActivityResult under
     * REQUESTCODE_BLUETOOTH_ADDRESS.
     */
    private void operateBluetoothConfigCommand()
    {
    	try
    	{
    		Intent myIntent = new Intent(this, ConnectBluetoothActivity.class);
			startActivityForResult(myIntent, REQUESTCODE_BLUETOOTH_ADDRESS);
    	}
    	catch(Exception ex)
		{
    		ex.printStackTrace();
    		WellaNexDialog.showErrorDialog(this,ex);
		}
    }
    
    private void operateGotoBillManageForm()
    {
    	Intent intent = new Intent(); 
    	intent.setClass(this, BillManageActivity.class);
    	this.startActivity(intent);
    }
    
    private void operateGotoBillSearchForm()
    {
    	try
    	{
    		Intent reportIntent = new Intent(this, BillQueryActivity.class);
			startActivity(reportIntent);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Unregisters the receiver and closes the log before the normal finish; it runs on the double
	 * Back exit and on the redirect to login.
	 */
	@Override
	public void finish() {
		uninitBroadcast();
		WellaNexFileLoger.log("Application Terminate");
		WellaNexFileLoger.closePrint();
		super.finish();
	}

	/**
	 * Registers a receiver with an empty filter and an empty onReceive, and keeps it in receiver
	 * so that uninitBroadcast can unregister it.
	 */
	private void initBroadcast()
	{
		BroadcastReceiver broadcastReceiver= new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
			}
		};
        IntentFilter intentFilter = new IntentFilter();
        this.registerReceiver(broadcastReceiver, intentFilter);
        
        receiver = broadcastReceiver;
	}
	
	private void uninitBroadcast()
    {
        // The null check and reset let both finish and onDestroy call this; only the first call
        // unregisters.
        if(receiver != null) 
        {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
    }
	
	/**
	 * Uses request code 0, which onActivityResult does not handle, so any result is ignored.
	 */
	private void operateConfigBillNoCommand()
    {
    	 Intent intent = new Intent(); 
     	intent.setClass(this, ConfigBillNoActivity.class);
     	this.startActivityForResult(intent, 0);
    }
	
	private String currentServerGuid = "";
	
	/**
	 * Opens bill entry only when an initial bill setting and a PC number exist for the current
	 * server; checks run in that order, and the first one missing shows a warning and opens its
	 * setup screen instead.
	 */
	private void operateGotoInputForm()
	{
		InitialBillInfoSetting initialBillSetting = initialBillDao.readInitialBillInfoSetting(currentServerGuid);
		if(initialBillSetting == null)
        {
			WellaNexDialog.showWarningDialog(MainActivity.this, "未查找到托运单初始化设置，请先进行初始化设置操作！");
			operateInitialBillCommand();
			return;
		}
		
		String pcNo = appSystemConfigDao.getPCNo(currentServerGuid);
		if(WellaNexStringUtils.isNullOrEmpty(pcNo) == true)
        {
			WellaNexDialog.showWarningDialog(MainActivity.this, "未查找到客户端区别码设置，请先进行托运单编号设置操作！");
			operateConfigBillNoCommand();
			return;
		}
		
		Intent intent = new Intent(); 
    	intent.setClass(this, FormDataActivity.class);
    	this.startActivity(intent);
	}
	
	private boolean isOfflineLogin = false;
	Handler handler = new Handler();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the Bluetooth request is handled. A null data intent, for example when that screen
		// is left with Back, leaves the name and status labels unchanged.
		switch(requestCode)
		{
			case REQUESTCODE_BLUETOOTH_ADDRESS:
			{
				if(data != null)
				{
					try
					{
						// The success flag defaults to false when the extra is missing, so the
						// status then reads as a failed connection.
						boolean connectedBluetooth = data.getBooleanExtra("ConnectedBluetooth", false);
						String bluetoothName = data.getStringExtra("BluetoothName");
						((TextView)this.findViewById(R.id.txtBluetoothName)).setText(bluetoothName);
						
						 if(connectedBluetooth == true)
						 {
							Toast.makeText(MainActivity.this, "蓝牙连接成功！", Toast.LENGTH_SHORT).show();  
							((TextView)this.findViewById(R.id.txtViewStatus)).setText("连接成功");
						 }
						 else
						 {
							Toast.makeText(MainActivity.this, "蓝牙连接成功失败！", Toast.LENGTH_SHORT).show();  
						    ((TextView)this.findViewById(R.id.txtViewStatus)).setText("连接失败");
						 }
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						WellaNexFileLoger.log(FormDataActivity.class.toString() + ".onActivityResult", ex);
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * Static nested class holding only a weak reference, so the static mainActivityHandler field
	 * does not keep a finished activity in memory.
	 */
	protected static class MainActivityHandler extends Handler
	{   
        private WeakReference<MainActivity> mainActivity; 
        
	    public MainActivityHandler(MainActivity activity)
	    {
	        this.mainActivity = new WeakReference<MainActivity>(activity);
	    }
	    
	    @Override 
        public void handleMessage(Message msg)
	    {  
	    	// Once the activity has been collected, every message is dropped.
	    	MainActivity activity = mainActivity.get();
			if (activity != null) 
			{
				if(msg.what == START_RUN_AUTO_CONNECT_BLUETOOTH_THREAD)
				{
					Toast.makeText(activity, "启动蓝牙监听线程", Toast.LENGTH_SHORT).show();
				}
				else if(msg.what == START_AUTO_CONNECT_BLUETOOTH)
				{
					// The auto-connect toast is skipped while the activity is paused or stopped.
					if(activity.isHideActivity == true)
						return;
					
					Toast.makeText(activity, "自动连接蓝牙打印机", Toast.LENGTH_SHORT).show();
				}
				else if(msg.what == DISCONNECT_BLUETOOTH_PRINTER_MSG)
				{
					 Toast.makeText(activity, "蓝牙断开连接！", Toast.LENGTH_SHORT).show();  
					 ((TextView)activity.findViewById(R.id.txtViewStatus)).setText("断开连接");
					 
				}
				else if(msg.what == START_UPDATE_PACKAGET_MESSAGE){
					// Runs on the main thread, so the toast inside isNeedUpdate and the dialog can
					// be shown safely from here.
					if (activity.isNeedUpdate()) {
                        activity.showUpdateDialog();
                    }
				}
				else if(msg.what == START_INSTALL_APK_MESSAGE){
                    activity.runInstallApk();
                }
			}
	    }  
	}
	

	/**
	 * Maps grid positions 0 to 21 to their commands; any other position does nothing.
	 */
	private class GridViewOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			if(position == 0)
        	{
				operateGotoInputForm();
			}
			else if(position == 1)
        	{
				operateGotoBillManageForm();
			}
			else if(position == 2)
        	{
				operateGotoBillSearchForm();
			}
			else if(position >= 3 && position <= 15)
        	{
				operateReportManageCommand(position);
        	}
			else if(position == 16)
        	{
				operatePayManageCommand();
			}
            else if(position == 17)
            {
               operateConfigBillNoCommand();
            }
            else if(position == 18)
            {
               operateBluetoothConfigCommand();
            }
            else if(position == 19)
            {
               operateInitialBillCommand();
            }
            else if(position == 20)
            {
            	operateAppSettingCommand();
            }
            else if(position == 21)
            {
            	operateWifiPrinterSettingCommand();
            }
		}
	}
}
