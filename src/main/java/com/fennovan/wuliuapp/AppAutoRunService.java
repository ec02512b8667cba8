/*
 * Runs two self-rescheduling timers on the main looper: one uploads pending bills and purges old
 * ones, the other keeps the GPS listener in step with its setting and pushes stored fixes. Each
 * timer reads its interval from the configuration store on every run, so a changed setting applies
 * from the next cycle. Network and database work goes to a fresh thread each time, while the
 * location listener writes fixes to the local store that the GPS timer later drains. onDestroy
 * cancels both timers and removes the listener.
 */
package com.fennovan.wuliuapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.GPSInfoDao;
import com.fennovan.wuliuapp.data.GPSInfo;
import com.fennovan.wuliuapp.data.ServerInfo;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;
import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;

import org.json.JSONObject;

import java.util.Date;

/**
 * Background service started from LoginActivity, at its start and again after each login. While a
 * server is logged in it uploads the un-uploaded bills every AutoUploadDataTimeOut minutes (that
 * server's setting), purges aged uploaded and voided bills once a day, and, while AutoUploadGPS
 * is 1, stores each location fix and uploads the stored points every UploadGPSTimeOut minutes.
 */
public class AppAutoRunService extends Service {

	/**
	 * Intervals are stored in minutes; multiplying the int setting by this long keeps the delay in
	 * long arithmetic, so 10 gives 600000 ms.
	 */
	private static final long MINUTE = 60 * 1000L;

	private Handler timerHandler;
	private AppSystemConfigDao configDao;
	private GPSInfoDao gpsInfoDao;
	private LocationManager locationManager;
	/**
	 * Guards against registering the listener twice, since gpsTask calls startLocationUpdates on
	 * every run.
	 */
	private boolean isListeningLocation = false;
	// The day (yyyy-MM-dd) of the last purge, so aged bills are deleted once a day.
	private String lastPurgeDay = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timerHandler = new Handler(Looper.getMainLooper());
		configDao = new AppSystemConfigDao(this);
		gpsInfoDao = new GPSInfoDao(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The GPS timer starts at once on creation, while the upload timer waits for
		// onStartCommand.
		timerHandler.post(gpsTask);
	}

	/** Each start, the first at launch and one after each login, schedules the next upload afresh. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing the pending run first keeps a single upload chain alive however many times the
		// service is started.
		timerHandler.removeCallbacks(uploadDataTask);
		timerHandler.postDelayed(uploadDataTask, uploadDataTimeOut() * MINUTE);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timerHandler.removeCallbacks(uploadDataTask);
		timerHandler.removeCallbacks(gpsTask);
		stopLocationUpdates();
		super.onDestroy();
	}

	private int uploadDataTimeOut() {
		// Defaults to 10 minutes when the logged-in server has no value stored.
		return configDao.readIntConfigValue(AppStaticInfo.getLoginedServerGuid(), "AutoUploadDataTimeOut", 10);
	}

	private static boolean isLogined() {
		return !WellaNexStringUtils.isNullOrEmpty(AppStaticInfo.getLoginedServerGuid());
	}

	/** Uploads the un-uploaded bills and, once a day, deletes the aged ones, then runs again later. */
	private final Runnable uploadDataTask = new Runnable() {
		@Override
		public void run() {
			if (isLogined()) {
				final String serverGuid = AppStaticInfo.getLoginedServerGuid();
				final String url = AppStaticInfo.getLoginedServerURL();
				final int deleteDays = configDao.readIntConfigValue(serverGuid, "AutoDeleteDataTimeOut", 10);
				final int deleteZuoFeiDays = configDao.readIntConfigValue(serverGuid, "AutoDeleteZuoFeiDataTimeOut", 10);
				String today = WellaNexDateUtils.format(new Date(), "yyyy-MM-dd");
				// lastPurgeDay changes on the main thread before the worker starts, so only the
				// first run of each day purges, whether or not that worker finishes.
				final boolean purge = !today.equals(lastPurgeDay);
				lastPurgeDay = today;
				// serverGuid and url are captured before the thread starts, so a logout during the
				// upload does not change them.
				new Thread() {
					@Override
					public void run() {
						BillInfoDao billDao = new BillInfoDao(AppAutoRunService.this);
						UploadBillInfoRunnable.uploadBillInfo(AppAutoRunService.this,
								billDao.selectUnUploadBillInfo(serverGuid), url, null);
						if (purge) {
							billDao.deleteUploadSuccessData(serverGuid, deleteDays);
							billDao.deleteZuoFeiBillInfo(serverGuid, deleteZuoFeiDays);
						}
					}
				}.start();
			}
			// Reposts even when nobody is logged in, so uploads resume on the first cycle after a
			// login.
			timerHandler.postDelayed(this, uploadDataTimeOut() * MINUTE);
		}
	};

