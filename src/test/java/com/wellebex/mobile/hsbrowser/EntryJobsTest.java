/*
 * Exercises screens and menus that pages open beside the page view: the single and multiple
 * contact pickers backed by the Contacts provider under the contacts authority, and the slide-in
 * left menu. Tests either launch a page and follow the intent it starts or build a picker
 * directly, then drive its list and search box. They check the values written back to the page,
 * the done-button count, loading with many rows, a back press while loading, and the menu sliding
 * in and out. tearDown stops the app and resets Contacts.more, which is static and would otherwise
 * carry over.
 */
package com.wellebex.mobile.hsbrowser;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.started;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.mobile.Exfunction.ReadMultipleSMSActivity;
import com.wellebex.mobile.Exfunction.ReadSMSActivity;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.ui.HSMLPanel;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Screens and menus the app opens beside its pages. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

	/** Two contacts with one phone number each, and as many more as more says. */
	public static class Contacts extends ContentProvider {
		/**
		 * Extra contacts beyond the two fixed ones; it is set before the provider is queried.
		 */
		static int more;

		/** Rows that, like a real provider's, cannot be requeried once closed. */
		private static MatrixCursor rows(String... columns) {
			// MatrixCursor.requery is overridden to return false once the cursor is closed, so
			// leaveAndReturn's assertion catches a picker that closed a cursor it still manages.
			return new MatrixCursor(columns) {
				@Override
				public boolean requery() {
					return !isClosed() && super.requery();
				}
			};
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// A path ending in contacts returns the contact list; with more at 3000 the loop adds
			// ids 3 to 3002, for 3002 rows in all.
			if (uri.getPath().endsWith("contacts")) {
				MatrixCursor c = rows("_id", "display_name");
				c.addRow(new Object[] { "1", "Ann" });
				c.addRow(new Object[] { "2", "Bob" });
				for (int i = 3; i < 3 + more; i++) {
					c.addRow(new Object[] { "" + i, "C" + i });
				}
				return c;
			}
			// Any other path is a phone-number query with one data1 row: a selection ending in 1,
			// as for contact 1, gets the first number, and any other the second, which the pick of
			// the second contact expects.
			MatrixCursor c = rows("data1");
			c.addRow(new Object[] { selection.endsWith("1") ? "13800138000" : "13900139000" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
		Contacts.more = 0;
	}

	/**
	 * The user leaves the picker (home key) and comes back to it. A device's activity then
	 * requeries its managed cursors; Robolectric's only lists them, so the test requeries them.
	 */
	private static void leaveAndReturn(ActivityController<? extends Activity> screen) {
		// The lifecycle steps run in the order a device runs them when the user leaves and comes
		// back.
		screen.pause().stop().restart().start().resume();
		for (Cursor c : shadowOf(screen.get()).getManagedCursors()) {
			// Every managed cursor must still requery; false means the picker closed a cursor it
			// still manages.
			assertTrue("requery", c.requery());
		}
	}

	/** readAddr(number, name) lists the contacts, a search narrows them, a pick fills both fields. */
	@Test
	public void readAddrListsContactsSearchNarrowsAndPickFillsNumberAndName() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		launch(site("entryjobstest/contacts.hsml", "<hsml><style src=\"contacts.css\"/><body>"
				+ "<input id=\"num\"/><input id=\"name\"/></body></hsml>",
				"entryjobstest/contacts.css", "input { width: 200px; }"), "entryjobstest/contacts.hsml");
		run("readAddr('num','name')");
		Intent started = started();
		assertEquals(ReadSMSActivity.class.getName(), started.getComponent().getClassName());
		// Building the picker from the started intent hands it the arguments readAddr put in the
		// intent.
		ActivityController<ReadSMSActivity> screen = Robolectric.buildActivity(ReadSMSActivity.class,
				started).setup();
		ReadSMSActivity picker = screen.get();
		ListView list = picker.getListView();
		// Contacts load off the UI thread, so the test waits until the adapter holds both rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		leaveAndReturn(screen);
		((EditText) picker.findViewById(R.id.searchinputsingle)).setText("Bob");
		// The search narrows the list at once, leaving only the second contact.
		assertEquals(1, list.getAdapter().getCount());
		// Measuring and laying out gives the list child views, so getChildAt(0) is not null for
		// performItemClick.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The pick writes the name and number into the page's fields and finishes the picker.
		waitFor(() -> "Bob".equals(value("name")));
		assertEquals("13900139000", value("num"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void multipleContactPickerCountsTheRowsTicked() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ActivityController<ReadMultipleSMSActivity> screen = Robolectric.buildActivity(
				ReadMultipleSMSActivity.class, new Intent().putExtra("spilt", ",")).setup();
		ReadMultipleSMSActivity picker = screen.get();
		ListView list = picker.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		leaveAndReturn(screen);
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		TextView done = picker.findViewById(R.id.contacts_done_button);
		// The list ticks the row before the activity hears of the tap.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Ticking rows 0 and 1 gives a count of 2; tapping row 1 again unticks it, giving 1.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(picker.getString(R.string.done) + "(2)", done.getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(picker.getString(R.string.done) + "(1)", done.getText().toString());
	}

	/** Typing in and clearing the search box while the contacts load leaves them all listed. */
	@Test
	public void searchWhileContactsLoadListsThemAll() {
		// 3000 extra contacts keep loading slow enough for the search box to change while it runs;
		// 2 fixed rows plus 3000 gives 3002.
		Contacts.more = 3000;
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ListActivity one = Robolectric.buildActivity(ReadSMSActivity.class).setup().get();
		ListActivity many = Robolectric.buildActivity(ReadMultipleSMSActivity.class,
				new Intent().putExtra("spilt", ",")).setup().get();
		EditText[] boxes = { one.findViewById(R.id.searchinputsingle),
				many.findViewById(R.id.searchinput) };
		// Both boxes are typed in and cleared on every round, and the main looper is idled, until
		// both adapters exist; an empty search must then leave all 3002 rows listed.
		while (one.getListAdapter() == null || many.getListAdapter() == null) {
			for (EditText box : boxes) {
				box.setText("#");
				box.setText("");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3002, one.getListAdapter().getCount());
		assertEquals(3002, many.getListAdapter().getCount());
	}

	/** A picker the user leaves before it finds no contacts shows no alert for them. */
	@Test
	public void pickerLeftBeforeItFindsNoContactsShowsNoAlert() {
		for (Class<? extends ListActivity> c : Arrays.asList(ReadSMSActivity.class,
				ReadMultipleSMSActivity.class)) {
			// The picker is only created, so its latest dialog is the progress dialog it shows
			// while loading.
			ListActivity picker = Robolectric.buildActivity(c, new Intent().putExtra("spilt", ","))
					.create().get();
			Dialog progress = ShadowDialog.getLatestDialog();
			picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			waitFor(() -> !progress.isShowing());
			// The progress dialog must still be the latest one, so no alert about finding no
			// contacts appeared after leaving; the class name labels which picker failed.
			assertSame(c.getSimpleName(), progress, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void showLeftViewSlidesTheMenuInAndATapSlidesItOut() throws Exception {
		LaunchedApp.serve(new File("stubs/site"), "p2pBank/T_INDEX.hsml");
		String index = LaunchedApp.url("p2pBank/T_INDEX.hsml");
		Robolectric.buildActivity(HSBrowser.class).setup();
		// What Base.init does for frame-scheme=around: the left menu, then the first page.
		Base.rendererContext.menuNavigate(Base.panel, URI.create("file:///leftmenu.hsml"), 0,
				URI.create(index));
		HSMLPanel root = Base.panel;
		waitFor(() -> root.leftMenu != null && root.getDocument() != null);
		((StyledDocument) root.getDocument()).scriptExecutor.execute(
				root.getDocument().documentElement, "showLeftView()");
		// The menu counts as shown once the cover view leftcontroll is in contentView and leftMenu
		// is attached to the root panel.
		waitFor(() -> root.leftcontroll.getParent() == root.contentView);
		assertTrue(root.leftMenu.getParent() == root);
		View cover = root.leftcontroll;
		long t = SystemClock.uptimeMillis();
		// A down and an up at (5, 5) with the same time make a tap on the cover, after which the
		// menu must be detached.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			cover.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		}
		waitFor(() -> root.leftMenu.getParent() == null);
	}
}
