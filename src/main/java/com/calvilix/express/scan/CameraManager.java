/*
 * Keeps one process-wide instance, created by init and reached through get, that holds the open
 * Camera and whether its preview is running. A caller opens the driver with a surface and starts
 * the preview. It then asks for one-shot frames and autofocus passes, whose results come back as
 * Handler messages. closeDriver stops the preview and releases the camera. The preview size and
 * the screen orientation are captured when the camera opens, and later used to size and rotate the
 * images for decoding.
 */
package com.calvilix.express.scan;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the device camera for the scan screens. openDriver may be called again while the camera
 * is open and then returns the same camera. Preview frames are handed to a Handler one at a
 * time, and turned into zxing luminance sources here.
 */
public final class CameraManager {

	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;
	private boolean portrait;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the back camera on the given surface. Throws IOException when the device has no camera
	 * or the surface cannot be used; Camera.open throws a RuntimeException when the camera is busy.
	 */
	public Camera openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			Camera c = Camera.open();
			if (c == null) {
				throw new IOException("no camera");
			}
			try {
				c.setPreviewDisplay(holder);
			} catch (IOException e) {
				// Released before rethrowing so a failed surface does not leave the camera held
				// while the camera field is still null.
				c.release();
				throw e;
			}
			Camera.Size size = c.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// Orientation is read only on the first open. A later rotation keeps the old value
			// until closeDriver and a new open.
			portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			if (portrait) {
				c.setDisplayOrientation(90);
			}
			camera = c;
		}
		return camera;
	}

	public void closeDriver() {
		if (camera != null) {
			// The preview is stopped first so previewing is reset and the pending frame callback
			// is cleared.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback drops an outstanding frame request, so no frame
			// arrives after stopping.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame is sent to handler as message what, with arg1/arg2 the frame size and
	 * obj the frame bytes (NV21).
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// The size captured at open is sent, not one read from the frame, so
					// buildLuminanceSource assumes every frame has that preview size.
					handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * Focuses once and sends what to handler a little later, so the caller can focus again.
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
					}
				});
			} catch (RuntimeException e) {
				// a fixed-focus camera refuses autoFocus; scanning goes on without it
			}
		}
	}

	/**
	 * The luminance (Y) plane of a frame. In portrait the preview is shown turned by 90 degrees, so
	 * the plane is turned the same way to give the barcode the orientation the user sees.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (portrait) {
			// Example with width 4 and height 2: source pixel (x=0, y=0) lands at 0*2+2-0-1 = 1,
			// and (x=0, y=1) lands at 0. Each source column becomes a row of length height, read
			// bottom to top, which is a clockwise quarter turn.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		// Only the first width*height bytes, the Y plane of NV21, are read. The crop covers the
		// whole image, and the image is not mirrored.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}
}
