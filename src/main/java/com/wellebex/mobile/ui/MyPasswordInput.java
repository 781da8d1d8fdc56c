/*
 * Makes an Input mask its text by forcing the password input type after every style pass.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;

/**
 * The view of {@code <input type="password">}: an Input whose text is masked. Submit reads the
 * typed text straight from this EditText, encrypts it with the class named by the loginpwdrsa
 * setting (using the element's modulus and exponent attributes when both are set) and then with
 * 3DES, so the field itself keeps the plain text only on screen. check() and clear() are Input's.
 */
public class MyPasswordInput extends Input {

	public MyPasswordInput(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Input sets a text type from the type attribute on every pass, so the masking is put back
	 * after it.
	 */
	@Override
	public void applyStyle() {
		super.applyStyle();
		if (element != null) {
			// The text class is combined with the password variation, because the variation alone
			// is not a complete input type.
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
