package com.garlero.ssound.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garlero.ssound.R;
import com.garlero.ssound.data.PreferencesConfig;

/**
 * Skin switcher placed in the layouts: paints the window of its activity with the skin chosen in
 * the "main_background" preference, and steps that choice forwards or backwards.
 */
public class SkinView extends View {

	private static final int[] SKINS = { R.color.main_bg, R.drawable.water_bg };

	private Activity mActivity;

	public SkinView(Context context) {
		super(context);
	}

	public SkinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/** Applies the stored skin to the activity set last. */
	public void initSkins() {
		if (mActivity != null) {
			// Only after setActivity; before that the stored choice changes but nothing is
			// painted.
			mActivity.getWindow().setBackgroundDrawableResource(SKINS[getSkin()]);
		}
	}

	/** Next skin. */
	public void toggleSkins() {
		setSkin(getSkin() + 1);
	}

	/** Previous skin. */
	public void toggleSkinsSecond() {
		// Adding length - 1 steps back without a negative remainder. With two skins, from 0 this
		// stores (0 + 1) % 2 = 1.
		setSkin(getSkin() + SKINS.length - 1);
	}

	private int getSkin() {
		// The modulo maps a stored non-negative value onto SKINS.
		return PreferencesConfig.getInt(PreferencesConfig.CONFIG_MAIN_BACKGROUND, 0) % SKINS.length;
	}

	private void setSkin(int skin) {
		PreferencesConfig.putInt(PreferencesConfig.CONFIG_MAIN_BACKGROUND, skin % SKINS.length);
		initSkins();
	}
}
