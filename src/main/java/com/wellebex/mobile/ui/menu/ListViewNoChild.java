/*
 * Shows the caller's list of function stores through its own adapter and writes the list to a
 * private file after every change it makes. Adding skips duplicate menuids, and deleting removes
 * every entry with the given id. While a DropListener is set, dispatchTouchEvent turns a press on
 * one row and a release on another into a drop, cancels the gesture for the rows and saves the new
 * order. save writes each store as a menu element with escaped attributes.
 */
package com.wellebex.mobile.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.SelectFunctionStore;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The user's own functions in the left menu (leftbottom in R.layout.leftmenu). It shows the
 * caller's list itself, which HSMLPanel reorders and marks for deletion before it notifies
 * showAdapter. A row runs its function like the other menu rows; in edit mode (del set) it shows a
 * delete mark, and with a DropListener set a press on one row released on another moves it there.
 * Every change is written to the private file funcList.hsml as {@code <menu>} elements, which
 * HSMLPanel.createMenu reads back on the next start.
 */
public class ListViewNoChild extends ListView {

	/** Moves the entry at from to to (an index in the list after the removal). */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Created by bindElement and null before it; HSMLPanel notifies it after editing the list
	 * directly.
	 */
	public BaseAdapter showAdapter;
	/**
	 * The caller's list itself, not a copy, so the adapter, the click handler and save all read
	 * its state at the moment they run.
	 */
	private ArrayList<SelectFunctionStore> selected;
	private DropListener dropListener;
	/**
	 * The row of the last press while dragging is on, or INVALID_POSITION when no press is
	 * pending.
	 */
	private int dragFrom = INVALID_POSITION;

	public ListViewNoChild(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectFunctionStore store = selected.get(position);
				// Rows marked for deletion do not run their function; only their delete mark
				// reacts.
				if (!store.del) {
					// true because this list sits in the left menu.
					ListViewOneStep.runMenuScript(true, store.onclick);
				}
			}
		});
	}

	public void bindElement(ArrayList<SelectFunctionStore> selected) {
		this.selected = selected;
		showAdapter = new BaseAdapter() {
			public int getCount() {
				return ListViewNoChild.this.selected.size();
			}

			public Object getItem(int position) {
				return ListViewNoChild.this.selected.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				final SelectFunctionStore store = ListViewNoChild.this.selected.get(position);
				// A new row is built on every call; convertView is not reused.
				LinearLayout row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.addView(ListViewOneStep.menuRow(row, store.icon, store.value, false),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				if (store.del) {
					ImageView delete = new ImageView(parent.getContext());
					delete.setImageResource(R.drawable.remove);
					delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							delSelected(store.menuid);
						}
					});
					row.addView(delete);
				}
				return row;
			}
		};
		setAdapter(showAdapter);
	}

	/** null turns dragging off. */
	public void setDropListener(DropListener listener) {
		dropListener = listener;
		dragFrom = INVALID_POSITION;
	}

	/** Adds a function unless one with its menuid is already there. */
	public void addSelected(SelectFunctionStore store) {
		// A null menuid never matches an existing entry, so stores without an id may be added more
		// than once.
		for (SelectFunctionStore old : selected) {
			if (old.menuid != null && old.menuid.equals(store.menuid)) {
				return;
			}
		}
		selected.add(store);
		changed();
	}

	public void delSelected(String menuId) {
		for (Iterator<SelectFunctionStore> it = selected.iterator(); it.hasNext();) {
			// Every entry with the id is removed, not just the first.
			if (it.next().menuid.equals(menuId)) {
				it.remove();
			}
		}
		changed();
	}

	private void changed() {
		// The file is written before the list is redrawn, on the thread that made the change.
		save();
		showAdapter.notifyDataSetChanged();
	}

	/**
	 * While a DropListener is set, a press and a release on two different rows is a drop, taken
	 * before the rows or the list see it; the rest of the gesture is cancelled for them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dropListener != null) {
			// pointToPosition gives INVALID_POSITION for a point outside every row, and such a
			// point never counts as a drop.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				dragFrom = position;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && dragFrom != INVALID_POSITION
					&& position != INVALID_POSITION && position != dragFrom) {
				int from = dragFrom;
				dragFrom = INVALID_POSITION;
				// A copy of the up event marked CANCEL goes to the list and rows, so the pressed
				// row does not register a click and the list stops tracking the gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// The listener reorders the list and save then writes the new order; no notify
				// happens here, so the view changes only if the listener refreshes it.
				dropListener.drop(from, position);
				save();
				return true;
			}
		}
		// Every other event, and every event while no listener is set, is handled as usual; a
		// press still goes on to the rows after being recorded.
		return super.dispatchTouchEvent(ev);
	}

	/** Writes the list as HSML menu elements, attribute values escaped for the parser. */
	private void save() {
		// Example: a store with id f1, value A&B and null icon and onclick gives <menu id="f1"
		// value="A&amp;B"></menu>.
		StringBuilder hsml = new StringBuilder("<hsml>\n");
		for (SelectFunctionStore store : selected) {
			hsml.append("<menu");
			attribute(hsml, "id", store.menuid);
			attribute(hsml, "icon", store.icon);
			attribute(hsml, "value", store.value);
			attribute(hsml, "onclick", store.onclick);
			hsml.append("></menu>\n");
		}
		hsml.append("</hsml>\n");
		try {
			// Each save replaces the whole private file with the current list.
			FileOutputStream out = getContext().openFileOutput(ActivityStore.funcList, Context.MODE_PRIVATE);
			try {
				out.write(hsml.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write is only printed; the list in memory is unchanged and the next change
			// writes it again.
			e.printStackTrace();
		}
	}

	private static void attribute(StringBuilder hsml, String name, String value) {
		if (value != null) {
			// & is replaced first, so the & that starts the later entities is not escaped a second
			// time.
			hsml.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;")).append('"');
		}
	}
}
