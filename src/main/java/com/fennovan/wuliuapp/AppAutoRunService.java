package com.fennovan.wuliuapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service started from LoginActivity.
 */
public class AppAutoRunService extends Service {
	// Shape only: filled by the upload issue.

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
