package com.garlero.ssound.activitys;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.garlero.ssound.R;

/**
 * First-run guide shown once over the login screen: four pages turned by swiping, a dot per page,
 * and a button on the last page that closes the guide.
 */
public class LeadingPageActivity extends BaseActivity implements View.OnClickListener {

	private ViewFlipper mFlipper;
	private ImageView[] mPoints;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leading_page);
		mFlipper = (ViewFlipper) findViewById(R.id.leadpage_viewflipper);
		mPoints = new ImageView[] { (ImageView) findViewById(R.id.point1),
				(ImageView) findViewById(R.id.point2),
				(ImageView) findViewById(R.id.point3),
				(ImageView) findViewById(R.id.point4) };
		findViewById(R.id.leadingpade_btn_register).setOnClickListener(this);
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// The first event can be null when the detector never saw the down event.
						if (e1 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						// A swipe to the left shows the next page. A fling with no sideways
						// movement turns nothing but is still consumed.
						if (dx < 0) {
							showNextPage();
						} else if (dx > 0) {
							showPreviousPage();
						}
						return true;
					}
				});
		showPoints();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the gesture detector does not consume go to the default handling.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** Turns to the next page; the last page stays. */
	void showNextPage() {
		// The bound check matters because ViewFlipper.showNext wraps from the last page back to
		// the first.
		if (mFlipper.getDisplayedChild() < mFlipper.getChildCount() - 1) {
			mFlipper.setInAnimation(this, R.anim.left_in);
			mFlipper.setOutAnimation(this, R.anim.left_out);
			mFlipper.showNext();
			showPoints();
		}
	}

	/** Turns back one page; the first page stays. */
	void showPreviousPage() {
		if (mFlipper.getDisplayedChild() > 0) {
			mFlipper.setInAnimation(this, R.anim.right_in);
			mFlipper.setOutAnimation(this, R.anim.right_out);
			mFlipper.showPrevious();
			showPoints();
		}
	}

	private void showPoints() {
		for (int i = 0; i < mPoints.length; i++) {
			// Assumes the flipper holds as many pages as there are dots.
			mPoints[i].setImageResource(i == mFlipper.getDisplayedChild()
					? R.drawable.ss_point1 : R.drawable.ss_point2);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leadingpade_btn_register) {
			// The login screen lies underneath; closing the guide shows it again.
			finish();
		}
	}

	/**
	 * The guide takes no data events.
	 */
	@Override
	public void handleDataEvent(Object sender, int what, Object obj) {
	}

	@Override
	public void registerListener() {
	}

	@Override
	public void unregisterListener() {
	}
}
