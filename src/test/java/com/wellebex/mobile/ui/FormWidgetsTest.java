/*
 * Drives form widgets on a page parsed from inline markup and rendered into a root panel whose
 * renderer context is a Recorder, so a submit or a navigation is captured instead of sent.
 * rootPanel fills Base's static activity and renderer context, parse builds a document against
 * that context, and show runs both in that order, so rootPanel must come before parse. Widget
 * input goes straight through the views, while page scripts run on the document's script executor
 * thread. waitFor therefore polls a condition while idling the main looper, so work posted back
 * from that thread gets delivered. Posted passwords are checked by decrypting them with the
 * network client's device key and the request processor's static keys.
 */
package com.wellebex.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSRendererContext;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.NetClientConfig;
import com.wellebex.mobile.net.RequestProcessor;
import com.wellebex.mobile.parser.DefaultParserHandler;
import com.wellebex.mobile.parser.Parser;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.Encrypt3Des;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Form widgets and the function search on a page rendered by an HSMLPanel in a window, their
 * scripts run by the page's ScriptExecutor thread. The renderer context keeps the form posts and
 * navigations instead of sending them.
 */
@RunWith(RobolectricTestRunner.class)
public class FormWidgetsTest {

	/** A renderer context that records what would go to the server. */
	static class Recorder extends HSRendererContext {
		/**
		 * Written by whichever thread calls submitForm and read by the test thread inside waitFor,
		 * hence volatile; it stays null until a submit arrives, which lets
		 * requiredFieldLeftEmptyIsRefused assert that none happened.
		 */
		volatile HashMap<String, String> submitted;
		/**
		 * Holds the last URL handed to navigate; the element, panel, target, origin and extra
		 * pairs are dropped.
		 */
		volatile URI navigated;

		Recorder(NetClient netClient, HSMLPanel panel, Context context, Handler handler) {
			super(netClient, panel, context, handler);
		}

		@Override
		public void submitForm(Element element, URI url, String method, HashMap<String, String> params,
				boolean close) {
			// Copies the params, so later changes to the caller's map cannot alter what the test
			// reads; url, method and close are ignored and nothing goes out.
			submitted = new HashMap<String, String>(params);
		}

		@Override
		public void navigate(Element element, HSMLPanel panel, URI url, String target, int from,
				NameValuePair... pairs) {
			navigated = url;
		}
	}

	/** The root panel in a shown window, as Base sets it up, with Base's statics pointing at it. */
	static HSMLPanel rootPanel() {
		// Built but not set up, so its lifecycle never runs; it only fills Base's static for code
		// that reads Base.activity.
		Base.activity = Robolectric.buildActivity(HSBrowser.class).get();
		// Passwords go out 3DES-encrypted, as with no RSA class set (an earlier launch sets them).
		ActivityStore.loginPwdrsa = ActivityStore.tradePwdrsa = null;
		// The panel goes into a separate plain Activity that is set up, giving it a window to
		// attach to.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper());
		HSMLPanel panel = new HSMLPanel(host, handler);
		// The Recorder's net client is real, but submitForm and navigate never reach it; decrypt
		// later reads this client's device key.
		Base.rendererContext = new Recorder(new NetClient(host, new NetClientConfig()), panel, host, handler);
		// The open panel is the same panel the context was built with.
		Base.rendererContext.openPanel = panel;
		host.setContentView(panel);
		// Lets the attach and layout work posted by setContentView run before the caller uses the
		// panel.
		idle();
		return panel;
	}

	static StyledDocument parse(String hsml) throws Exception {
		StyledDocument doc = new StyledDocument(Base.rendererContext);
		// Relative addresses in the page, such as the form's save.hsml, are taken against this
		// file URL.
		doc.url = new URI("file:///page.hsml");
		Parser parser = new Parser(hsml);
		parser.whiteignore = true;
		parser.setParserHandler(new DefaultParserHandler(doc));
		parser.parse();
		return doc;
	}

