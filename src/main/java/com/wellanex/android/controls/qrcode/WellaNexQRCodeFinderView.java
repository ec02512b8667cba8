package com.wellanex.android.controls.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

/**
 * Overlay drawn over the camera preview of the QR code scanner.
 */
public class WellaNexQRCodeFinderView extends View {
	// Shape only: filled by the payments issue.

	public WellaNexQRCodeFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPossibleResultPoint(ResultPoint point) {
	}

}
