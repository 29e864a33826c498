/*
 * Lives on the thread that created it, the screen's main thread, and owns a HandlerThread named
 * decode. A round cycles like this: a one-shot preview frame is posted to the decode thread and
 * decoded there. The outcome is posted back as DECODE_SUCCEEDED or DECODE_FAILED, and a failure
 * asks for the next frame. Autofocus runs alongside, and each focus result requests focus again
 * after CameraManager's delay. The state field gates every reply, so messages that arrive after a
 * success or after quitSynchronously are ignored.
 */
package com.calvilix.express.scanacy;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.calvilix.express.scan.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives one round of camera decoding for a scan screen (QuestionScan, QuickScan, ActivityQRScan).
 * It starts the preview, asks for preview frames and decodes each on its own thread with zxing
 * until one gives a barcode, which goes to the screen's handleDecode. The screens then make a new
 * handler for the next barcode, so this one stops its decode thread after a success.
 */
public final class CaptureActivityHandler extends Handler {

	/** What a scan screen does with this handler. No thumbnail is rendered: barcode is null. */
	public interface Host {
		void handleDecode(Result result, Bitmap barcode);

		void drawViewfinder();
	}

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int AUTO_FOCUS = 4;

	/**
	 * SUCCESS doubles as the start state so restartPreviewAndDecode can move it to PREVIEW. DONE
	 * is set only by quitSynchronously.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final Host host;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private State state;

	/**
	 * decodeFormats and characterSet may be null: then every format zxing knows is tried.
	 */
	public CaptureActivityHandler(Host host, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.host = host;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		// The thread must be started before getLooper, which waits for the thread's looper to
		// exist.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		state = State.SUCCESS;
		// The preview has to run first, since requestPreviewFrame and requestAutoFocus do nothing
		// while the camera is not previewing.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			if (state == State.PREVIEW) {
				state = State.SUCCESS;
				// Once the thread quits, this handler can decode no further frames.
				decodeThread.quit();
				host.handleDecode((Result) message.obj, null);
			}
			break;
		case DECODE_FAILED:
			if (state == State.PREVIEW) {
				// Each failed frame asks for exactly one new frame, so at most one frame is being
				// decoded at a time.
				CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops decoding and the preview; called by the screen before it closes the camera.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most half a second for a decode in progress, then drops any replies it
			// already posted.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue to close
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			host.drawViewfinder();
		}
	}

	/** Runs on the decode thread. */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					CameraManager.get().buildLuminanceSource(data, width, height)));
			result = reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// no barcode in this frame
		} finally {
			// The reset in finally keeps the reader ready for the next frame, whether decoding
			// succeeded or threw.
			reader.reset();
		}
		if (result != null) {
			// Posted to this handler, so the result is handled on the handler's own thread rather
			// than the decode thread.
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}
}