	/** A page rendered into a fresh root panel. */
	static StyledDocument show(String body) throws Exception {
		HSMLPanel panel = rootPanel();
		// The markup is wrapped in hsml and body tags, so callers pass only what goes inside the
		// body.
		StyledDocument doc = parse("<hsml><body>" + body + "</body></hsml>");
		panel.createContentView(doc);
		idle();
		return doc;
	}

	static void idle() {
		// Advances the paused main looper by 50 ms of virtual time and runs whatever falls due,
		// including messages posted from the script thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets the script thread and the main looper run until done holds (at most 5 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of a 20 ms real sleep give the script thread about 5 s of wall time; each
		// round also idles the looper so its posts land.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// The condition is checked once more after the loop, so a timeout fails here instead of
		// letting the test carry on with stale state.
		assertTrue(done.getAsBoolean());
	}

	private static Recorder server() {
		// The cast holds only after rootPanel has installed a Recorder as Base.rendererContext.
		return (Recorder) Base.rendererContext;
	}

	private static View view(StyledDocument doc, String id) {
		return doc.getElementById(id).getView();
	}

	/** Focuses a field and types into it; focusing the next one stores it, as on a phone. */
	private static void type(StyledDocument doc, String id, String text) {
		EditText field = (EditText) view(doc, id);
		// Moving focus off the field typed before is what stores that field's text; the last field
		// typed is stored by the later focus on the select.
		assertTrue(field.requestFocus());
		field.setText(text);
	}

	private static void run(StyledDocument doc, String script) {
		// The script runs with body as its element on the executor's thread, so callers poll for
		// its effects with waitFor.
		doc.scriptExecutor.execute(doc.getFirstElementByTagName("body"), script);
	}

	private static String decrypt(String value) throws Exception {
		// The same device key and the static session and random keys that encrypted the value
		// decrypt it back to the typed text.
		String deviceKey = Base.rendererContext.getNetClient().getProcessor().getDeviceKey();
		return Encrypt3Des.decrypt3DesEncode(value, deviceKey, RequestProcessor.Sessionkey, RequestProcessor.RandomKey);
	}

