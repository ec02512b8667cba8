/*
 * Runs a camera preview on the activity's surface and hands single frames to a background decode
 * thread, one frame at a time. The camera opens only once a surface exists. If the surface
 * outlived a pause, onResume opens it directly; otherwise surfaceCreated does. A frame is
 * requested through a one-shot callback, and the next is requested only after the decode thread
 * reports a failure through resultHandler, so frames never pile up. onPause releases the camera
 * and ends the decode thread, and each onResume starts a fresh one.
 */
package com.wellanex.android.controls.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.fennovan.wuliuapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.wellanex.android.controls.qrcode.WellaNexQRCodeFinderView;
import com.wellanex.android.controls.qrcode.WellaNexViewfinderResultPointCallback;
import com.wellanex.framework.common.WellaNexFileLoger;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a QR code with the camera and returns the decoded text to the caller: RESULT_OK with the
 * text in the extra "result". Preview frames are decoded one at a time on a decode thread; a
 * frame without a code asks for the next one. Back returns without a result.
 */
public class WellaNexQRCodeCaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Null whenever no camera is held; openCamera, closeCamera and requestPreviewFrame all rely on
	 * that test.
	 */
	private Camera camera;
	/**
	 * True from surfaceCreated until surfaceDestroyed; it also keeps a repeated surfaceCreated
	 * from opening the camera twice.
	 */
	private boolean hasSurface = false;
	private WellaNexQRCodeFinderView viewfinderView;
	private HandlerThread decodeThread;
	/**
	 * Set in onResume and cleared in onPause before its thread quits, so a frame arriving during
	 * the pause is dropped instead of posted.
	 */
	private Handler decodeHandler;
	/**
	 * Built once in onCreate and used only on the decode thread, which handles one frame at a
	 * time.
	 */
	private MultiFormatReader reader;
	/**
	 * Read from the camera when it opens and sent with every frame, because the frame bytes carry
	 * no size.
	 */
	private int previewWidth;
	private int previewHeight;

	/** Decode results, on the main thread. */
	private final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				Intent data = new Intent();
				data.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == R.id.decode_failed) {
				// Requests the next frame. After onPause the camera is null, so a late failure
				// from the decode thread requests nothing.
				requestPreviewFrame();
			}
		}
	};

	/** Hands each preview frame to the decode thread. */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (decodeHandler != null) {
				// arg1 and arg2 carry width and height; the frame buffer itself travels as obj.
				decodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wellanex_qrcode_capture);
		viewfinderView = (WellaNexQRCodeFinderView) findViewById(R.id.viewfinder_view);
		findViewById(R.id.imgBtnActivityCaptureGoBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		// Points found while decoding are reported to a callback built on the viewfinder view.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new WellaNexViewfinderResultPointCallback(viewfinderView));
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Bound to the new thread's looper, so decode runs off the main thread and the preview is
		// not blocked.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// When the surface survived a pause, surfaceCreated will not fire again, so the camera
		// must be opened here.
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// Cleared before quitting so previewCallback stops posting to a thread that is ending.
		decodeHandler = null;
		decodeThread.quit();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			// Any failure in these steps, including having no camera to open, lands in the catch
			// below, which releases whatever was opened.
			camera = Camera.open();
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			viewfinderView.setPreviewSize(previewWidth, previewHeight);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Starts the loop: one frame now, and each later frame only after a decode fails.
			requestPreviewFrame();
		} catch (Exception ex) {
			WellaNexFileLoger.log("WellaNexQRCodeCaptureActivity.openCamera", ex);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Drops a pending one-shot callback so no frame is delivered for a camera about to be
			// released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestPreviewFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Runs on the decode thread: the frame's luminance (the Y plane of NV21) through zxing. */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// The whole frame is the scan area: the crop starts at 0,0 with the full width and
			// height, and the image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException ex) {
			// No code in this frame.
		} catch (RuntimeException ex) {
			WellaNexFileLoger.log("WellaNexQRCodeCaptureActivity.decode", ex);
		} finally {
			// decodeWithState keeps state between calls, so resetting after every frame, found or
			// not, keeps one frame from affecting the next.
			reader.reset();
		}
		if (result != null) {
			resultHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			// Runtime failures also end here, so scanning carries on with the next frame.
			resultHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}
}
