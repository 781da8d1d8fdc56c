/*
 * Turns a UButton into a single-choice picker over the element's option children. applyStyle and
 * changed both show the label that matches the value attribute through displayText. A tap, unless
 * disabled, opens the dialog built by choose, and the pick goes through changed, which stores the
 * value, updates the text and runs onchange. The static helpers that read options, values and
 * labels are shared with Segment, so both views treat options the same way.
 */
package com.wellebex.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;

import java.util.ArrayList;

/**
 * The view of {@code <select>}: a button showing the label of the chosen {@code <option>} child;
 * a tap lists the options and the choice becomes the element's value attribute, which submit
 * sends. An option's value is its value attribute, and its label is its text (or its value).
 * HSMLPanel leaves the option elements to this view.
 */
public class Select extends UButton {

	/**
	 * Kept here because clear posts its text change to it.
	 */
	private final Handler handler;

	public Select(Context context, Handler handler) {
		super(context, handler);
		this.handler = handler;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled select, as UButton's isDisabled reports it, opens no list.
				if (element != null && !isDisabled()) {
					choose();
				}
			}
		});
	}

	/**
	 * UButton shows the value attribute as text; here it is replaced by the matching label.
	 */
	@Override
	public void applyStyle() {
		super.applyStyle();
		if (element != null) {
			// Runs after UButton so the label replaces the raw value; an empty or unmatched value
			// shows empty text.
			setText(displayText());
		}
	}

	/**
	 * Empties the value at once and the shown label on the handler's thread (reset runs on the
	 * script thread and calls no updateView after this).
	 */
	public void clear() {
		if (element != null) {
			element.setAttribute("value", "");
		}
		handler.post(new Runnable() {
			public void run() {
				setText("");
			}
		});
	}

	/** The option elements among the element's children, in document order. */
	protected static ArrayList<Element> options(Element element) {
		ArrayList<Element> options = new ArrayList<Element>();
		for (Node node : element.getChildNodes()) {
			// Only direct children named option count; deeper elements and other tags are ignored.
			if (node.nodeType == 1 && "option".equals(node.nodeName)) {
				options.add((Element) node);
			}
		}
		return options;
	}

	protected static String optionValue(Element option) {
		String value = option.getAttribute("value");
		// With no value attribute the label stands in, so an option with text "Cash" and no value
		// submits "Cash".
		return value != null ? value : label(option);
	}

	protected static String label(Element option) {
		StringBuilder text = new StringBuilder();
		for (Node node : option.getChildNodes()) {
			// The values of all non-element children are joined, so text split around inline tags
			// is still collected, while those tags' own text is left out.
			if (node.nodeType != 1 && node.nodeValue != null) {
				text.append(node.nodeValue);
			}
		}
		String label = text.toString().trim();
		// An option with no text and value "A" is labelled "A"; with neither, the label is empty.
		if (label.length() == 0 && option.getAttribute("value") != null) {
			label = option.getAttribute("value");
		}
		return label;
	}

	protected static String[] labels(ArrayList<Element> options) {
		String[] labels = new String[options.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = label(options.get(i));
		}
		return labels;
	}

	/** The label of the option whose value equals the value attribute, or "". */
	protected String displayText() {
		String value = element.getAttribute("value");
		if (value != null && value.length() > 0) {
			for (Element option : options(element)) {
				if (value.equals(optionValue(option))) {
					return label(option);
				}
			}
		}
		return "";
	}

	/** Lists the options with the current one marked; a tap picks one and closes the list. */
	protected void choose() {
		final ArrayList<Element> options = options(element);
		int checked = -1;
		String value = element.getAttribute("value");
		for (int i = 0; i < options.size(); i++) {
			// The loop does not break, so the last option with a matching value is marked; -1
			// leaves none marked.
			if (optionValue(options.get(i)).equals(value)) {
				checked = i;
			}
		}
		// The tip attribute becomes the dialog title.
		new AlertDialog.Builder(getContext()).setTitle(element.getAttribute("tip"))
				.setSingleChoiceItems(labels(options), checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The captured list is the one built when the dialog opened, so the index
						// picks from it even if the children change later.
						changed(optionValue(options.get(which)));
					}
				}).show();
	}

	/** Stores a new value, shows it and runs the element's onchange script. */
	protected void changed(String value) {
		element.setAttribute("value", value);
		setText(displayText());
		onchange(element);
	}

	/** Runs the element's onchange script, if it has one. */
	static void onchange(Element element) {
		String onchange = element.getAttribute("onchange");
		if (onchange != null && onchange.length() > 0) {
			// The script runs with the element itself as its context.
			element.ownerDocument.scriptExecutor.execute(element, onchange);
		}
	}
}
