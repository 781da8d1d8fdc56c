/*
 * Limits an Input to numeric entry and adds a range check to the inherited validation.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;

/**
 * The view of {@code <number>}: an Input for a number, which may be bounded by the element's min
 * and max attributes. The getAmount script steps the same value attribute and calls updateView,
 * which shows the new value here.
 */
public class Number extends Input {

	public Number(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void applyStyle() {
		super.applyStyle();
		if (element != null) {
			// The decimal flag allows a fraction such as 2.5; no signed flag is set, so the
			// keyboard offers no minus.
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	/**
	 * Input's rules, then the text must be a number within min and max. Empty text passes.
	 */
	@Override
	public boolean check() {
		if (!super.check()) {
			return false;
		}
		String text = getText().toString();
		if (element == null || text.length() == 0) {
			return true;
		}
		try {
			// With min 1 and max 10, "0.5" fails and "10" passes; text such as "abc", or a min or
			// max that does not parse, throws and fails the check.
			double value = Double.parseDouble(text);
			String min = element.getAttribute("min");
			String max = element.getAttribute("max");
			if (min != null && min.length() > 0 && value < Double.parseDouble(min)) {
				return false;
			}
			if (max != null && max.length() > 0 && value > Double.parseDouble(max)) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