	@Test
	public void formIsFilledSubmittedAndReset() throws Exception {
		// Fills one of every form widget, submits through the page script, checks each posted
		// value, then resets the form and checks that every widget is emptied.
		final StyledDocument doc = show("<form id=\"f\" action=\"save.hsml\">"
				+ "<password id=\"tp\" name=\"tp\"/><input id=\"lp\" name=\"lp\" type=\"password\"/>"
				+ "<number id=\"n\" name=\"n\" min=\"1\" max=\"9\"/><textarea id=\"ta\" name=\"ta\"/>"
				+ "<select id=\"s\" name=\"s\"><option value=\"a\">A</option><option value=\"b\">B</option></select>"
				+ "<xselect id=\"x\" name=\"x\"><option value=\"1\">one</option><option value=\"2\">two</option>"
				+ "<option value=\"3\">three</option></xselect>"
				+ "<segment id=\"g\" name=\"g\"><option value=\"m\">M</option><option value=\"f\">F</option></segment>"
				+ "<slider id=\"sl\" name=\"sl\" min=\"0\" max=\"100\" step=\"10\" value=\"30\"/>"
				+ "</form>");
		// tp is a password tag and lp an input of type password; both must be posted encrypted.
		type(doc, "tp", "135790");
		type(doc, "lp", "secret");
		type(doc, "n", "5");
		type(doc, "ta", "line 1\nline 2");
		// Focusing the select stores the textarea's text, the last typed field, before the form is
		// read.
		view(doc, "s").requestFocus();
		// Clicking the select opens a list dialog whose item 1 picks B: the label B is shown and
		// the value b is posted.
		view(doc, "s").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// xselect takes several choices: items 0 and 2 are ticked and the positive button confirms
		// them, giving the label one,three and the posted value 1,3.
		view(doc, "x").performClick();
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		choices.getListView().performItemClick(null, 0, 0);
		choices.getListView().performItemClick(null, 2, 2);
		choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((ViewGroup) view(doc, "g")).getChildAt(1).performClick();
		// The segment's options are its child views; the click on the second just above picks
		// value f, and idle lets the picks settle before the labels are read.
		idle();
		assertEquals("B", ((TextView) view(doc, "s")).getText().toString());
		assertEquals("one,three", ((TextView) view(doc, "x")).getText().toString());

		// submit runs on the script thread, so the post is awaited rather than read at once.
		run(doc, "submit('f')");
		waitFor(() -> server().submitted != null);
		HashMap<String, String> posted = server().submitted;
		// Both password fields post ciphertext; only decrypting gives the typed text back.
		assertEquals("135790", decrypt(posted.get("tp")));
		assertEquals("secret", decrypt(posted.get("lp")));
		assertEquals("5", posted.get("n"));
		assertEquals("line 1\nline 2", posted.get("ta"));
		assertEquals("b", posted.get("s"));
		assertEquals("1,3", posted.get("x"));
		assertEquals("f", posted.get("g"));
		// The slider was never moved, so it posts its value attribute of 30.
		assertEquals("30", posted.get("sl"));

		// reset also runs on the script thread; the wait holds until the textarea, select and
		// segment views show it.
		run(doc, "reset('f')");
		waitFor(() -> ((TextView) view(doc, "ta")).length() == 0 && ((TextView) view(doc, "s")).length() == 0
				&& !((ViewGroup) view(doc, "g")).getChildAt(1).isSelected());
		for (String id : new String[] { "tp", "lp", "n" }) {
			assertEquals(0, ((TextView) view(doc, id)).length());
		}
		// An xselect clears both its stored choices and its shown label.
		assertEquals("", ((XSelect) view(doc, "x")).getXSelectChars());
		assertEquals(0, ((TextView) view(doc, "x")).length());
		for (String id : new String[] { "n", "ta", "s", "x", "g" }) {
			assertEquals("", doc.getElementById(id).getAttribute("value"));
		}
		// The slider's value becomes 0 rather than its starting 30 or empty.
		assertEquals("0", doc.getElementById("sl").getAttribute("value"));
	}

	@Test
	public void requiredFieldLeftEmptyIsRefused() throws Exception {
		// Only the textarea is required; the select gets a choice, so the empty textarea is the
		// one gap.
		StyledDocument doc = show("<form id=\"f\" action=\"save.hsml\">"
				+ "<select id=\"s\" name=\"s\"><option value=\"a\">A</option></select>"
				+ "<textarea id=\"ta\" name=\"ta\" required=\"true\" tip=\"Please add a note\"/></form>");
		view(doc, "s").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

		run(doc, "submit('f')");
		// The refusal shows an alert whose message is the field's tip, and submitForm is never
		// called.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Please add a note", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(server().submitted);
	}

	/** An amount at its maxlen refuses a digit typed in the middle and keeps what it had. */
	@Test
	public void amountAtItsMaxlenRefusesADigitTypedInTheMiddle() throws Exception {
		EditText field = ((Amount) view(show("<amount id=\"m\" maxlen=\"5\"/>"), "m")).getInput();
		field.setText("12345");
		// Inserting 9 at index 1 would give 192345, six digits against a maxlen of 5, so the edit
		// is dropped whole rather than cut back.
		field.getText().insert(1, "9");
		assertEquals("12345", field.getText().toString());
	}

	/** A waittime button counts down in its value, which need hold no format: "5%" or none. */
	@Test
	public void waittimeButtonsShowAValueThatIsNoFormat() throws Exception {
		StyledDocument doc = show("<button id=\"p\" waittime=\"3\" value=\"Save 5%\"/>"
				+ "<button id=\"n\" waittime=\"3\"/>");
		assertEquals("Save 5%", ((TextView) view(doc, "p")).getText().toString());
		assertEquals(0, ((TextView) view(doc, "n")).length());
	}

