/*
 * Adds no behaviour of its own; only its type tells submit which encryption setting applies to its
 * text.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.os.Handler;

/**
 * The view of the {@code <password>} tag (the trade password). It behaves as the masked input;
 * submit encrypts its text with the class named by the tradepwdrsa setting instead.
 */
public class Password extends MyPasswordInput {

	public Password(Context context, Handler handler) {
		super(context, handler);
	}
}
