/*
 * Builds the left menu with FormWidgetsTest's root panel, adds four picked functions to its bottom
 * list, drags the first row onto the third in edit mode, and checks the order both in this panel
 * and in a new panel that reads the saved list. funcList.hsml is deleted first so no earlier run
 * leaves saved functions. touch sends single down and up events at a row's vertical middle, and
 * ids joins the panel's selected function ids.
 */
package com.wellebex.mobile.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.SelectFunctionStore;
import com.wellebex.mobile.ui.menu.ListViewNoChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The left menu HSMLPanel builds (R.layout.leftmenu): the user's functions, picked as the
 * function list dialog picks them, reordered by a drag in edit mode and read back from
 * funcList.hsml by the next panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MenuListTest {

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static float middle(View row) {
		return (row.getTop() + row.getBottom()) / 2f;
	}

	@Test
	public void selectedFunctionsAreReorderedByDropAndKept() throws Exception {
		HSMLPanel panel = FormWidgetsTest.rootPanel();
		Context context = panel.getContext();
		context.deleteFile("funcList.hsml");
		StyledDocument menu = FormWidgetsTest.parse("<hsml><menu id=\"home\" value=\"Home\" onclick=\"goto('i.hsml')\"/></hsml>");
		panel.createMenu(menu, 0);
		ListViewNoChild mine = (ListViewNoChild) panel.leftMenu.findViewById(R.id.leftbottom);
		// The onclick holds quotes and an ampersand, and C's label holds angle brackets, so they
		// must survive the write to funcList.hsml and the read back.
		mine.addSelected(new SelectFunctionStore("a", "foot_i.png", "A", "goto('a.hsml?x=1&y=\"2\"')"));
		mine.addSelected(new SelectFunctionStore("b", null, "B", "goto('b.hsml')"));
		mine.addSelected(new SelectFunctionStore("c", null, "C <new>", "goto('c.hsml')"));
		// A second function with id a is not kept: ids gives three entries, and the icon and
		// onclick read back are those of the first a.
		mine.addSelected(new SelectFunctionStore("a", null, "again", null));
		panel.addView(panel.leftMenu, 0);
		FormWidgetsTest.idle();

		// change switches the list into edit mode, where a drag reorders rows.
		panel.change.performClick();
		FormWidgetsTest.idle();
		touch(mine, MotionEvent.ACTION_DOWN, middle(mine.getChildAt(0)));
		// Dropping row 0 on row 2 moves a from first to last: a b c becomes b c a.
		touch(mine, MotionEvent.ACTION_UP, middle(mine.getChildAt(2)));
		assertEquals("b c a", ids(panel));

		// A new panel in the same context reads funcList.hsml, so the same order proves the
		// reorder was written.
		HSMLPanel next = new HSMLPanel(context, new Handler(Looper.getMainLooper()));
		next.createMenu(menu, 0);
		assertEquals("b c a", ids(next));
		assertEquals("C <new>", next.selectedFunctions.get(1).value);
		assertEquals("goto('a.hsml?x=1&y=\"2\"')", next.selectedFunctions.get(2).onclick);
		assertEquals("foot_i.png", next.selectedFunctions.get(2).icon);
	}

	private static String ids(HSMLPanel panel) {
		StringBuilder ids = new StringBuilder();
		for (SelectFunctionStore store : panel.selectedFunctions) {
			ids.append(ids.length() > 0 ? " " : "").append(store.menuid);
		}
		return ids.toString();
	}
}
