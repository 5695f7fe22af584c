package com.garlero.ssound.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.garlero.ssound.R;

/**
 * A drawer with a handle and a content view that slides in from any of the four edges. The handle
 * is tapped or dragged to open and close it; while it is closed only the handle shows, and touches
 * elsewhere pass to the views behind it.
 * <p>
 * Attributes (R.styleable.MultiDirectionSlidingDrawer): direction (the way the drawer opens:
 * rightToLeft, bottomToTop, leftToRight, topToBottom), handle and content (child ids),
 * bottomOffset (how far the closed handle hides past its edge), topOffset (the gap left at the far
 * edge when open), allowSingleTap and animateOnClick.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public static final int DIRECTION_RIGHT_TO_LEFT = 0;
	public static final int DIRECTION_BOTTOM_TO_TOP = 1;
	public static final int DIRECTION_LEFT_TO_RIGHT = 2;
	public static final int DIRECTION_TOP_TO_BOTTOM = 3;

	private static final int ANIMATION_DURATION = 250;
	private static final int FRAME_DELAY = 16;

	/** Called once the drawer is fully open. */
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	/** Called once the drawer is fully closed. */
	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	/** Called when the drawer starts and stops moving, by a drag or an animation. */
	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollEnded();
	}

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;

	private final boolean mVertical;
	private final boolean mInvert;
	private final int mBottomOffset;
	private final int mTopOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;
	private final int mTouchSlop;

	private boolean mExpanded;
	/**
	 * MIN_VALUE until the first layout or finish sets a real position; animateTo checks for it.
	 */
	private int mHandlePos = Integer.MIN_VALUE;

	private boolean mTracking;
	/**
	 * Set when the down lands on the handle but on none of its clickable children; only such a
	 * touch toggles on tap.
	 */
	private boolean mTap;
	private boolean mDragging;
	private float mDownPos;
	/**
	 * The handle position at the down; a drag moves the handle by the finger's travel from there.
	 */
	private int mDownHandlePos;

	private boolean mAnimating;
	private int mAnimFrom;
	private int mAnimTo;
	private long mAnimStart;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;
	private OnDrawerScrollListener mOnDrawerScrollListener;

	private final Rect mFrame = new Rect();

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction,
				DIRECTION_BOTTOM_TO_TOP);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		// getResourceId returns 0 when the attribute is missing.
		if (mHandleId == 0 || mContentId == 0) {
			throw new IllegalArgumentException("The handle and content attributes are required");
		}
		mVertical = direction == DIRECTION_BOTTOM_TO_TOP || direction == DIRECTION_TOP_TO_BOTTOM;
		// Inverted drawers rest closed at the start edge and open toward the far one.
		mInvert = direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_LEFT_TO_RIGHT;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("The handle and content must be children of the drawer");
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		mOnDrawerScrollListener = listener;
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public boolean isMoving() {
		return mDragging || mAnimating;
	}

	/** Opens at once, without animation. */
	public void open() {
		// A running animation ends first, with onScrollEnded, and then the drawer jumps.
		stopAnimation();
		finish(true);
	}

	/** Closes at once, without animation. */
	public void close() {
		stopAnimation();
		finish(false);
	}

	public void toggle() {
		if (mExpanded) {
			close();
		} else {
			open();
		}
	}

	public void animateOpen() {
		animateTo(true);
	}

	public void animateClose() {
		animateTo(false);
	}

	public void animateToggle() {
		animateTo(!mExpanded);
	}

	private int length() {
		return mVertical ? getHeight() : getWidth();
	}

	private int handleSize() {
		return mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
	}

	private int contentSize(int length) {
		// The content fills the length less the handle and topOffset, never below 0: 800 - 40 - 20
		// = 740.
		return Math.max(0, length - handleSize() - mTopOffset);
	}

	/**
	 * For height 800, handle 40 and topOffset 20, a drawer that is not inverted opens at 20 and an
	 * inverted one at 740.
	 */
	private int openPos() {
		return mInvert ? length() - handleSize() - mTopOffset : mTopOffset;
	}

	/**
	 * With bottomOffset 10 and the same sizes, a drawer that is not inverted closes at 770, the
	 * handle partly past the edge; an inverted one closes at -10.
	 */
	private int closedPos() {
		return mInvert ? -mBottomOffset : length() - handleSize() + mBottomOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentSize(height), MeasureSpec.EXACTLY));
		} else {
			mContent.measure(MeasureSpec.makeMeasureSpec(contentSize(width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While dragging or animating, mHandlePos is the live position, and layout must not snap
		// it back.
		if (!mDragging && !mAnimating) {
			mHandlePos = mExpanded ? openPos() : closedPos();
		}
		int pos = mHandlePos;
		int hw = mHandle.getMeasuredWidth();
		int hh = mHandle.getMeasuredHeight();
		int cw = mContent.getMeasuredWidth();
		int ch = mContent.getMeasuredHeight();
		if (mVertical) {
			// The handle is centred across the drawer. The content lies before it when inverted
			// and after it otherwise.
			int left = (r - l - hw) / 2;
			mHandle.layout(left, pos, left + hw, pos + hh);
			int top = mInvert ? pos - ch : pos + hh;
			mContent.layout(0, top, cw, top + ch);
		} else {
			int top = (b - t - hh) / 2;
			mHandle.layout(pos, top, pos + hw, top + hh);
			int left = mInvert ? pos - cw : pos + hw;
			mContent.layout(left, 0, left + cw, ch);
		}
		// Hidden only at rest when closed, so touches outside the handle reach the views behind.
		mContent.setVisibility(pos == closedPos() && !mDragging && !mAnimating
				? View.INVISIBLE : View.VISIBLE);
	}

	private void moveHandle(int pos) {
		// openPos may be above or below closedPos, so the bounds are sorted before clamping.
		int min = Math.min(openPos(), closedPos());
		int max = Math.max(openPos(), closedPos());
		mHandlePos = Math.max(min, Math.min(max, pos));
		requestLayout();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float pos = mVertical ? ev.getY() : ev.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			mHandle.getHitRect(mFrame);
			// A down during an animation starts no tracking. mFrame is the handle's rectangle in
			// this view's coordinates.
			mTracking = !mAnimating && mFrame.contains((int) ev.getX(), (int) ev.getY());
			// The point is shifted into the handle's own coordinates for the child search.
			mTap = mTracking && !hitsClickableChild(mHandle, ev.getX() - mFrame.left,
					ev.getY() - mFrame.top);
			mDragging = false;
			mDownPos = pos;
			mDownHandlePos = mHandlePos;
		}
		if (mTracking && !mDragging && action == MotionEvent.ACTION_MOVE
				&& Math.abs(pos - mDownPos) > mTouchSlop) {
			mDragging = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			mContent.setVisibility(View.VISIBLE);
			if (mOnDrawerScrollListener != null) {
				mOnDrawerScrollListener.onScrollStarted();
			}
		}
		if (mDragging) {
			if (action == MotionEvent.ACTION_MOVE) {
				moveHandle(mDownHandlePos + (int) (pos - mDownPos));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mTracking = false;
				mDragging = false;
				// On release the drawer settles at the nearer end; a tie closes it.
				boolean open = Math.abs(mHandlePos - openPos()) < Math.abs(mHandlePos - closedPos());
				// No second onScrollStarted, since the drag already sent one.
				startAnimation(mHandlePos, open, false);
			}
			// While dragging, the children see none of the events.
			return true;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Read before the reset below, so the UP that ends a handle touch still counts as handled.
		boolean tracking = mTracking;
		if (mTracking && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			mTracking = false;
			if (action == MotionEvent.ACTION_UP && mTap && mAllowSingleTap) {
				if (mAnimateOnClick) {
					animateToggle();
				} else {
					toggle();
				}
			}
		}
		return handled || tracking;
	}

	/** Whether the point (relative to the group) lies on a visible clickable view inside it. */
	private static boolean hitsClickableChild(View view, float x, float y) {
		if (!(view instanceof ViewGroup)) {
			return false;
		}
		ViewGroup group = (ViewGroup) view;
		Rect frame = new Rect();
		// The last child is tried first, since it is drawn on top.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			child.getHitRect(frame);
			if (frame.contains((int) x, (int) y)) {
				if (child.isClickable() || child.isLongClickable()
						|| hitsClickableChild(child, x - frame.left, y - frame.top)) {
					return true;
				}
			}
		}
		return false;
	}

	private void animateTo(boolean open) {
		// A request during a running animation is ignored, the reverse direction included.
		if (mAnimating) {
			return;
		}
		// Before any position is set, the animation starts from the end the drawer rests at.
		startAnimation(mHandlePos == Integer.MIN_VALUE ? (mExpanded ? openPos() : closedPos())
				: mHandlePos, open, true);
	}

	private void startAnimation(int from, boolean open, boolean notifyStart) {
		if (notifyStart && mOnDrawerScrollListener != null) {
			mOnDrawerScrollListener.onScrollStarted();
		}
		mAnimating = true;
		mAnimFrom = from;
		mAnimTo = open ? openPos() : closedPos();
		mAnimStart = SystemClock.uptimeMillis();
		mContent.setVisibility(View.VISIBLE);
		// Removing first keeps a single chain of steps running.
		removeCallbacks(mAnimationStep);
		post(mAnimationStep);
	}

	private void stopAnimation() {
		if (mAnimating) {
			removeCallbacks(mAnimationStep);
			mAnimating = false;
			if (mOnDrawerScrollListener != null) {
				mOnDrawerScrollListener.onScrollEnded();
			}
		}
	}

	private final Runnable mAnimationStep = new Runnable() {
		@Override
		public void run() {
			long elapsed = SystemClock.uptimeMillis() - mAnimStart;
			if (elapsed >= ANIMATION_DURATION) {
				// The target is read before stopAnimation, so onScrollEnded fires before the open
				// or close listener.
				boolean open = mAnimTo == openPos();
				stopAnimation();
				finish(open);
			} else {
				// Linear in time. From 770 to 20, at 125 of 250 ms: 770 + (-750 * 125 / 250) =
				// 395.
				moveHandle(mAnimFrom + (int) ((mAnimTo - mAnimFrom) * elapsed / ANIMATION_DURATION));
				// About one step every 16 ms until 250 ms have passed.
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private void finish(boolean open) {
		// Listeners hear only a real change; open() on an open drawer only lays it out again.
		boolean changed = mExpanded != open;
		mExpanded = open;
		mHandlePos = open ? openPos() : closedPos();
		requestLayout();
		invalidate();
		if (changed) {
			if (open && mOnDrawerOpenListener != null) {
				mOnDrawerOpenListener.onDrawerOpened();
			} else if (!open && mOnDrawerCloseListener != null) {
				mOnDrawerCloseListener.onDrawerClosed();
			}
		}
	}
}
