/*
 * Shows a small draggable floating button over other apps while the service lives, and opens
 * DialogActivity when the button is tapped. onCreate measures the display and adds the overlay,
 * and onDestroy removes it. The touch listener moves the window by the finger's drift and treats a
 * release within 5 pixels of the start as a tap. On every release it snaps the button to one side
 * according to the sign of x.
 */
package com.calvilix.express;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class MyService extends Service {

	private static final String TAG = "MyService";
	private WindowManager wm;
	private WindowManager.LayoutParams wml;
	private int displayWidth;
	private View v;
	private int oldX;
	private int oldY;
	private boolean flag2;
	private int tag = 0;
	private boolean flag;
	private boolean flag1;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	/**
	 * 
	 * 显示悬浮窗口
	 * 
	 */
	@Override
	public void onCreate() {

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();
		displayWidth = defaultDisplay.getWidth();
		window();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Removes the overlay added in window(); without this the button would stay on screen
		// after the service stops.
		wm.removeView(v);
		super.onDestroy();
	}

	// 初始化内容
	private void window() {
		v = View.inflate(this, R.layout.ctrl_window, null);
		v.setBackgroundColor(Color.TRANSPARENT);
		v.setOnTouchListener(new View.OnTouchListener() {
			private int newOffsetX;
			private int newOffsetY;
			float lastY;
			float lastX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// tag 0 means no move since the last touch ended. The start position is recorded so
				// ACTION_UP can tell a tap from a drag.
				if (tag == 0) {
					oldX = wml.x;
					oldY = wml.y;
				}
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					// Starting offsets. If no MOVE follows, they still equal oldX and oldY, and
					// the release counts as a tap.
					newOffsetX = wml.x;
					newOffsetY = wml.y;
					flag = true;
					break;
				case MotionEvent.ACTION_UP:
					flag = false;
					// Tap test: both axes moved less than 5 pixels. For example, with oldX at 100,
					// a newOffsetX of 103 still opens the menu and 106 does not.
					if (oldX == newOffsetX && oldY == newOffsetY
							|| Math.abs(oldX - newOffsetX) < 5
							&& Math.abs(oldY - newOffsetY) < 5) {
						 showPopWindow();
						tag = 0;
					} else {
						tag = 0;
					}
					// Snaps to a side by the sign of x: a non-negative x goes to +displayWidth and
					// a negative x goes to -displayWidth.
					if (wml.x >= 0) {
						wml.x = displayWidth;
					} else if (wml.x < 0) {
						wml.x = -displayWidth;
					}
					wm.updateViewLayout(v, wml);
					break;
				case MotionEvent.ACTION_MOVE:
					// Adds the finger's offset from the grab point recorded on ACTION_DOWN to the
					// window position; lastX and lastY are not updated during the move.
					wml.x += (int) (x - lastX);
					wml.y += (int) (y - lastY);
					tag = 1;
					newOffsetX = wml.x;
					newOffsetY = wml.y;
					wm.updateViewLayout(v, wml);
					break;
				default:
					break;
				}
				// Consuming every event keeps the MOVE and UP events of the gesture coming to this
				// listener.
				return true;
			}
		});
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		wml = new WindowManager.LayoutParams();
		wml.type = WindowManager.LayoutParams.TYPE_PHONE;
		// Not focusable and not touch-modal, so key input and touches outside the button go to the
		// windows beneath.
		wml.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// The integer division happens first. A 1080-pixel width gives 1080/480 = 2, so the button
		// is 140 pixels; any width under 480 gives 0.
		wml.width = display.getWidth() / 480 * 70;
		wml.height = display.getWidth() / 480 * 70;
		wml.x = displayWidth;
		wml.format = PixelFormat.TRANSLUCENT;
		wm.addView(v, wml);
	}



	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};


	/*
	 * 自定义弹出菜单
	 */
	private void showPopWindow() {
		Intent intent = new Intent(this, DialogActivity.class);
		// Required because the activity is started from a Service context, which has no task of
		// its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
