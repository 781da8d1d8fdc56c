/*
 * An EditText limited to digits and a decimal point. Its text watcher copies every edit into the
 * bound amount element's value attribute, and bindElement copies the attribute back into the text.
 * applyStyle reads font, colour, alignment, backgrounds and border from the element's render
 * state, and onDraw paints them around the text. check validates the number against the limits
 * stored on the owning Amount. clear may run off the UI thread, so it empties the attribute at
 * once and posts the text change through the handler.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.tool.CommTool;
import com.wellebex.mobile.ui.plus.WellebexInfoDialog;

/**
 * The number field inside an Amount: digits and a decimal point, styled and painted from the
 * amount element. It keeps the element's value attribute equal to its text. The element stays
 * bound to the Amount, never to this field.
 */
public class UNumber extends EditText {
	/**
	 * The Amount whose min, max, minequ, maxequ, minstr and maxStr check() reads; -1 in min or max
	 * means that side has no limit.
	 */
	private final Amount owner;
	private final Handler handler;
	/**
	 * The amount element, or null before bindElement; while it is null the watcher, focus handling
	 * and applyStyle do nothing.
	 */
	private Element element;
	private Background background = null;
	private Background9 background9 = null;
	private Border border = null;
	private float[][] bRadiuss = null;

	public UNumber(Context context, Amount owner, Handler handler) {
		super(context);
		this.owner = owner;
		this.handler = handler;
		setBackgroundColor(Color.TRANSPARENT);
		setSingleLine();
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every change, typed or from setText, is written to the value attribute once an element
		// is bound, so the attribute matches the text shown.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (element != null) {
					element.setAttribute("value", s.toString());
				}
			}
		});
	}

	/** Takes the element's value, tip (as hint) and disable attributes; no view binding. */
	public void bindElement(Element element) {
		// Set before setText, so the watcher already writes the bound value back to the attribute.
		this.element = element;
		String value = element.getAttribute("value");
		if (value != null) {
			setText(value);
		}
		String tip = element.getAttribute("tip");
		if (tip != null) {
			setHint(tip);
		}
		// A missing disable attribute parses as false and leaves the field enabled; only "true",
		// in any case, disables it.
		setEnabled(!Boolean.parseBoolean(element.getAttribute("disable")));
	}

	/**
	 * Font, colour, text alignment, backgrounds and border from a fresh render state of the
	 * element, which the Amount then reads too.
	 */
	public void applyStyle() {
		if (element == null) {
			return;
		}
		// Refreshed first so style changes since the last call are picked up; the state is
		// released at the end of the method.
		element.refreshRenderState();
		RenderState renderState = element.getRenderState();
		Font font = renderState.getFont();
		if (font != null) {
			setTextSize(font.fontSize);
			// Bold is faked on the paint and italic comes from the typeface, so a font style gives
			// one or the other, never both.
			getPaint().setFakeBoldText(font.fontStyle == Font.BOLD);
			setTypeface(Typeface.DEFAULT, font.fontStyle == Font.ITALIC ? Typeface.ITALIC : Typeface.NORMAL);
		}
		HexColor color = renderState.getColor();
		if (color != null) {
			setTextColor(color.getRGB());
		}
		int textAlign = renderState.getTextAlign();
		// textAlign 0, 1 and 2 give left, centre and right, all vertically centred; any other
		// value keeps the current gravity.
		if (textAlign == 0) {
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else if (textAlign == 1) {
			setGravity(Gravity.CENTER);
		} else if (textAlign == 2) {
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		background = renderState.getBackground();
		background9 = renderState.getBackground9();
		border = renderState.getBorder();
		bRadiuss = renderState.getBorderRadius();
		// The border insets become the padding, so the text sits inside the border that onDraw
		// paints.
		Insets b = border.insets;
		setPadding(b.left, b.top, b.right, b.bottom);
		renderState.release();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (element != null) {
			if (focused) {
				element.ownerDocument.setLastFocusElement(element);
				element.onfocus();
			} else {
				element.onblur();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paint order: the nine-patch background, the plain background, the text, then the border
		// on top; the view's own background is transparent from the constructor.
		DrawUtil.drawBackground9(this, background9, canvas, bRadiuss, null);
		DrawUtil.drawBackground(this, background, canvas, bRadiuss, null);
		super.onDraw(canvas);
		DrawUtil.drawBorder(this, border, canvas, bRadiuss, null);
	}

	/**
	 * Checks the value against the amount's limits (min / max, each inclusive or not). A value
	 * that is not a number or is out of range shows the error on this field and fails; an empty
	 * value passes.
	 */
	public boolean check() {
		String text = getText().toString();
		if (text.length() == 0) {
			return true;
		}
		String error = null;
		try {
			double value = Double.parseDouble(text);
			// Example with max 1000: when maxequ is true, 1000.01 fails and 1000 passes; when it
			// is false, 1000 fails as well. The max test runs first, so a value is reported
			// against only one limit.
			if (owner.max != -1 && (owner.maxequ ? value > owner.max : value >= owner.max)) {
				error = CommTool.getText(owner.maxequ ? R.string.inputmaxequ
						: R.string.inputmaxnoequ) + owner.maxStr;
			} else if (owner.min != -1
					&& (owner.minequ ? value < owner.min : value <= owner.min)) {
				// Example with min 10: when minequ is true, 9.99 fails and 10 passes; when it is
				// false, 10 fails too.
				error = (owner.minequ ? "金额不能小于" : "金额必须大于") + owner.minstr;
			}
		} catch (NumberFormatException e) {
			// Text that Double.parseDouble rejects, such as "." alone, fails with a fixed format
			// message.
			error = "金额格式不正确";
		}
		if (error != null) {
			// The message is shown for the amount element, against this field.
			WellebexInfoDialog.showErrorInfo(element, error, this);
			return false;
		}
		return true;
	}

	/** Empties the field; may be called off the UI thread (the reset script). */
	public void clear() {
		if (element != null) {
			// The attribute is cleared at once on the calling thread; the text is a view change,
			// so it goes through the handler.
			element.setAttribute("value", "");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				setText("");
			}
		});
	}
}
