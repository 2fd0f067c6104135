/*
 * Full-screen barcode scanner built in code: a camera preview under a centered square frame and a
 * hint. The camera follows onResume/onPause while the surface callbacks set hasSurface, and the
 * preview starts once both exist, whichever comes second. Frames arrive one at a time through
 * one-shot callbacks. Each frame is decoded with ZXing and retried rotated 90 degrees, and the
 * callback is re-armed on failure. A result finishes the activity with extra "result". Autofocus
 * repeats through the main handler.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码、条码：打开摄像头，逐帧解码预览画面，解码成功后返回结果（extra "result"）
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Milliseconds between the end of one autofocus and the next request.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 2000;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	/**
	 * Latch so a frame arriving after a success cannot produce a second result; cleared in each
	 * onResume.
	 */
	private boolean decoded = false;
	private MultiFormatReader multiFormatReader;
	/**
	 * Carries only the autofocus loop; releaseCamera removes its pending runnable.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			requestAutoFocus();
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			// Reschedules whether or not focus succeeded, so the loop runs until releaseCamera
			// removes the runnable.
			handler.postDelayed(autoFocusRunnable, AUTO_FOCUS_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = getResources().getDisplayMetrics().density;
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		SurfaceView surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// 扫描框
		View frame = new View(this);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		// dp to px with +0.5 rounding; at density 2 the stroke is 4 px and the frame 480 px.
		border.setStroke((int) (2 * density + 0.5f), Color.GREEN);
		frame.setBackgroundDrawable(border);
		int frameSize = (int) (240 * density + 0.5f);
		root.addView(frame, new FrameLayout.LayoutParams(frameSize, frameSize, Gravity.CENTER));

		TextView hint = new TextView(this);
		hint.setText("将二维码放入框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		hint.setTextSize(15);
		hint.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// The hint is centered, then pushed down by half the frame plus 40 dp so it sits just
		// under the frame; at density 2 that is 240 + 80 = 320 px.
		hintParams.topMargin = frameSize / 2 + (int) (40 * density + 0.5f);
		root.addView(hint, hintParams);

		setContentView(root);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are required for camera preview on older Android versions and ignored on
		// newer ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		multiFormatReader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the reader to these eight formats means it does not try any others on each
		// frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
				BarcodeFormat.UPC_E, BarcodeFormat.ITF));
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets a new scan run after returning to this screen.
		decoded = false;
		openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released before super so it is free as soon as the screen pauses.
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() returns null with no back camera and throws when the camera is busy or
			// permission is missing; both are treated as failure below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头，请检查相机权限", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			camera.setDisplayOrientation(displayOrientation());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// 立即登记预览回调，每一帧交给 onPreviewFrame 解码
		camera.setOneShotPreviewCallback(this);
		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	private int displayOrientation() {
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		// Falls back to 90 when no back camera is found or the query throws.
		int cameraOrientation = 90;
		try {
			int count = Camera.getNumberOfCameras();
			for (int i = 0; i < count; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraOrientation = info.orientation;
					break;
				}
			}
		} catch (RuntimeException e) {
			cameraOrientation = 90;
		}
		// +360 keeps the value non-negative before the modulo. Camera 90 with display rotation 0
		// gives 90; with rotation 90 it gives 0.
		return (cameraOrientation - degrees + 360) % 360;
	}

	private void startPreview() {
		if (camera == null || surfaceHolder == null) {
			return;
		}
		try {
			// The preview must be attached to the surface before it starts; the one-shot callback
			// is registered again so each start requests a frame.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
			requestAutoFocus();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void requestAutoFocus() {
		if (camera == null) {
			return;
		}
		try {
			List<String> modes = camera.getParameters().getSupportedFocusModes();
			// Only cameras supporting FOCUS_MODE_AUTO get the loop; others scan at fixed focus.
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				camera.autoFocus(autoFocusCallback);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		// Removing the pending autofocus first stops it firing after the camera is gone.
		handler.removeCallbacks(autoFocusRunnable);
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// release() is outside the try so it runs even if stopPreview throws. Nulling the
			// field lets openCamera reopen the camera and makes later callbacks return early.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Drops frames after a success or after release.
		if (decoded || camera == null || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result = null;
		// The luminance plane of the default NV21 preview is the first width*height bytes; a
		// shorter buffer cannot hold it and is skipped.
		if (size != null && data.length >= size.width * size.height) {
			result = decode(data, size.width, size.height);
			if (result == null) {
				// 条码横放时旋转90度再试
				result = decode(rotate(data, size.width, size.height), size.height, size.width);
			}
		}
		if (result != null) {
			decoded = true;
			// decoded is set before handleDecode so a late frame cannot enter again.
			handleDecode(result.getText());
		} else if (camera != null) {
			// 继续扫描下一帧
			camera.setOneShotPreviewCallback(this);
		}
	}

	private Result decode(byte[] data, int width, int height) {
		try {
			// Scans the whole frame, not only the on-screen box.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			return multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Reset in finally so no reader state carries over to the next frame, on success or
			// failure.
			multiFormatReader.reset();
		}
	}

	// 只旋转亮度（Y）部分
	private static byte[] rotate(byte[] data, int width, int height) {
		// Pixel (x,y) goes to row x, column height-1-y, a 90° clockwise turn. With width 3 and
		// height 2, data[0] lands at rotated[1]. The caller therefore swaps width and height when
		// decoding.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		return rotated;
	}

	private void handleDecode(String text) {
		// Frees the camera before finishing rather than waiting for onPause.
		releaseCamera();
		if (text == null || text.length() == 0) {
			Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera is not open yet, openCamera starts the preview once it is.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; stopping the preview is left to releaseCamera.
		hasSurface = false;
	}
}