	/** Follows the AutoUploadGPS setting and uploads the stored points, then runs again later. */
	private final Runnable gpsTask = new Runnable() {
		@Override
		public void run() {
			// The empty server guid reads a setting not tied to any server; with nothing stored
			// the default 1 keeps GPS on.
			boolean autoUploadGPS = configDao.readIntConfigValue("", "AutoUploadGPS", 1) == 1;
			if (autoUploadGPS) {
				startLocationUpdates();
				if (isLogined()) {
					new Thread() {
						@Override
						public void run() {
							uploadGPSInfo();
						}
					}.start();
				}
			} else {
				stopLocationUpdates();
			}
			// Rescheduled on every run, 30 minutes by default, whether or not GPS is on, so
			// turning it back on takes effect within one interval.
			timerHandler.postDelayed(this, configDao.readIntConfigValue("", "UploadGPSTimeOut", 30) * MINUTE);
		}
	};

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Fixes that arrive while logged out are dropped rather than stored.
			if (!isLogined()) {
				return;
			}
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number gives null when the number is unavailable; an empty string is stored
			// then.
			String phone = tm == null ? null : tm.getLine1Number();
			// X is the longitude and Y the latitude, as uploadGPSInfo sends them.
			gpsInfoDao.insertGPSInfo(location.getLongitude(), location.getLatitude(),
					phone == null ? "" : phone, MainActivity.getIMEIValue());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private void startLocationUpdates() {
		if (isListeningLocation || locationManager == null) {
			return;
		}
		try {
			// Asks for a GPS fix every second with no minimum distance; callbacks arrive on the
			// main looper because gpsTask, the caller, runs there. A failure such as a missing
			// permission is logged and leaves the flag false, so the next gpsTask run tries again.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, locationListener);
			isListeningLocation = true;
		} catch (Exception ex) {
			WellaNexFileLoger.log("AppAutoRunService.startLocationUpdates", ex);
		}
	}

	private void stopLocationUpdates() {
		if (isListeningLocation) {
			locationManager.removeUpdates(locationListener);
			isListeningLocation = false;
		}
	}

	/** Sends each stored point; the ones the server accepts are marked and then deleted. */
	private void uploadGPSInfo() {
		ServerInfo server = AppStaticInfo.getLoginedServerInfo();
		if (server == null) {
			return;
		}
		String gpsUrl = FennoVanAppUtil.buildUploadGPSUrl(server.getServerURL(), server.getServerPort());
		for (GPSInfo info : gpsInfoDao.selectGPSInfoList()) {
			String reply = CallHHBHttpHelper.uploadGPSInfo(AppStaticInfo.getLoginedServerURL(), gpsUrl, info,
					AppStaticInfo.getUserLoginName(), AppStaticInfo.getUserPassword());
			try {
				// Only code "0" marks a point; other codes and replies that are not JSON leave it
				// stored, so it is sent again on the next cycle.
				if (WellaNexStringUtils.equals("0", new JSONObject(reply).getString("code"))) {
					gpsInfoDao.updateGPSInfoIsUpload(info.getID());
				}
			} catch (Exception ex) {
				WellaNexFileLoger.log("AppAutoRunService.uploadGPSInfo: " + reply, ex);
			}
		}
		gpsInfoDao.deleteUploadedGPSInfo();
	}
}
