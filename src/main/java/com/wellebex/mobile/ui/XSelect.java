/*
 * Reuses Select's button and option list but keeps several values in one comma-separated value
 * attribute. checked maps that attribute onto the options in option order. join builds either the
 * values for submit or the labels for the button. choose opens a multi-choice dialog preset from
 * the current value and hands the new value to changed only when OK is pressed.
 */
package com.wellebex.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.jfm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view of {@code <xselect>}: a select of several options at once. The value attribute holds
 * the chosen option values joined by commas, and the button shows their labels the same way.
 */
public class XSelect extends Select {

	public XSelect(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * What submit sends: the values of the chosen options, in option order, joined by commas.
	 * Values in the attribute that no option has are left out.
	 */
	public String getXSelectChars() {
		return join(checked(options(element)), false);
	}

	@Override
	protected String displayText() {
		return join(checked(options(element)), true);
	}

	/** The options whose value is among the comma-separated value attribute. */
	private ArrayList<Element> checked(ArrayList<Element> options) {
		ArrayList<Element> checked = new ArrayList<Element>();
		String value = element.getAttribute("value");
		if (value != null && value.length() > 0) {
			// Example: value "a,c" with options valued a, b and c checks a and c; matching is
			// exact, so " c" with a leading space would match nothing.
			List<String> values = Arrays.asList(value.split(","));
			for (Element option : options) {
				if (values.contains(optionValue(option))) {
					checked.add(option);
				}
			}
		}
		return checked;
	}

	private static String join(ArrayList<Element> options, boolean labels) {
		StringBuilder text = new StringBuilder();
		for (Element option : options) {
			// A comma goes before every entry but the first; no options give the empty string.
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(labels ? label(option) : optionValue(option));
		}
		return text.toString();
	}

	/** Lists the options with check boxes; OK stores the checked ones. */
	@Override
	protected void choose() {
		final ArrayList<Element> options = options(element);
		// The dialog's working copy, preset from the current value; ticks change only this array,
		// so cancelling the dialog leaves the value as it was.
		final boolean[] checked = new boolean[options.size()];
		ArrayList<Element> current = checked(options);
		for (int i = 0; i < checked.length; i++) {
			checked[i] = current.contains(options.get(i));
		}
		new AlertDialog.Builder(getContext()).setTitle(element.getAttribute("tip"))
				.setMultiChoiceItems(labels(options), checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<Element> chosen = new ArrayList<Element>();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								chosen.add(options.get(i));
							}
						}
						// The chosen values, in option order, are handed to changed as one
						// comma-joined string.
						changed(join(chosen, false));
					}
				}).show();
	}
}
