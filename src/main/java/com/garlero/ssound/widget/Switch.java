package com.garlero.ssound.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two-state switch of the meeting screens: the platform's Switch under the name the layouts
 * and screens use.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor with the XML attributes, so layouts can name this
	 * class directly.
	 */
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
