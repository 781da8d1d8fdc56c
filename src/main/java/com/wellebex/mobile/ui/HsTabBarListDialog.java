/*
 * Shows a checkable list of every childless element with a menuid from a functions document and
 * toggles each one as a favourite of the tab bar. The adapter reads staticIds and selected on
 * every redraw, so it keeps no marks of its own. A row click asks the tab bar to add or delete,
 * and the tab bar's later reset call swaps in its new lists. Rows with a fixed id are disabled, so
 * clicks on them never reach the item listener.
 */
package com.wellebex.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.wellebex.mobile.dom.Document;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.tool.DeskListStore;

import java.util.ArrayList;

/**
 * The list behind the tab bar's "add" slot: every function of the all-functions document (an
 * element with a menuid and no children, as the tab bar keeps them) with a check mark when it is
 * a favourite. Checking adds it through HsTabBar.dialogAddSelection and unchecking removes it
 * through dialogDelete; both save and rebuild the tab bar's popup, which hands the lists back
 * through reset. Fixed (static) favourites are shown checked and cannot be changed.
 */
public class HsTabBarListDialog extends Dialog {

	private final HsTabBar tabBar;
	private final ArrayList<Element> functions = new ArrayList<Element>();
	/**
	 * Menuids of fixed favourites; reset replaces the list rather than changing it.
	 */
	private ArrayList<String> staticIds;
	/**
	 * The current favourites, matched by id in isSelected.
	 */
	private ArrayList<DeskListStore> selected;
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return functions.size();
		}

		public Object getItem(int position) {
			return functions.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// ListView delivers no clicks for disabled rows, which keeps fixed favourites from
			// being toggled.
			return !staticIds.contains(functions.get(position).getAttribute("menuid"));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, so its text, check and enabled state must all be
			// set again on every call.
			CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_multiple_choice,
							parent, false));
			Element function = functions.get(position);
			String id = function.getAttribute("menuid");
			row.setText(function.getAttribute("value"));
			// A fixed id shows checked even when it is not in the selected list.
			row.setChecked(staticIds.contains(id) || isSelected(id));
			row.setEnabled(isEnabled(position));
			return row;
		}
	};

	/**
	 * @param allFunctions the tab bar's all-functions document; null (it failed to load) gives an
	 *            empty list
	 */
	public HsTabBarListDialog(Context context, HsTabBar tabBar, ArrayList<String> staticFunctionIds,
			ArrayList<DeskListStore> selectFunction, Document allFunctions) {
		super(context);
		this.tabBar = tabBar;
		this.staticIds = staticFunctionIds;
		this.selected = selectFunction;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (allFunctions != null) {
			for (Node node : ((StyledDocument) allFunctions).getAllNodes()) {
				// Only childless elements count, so a group element with children is never listed;
				// the menuid must also be non-empty.
				if (node.nodeType == 1 && node.getChildNodes().size() == 0) {
					String id = ((Element) node).getAttribute("menuid");
					if (id != null && id.length() > 0) {
						functions.add((Element) node);
					}
				}
			}
		}
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Element function = functions.get(position);
				String menuid = function.getAttribute("menuid");
				// The choice is made from the list as it stands now: a selected id is deleted, and
				// any other id is added with its img, value and onclick copied into a
				// DeskListStore.
				if (isSelected(menuid)) {
					HsTabBarListDialog.this.tabBar.dialogDelete(menuid);
				} else {
					HsTabBarListDialog.this.tabBar.dialogAddSelection(new DeskListStore(menuid,
							function.getAttribute("img"), function.getAttribute("value"),
							function.getAttribute("onclick")));
				}
				// Redraws the marks at once; if reset has already swapped the lists the new marks
				// show, and otherwise the next reset refreshes them again.
				adapter.notifyDataSetChanged();
			}
		});
		setContentView(list);
		setCanceledOnTouchOutside(true);
	}

	/** Takes the tab bar's current lists after it changed them and refreshes the marks. */
	public void reset(ArrayList<String> staticFunctionIds, ArrayList<DeskListStore> selectFunction) {
		this.staticIds = staticFunctionIds;
		this.selected = selectFunction;
		adapter.notifyDataSetChanged();
	}

	private boolean isSelected(String id) {
		// A linear scan by id; every id comes from a collected function, whose menuid was checked
		// non-empty, so equals is called on a real string.
		for (DeskListStore store : selected) {
			if (id.equals(store.getId())) {
				return true;
			}
		}
		return false;
	}
}
