/*
 * Launches a one-page site whose hidden fields hold results: e, r and c hold values, done marks
 * completion, and the script element fn holds a body that eval runs. runAll appends a final
 * setValue on done and waits for it, so assertions run only after the script thread has run every
 * earlier statement in order. The tests cover arithmetic and string functions, if and for, random,
 * confirm dialogs, attributes, styles, flags and getAmount.
 */
package com.wellebex.mobile.dom;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.find;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.latestMessage;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.LaunchedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page script language and its value functions, run by the launched app's script thread. */
@RunWith(RobolectricTestRunner.class)
public class ScriptLanguageTest {

	@Before
	public void setUp() throws Exception {
		launch(site("scriptlanguagetest/page.hsml", "<hsml><style src=\"page.css\"/><body>"
				+ "<script id=\"fn\" type=\"text/function\">setValue('e',plus(getValue('e'),'1'))</script>"
				+ "<hidden id=\"e\" value=\"1\"/><hidden id=\"r\"/><hidden id=\"c\"/><hidden id=\"done\"/>"
				+ "<button id=\"b\" value=\"Box\"/></body></hsml>",
				"scriptlanguagetest/page.css", "button { width: 100px; height: 40px; }"),
				"scriptlanguagetest/page.hsml");
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/** Runs script, then waits until its last statement has run. */
	private static void runAll(String script) {
		// done is cleared first so waitFor cannot succeed on the 1 left by an earlier run.
		page().getElementById("done").setAttribute("value", "");
		run(script + ";setValue('done','1')");
		waitFor(() -> "1".equals(value("done")));
	}

	@Test
	public void functionsComputeTheirResultsAndBranch() {
		// The expected text shows the rounding: multiply gives 3.7 for 3.702, division gives 3.33
		// for 10/3, and whole results like 1024 carry no decimals.
		String[][] cases = { { "plus('1.5','2')", "3.5" }, { "minus('5','7.25')", "-2.25" },
				{ "multiply('1.234','3')", "3.7" }, { "division('10','4')", "2.5" },
				{ "division('10','3')", "3.33" }, { "mod('5.25','2')", "1.25" },
				{ "pow('2','10')", "1024" }, { "strCat('a',plus('1','1'),'b')", "a2b" },
				{ "regex('[0-9]{3}','123')", "true" }, { "regex('[0-9]{3}','12a')", "false" },
				{ "equal('a','a')", "true" }, { "equal('a','b')", "false" } };
		StringBuilder script = new StringBuilder();
		StringBuilder expected = new StringBuilder();
		for (String[] c : cases) {
			// Each case appends its result and a space to r, so r ends as the expected values
			// joined by spaces, with a trailing space.
			script.append("setValue('r',strCat(getValue('r'),").append(c[0]).append(",' '));");
			expected.append(c[1]).append(' ');
		}
		// if with a condition, and if comparing numbers (as text '10' sorts before '9').
		script.append("if(equal('a','b'),setValue('c','then'),setValue('c','else'));"
				+ "if('10','>','9',setValue('c',strCat(getValue('c'),'+then')),setValue('c','x'));"
				+ "for('2',eval('fn'))");
		runAll(script.toString());
		assertEquals(expected.toString(), value("r"));
		assertEquals("else+then", value("c"));
		assertEquals("3", value("e"));

		// random draws from start to end, both included.
		runAll("setValue('r','');for('60',setValue('r',strCat(getValue('r'),random('3','5'))))");
		assertTrue(value("r"), value("r").matches("[345]{60}"));
		assertTrue(value("r"), value("r").contains("3") && value("r").contains("5"));

		// confirm runs the script of the button pressed.
		run("confirm('Sure?','setValue(\\'c\\',\\'ok\\')','setValue(\\'c\\',\\'cancel\\')')");
		waitFor(() -> "Sure?".equals(latestMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		waitFor(() -> "cancel".equals(value("c")));
		run("confirm('Sure?','setValue(\\'c\\',\\'ok\\')','setValue(\\'c\\',\\'cancel\\')')");
		waitFor(() -> "Sure?".equals(latestMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> "ok".equals(value("c")));
	}

	@Test
	public void valuesReachTheElementItsViewAndTheFlagStore() {
		// find locates the button view by its text, and its width of 100 comes from the page's
		// CSS.
		View button = find(Base.panel, "Box");
		assertEquals(100, button.getWidth());
		runAll("setAttribute('b','tip','hello');setValue('r',getAttribute('b','tip'));"
				+ "setStyle('b','width','150px');setValue('c',getStyle('b','width'));"
				+ "saveflag('scriptlanguagetest','on');setValue('e',strCat(getflag('scriptlanguagetest'),getflag('none')))");
		assertEquals("hello", value("r"));
		assertEquals("150px", value("c"));
		assertEquals("on", value("e"));
		waitFor(() -> button.getWidth() == 150);

		// getAmount steps a value that has no max or min, down to 0.
		runAll("setValue('e','1');getAmount('e','+','2');setValue('r',getValue('e'));getAmount('e','-','3')");
		assertEquals("3", value("r"));
		assertEquals("0", value("e"));
	}
}