	/**
	 * slider2 with minvalue = maxvalue draws; restyling it (focus, updateComponent) keeps one
	 * pre-draw listener.
	 */
	@Test
	public void slider2OfOneValueDrawsAndRestylesWithoutPilingListeners() throws Exception {
		// minvalue equal to maxvalue leaves the slider a range of zero to draw.
		StyledDocument doc = show("<slider2 id=\"s\" minvalue=\"5\" maxvalue=\"5\" step=\"1\" value=\"5\"/>");
		Slider2 slider = (Slider2) view(doc, "s");
		// Reads ViewTreeObserver's private list of pre-draw listeners by reflection, to count it
		// before and after two restyles.
		Object listeners = ReflectionHelpers.getField(slider.getViewTreeObserver(), "mOnPreDrawListeners");
		int before = ReflectionHelpers.callInstanceMethod(listeners, "size");
		slider.applyStyle();
		slider.applyStyle();
		// An unchanged count means each applyStyle replaces its listener instead of adding
		// another.
		assertEquals(before, (int) ReflectionHelpers.callInstanceMethod(listeners, "size"));
	}

	/**
	 * Components bound again inside a frame (unbound first) take their percent width as at first:
	 * the input's. The embeds are built on the app's activity, as its embed factory does.
	 */
	@Test
	public void componentsBoundAgainInAFrameKeepTheirPercentWidth() throws Exception {
		// ids and views line up by index; indices 4 to 6 are embeds whose views are built here
		// rather than taken from the page.
		String[] ids = { "i", "b", "s", "r", "v", "c", "g" };
		StyledDocument doc = show(("<input id=\"i\"/><button id=\"b\"/><slider2 id=\"s\"/><roundprogressbar id=\"r\"/>"
				+ "<embed id=\"v\"/><embed id=\"c\"/><embed id=\"g\"/>").replace("/>", " style=\"width:50%\"/>"));
		Handler handler = new Handler(Looper.getMainLooper());
		View[] views = { view(doc, "i"), view(doc, "b"), view(doc, "s"), view(doc, "r"),
				new ScanView(Base.activity, handler), new HsCardView(Base.activity, handler),
				new GestureLockView(Base.activity, handler) };
		// The input's width after rendering is the reference every component must match.
		int width = views[0].getMeasuredWidth();
		// An unspecified spec puts no bound on size, so each measured width comes from the
		// component's own width rule.
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < ids.length; i++) {
			Component c = (Component) views[i];
			// The fresh embed views are bound once first, so the unbind below has a binding to
			// undo; page views are pulled from their parents instead, as a view takes only one
			// parent.
			if (i >= 4) {
				c.bindElement(doc.getElementById(ids[i]));
			} else {
				((ViewGroup) views[i].getParent()).removeView(views[i]);
			}
			// Each view gets a detached FrameLayout as its new parent.
			new FrameLayout(Base.activity).addView(views[i]);
			c.unbindElement();
			c.bindElement(doc.getElementById(ids[i]));
			views[i].measure(any, any);
			// The id is the failure message, naming the component that lost its width.
			assertEquals(ids[i], width, views[i].getMeasuredWidth());
		}
	}

	@Test
	public void featureSearchOpensItsDialogAndRunsTheChosenFunction() throws Exception {
		StyledDocument doc = show("<number id=\"n\" name=\"n\"/>");
		run(doc, "featureSearch('file:///funclist.hsml')");
		// The dialog is opened from the script thread, so it is awaited.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FastTractDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(4, list.getAdapter().getCount());

		// Typing the filter text cuts the four entries to two, the second of which is checked by
		// its text.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("转账");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("跨行转账", list.getAdapter().getItem(1));
		// Picking that entry closes the dialog at once, and the navigation it starts is caught by
		// the Recorder.
		list.performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		waitFor(() -> server().navigated != null);
		assertEquals("/T_TRANSFER_OUT.hsml", server().navigated.getPath());
	}

	/**
	 * Depth-first: the root itself if it matches, else the first match among its children in child
	 * order, and null when there is none.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
