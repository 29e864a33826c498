/*
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout of the Android support library. The
 * support-v4 r7 jar on the class path has no SwipeRefreshLayout, so this small version holds the
 * members the app calls: one child laid out full size, a refresh listener, the refreshing flag and
 * the private setRefreshing(boolean, boolean) that HomeActivity reaches by reflection. A downward
 * pull on the child, once the child cannot scroll further up, starts a refresh. The colour, size
 * and distance setters only store their values; no spinner is drawn.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {
	public static final int LARGE = 0;
	public static final int DEFAULT = 1;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing = false;
	private int mDistanceToTriggerSync;
	private int[] mColorSchemeResources;
	private int mProgressBackgroundColor;
	private int mSize = DEFAULT;
	private float mDownY;
	private boolean mBeingDragged;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDistanceToTriggerSync = (int) (64 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		setRefreshing(refreshing, false);
	}

	private void setRefreshing(boolean refreshing, boolean notify) {
		if (mRefreshing != refreshing) {
			mRefreshing = refreshing;
			if (refreshing && notify && mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setColorSchemeResources(int... colorResIds) {
		mColorSchemeResources = colorResIds;
	}

	public void setDistanceToTriggerSync(int distance) {
		mDistanceToTriggerSync = distance;
	}

	public void setProgressBackgroundColor(int colorRes) {
		mProgressBackgroundColor = colorRes;
	}

	public void setSize(int size) {
		mSize = size;
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getTarget();
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getTarget();
		if (child != null) {
			child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View child = getTarget();
		if (!isEnabled() || mRefreshing || child == null || child.canScrollVertically(-1)) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Any downward movement, even one pixel, starts a drag here; the support library's
			// version waits until the pull passes the touch slop.
			if (ev.getY() - mDownY > 0) {
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged && ev.getY() - mDownY >= mDistanceToTriggerSync) {
				setRefreshing(true, true);
			}
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			return true;
		}
		return true;
	}
}
