package com.garlero.ssound.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlero.ssound.R;

/**
 * The chat history list. Its first row is a header (layout head) hidden above the top; pulling the
 * list down while it shows its first row draws the header out, and letting go once it is fully out
 * calls OnRefreshListener.onRefresh(). The owner calls onRefreshComplete() when it is done.
 */
public class ChatInfoListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** Finger travel per pixel that the header moves. */
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTitle;
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * -1 means no pull is tracked. A start point is taken only while the header row is the first
	 * visible row.
	 */
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public ChatInfoListView(Context context) {
		this(context, null);
	}

	public ChatInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		mArrow = (ImageView) mHeadView.findViewById(R.id.head_arrow);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTitle = (TextView) mHeadView.findViewById(R.id.head_title);
		// Measured before any layout so mHeadHeight is known at once. setState(DONE) then hides
		// the header with a top padding of minus that height.
		mHeadView.measure(0, 0);
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Added as a header, so it is row 0 of the list and cannot be selected.
		addHeaderView(mHeadView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can begin mid-gesture, once the list has scrolled back to its top.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = event.getY();
			}
			if (mStartY >= 0 && mState != REFRESHING) {
				// The header moves a third of the finger's travel. With a 60 px header, 300 px of
				// travel gives 100, which is ≥ 60, so release-to-refresh with a top padding of 40.
				int pulled = (int) ((event.getY() - mStartY) / RATIO);
				if (pulled > 0) {
					setState(pulled >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
				} else if (mState != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		default:
			break;
		}
		// The gesture still reaches the list, so it scrolls as usual.
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mTitle.setText("松开加载更多");
			break;
		case REFRESHING:
			mTitle.setText("正在加载...");
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			// falls through: the text is ready for the next pull
		default:
			mTitle.setText("下拉加载更多");
			break;
		}
	}
}
