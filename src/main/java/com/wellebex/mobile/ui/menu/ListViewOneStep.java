/*
 * Lists every menu element of a document in one flat list and renders rows through a shared
 * adapter over the protected items list. isTitle decides which rows are disabled titles, and
 * itemClicked decides what a click does; ListViewContainChild overrides both. The static menuRow
 * and runMenuScript are also used by ListViewNoChild. runMenuScript slides the side menu back,
 * then posts the onclick script to the main looper to run later in the open panel's bound
 * document.
 */
package com.wellebex.mobile.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.ui.HSMLPanel;
import com.wellebex.mobile.ui.HsmlBox;

import java.util.ArrayList;

/**
 * The right side menu (righttop in R.layout.rightmenu): every {@code <menu>} element of the menu
 * document in one list, in document order. A menu with menu children is a title row; any other is
 * a row that slides the menu back and then runs its onclick in the page shown, as
 * dongguanrightmenu does. The rows and that click are shared with the left menu's lists.
 */
public class ListViewOneStep extends ListView {

	/**
	 * A main-looper handler for the delayed script run, shared by every list.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** The menu elements shown, one a row. */
	protected final ArrayList<Element> items = new ArrayList<Element>();

	/** true for a list in the left menu, which slides back to the left. */
	protected boolean left;

	protected final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Title rows are disabled, so the list delivers no click for them.
			return !isTitle(items.get(position));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Element item = items.get(position);
			// Each call builds a new row from the element's icon and value attributes.
			return menuRow(parent, item.getAttribute("icon"), item.getAttribute("value"), isTitle(item));
		}
	};

	public ListViewOneStep(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClicked(items.get(position));
			}
		});
	}

	/**
	 * @param left the side of the menu (HSMLPanel builds the right menu with false)
	 */
	public void bindElement(StyledDocument document, boolean left) {
		this.left = left;
		items.clear();
		for (Node node : document.getAllNodes()) {
			// Every menu element in the document, nested ones included, in getAllNodes order.
			if (node.nodeType == 1 && "menu".equals(node.nodeName)) {
				items.add((Element) node);
			}
		}
		setAdapter(adapter);
	}

	protected boolean isTitle(Element item) {
		return hasMenuChild(item);
	}

	protected void itemClicked(Element item) {
		runMenuScript(left, item.getAttribute("onclick"));
	}

	/** Whether node has a menu element among its children. */
	public static boolean hasMenuChild(Node node) {
		for (Node child : node.getChildNodes()) {
			if (child.nodeType == 1 && "menu".equals(child.nodeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A menu row (dongguanlistitem) or title row (dongguantitleitem). The icon file name up to its
	 * first dot names a drawable ("home.png" gives "home"); without one the image stays clear.
	 */
	static View menuRow(ViewGroup parent, String icon, String value, boolean title) {
		Context context = parent.getContext();
		View row = LayoutInflater.from(context).inflate(title ? R.layout.dongguantitleitem : R.layout.dongguanlistitem,
				parent, false);
		((TextView) row.findViewById(R.id.litext)).setText(value != null ? value : "");
		View image = row.findViewById(R.id.liimage);
		// The image view is optional in the row layout; without it the icon is ignored.
		if (image != null) {
			int id = 0;
			// indexOf('.') > 0 needs at least one character before the first dot, so ".png" or a
			// name without a dot gives no image; "a.b.png" looks up "a", and getIdentifier returns
			// 0 for an unknown name.
			if (icon != null && icon.indexOf('.') > 0) {
				id = context.getResources().getIdentifier(icon.substring(0, icon.indexOf('.')), "drawable",
						context.getPackageName());
			}
			if (id != 0) {
				image.setBackgroundResource(id);
			} else {
				image.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return row;
	}

	/**
	 * Slides the menu back, then runs the script 360 ms later (when the slide is done) in the
	 * document of the panel shown. Nothing happens while a slide is still running.
	 */
	static void runMenuScript(boolean left, final String onclick) {
		// While HSMLPanel.execute is false the click is ignored entirely, the slide included.
		if (!HSMLPanel.execute) {
			return;
		}
		if (left) {
			Base.rendererContext.rootPanel.gooutFromLeft();
		} else {
			Base.rendererContext.rootPanel.gooutFromRight();
		}
		// The slide happens even when there is no script or no open panel.
		if (onclick == null || onclick.length() == 0 || Base.rendererContext.openPanel == null) {
			return;
		}
		// The box is captured at click time, and its bound element is read again when the delay
		// ends.
		final HsmlBox hsmlbox = Base.rendererContext.openPanel.contentView;
		if (hsmlbox != null && hsmlbox.getBindedElement() != null) {
			handler.postDelayed(new Runnable() {
				public void run() {
					Element element = hsmlbox.getBindedElement();
					element.ownerDocument.scriptExecutor.execute(element, onclick);
				}
			}, 360);
		}
	}
}
