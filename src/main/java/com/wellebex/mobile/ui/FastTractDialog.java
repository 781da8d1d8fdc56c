/*
 * Builds a search dialog over the leaf menu functions of a document. The constructor collects
 * every menu element that has a non-empty onclick and no menu child, then lays out a text field
 * above a list. Each text change runs filter, which rebuilds two parallel lists: shown holds the
 * elements and the adapter holds their value strings, so a list position maps straight to an
 * element. A tap dismisses the dialog and hands the chosen onclick text to the source element's
 * script executor.
 */
package com.wellebex.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellebex.mobile.dom.Document;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.ui.menu.ListViewOneStep;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The function search opened by the featureSearch script: a search field over the functions of
 * the all-functions document (its {@code <menu>} elements that have an onclick and no menu
 * children). The list shows the functions whose value contains the typed text; tapping one closes
 * the dialog and runs its onclick for the element that called featureSearch.
 */
public class FastTractDialog extends Dialog {

	/**
	 * Every collected function, fixed once the constructor ends; filter scans it on each
	 * keystroke.
	 */
	private final ArrayList<Element> functions = new ArrayList<Element>();
	/**
	 * The elements now listed, kept in the same order as the adapter's strings so that one clicked
	 * position indexes both.
	 */
	private final ArrayList<Element> shown = new ArrayList<Element>();
	private final ArrayAdapter<String> adapter;
	/**
	 * The element the chosen script runs against; the function element only supplies the script
	 * text.
	 */
	private final Element source;

	/**
	 * @param document the parsed all-functions document; null (it failed to load) gives an empty
	 *            list
	 * @param source the element whose script called featureSearch
	 */
	public FastTractDialog(Context context, Document document, Element source) {
		super(context);
		this.source = source;
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (document != null) {
			// The cast assumes a StyledDocument; node type 1 is an element node, as in the DOM.
			for (Node node : ((StyledDocument) document).getAllNodes()) {
				if (node.nodeType == 1 && "menu".equals(node.nodeName)
						&& !ListViewOneStep.hasMenuChild(node)) {
					String onclick = ((Element) node).getAttribute("onclick");
					// A function with a missing or empty onclick would do nothing when tapped, so
					// it is not collected.
					if (onclick != null && onclick.length() > 0) {
						functions.add((Element) node);
					}
				}
			}
		}

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		EditText search = new EditText(context);
		search.setSingleLine();
		root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		// Set after setContentView so the dialog spans the screen width and is only as tall as its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Only the finished text matters, so filtering runs after each edit and the other two
			// callbacks stay empty.
			public void afterTextChanged(Editable s) {
				filter(s.toString());
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Element function = shown.get(position);
				// The dialog closes first, and then the script runs with the source element as its
				// context.
				dismiss();
				FastTractDialog.this.source.ownerDocument.scriptExecutor.execute(FastTractDialog.this.source,
						function.getAttribute("onclick"));
			}
		});
		// An empty key is contained in every string, so the first fill lists every function that
		// has a value.
		filter("");
	}

	/** Shows the functions whose value contains the text, ignoring case; all for empty text. */
	private void filter(String text) {
		// The key is trimmed and lowercased with the default locale, the same locale used on each
		// value, so " Tra" matches a value "Transfer".
		String key = text.trim().toLowerCase(Locale.getDefault());
		// Both lists are cleared together so their positions stay aligned.
		shown.clear();
		adapter.clear();
		for (Element function : functions) {
			String value = function.getAttribute("value");
			// Functions without a value attribute never appear, even when the key is empty.
			if (value != null && value.toLowerCase(Locale.getDefault()).contains(key)) {
				shown.add(function);
				adapter.add(value);
			}
		}
	}
}
