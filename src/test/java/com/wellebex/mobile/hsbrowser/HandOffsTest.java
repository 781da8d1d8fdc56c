/*
 * Runs page scripts that pass work to the device, such as dialing, mail, links, maps, speech,
 * vibration, pop menus and sliding a view, and checks which intent, dialog, toast or view change
 * follows. setUp launches a small page with fields f and g, hidden p and button m before every
 * test. Each test then calls run to execute a script on that page and waits for the result on the
 * main looper. tearDown stops the server and clears the recognizer property so no later test
 * receives that text.
 */
package com.wellebex.mobile.hsbrowser;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.activity;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.find;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.latestMessage;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.started;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.tap;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.url;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.view.View;

import com.iflytek.ui.RecognizerDialog;
import com.wellebex.mobile.calendar.ManageFinancesActivity;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Page scripts that hand a job to the device (phone, mail, browser, maps, speech, menus). */
@RunWith(RobolectricTestRunner.class)
public class HandOffsTest {

	@Before
	public void setUp() throws Exception {
		// The sheet is needed twice: the page only replaces the splash once its sheet has loaded,
		// and the fixed sizes give the views a size, which find and tap rely on.
		launch(site("handoffstest/page.hsml", "<hsml><style src=\"page.css\"/><body>"
				+ "<input id=\"f\" value=\"ab\"/><input id=\"g\"/><hidden id=\"p\"/>"
				+ "<button id=\"m\" value=\"Move\"/></body></hsml>",
				"handoffstest/page.css", "input, button { width: 100px; height: 40px; }"),
				"handoffstest/page.hsml");
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
		// This is cleared here, not inside the test, so it is removed even when an assertion
		// fails.
		System.clearProperty(RecognizerDialog.TEXT_PROPERTY);
	}

	/** recognize appends what was said to each field; voice posts it to the voice page. */
	@Test
	public void speechFillsTheFieldsAndIsPostedToTheVoicePage() {
		// This property supplies the text the recognizer dialog returns during this test.
		System.setProperty(RecognizerDialog.TEXT_PROPERTY, "hello");
		run("recognize('f','g')");
		waitFor(() -> "hello".equals(value("g")));
		// The text is appended to each field's value: f held "ab" and becomes "abhello", while the
		// empty g becomes "hello".
		assertEquals("abhello", value("f"));

		// The configured voice page is on the server's fixed port; the page server echoes a post.
		ActivityStore.voiceurl = url("handoffstest/submit.hsml");
		run("voice('self')");
		// The echoed page shows the posted field as key=value, so finding "voiceKey=hello" proves
		// the recognized text was sent.
		waitFor(() -> find(Base.panel, "voiceKey=hello") != null);
	}

	@Test
	public void handOffsStartTheirIntents() {
		run("tel('10086')");
		waitFor(() -> latestMessage() != null);
		// The confirmation message is the telmess string, a newline, and then the number.
		assertEquals(activity.getString(R.string.telmess) + "\n10086", latestMessage());
		// Only the positive button starts the dial intent, so it is clicked before started() is
		// called.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		Intent i = started();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:10086", i.getDataString());

		run("mail('a@b.cn','hi')");
		// The started intent carries the send intent in its EXTRA_INTENT extra, so the mail fields
		// are read from that inner intent.
		i = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertArrayEquals(new String[] { "a@b.cn" }, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));

		run("url('https://www.example.com/a')");
		assertEquals("https://www.example.com/a", started().getDataString());
		// A first argument of the form package;class sends the address to that class's component
		// instead of a plain view intent.
		run("url('com.example;com.example.Main','https://www.example.com/a')");
		assertEquals("com.example.Main", started().getComponent().getClassName());

		// Without a maps app scanpath says so; with one it shows the route.
		run("scanpath('39.9','116.4','31.2','121.5')");
		waitFor(() -> activity.getString(R.string.unsupportgpspad).equals(
				ShadowToast.getTextOfLatestToast()));
		// Installing a package under this name in Robolectric's package manager is enough for
		// scanpath to find a maps app the second time.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(activity.getPackageManager()).installPackage(maps);
		run("scanpath('39.9','116.4','31.2','121.5')");
		// The two coordinate pairs become saddr=39.9,116.4 and daddr=31.2,121.5 in the route
		// address.
		assertEquals("http://ditu.google.cn/maps?f=d&source=s_d&saddr=39.9,116.4&daddr=31.2,121.5&hl=zh",
				started().getDataString());

		run("gotoFinancialCal()");
		// gotoFinancialCal starts the app's own ManageFinancesActivity by its class.
		assertEquals(ManageFinancesActivity.class.getName(), started().getComponent().getClassName());

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		run("vibration()");
		waitFor(() -> shadowOf(vibrator).isVibrating());
		// The vibration script asks the vibrator for 1000 ms.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
	}

	/** showPopMenu lists its names; a tap runs the script of that name and closes the menu. */
	@Test
	public void popMenuRunsTheScriptOfTheTappedItem() {
		// The arguments are the title, the item count '2', the two names, and then one script per
		// name in the same order.
		run("showPopMenu('Pick','2','One','Two',setValue('p','1'),setValue('p','2'))");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu's items live in the dialog's own window, so they are searched from its decor
		// view and not from the panel.
		View items = menu.getWindow().getDecorView();
		waitFor(() -> find(items, "Pick") != null && find(items, "Two") != null);
		tap(find(items, "Two"));
		waitFor(() -> "2".equals(value("p")));
		// The tap also closes the menu.
		assertFalse(menu.isShowing());
	}

	/** moveView slides the view by the distance under a cover that a tap slides it back from. */
	@Test
	public void moveViewSlidesTheViewAndTheCoverSlidesItBack() {
		View button = find(Base.panel, "Move");
		// The top edge is read before the move so that both the slide and the slide back can be
		// measured against it.
		int top = button.getTop();
		run("moveView('m','100')");
		// moveView's second argument is in pixels: '100' moves the top edge from top to top + 100.
		waitFor(() -> button.getTop() == top + 100);
		View cover = Base.rendererContext.rootPanel.contentView.getOverlayView();
		cover.performClick();
		// A click on the cover moves the view back to its old top and removes the cover from the
		// view tree.
		waitFor(() -> button.getTop() == top && cover.getParent() == null);
	}
}
