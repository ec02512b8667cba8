/*
 * Draws the scanner overlay: a dimmed mask around a centered square frame, the frame outline and
 * dots for candidate points. The decode thread feeds points through addPossibleResultPoint, which
 * keeps only the newest twenty and asks for a redraw. onDraw runs on the UI thread and scales the
 * points from preview to view coordinates once setPreviewSize has given the camera frame size.
 */
package com.wellanex.android.controls.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fennovan.wuliuapp.R;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay drawn over the camera preview of the QR code scanner: the preview outside the scan frame
 * is dimmed, the frame is outlined, and the candidate points the decoder reports are dotted in.
 */
public class WellaNexQRCodeFinderView extends View {

	private static final int MAX_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int pointColor;
	// Points come from the decode thread, in camera preview coordinates.
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private int previewWidth = 0;
	private int previewHeight = 0;

	public WellaNexQRCodeFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = context.getResources().getColor(R.color.wellanex_qrcode_viewfinder_mask);
		frameColor = context.getResources().getColor(R.color.wellanex_qrcode_result_view);
		pointColor = context.getResources().getColor(R.color.wellanex_qrcode_possible_result_points);
	}

	/** The size of the camera frames, so that candidate points can be placed on the view. */
	public void setPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	public void addPossibleResultPoint(ResultPoint point) {
		// The list is shared with onDraw on the UI thread, so both sides lock it.
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > MAX_POINTS) {
				// Drops the oldest point, keeping a sliding window of the last 20.
				possibleResultPoints.remove(0);
			}
		}
		// postInvalidate can be called from the decode thread, where invalidate could not.
		postInvalidate();
	}

	/** The square scan frame in the middle of the view. */
	Rect getFrame() {
		// Three fifths of the shorter side, centered: a 1080 × 1920 view gives a 648 square at
		// left 216, top 636.
		int side = Math.min(getWidth(), getHeight()) * 3 / 5;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// Four rectangles cover everything outside the frame: full-width bands above and below it,
		// and strips to its left and right between its top and bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(frameColor);
		canvas.drawRect(frame, paint);

		// Without a preview size the scale is unknown, so no points are drawn.
		if (previewWidth > 0 && previewHeight > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(pointColor);
			synchronized (possibleResultPoints) {
				for (ResultPoint point : possibleResultPoints) {
					// Each axis is scaled separately: with a 1920-wide preview on a 1080-wide
					// view, x 960 lands at 540.
					canvas.drawCircle(point.getX() * width / previewWidth, point.getY() * height / previewHeight, 6, paint);
				}
			}
		}
	}
}
