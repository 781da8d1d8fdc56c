/*
 * Drives the finance-reminders screen against an in-memory calendar provider registered under the
 * calendar authority. The screen's queries, inserts and deletes land in SQLite tables that the
 * test can count afterwards. The first test opens the screen with no calendar rows. The second
 * seeds a calendar with one future and one past event and opens the screen from the intent a page
 * script starts. It then adds a reminder through the add dialog and its date picker, and deletes
 * it through the item's edit dialog, checking the list adapter and the provider's rows after each
 * step.
 */
package com.wellebex.mobile.calendar;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.jfm.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** gotoFinancialCal's reminders screen over the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class FinanceRemindersTest {

	/** The calendar provider's three tables, in memory; the path names the table. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Made in onCreate for each provider instance; SQLiteDatabase.create(null) gives an
		 * in-memory database, so every test that calls setupContentProvider starts from empty
		 * tables.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY)");
			// deleted defaults to 0, so rows inserted without that column, as addEvent's are,
			// still carry 0 in it.
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title,"
					+ " description, dtstart INTEGER, dtend INTEGER, rrule, hasAlarm, eventTimezone,"
					+ " deleted INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method,"
					+ " minutes)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// The table is the URI's last path segment, so a query on the events URI reads the
			// events table; group-by and having are never used and are passed as null.
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the table URI with the new row id appended, e.g. the first row put into
			// events comes back ending in /events/1; db.insert gives -1 on failure, and that is
			// appended as it is.
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(uri.getLastPathSegment(), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(uri.getLastPathSegment(), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * The URIs the test counts rows through; CalendarProvider maps them to the events and
	 * reminders tables by their last segment.
	 */
	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	private static final Uri REMINDERS = Uri.parse("content://com.android.calendar/reminders");

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
		// Cleared after each test so the real-spinner setting made in the second test does not
		// carry over to a later test in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Inserts an event in calendar 1 that starts days whole days from now; days -2 gives now minus
	 * 172800000 ms, which lies in the past.
	 */
	private static void addEvent(ContentResolver cr, String title, int days) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		// 86400000L ms is one day; the long literal makes the product long, since days * 86400000
		// in int arithmetic would overflow past about 24 days.
		v.put("dtstart", System.currentTimeMillis() + days * 86400000L);
		cr.insert(EVENTS, v);
	}

	/**
	 * Counts the rows that match where, with args filling its ? placeholders in order;
	 * try-with-resources closes the cursor even when getCount throws.
	 */
	private static int count(ContentResolver cr, Uri uri, String where, String... args) {
		try (Cursor c = cr.query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	/** On a device with no calendar the screen opens with an empty list. */
	@Test
	public void noCalendarOpensAnEmptyList() {
		// No calendar row is inserted, so the calendars table is empty when the activity queries
		// it.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ManageFinancesActivity screen = Robolectric.buildActivity(ManageFinancesActivity.class)
				.setup().get();
		ListView list = screen.findViewById(R.id.managefinances_content_list);
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * The screen lists the calendar's events (not one that has passed), refuses empty content,
	 * inserts a new reminder with its alarm, and deletes one from its edit dialog.
	 */
	@Test
	public void remindersAreListedAddedAndDeleted() throws Exception {
		// As on a device: a spinner tells its listener of a selection once it has laid out the
		// selected item's view (Robolectric's default calls it at once, with no view).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Robolectric.setupContentProvider(CalendarProvider.class,
				"com.android.calendar");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues calendar = new ContentValues();
		calendar.put("_id", 1);
		// Calendar row 1 is the id that addEvent puts in calendar_id, so both seeded events belong
		// to an existing calendar.
		cr.insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		addEvent(cr, "Pay card", 2);
		// An event two days in the past; the count of 1 asserted below shows the screen leaves it
		// out.
		addEvent(cr, "Old bill", -2);
		launch(site("financereminderstest/cal.hsml", "<hsml><style src=\"cal.css\"/><body>"
				+ "<input id=\"f\"/></body></hsml>", "financereminderstest/cal.css",
				"input { width: 200px; }"), "financereminderstest/cal.hsml");
		// The page script is expected to start ManageFinancesActivity, and started() returns that
		// intent, so the activity is then built from it just as the app would start it.
		run("gotoFinancialCal()");
		Intent started = started();
		assertEquals(ManageFinancesActivity.class.getName(), started.getComponent().getClassName());
		ManageFinancesActivity screen = Robolectric.buildActivity(ManageFinancesActivity.class,
				started).setup().get();
		ListView list = screen.findViewById(R.id.managefinances_content_list);
		assertEquals(1, list.getAdapter().getCount());
		// List items are ContentValues, and the event title is shown under the description key.
		assertEquals("Pay card", ((ContentValues) list.getAdapter().getItem(0)).get("description"));

		screen.findViewById(R.id.managefinances_add_txt).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With the content field left empty, confirming shows the empty-content toast and must
		// insert no event, checked by counting rows whose title is the empty string.
		dialog.findViewById(R.id.managefinances_sure_txt).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(cr, EVENTS, "title=?", ""));

		// Tomorrow, through the date picker, so the start is in the future.
		dialog.findViewById(R.id.managefinances_daychoice_txt).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// mDatePickerDialog is read only after the day-choice click; choosing tomorrow keeps the
		// new reminder's start in the future, so it is not dropped as passed.
		screen.mDatePickerDialog.updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		screen.mDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog hands the date to its listener through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Calendar.MONTH is 0-based, hence the +1; the expected text joins year, month and day
		// with hyphens and no zero padding.
		assertEquals(tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-"
				+ tomorrow.get(Calendar.DAY_OF_MONTH), ((TextView) dialog.findViewById(
						R.id.managefinances_daychoice_txt)).getText().toString());
		((EditText) dialog.findViewById(R.id.managefinances_content_edt)).setText("Repay loan");
		dialog.findViewById(R.id.managefinances_sure_txt).performClick();
		// The new reminder is at index 0, ahead of the event two days out, so the list is ordered
		// by start time.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Repay loan", ((ContentValues) list.getAdapter().getItem(0)).get("description"));
		// The _id read back as a Long is the event id; exactly one reminders row must point at it,
		// which is the alarm the add inserted.
		long id = (Long) ((ContentValues) list.getAdapter().getItem(0)).get("_id");
		assertEquals(1, count(cr, REMINDERS, "event_id=?", String.valueOf(id)));

		// Clicking item 0 opens that event's edit dialog, and its cancel button deletes the event.
		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.managefinances_cancel_txt)
				.performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Pay card", ((ContentValues) list.getAdapter().getItem(0)).get("description"));
		// Both the event row and its reminder row must be gone, not only the list entry.
		assertEquals(0, count(cr, EVENTS, "_id=?", String.valueOf(id)));
		assertEquals(0, count(cr, REMINDERS, "event_id=?", String.valueOf(id)));
	}
}
