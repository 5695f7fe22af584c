package com.garlero.ssound.activitys;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garlero.ssound.R;
import com.garlero.ssound.view.NavigationBar;
import com.garlero.ssound.view.SkinView;

/**
 * The main screen opened after sign-in: the navigation bar at the bottom and, above it, the
 * resident tab the bar selects (contacts, call log, chat, settings), each an embedded child
 * activity, so that the tabs reach this screen through getParent().
 */
public class SsoundActivity extends ActivityGroup implements
		NavigationBar.NavigationBarClickListener {

	/** In the order of the navigation bar's indexes. */
	private static final Class<?>[] TABS = { SsContactActivity.class,
			FrsCallLogActivity.class, SessionListActivity.class,
			SettingActivity.class };

	private FrameLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContainer = (FrameLayout) findViewById(R.id.container);
		NavigationBar navigationBar = new NavigationBar(this);
		navigationBar.setOnNavigationBarClickLinstener(this);
		((LinearLayout) findViewById(R.id.ll_navigation_bar_layout)).addView(
				navigationBar.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		SkinView skinView = (SkinView) findViewById(R.id.mySkinView);
		skinView.setActivity(this);
		skinView.initSkins();
		// The first tab, contacts, is shown at start.
		showTab(0);
	}

	@Override
	public void onNavigationBarClickListener(int currentIndex) {
		// The index must be 0 to 3, matching TABS; anything else throws
		// ArrayIndexOutOfBoundsException.
		showTab(currentIndex);
	}

	/** Shows the tab, starting its activity the first time and resuming it afterwards. */
	private void showTab(int index) {
		// The same id plus REORDER_TO_FRONT makes the LocalActivityManager bring back the running
		// tab activity instead of creating a new one.
		Intent intent = new Intent(this, TABS[index])
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		View view = getLocalActivityManager()
				.startActivity(TABS[index].getName(), intent).getDecorView();
		// Only the selected tab's window is in the container; the other tabs keep running outside
		// it.
		mContainer.removeAllViews();
		mContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys that no view of the tab took still belong to the tab: Back in a resident tab sends
		// the app to the background instead of closing the main screen.
		Activity tab = getLocalActivityManager().getCurrentActivity();
		if (tab != null && tab.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This window shows the menu, and it is the current tab's.
		menu.clear();
		Activity tab = getLocalActivityManager().getCurrentActivity();
		// Returns false when there is no tab or the tab adds no items, so no empty menu opens.
		return tab != null && tab.onCreateOptionsMenu(menu) && menu.size() > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity tab = getLocalActivityManager().getCurrentActivity();
		// Menu items are handled only by the current tab.
		return tab != null && tab.onOptionsItemSelected(item);
	}
}
