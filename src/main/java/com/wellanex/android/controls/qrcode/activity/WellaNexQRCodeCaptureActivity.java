package com.wellanex.android.controls.qrcode.activity;

import android.app.Activity;

/**
 * Scans a QR code with the camera and returns the decoded text to the caller.
 */
public class WellaNexQRCodeCaptureActivity extends Activity {
	// Shape only: filled by the payments issue.

}
