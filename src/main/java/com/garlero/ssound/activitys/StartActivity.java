package com.garlero.ssound.activitys;

import android.content.Intent;

import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.observer.ThreadLogic;

/**
 * The launcher's splash (theme Theme.Start). SsoundApplication opens the login screen itself,
 * which closes this screen through finishStartActivity(); when a login is still recorded the
 * application restores it instead (ThreadLogic.WHAT_RESTART), and the outcome of that is handled
 * here.
 */
public class StartActivity extends BaseActivity {

	@Override
	public void handleDataEvent(Object sender, int what, Object obj) {
		// Once the login screen has closed the splash, the login's outcome is the login screen's.
		if (sender != ThreadLogic.getInstance() || isFinishing()) {
			return;
		}
		// A success goes straight to the main screen and drops the splash; a failure opens the
		// login screen, which then closes the splash itself.
		if (what == ThreadLogic.WHAT_XMPP_LOGIN_SUCCESS) {
			startActivity(new Intent(this, SsoundActivity.class));
			finish();
		} else if (what == ThreadLogic.WHAT_XMPP_LOGIN_FAILED) {
			SsoundApplication.getApplication().startLoginActivity();
		}
	}

	@Override
	public void registerListener() {
		ThreadLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		// Pairs with registerListener, so the same instance added there is removed here.
		ThreadLogic.getInstance().removeListener(this);
	}
}
