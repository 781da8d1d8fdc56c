/*
 * Adds nothing to Slider2: value, range, step, onchange and clear all come from the superclass,
 * and UIConfig maps the slider tag to this class.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.os.Handler;

/**
 * The view of {@code <slider>}: the seek bar of Slider2 (minvalue, maxvalue, step, value,
 * onchange), under the class name the form scripts cast to. Its clear() puts the value attribute
 * back to minvalue and the bar to its start, which is what reset needs.
 */
public class Slider extends Slider2 {

	public Slider(Context context, Handler handler) {
		super(context, handler);
	}
}
